/*
 * Concatenates the text of every child node in upper case and returns it as a single ValueLeaf.
 * Variables are resolved through the matcher memory and printed recursively, and both validity
 * checks are passed on to each child.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class ToUpperCaseAction extends ActionFunctionNode {

  public String getName() {
    return "@toUpperCase";
  }

  /**
   * A variable with no linked contents prints nothing, any unlisted node type throws
   * SpinException, and toUpperCase uses the default locale.
   */
  void printContent(TreeObject content, StringBuffer sb, TemplateMatcherMem mem) {
    if (content instanceof VarNode) {
      TreeObject[] varContents = mem.getVarLinked((VarNode) content);
      if (varContents != null && varContents.length > 0) {
        for (TreeObject vc : varContents)
          printContent(vc, sb, mem);
        return;
      }
    } else if (content instanceof ValueLeaf)
      sb.append(((ValueLeaf) content).getValue().toUpperCase());
    else if (content instanceof PreLexLeaf)
      sb.append(((PreLexLeaf) content).getOrth().toUpperCase());
    else if (content instanceof LexLeaf)
      sb.append(((LexLeaf) content).getOrth().toUpperCase());
    else
      throw new SpinException("ToUpperCaseAction: do not know how to print " + content);
  }

  public TreeObject[] apply(TreeNode mother,
      TemplateMatcherMem mem,
      ArrayList<WlTransition> transitions,
      boolean fromInput) {

    StringBuffer sb = new StringBuffer();
    // Children are printed as they stand rather than applied first; a value child ab followed by a
    // variable bound to cd gives ABCD.
    for (TreeObject to : m_childNodes)
      printContent(to, sb, mem);
    return new TreeObject[]{new ValueLeaf(sb.toString())};
  }

  public TreeObject getReturnObject() {
    return new ValueLeaf("dummy");
  }

  /**
   * Checks every child, as apply uses every child.
   */
  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
    for (int i = 0; i < m_childNodes.length; i++)
      m_childNodes[i].checkIfValidObjectOrValue(slot, sort);
  }

  /**
   * Checks every child here as well.
   */
  void checkIfValidSlot(SpinType type, boolean sort) {
    for (int i = 0; i < m_childNodes.length; i++)
      m_childNodes[i].checkIfValidSlot(type, sort);
  }
}
