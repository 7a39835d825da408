/*
 * An unchanging pair of table id and position, printed as "id-pos"; extendArray appends one entry
 * to a new copy of a non-null array, e.g. a length-2 array gives a length-3 array with the new
 * entry at index 2.
 */
package de.dfki.spin;

class LockedAltEntry {
    private int m_tableId;
    private int m_pos;

    LockedAltEntry(int tableId, int pos) {
        m_tableId = tableId;
        m_pos = pos;
    }

    static LockedAltEntry[] extendArray(LockedAltEntry[] array, LockedAltEntry lae) {
        LockedAltEntry[] result = new LockedAltEntry[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = lae;
        return result;
    }

    int getTableId() {
        return m_tableId;
    }

    int getPos() {
        return m_pos;
    }

    void print(StringBuffer sb) {
        sb.append(m_tableId).append("-").append(m_pos);
    }

}
