/*
 * Represents a disjunction of tree objects that matches, validates and subsumes when at least one
 * child does. Matching tries the children in order inside a mem transaction and resumes from a
 * stored branch index, so later calls can explore alternatives. Sorting uses the smallest key
 * among the children, and synExpand flattens every child's expansions into one list.
 */
package de.dfki.spin;

import java.util.Vector;

// "or(o 1, o 2)"
class OrNode extends TreeNode {

    OrNode() {
        m_childNodes = new TreeObject[0];
    }

    OrNode(TreeObject[] treeObjects) {
        m_childNodes = treeObjects;
    }

    /**
     * Smallest sortClass among the children, e.g. classes 4, 2, 3 give 2; with no children the
     * result stays -1.
     */
    int sortClass() {
        int minValue = -1;
        for (int i = 0; i < m_childNodes.length; i++)
            if (i == 0 || minValue > m_childNodes[i].sortClass())
                minValue = m_childNodes[i].sortClass();
        return minValue;
    }

    /**
     * Smallest sortValue among only those children whose sortClass equals the node's minimum
     * class, so a low value in a higher class is ignored; with no children the result is -1.
     */
    int sortValue() {
        int minValue = -1;
        int classValue = sortClass();
        boolean first = true;
        for (int i = 0; i < m_childNodes.length; i++)
            if (m_childNodes[i].sortClass() == classValue)
                if (first || minValue > m_childNodes[i].sortValue()) {
                    minValue = m_childNodes[i].sortValue();
                    first = false;
                }
        return minValue;
    }

    boolean equalsShallow(TreeObject o) {
        for (int i = 0; i < m_childNodes.length; i++)
            if (m_childNodes[i].equalsShallow(o))
                return true;
        return false;
    }

    // throws CheckException()
    // if all of the children fail
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        // Every child is checked even after one passes, so one failing child never ends the loop
        // early.
        boolean found = false;
        for (TreeObject child : m_childNodes) {
            try {
                child.checkIfValidObjectOrValue(slot, sort);
                found = true;
            } catch (CheckException e) {
                // do nothing, iterate over all
            }
        }
        if (!found)
            throw new CheckException(slot.createTypeErrorMessage(this));
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        for (TreeObject child : m_childNodes)
            child.checkIfValidSlot(type, sort);
    }

    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        // Links from a successful child are committed, and a complete failure rolls them back, so
        // a failed or leaves nothing new in mem.
        mem.startTransaction();
        // retrieve old branch value
        boolean[] searchForAlt = new boolean[1];
        int[] branchIndex = new int[1];
        // Matching starts at the index returned by mem, so children before it are skipped.
        int startIndex = mem.getBranchValue(searchForAlt, branchIndex, 3);
        for (int i = startIndex; i < m_childNodes.length; i++) {
            if (m_childNodes[i].matchObject(o, mem, mi)) {
                mem.addLink(m_childNodes[i], o);
                mem.commit();
                if (searchForAlt[0]) {
                    // remember the next child that may match shallowly
                    // as an alternative branch
                    int next = i + 1;
                    // Leaves are never recorded as alternatives; e.g. with four children, a match
                    // at 1 where only child 3 matches shallowly stores next = 3, and with no such
                    // child it stores -1.
                    while (next < m_childNodes.length
                            && (m_childNodes[next] instanceof TreeLeaf || !m_childNodes[next].matchObjectShallow(o, mem)))
                        next++;
                    if (next >= m_childNodes.length) next = -1;
                    mem.setBranchEntry(branchIndex[0], i, next, 3);
                }
                return true;
            }
        }
        mem.rollback();
        return false;
    }

    TreeObject[][] synExpand() {
        Vector<TreeObject[]> result = new Vector<TreeObject[]>();
        for (int i = 0; i < m_childNodes.length; i++) {
            TreeObject[][] tos = m_childNodes[i].synExpand();
            for (int j = 0; j < tos.length; j++)
                result.add(tos[j]);
        }
        TreeObject[][] tmp = result.toArray(new TreeObject[result.size()][]);
        // An optional or makes each element of every expansion optional.
        if (m_optional) {
            for (int i = 0; i < tmp.length; i++)
                for (int j = 0; j < tmp[i].length; j++)
                    tmp[i][j].m_optional = true;
            return tmp;
        } else {
            return tmp;
        }
    }

    boolean subsume(TreeObject to2) {
        for (int i = 0; i < m_childNodes.length; i++)
            if (m_childNodes[i].subsume(to2))
                return true;
        return false;
    }

    /**
     * The reverse of subsume: true when to2 subsumes at least one child.
     */
    boolean reverseSubsume(TreeObject to2) {
        for (int i = 0; i < m_childNodes.length; i++)
            if (to2.subsume(m_childNodes[i]))
                return true;
        return false;
    }

    void setRelevantForSegmentation() {
        for (int i = 0; i < m_childNodes.length; i++)
            m_childNodes[i].setRelevantForSegmentation();
    }

    void print(StringBuffer sb) {
        printPrefix(sb);
        sb.append("or(");
        for (int i = 0; i < m_childNodes.length; i++) {
            // Null children print as the word null instead of failing.
            if (m_childNodes[i] != null)
                m_childNodes[i].print(sb);
            else
                sb.append("null");
            if (i + 1 < m_childNodes.length)
                sb.append(", ");
        }
        sb.append(")");
    }

}
