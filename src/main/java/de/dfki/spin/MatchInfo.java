package de.dfki.spin;

import java.util.HashMap;

/**
 * Scratch state passed along during matching. reset() clears only the per-step fields above the
 * note; the fields below it and m_sequential keep their values.
 */
class MatchInfo {

    /**
     * Values for m_repeat.
     */
    static final int c_noRepeat = 0;
    static final int c_mayRepeat = 1;
    static final int c_mustRepeat = 2;

    int m_repeat;               // transmit repeating information between vars going outward

    int m_counter;

    TreeObject m_next;

    boolean m_dontLink;         // dont link the vars if we return a multiple goto
    boolean m_abortMatching;    // abort matching action compare with forward actions

    TreeNode[] m_inputMothers;    // for Var matching an n-ary connection (for switching to the highest mother only)

    boolean m_skipIsAlternative;       // for the current input, skip is not an optional alternative but is needed. This is for Var

    // not reset in reset()

    boolean m_withinSeq = false;             // for match function
    int m_firstMatchPosition = -1;           // for match function

    boolean m_withinSlotNode = false;         // for dependence matching
    float m_leftPosition = -1;                // for dependence matching

    HashMap<TreeObject,Integer> m_sequential;

    MatchInfo() {
        // Created once, and reset() never clears it.
        m_sequential = new HashMap<TreeObject,Integer>();
        reset();
    }

    void reset() {
        m_repeat = c_noRepeat;
        m_counter = 0;
        m_next = null;
        m_dontLink = false;
        m_abortMatching = false;
        m_skipIsAlternative = false;
    }

    void incCounter() {
        m_counter ++;
    }

    void inheritInputMothers(MatchInfo mi) {
        if (mi.m_inputMothers != null) {
            // Takes its own copy of the mothers array, though the mothers themselves are shared.
            // m_skipIsAlternative can only be switched on by inheritance, never off.
            m_inputMothers = new TreeNode[mi.m_inputMothers.length];
            System.arraycopy(mi.m_inputMothers, 0, m_inputMothers, 0, m_inputMothers.length);
        }
        if (mi.m_skipIsAlternative) {
            m_skipIsAlternative = true;
        }
    }

    void addInputMothers(TreeNode mother) {
        m_inputMothers = TreeNode.extendArray(m_inputMothers, mother);
    }

}
