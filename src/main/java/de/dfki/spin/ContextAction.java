package de.dfki.spin;

import java.util.ArrayList;

/**
 * Abstract super class for all actions that access a context memory
 * (@setContext, @getContext).
 **/
public abstract class ContextAction extends ActionFunctionNode {

  /**
   * Returns the key of the context memory that is described by the
   * first child node.
   * @param mother this node below the top node is compared against
   * @param mem in this memory all variable linkages etc. are recorded
   * @param transitions the word level transitions which lead to this
   * current evaluation step
   * @param fromInput whether mother is from input tree
   * @return the key as value leaf
   **/
  ValueLeaf getKey(TreeNode mother, TemplateMatcherMem mem,
		   ArrayList<WlTransition> transitions, boolean fromInput) {
    // Only the first bound value or first returned value is used as the key; any further values
    // are ignored.
    ValueLeaf key = null;
    if (m_childNodes[0] instanceof VarNode) {
      VarNode vn = (VarNode) m_childNodes[0];
      TreeObject[] contents = mem.getVarLinked(vn);
      if (contents == null || contents.length == 0) {
	throw new SpinException(getName() + ": no value bound to variable " + vn.getName());
      } else if (! (contents[0] instanceof ValueLeaf)) {
	throw new SpinException(getName() + ": content of variable " + vn.getName() +
				" not value leaf," +
				" but " + contents[0]);
      } else {
	key = (ValueLeaf) contents[0];
      }
    } else if (m_childNodes[0] instanceof ValueLeaf) {
      key = (ValueLeaf) m_childNodes[0];
    } else if (m_childNodes[0] instanceof ActionFunctionNode) {
      TreeObject[] values = (m_childNodes[0]).apply(mother, mem, transitions, fromInput);
      if (values == null || values.length == 0) {
	throw new SpinException(getName() + ": no value returned by action" +
				m_childNodes[0]);
      } else if (! (values[0] instanceof ValueLeaf)) {
	throw new SpinException(getName() + ": returned value of action" +
				m_childNodes[0] + " is not value leaf," +
				" but " + values[0]);
      } else {
	key = (ValueLeaf) values[0];
      }
    } else {
      // Any other argument kind throws rather than returning null, so callers always get a key.
      throw new SpinException(getName() + ": first argument: variable, value or action expected");
    }
    return key;
  }

}
