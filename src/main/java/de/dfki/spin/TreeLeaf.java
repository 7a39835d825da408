/*
 * For leaves, deep equality is defined as shallow equality.
 */
package de.dfki.spin;

public abstract class TreeLeaf extends TreeObject {
  TreeLeaf() {}
  

  boolean equalsDeep(TreeObject treeObject) {
    return equalsShallow(treeObject);
  }
}
