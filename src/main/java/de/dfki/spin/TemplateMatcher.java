/*
 * Holds an ordered chain of rewrite templates and runs them over a parsed input tree, one template
 * at a time. matchAndApply resumes from an AltEntry's starting point and lets the current template
 * rewrite the input repeatedly until it stops changing. In most paths it then queues the
 * continuation into the AltList and returns null, so progress runs through that agenda rather than
 * one long call. Loop and alternative markers on templates steer which index comes next, via
 * getNextIndex and the LoopTable. The other methods build, copy, filter, expand, reorder and print
 * the chain; m_processedRelevantText is per-instance state that reset clears and that detects
 * repeated preprocessed inputs.
 */
package de.dfki.spin;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Cloneable lets shallowCopy and copy use Object.clone, so a clone shares every field, including
 * m_origTemplates and m_origPostString, until a method replaces it.
 */
class TemplateMatcher implements Cloneable {
    static final boolean c_useOverlaps = true;

    /**
     * The active chain in execution order; filtering, expansion and linearization replace the
     * whole array, so arrays fetched earlier by other code go stale.
     */
    Template[] m_templates;
    Template[] m_origTemplates;
    boolean m_allowsRefining;

    /**
     * Maps relevant input text to the first TopNode seen with that text; reset recreates it, so
     * each Spin starts with an empty map.
     */
    HashMap<String, TopNode> m_processedRelevantText;
    
    /**
     * Selects this chain's entry in spin.m_synExpand and is passed to each Template.synParse.
     */
    int m_synIndex;
    boolean m_synExpand;

    private Spin m_spin;

    /**
     * Keyed by file path; holds text that printFilteredTemplates writes after the last template of
     * that file.
     */
    HashMap<String, String> m_origPostString = new HashMap<String, String>();

    // -------------------------------------------------------------------
    
    static TemplateMatcher createFromFiles(File[] filenames, String[] features, TemplateOrder templateOrder, SpinInitOptions options, Spin spin) throws ParseException {
	TemplateMatcher tm = new TemplateMatcher(spin);
	// A null array yields an empty matcher; otherwise each file is parsed into the same matcher in
	// array order.
	if (filenames != null) {
	    for (int i=0; i<filenames.length; i++) {
		TemplateReader.parse(tm, filenames[i], features, templateOrder, spin, spin.getLexDB(), options);
	    }
	}
	return tm;
    }

    TemplateMatcher(Spin spin) {
	// create empty matcher
	m_templates = new Template[0];
	m_origTemplates = new Template[0];
	reset(spin);
    }
    
    void reset(Spin spin) {
	m_processedRelevantText = new HashMap<String, TopNode>();
	m_spin = spin;
    }

    /**
     * The clone shares the template array with this matcher; only the processed-text map and the
     * Spin are fresh.
     */
    TemplateMatcher shallowCopy(Spin spin) {
	TemplateMatcher tm = null;
	try {
	    tm = (TemplateMatcher) this.clone();
	}
	catch(Exception e) { e.printStackTrace(System.err); }
	tm.reset(spin);
	return tm;
    }
    
    TemplateMatcher copy(int synIndex, Spin spin) {
	TemplateMatcher tm = null;
	try {
	    tm = (TemplateMatcher) this.clone();
	}
	catch(Exception e) { e.printStackTrace(System.err); }
	// A new array of per-template shallowCopy results, so replacing or reordering entries in the
	// copy leaves this matcher's array untouched.
	tm.m_templates = new Template[m_templates.length];
	for (int i=0; i < m_templates.length; i++) {
	    tm.m_templates[i] = m_templates[i].shallowCopy();
	}
	tm.m_synIndex = synIndex;
	tm.reset(spin);
	return tm;
    }

    /**
     * Grows the array by exactly one per call, copying every existing entry, so n adds copy O(n²)
     * references; the null branch covers an array that was never set.
     */
    void add(Template template) {
	if (m_templates == null) {
	    m_templates = new Template[1];
	}
	else {
	    Template[] tmp = m_templates;
	    m_templates = new Template[m_templates.length+1];
	    System.arraycopy(tmp, 0, m_templates, 0, tmp.length);
	}
	m_templates[m_templates.length-1] = template;
    }

    /**
     * Returns the first template with that line number, or null if none has it.
     */
    Template getTemplateByLineNumber(int lineNumber) {
	for (int i=0; i<m_templates.length; i++) {
	    if (m_templates[i].m_lineNumber == lineNumber) return m_templates[i];
	}
	return null;
    }

    void setAllOptional() {
	// make every template optional and wrap the whole chain in one loop
	for (int i=0; i<m_templates.length; i++) {
	    if (m_templates[i] != null)
		m_templates[i].m_optional = true;
	}
	// Needs a non-empty chain; these assignments overwrite any loop counts already on the first
	// and last template.
	m_templates[0].m_loopBegin=1;
	m_templates[m_templates.length-1].m_loopEnd=1;
    }
    
    // -------------------------------------------------------------------

    void synParse(Spin spin, SpinTypeSystem sts) {
	// Expansion runs first so that synParse also reaches the templates it creates.
	if (spin.m_synExpand[m_synIndex]) synExpand();
	for (int i=0; i<m_templates.length; i++) {
	    m_templates[i].synParse(spin, m_synIndex, sts);
	}	
    }
    
    void keepTemplatesWithinSzenarios(SpinType szenarioType, SpinType[] currentSzenarioTypes) {
	ArrayList<Template> tmp = new ArrayList<Template>();
	for (int i=0; i<m_templates.length; i++) {
	    if (m_templates[i].isWithinSzenarios(szenarioType, currentSzenarioTypes)) tmp.add(m_templates[i]);
	}
	// Keeps the surviving templates in their original order.
	m_templates = tmp.toArray(new Template[tmp.size()]);
    }
    
    void prepareSynTemplates(SpinTypeSystem sts) {
	for (int i=0; i<m_templates.length; i++) m_templates[i].prepareSynTemplate(sts);
    }
    
    // -------------------------------------------------------------------
    
    TopNode matchAndApply(TopNode topNode, AltList altList, boolean preprocessing, boolean checkProcessedMap, AltEntryTemplate altEntry, TreeObject[] externallyAvailableObjects, HashMap<String,TreeObject[]> contextMemory, ArrayList<String> lexEntries) {
	boolean firstMatch = true;
	int startingPoint = altEntry.m_startingPoint;
	int iteration = altEntry.m_iteration;
	// A starting point of -1 marks a fresh chain rather than a resumed agenda entry.
	if (startingPoint == -1) {
	    // start rule chain
	    if (preprocessing) {
		topNode.filterMetaWords();
		for (int i=0; i<topNode.m_childNodes.length; i++) {
		    // Renumbers spans after meta words are filtered out, so three children get [0,1],
		    // [1,2] and [2,3].
		    topNode.m_childNodes[i].setLeftPosition(i);
		    topNode.m_childNodes[i].setRightPosition(i+1);
		}
		topNode.storeInputText();
		// check preprocessed text with already preprocessed texts
		if (checkProcessedMap) checkProcessedMap(topNode);
		// An input marked as a duplicate is returned without running any template.
		if (topNode.m_duplicate != null) return topNode;
	    }
	    startingPoint = 0;
	}

	// True only when the entry carries no stored branch list, that is, when no earlier branch is
	// being resumed.
	boolean firstTry = (altEntry.m_branchList == null);
	BranchList branchList = altEntry.m_branchList;
	if (branchList == null) branchList = new BranchList();
	// Debug code 51 marks an entry queued below after a template applied. Resuming it
	// treats the current input as already modified, so the step counts as applied.
	boolean setNewTopNode = (altEntry.m_debug == 51);
	LoopTable loopTable = altEntry.m_loopTable;
	if (loopTable == null) loopTable = new LoopTable();
	// A one-element holder, so the template call can swap in new LockedTokens and the queued
	// entries below see the new value.
	LockedTokens[] lockedInputAnchors = {altEntry.m_lockedInputAnchors};
	if (lockedInputAnchors[0] == null) lockedInputAnchors[0] = new LockedTokens();
	
	int templateIndex = startingPoint;
	while (templateIndex < m_templates.length) {
	    if (Debug.c_traceTemplateApplicationByLineNumber) Debug.println("template: "+m_templates[templateIndex].m_lineNumber);
	    loopTable.enter(templateIndex, m_templates[templateIndex].m_loopBegin);
	    // The failure target is computed on a copy before matching; with repeatOptional set, an
	    // optional template points back at its own index.
	    LoopTable loopTableFailure = new LoopTable(loopTable);
	    int nextIndexFailure = getNextIndex(templateIndex, loopTableFailure, true);
	    TopNode newTopNode = null;
	    if (setNewTopNode) {
		newTopNode = topNode;
		setNewTopNode = false;
	    }
	    TopNode newInput = topNode;
	    // Reapplies the same template while it keeps changing the input; reaching 100 applications
	    // raises the exception below.
	    while (iteration < 100) {
		boolean debug = m_templates[templateIndex].m_debug;
		TopNode oldInput = newInput;
		try {
		    newInput = m_templates[templateIndex].matchAndApply(newInput, altList, altEntry, templateIndex, iteration, firstTry, loopTable, nextIndexFailure, loopTableFailure, branchList, loopTable, lockedInputAnchors, externallyAvailableObjects, contextMemory, lexEntries);
		}
		catch(RuntimeException re) {
		    System.err.println("error in rule\n" + m_templates[templateIndex]);
		    throw re;
		}
		// The stored branch list is used for the first call only; later calls start with an empty
		// one.
		branchList = new BranchList();
		if (newInput == null) break;
		// Identity comparison: an applied template returns a different TopNode object.
		if (newInput != oldInput) {
		    if (Debug.c_traceAppliedTemplatesByLineNumber) {
			Debug.println("template applied: "+m_templates[templateIndex].m_lineNumber);
			Debug.println(oldInput);
			Debug.println(newInput);
		    }
		    if (debug) {
			Debug.println("------------------------------------------------------------------");
			Debug.println("template applied:");
			Debug.println(m_templates[templateIndex]);
			Debug.println(newInput);
			Debug.println("------------------------------------------------------------------");
		    }
		    newInput.addAppliedTemplate(new AppliedTemplate(oldInput, m_templates[templateIndex], newInput, m_spin));
		    newTopNode = newInput;
		    firstTry = true;
		    loopTable.applied();
		    iteration++;
		    // After an application, steps back to the first member of the alternative block so the
		    // whole block retries on the changed input; if templates 3 and 4 are alternative and 2
		    // is not, applying 5 moves the index back to 3.
		    while (templateIndex>0 && m_templates[templateIndex-1].m_alternative) { templateIndex--; firstMatch = false; }
		}
		// When more than one suspended alternative is allowed, each application becomes its own
		// agenda entry with debug code 51, resuming at this index and iteration, and this call
		// ends.
		if (m_spin.getMaxSuspended() > 1 && newTopNode != null && newInput != oldInput && iteration < 100 && templateIndex < m_templates.length) {
		    boolean suspended = true;
		    // In limited-chart mode an entry from a non-sequential template is queued as not
		    // suspended.
		    if (m_spin.getLimitedChart() && !m_templates[templateIndex].isSequential()) suspended = false;
		    AltEntry entry = altEntry.newEntry(newTopNode, templateIndex, iteration, altEntry.m_altEntrySyn, altEntry.m_wlPos, loopTable, lockedInputAnchors[0], null, suspended, 5, 51);
		    altList.insert(entry, debug);
		    return null;
		}
	    }
	    if (iteration == 100) {
		throw new SpinException("infinitive loop detected (input: "+topNode+"template: "+m_templates[templateIndex].m_source+")");
	    }
	    // A resumed try that applied nothing drops this branch.
	    if (newTopNode == null && !firstTry) return null;
	    if (newTopNode != null ||
		!m_templates[templateIndex].m_alternative ||
		(templateIndex > 0 && !m_templates[templateIndex-1].m_alternative && m_templates[templateIndex].m_alternative)) {
		firstMatch = false;
	    }
	    if (newTopNode != null) topNode = newTopNode;
	    int oldTemplateIndex = templateIndex;
	    // Advances past the template, or jumps back to a loop start if a loop closes here.
	    templateIndex = getNextIndex(templateIndex, loopTable, false);
	    firstTry = true;
	    iteration = 0;
	    // Queues the next step as its own entry unless limited-chart mode is on and the template
	    // just run is not sequential; in that case the loop continues within this call.
	    if (templateIndex < m_templates.length && (!m_spin.getLimitedChart() || m_templates[oldTemplateIndex].isSequential())) {
		AltEntry entry = altEntry.newEntry(topNode, templateIndex, iteration, altEntry.m_altEntrySyn, altEntry.m_wlPos, loopTable, lockedInputAnchors[0], null, true, 4, 55);
		altList.insert(entry, m_templates[oldTemplateIndex].m_debug);
		return null;
	    }
	}
	// A result whose last modification was a segmentation is discarded.
	if (topNode != null && topNode.isLastModificationSegmentation()) topNode = null;
	return topNode;
    }

    /**
     * Walks backwards, subtracting each template's m_loopBegin until the loop starts asked for by
     * jumpBack are passed; with jumpBack 1 at index 5 and m_loopBegin 1 only on template 3, it
     * returns 3. With jumpBack 0 it returns index+1.
     */
    int getNextIndex(int index, LoopTable loopTable, boolean repeatOptional) {
	if (repeatOptional && m_templates[index].m_optional) return index;
	int nextIndex = index;
	int jbNumber = loopTable.jumpBack(m_templates[nextIndex].m_loopEnd);
	if (jbNumber > 0) {
	    while (jbNumber > 0) {
		jbNumber -= m_templates[nextIndex--].m_loopBegin;
	    }
	}
	return nextIndex+1;
    }

    Set<SpinType> collectMatchedTypes() {
	HashSet<SpinType> result = new HashSet<SpinType>();
	for (Template t : m_templates) {
	    t.collectMatchedTypes(result);
	}
	return result;
    }

    void checkProcessedMap(TopNode topNode) {
	String relevantText = topNode.getRelevantInputText();
	// The first input with a given text is stored; later ones point at it through m_duplicate.
	TopNode result = m_processedRelevantText.get(relevantText);
	if (result != null) {
	    topNode.m_duplicate = result;
	}
	else {
	    m_processedRelevantText.put(relevantText, topNode);
	}
    }

    void markLexAsRelevant(LexDB lexDB) {
	for (Template t : m_templates) {
	    t.markLexAsRelevant(lexDB);
	}
    }

    void markSpinTypesAsUsed() {
	for (Template t : m_templates) {
	    t.markSpinTypesAsUsed();
	}
    }

    void synExpand() {
	ArrayList<Template> result = new ArrayList<Template>();
	for (int i=0; i<m_templates.length; i++) {
	    // A template may expand to several, which keep their place in the chain.
	    Template[] ts = m_templates[i].synExpand();
	    for (int j=0; j<ts.length; j++)
		result.add(ts[j]);
	}
	m_templates = result.toArray(new Template[result.size()]);
    }
    
    String getExplorerName() {
	return "processing chain " + m_synIndex;
    }

    // -------------------------------------------------------
    // reordering of templates

    TemplateSorterGraphAbsOrder createTemplateSorterGraph(TemplateOrder templateOrder, SpinTypeSystem sts, ArrayList<Lex> lexCollection) {
	return new TemplateSorterGraphAbsOrder(m_templates, templateOrder, sts, lexCollection);
    }
    
    void linearizeTemplates(TemplateSorterGraph tsg, ArrayList<Lex> lexCollection) {
	m_templates = tsg.linearizeTemplates(lexCollection).toArray(new Template[0]);
    }

    Template[] getReorderedTemplates(TemplateSorterGraph templateSorter) {
	ArrayList<Template> result = new ArrayList<Template>();
	for (int i=0; i<m_templates.length; i++) {
	    // One-element holders that getDependencies fills with the incoming and outgoing
	    // transitions.
	    TemplateSorterTransition[][] from = new TemplateSorterTransition[1][];
	    TemplateSorterTransition[][] to = new TemplateSorterTransition[1][];
	    templateSorter.getDependencies(m_templates[i], from, to);
	    boolean found = false;
	    for (int j=0; j<from[0].length; j++) {
		Template[] templates = from[0][j].getEndTemplates();
		for (int k=0; k<templates.length; k++) {
		    // Keeps a template whose from-transitions reach a template written later in the file.
		    if (templates[k].m_lineNumber > m_templates[i].m_lineNumber) {
			found = true;
			break;
		    }
		}
		if (found) break;
	    }
	    if (found) result.add(m_templates[i]);
	}
	return result.toArray(new Template[result.size()]);
    }

    /**
     * Orders templates by how often they were seen in the dialogue state, lowest first.
     */
    static class CollectedDataComparator implements Comparator {
	private CollectedData m_collectedData;
	private String m_dialogueState;
	CollectedDataComparator(CollectedData collectedData, String dialogueState) {
	    m_collectedData = collectedData;
	    m_dialogueState = dialogueState;
	}
	public int compare(Object o1, Object o2) {
	    int f1 = m_collectedData.getTemplateFrequency(m_dialogueState, (Template) o1);
	    int f2 = m_collectedData.getTemplateFrequency(m_dialogueState, (Template) o2);
	    if (f1 < f2) return -1;
	    if (f1 > f2) return 1;
	    return 0;
	}
    };

    /**
     * A block is a run of templates whose m_exchangableWithNextTemplate is true, plus the template
     * after the run; if 2 and 3 are flagged and 4 is not, indexes 2 to 4 are sorted, and
     * Arrays.sort keeps equal frequencies in their prior order.
     */
    void reorderTemplates(CollectedData collectedData, String dialogueState) {
	// sort rules within block of exchangable rules by matching frequencies
	for (int i=0; i<m_templates.length; i++) {
	    int start = i;
	    while (m_templates[i].m_exchangableWithNextTemplate) i++;
	    if (start != i) {
		Arrays.sort(m_templates, start, i+1, new CollectedDataComparator(collectedData, dialogueState));
	    }
	}
    }

    void printReorderedTemplatesToFile(File file, TemplateSorterGraph templateSorter) {
	PrintStream ps = Helpers.filePrintStream(file);
	// Only templates selected by getReorderedTemplates are written, each followed by a blank line.
	Template[] templates = getReorderedTemplates(templateSorter);
	for (int i=0; i<templates.length; i++) {
	    templates[i].print(ps, false, false);
	    ps.println();
	}
	ps.close();
    }
	
    // -------------------------------------------------------------------

    void print(PrintStream ps) {
	print(ps, false);
    }

    void print(PrintStream ps, boolean originalString) {
	ps.println("# =====================");
	ps.println("# Templates");
	ps.println("");
	boolean altMode = false;
	for (int i=0; i<m_templates.length; i++) {
	    // Opens one loop block per m_loopBegin count; the closings after the template mirror
	    // m_loopEnd.
	    for (int j=0; j<m_templates[i].m_loopBegin; j++) {
		ps.println("loop{");
	    }
	    // An alt block opens at the first alternative template and closes after the next
	    // non-alternative one. That template is the block's last member, which matches the
	    // step-back in matchAndApply.
	    if (m_templates[i].m_alternative && !altMode) {
		ps.println("alt{");
		altMode = true;
	    }
	    m_templates[i].print(ps, originalString, true);
	    if (!m_templates[i].m_alternative && altMode) {
		ps.println("} # alt");
		altMode = false;
	    }
	    for (int j=0; j<m_templates[i].m_loopEnd; j++) {
		ps.println("} # loop");
	    }
	    ps.println("\n");
	}
	ps.println("# ======================");
    }

    void printFilteredTemplates(PrintStream ps, TemplateFilter filter) {
	// print all templates of the filter's file in line order;
	// templates not covered by the filter are enclosed in "#{{{" ... "#}}}" blocks
	
	// check which Templates are in the original file
	ArrayList<Template> withinFile = new ArrayList<Template>();
	HashSet<Template> withinFilter = new HashSet<Template>();
	for (Template template : m_templates) {
	    if (!filter.isInFile(template)) continue;
	    withinFile.add(template);
	    if (filter.covers(template)) withinFilter.add(template);
	}
	// sort the templates within the file
	Template[] sortedList = new Template[withinFile.size()];
	for (int i=0; i<sortedList.length; i++) sortedList[i] = withinFile.get(i);
	// Restores file order, since m_templates may have been reordered.
	Arrays.sort(sortedList, new Comparator<Template>() {
		public int compare(Template t1, Template t2) {
		    int ln1 = t1.m_lineNumber;
		    int ln2 = t2.m_lineNumber;
		    return (ln1 < ln2 ? -1 : (ln1 == ln2 ? 0 : 1));
		}
	    });
	// print all templates; mark blocks of templates outside the filter
	boolean lastWasWithinFilter = true;
	for (Template template : sortedList) {
	    boolean currentWithinFilter = withinFilter.contains(template);
	    // The opening marker comes before the excluded template's leading text, so that text is
	    // folded too.
	    if (lastWasWithinFilter && !currentWithinFilter) ps.print("#{{{\n\n");
	    if (template.m_origPreString != null) ps.print(template.m_origPreString);
	    // The closing marker comes after the first included template's leading text, keeping that
	    // text inside the folded block.
	    if (!lastWasWithinFilter && currentWithinFilter) ps.print("#}}}\n\n");
	    ps.print(template.m_origString);
	    lastWasWithinFilter = currentWithinFilter;
	}
	if (!lastWasWithinFilter) ps.println("#}}}\n"); // close the last template block
	// Appends the text stored after the last template of the filter's file, if any.
	if (m_origPostString.get(filter.getFile().getPath()) != null) ps.println(m_origPostString.get(filter.getFile().getPath()));
    }

}
