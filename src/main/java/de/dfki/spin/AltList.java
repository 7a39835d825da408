/*
 * Agenda of alternatives, kept as an array sorted ascending by AltEntry.lt, so the best entry sits
 * at index m_size - 1 and pop takes it from the end. Suspended entries that share an entry point
 * are also tracked in groups. When the top entry belongs to a group, or a group reaches
 * m_maxSuspended, pop removes the whole group and returns one merged entry in its place. Insertion
 * keeps the order by shifting, and the array grows in steps of 20.
 */
package de.dfki.spin;

import java.io.PrintStream;
import java.util.ArrayList;

class AltList {

    Spin m_spin;
    AltEntry[] m_entries;
    int m_size;

    /**
     * Groups of suspended entries; members also stay in m_entries until their group is merged.
     */
    ArrayList<ArrayList<AltEntry>> m_suspended = new ArrayList<ArrayList<AltEntry>>();

    boolean m_onlyParsing;

    AltList(Spin spin, AltEntry firstEntry, boolean onlyParsing) {
		m_spin = spin;
	
		if(firstEntry != null) insert(firstEntry);
	
		m_onlyParsing = onlyParsing;
    }

    SynParser getSynParser() {
		return m_spin.m_synParsers[0];
	}

    boolean empty() {
		if(m_size == 0) return true;
		return false;
    }

    /**
     * Rebuilds the array without the group's members, compared by identity; the new array is
     * exactly full, so the next insert grows it.
     */
    void deleteSuspended(ArrayList suspendedGroup) {

        ArrayList<AltEntry> newEntries = new ArrayList<AltEntry>();

        for (int i = 0; i < m_size; i++)
        {
            boolean found = false;
            for(int j = 0; j < suspendedGroup.size(); j++)
            {
                if(m_entries[i] == (AltEntry) suspendedGroup.get(j))
                {
                    found = true;
                    break;
                }
            }
            if(!found)
            {
                newEntries.add(m_entries[i]);
            }
        }
        m_size = newEntries.size();
        m_entries = newEntries.toArray(new AltEntry[m_size]);
    }

    /**
     * All members must be AltEntryTemplate. The first one is reused for the result, the other
     * members' loop tables are merged into its table in place, the locked tokens combine into a
     * new value, and the contents merge through TopNode.merge.
     */
    AltEntry merge(ArrayList suspendedGroup) {
	boolean traceMerge = false;

	/* delete suspendedGroup from alternative list */
	deleteSuspended(suspendedGroup);

	int groupSize = suspendedGroup.size();

	/* merge loop data */
	LoopTable lt = ((AltEntryTemplate) suspendedGroup.get(0)).m_loopTable;
	LockedTokens lockedTokens =
	    ((AltEntryTemplate) suspendedGroup.get(0)).m_lockedInputAnchors;

	/* merge contents */
	TopNode[] topNodes = new TopNode[suspendedGroup.size()];
	for(int i = 0; i < suspendedGroup.size(); i++)
	{
	    if(true) {
		if(((AltEntryTemplate) suspendedGroup.get(i)).m_branchList != null)
		    Debug.println("merging: branch list not empty: " +
				  ((AltEntryTemplate) suspendedGroup.get(i)).m_branchList);
	    }
	    topNodes[i] =
		((AltEntryTemplate)
		 suspendedGroup.get(i)).getContent();
	    if(i != 0) {
		 lt.merge(((AltEntryTemplate) suspendedGroup.get(i)).m_loopTable);
		 lockedTokens = lockedTokens.merge(
		    ((AltEntryTemplate) suspendedGroup.get(i)).m_lockedInputAnchors);
	    }
	}
	TopNode tn = TopNode.merge(topNodes);

	/* reuse the first entry for the merged content */
	AltEntryTemplate result = (AltEntryTemplate) suspendedGroup.get(0);
	result.setContent(tn);
	result.setLockedInputAnchors(lockedTokens);

	if(traceMerge) {
	    Debug.println("  merge result: " + result);
	    Debug.println("  lockedInputAnchors: " + result.m_lockedInputAnchors);
	}

	return result;
    }


    /**
     * Picks the first group that is full or contains the top entry. For example, with
     * m_maxSuspended 3, a group of three merges even when the top entry is elsewhere, and that top
     * entry stays on the list. Returns null if no group qualifies, and needs m_size > 0.
     */
    AltEntry checkSuspended() {
	AltEntry top = m_entries[m_size - 1];
	int groupIndex;

	for(groupIndex = 0; groupIndex < m_suspended.size(); groupIndex++) {
	    ArrayList group = m_suspended.get(groupIndex);
	    if(group.size() >= m_spin.m_maxSuspended) break;

	    int entryIndex;

	    for(entryIndex = 0;
		entryIndex < group.size() && group.get(entryIndex) != top;
		entryIndex++);

	    if(entryIndex < group.size()) break; // top is in this group
	}

	AltEntry result = null;
	if(groupIndex < m_suspended.size()) { // group is full or contains top
	    ArrayList v = m_suspended.get(groupIndex);
	    for(int j = 0; j < v.size(); j++) remove((AltEntry) v.get(j));

	    result = merge(v);
	    m_suspended.remove(groupIndex);

	    return result;
	}

	return result;
    }

    AltEntry pop() {
	AltEntry result = null;

	// An empty list gives null; checkSuspended reads m_entries[m_size - 1], so the size check must
	// come first.
	if(m_size > 0) {
	    if((result = checkSuspended()) == null) {
		// current entry is not in a suspended group and
		// no suspended group has reached max. size
		m_size--;
		result = m_entries[m_size];
	    }
	}

	return result;
    }

  /*
   * true if every remaining entry is an AltEntrySyn
   */
  boolean skipAltEntrySyn() {
    // Also true for an empty list.
    boolean skip = true;

    for (int i = 0; i < m_size; i++) {
      if (m_entries[i] != null && ! (m_entries[i] instanceof AltEntrySyn)) {
        skip = false;
      }
    }
    return skip;
  }

    void addSuspended(AltEntry entry) {
	int i;
	boolean found = false;

	for(i = 0; i < m_suspended.size(); i++) {
	    if(entry.sameEntryPoint(m_suspended.get(i).get(0))) {
		m_suspended.get(i).add(entry);
		found = true;
		break;
	    }
	}

	if(!found) {
	    ArrayList<AltEntry> v = new ArrayList<AltEntry>();
	    v.add(entry);
	    m_suspended.add(v);
	}
    }

    void insert(AltEntry entry) {
	insert(entry, false);
    }

    void insert(AltEntry entry, boolean debug) {
	if(entry == null) return;

	if(debug)traceAltList("add AltEntry", entry);

	// A suspended entry goes into its group and also into the sorted list below.
	if(m_spin.m_maxSuspended > 1 && entry.isSuspended()) addSuspended(entry);

	if(m_entries == null) {
	    m_entries = new AltEntry[20];
	    m_size = 0;
	} else {
	    if(m_size == m_entries.length) {
		AltEntry[] tmp = new AltEntry[m_entries.length + 20];
		System.arraycopy(m_entries, 0, tmp, 0, m_entries.length);
		m_entries = tmp;
	    }
	}

	int i;
	// Scans down while the new entry is less; a tie stops the scan. For example, inserting 0.5
	// into 0.2, 0.5, 0.9 places it after the old 0.5, so it is popped first.
	for(i = m_size - 1; i >= 0 && entry.lt(m_entries[i]); i--);

	System.arraycopy(m_entries, i + 1, m_entries, i + 2, m_size - (i + 1));
	m_entries[i + 1] = entry;
	m_size++;
    }

    /**
     * Removes the first slot holding this very object, shifts the rest left and clears the last
     * array slot; does nothing if the entry is absent.
     */
    void remove(AltEntry entry) {
	for(int i = 0; i < m_size; i++) {
	    if(m_entries[i] == entry) {
		System.arraycopy(m_entries, i + 1,
				 m_entries, i, m_entries.length - (i + 1));
		m_entries[m_entries.length-1] = null;
		m_size--;
		return;
	    }
	}
    }

    void traceAltList(String text, AltEntry ne) {
	Debug.println(text + ": ");
	if(ne != null) {
	    ne.print(Debug.getPrintStream());
	    Debug.println();
	} else {
	    Debug.println("null");
	}
    }

    void print(PrintStream ps) {
		ps.println("==============");
		ps.println("AltList (" + m_size + " entries)");
		ps.println("");
		// Prints from the top entry down.
		for(int i = m_size - 1; i >= 0; i--) {
		    m_entries[i].print(ps);
		}
		ps.println("==============");
    }

    void printHtml(StringBuffer sb, String htmlText, String delHtmlText) {
		// Walks the whole array and skips null slots; the array index becomes the row number.
		for(int i = 0; i < m_entries.length; i++) {
		    if(m_entries[i] != null)
			m_entries[i].printHtml(sb, htmlText, delHtmlText, i);
		}
    }
}
