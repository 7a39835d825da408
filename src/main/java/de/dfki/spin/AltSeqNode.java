/*
 * Represents a sequence of parts that stands as a single alternative inside an AltNode. Shallow
 * reverse matching succeeds at the first part that matches, recursing into nested alternative
 * nodes, while full reverse matching wraps the input object in a temporary SetNode and lets it
 * match this node. Borders are computed from the parts at construction, and the next input token
 * depends on how far the match info's sequential map says the parts have been consumed.
 */
package de.dfki.spin;

import java.util.ArrayList;

class AltSeqNode extends TreeNode {

    AltSeqNode() {
    }

    /**
     * setBorders runs after the parts are set, so the borders derive from these parts.
     */
    AltSeqNode(TreeObject[] tos) {
        m_childNodes = tos;
        setBorders();
    }

    boolean equalsShallow(TreeObject input) {
        throw new SpinException("AltSeqNode#equalsShallow not implemented");
    }

    /**
     * Equal only to another AltSeqNode with the same number of parts, each deep-equal at the same
     * position, so part order matters.
     */
    boolean equalsDeep(TreeObject treeObject) {
        if (!(treeObject instanceof AltSeqNode)) return false;

        AltSeqNode asn = (AltSeqNode) treeObject;
        if (m_childNodes.length != asn.m_childNodes.length) return false;
        for (int i = 0; i < m_childNodes.length; i++) {
            if (!m_childNodes[i].equalsDeep(asn.m_childNodes[i])) return false;
        }

        return true;
    }

    int sortClass() {
        throw new SpinException("not implemented");
    }

    int sortValue() {
        throw new SpinException("not implemented");
    }

    int computeHashCode() {
        return super.computeHashCode();
    }

    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        throw new SpinException("not implemented");
    }

    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        throw new SpinException("not available");
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        throw new SpinException("not available");
    }

    boolean matchObjectShallowReverse(TreeObject o, TemplateMatcherMem mem) {
        return matchObjectShallowReverse(o, null, null, mem);
    }

    /**
     * Same search as in AltNode but without storing an index: returns true at the first part that
     * matches o shallowly and is not identical to a locked object, putting that part in
     * matchedElement[0] if given; nested alternative nodes are searched recursively.
     */
    boolean matchObjectShallowReverse(TreeObject o, TreeObject[] lockedObjects, TreeObject[] matchedElement, TemplateMatcherMem mem) {
        for (int i = 0; i < m_childNodes.length; i++) {
            if (m_childNodes[i] instanceof AltNode) {
                if (((AltNode) m_childNodes[i]).matchObjectShallowReverse(o, lockedObjects, matchedElement, mem)) {
                    return true;
                }
            } else if (m_childNodes[i] instanceof AltSeqNode) {
                if (((AltSeqNode) m_childNodes[i]).matchObjectShallowReverse(o, lockedObjects, matchedElement, mem)) {
                    return true;
                }
            } else {
                if (o.matchObjectShallow(m_childNodes[i], mem)) {
                    boolean locked = false;
                    if (lockedObjects != null) {
                        for (int i2 = 0; i2 < lockedObjects.length; i2++) {
                            if (lockedObjects[i2] == m_childNodes[i]) {
                                locked = true;
                            }
                        }
                    }

                    if (!locked) {
                        if (matchedElement != null) {
                            matchedElement[0] = m_childNodes[i];
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Wraps o in a temporary SetNode and lets it match this node, so the set's matching rules
     * decide the result.
     */
    boolean matchObjectReverse(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {

        SetNode dummy = new SetNode(o);
        return dummy.matchObject(this, mem, mi);
    }

    /**
     * Same inclusive border test as AltNode.checkPosition.
     */
    boolean checkPosition(MatchInfo mi) {
        if (mi.m_withinSeq) {
            if (mi.m_leftPosition != -1) {
                if ((!(mi.m_leftPosition >= leftPosition()) || !(mi.m_leftPosition <= rightPosition()))) {
                    return false;
                }
            }
        }

        return true;
    }

    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        if (fromInput) return null;

        return super.apply(mother, mem, transitions, fromInput);
    }

    /**
     * The index comes from the match info's sequential map, keyed by this node; with no map or no
     * entry the node itself is the next token. Example: three parts with a stored index of 3 gives
     * null, while an index of 1 gives this node.
     */
    TreeObject getNextInputToken(MatchInfo mi) {

        Integer index = null;
        if (mi.m_sequential != null) {
            index = mi.m_sequential.get(this);
        }

        // no further token once all parts have been consumed
        if (index != null && index >= m_childNodes.length) {
            return null;
        }

        return this;
    }

    /**
     * Leaves the parts' streams unchanged, unlike AltNode, which passes the stream to every child.
     */
    void setStream(Stream value) {
    }

    /**
     * Prints altSeq[ with the parts separated by spaces and null for a missing part; unlike
     * AltNode no prefix is printed.
     */
    void print(StringBuffer sb) {
        sb.append("altSeq[");
        for (int i = 0; i < m_childNodes.length; i++) {
            if (m_childNodes[i] != null) {
                m_childNodes[i].print(sb);
            } else {
                sb.append("null");
            }
            if (i + 1 < m_childNodes.length) {
                sb.append(" ");
            }
        }
        sb.append("]");
    }

}
