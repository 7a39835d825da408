package de.dfki.spin;

import java.util.ArrayList;

/**
 * "@oov(x)": the orthographies of the unknown (out of vocabulary) words bound to the variable x,
 * as values.
 */
class OOVAction extends ActionFunctionNode {
  public String getName() { return "@oov"; }
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem,
                     ArrayList<WlTransition> transitions, boolean fromInput) {
    ArrayList<TreeObject> result = new ArrayList<TreeObject>();
    TreeObject[] contents = mem.getVarLinked((VarNode) m_childNodes[0]);
    // A null binding gives an empty array. Objects other than unknown lexicon words are skipped.
    if (contents != null)
      for (TreeObject to : contents)
        if (to instanceof LexLeaf && ((LexLeaf) to).isUnknownWord())
          result.add(new ValueLeaf(((LexLeaf) to).getOrth()));
    // An empty result is returned as an empty array, never null.
    return result.toArray(new TreeObject[result.size()]);
  }
  public TreeObject getReturnObject() {
    return new ValueLeaf("dummy");
  }
}
