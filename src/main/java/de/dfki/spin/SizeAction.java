package de.dfki.spin;

import java.util.ArrayList;

/**
 * "@size(x)": the number of objects bound to the variable x (or returned by x) as a value.
 */
class SizeAction extends ActionFunctionNode {
  public String getName() { return "@size"; }
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem,
                     ArrayList<WlTransition> transitions, boolean fromInput) {
    // A variable counts what it is bound to; any other argument counts what its application
    // returns.
    TreeObject[] contents = m_childNodes[0] instanceof VarNode ?
      mem.getVarLinked((VarNode) m_childNodes[0]) :
      m_childNodes[0].apply(mother, mem, transitions, fromInput);
    // A null result counts as zero and gives the value "0".
    return new TreeObject[] { new ValueLeaf(String.valueOf(contents == null ? 0 : contents.length)) };
  }
  public TreeObject getReturnObject() {
    return new ValueLeaf("dummy");
  }
}
