/*
 * Represents a set of alternative children in a template tree, of which one is chosen when input
 * is matched against it. Shallow reverse matching walks the children in order, recursing into
 * nested AltNode and AltSeqNode children, and stores the chosen index in the memory's index table
 * when a match root is being searched. Full reverse matching runs inside a memory transaction: it
 * takes its start index from the branch list (entry type 4), tries each eligible child, then
 * commits and writes a branch entry on success or rolls back on failure. Children that are passed
 * over are collected per node in the memory's skipped-alternatives map.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

class AltNode extends TreeNode {

    /**
     * Pairs of table id and child position; null until addLockedAltEntry first adds one, and read
     * by addToTable and print.
     */
    LockedAltEntry[] m_lockedAltEntries;

    AltNode() {
    }

    AltNode(TreeObject[] tos) {
        m_childNodes = tos;
    }

    /**
     * Gives the copy its own array holding the same entry objects, so the copy's entry list can be
     * replaced without touching this node's.
     */
    public TreeObject shallowCopy() {
        AltNode copy = (AltNode) super.shallowCopy();
        if (m_lockedAltEntries != null) {
            copy.m_lockedAltEntries = new LockedAltEntry[m_lockedAltEntries.length];
            System.arraycopy(m_lockedAltEntries, 0, copy.m_lockedAltEntries, 0, m_lockedAltEntries.length);
        }

        return copy;
    }

    /**
     * Any two alternative nodes are shallowly equal; their children are not compared.
     */
    boolean equalsShallow(TreeObject input) {
        return (input instanceof AltNode);
    }

    int sortClass() {
        throw new SpinException("not implemented");
    }

    int sortValue() {
        throw new SpinException("not implemented");
    }

    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        throw new SpinException("not available");
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        throw new SpinException("not available");
    }

    int computeHashCode() {
        return super.computeHashCode();
    }

    /**
     * Reads the stream from the first child only, so it needs at least one child.
     */
    Stream getStream() {
        return m_childNodes[0].getStream();
    }

    /**
     * Pushes the stream down to every child and does not call the superclass setter.
     */
    void setStream(Stream value) {
        for (int i = 0; i < m_childNodes.length; i++) {
            m_childNodes[i].setStream(value);
        }
    }

    /**
     * Each alternative gets the same left border as this node, so every branch starts where the
     * node starts.
     */
    void setLeftPosition(float value) {
        super.setLeftPosition(value);
        for (TreeObject child : m_childNodes) {
            child.setLeftPosition(value);
        }
    }

    void setRightPosition(float value) {
        super.setRightPosition(value);
        for (TreeObject child : m_childNodes) {
            child.setRightPosition(value);
        }
    }

    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        throw new SpinException("AltNode#matchObject not available this: " + this);
    }

    boolean matchObjectShallowReverse(TreeObject o, TemplateMatcherMem mem) {
        return matchObjectShallowReverse(o, null, null, mem);
    }

    /**
     * Returns true at the first child that matches o shallowly and is not in lockedObjects,
     * compared by identity; nested AltNode and AltSeqNode children are searched recursively with
     * the same arguments. matchedElement, if given, receives the matched leaf child. Example:
     * children [a, b], both matching and a locked: a is passed over, b is stored in
     * matchedElement[0] and index 1 is recorded.
     */
    boolean matchObjectShallowReverse(TreeObject o, TreeObject[] lockedObjects, TreeObject[] matchedElement, TemplateMatcherMem mem) {
        int i;
        for (i = 0; i < m_childNodes.length; i++) {
            if (m_childNodes[i] instanceof AltNode) {
                if (((AltNode) m_childNodes[i]).matchObjectShallowReverse(o, lockedObjects, matchedElement, mem)) {
                    break;
                }
            } else if (m_childNodes[i] instanceof AltSeqNode) {
                if (((AltSeqNode) m_childNodes[i]).matchObjectShallowReverse(o, lockedObjects, matchedElement, mem)) {
                    break;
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
                        break;
                    }
                }
            }
        }

        // i ends below the length only through a break, that is on a match; the index is then
        // written only while a match root is being searched.
        if (i < m_childNodes.length) {
            if (mem != null && mem.m_findMatchRoot) {
                mem.m_icnp.setAltIndex(this, i);
            }
            return true;
        }

        return false;
    }

    boolean matchObjectReverse(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {

        boolean result = false;

        boolean[] searchForAlt = new boolean[1];
        int[] branchIndex = new int[1];
        mem.startTransaction();
        // get alternatives (branch entry type 4)
        int i = mem.getBranchValue(searchForAlt, branchIndex, 4);

        // By default every alternative from the branch value on is tried; when searchForAlt is set
        // and an index is already stored for this node, the search is narrowed to that one child.
        // Example: a stored index of 2 gives i = 2 and lastIndex = 3.
        int lastIndex = m_childNodes.length;
        if (searchForAlt[0]) {
            int altIndex = mem.m_icnp.getAltIndex(this);

            if (altIndex != -1) {
                i = altIndex;
                lastIndex = i + 1;
            }
        }

        for (; i < lastIndex; i++) {

            // The checks run in this order, so the full matchObject call is reached only for
            // children that are unlocked and fit the current position.
            if (!mem.m_icnp.isLocked(m_childNodes[i]) && m_childNodes[i].checkPosition(mi)
                    && o.matchObject(m_childNodes[i], mem, mi)) {
                mem.addLink(o, m_childNodes[i]);
                mem.m_icnp.setAltIndex(this, i);

                // Inside a sequence the left position moves to the right border of the matched
                // child, so the next sequence element must start from there; matches of nested
                // alternative nodes and dontLink matches leave it unchanged.
                if (mi.m_withinSeq && !mi.m_dontLink && !(m_childNodes[i] instanceof AltNode) && !(m_childNodes[i] instanceof AltSeqNode)) {
                    mi.m_leftPosition = m_childNodes[i].rightPosition();
                }

                // determine next possible search index, if there are several alternatives
                if (searchForAlt[0]) {
                    int i2;
                    // Looks for the first later non-leaf child that o matches shallowly; leaf
                    // children and non-matching ones met on the way are added to the skipped list.
                    for (i2 = i + 1; i2 < lastIndex; i2++) {
                        if (!(m_childNodes[i2] instanceof TreeLeaf) && o.matchObjectShallow(m_childNodes[i2], mem)) {
                            break;
                        } else {
                            if (mem.m_skippedAlts == null) {
                                mem.m_skippedAlts = new HashMap<>();
                            }
                            ArrayList<TreeObject> tmp = mem.m_skippedAlts.get(this);
                            if (tmp == null) {
                                tmp = new ArrayList<TreeObject>();
                                mem.m_skippedAlts.put(this, tmp);
                            }

                            tmp.add(m_childNodes[i2]);
                        }
                    }
                    // -1 means no further alternative is left for backtracking. Example: children
                    // [x, leaf, y] with a match at 0 and y matching shallowly gives i2 = 2, so the
                    // entry stores (0, 2).
                    if (i2 >= lastIndex) i2 = -1;

                    mem.setBranchEntry(branchIndex[0], i, i2, 4);

                }

                // Committing only after the link, index and branch entry are stored keeps them
                // together; on failure the rollback below undoes everything since
                // startTransaction.
                mem.commit();
                result = true;
                break;
            } else {
                // remember the skipped alternative
                if (mem.m_skippedAlts == null) {
                    mem.m_skippedAlts = new HashMap<>();
                }
                ArrayList<TreeObject> tmp = mem.m_skippedAlts.get(this);
                if (tmp == null) {
                    tmp = new ArrayList<TreeObject>();
                    mem.m_skippedAlts.put(this, tmp);
                }

                tmp.add(m_childNodes[i]);
            }
        }

        if (!result) {
            mem.rollback();
        }

        return result;
    }

    /**
     * Inside a sequence with a known left position (not -1), the node fits only if that position
     * lies within its inclusive left and right borders; outside a sequence any position fits.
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
        // Produces nothing when applied from the input side; otherwise the superclass application
        // runs.
        if (fromInput) return null;

        return super.apply(mother, mem, transitions, fromInput);
    }

    /**
     * Adds the child at each entry's position under that entry's table id; nothing is added when
     * the node has no entries.
     */
    void addToTable(LockedAltTable table) {
        if (m_lockedAltEntries != null) {
            for (LockedAltEntry e : m_lockedAltEntries) {
                table.add(e.getTableId(), m_childNodes[e.getPos()]);
            }
        }
    }

    /**
     * Finds the child by identity, not equals, and throws SpinException if it is not a direct
     * child; the new entry stores its index.
     */
    void addLockedAltEntry(int tableId, TreeObject to) {
        int index = -1;
        for (int i = 0; i < m_childNodes.length; i++) {
            if (to == m_childNodes[i]) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            throw new SpinException("AltNode#addLockedAltEntry " + to + " not found; this: " + this);
        }

        if (m_lockedAltEntries == null) m_lockedAltEntries = new LockedAltEntry[0];
        m_lockedAltEntries = LockedAltEntry.extendArray(m_lockedAltEntries,
                new LockedAltEntry(tableId, index));
    }

    /**
     * Uses the alternative chosen during matching; only a chosen AltSeqNode yields a token, while
     * any other chosen child or no choice (-1) gives null.
     */
    TreeObject getNextInputToken(TemplateMatcherMem mem, MatchInfo mi) {
        int index = mem.m_icnp.getAltIndex(this);
        if (index == -1) {
            return null;
        }

        TreeObject alt = m_childNodes[mem.m_icnp.getAltIndex(this)];
        if (alt instanceof AltSeqNode) {
            return ((AltSeqNode) alt).getNextInputToken(mi);
        }

        return null;
    }

    /**
     * Writes alt, then the locked entries in brackets (--- if the array exists but is empty), then
     * the children in parentheses separated by a comma and space, with null for a missing child.
     */
    void print(StringBuffer sb) {
        printPrefix(sb);
        sb.append("alt");
        if (m_lockedAltEntries != null) {
            sb.append("[");
            if (m_lockedAltEntries.length == 0) {
                sb.append("---");
            }
            for (int i = 0; i < m_lockedAltEntries.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                m_lockedAltEntries[i].print(sb);
            }
            sb.append("]");
        }
        sb.append("(");
        for (int i = 0; i < m_childNodes.length; i++) {
            if (m_childNodes[i] != null) {
                m_childNodes[i].print(sb);
            } else {
                sb.append("null");
            }
            if (i + 1 < m_childNodes.length) {
                sb.append(", ");
            }
        }
        sb.append(")");
    }

    /**
     * Expands each child and splices its results in place; a child that returns null is kept as it
     * is. Example: children [a, b] where a expands to [a1, a2] and b gives null result in [a1, a2,
     * b].
     */
    TreeObject[] expandAltNodes(int[] items, int maxItems) {
        Vector<TreeObject> result = new Vector<TreeObject>();
        for (int i1 = 0; i1 < m_childNodes.length; i1++) {
            TreeObject[] tmp = m_childNodes[i1].expandAltNodes(items, maxItems);
            if (tmp != null) {
                for (int i2 = 0; i2 < tmp.length; i2++) {
                    result.add(tmp[i2]);
                }
            } else {
                result.add(m_childNodes[i1]);
            }
        }

        return result.toArray(new TreeObject[result.size()]);
    }
}
