package de.dfki.spin;

/**
 * Immutable cursor over rule sources for Template's overlap test: a stack of frames, each either a
 * node itself (index -1) or the child at an index of a sequence. push, incr and firstSeqElement
 * return new stacks. incr pops the node frames on top and advances the sequence frame below; the
 * stack is finished when it is empty or that sequence has run past its end.
 */
class OverlapTestStack {

    TreeObject m_node;
    int m_index;
    OverlapTestStack m_below;

    OverlapTestStack(TreeObject root) {
        this(root, -1, null);
    }

    private OverlapTestStack(TreeObject node, int index, OverlapTestStack below) {
        m_node = node;
        m_index = index;
        m_below = below;
    }

    TreeObject top() {
        if (m_index == -1)
            return m_node;
        return ((TreeNode) m_node).m_childNodes[m_index];
    }

    TreeObject topElement() {
        return top();
    }

    boolean finished() {
        // An index equal to the child count means the sequence has run past its last element.
        return m_node == null || (m_index >= 0 && m_index >= ((TreeNode) m_node).m_childNodes.length);
    }

    OverlapTestStack push(TreeObject node) {
        return new OverlapTestStack(node, -1, this);
    }

    OverlapTestStack push(TreeObject node, int index) {
        return new OverlapTestStack(node, index, this);
    }

    OverlapTestStack firstSeqElement() {
        // top() must be a TreeNode; the new frame points at its first child.
        return push(top(), 0);
    }

    OverlapTestStack incr() {
        OverlapTestStack s = this;
        // Node frames have no next element, so they are popped until a sequence frame is found.
        while (s != null && s.m_index == -1)
            s = s.m_below;
        // With no sequence frame left, the result is the empty, finished stack.
        if (s == null)
            return new OverlapTestStack(null, -1, null);
        // Frames below are shared between stacks; no frame is changed after construction.
        return new OverlapTestStack(s.m_node, s.m_index + 1, s.m_below);
    }

    public String toString() {
        String frame = m_index == -1 ? String.valueOf(m_node) : m_node + "@" + m_index;
        // Bottom frame first, e.g. "root | seq@2".
        return m_below == null ? frame : m_below + " | " + frame;
    }
}
