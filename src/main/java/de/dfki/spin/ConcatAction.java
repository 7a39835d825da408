package de.dfki.spin;

import java.util.ArrayList;

/**
 * Represents the built-in action function @concat.
 **/
class ConcatAction extends ActionFunctionNode {

  /**
   * Returns "@concat".
   **/
  public String getName() { return "@concat"; }

  /**
   * Variables expand to all their bindings in order; an unbound variable contributes nothing.
   * Objects print as "@" plus the type name, and nested actions are evaluated and their results
   * printed.
   */
  void printContent(TreeObject content, StringBuffer sb,
		    TemplateMatcherMem mem, TreeNode mother,
		    ArrayList<WlTransition> transitions, boolean fromInput) {
    if (content instanceof VarNode) {
      TreeObject[] varContents = mem.getVarLinked((VarNode) content);
      if (varContents != null && varContents.length > 0) {
	for (TreeObject vc : varContents) {
	  printContent(vc, sb, mem, mother, transitions, fromInput);
	}
      }
    } else if (content instanceof ValueLeaf) {
      sb.append(((ValueLeaf) content).getValue());
    } else if (content instanceof PreLexLeaf) {
      sb.append(((PreLexLeaf) content).getOrth());
    } else if (content instanceof LexLeaf) {
      // The semantic value takes precedence over the surface form.
      String value = ((LexLeaf) content).getSemValue();
      if (value == null) {
	value = ((LexLeaf) content).getOrth();
      }
      sb.append(value);
    } else if (content instanceof ObjectNode) {
      sb.append("@").append(((ObjectNode) content).getType().getName());
    } else if (content instanceof ActionFunctionNode) {
      TreeObject[] tos = content.apply(mother, mem, transitions, fromInput);
      if (tos != null) {
	for (TreeObject to : tos) {
	  printContent(to, sb, mem, mother, transitions, fromInput);
	}
      }
    } else {
      // Any other node kind aborts the whole concatenation.
      throw new SpinException("ConcatAction: do not know how to print " + content + " " + content.getClass());
    }
  }
 
  /**
   * Applies the built-in action function @concat by concatenating the
   * children.
   * @param mother this node below the top node is compared against
   * @param mem in this memory all variable linkages etc. are recorded
   * @param transitions the word level transitions which lead to this
   * current evaluation step
   * @param fromInput whether mother is from input tree
   * @return the concatenation of the children as value leaf (as a
   * treeobject array of length one)
   **/
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem,
			    ArrayList<WlTransition> transitions, boolean fromInput) {
    StringBuffer sb = new StringBuffer();
    for (TreeObject to : m_childNodes) {
      printContent(to, sb, mem, mother, transitions, fromInput);
    }
    // Always exactly one value leaf, possibly with an empty string.
    return new TreeObject[]{new ValueLeaf(sb.toString())};
  }

  /**
   * Returns a value leaf with "concatAction" as a string.
   **/
  public TreeObject getReturnObject() { return new ValueLeaf("concatAction"); }
  
  /**
   * Returns trivially true.
   **/
  boolean checkIfValid(TreeNode mother, TopNode source,
		       ConstraintNode[] constraints) { return true; }
}
