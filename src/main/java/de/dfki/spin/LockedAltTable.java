/*
 * Collects tree objects into rows indexed by table id and tests whether a candidate set of objects
 * contains every object of any one row.
 */
package de.dfki.spin;

import java.util.ArrayList;

class LockedAltTable {

    ArrayList<ArrayList<TreeObject>> m_entries = new ArrayList<ArrayList<TreeObject>>();

    void add(int tableId, TreeObject to) {
        // Pads with null rows until tableId is a valid index; e.g. with size 1, add(3, x) first
        // appends three nulls.
        if (m_entries.size() < tableId + 1) {
            for (int i = m_entries.size(); i < tableId + 1; i++) {
                m_entries.add(null);
            }
        }
        ArrayList<TreeObject> row = m_entries.get(tableId);
        if (row == null) {
            row = new ArrayList<TreeObject>();
            m_entries.set(tableId, row);
        }
        row.add(to);
    }

    /**
     * Returns false as soon as one non-null row has every entry present in tos, compared by
     * identity, and null rows are skipped; e.g. row [a, b] with tos [b, a, c] gives false, and
     * with tos [a] gives true.
     */
    boolean test(TreeObject[] tos) {
        for (int rowIndex = 0; rowIndex < m_entries.size(); rowIndex++) {
            ArrayList<TreeObject> row = m_entries.get(rowIndex);
            // A non-null empty row counts as found, so it makes the test return false.
            boolean rowFound = row != null;
            if (row != null) {
                for (int entryIndex = 0; entryIndex < row.size(); entryIndex++) {
                    boolean entryFound = false;
                    for (int tosIndex = 0; tosIndex < tos.length; tosIndex++) {
                        if (row.get(entryIndex) == tos[tosIndex]) {
                            entryFound = true;
                            break;
                        }
                    }
                    if (! entryFound) {
                        rowFound = false;
                        break;
                    }
                }
            }
            if (rowFound) {
                return false;
            }
        }
        return true;
    }

}
