/*
 * Implements the "@first" action: applies the first value bound to the variable in its first
 * child, or yields null when that child isn't a variable or nothing is bound.
 */
package de.dfki.spin;

import java.util.ArrayList;

class FirstAction extends ActionFunctionNode {

    public FirstAction() {
    }

    @Override
    public String getName() {
        return "@first";
    }

    @Override
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        if (m_childNodes[0] instanceof VarNode) {
            VarNode vn = (VarNode) m_childNodes[0];
            TreeObject[] contents = mem.getVarLinked(vn);
            if (contents != null && contents.length > 0) {
                // Passes true for fromInput whatever the caller gave, and ignores any later bound
                // values.
                return contents[0].apply(mother, mem, transitions, true);
            }
        }
        return null;
    }

    @Override
    public TreeObject getReturnObject() {
        return m_childNodes[0];
    }

    @Override
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        // The index starts at 1, so the first child is left out of these checks here and in
        // checkIfValidSlot.
        for (int i = 1; i < m_childNodes.length; i++) {
            m_childNodes[i].checkIfValidObjectOrValue(slot, sort);
        }
    }

    @Override
    void checkIfValidSlot(SpinType type, boolean sort) {
        for (int i = 1; i < m_childNodes.length; i++) {
            m_childNodes[i].checkIfValidSlot(type, sort);
        }
    }
}
