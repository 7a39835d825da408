package de.dfki.spin;

/**
 * A state in an SynLattice
 */
class SynState extends LatticeState {
    
    boolean m_final;

    SynState(SynLattice mother) {
        m_final = false;
        setMother(mother);
    }

    boolean isFinal() {
        return m_final;
    }

    void setFinal() {
        m_final = true;
    }

    /**
    * add meta word transition to this state
    */
    void addMetaWordTransition() {
        // A meta-word self loop (start equals end) with priority 0 and an empty value.
        SynTransition st = new SynTransitionLex(SynTransitionLex.c_meta, "");
        st.m_priority = 0;
        st.m_start = getIndex();
        st.m_end = getIndex();
        getMother().addTransition(st);
    }
}
