/*
 * Base of the arc types in a syntactic automaton: it builds one arc from a DOM transition element,
 * orders arcs by priority and defines the test the parser calls on each arc. createFromDom reads
 * the label text, picks the subclass from it, then sets the start and end state indices.
 * Subclasses report back through one-element arrays: whether the move was epsilon, whether a
 * sub-automaton was entered, where the next word alternative lies and which phrase stopper was
 * inserted.
 */
package de.dfki.spin;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class SynTransition extends LatticeTransition 
                            implements Comparable {

    // /////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////

    int m_priority;
    /**
     * When set, SynParser.parse does not queue the next sibling arc after this one matched, unless
     * this is a phrase arc.
     */
    boolean m_cut;

    // /////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////

    static SynTransition createFromDom(Node node) {
        SynTransition result = null;
        NodeList nl = node.getChildNodes();
        int start = -1;
        int end = -1;
        // Stays -1 when the label has no priority prefix.
        int priority = -1;

        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals("text")) {
            String text = nl.item(i).getFirstChild().getNodeValue().trim();

            boolean cut = false;
            // Text before the first dot must parse as an int. Example: "2.<np>,!" gives priority
            // 2; the ",!" suffix then sets cut, leaving "<np>", a phrase arc for np.
            int p = text.indexOf(".");
            if (p >= 0) {
                priority = Integer.parseInt(text.substring(0, p));
                text = text.substring(p + 1);
            }
            if (text.endsWith(",!")) {
                cut = true;
                text = text.substring(0, text.length() - 2);
            }

            // Checked in order: star, dash for epsilon, angle brackets for a phrase, any
            // parenthesis rejected, and any other text taken as a part-of-speech test.
            if (text.equals("*")) {
                result = new SynTransitionStar();
            } 
            else if (text.equals("-")) {
                result = new SynTransitionEpsilon();
            }
            else if (text.startsWith("<") && text.endsWith(">")) {
                result = new SynTransitionPhrase(
                    text.substring(1, text.length() - 1));
            }
            else if (text.indexOf("(") != -1) {
                result = new SynTransitionStar();
                throw new SpinException("notImplemented");
            }
            else {
                result = new SynTransitionLex(SynTransitionLex.c_pos, text);
            }
            result.m_cut = cut;
            }
            else if (nl.item(i).getNodeName().equals("start")) {
            start = Integer.parseInt(nl.item(i).getFirstChild().getNodeValue()
                .trim());
            }
            else if (nl.item(i).getNodeName().equals("end")) {
                end = Integer.parseInt(nl.item(i).getFirstChild().
                getNodeValue().trim());
            }
        }
        // Start and end are checked only after the loop, so child order does not matter; a
        // repeated child overwrites the earlier value.
        if (start == -1) {
            throw new SpinException("no start node in transition");
        }
        result.m_start = start;

        if (end == -1) {
            throw new SpinException("no end node in transition");
        }
        result.m_end = end;
        result.m_priority = priority;

        return result;
    }

    /**
     * Ascending by priority, so sorting puts the smaller number first; equal priorities compare as
     * 0.
     */
    public int compareTo(Object o)
    {
        if (m_priority < ((SynTransition) o).m_priority) {
            return -1;    // yes, smaller value in front
        }
        else if (m_priority > ((SynTransition) o).m_priority) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
    * test satisfaction of condition of this transition
    * if transition leads to a sub fst, then suspend is set to true.
    * This must be done for sure, because no further alternative
    * will be created for the sub fst automatically
    *
    * generally, suspend is set to false
    *
    * @param    suspend  states whether sub fst is entered
    */
    boolean test(WlPos wlPos, AltEntrySyn entry, AltList altList, boolean[] epsilon,
                 boolean[] suspend, WlPos nextWlPos, 
                 PhraseStopperLeaf[] phraseStopper) {
        // Each arc type the parser meets must override this, because the base version always
        // throws.
        throw new SpinException();
    }

    void print(StringBuffer sb) {
        sb.append(m_start + "->" + m_end + " ");
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        print(sb);
        return(sb.toString());
    }

}
