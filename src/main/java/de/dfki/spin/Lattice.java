/*
 * Stores a graph of states in an index-addressed array, where each state keeps linked lists of
 * incoming and outgoing transitions and each transition names its endpoints by array index.
 * Subclasses supply the concrete state and array types. Transitions enter through addTransition,
 * which grows the array and creates missing states. Reachable-state sets are cached on the states,
 * so getCycles clears and recomputes them first.
 */
package de.dfki.spin;

import java.io.PrintStream;
import java.util.ArrayList;

public abstract class Lattice implements Cloneable {

  LatticeState[] m_states;
  int m_startState = 0;

  abstract LatticeState[] stateArray(int size);
  abstract LatticeState newState();

  /**
   * Copies in two passes: it clones every state with empty transition lists and points it at the
   * copy, then copies each outgoing transition and re-adds it to the copy. The second pass depends
   * on the first, since addTransition finds states by index in the copy's array.
   */
  Lattice deepCopy() {
    Lattice copy = null;
    try {
      copy = (Lattice) clone();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
    // clone() is shallow, so the array is replaced to keep the copy's states apart from the
    // original's.
    copy.m_states = new LatticeState[m_states.length];
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null) {
        copy.m_states[i] = m_states[i].deepCopy();
        copy.m_states[i].setMother(copy);
      }
    }
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null)
        m_states[i].copyTransitions(copy);
    }
    return copy;
  }

  /**
   * Grows the array to exactly index + 1 when too short, keeping old entries; a non-null state
   * overwrites the slot, while null only fills an empty slot with newState(), so createState never
   * replaces an existing state.
   */
  void setState(int index, LatticeState state) {
    if (m_states == null)
      m_states = stateArray(index + 1);
    else if (m_states.length <= index) {
      LatticeState[] tmp = stateArray(index + 1);
      System.arraycopy(m_states, 0, tmp, 0, m_states.length);
      m_states = tmp;
    }
    if (state != null)
      m_states[index] = state;
    else if (m_states[index] == null)
      m_states[index] = newState();
  }
  void createState(int index) {
    setState(index, null);
  }

  /**
   * Appends at the current length, e.g. an array of length 4 puts the state at index 4.
   */
  void addState(LatticeState state) {
    setState((m_states != null) ? m_states.length : 0, state);
  }

  public LatticeState getState(int index) {
    return m_states[index];
  }

  int getStartStateIndex() {
    return m_startState;
  }

  LatticeState getStartState() {
    return m_states[m_startState];
  }

  /**
   * Returns one past the highest non-null slot, e.g. [s0, null, s2, null] gives 3 and an all-null
   * array gives 0.
   */
  int getNextNewStateIndex() {
    int i;
    for (i = m_states.length - 1; i >= 0 && m_states[i] == null; i--) {
    }
    return i + 1;
  }
  LatticeState getEndState() {
    int index = getEndStateIndex();
    if (index !=-1)
      return m_states[index];
    else return null;
  }
  /**
   * Returns the lowest index whose state has no outgoing transition, or -1 when there is none or
   * no array.
   */
  int getEndStateIndex() {
    if (m_states != null) {
      for (int i = 0; i < m_states.length; i++) {
        if (m_states[i] != null && m_states[i].getOutTransition() == null) {
          return i;
        }
      }
      return -1;
    } else
      return -1;
  }
  public boolean isEmpty() {
    if (m_states != null) {
      for (int i = 0; i < m_states.length; i++) {
        // Any state in the array, even one without transitions, counts as not empty.
        if (m_states[i] != null)
          return false;
      }
      return true;
    } else
      return true;
  }

  /**
   * Both endpoint slots are created before linking, then the transition goes to the tail of the
   * start state's out list and the end state's in list; those adds throw if it still carries a
   * next link.
   */
  void addTransition(LatticeTransition gt) {
    gt.setLattice(this);
    createState(gt.m_start);
    createState(gt.m_end);
    m_states[gt.m_start].addOutTransition(gt);
    m_states[gt.m_end].addInTransition(gt);
  }

  /** 
   * sets reachable states for all states in the lattice
   * @param transitionSelector only transitions for which
   * <code>transitionSelector</code> returns true are used
   */

  void collectAllReachableStates(LatticeTransitionSelector transitionSelector) {
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null) {
        ArrayList<LatticeState> states = new ArrayList<LatticeState>();
        m_states[i].collectAllReachableStates(states, transitionSelector);
        m_states[i].setReachableStates(
                states.toArray(new LatticeState[states.size()]));
      }
    }
  }

  LatticeState[][] getCycles() {
    return getCycles(null);
  }

  /**
   * A state lies on a cycle when it can reach itself; its group is every reachable state that can
   * reach it back. Group members are marked processed so each group is reported once, and a null
   * selector uses all transitions.
   */
  LatticeState[][] getCycles(LatticeTransitionSelector transitionSelector) {
    ArrayList<LatticeState[]> result = new ArrayList<LatticeState[]>();
    ArrayList<LatticeState> processedStates = new ArrayList<LatticeState>();
    clearReachables();
    collectAllReachableStates(transitionSelector);
    for (int i = 0; i < m_states.length; i++) {
      LatticeState state = m_states[i];
      if (state != null && !processedStates.contains(state)) {
        LatticeState[] reachables = state.getReachableStates();
        if (state.memberOf(reachables)) {
          ArrayList<LatticeState> tmp = new ArrayList<LatticeState>();
          for (int j = 0; j < reachables.length; j++) {
            if (state.memberOf(reachables[j].m_reachableStates)) {
              tmp.add(reachables[j]);
              processedStates.add(reachables[j]);
            }
          }
          result.add(tmp.toArray(new LatticeState[tmp.size()]));
        }
      }
    }
    return result.toArray(new LatticeState[result.size()][]);
  }

  void clearReachables() {
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null) {
        m_states[i].clearReachables();
      }
    }
  }
  
  /**
   * Matches by identity; a state not in the array leaves the start index unchanged.
   */
  public void setStartState(LatticeState state) {
    if (m_states != null) {
      for (int i = 0; i < m_states.length; i++) {
        if (m_states[i] != null && m_states[i] == state) {
          m_startState = i;
          return;
        }
      }
      return;
    } else
      return;
  }

  public LatticeState[] findStartStates() {
    ArrayList<LatticeState> result = new ArrayList<LatticeState>();
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null && m_states[i].getInTransition() == null)
        result.add(m_states[i]);
    }
    return result.toArray(new LatticeState[result.size()]);
  }

  public LatticeState[] findEndStates() {
    ArrayList<LatticeState> result = new ArrayList<LatticeState>();
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null && m_states[i].getOutTransition() == null)
        result.add(m_states[i]);
    }
    return result.toArray(new LatticeState[result.size()]);
  }

  /** Merges the given states into one state in the Lattice.
   * For this purpose, the edges connecting states in <code>states</code>
   * are deleted in the first step of the function
   * (this reduces the possibility of loops) and the connections to the
   * remaining states are vurned into connections to <code>states[0]</code>.
   * Finally, the states in <code>states[1..]</code> are removed from the 
   * Lattice.
   * @param states a state array
   * @return <code>states[0]</code>
   */

  public LatticeState mergeStates(LatticeState[] states) {
    // remove edges between the given states
    // to reduce the possibility for loops
    int i;
    // kill edges between nodes of the given state list
    for (i = 0; i < states.length; i++) {
      // Any transition ending at a listed state is deleted, self-loops included.
      LatticeTransition trans = states[i].getOutTransition();
      while (trans != null) {
        LatticeTransition next = trans.nextOut();
        boolean innerTransition = false;
        for (int j = 0; j < states.length; j++) {
          if (trans.getEndState() == states[j]) {
            innerTransition = true;
            break;
          }
        }
        if (innerTransition)
          trans.delete();
        trans = next;
      }
    }
    // replace start node for the given state
    // list by the first element in the list
    for (i = 1; i < states.length; i++) {
      // Each outgoing transition is unlinked, given states[0]'s index as start, cleared of its
      // next links because addTransition rejects set links, and re-added; next is read first
      // because those links are cleared before re-adding.
      LatticeTransition trans = states[i].getOutTransition();
      while (trans != null) {
        LatticeTransition next = trans.nextOut();
        trans.delete();
        trans.m_start = states[0].getIndex();
        trans.m_nextIn = null;
        trans.m_nextOut = null;
        addTransition(trans);
        trans = next;
      }
      // Incoming transitions are moved to end at states[0] in the same way.
      trans = states[i].getInTransition();
      while (trans != null) {
        LatticeTransition nextIn = trans.nextIn();
        trans.delete();
        trans.m_end = states[0].getIndex();
        trans.m_nextIn = null;
        trans.m_nextOut = null;
        addTransition(trans);
        trans = nextIn;
      }
    }
    if (states.length > 0)
      return states[0];
    else
      return null;
  }

  void print(PrintStream ps) {
    for (int i = 0; i < m_states.length; i++) {
      if (m_states[i] != null)
        m_states[i].print(ps);
    }
  }
}
