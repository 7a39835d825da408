/*
 * Wraps one child object as a set node that can be matched and printed; matching goes unchanged to
 * the inherited tree-node logic, while comparison, sorting, hashing, validity checks and apply all
 * throw a SpinException.
 */
package de.dfki.spin;

import java.util.ArrayList;

class SetNode extends TreeNode {

  SetNode(TreeObject _to) {
    // The child array starts with exactly this one element, which may be null.
    m_childNodes = new TreeObject[] {_to};
  }

  boolean equalsShallow(TreeObject _to) {
    throw new SpinException("SetNode#equalsShallow not implemented");
  }

  boolean equalsDeep(TreeObject _to) {
    throw new SpinException("SetNode#equalsDeep not implemented");
  }

  int sortClass() {
    throw new SpinException("SetNode#sortClass not implemented");
  }

  int sortValue() {
    throw new SpinException("SetNode#sortValue not implemented");        
  }

  int computeHashCode() {
    throw new SpinException("SetNode#sortValue not implemented");        
  }

  boolean matchObject(TreeObject _to, TemplateMatcherMem _mem, 
      MatchInfo _mi) {
    return super.matchObject(_to, _mem, _mi);
  }

  void checkIfValidObjectOrValue(SpinSlot _slot, boolean _sort) {
    throw new SpinException("not available");
  }

  void checkIfValidSlot(SpinType _type, boolean _sort) {
    throw new SpinException("not available");
  }

  public TreeObject[] apply(TreeNode _mother, TemplateMatcherMem _mem, 
      ArrayList<WlTransition> _path, boolean _fromInput) {
    throw new SpinException("SetNode#apply not implemented");
  }

  void print(StringBuffer _sb) {
    printPrefix(_sb);
    _sb.append("set(");
    // Entries are joined with a comma and a space, and null entries print as null, so a single
    // child x gives set(x).
    for(int i=0;i<m_childNodes.length;i++) {
      if(m_childNodes[i] != null) {
        m_childNodes[i].print(_sb);
      }
      else {
        _sb.append("null");
      }
      if(i+1 < m_childNodes.length) {
        _sb.append(", ");        
      }
    }
    _sb.append(")");
  }
}
