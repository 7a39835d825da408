package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Holds locks and chosen alternative indexes in one map, with an undo log so nested transactions
 * can be rolled back.
 */
class Icnp {
  static class Pair {
    private AltNode m_altNode;
    private TreeObject m_treeObject;
    Pair(AltNode an, TreeObject to) { m_altNode = an; m_treeObject = to; }
    public boolean equals(Object o) {
      if (((Pair) o).m_altNode == m_altNode &&
          ((Pair) o).m_treeObject == m_treeObject)
        return true;
      else
        return false;
    }
    /**
     * Consistent with equals, which compares both fields by identity; both fields must be
     * non-null.
     */
    public int hashCode() { return m_altNode.hashCode() + m_treeObject.hashCode(); }
  }

  /** maps "disjunction alternative nodes" to values
  */
  private HashMap<TreeObject,Object> m_map;
  /**
   * Keys in the order they were written, with the value each replaced (null if none); rollback
   * restores those values and truncates both logs back to a saved size.
   */
  private ArrayList<TreeObject> m_undo;
  private ArrayList<Object> m_undoValues;
  private Stack<Integer> m_undoStack;
  Icnp() { 
    m_map = new HashMap<TreeObject,Object>(); 
    m_undo = new ArrayList();
    m_undoValues = new ArrayList<Object>();
    m_undoStack = new Stack(); 
  }
  Icnp(Icnp icnp)  { 
    m_map = new HashMap<TreeObject,Object>(icnp.m_map); 
    m_undo = new ArrayList(icnp.m_undo);
    m_undoValues = new ArrayList<Object>(icnp.m_undoValues);
    m_undoStack = (Stack) icnp.m_undoStack.clone(); 
  }

  void startTransaction() { 
     // Saves the current log length; each startTransaction needs exactly one commit or rollback.
     m_undoStack.push(m_undo.size());
  }
  /**
   * Commit keeps the changes and only drops the saved mark, so an outer rollback can still undo
   * them.
   */
  void commit() { m_undoStack.pop(); }
  void rollback() { 
    int newSize = m_undoStack.pop();
    // Restores the map entries first (newest first, removing keys that had no value), while the
    // log still names their keys; the next loop then truncates the logs.
    for (int i = m_undo.size() -1; i >=newSize; i--)
      if (m_undoValues.get(i) == null) m_map.remove(m_undo.get(i)); else m_map.put(m_undo.get(i), m_undoValues.get(i));
    for (int i = m_undo.size() -1; i >=newSize; i--) { m_undo.remove(i); m_undoValues.remove(i); }
  }
  void lock(TreeObject to) { 
    // Alternative nodes are never locked, and isLocked always reports false for them.
    if (!(to instanceof AltNode) && !(to instanceof AltSeqNode)) {
      m_undo.add(to);
      m_undoValues.add(m_map.put(to, Boolean.TRUE));
    }
  }
  boolean isLocked(TreeObject to) {
    if (!(to instanceof AltSeqNode) && 
        !(to instanceof AltNode)) {
      if (m_map.get(to) == Boolean.TRUE)
        return true;
      return false;
    }
    return false;
  }
  void setAltIndex(AltNode an, int index) { 
    m_undo.add(an);
    m_undoValues.add(m_map.put(an, new Integer(index))); 
  }
  int getAltIndex(AltNode an) { 
    Object tmp = m_map.get(an);
    if (tmp != null && tmp instanceof Integer) 
      return ((Integer) tmp).intValue();
    else 
      return -1;
  }
  /**
   * Replaces the whole map but keeps the undo log, so a later rollback may remove keys that are no
   * longer present or restore values written before the clear.
   */
  void clearAltIndex() { m_map = new HashMap<TreeObject,Object>(); }
}
