/*
 * Represents a lattice edge between two state indices, linked into its start state's out list by
 * m_nextOut and its end state's in list by m_nextIn; subclasses override print(StringBuffer) to
 * describe themselves.
 */
package de.dfki.spin;

import java.io.PrintStream;

abstract class LatticeTransition implements Cloneable {
  Lattice m_lattice;
  int m_start, m_end;
  LatticeTransition m_nextIn, m_nextOut;

  LatticeTransition deepCopy() {
    LatticeTransition result = null;
    try {
      result = (LatticeTransition) clone();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
    result.m_nextIn = null;
    result.m_nextOut = null;
    return result;
  }

  LatticeTransition nextIn() {
    return m_nextIn;
  }
  LatticeTransition nextOut() {
    return m_nextOut;
  }
  LatticeTransition setLattice(Lattice lattice) {
    m_lattice = lattice;
    return this;
  }

  Lattice getLattice() {
    return m_lattice;
  }
  LatticeState getStartState() {
    return m_lattice.getState(m_start);
  }

  LatticeState getEndState() {
    return m_lattice.getState(m_end);
  }


  /**
   * Splices this transition right after startGt in an out list and after endGt in an in list,
   * taking start from startGt and end from endGt; list heads are not touched.
   */
  void insert(LatticeTransition startGt, LatticeTransition endGt) {
    m_lattice = startGt.m_lattice;
    m_start = startGt.m_start;
    m_end = endGt.m_end;
    m_nextOut = startGt.m_nextOut;
    m_nextIn = endGt.m_nextIn;
    startGt.m_nextOut = this;
    endGt.m_nextIn = this;
  }

  /**
   Inserts an array of transitions into the Lattice-Transition structure
   @param gts the array
   */
  void insert(LatticeTransition[] gts) {
    LatticeTransition current = this;
    // Each element is inserted after the previous one, used as both anchors, so the array follows
    // this transition in order with the same start and end.
    for (int i = 0; i < gts.length; i++) {
      gts[i].insert(current, current);
      current = gts[i];
    }
  }
  /**
   * Unlinks this transition by walking both lists from their heads, so it must be present in both;
   * its own next links stay set, so callers reusing it must clear them.
   */
  void delete() {
    LatticeState startState = getStartState();
    LatticeTransition trans = startState.m_out;
    LatticeTransition lastTrans = null;
    while (trans != this) {
      lastTrans = trans;
      trans = trans.m_nextOut;
    }
    if (lastTrans != null)
      lastTrans.m_nextOut = m_nextOut;
    else
      startState.m_out = m_nextOut;
    LatticeState endState = getEndState();
    trans = endState.m_in;
    lastTrans = null;
    while (trans != this) {
      lastTrans = trans;
      trans = trans.m_nextIn;
    }
    if (lastTrans != null)
      lastTrans.m_nextIn = m_nextIn;
    else
      endState.m_in = m_nextIn;
  }

  void print(PrintStream ps) {
    StringBuffer sb = new StringBuffer();
    print(sb);
    ps.print(sb);
  }
  void print(StringBuffer sb) {
    sb.append("?Transition?");
  }
  public String toString() {
    StringBuffer sb = new StringBuffer();
    print(sb);
    return sb.toString();
  }
}
