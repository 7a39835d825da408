/*
 * Holds one rewrite rule: a source pattern and a target pattern, each kept first as a word lattice
 * and then as a parsed tree. Loading calls setOptions and then synParse or prepareSynTemplate;
 * these build the trees, the anchor and the single-used tokens. At run time, matchAndApply
 * searches the input for the anchor, matches the source, and calls apply to splice the target's
 * output into a copy of the input. It also queues alternative and skip branches on the shared
 * AltList. Most remaining methods compare rules statically (subsume, overlaps) or print them.
 */
package de.dfki.spin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

class Template implements Cloneable, Comparable {
	String m_origString;
	String m_origPreString;
	WordLattice m_sourceWl;
	WordLattice m_targetWl;
	TopNode m_source;
	TopNode m_target;
	TreeObject m_anchor;
	TreeObject m_anchorTop;
	TreeObject m_singleUsedTokens[];
	/**
	 * Filled together with m_anchor and m_anchorTop from the source tree's getAnchorObject, and
	 * handed to findMatchRoot to locate candidate match roots in the input.
	 */
	int m_anchorHeight;
	boolean m_alternative = false;
	boolean m_optional = false;
	boolean m_nonOptional = false;
	int m_loopBegin;
	int m_loopEnd;
	String m_absLabel = null;
	String m_relLabel = null;	
	boolean m_debug = false;
	boolean m_print = false;
	final static int c_noSegment = 0;
	final static int c_segmentCreation = 1;
	final static int c_segmentModification = 2;
	/**
	 * Decides whether apply keeps input positions as they are or spreads the deleted span across
	 * the new nodes, and turns off subsume entirely.
	 */
	boolean m_deepMatch = false;
	ConstraintNode m_constraints[] = null;
	boolean m_noAlternatives = false;
	boolean m_useExternallyAvailableObjects = false;
	File m_file = null;
	int m_lineNumber = -1;

	/**
	 * Stays -1 until set elsewhere; explorerPrint uses it to build its dependency-graph and
	 * details links.
	 */
	int m_index = -1;
	
	boolean m_exchangableWithNextTemplate = false;
	boolean m_allowsRefining = true;
	/**
	 * Starts empty, so checkPackages accepts a rule that has no packages.
	 */
	String[] m_packages = new String[0];
	
	Template(String origString,
			 String origPreString,
			 WordLattice sourceWl,
			 WordLattice targetWl,
			 boolean alternative,
			 boolean optional,
			 int loopBegin,
			 int loopEnd,
			 TreeObject singleUsedTokens[],
			 ConstraintNode constraints[],
			 File file,
			 int lineNumber,
			 boolean allowsRefining)
	{
	    m_origString = origString;
	    m_origPreString = origPreString;
		m_sourceWl = sourceWl;
		m_targetWl = targetWl;
		m_alternative = alternative;
		m_optional = optional;
		m_loopBegin = loopBegin;
		m_loopEnd = loopEnd;
		m_singleUsedTokens = singleUsedTokens;
		m_constraints = constraints;
		m_file = file;
		m_lineNumber = lineNumber;
		m_allowsRefining = allowsRefining;
	}

	Template shallowCopy() {
		Template result = null;
		try {
			// Object.clone is shallow, so the copy shares the trees, lattices and arrays with this
			// rule.
			result = (Template) clone();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return result;
	}

	TopNode getSource()
	{
		return m_source;
	}

	TopNode getTarget()
	{
		return m_target;
	}

	String getAbsLabel() {
		return m_absLabel;
	}
	
	String getRelLabel() {
		return m_relLabel;
	}
	
	public void setPackages(String[] packages) {
		m_packages = packages;
	}

	public int compareTo(Object o) {
		return Integer.compare(m_lineNumber, ((Template) o).m_lineNumber);
	}
	
	void setOptions(HashSet<String> options, SpinInitOptions initOptions)
	{
		// The default from the init options is applied first, so an explicit ~deepMatch or
		// ~noDeepMatch overrides it whatever order the options come in.
		m_deepMatch = initOptions.m_defaultDeepMatch;
		for (String option:options) {
			if (option.equals("~deepMatch")) {
				m_deepMatch = true;
			} else if (option.equals("~noDeepMatch")) {
				m_deepMatch = false;
			} else if (option.equals("~opt")) {
				m_optional = true;
			} else if (option.equals("~nonOpt")) {
				m_nonOptional = true;
			} else if (option.equals("~debug")) {                
				m_debug = true;
			} else if (option.equals("~print")) {                
				m_print = true;
			} else {
				// Any option string outside the six known ones aborts loading the rule.
				throw new SpinException("unknown option " + option);
			}
		}
	}

	void synParse(Spin spin, int synIndex, SpinTypeSystem sts) {
		TopNode parsedSource[] = spin.synParse(m_sourceWl);
		if (parsedSource.length == 0) {
			throw new SpinException("no parse for source found: " + m_sourceWl);
		}

		// Only the first parse is kept; any further parses of the source are ignored.
		m_source = parsedSource[0];
		m_source.setTopOptional(false);
		m_source.setMatchPositions();
		m_source.checkPhraseNodeIfOptional();

		// Must run before the target is parsed, because it gives the target's variables the
		// syntactic information of their source bindings.
		m_targetWl.setSynInfoForVariables(m_source);

		TopNode parsedTarget[] = spin.synParse(m_targetWl);

		if (parsedTarget.length == 0) {
			throw new SpinException("no parse for target found: " + m_targetWl);                
		}

		m_target = parsedTarget[0];

		m_targetWl.getTreeObjects();
		IntegerResult anchorHeight = new IntegerResult();
		TreeObject tmp[] = new TreeObject[1];
		m_anchor = m_source.getAnchorObject(anchorHeight, tmp);
		m_anchorTop = tmp[0];
		m_anchorHeight = anchorHeight.getValue();
		m_singleUsedTokens = m_source.getSingleUsedTokens();
		// An empty array replaces null so later code can iterate without checking.
		if (m_singleUsedTokens == null) {
			m_singleUsedTokens = new TreeObject[0];
		}

		String[] optVarNode = m_source.findOptVarNodes();
		m_target.setOptVarNodes(optVarNode);

		// Runs last because it inspects the child counts of both finished trees.
		determineOptions(sts);
	}

	/*
	  non-optional object nodes of the source and target that inherit from the
	  specified szenario type must also inherit from the current szenario types.
	 */
	boolean isWithinSzenarios(TopNode tn, SpinType szenarioType, SpinType[] currentSzenarioTypes)
	{
		// Without current szenario types every rule counts as inside.
		if (currentSzenarioTypes != null) {
			// Only the top-level children are inspected, with a variable first resolved to the
			// node it wraps.
			TreeObject[] cn = tn.m_childNodes;

			for (int i=0; i<cn.length; i++) {
				TreeObject to = cn[i];
				if (to instanceof VarNode) {
					to = to.skipVar();
				}
				if (to instanceof ObjectNode) {
					ObjectNode on = (ObjectNode) to;
					if (on.inheritsFrom(szenarioType) && !on.m_optional) {
						boolean found = false;
						for (int j=0; j<currentSzenarioTypes.length; j++) {
							// The node fails as soon as it lacks any one current type, so it has
							// to inherit from all of them.
							if (!on.inheritsFrom(currentSzenarioTypes[j])) {
								found = true;
								break;
							}
						}
						if (found) {
							return false;
						}
					}
				}
			}

			return true;
		} else {
			return true;
		}
	}

	boolean isWithinSzenarios(SpinType szenarioType, SpinType[] currentSzenarioTypes) {
		boolean result = (isWithinSzenarios(m_source, szenarioType, currentSzenarioTypes) &&
						  isWithinSzenarios(m_target, szenarioType, currentSzenarioTypes));
		if (!result) {
			// Failing rules are logged so the debug output shows why a rule was dropped.
			Debug.println("IS NOT IN SZENARIO: " + this);
		}
		return result;
	}

	void determineOptions(SpinTypeSystem sts)
	{
		// With a single source child there is nothing to vary, so alternatives are only queued
		// when the branch list reports an alternative-of-alternative.
		if (m_source.m_childNodes.length == 1) {
			m_noAlternatives = true;
		}
		if ((m_target.m_childNodes.length == 1) &&
			(m_target.m_childNodes[0].isObjectNodeOfType(sts.getType("_Segment")))) {
			// Only a target made of a single _Segment object node gets the externally available
			// objects passed into its matcher memory.
			m_useExternallyAvailableObjects = true;
		}
	}
	
	void prepareSynTemplate(SpinTypeSystem sts)
	{
		TreeObject[] tos;
		tos = m_sourceWl.getTreeObjects();
		// Here the trees come straight from the lattice tree objects without syntactic parsing;
		// the anchor and token steps below mirror synParse.
		m_source = new TopNode(tos, -1, sts);
		m_source.setMatchPositions(); 
		tos = m_targetWl.getTreeObjects();
		m_target = new TopNode(tos, -1, sts);

		IntegerResult anchorHeight = new IntegerResult();
		TreeObject tmp[] = new TreeObject[1];
		m_anchor = m_source.getAnchorObject(anchorHeight, tmp);
		m_anchorTop = tmp[0];
		m_anchorHeight = anchorHeight.getValue();
		m_singleUsedTokens = m_source.getSingleUsedTokens();
		if(m_singleUsedTokens == null){
			m_singleUsedTokens = new TreeObject[0];
		}

		String[] optVarNode = m_source.findOptVarNodes();
		m_target.setOptVarNodes(optVarNode);
	}

	boolean validConstraints(TemplateMatcherMem mem){
		return mem.validConstraints(m_constraints);
	}


	ArrayList<Lex> extractLex(){

		return m_target.extractLex();

	}


	/**
	 * May result in altList insertion and lockedInputAnchor modification
	 */
	TopNode matchAndApply(TopNode input, AltList altList, AltEntryTemplate altEntry, int templateIndex, int iteration, boolean firstTry,
						  LoopTable loopTableSuccess, int nextIndexFailure, LoopTable loopTableFailure, BranchList branchList,
						  LoopTable loopTable, LockedTokens lockedInputAnchors[], TreeObject[] externallyAvailableObjects,
						  HashMap<String, TreeObject[]> contextMemory, ArrayList<String> lexEntries)
	{
		Spin.s_perfStopWatches.start("preMatch");

		if (m_debug) {
			Debug.println("\n================================");
			Debug.println("matchAndApply\ninput: " + input + "\n" + this);
			Debug.println("deepMatch: "  + m_deepMatch);
			Debug.println("lockedInputAnchors: "  + lockedInputAnchors[0]);
			Debug.println("branchList: "  + branchList);
			Debug.println();
		}
		int segmentIndex[] = new int[1];
		segmentIndex[0] = -1;
		
		TreeObject inputAnchor[] = new TreeObject[1];
			
		// The branch list is deep-copied so that choices recorded while matching this rule don't
		// leak into the caller's list when the match fails.
		BranchList newBranchList = branchList.deepCopy();

		TreeObject[] eaos = null;

		if (m_useExternallyAvailableObjects) {
			eaos = externallyAvailableObjects;
		}

		TemplateMatcherMem mem = new TemplateMatcherMem(newBranchList, templateIndex,
														iteration, m_anchor, eaos, contextMemory, 
														m_allowsRefining, lexEntries);
		mem.setDebug(m_debug);
		mem.startTransaction();

		// Searches the input for a node fitting the anchor at the anchor height, passing the
		// anchors already locked for this rule so that the same spot is not matched twice.
		TreeNode root = input.findMatchRoot(m_anchor, m_anchorHeight, inputAnchor,
				mem, lockedInputAnchors[0].get(this), m_deepMatch, m_debug);
		mem.m_icnp.clearAltIndex();

		Spin.s_perfStopWatches.stop("preMatch");


		if (root == null) {
			if (m_debug) {
				Debug.println("Not matched: root not found\n");
			}
			// A null result means no root was found; a failed match further down returns the input
			// itself instead.
			return null;
		}

		Spin.s_perfStopWatches.start("match");

		mem.setInputAnchor(inputAnchor[0]);
		// The same locked anchors are also locked in the matcher so that the full match cannot
		// consume them either.
		for (TreeObject lo:lockedInputAnchors[0].get(this)) {
			mem.m_icnp.lock(lo);
		}
		
		if (m_source.matchObject(root, mem, new MatchInfo())
				 && validConstraints(mem)) {
			Spin.s_perfStopWatches.stop("match");
			Spin.s_perfStopWatches.start("apply");
			String stopWatchName = "applyPerTemplate-" + m_file.getName() + "-" + Helpers.formatInt(m_lineNumber, 4);
			Spin.s_perfStopWatches.start(stopWatchName, true);
			new StopWatch(true);
			
			if (m_debug) {
				Debug.println("\n  Matched (" + iteration + "): \n  " + m_source  + "\n  " + root);
			}

			boolean altAlternative[] = new boolean[1];
			boolean hasAltAlternative = false;
			// When the match chose among input alternatives, the untried choices are queued as a
			// separate branch that reruns this same template and iteration.
			if (newBranchList.hasAlternatives(altAlternative, this)) {
				if (!m_noAlternatives || altAlternative[0]) {
					AltEntry entry = altEntry.newEntry(input, templateIndex, iteration, altEntry.m_altEntrySyn, altEntry.m_wlPos, loopTable, lockedInputAnchors[0], newBranchList, false, 5.5, 71);
					altList.insert(entry, m_debug);
					if (altAlternative[0]) {
						hasAltAlternative = true;
					}
				}
			}
			
			ArrayList<TopNode> altSegmentList = new ArrayList<TopNode>();
			// Memory is captured before apply changes it, so the skip branch below can start from
			// the state right after matching.
			TemplateMatcherMem oldMem = mem.shallowCopy();
			TopNode newInput = apply(input, root, altSegmentList, segmentIndex[0], mem, lockedInputAnchors, mem.getStream());

			Spin.s_perfStopWatches.stop("apply");
			Spin.s_perfStopWatches.stop(stopWatchName);

			
			if (mem.m_debug) {
				Debug.println("  @@@@@@ newInput: " + newInput);
			}
			
			// Reference equality: apply hands back its input only when no segment was produced.
			if (newInput == input) {  // apply  has changed nothing
				if (m_debug) {
					Debug.println("Match result (" + iteration + "): apply unchanged -- aborting");
				}
				return null;
			}

			// Only the first try queues the branch that skips this rule, so reruns of a branch
			// don't queue the same skip again.
			if (firstTry && (newInput != null)) {

				/**
				 * skip: also queue the branch in which this template is not applied if the result
				 *       contains a refined object, if the template is optional or alternative,
				 *       or if the matched alternatives can be reduced in the input.
				 */
				boolean skip = false;
				TemplateMatcherMem cmem = oldMem;
				TopNode cinput = input;
				int debug = -1;
				boolean refined = newInput.containsRefinedObjectNode(templateIndex, iteration);
				if (refined || m_optional || m_alternative) {
					skip = true;
					if (refined) {
						debug = 74;
					} else if (m_optional) {
						debug = 72;
					} else if (m_alternative) {
						debug = 73;
					}
				}


				if (!skip) {
					TreeObject[][] selectedAlts = new TreeObject[1][];
					AltNode[] altNodes = cmem.getAltNodes(selectedAlts);
					if ((altNodes.length == 1 && !hasAltAlternative) || (altNodes.length >= 1)) {
						skip = true;
						cmem = oldMem.shallowCopy();

						// Removes the alternatives the match chose from the input; when reduction
						// is impossible the skip branch is dropped again.
						cinput = cinput.reduceAltNode(altNodes, selectedAlts[0], mem.m_skippedAlts);
						if (cinput == null) {
							skip = false;  // deactivate skip because no reduction for alts possible
						}
						debug = 76;
					}
				}

				if (skip) {
					if (altEntry.m_lockedInputAnchors == null) {
						altEntry.m_lockedInputAnchors = new LockedTokens();
					}
					// The skip branch locks the current anchor, so when it resumes at
					// nextIndexFailure it will not match the same spot again.
					altEntry.m_lockedInputAnchors = altEntry.m_lockedInputAnchors.add(this, cmem.m_inputAnchor);
					AltEntry entry = altEntry.newEntry(cinput, nextIndexFailure, 0, altEntry.m_altEntrySyn, altEntry.m_wlPos, loopTableFailure, altEntry.m_lockedInputAnchors, null, true, 5.0, debug);
					altList.insert(entry, m_debug);
				}
			}

			if (lockedInputAnchors[0] == null) {
				lockedInputAnchors[0] = new LockedTokens();
			}
			// The used anchor is locked for this rule, so the next call on the same result looks
			// for a different anchor occurrence.
			lockedInputAnchors[0] = lockedInputAnchors[0].add(this, inputAnchor[0]);

			if (m_debug) {
				Debug.println("Match result ("+iteration+"): " + newInput +"\n");
			}

			return newInput;

		} else {
			
			Spin.s_perfStopWatches.stop("match");
			boolean altAlternative[] = new boolean[1];
			if (newBranchList.hasAlternatives(altAlternative, this)) {
				if (!m_noAlternatives || altAlternative[0]) {
					if (m_debug) {
						Debug.println("@@@@@@@@@@@ Alternative missed");
					}
				}
			}


			if (m_debug) {

				Debug.println("\nNot matched: \n  " + m_source  + "\n  " + root + "\n");
			}

			if (lockedInputAnchors[0] == null) {
				lockedInputAnchors[0] = new LockedTokens();
			}
			// The anchor is locked on failure as well, so the caller can retry with the returned
			// input and reach the next anchor occurrence.
			lockedInputAnchors[0] = lockedInputAnchors[0].add(this, inputAnchor[0]);

			if (m_print) {
				System.out.println(input);
			}

			return input;
		}
	}


	TopNode apply(TopNode topNode, TreeNode insertNode, ArrayList<TopNode> altSegmentList, int segmentIndex, TemplateMatcherMem mem,
				  LockedTokens[] lockedInputAnchors, Stream stream)
	{
		// A given segment index means replay: only that one segment is built. With -1 the loop
		// walks segment 0, 1, 2 and so on until segment returns null.
		boolean replay = (segmentIndex != -1);
		if (segmentIndex == -1) {
			segmentIndex = 0;
		}
		TopNode firstResult = topNode;

		while (true) {

			// Each successful segmentation yields its own matcher memory, and with it its own deep
			// copy of the input.
			TemplateMatcherMem newMem = mem.segment(insertNode, segmentIndex, topNode.m_sts, m_constraints);

			if (newMem == null) {
				// The first copy is the main result; every later segment's copy goes to
				// altSegmentList. With no segment at all the unchanged input comes back.
				return firstResult;
			} else {

			TreeObject[] tmp = new TreeObject[2];
			tmp[0] = insertNode;
			// Slot 0 holds the match root and the locked anchors are appended, so the deep copy
			// can translate them; slot 1 is then read back as the copied root, and the anchors
			// from index 1 on.
			tmp = lockedInputAnchors[0].addToCopyArray(tmp, this);

			newMem.m_insertNode  = insertNode;

			TopNode newTopNode = (TopNode) topNode.deepCopy(newMem, tmp);
			if (firstResult == topNode) {
				firstResult = newTopNode;
			} else {
				altSegmentList.add(newTopNode);
			}

			TreeNode newInsertNode = (TreeNode) tmp[1];
			lockedInputAnchors[0] = lockedInputAnchors[0].readFromArray(tmp, this, 1);


			ArrayList<WlTransition> wlTransitions = collectTransitions(newMem);

			ArrayList<TreeObject> front = new ArrayList<TreeObject>();
			ArrayList<TreeObject> middle = new ArrayList<TreeObject>();
			ArrayList<TreeObject> back = new ArrayList<TreeObject>();
			ArrayList<TreeObject> deleted = new ArrayList<TreeObject>();
			// Splits the copied root's children: unmatched ones before the first matched child go
			// to front, later unmatched ones to back, matched ones to deleted.
			collectNonDeleted(newInsertNode, front, back, deleted, newMem, new boolean[1]);

			for (int childIndex=0; childIndex<m_target.m_childNodes.length; childIndex++) {
				// Each target child is copied before apply so that the template tree itself is
				// never changed; one child may expand into several output nodes.
				TreeObject os[] = m_target.m_childNodes[childIndex].deepCopy().apply(newInsertNode, newMem, wlTransitions, false);
				for (int osIndex=0; osIndex<os.length; osIndex++) {
					os[osIndex].setStream(stream);
					os[osIndex].addTransitions(wlTransitions);
					middle.add(os[osIndex]);
				}
			}

			TreeObject tos[] = new TreeObject[(front.size()+middle.size()+back.size())];
			int tosIndex = 0;

			for (int i=0; i<front.size(); i++) {
				tos[tosIndex++] = front.get(i);
			}

			float leftBorder = -1;
			float rightBorder = -1;

			// Without deep matching, the new nodes inherit the span covered by the deleted nodes.
			// When nothing was deleted both borders stay -1.
			if (!m_deepMatch) {

				for(TreeObject to:deleted){
					if (leftBorder == -1 || to.leftPosition() < leftBorder){
						leftBorder = to.leftPosition();
					} 
					
					if (rightBorder == -1 || to.rightPosition() > rightBorder) {
						rightBorder = to.rightPosition();
					} 
				}

			}

			for (int i=0; i<middle.size(); i++) {

				tos[tosIndex] = middle.get(i);

				if (!m_deepMatch) {

					// The span is split evenly: with borders 2 and 5 and three new nodes, the
					// nodes get [2,3], [3,4] and [4,5]; the last takes rightBorder exactly, which
					// avoids rounding drift.
					tos[tosIndex].setLeftPosition(leftBorder + (i * ((rightBorder-leftBorder) / middle.size())));
					if ((i+1) == middle.size()) {
						tos[tosIndex].setRightPosition(rightBorder);
					} else {
						tos[tosIndex].setRightPosition(leftBorder + ((i+1) * ((rightBorder-leftBorder) / middle.size())));
					}

				}
				tosIndex++;
			}

			for (int i=0; i<back.size(); i++) {
				tos[tosIndex++] = back.get(i);
			}
			newInsertNode.m_childNodes = tos;

			if (replay) {
				return firstResult;
			}
			segmentIndex++;
			}}
	}

	ArrayList<WlTransition> collectTransitions(TemplateMatcherMem mem) {
		ArrayList<WlTransition> transitions  = new ArrayList<WlTransition>();

		// Gathers lattice transitions from every linked input object, skipping null entries, so
		// the new target nodes carry the transitions of what they replace.
		for (int i=0; i<mem.m_inputLinks.size(); i++) {
			TreeObject io =  mem.m_inputLinks.get(i);
			if (io != null) {
				if (io.m_transitions != null) {
					for (int j=0; j<io.m_transitions.length; j++) {
						transitions.add(io.m_transitions[j]);
					}
				}
			}
		}

		return transitions;
	}

	void collectNonDeleted(TreeNode tn, ArrayList<TreeObject> front, ArrayList<TreeObject> back, ArrayList<TreeObject> deleted, TemplateMatcherMem mem, boolean[] useBack)
	{
		// For an alternative node, only the first alternative linked to the input is followed, and
		// only when that alternative is itself an alternative or alternative-sequence node.
		if (tn instanceof AltNode) {
			AltNode an = (AltNode) tn;
			TreeObject chosenAlt = null;
			for (int i=0; i<an.m_childNodes.length; i++) {
				if (mem.linkedInputObject(an.m_childNodes[i])) {
					chosenAlt = an.m_childNodes[i];
					break;
				}
			}
					if (chosenAlt == null) {
						// An alternative node with no linked alternative cannot be rewritten, so
						// apply aborts.
						throw new SpinException();
					}
			if ((chosenAlt instanceof AltNode) || (chosenAlt instanceof AltSeqNode)) {
				collectNonDeleted((TreeNode) chosenAlt, front, back, deleted, mem, useBack);
			}

		} else {

		TreeObject cns[] = tn.m_childNodes;
		for (int i=0; i<cns.length; i++) {
			if (mem.linkedInputObject(cns[i])) {
				if ((cns[i] instanceof AltNode) || (cns[i] instanceof AltSeqNode)) {
					collectNonDeleted((TreeNode) cns[i], front, back, deleted, mem, useBack);
				}

				deleted.add(cns[i]);

				// useBack is a shared one-element array, so once any matched child is seen, at any
				// depth, every later unmatched child goes to back. For children a, b, c, d with b
				// and c matched: front [a], deleted [b, c], back [d].
				useBack[0] = true;
			} else if (useBack[0]) {
				back.add(cns[i]);
			} else {
				front.add(cns[i]);
			}

		}
		}

	}

	Template[] synExpand()
	{
		// This rule becomes the first variant; the others are shallow copies that differ only in
		// their source lattice. The expansion must give at least one lattice.
		WordLattice[] wls = m_sourceWl.synExpand();
		Template[] result = new Template[wls.length];
		m_sourceWl = wls[0];
		result[0] = this;
		for (int i=1; i<wls.length; i++) {
			result[i] = shallowCopy();
			result[i].m_sourceWl = wls[i];
		}

		return result;
	}

	void markLexAsRelevant(LexDB lexDB) {
		m_source.markLexAsRelevant(lexDB);		
	}

	/**
	 * marks all object types occurring in the source and target parts
	 * of this template as USED
	 */
	void markSpinTypesAsUsed() {
		m_source.markSpinTypesAsUsed();
		m_target.markSpinTypesAsUsed();
	}
	
	boolean constraintsContain(TreeObject to)
	{
		if (m_constraints != null) {
			VarNode[] vns = to.extractVarNodes();
			for (int i=0; i<m_constraints.length; i++) {
				// Only constraints named !atLeastOne are considered; each is cast to
				// BuiltInConstraint and checked for any variable of the node.
				if (m_constraints[i].getName().equals("!atLeastOne")) {
					for (int j=0; j<vns.length; j++) {
						if (((BuiltInConstraint) m_constraints[i]).containsVarNode(vns[j])) {
							return true;
						}
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

    boolean subsume(Template other) {
		// A deep-matching rule never claims to subsume another.
		if (m_deepMatch) return false;

		TreeObject[] source1 = m_source.m_childNodes;
		TreeObject[] source2 = other.m_source.m_childNodes;
		boolean used[] = new boolean[source2.length];

		boolean constraintPresent = false;
		boolean constraintFound = false;

		// Greedy first-fit: each required source node of this rule takes the first unused node of
		// the other rule that it subsumes. With this = [A] and other = [A', B], A takes A' and the
		// result is true.
		for (int i=0; i<source1.length; i++) {

			boolean constraintsContain = constraintsContain(source1[i]);

			if (constraintsContain && source1[i].m_optional) {
				constraintPresent = true;
			}
			// Optional nodes without an !atLeastOne constraint are ignored; constrained ones may
			// stay unmatched, subject to the check after the loop.
			if (source1[i].m_optional && !constraintsContain) continue;

			boolean found = false;
			for (int j=0; j<source2.length; j++) {
				if (used[j]) continue;
				if (source1[i].subsume(source2[j])) {
					used[j] = true;
					found = true;
					break;
				}
			}
			if (!found && !constraintsContain) {
				return false;
			}

			if (found && constraintsContain) {
				constraintFound = true;
			}
		}

		// an optional constrained node must have matched a node
		if (constraintPresent && !constraintFound) {
			return false;
		}

		return true;
	}

	TreeObject[] subsumeEx(Template other) {
		// Uses the same greedy first-fit as subsume, but returns the other rule's children that no
		// required node consumed. For this = [A] and other = [A', B] that is [B].
		TreeObject[] source1 = m_source.m_childNodes;
		TreeObject[] source2 = other.m_source.m_childNodes;
		boolean used[] = new boolean[source2.length];

		for (int i=0; i<source1.length; i++) {
			if (source1[i].m_optional) continue;
			boolean found = false;
			for (int j=0; j<source2.length; j++) {
				if (used[j]) continue;
				if (source1[i].subsume(source2[j])) {
					used[j] = true;
					break;
				}
			}
		}

		ArrayList<TreeObject> result = new ArrayList<TreeObject>();
		for (int i=0; i<source2.length; i++) {
			if (!used[i]) {
				result.add(source2[i]);
			}
		}

		return result.toArray(new TreeObject[result.size()]);
	}

	boolean isSequential() {
		// Sequential means the source is a single sequence, object, lex or word node.
		if ((m_source.m_childNodes.length == 1) &&
			((m_source.m_childNodes[0] instanceof SeqNode) ||
			 (m_source.m_childNodes[0] instanceof ObjectNode) ||
			 (m_source.m_childNodes[0] instanceof LexLeaf) ||
			 (m_source.m_childNodes[0] instanceof WordLeaf))) {

			return true;
		} else {
			return false;
		}
	}

	void collectMatchedTypes(HashSet<SpinType> set) {
		m_source.collectMatchedTypes(set);
	}

	void print(PrintStream ps)
	{
		print(ps, false, true);
	}

	void print(PrintStream ps, boolean originalString, boolean additionalInfo)
	{
		if (m_source != null) {
			ps.print(m_source);

			  // Once a source tree exists, m_constraints is iterated, so the constraints array
			  // must be set by then.
			  for (int i=0; i<m_constraints.length; i++) {
				  ps.print(m_constraints[i]);
			  }

			ps.println();
		} else {
			m_sourceWl.print(ps);
		}
		
		if (m_target != null) {
			ps.println(m_target);
		} else {
			ps.println(m_targetWl);			
		}
		
		if (additionalInfo && m_source != null) {
		    ps.print("# " + m_file.getName() + ": " + m_lineNumber);
		    if (m_optional) {
			    ps.print("  optional");
		    }
		    ps.print("  anchor: ");
		    ps.print(m_anchor);
		    ps.print("  anchorHeight: ");
		    ps.println(m_anchorHeight);
		}
	}
	
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(baos);
		print(out);
		return baos.toString();
	}


	String explorerPrint()
	{
		return explorerPrint(null);
	}

	String explorerPrint(AppliedTemplate appliedTemplate)
	{
		StringBuffer sb = new StringBuffer();
		explorerPrint(sb, appliedTemplate);
		return sb.toString();
	}

	void explorerPrint(StringBuffer sb, AppliedTemplate appliedTemplate)
	{

		sb.append(m_source);
		  
		for (int i=0; i<m_constraints.length; i++) {
			sb.append(" ");
			m_constraints[i].print(sb);
		}

		sb.append(" <br>\n");

		sb.append(m_target);

		sb.append(" <br>\n");
		sb.append("<font color=\"darkred\">");

		sb.append(getExplorerComment(-1, 0));
		sb.append("</font>");

		sb.append("&nbsp;&nbsp;");
		sb.append("<a href=\"/rules/dependencyGraph/");
		sb.append(String.valueOf(m_index));
		sb.append("\">dependeny graph</a>");

		sb.append("&nbsp;&nbsp;");
		sb.append("<a href=\"/rules/details/");
		sb.append(String.valueOf(m_index));
		sb.append("\">details</a>");

		sb.append("&nbsp;&nbsp;");
		sb.append("<font color=\"darkred\">");
		sb.append(getExplorerComment(-1, 1));

		if (appliedTemplate != null) {
			// Dividing by a million turns the time into milliseconds, so getTime is read as
			// nanoseconds; 2,500,000 prints as 2.50ms.
			sb.append(Helpers.formatDouble(appliedTemplate.getTime() / (1000.0*1000.0), 2) + "ms");
		}

		sb.append("</font>");
	}
	
	String getExplorerComment(int index, int nr)
	{
		StringBuffer comment = new StringBuffer();
		// Only nr 0 yields text, "file:line"; any other nr gives an empty string.
		if (nr == 0) {
			comment.append(m_file.getName()).append(":").append(m_lineNumber);
		}
		return comment.toString();
	}
	
	boolean hasSingleCondition() {
		int counter = 0;
		TreeObject[] source = m_source.m_childNodes;
		
		// Negation nodes don't count; a source [NotNode, ObjectNode] has one condition and returns
		// true, and so does an empty source.
		for(int i =0;i< source.length;i++) {
			if (source[i] instanceof NotNode) {
				continue;
			} else {
				counter++;
			}
		}

		if ( counter <= 1 ) {
			return true;
		} else {
			return false;
		}
	}
	
	boolean overlaps(Template other) {
		if(((m_lineNumber == -1) && (other.m_lineNumber == 138)) ||
		   ((m_lineNumber == 138) && (other.m_lineNumber == -1))) {
			Debug.s_traceOverlaps = true;
			Debug.println("Template#overlaps " + m_lineNumber + " " + other.m_lineNumber);
		}

		// The test is asymmetric, so both directions are tried; the trace flag is reset afterwards
		// whatever the result.
		boolean result =  (overlapsOneWay(other) || other.overlapsOneWay(this));
		Debug.s_traceOverlaps = false;
		return result;
	}

	boolean overlapsOneWay(Template other) {
		TopNode tn1 = getSource();
		TopNode tn2 = other.getSource();
		
		// If exactly one of the two sources is a lone sequence node, the rules are treated as not
		// overlapping.
		if (((tn1.m_childNodes.length == 1) &&
			 (tn1.m_childNodes[0] instanceof SeqNode) &&
			 ((tn2.m_childNodes.length != 1) || !(tn2.m_childNodes[0] instanceof SeqNode))) ||
			((tn2.m_childNodes.length == 1) &&
			 (tn2.m_childNodes[0] instanceof SeqNode) &&
			 ((tn1.m_childNodes.length != 1) || !(tn1.m_childNodes[0] instanceof SeqNode)))) {
			return false;
		}
		
		for (int i=0; i<tn1.m_childNodes.length; i++) {
			for (int j=0; j<tn2.m_childNodes.length; j++) {
				// Any pair of required top-level children that overlap is enough.
				if (!tn1.m_childNodes[i].m_optional &&
					!tn2.m_childNodes[j].m_optional &&
					overlapTest(new OverlapTestStack(tn1.m_childNodes[i]),
								new OverlapTestStack(tn2.m_childNodes[j]))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	static boolean overlapTestSeq(OverlapTestStack ix, OverlapTestStack iy) {
		if (!(ix.topElement() instanceof SeqNode)) {
			throw new SpinException("error: SeqNode expected, got " + ix.topElement());
		} else {
			// Each required element of the first sequence is tried as a starting point against the
			// start of the second, so the second may align anywhere in the first.
			for (OverlapTestStack iix = ix.firstSeqElement(); !iix.finished(); iix = iix.incr()) {
				if (!iix.top().m_optional &&
					overlapTestSeq2(iix, iy.firstSeqElement())) {
					return true;
				}
			}
		}
		return false;
	}
	
	static boolean overlapTestSeq2(OverlapTestStack ix, OverlapTestStack iy) {
		if (Debug.s_traceOverlaps) {
			Debug.incrIndent();
			Debug.println("Template#overlapTestSeq2: " + ix + " " + iy);
		}

		boolean result = false;
		// Running off the end of either sequence counts as an overlap, because everything before
		// it already matched.
		if (ix.finished()) {
			result = true;
		}
		if (!result) {
			if (iy.finished()) {
				result = true;
			}
		}
		
		if (!result) {
			result = overlapTest(ix, iy);
		}
		if (!result) {
			// An optional element may also be skipped on either side before comparing.
			if (ix.top().m_optional) {
				result = overlapTest(ix.incr(), iy);
			}
		}
		if (!result) {
			if (iy.top().m_optional) {
				result = overlapTest(ix, iy.incr());
			}
		}
		
		if (Debug.s_traceOverlaps) {
			Debug.println("result: " + result);
			Debug.decrIndent();
		}
		return result;
	}
	
	/**
	 * descends through variable and negation nodes down to their first child
	 */
	static OverlapTestStack overlapTestSkip(OverlapTestStack ots) {
		
			// Recursion continues until the top is neither a variable nor a negation.
			if ((ots.top() instanceof VarNode) || (ots.top() instanceof NotNode)) {
				if (Debug.s_traceOverlaps) {
					Debug.println("apply skip");
				}
				ots = ots.push(((TreeNode) ots.top()).m_childNodes[0]);
				return overlapTestSkip(ots); //apply skip again
				
			} else {
			return ots;
		
		}
	}
		
	
	static boolean overlapTest(OverlapTestStack ix, OverlapTestStack iy) {

		if (Debug.s_traceOverlaps) {
			Debug.incrIndent();
			Debug.println("Template#overlapTest: " + ix + " " + iy);
		}
		
		// An exhausted stack on either side counts as a successful overlap.
		if (ix.finished() || iy.finished()) {
			return true;
		} else {
			boolean result = false;
			
			/**
			 * skipping nodes
			 */
			if (Debug.s_traceOverlaps) {
				Debug.println("BEFORE testSkip " + ix + " " + iy);
			}
		
		
			ix = overlapTestSkip(ix); //adjust stack
			iy = overlapTestSkip(iy);
				
		
			if (Debug.s_traceOverlaps) {
				Debug.println("AFTER testSkip " + ix + " " + iy);
			}
				
			// An or-node overlaps if any one of its children does; the search stops at the first
			// hit.
			if (ix.top() instanceof OrNode) {
			
				OrNode on = (OrNode) ix.top();
				for (int i=0; i<on.m_childNodes.length; i++) {
					result = overlapTest(ix.push(on.m_childNodes[i]), iy);
					if (result) {
						break;
					}
				}

			} else if (iy.top() instanceof OrNode) {

				OrNode on = (OrNode) iy.top();
				for (int i=0; i<on.m_childNodes.length; i++) {
					result = overlapTest(ix, iy.push(on.m_childNodes[i]));
					if (result) {
						break;
					}
				}

			} else {

			if ((!(ix.top() instanceof ObjectNode)
						&& !(ix.top() instanceof LexLeaf)
						&& !(ix.top() instanceof WordLeaf)
						&& !(ix.top() instanceof AnyLeaf)
						&& !(ix.top() instanceof SeqNode)) ||
					   (!(iy.top() instanceof ObjectNode)
					    && !(iy.top() instanceof LexLeaf)
					    && !(iy.top() instanceof WordLeaf)
					    && !(iy.top() instanceof AnyLeaf)
					    && !(iy.top() instanceof SeqNode))) {
					
				// Anything other than object, lex, word, any-leaf or sequence nodes at this point
				// is rejected.
				throw new SpinException("unexpected case: " + ix + "  " + iy);
				
			} else if ((ix.top() instanceof SeqNode) && (iy.top() instanceof SeqNode)) {
				
				result = overlapTestSeq(ix, iy);
			
			} else if (((ix.top() instanceof SeqNode)&& !(iy.top() instanceof SeqNode)) ||
					   (!(ix.top() instanceof SeqNode)&& (iy.top() instanceof SeqNode))) {
				
				// A sequence against a single element is not taken as an overlap.
				result = false;
			
			} else if (ix.top() instanceof SeqNode) { 
				
				result = overlapTest(ix.push(ix.top(), 0), iy);
				
			} else if (iy.top() instanceof SeqNode) { 
				
				result = overlapTest(ix, iy.push(iy.top(), 0));
			
			} else {

			
				if (Debug.s_traceOverlaps) {
					Debug.println("before ix: " + ix + "  iy: " + iy);
					Debug.println("before ix.top(): " + ix.top() + "  iy.top(): " + iy.top());
				}
			
				// Two leaves or objects overlap when either one subsumes the other.
				result = ix.top().subsume(iy.top()) || iy.top().subsume(ix.top());

				if (Debug.s_traceOverlaps) {
					Debug.println("subsume result: " + result);
					if (result) {
						Debug.println("after ix.top(): " + ix.top() + "  iy.top(): " + iy.top());
					}
				}
			}
			
			if (result) {
				// After a hit both stacks move on, and the rest must overlap too, with optional
				// next elements allowed to be skipped.
				ix = ix.incr();
				iy = iy.incr();
				result = overlapTest(ix, iy);
				if (!result) {
					if (ix.top().m_optional) {
						result = overlapTest(ix.incr(), iy);
					}
				}
				if (!result) {
					if (iy.top().m_optional) {
						result = overlapTest(ix, iy.incr());
					}
				}
			}
			}
			if (Debug.s_traceOverlaps) {
				Debug.println("result: " + result);
				Debug.decrIndent();
			}
			
			return result;
		}
	}




	
	boolean checkPackages(String[] validPackages) {
		// Every package of this rule must appear in validPackages; the check fails at the first
		// one that is missing.
		for (String pkg:m_packages) {
			boolean found = false;
			for (String validPkg:validPackages) {
				if (pkg.equals(validPkg)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
	
}
