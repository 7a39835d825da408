/*
 * Implements a conditional action: if the first child is a variable node whose linked contents in
 * the matcher memory are non-empty, the second child is applied, otherwise the third child is
 * applied and its result returned.
 */
package de.dfki.spin;

import java.util.ArrayList;

class IfAction extends ActionFunctionNode {
  public String getName() { return "@if"; }
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, 
                     ArrayList<WlTransition> transitions, boolean fromInput) {
    boolean cond = false;
    if (m_childNodes.length > 0 && m_childNodes[0] instanceof VarNode) {
      VarNode vn = (VarNode) m_childNodes[0];
      TreeObject[] contents = mem.getVarLinked(vn);
      if (contents != null && contents.length > 0)
        cond = true;
    }
    // A true condition with only one child, or a false one with at most two children, returns
    // null; e.g. two children with an unbound variable give null.
    if (m_childNodes.length > 1 && cond) 
      return m_childNodes[1].apply(mother,mem,transitions,fromInput);
    else if (m_childNodes.length > 2) 
      return m_childNodes[2].apply(mother,mem,transitions,fromInput);
    else 
      return null;
  }
  /** 
   * This method returns the object whose value is set by
   * the function represented by <TT>this</TT>
   @return the object whose value is set 
 */

  public TreeObject getReturnObject() { 
    return m_childNodes[1];
  }
  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
    for (int i = 1; i < m_childNodes.length; i++) {
      m_childNodes[i].checkIfValidObjectOrValue(slot, sort);
    }
  }
  void checkIfValidSlot(SpinType type, boolean sort) {
    for (int i = 1; i < m_childNodes.length; i++) {
      m_childNodes[i].checkIfValidSlot(type, sort);
    }
  }
}
