/*
 * Entry holding a partial TopNode result and the search state needed to resume it: starting point,
 * iteration, loop table, locked input anchors, branch list and suspension flag. Its m_prob2 is the
 * TopNode's word-lattice score. sameEntryPoint decides which suspended entries AltList groups and
 * later merges into one. newEntry builds a fresh entry from its arguments alone.
 */
package de.dfki.spin;

import java.io.PrintStream;

class AltEntryTemplate extends AltEntry {
    TopNode m_object;
    int m_startingPoint;
    AltEntrySyn m_altEntrySyn;
    WlPos m_wlPos;
    BranchList m_branchList;
    int m_iteration;
	LoopTable m_loopTable = null;
	LockedTokens m_lockedInputAnchors = null;

    boolean m_suspended = false;

    AltEntryTemplate(TopNode object, int startingPoint, int iteration,
		AltEntrySyn altEntrySyn, WlPos wlPos,
		LoopTable loopTable, LockedTokens lockedInputAnchors,
		BranchList branchList,
		boolean suspended, double prob, int debug) {
	m_object = object;
	m_startingPoint = startingPoint;
	m_altEntrySyn = altEntrySyn;
	m_wlPos = wlPos;
	m_branchList = branchList;
	m_iteration = iteration;
	m_prob1 = prob;
	m_prob2 = object.getWlScore();
	// The entry gets its own LoopTable object, which matters because AltList.merge merges other
	// tables into the first entry's table in place.
	if(loopTable != null) m_loopTable = new LoopTable(loopTable);
	m_lockedInputAnchors = lockedInputAnchors;
	m_suspended = suspended;
	m_debug = debug;
    }

    /**
     * Sets only the starting point; the scores stay 0.0 and the content stays null until
     * setContent, which must run before printHtml because printHtml calls the content's toString.
     */
    AltEntryTemplate(int startingPoint) {
	m_startingPoint = startingPoint;
    }

    void setContent(TopNode content) {
	m_object = content;
    }

    TopNode getContent() {
	return m_object;
    }

    int getStartingPoint() {
	return m_startingPoint;
    }

    void setLockedInputAnchors(LockedTokens lts) {
	m_lockedInputAnchors = lts;
    }

    void setLoopTable(LoopTable lt) {
	m_loopTable = lt;
    }

    boolean isSuspended() {
	return m_suspended;
    }

    /**
     * True only for another template with the same starting point and iteration where both branch
     * lists are null. An entry with any branch list matches nothing, so it forms its own suspended
     * group.
     */
    boolean sameEntryPoint(AltEntry ae) {
	if(ae instanceof AltEntryTemplate) {
	    AltEntryTemplate aet = (AltEntryTemplate) ae;

	    if(m_startingPoint == aet.m_startingPoint &&
		m_iteration == aet.m_iteration &&
		m_branchList == null && aet.m_branchList == null)
		return(true);
	    else
		return(false);
	}

	return(false);
    }

    /**
     * Uses none of this entry's fields; the result is the same as calling the full constructor.
     */
    AltEntry newEntry(TopNode object, int startingPoint, int iteration,
                      AltEntrySyn altEntrySyn, WlPos wlPos,
                      LoopTable loopTable, LockedTokens lockedInputAnchors,
		              BranchList branchList,
                      boolean suspended, double prob, int debug) {
	return new AltEntryTemplate(
	    object, startingPoint, iteration, altEntrySyn, wlPos,
	    loopTable, lockedInputAnchors, branchList,
	    suspended, prob, debug);
    }

    void print(PrintStream ps) {
	ps.println("-------------");
	String debugMessage = "";
	// Known debug codes get a readable label after the number.
	if (m_debug == 72)	  { debugMessage = "  optional";}
	else if(m_debug == 76){debugMessage = "  local alternative";}
	else if(m_debug == 51)	  { debugMessage = "  suspended";}
	ps.println("AltEntryTemplate (debug:" + m_debug
				+ debugMessage +")");
	ps.print("  content: ");
	ps.print(m_object);
	ps.print("\n  startingPoint: " + m_startingPoint);
	ps.print("  iteration: " + m_iteration);
	ps.println("  loopTable: " + m_loopTable);
	ps.println("  locked: " + m_lockedInputAnchors);
	ps.println("  branchList: " + m_branchList);
	ps.println("  prob1: " + m_prob1);
	ps.println("  prob2: " + m_prob2);
	ps.println("  suspended: " + m_suspended);
	ps.println("-------------");
    }

    void printHtml(StringBuffer sb,
		   String htmlText, String delHtmlText, int nr) {

	String tmp;

	// Deleted entries use the alternative template text.
	if(!m_deleted) {
	    tmp = htmlText;
	} else {
	    tmp = delHtmlText;
	}

	StringBuffer sb1 = new StringBuffer();
	if(m_altEntrySyn != null) {
	    m_altEntrySyn.m_synPos.print(sb1);
	} else {
	    sb1.append("--");
	}

	StringBuffer sb2 = new StringBuffer();
	if(m_wlPos != null) {
	    m_wlPos.print(sb2);
	} else {
	    sb2.append("--");
	}

	String s3 = "null";
	if(m_branchList != null)
	    s3 = m_branchList.toString();

	// $TYP is T here, $PREDECESSOR gets the starting point, and the $FRONT_SCORE slot holds the
	// branch list text instead of a score.
	tmp = Helpers.replaceInString(tmp, "$TYP", "T");
        tmp = Helpers.replaceInString(tmp, "$PREDECESSOR",
				      String.valueOf(m_startingPoint));

	tmp = Helpers.replaceInString(tmp, "$SYN_POS", sb1.toString());
	tmp = Helpers.replaceInString(tmp, "$WL_POS", sb2.toString());
	tmp = Helpers.replaceInString(tmp, "$PROB1", String.valueOf(m_prob1));
	tmp = Helpers.replaceInString(tmp, "$PROB2", String.valueOf(m_prob2));
	tmp = 
	    Helpers.replaceInString(tmp, "$FRONT_SCORE", s3);
	tmp =
	    Helpers.replaceInString(tmp, "$TREE_OBJECT_LIST",
				    m_object.toString());
	tmp = Helpers.replaceInString(tmp, "$NR", String.valueOf(nr));
	sb.append(tmp);
    }
}
