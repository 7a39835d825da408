/*
 * Keeps a cursor on one arc of a SynLattice so the parser can try arcs and step through the
 * automaton. SynParser.parse clones a position. It calls test on the current arc and next to move
 * to the following sibling arc of the same state, until one arc succeeds or finished reports none
 * left. advance then moves past the matched arc to the first arc leaving its end state.
 */
package de.dfki.spin;

import java.io.PrintStream;

class SynPos implements Cloneable {

    // /////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////

    SynTransition m_transition;

    // /////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////

    SynPos(SynLattice lattice) {
        // Starts on the first arc leaving the start state, so a fresh position can be tested
        // without first calling advance.
        LatticeState state = lattice.getStartState();
        m_transition = (SynTransition) state.getOutTransition();
    }


    /**
    * returns a cloned object
    */
    SynPos getClone() {
        // Object.clone makes a shallow copy holding the same arc reference; moving the cursor
        // later reassigns the field, so the original position is not moved.
        try {
            return (SynPos) clone();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    boolean isPhrase() {
        return m_transition instanceof SynTransitionPhrase;
    }


    String getLatticeName() {
        return(((SynLattice) m_transition.m_lattice).m_name);
    }


    boolean hasCut() {
        return m_transition.m_cut;
    }

    /**
    * tests the condition of the current transition
    */
    boolean test(WlPos wlPos, AltEntrySyn entry, AltList altList,
                boolean[] epsilon, boolean[] suspend, WlPos nextWlPos, PhraseStopperLeaf[] phraseStopper) {
        return m_transition.test(wlPos, entry, altList, epsilon, suspend, 
                        nextWlPos, phraseStopper);
    }


    boolean isFinal() {
        return ((SynState) m_transition.getEndState()).isFinal();
    }

    /**
    * if the end of an arc is reached, the arc is substituted by any
    * successor arc. In case of the empty input, it gets a null pointer.
    */
    SynPos next() {
        // Once the cursor is null it stays null, so further calls are harmless and finished keeps
        // returning true.
        if (m_transition != null) {
            m_transition = (SynTransition) m_transition.nextOut();
        } else {
            m_transition = null;
        }
        return this;
    }


    boolean finished() {
        if (m_transition == null) { // all transitions have been checked
            return true;
        }
        return false;
    }


    /**
    * returns final result
    * @return    TreeObject if final pos, otherwise null
    */
    TreeObject finalSynResult(TreeObject[] treeObjects, int creationNr,
                              SpinTypeSystem sts) {
        TreeObject result;

        // Finality is read from the end state of the current arc, so a result is built only when
        // taking this arc ends in a final state; otherwise null is returned.
        if (isFinal()) {
            SynLattice synLattice = (SynLattice) m_transition.getLattice();
            result = synLattice.makeResult(treeObjects, creationNr, sts);
        }
        else {
            result = null;
        }
        return result;
    }

    void advance() {
        // Needs a non-null arc, so check finished first.
        LatticeState state = m_transition.getEndState();
        m_transition = (SynTransition) state.getOutTransition();
    }


    void print(PrintStream ps) {
        StringBuffer sb = new StringBuffer();
        print(sb);
        ps.println(sb);
    }


    void print(StringBuffer sb) {
        if (m_transition != null) {
            sb.append(((SynLattice) m_transition.getLattice()).getName() + " ");
            m_transition.print(sb);
        }
        else {
            sb.append("SynPos: null");
        }
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        print(sb);
        return(sb.toString());
    }

}
