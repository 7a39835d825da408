/*
 * Common base for entries on the alternative list: each entry carries the two scores that order
 * it, a deleted flag that picks the HTML row template, and debug output that toString captures
 * from print.
 */
package de.dfki.spin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

abstract class AltEntry implements Cloneable {

    double m_prob1;
    double m_prob2;

    /** for debugging only */
	int m_debug = 0;

    boolean m_deleted = false;

    AltEntry() { }

    /**
     * Makes a shallow copy via Object.clone and returns null if cloning fails.
     */
    AltEntry getClone() {
		try {
	    	return (AltEntry) clone();
		} catch(Exception e) {
	    	e.printStackTrace(System.err);
	    	return null;
		}
    }

    /**
     * Orders by m_prob1, then by m_prob2 on ties; for example, (0.5, 0.2) is less than (0.5, 0.3)
     * and also less than (0.6, 0.0).
     */
    boolean lt(AltEntry e){
       if(m_prob1 < e.m_prob1) return(true);
       if(m_prob1 > e.m_prob1) return(false);
       if(m_prob2 < e.m_prob2) return(true);
       return(false);
    }   

    boolean isSuspended() {
	    return false;
    }

    abstract void printHtml(StringBuffer sb,
			 String htmlText, String delHtmlText, int nr);

    boolean sameEntryPoint(AltEntry ae) {
	    throw new SpinException("not implemented");
    }

    void print(PrintStream ps) {
		ps.println("?AltEntry?");
    }

    public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(baos);
		print(out);
		return baos.toString();
	}
}
