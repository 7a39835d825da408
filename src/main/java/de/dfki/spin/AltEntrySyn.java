/*
 * Entry that pairs a WlPos with a SynPos and gathers the tree objects produced so far, together
 * with their summed front score. The two create methods return null when a position is already
 * finished, so callers get no entry rather than a dead one. The copy constructor carries a
 * predecessor's list, scores and initial state forward, and addTreeObject extends it.
 * finalSynResult hands the gathered objects to a syntax position to build the result.
 */
package de.dfki.spin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class AltEntrySyn extends AltEntry {

    WlPos m_wlPos;
    SynPos m_synPos;
    List<TreeObject> m_treeObjectList;
    double m_frontScore = 0.0;

    /**
     * Score and WlPos at first creation, passed unchanged to every entry derived through the copy
     * constructor.
     */
    double m_initialScore;
    WlPos m_initialWlPos;

    boolean m_freshCreated = false;

    static AltEntrySyn create(WlPos wlPos, SynPos synPos,
    		AltEntrySyn entry, double prob, int debug) {
		// Only the syntax position is checked here; a finished or null word-lattice position is
		// allowed and gives an m_prob2 of -1.0.
		if(!synPos.finished())
	    	return new AltEntrySyn(wlPos, synPos, entry, prob, debug);
	
		return null;
    }

    static AltEntrySyn create(WlPos wlPos, SynPos synPos,
    		double frontScore, double prob, int debug) {
		if((wlPos.finished() || synPos.finished())) {
			return null;
        }
	
		return new AltEntrySyn(wlPos, synPos, frontScore, prob, debug);
    }

    AltEntrySyn(WlPos wlPos, SynPos synPos,
    		AltEntrySyn entry, double prob, int debug) {
		m_wlPos = wlPos;
		m_synPos = synPos;
		// The list object is shared with the predecessor; addTreeObject replaces it with a fresh
		// copy before adding, so appending never changes the predecessor's list.
		m_treeObjectList = entry.m_treeObjectList;
		m_frontScore = entry.m_frontScore;
		m_initialScore = entry.m_initialScore;
		m_initialWlPos = entry.m_initialWlPos;
		m_prob1 = prob;
		if(wlPos == null || wlPos.finished()) {
		    m_prob2 = -1.0;
		} else {
		    // Secondary sort key for lt: the front score plus the position's end score, for
		    // example 1.5 + 2.0 = 3.5.
		    m_prob2 = m_frontScore + wlPos.getEndScore();
		}
		m_debug = debug;
    }

    AltEntrySyn(WlPos wlPos, SynPos synPos,
    		double frontScore, double prob, int debug) {
		m_wlPos = wlPos;
		m_synPos = synPos;
		m_treeObjectList = new LinkedList<TreeObject>();
		m_frontScore = frontScore;

		m_initialScore = frontScore;
		m_initialWlPos = wlPos;

		m_prob1 = prob;
		m_prob2 = frontScore + wlPos.getEndScore();
		m_debug = debug;
    }

    /**
     * Copy-on-write append: the list is copied first so that entries sharing it stay unchanged.
     * The score is added to m_frontScore (for example, 1.5 + 0.5 = 2.0), but m_prob2 is not
     * recomputed.
     */
    void addTreeObject(TreeObject to, double score) {
		LinkedList<TreeObject> tmp = new LinkedList<TreeObject>();
	
		tmp.addAll(m_treeObjectList);
	
		m_treeObjectList = tmp;
		m_treeObjectList.add(to);
	
		m_frontScore += score;
    }

    TreeObject finalSynResult(SynPos synPos, int creationNr, SpinTypeSystem sts){

	TreeObject[] treeObjects = null;

	// An empty list is passed on as null, not as an empty array.
	if(!m_treeObjectList.isEmpty())
	    treeObjects =
		m_treeObjectList.toArray(new TreeObject[0]);

	return synPos.finalSynResult(treeObjects, creationNr, sts);
}

    void print(PrintStream ps) {
		ps.println("-------------");
		ps.println("AltEntrySyn (debug:" + m_debug + ")");
		ps.print("WL: ");
		m_wlPos.print(ps);
		ps.print("Syn: ");
		m_synPos.print(ps);
		ps.print("treeObjects: ");
	
		if(m_treeObjectList.iterator().hasNext()) {
	    	Iterator i = m_treeObjectList.iterator();
	    	while(i.hasNext()) {
				ps.print(i.next());
				ps.print(" ");
		    }
		    ps.println("");
		} else {
	    	ps.println("(no treeObjects)"); 
	    }
		
		ps.println("m_prob1: " + m_prob1);
		ps.println("m_prob2: " + m_prob2);
		ps.println("--------------");
    }

    void printHtml(StringBuffer sb, String htmlText,
    		String delHtmlText, int nr) {
	
		String tmp;
	
		if(!m_deleted) {
	    	tmp = htmlText;
		} else {
	    	tmp = delHtmlText;
		}
	
		StringBuffer sb1 = new StringBuffer();
	
		m_synPos.print(sb1);
	
		StringBuffer sb2 = new StringBuffer();
	
		m_wlPos.print(sb2);
	
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
	
		PrintStream ps3 = new PrintStream(baos3);
	
		Iterator i = m_treeObjectList.iterator();

		while(i.hasNext()) {
		    ps3.print(i.next());
		    ps3.print(" ");
		}
	
		// Fills the row template's placeholders; $TYP is S here and T for template entries, and
		// there is no predecessor.
		tmp = Helpers.replaceInString(tmp, "$TYP", "S");
		tmp = Helpers.replaceInString(tmp, "$PREDECESSOR", "--");
		tmp = Helpers.replaceInString(tmp, "$SYN_POS", sb1.toString());
		tmp = Helpers.replaceInString(tmp, "$WL_POS", sb2.toString());
		tmp = Helpers.replaceInString(tmp, "$PROB1", String.valueOf(m_prob1));
		tmp = Helpers.replaceInString(tmp, "$PROB2", String.valueOf(m_prob2));
		tmp = Helpers.replaceInString(tmp, "$FRONT_SCORE", 
				String.valueOf(m_frontScore));
		tmp = Helpers.replaceInString(
					tmp, "$TREE_OBJECT_LIST", baos3.toString());
		tmp = Helpers.replaceInString(tmp, "$NR", String.valueOf(nr));
	
		sb.append(tmp);
    }
}
