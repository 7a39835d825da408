/*
 * Decides negation by trying the child on each candidate input inside a transaction that is always
 * rolled back, with a fresh branch list, so neither the child's bindings nor its backtracking
 * choices survive the test.
 */
package de.dfki.spin;

/**
 * Negation: matches when its one child does not match; it binds and consumes nothing. Inside a
 * sequence the child is tested against the adjacent input, elsewhere against every input sibling.
 */
class NotNode extends TreeNode {

    NotNode(TreeObject[] treeObjects) {
        m_childNodes = treeObjects;
    }

    int sortClass() {
        return c_notClass;
    }

    int sortValue() {
        return 0;
    }

    boolean equalsShallow(TreeObject o) {
        return false;
    }

    /**
     * Both validity checks pass straight to the child with the same slot or type.
     */
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        m_childNodes[0].checkIfValidObjectOrValue(slot, sort);
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        m_childNodes[0].checkIfValidSlot(type, sort);
    }

    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        TreeObject[] inputs = new TreeObject[] {o};
        // Outside a sequence, the candidates are all children of the innermost input mother
        // instead of o itself.
        if (!mi.m_withinSeq && mi.m_inputMothers != null)
            inputs = mi.m_inputMothers[mi.m_inputMothers.length - 1].m_childNodes;
        BranchList branchList = mem.m_branchList;
        int branchIndex = mem.m_branchIndex;
        boolean matched = false;
        for (int i = 0; i < inputs.length && !matched; i++) {
            MatchInfo childInfo = new MatchInfo();
            childInfo.inheritInputMothers(mi);
            // The caller's branch list and index are saved above and restored after the loop; the
            // loop stops at the first candidate the child matches.
            mem.m_branchList = new BranchList();
            mem.m_branchIndex = 0;
            mem.startTransaction();
            matched = m_childNodes[0].matchObject(inputs[i], mem, childInfo);
            mem.rollback();
        }
        mem.m_branchList = branchList;
        mem.m_branchIndex = branchIndex;
        if (!matched)
            mi.m_dontLink = true;
        return !matched;
    }

    void print(StringBuffer sb) {
        printPrefix(sb);
        sb.append("not(");
        m_childNodes[0].print(sb);
        sb.append(")");
    }
}
