package de.dfki.spin;

import java.util.ArrayList;

public class VarNode extends TreeNode {

	String m_name; 
	int    m_minOccurs = 1; 
	int    m_maxOccurs = 1; 

	boolean    m_isCondition = false;       // distinguish between $x and $x=(*)
	TreeObject m_condition   = null;        // this is either an AnyLeaf, an OrNode or the
	                                        // single bound object; set in setCondTypeInVars()

	boolean  m_nonDeleting = false;
	public String getName () { return m_name; }

	void setNonDeleting (boolean value) { m_nonDeleting = value; }

	boolean isNonDeleting () { return m_nonDeleting; }

	SpinTypeSystem m_sts = null; // types for new objects created in apply()

	boolean m_fastCopy = false;

	VarNode (String name, SpinTypeSystem sts, boolean isCondition) {
		this (name, sts, isCondition, new TreeObject[]{});
	}

	VarNode (String name, SpinTypeSystem sts, boolean isCondition, TreeObject treeObject) {
		this (name, sts, isCondition, new TreeObject [] { treeObject });
	}

	VarNode (String name, SpinTypeSystem sts, boolean isCondition,
		 TreeObject [] treeObjects) {

		m_name        = name; 
		m_sts         = sts; 
		m_isCondition = isCondition; 
		m_childNodes  = treeObjects;	
	}

	void checkIfValidObjectOrValue (SpinSlot slot, boolean sort) {

		if (m_isCondition) 
			m_childNodes[0].checkIfValidObjectOrValue (slot, sort);   // if member of tree: $x=( )
		else {
			// if simple variable: $x, assume valid
			if (m_condition == null)
				return;

			m_condition.checkIfValidObjectOrValue (slot, sort);

			// child nodes of the variable correspond to slots
			if ((m_childNodes).length > 0) {
				if (m_condition instanceof ObjectNode) {
					for (TreeObject child : m_childNodes)
						child.checkIfValidSlot (((ObjectNode) m_condition).getType (), sort);
				} else if (!(m_condition instanceof OrNode)) {
					throw new CheckException ("cannot add " + m_childNodes[0] + 
								  "; variable " + getName () + " is not bound " + 
								  "to an object, but to " + m_condition);
				}
			}
		}
	} 

	void checkIfValidSlot (SpinType type, boolean sort) {

		if (m_isCondition) 
			m_childNodes[0].checkIfValidSlot (type, sort);
		else {
			// if simple variable: $x, assume valid
			if (m_condition == null)
				return;

			m_condition.checkIfValidSlot (type, sort);

			if ((m_childNodes).length > 0)
				throw new CheckException ("variable " + this + 
							  " is bound to a slot, cannot insert any values");
		}		
	}

	void checkMinAndMax () { 

		// The range is looked for only when there are at least two children, so a lone child is
		// never taken as a range.
		TreeObject last = (m_childNodes.length > 1) ? 
			(m_childNodes[m_childNodes.length-1]) : null;

		if (last != null) {

			String text = null;
			if (last instanceof PreLexLeaf) 
				text = ((PreLexLeaf) last).m_orth;
			else if (last instanceof ValueLeaf) 
				text = ((ValueLeaf) last).m_value;	

			if (text != null) {

				int [] range = new int[2];
				// If the last child's text parses as a range, it sets min and max and is then
				// removed, so it is not matched as ordinary content.
				boolean result = Helpers.getRange (text, range, false);

				if (result) {
					m_minOccurs = range[0];
					m_maxOccurs = range[1];
					deleteLastChildNode ();
				}
			}
		}
	}

	int sortClass     () { return m_childNodes[0].sortClass (); }
	int sortValue     () { return m_childNodes[0].sortValue (); }
	boolean equalsShallow  (TreeObject o) {  
		return m_childNodes[0].equalsShallow (o); }

	boolean repeatable () { 
		if (m_maxOccurs > 1 || m_maxOccurs == -1)
			return true;
		else
			return false;
	}

	boolean matchObjectShallow (TreeObject o, TemplateMatcherMem mem) {
		return m_childNodes[0].matchObjectShallow (o, mem);
	}

	boolean matchObject (TreeObject o, TemplateMatcherMem mem, 
			     MatchInfo matchInfo) {

		// fail if the number of matches has been used up, unless
		// the maxoccurs is -1 (unlimited) or we are inside a slot node
		if (matchInfo != null && m_maxOccurs != -1 &&  
		    matchInfo.m_counter >= m_maxOccurs &&
		    !matchInfo.m_withinSlotNode)

			return false;

		// Saves the caller's counter and resets it to 0 while the bound child matches, so that
		// nested repeat counting does not leak outward; the caller's value is restored right
		// after. Without match info a fresh one is used.
		if (matchInfo == null)
			matchInfo = new MatchInfo ();
		int tmpCounter = matchInfo.m_counter;
		matchInfo.m_counter = 0;

		boolean result = m_childNodes[0].matchObject (o, mem, matchInfo);
		
		matchInfo.m_counter = tmpCounter;

		// if result, count the match
		if (result) {

			// set the match in memory
			mem.addLink (m_childNodes[0], o);

			// With counter 2 and max 3, counter+1 reaches the max, so no further repeat is
			// requested; a max of -1 never stops repetition here.
			if (m_maxOccurs != -1 && matchInfo.m_counter + 1 >= m_maxOccurs) {
				// there are no more occurences to be matched
			}
			else {
				// the minimum number of occurences is not reached yet
				if (matchInfo.m_counter + 1 < m_minOccurs) {
					// A repeat value of 2 means another occurrence is required, because the
					// minimum is not yet reached; for example, counter 0 with min 2.
					matchInfo.m_repeat = MatchInfo.c_mustRepeat;
				}
				// further occurences are optional
				else {
					// A repeat value of 1 means another occurrence is allowed but optional.
					matchInfo.m_repeat = MatchInfo.c_mayRepeat;
				}
			}
		} else {
			// further occurences are still possible and the minimum
			// has been exceeded
			if ((m_maxOccurs == -1 || (matchInfo.m_counter + 1 < m_maxOccurs))
				&& (matchInfo.m_counter + 1 > m_minOccurs))
				matchInfo.m_repeat = MatchInfo.c_mayRepeat;
		}

		return result;
	}

	public TreeObject [] apply (TreeNode        mother, 
				    TemplateMatcherMem  mem,
				    ArrayList<WlTransition> transitions, 
		                                    // used for inserting phrases
				    boolean             fromInput) {

		if (fromInput)
			return super.apply (mother, mem, transitions, true);

		// Content bound during matching is rewritten; when nothing was bound, an empty object is
		// created only if the variable has both child nodes and a condition to supply its type.
		TreeObject [] contents = mem.getVarLinked (this); 

		if (contents == null || contents.length == 0) {	
			
			// if the variable has child nodes and a condition, then
			// create a new object of the type that is required
			if (m_childNodes.length > 0 && m_condition != null) {

				// create empty object
				contents = new TreeNode [] { new ObjectNode (getType (m_condition, m_sts), new TreeNode[]{}) };

				((ObjectNode) contents[0]).assignNewObjectId (false);
			}

			// if there are no child nodes or the condition is not
			// defined, then return null and the variable will be
			// deleted
			else
				return null;
		}
		
		ArrayList<Object> newContents = new ArrayList<Object> ();

		for (int i = 0; i < contents.length; i++) {

			// Fast copy deep-copies a bound object as-is, skipping apply; it is used only when the
			// variable adds no child nodes.
			if (m_fastCopy && m_childNodes.length == 0 && 
			    contents[i] instanceof ObjectNode && Spin.s_useFastCopy)
				newContents.add (contents[i].deepCopy ());
			else {
				TreeObject [] applied = 
				    contents[i].apply (mother, mem, null, true); 

				if (applied == null || applied.length == 0)
					continue;

				if (applied.length != 1) {
					Debug.println ("apply contents[" + i + "]: " + contents[i]);

					for (int j = 0; j < applied.length; j++) 
						Debug.println ("applied[+" + j + "]: " + applied[j]);
				}

				// Each bound element must expand to exactly one object; the debug output above
				// shows what was produced before this exception is thrown.
				if (applied.length != 1)
					throw new SpinException ("length 1 expected");

				TreeObject newContent = applied[0].deepCopy ();

				// Type change runs on the copy, so the bound source object is not modified.
				changeType (newContent);
				
				if (!m_optional)
					newContent.setRequired (true);
				
				if (newContent instanceof TreeNode) {
					
					newContents.add (newContent);

					TreeNode [] insertObjects = { (TreeNode) newContent };

					// for a GRE function, the child nodes go into the
					// values of its return type slots
					if (newContent instanceof ObjectNode && 
					    ((ObjectNode) newContent).m_type.isFunction ()) {

						// For a function type, child nodes are attached to the values of its
						// return-type slots instead of to the function node itself.
						String [] slotNames = ((SpinFunction) ((ObjectNode) newContent).m_type).
							m_returnTypeSlots;

						ArrayList tmp = new ArrayList ();

						for (int k = 0; k < slotNames.length; k++) {
							
							TreeObject [] tmp2 = ((ObjectNode) newContent).getSlotValues (slotNames[k]);
							
							for (int m = 0; m < tmp2.length; m++)
								tmp.add (tmp2[m]);
						}
						
						insertObjects = (TreeNode[]) tmp.toArray (new TreeNode [tmp.size ()]);
					}

					// apply the child nodes of the variable to
					// all the insert objects
					for (int k = 0; k < insertObjects.length; k++) {
						TreeNode tn = insertObjects[k];
						
						ArrayList tmp = new ArrayList ();
						
						// Existing children are kept first and the variable's applied children are
						// appended after them.
						for (TreeObject icn : tn.m_childNodes)
							tmp.add (icn);
					
						for (TreeObject icn : m_childNodes) {
						
							TreeObject [] tmp2 = icn.apply (tn, mem, null, false);
						
							if (tmp2 != null)
								for (int n = 0; n < tmp2.length; n++)
									tmp.add (tmp2[n]);
						}
					
						tn.m_childNodes = (TreeObject []) tmp.toArray (new TreeObject [tmp.size ()]);
					}
				} else {
					// set the same childnodes if there are some
					if (m_childNodes.length > 0) {

						for (int k = 0; k < m_childNodes.length; k++) {
						
							// Only the first result of each applied child is used; a child that
							// yields nothing adds nothing.
							TreeObject [] tmp = m_childNodes[k].apply (null, mem, null, false);
							
							if (tmp != null && tmp.length > 0 && tmp[0] != null)
								newContents.add (tmp[0]);
						}
					} else
						newContents.add (newContent);
				}
			}
		}

		// normalize all slots which are contained in ObjectNodes
		for (Object o : newContents) {
			
			if (o instanceof ObjectNode) {
				((ObjectNode) o).normalizeSlots ();
			}
		}

   	        return newContents.toArray (new TreeObject[newContents.size ()]);
	}

	// do nothing by default, overridden in VarNodeChangeType
	void changeType (TreeObject to) {	
	}

	boolean hasSameName (TreeObject o) {
		if (o != null && o instanceof VarNode) 
			if (m_name.equals (((VarNode) o).getName ()))
				return true;

		return false;
	}

	int computeHashCode () {
		throw new SpinException ("VarNode.computeHashCode(): not available");
	}

	TreeObject skipVar () {

		if (m_childNodes.length == 1)
			return m_childNodes[0];
		else
			return null;
	}

	boolean subsume (TreeObject to) {
		if (m_childNodes.length > 0)
			return m_childNodes[0].subsume (to);
		else
			return false;
	}

	boolean reverseSubsume (TreeObject to) {

		if (m_childNodes.length > 0)
			return to.subsume (m_childNodes[0]);
		else
			return false;
	}

	// take the synInfo from the first variable of the same name
	// in the source
	void setSynInfoForVariables (TopNode source) {
		VarNode [] vns = source.findVarNodes (m_name, false);

		if (vns.length > 0) {

			// skipVar returns null unless the found variable has exactly one child, in which case
			// the syntactic info is left unchanged.
			TreeObject to = vns[0].skipVar ();

			if (to != null)
				m_synInfo = to.getSynInfo ();
		}
	}

	String getSynInfo () { 
		return m_synInfo; 
	}

	static SpinType getType (TreeObject object, SpinTypeSystem sts) {

		SpinType type = null;

		if (object instanceof ObjectNode) 
			type = ((ObjectNode) object).getType ();
		else if (object instanceof LexLeaf || object instanceof WordLeaf || 
			 object instanceof ValueLeaf) {
			type = sts.getType ("String");
		}
		else if (object instanceof OrNode) {
			// The type is folded pairwise to the most common type of all alternatives; an empty
			// OrNode yields null.
			SpinType mct = null; 
			
			for (TreeObject child : ((OrNode) object).getChildNodes ()) {

				type = getType (child, sts);
				mct = (mct != null) ? mct.getMostCommonType (type) : type;
			}				   

			type = mct;
		}		
		else
			throw new SpinException ("do not know how to handle " + object);

		return type;
	}

	void setCondTypeInVars (TopNode source, ConstraintNode [] constraints, 
				SpinTypeSystem sts) 
		throws CheckException {

		// collect the variables of the same name within the
		// condition (the constraints and the tree)

		ArrayList<VarNode> vns = new ArrayList<VarNode>  ();

		VarNode [] tmp = source.findVarNodes (m_name, true);

		for (VarNode vn : tmp)
			vns.add (vn);

		for (ConstraintNode cn : constraints) {

			tmp = cn.findVarNodes (m_name, true);

			for (VarNode to : tmp) {

				// exclude anyleaf - doesnt make sense there
				if (!(to.m_childNodes[0] instanceof AnyLeaf))
					vns.add (to);
			}
		}

		// a direct copy is possible only if none of the collected
		// variables contains further variables

		if (vns.size () > 0) {

			// Fast copy stays on only if every collected occurrence has a non-null child that
			// contains no variables.
			m_fastCopy = true;

	 		for (VarNode vn : vns)
	 			if (vn.m_childNodes[0] == null || vn.m_childNodes[0].extractVarNodes ().length > 0) 
	 				m_fastCopy = false;
		}

		// there are no objects that can be retrieved for this
		// variable
		if (vns.size () == 0) {
			// With no occurrences, any object is accepted.
			m_condition = new AnyLeaf ();
		} 
		// there is more than one condition for this variable,
		// therefore the condition is an OrNode which contains all
		// objects that can be used
		else if (vns.size () > 1) {
			
			OrNode orNode = new OrNode ();
				
			// Each occurrence becomes one alternative; skipVar gives null for occurrences that do
			// not have exactly one child, and appendChildNode leaves such a null out.
			for (VarNode vn : vns) 
				orNode.appendChildNode (vn.skipVar ());
			
			m_condition = orNode;
		} else {
			// set the only condition which is found
			m_condition = vns.get (0).skipVar ();
		}
	
		// continue and call setCondTypeInVars() on children
		super.setCondTypeInVars (source, constraints, sts);
	}

	void extractVarNodes (ArrayList v) {
		v.add (this);
	}

	void print (StringBuffer sb) {
		printPrefix (sb);

		sb.append ("$").append (m_name);

		// The range is printed unless min is 0 or 1 and max is 1; for example, min 2 and max -1
		// prints "[2..u]".
		if ((!(m_minOccurs != 0 && m_minOccurs != 1) &&		
		     !(m_maxOccurs != 1)))
			; // do nothing
		else {
			sb.append ("[").append (m_minOccurs).append ("..");
		
			if (m_maxOccurs == -1)
				sb.append ("u");
			else
				sb.append (m_maxOccurs);

			sb.append ("]");
		}

		if (m_isCondition && m_childNodes.length == 1) {

			sb.append ("=");

			if (m_childNodes[0] != null) 
				m_childNodes[0].print (sb);
			else
				sb.append ("null");
		}
		else if (m_childNodes.length > 0) {
			
			sb.append ("( ");
			
			int oldLength = sb.length ();

			if (m_childNodes != null) {
	
				TreeObject [] cn = m_childNodes;

				for (int i = 0; i < cn.length; i++) {					

					if (cn[i] != null) 
						cn[i].print (sb);
					else
						sb.append ("null");

					if (i + 1 < cn.length) 
						sb.append (", ");
				}	
			}			

			if (sb.length () != oldLength) 
				sb.append (" ");
			
			sb.append (")");
		}
	}
}
