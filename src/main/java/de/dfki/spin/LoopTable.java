package de.dfki.spin;

import java.util.ArrayList;

/**
 * A stack of loop levels with two parallel lists: template index and applied flag. Every change
 * copies the lists first, so tables made by the copy constructor can share them safely.
 */
class LoopTable {

    ArrayList<Integer> m_templateIndices;
    ArrayList<Boolean> m_applied;

    LoopTable() {
        m_templateIndices = new ArrayList<Integer>();
        m_applied = new ArrayList<Boolean>();
    }

    LoopTable(LoopTable loopTable) {
        m_templateIndices = loopTable.m_templateIndices;
        // not a deep copy since we do a deep copy when we add the first element.
        // when leaving nothing must be done. And nothing has to be done in applied when no elements are in the table
        m_applied = loopTable.m_applied;
    }

    void enter(int templateIndex, int amount) {
        // Re-entering the template of the innermost level adds nothing, and an amount of 0 does
        // nothing.
        if (amount > 0 &&
            (m_templateIndices.size() == 0 || m_templateIndices.get(m_templateIndices.size() - 1) != templateIndex)) {
            m_templateIndices = new ArrayList<Integer>(m_templateIndices);
            m_applied = new ArrayList<Boolean>(m_applied);
            for (int i = 0; i < amount; i++) {
                m_templateIndices.add(templateIndex);
                m_applied.add(false);
            }
        }
    }

    void leave(int amount) {
        if (amount > 0) {
            m_templateIndices = new ArrayList<Integer>(m_templateIndices);
            m_applied = new ArrayList<Boolean>(m_applied);
            for (int i = 0; i < amount; i++) {
                // Leaving more levels than exist throws IndexOutOfBoundsException.
                m_templateIndices.remove(m_templateIndices.size()-1);
                m_applied.remove(m_applied.size()-1);
            }
        }
    }

    void applied() {
        // Only the innermost level is marked. The copy is skipped when the table is empty or the
        // flag is already set.
        if (m_applied.size() > 0 && ! m_applied.get(m_applied.size()-1)) {
            m_applied = new ArrayList<Boolean>(m_applied);
            m_applied.set(m_applied.size() - 1, true);
        }
    }

    // returns how many levels back the innermost applied entry lies (0 if none), then leaves amount levels
    int jumpBack(int amount) {
        // For example, flags [true,false,false] with amount 3 check indices 2, 1 and 0, find index
        // 0 applied, and return 3.
        int  len = m_applied.size();
        int result = 0;
        for (int i = 0; i < amount; i++) {
            if (len - 1 - i >= 0 && m_applied.get(len - 1 - i)) {
                result = i + 1;
                break;
            }
        }
        leave(amount);
        return result;
    }

    void merge(LoopTable loopTable) {
        // The shorter flag list is padded with false (copies, as the lists may be shared), then
        // the flags are or-ed level by level. Template indices are not merged; levels this table
        // lacks take the other table's indices.
        ArrayList<Boolean> applied = new ArrayList<Boolean>(loopTable.m_applied);
        m_templateIndices = new ArrayList<Integer>(m_templateIndices);
        m_applied = new ArrayList<Boolean>(m_applied);
        while (m_applied.size() > applied.size()) {
            applied.add(false);
        }
        while (m_applied.size() < applied.size()) {
            m_templateIndices.add(loopTable.m_templateIndices.get(m_applied.size()));
            m_applied.add(false);
        }
        if (m_applied.size() != applied.size()) {
            throw new SpinException("different loopTable lengths: " + this + "  " + loopTable);
        }
        for (int i = 0; i < m_applied.size(); i++) {
            m_applied.set(i, m_applied.get(i) || applied.get(i));
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("LoopTable[");
        for (int i = 0; i < m_applied.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(m_templateIndices.get(i) + "#" + m_applied.get(i));
        }
        sb.append("]");
        return sb.toString();
    }

}
