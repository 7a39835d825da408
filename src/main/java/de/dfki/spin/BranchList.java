/*
 * Holds branch entries indexed by position, recording choice points made during matching. An entry
 * is open while its next inner index is not -1; isNewEntry, isLastEntry and hasAlternatives scan
 * the list for such entries, and add updates m_lastIndex when the added entry is the last open
 * one. Each list and each deep copy takes its own id from a static counter, which print shows
 * first.
 */
package de.dfki.spin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

class BranchList implements Cloneable {

    /**
     * Shared by all instances; each constructor call and each deep copy takes the next id.
     */
    static int s_idCounter = 0;

    /**
     * Set by add when the added index passes isLastEntry; -1 until then.
     */
    int m_lastIndex = -1;
    ArrayList<BranchEntry> m_entries = new ArrayList<BranchEntry>();
    TreeObject[] m_anchors;
    boolean m_replayMode = false;

    int m_id;


    BranchList() {
        m_id = s_idCounter++;
    }

    boolean isEmpty() {
        if (m_entries.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    BranchList deepCopy() {
        BranchList result = null;
        try {
            result = (BranchList) clone();
            // The entry list is copied so the copy can add or remove entries on its own, but the
            // entries themselves and the anchors array are shared.
            result.m_entries = new ArrayList<BranchEntry>(m_entries);
            result.m_id = s_idCounter++;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return result;
    }

    /**
     * An entry is new if no entry from the given index on has a next inner index set.
     */
    boolean isNewEntry(int index) {
        boolean isNew = true;

        // Scans from the end down to index inclusive; null padding entries are ignored. Example:
        // next indices [-1, 3] give isNewEntry(0) false and isNewEntry(2) true.
        for (int i = m_entries.size() - 1; i >= index; i--) {
            if (m_entries.get(i) != null &&
                    m_entries.get(i).m_innerIndexNext != -1) {
                isNew = false;
            }
        }

        return isNew;
    }

    /**
     * Never last in replay mode. Otherwise index is last when no later entry has a next index of 0
     * or more and some entry from index on is open. Example: next indices [2, -1] make index 0
     * last but not index 1, which isNewEntry reports as new.
     */
    boolean isLastEntry(int index) {

        if (m_replayMode) return false;

        boolean last = true;
        for (int i = m_entries.size() - 1; i > index; i--) {
            BranchEntry be = getEntry(i);

            if (be != null && be.m_innerIndexNext >= 0) {
                last = false;
            }
        }

        if (last) {
            if (isNewEntry(index)) {
                last = false;
            }
        }

        return last;
    }

    /**
     * Returns true if any entry still has a next index; altAlternatives[0] is set when such an
     * open entry has type 4. Null entries are reported through Debug and skipped.
     */
    boolean hasAlternatives(boolean[] altAlternatives, Template template) {
        altAlternatives[0] = false;
        boolean otherAlternatives = false;
        boolean result = false;
        for (int i = 0; i < m_entries.size(); i++) {
            BranchEntry entry = getEntry(i);

            if (entry == null) {
                Debug.println("ERROR: empty element in branchlist: " + this + "(template " + template.m_lineNumber + ")");
            }

            if (entry != null && entry.m_innerIndexNext != -1) {
                result = true;
                // type 4: alternative
                if (entry.m_type == 4) {
                    altAlternatives[0] = true;
                }
            }
        }

        if (otherAlternatives) {
            altAlternatives[0] = false;
        }

        return result;
    }

    /**
     * Pads the list with nulls up to index, so entries may be added out of order and gaps stay
     * null until filled.
     */
    void add(int index, BranchEntry be) {
        while (m_entries.size() <= index) {
            m_entries.add(null);
        }
        m_entries.set(index, be);

        if (isLastEntry(index)) {
            m_lastIndex = index;
        }
    }

    /**
     * Unlike add, needs index to exist already and leaves m_lastIndex unchanged.
     */
    void set(int index, BranchEntry be) {
        m_entries.set(index, be);
    }

    /**
     * Removes positions number and above, truncating the list to number entries; nothing happens
     * when number is not below the size.
     */
    void removeAbove(int number) {
        for (int i = m_entries.size() - 1; i >= number; i--) {
            m_entries.remove(i);
        }
    }

    /**
     * Returns null both past the end and for null padding entries.
     */
    BranchEntry getEntry(int index) {
        if (index < m_entries.size()) {
            return m_entries.get(index);
        }

        return null;
    }

    void print(PrintStream ps) {
        ps.print(m_id + " ");
        for (int i = 0; i < m_entries.size(); i++) {
            if (m_entries.get(i) != null) {
                m_entries.get(i).print(ps);
                ps.print(" ");
            } else {
                ps.print("null ");
            }
        }
    }

    public String toString() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(baos);
        print(out);
        return baos.toString();
    }

    /**
     * Same layout as print but without the id, and with --- for an empty list.
     */
    String explorerPrint() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);

        if (m_entries.size() == 0) {
            ps.print("--- ");
        }
        for (int i = 0; i < m_entries.size(); i++) {
            if (m_entries.get(i) != null) {
                m_entries.get(i).print(ps);
                ps.print(" ");
            } else {
                ps.print("null ");
            }
        }

        return baos.toString();
    }
}
