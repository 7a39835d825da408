/*
 * A wildcard leaf that matches any object, with optional occurrence bounds and a flag that stops
 * matched input from being linked. Matching reads the match info's occurrence counter and sets its
 * repeat code so the caller knows whether the leaf may or must match again.
 */
package de.dfki.spin;

import org.w3c.dom.Node;

class AnyLeaf extends TreeLeaf {

    boolean m_dontLink;
    int m_minOccurs;
    /**
     * -1 means no upper bound.
     */
    int m_maxOccurs;

    static TreeObject createFromDom(Node node, SpinTypeSystem sts) {
        return new AnyLeaf();
    }

    // any
    AnyLeaf() {
        this(false, 1, 1);
    }

    // any with special parameters
    AnyLeaf(boolean dontLink, int minOccurs, int maxOccurs) {
        m_dontLink = dontLink;
        m_minOccurs = minOccurs;
        m_maxOccurs = maxOccurs;
    }

    int sortClass() {
        return c_anyClass;
    }

    int sortValue() {
        return 0;
    }

    boolean equalsShallow(TreeObject o) {
        return (o instanceof AnyLeaf);
    }

    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
    }

    /**
     * Fails once the counter reaches maxOccurs, otherwise succeeds. If another occurrence is
     * allowed, repeat becomes 1 when minOccurs is met after this one and 2 when more are still
     * required. Example: min 2, max -1, counter 0 gives 1 < 2, so repeat 2; at counter 1 it gives
     * repeat 1.
     */
    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        if (m_maxOccurs != -1 && mi.m_counter >= m_maxOccurs) {
            return false;
        }

        if (m_dontLink) {
            mi.m_dontLink = true;
        }
        if (m_maxOccurs == -1 || mi.m_counter + 1 < m_maxOccurs) {
            if (mi.m_counter + 1 >= m_minOccurs) {
                mi.m_repeat = 1;
            } else {
                mi.m_repeat = 2;
            }
        }
        return true;
    }

    /**
     * Every AnyLeaf hashes alike, in line with equalsShallow treating any two as equal.
     */
    int computeHashCode() {
        return 0;
    }

    void print(StringBuffer sb) {
        // A wildcard that is both dontLink and optional prints as *.
        if (m_dontLink && m_optional) {
            sb.append("*");
        } else {
            printPrefix(sb);
            sb.append("any()");
        }
    }

    boolean subsume(TreeObject to2) {
        return false;
    }

    void xmlPrint(XmlPrinter xp) {
        xp.println("any()");
    }
}
