/*
 * Represents one lattice node holding the heads of its incoming and outgoing transition lists,
 * which are chained through each transition's m_nextIn and m_nextOut links, plus a cached array of
 * reachable states. It finds its own index by scanning the owning lattice's array, which is how
 * transitions, stored by index, are redirected to it.
 */
package de.dfki.spin;

import java.io.PrintStream;
import java.util.ArrayList;

abstract class LatticeState implements Cloneable {
  private Lattice m_mother;
  LatticeTransition m_in;
  LatticeTransition m_out;

  int m_relTime;
  LatticeState[] m_reachableStates = null;

  /**
   * The clone would share transitions with the original, so both list heads are cleared;
   * Lattice.deepCopy relinks them through copyTransitions.
   */
  LatticeState deepCopy() {
    LatticeState copy = null;
    try {
      copy = (LatticeState) clone();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
    copy.m_in = null;
    copy.m_out = null;
    return copy;
  }

  void copyTransitions(Lattice newLattice) {
    LatticeTransition lt = m_out;
    while (lt != null) {
      LatticeTransition copy = lt.deepCopy();
      newLattice.addTransition(copy);
      lt = lt.nextOut();
    }
  }
  void setMother(Lattice mother) {
    m_mother = mother;
  }
  Lattice getMother() {
    return m_mother;
  }
  LatticeTransition getInTransition() {
    return m_in;
  }

  LatticeTransition[] getInTransitions() {
    ArrayList<LatticeTransition> v = new ArrayList<LatticeTransition>();
    LatticeTransition lt = getInTransition();
    while (lt != null) {
      v.add(lt);
      lt = lt.nextIn();
    }
    return v.toArray(new LatticeTransition[v.size()]);
  }

  LatticeTransition[] getOutTransitions() {
    ArrayList<LatticeTransition> v = new ArrayList<LatticeTransition>();
    LatticeTransition lt = getOutTransition();
    while (lt != null) {
      v.add(lt);
      lt = lt.nextOut();
    }
    return v.toArray(new LatticeTransition[v.size()]);
  }


  LatticeTransition getOutTransition() {
    return m_out;
  }
  void setReachableStates(LatticeState[] states) {
    m_reachableStates = states;
  }
  LatticeState[] getReachableStates() {
    return m_reachableStates;
  }
  void clearReachables() {
    m_reachableStates = null;
  }

  /**
   * Appends at the tail, keeping insertion order; a transition that already has a next link would
   * splice a second chain into this list, so it is rejected with SpinException.
   */
  void addInTransition(LatticeTransition gt) {
    if (gt.m_nextIn != null)
      throw new SpinException();
    if (m_in != null) {
      LatticeTransition i;
      for (i = m_in; i.m_nextIn != null; i = i.m_nextIn)
        ;
      i.m_nextIn = gt;
    } else {
      m_in = gt;
    }
  }

  void addOutTransition(LatticeTransition gt) {
    if (gt.m_nextOut != null)
      throw new SpinException();
    if (m_out != null) {
      LatticeTransition i;
      for (i = m_out; i.m_nextOut != null; i = i.m_nextOut)
        ;
      i.m_nextOut = gt;
    } else
      m_out = gt;
  }


  /**
   * Linear identity search in the mother's array; -1 if this state is not there.
   */
  int getIndex() {
    LatticeState tmp[] = m_mother.m_states;
    for (int i = 0; i < tmp.length; i++) {
      if (tmp[i] == this)
        return i;
    }
    return -1;
  }

  /**
   * Depth-first walk that adds each newly seen end state before recursing into it; the contains
   * check stops recursion on cycles, and this state itself is included only if some path leads
   * back to it.
   */
  void collectAllReachableStates(ArrayList<LatticeState> reachableStates,
                                 LatticeTransitionSelector transitionSelector) {

    LatticeTransition trans = m_out;
    while (trans != null) {
      if ((transitionSelector == null ||
           transitionSelector.member(trans)) &&
          !reachableStates.contains(trans.getEndState())) {
        reachableStates.add(trans.getEndState());
        trans.getEndState().collectAllReachableStates(reachableStates, transitionSelector);
      }
      trans = trans.nextOut();
    }
  }

  boolean memberOf(LatticeState[] list) {
    for (int i = 0; i < list.length; i++) {
      if (list[i] == this)
        return true;
    }
    return false;
  }

  /**
   * Returns the transitions from this state that end at state2 and pass the selector, a null
   * selector accepting all.
   */
  LatticeTransition[] getTransitions(LatticeState state2,
                                     LatticeTransitionSelector transitionSelector) {
    ArrayList<LatticeTransition> result = new ArrayList<LatticeTransition>();
    LatticeTransition trans = m_out;
    while (trans != null) {
      if (trans.getEndState() == state2 &&
          (transitionSelector == null ||
           transitionSelector.member(trans))) {
        result.add(trans);
      }
      trans = trans.nextOut();
    }
    return result.toArray(new LatticeTransition[result.size()]);
  }
  void print(PrintStream ps) {

    LatticeTransition gt = m_out;
    while (gt != null) {
      gt.print(ps);
      gt = gt.nextOut();
    }
  }

}
