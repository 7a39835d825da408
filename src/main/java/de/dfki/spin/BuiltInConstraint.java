/*
 * Holds a constraint chosen by name from a fixed list and checks it against the variable bindings
 * collected during template matching. isBuiltInConstraint tests a name against the list, and the
 * constructor stores the name. valid then dispatches on that name and reads its arguments from the
 * child nodes, where the first child is usually a variable whose bound objects are looked up in
 * the memory. For the contains forms, an optional third child variable is linked to each matched
 * object. findVarNodes also reports a copy of that variable carrying the searched pattern.
 */
package de.dfki.spin;

import java.util.ArrayList;

/**
 * Represents a built-in constraint.
 **/
class BuiltInConstraint extends ConstraintNode {

  /**
   * Holds the string names of pre-defined constraints.
   **/
  static final String[] c_names = {
    "!atLeastBound",
    "!test",
    "!isNotRefined",
    "!isOfType",
    "!isNotOfType",
    "!checkContext",
    "!contains",
    "!notContains",
    "!isNotInLexicon",
    "!isUpperCaseAndNotInLexicon",
    "!containsString"
  };

  /**
   * The name of the constraint.
   **/
  String m_name;

  /**
   * Checks if the given name is of a built-in constraint.
   * @return whether name is a built-in constraint name
   **/
  static boolean isBuiltInConstraint(String name) {
    // The scan is linear and matches exactly, with case. A null name throws.
    boolean result = false;
    for (int i = 0; i < c_names.length; i++) {
      if (name.equals(c_names[i])) {
	result = true;
	break;
      }
    }
    return result;
  }

  /**
   * Instantiates a constraint instance.
   * @param name the name of the built-in constraint
   **/
  BuiltInConstraint(String name) {
    m_name = name;
  }

  /**
   * Returns the name of the built-in constraint.
   **/
  public String getName() { return m_name; }
  
  /**
   * Evaluates the constraint.
   * @return whether constraint is satisfied
   **/
  public boolean valid(TemplateMatcherMem mem) {
    TreeObject[] tos;
    boolean result;

    // The first child is the required count, and only VarNode children after it are counted. For
    // example, amount 3 with variables bound to 2 and 1 objects gives counter 2, then 3, so the
    // result is true. If no variable is bound, the result is false even for amount 0.
    if (m_name.equals("!atLeastBound")) {
      int amount = ((ValueLeaf) m_childNodes[0]).getValueAsInt();
      int counter = 0;
      for (int i = 1; i < m_childNodes.length; i++) {
	if (m_childNodes[i] instanceof VarNode) {
	  tos = mem.getVarLinked((VarNode) m_childNodes[i]);
	  if (tos != null) {
	    counter += tos.length;
	    if (counter >= amount) { return true; }
	  }
	}
      }
      return false;
    } if (m_name.equals("!test")) {
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      // only the first bound object is tested
      if (tos != null && tos.length > 0) {
	// The pattern match uses a separate memory with refining switched off, so links made while
	// testing do not enter mem.
	TemplateMatcherMem mem2 = new TemplateMatcherMem();
	mem2.m_allowsRefining = false;
	if (! m_childNodes[1].matchObject(tos[0], mem2, new MatchInfo())) {
	  result = false;
	}
      }
    } else if (m_name.equals("!isOfType")) {
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      if (tos != null) {
	for (int i = 0; i < tos.length; i++) {
	  // Types are compared by reference, not by subtyping. Bindings that are not ObjectNodes are
	  // skipped, and an unbound variable passes.
	  if ((tos[i] instanceof ObjectNode) &&
	      (((ObjectNode) tos[i]).getType() !=
	       ((ObjectNode) m_childNodes[1]).getType())) {
	    result = false;
	    break;
	  }
	}
      }
    }  else if (m_name.equals("!isNotOfType")) {
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      if (tos != null) {
	for (int i = 0; i < tos.length; i++) {
	  if ((tos[i] instanceof ObjectNode) &&
	      (((ObjectNode) tos[i]).getType() ==
	       ((ObjectNode) m_childNodes[1]).getType())) {
	    result = false;
	    break;
	  }
	}
      }
    } else if (m_name.equals("!isNotRefined")) {
      // The check fails when a template object linked to a bound object inherits from it with a
      // different type. A bound object whose type is a function is exempt.
      for (TreeObject var : m_childNodes) {
	tos = mem.getVarLinked((VarNode) m_childNodes[0]);
	if (tos != null) {
	  for (TreeObject to : tos) {
	    if (to instanceof ObjectNode) {
	      ObjectNode on = (ObjectNode) to;			
	      ArrayList<TreeObject> templateObjects = new ArrayList();
	      mem.getLinkedTemplateObjects(on, templateObjects);
	      if (templateObjects.size() > 0) {
		for (int i = 0; i < templateObjects.size(); i++) {
		  if (templateObjects.get(i) instanceof ObjectNode) {						
		    ObjectNode on2 = (ObjectNode) templateObjects.get(i);
		    if (on2.inheritsFrom(on) && on.m_type != on2.m_type && !on.m_type.isFunction()) {
		      return false;
		    }
		  }
		} 
	      }
	    }
	  }
	}
      }
      return true;
    } else if (m_name.equals("!checkContext")) {
      result = false;
      // The first child's string value is the key in the context memory. The check passes if any
      // value stored under that key matches the second child. A missing context memory, a key that
      // is not a ValueLeaf, or no stored values all give false.
      if (mem.m_contextMemory != null && m_childNodes[0] instanceof ValueLeaf) {
	TreeObject[] values = mem.m_contextMemory.get(((ValueLeaf) m_childNodes[0]).getValue());
	if (values != null) {
	  for (TreeObject value : values) {
	    if (m_childNodes[1].matchObject(value)) {						
	      result = true;
	      break;
	    }
	  }
	}
      }
    } else if (m_name.equals("!contains") ||
	       m_name.equals("!notContains")) {
      // When present, the optional third child is the variable that receives the match, and it is
      // marked non-deleting before matching.
      if (m_childNodes.length == 3) {
	((VarNode) m_childNodes[2]).setNonDeleting(true);
      }
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      MatchInfo matchInfo = new MatchInfo();

      // Every bound object, apart from AltNode and AltSeqNode, must contain a deep match of the
      // second child. The first miss ends the loop with false. One MatchInfo is shared by all of
      // these matches.
      for (TreeObject to : tos) {
	// ignore AltNode and AltSeqNode objects:
	if (to instanceof AltNode || to instanceof AltSeqNode) { continue; }
	if (mem.m_debug) { Debug.println("*********************** CONTAINS check: " + to); }
	TreeObject matchedObject = m_childNodes[1].matchObjectDeep(to, mem, matchInfo);
	if (matchedObject != null) {
	  if (m_childNodes.length == 3) {
	    // Both the result variable and its first child are linked to the same matched object.
	    mem.addLink(m_childNodes[2], matchedObject);   
	    mem.addLink(((VarNode) m_childNodes[2]).m_childNodes[0], matchedObject);
	    
	  }
	} else {
	  result = false;
	  break;
	}
      }
      // "!notContains" inverts the whole result, so it holds when at least one checked object
      // lacks the pattern. With no checked objects, "!contains" is true and "!notContains" is
      // false.
      if (m_name.equals("!notContains")) { result = ! result; }

    } else if (m_name.equals("!isNotInLexicon")) {
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      if (tos != null) {
	for (int i = 0; i < tos.length; i++) {
	  // Only LexLeaf bindings are checked. A leaf fails when its lexicon entry's orthography is in
	  // mem.m_lexEntries.
	  if ((tos[i] instanceof LexLeaf) && mem.m_lexEntries.contains(((LexLeaf) tos[i]).getLex().getOrth())) {
	    result = false;
	    break;
	  }
	}
      }
    } else if (m_name.equals("!isUpperCaseAndNotInLexicon")) {
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      if (tos != null) {
	for (int i = 0; i < tos.length; i++) {
	  if ((tos[i] instanceof LexLeaf) &&
	      ((LexLeaf) tos[i]).getOrth().length() > 0) {
	     if ( !Character.isUpperCase(((LexLeaf) tos[i]).getOrth().charAt(0)) || mem.m_lexEntries.contains(((LexLeaf) tos[i]).getLex().getOrth())) {
	      result = false;
	      break;
	     }
	  }
	}
      }
    } else if (m_name.equals("!containsString")) {
      tos = mem.getVarLinked((VarNode) m_childNodes[0]);
      result = true;
      if (tos != null) {
	for (int i = 0; i < tos.length; i++) {
	  // This is a case-sensitive substring test against the second child's value, and bindings
	  // that are not ValueLeaf are ignored.
	  if ((tos[i] instanceof ValueLeaf) &&
	      !(((ValueLeaf) tos[i]).getValue().contains(((ValueLeaf) m_childNodes[1]).getValue()))) {   
	    result = false;
	    break;
	  }
	}
      }
    } else {
      // Every name in c_names has a branch above, so this is reached only for names outside that
      // list.
      throw new SpinException("unknown constraint: " + m_name);
    }
    return result;
    }

  /**
   * Checks whether the constraint has a subnode that is the given VarNode.
   * @param vn check if this variable is a subnode
   * @return whether constraint contains the VarNode vn
   **/
  boolean containsVarNode(VarNode vn) {
    // Variables are compared by name, not by identity, and only direct children are inspected.
    String name = vn.getName();
    for (int i = 0; i < m_childNodes.length; i++) {
      if (m_childNodes[i] instanceof VarNode) {
	if (name.equals(((VarNode) m_childNodes[i]).getName())) {
	  return true;
	}
      }
    }
    return false;
  }

  void findVarNodes(String name, boolean replaceAny,
		    SpinSlot slot, ArrayList<VarNode> result) {
    // After the superclass collects matching variables, a newest entry that is this constraint's
    // result variable is replaced. The replacement is a deep copy whose single child is the
    // searched pattern, with skipVar applied.
    super.findVarNodes(name, replaceAny, slot, result);
    if ((m_name.equals("!contains") || m_name.equals("!notContains")) &&
	m_childNodes.length >= 3) {
      if (result.size() > 0 &&
	  result.get(result.size() -1) == m_childNodes[2]) {
	VarNode vn = (VarNode) m_childNodes[2].deepCopy();
	vn.m_childNodes = new TreeObject[]{m_childNodes[1].skipVar()};
	result.set(result.size() -1, vn);
      }
    }
  }  
}
