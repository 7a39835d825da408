/*
 * Implements an increment action that applies its first child and, when that yields exactly one
 * value leaf, adds one to its integer text in place.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class IncrAction extends ActionFunctionNode {
  IncrAction() { 
  }
  public String getName() { return "@incr"; }
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, 
                     ArrayList<WlTransition> transitions, boolean fromInput) {
    TreeObject[] results = m_childNodes[0].apply(mother, mem, transitions,fromInput);
    if (results.length == 1 && results[0] instanceof ValueLeaf) {
      // The text is trimmed before parsing, so " 41 " becomes "42"; non-numeric text makes
      // parseInt throw NumberFormatException.
      int nv = Integer.parseInt(((ValueLeaf) results[0]).getValue().trim()) +1;
      ((ValueLeaf) results[0]).setValue(String.valueOf(nv));
    } 
    return results;
  }
  public TreeObject getReturnObject() {
    return new ValueLeaf("dummy");
  }
  boolean checkIfValid(TreeNode mother, TopNode source, ConstraintNode[] constraints) {
    return true;
  }
}
