package de.dfki.spin;

import java.io.PrintStream;

/**
 * One backtracking decision in a BranchList: the index matched on this try, the index to try next
 * (-1: none left) and the kind of decision point.
 */
class BranchEntry {

    int m_innerIndexMatched;
    int m_innerIndexNext;
    int m_type;

    /**
     * The branch index and the second argument are not stored.
     */
    BranchEntry(int branchIndex, int unused, int innerIndexMatched, int innerIndexNext, int type) {
        m_innerIndexMatched = innerIndexMatched;
        m_innerIndexNext = innerIndexNext;
        m_type = type;
    }

    /**
     * Prints only the two indices, e.g. (2,-1) when no alternative is left.
     */
    void print(PrintStream ps) {
        ps.print("(" + m_innerIndexMatched + "," + m_innerIndexNext + ")");
    }
}
