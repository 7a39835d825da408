/*
 * Records one template application: the input tree, the template and the output tree, together
 * with a creation number and an elapsed time kept per Spin instance. Static maps hold a counter
 * and a start time for each Spin, and init must be called for a Spin before any record is made for
 * it, or the constructor throws. Records sort by creation number, and merge joins the records of
 * several trees into one ordered list.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class AppliedTemplate implements Comparable<AppliedTemplate> {

    /**
     * Keyed by Spin, so each instance numbers its records from zero on its own.
     */
    private static HashMap<Spin, Integer> s_creationCounter = new HashMap<Spin, Integer>();
    private static HashMap<Spin, Long> s_startTime = new HashMap<Spin, Long>();

    private TopNode m_input;
    private TopNode m_output;
    private Template m_template;
    private int m_creationNr;
    private long m_time;

    /**
     * Takes the next number for spin and advances the counter; the time is nanoseconds since init,
     * or 0 if no start time is stored.
     */
    AppliedTemplate(TopNode input, Template template, TopNode output, Spin spin) {
        m_input = input;
        m_template = template;
        m_output = output;

        Integer creationNr = s_creationCounter.get(spin);
        if (creationNr == null) {
            throw new SpinException("s_creationCounter not set for " + spin);
        }

        m_creationNr = creationNr;
        s_creationCounter.put(spin, creationNr + 1);

        Long startTime = s_startTime.get(spin);
        if (startTime != null) {
            m_time = System.nanoTime() - startTime;
        } else {
            m_time = 0;
        }
    }

    TopNode getInput() {
        return m_input;
    }

    TopNode getOutput() {
        return m_output;
    }

    Template getTemplate() {
        return m_template;
    }

    int getCreationNr() {
        return m_creationNr;
    }

    long getTime() {
        return m_time;
    }

    /**
     * Orders by creation number, that is by order of application within one Spin.
     */
    public int compareTo(AppliedTemplate at2) {
        return (new Integer(m_creationNr)).compareTo(at2.m_creationNr);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AppliedTemplate\n");
        sb.append(m_input);
        sb.append("\n-----------------------\n");
        sb.append(m_template);
        sb.append("\n-----------------\n");
        sb.append(m_output);
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Resets the counter to 0 and the start time to now, so numbering and timing restart for this
     * Spin.
     */
    static void init(Spin spin) {
        s_creationCounter.put(spin, new Integer(0));
        s_startTime.put(spin, System.nanoTime());        
    }

    /**
     * Collects the records of all trees, sorts them by creation number and drops a record that is
     * the same object as the one just before it, so a record shared by several trees appears once.
     * Example: lists [a1, a3] and [a1, a2] give a1, a2, a3.
     */
    static ArrayList<AppliedTemplate> merge(TopNode[] tns) {
        ArrayList<AppliedTemplate> newList = new ArrayList<AppliedTemplate>();
        for (TopNode tn : tns) {
            if (tn.getAppliedTemplates() != null) {
                newList.addAll(tn.getAppliedTemplates());
            }
        }

        AppliedTemplate[] tmp = newList.toArray(new AppliedTemplate[newList.size()]);
        Arrays.sort(tmp);

        newList = new ArrayList<AppliedTemplate>();
        AppliedTemplate lastAppliedTemplate = null;
        for (AppliedTemplate at : tmp) {
            if (lastAppliedTemplate != at) {
                newList.add(at);
            }
            lastAppliedTemplate = at;
        }

        return newList;
    }
}
