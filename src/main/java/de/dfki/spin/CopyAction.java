package de.dfki.spin;

import java.util.ArrayList;

/**
 * Represents the built-in action function @copy.
 **/
public class CopyAction extends ActionFunctionNode {

  /**
   * Returns "@copy".
   **/
  public String getName() { return "@copy"; }
  
  /**
   * Applies the built-in action function @copy by returning a copy of
   * the content of the variable.
   * @param mother this node below the top node is compared against
   * @param mem in this memory all variable linkages etc. are recorded
   * @param transitions the word level transitions which lead to this
   * current evaluation step
   * @param fromInput whether mother is from input tree
   * @return a copy of the content of the variable that is given as
   * the first child node
   **/
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem,
			    ArrayList<WlTransition> transitions, boolean fromInput) {
    // An unbound variable gives an empty result. Each object is deep-copied so the results can
    // be changed independently of the bindings.
    ArrayList<TreeObject> resultList = new ArrayList<TreeObject>();
    VarNode vn = (VarNode) m_childNodes[0];
      TreeObject[] content = mem.getVarLinked(vn);
      if (content != null)
      for (TreeObject to : content) {
	resultList.add(to.deepCopy());
      }
    return resultList.toArray(new TreeObject[resultList.size()]);
  }

  /**
   * Returns the variable node where we want to copy from.
   **/
  public TreeObject getReturnObject() { return m_childNodes[0]; }

  /**
   * Checks whether the subnodes (which are not the first one) are
   * declared as appropriate value nodes or possible object nodes.
   * @param slot checked w.r.t. this slot
   * @param sort whether subtyping is allowed
   **/
  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
    // Index 0 is the source variable and is deliberately left out of the type checks.
    for (int i = 1; i < m_childNodes.length; i++) {
      m_childNodes[i].checkIfValidObjectOrValue(slot, sort);
    }
  }

  /**
   * Checks whether the subnodes (which are not the first one) are
   * declared for the appropriate type.
   * @param type checked w.r.t. this type
   * @param sort whether subtyping is allowed
   **/
  void checkIfValidSlot(SpinType type, boolean sort) {
    for (int i = 1; i < m_childNodes.length; i++) {
      m_childNodes[i].checkIfValidSlot(type, sort);
    }
  }
}
