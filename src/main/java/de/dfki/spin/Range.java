package de.dfki.spin;

/**
 * represents the span of a TreeObject in an input lattice.<br>
 * 
 */
class Range {

    int m_start = -1;
    int m_end = -1;


    Range() {
    }


    Range(TreeObject to) {
        // Without transitions both bounds stay -1, the value union treats as empty.
        if (to.m_transitions == null || to.m_transitions.length == 0) return;
        if (to.m_transitions == null || to.m_transitions.length == 0)
            throw new SpinException("no transitions: " + to);
        for (int i = 0; i < to.m_transitions.length; i++) {
            if (i == 0 || to.m_transitions[i].m_start < m_start)
                m_start = to.m_transitions[i].m_start;
            if (i == 0 || to.m_transitions[i].m_end > m_end)
                m_end = to.m_transitions[i].m_end;
        }
    }


    Range(TreeObject[] tos) {
        for (int i = 0; i < tos.length; i++) {
            union(new Range(tos[i]));
        }
    }


    /**
     * adds the range r.<br>
     * 
     * @param r A range object.
     */
    void union(Range r) {
        // -1 means unset, so a bound from an empty range is never taken over a set one. For
        // example, [-1,-1] with [2,5] gives [2,5], and adding [1,3] gives [1,5].
        if (m_start == -1 || (r.m_start != -1 && r.m_start < m_start))
            m_start = r.m_start;
        if (m_end == -1 || (r.m_end != -1 && r.m_end > m_end))
            m_end = r.m_end;

    }


    /**
     * checks whether this range has an overlap with another range.<br>
     * 
     * @param r A range object.
     */ 
    boolean overlaps(Range r) {
        // Bounds that only touch do not overlap: [0,2] and [2,4] give false. An empty [-1,-1]
        // range overlaps nothing with non-negative bounds.
        return m_end > r.m_start && r.m_end > m_start;
    }


    /**
     * prints out the range object.<br>
     * 
     * @return String.
     */
    public String toString() {
        return "[" + m_start + "," + m_end + "]";
    }

}   // class Range
