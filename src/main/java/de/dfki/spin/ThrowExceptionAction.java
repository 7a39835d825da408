/*
 * Defines an action with an empty child array whose apply always throws a RuntimeException, while
 * getReturnObject returns a fresh AnyLeaf.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class ThrowExceptionAction extends ActionFunctionNode {

  ThrowExceptionAction() {
    super();
    m_childNodes = new TreeObject[0];
  }

  public String getName() {
    return "@throwException";
  }

  public TreeObject[] apply(TreeNode mother,
      TemplateMatcherMem mem,
      ArrayList<WlTransition> transitions,
      boolean fromInput) {
    throw new RuntimeException("intentionally thrown exception");
  }

  public TreeObject getReturnObject() {
    return new AnyLeaf();
  }
}
