/*
 * Implements the @list action, which applies each child in order and joins all their results into
 * one flat array. Children that return null add nothing. The validity checks start at the second
 * child, and the first child is what getReturnObject gives back.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class ListAction extends ActionFunctionNode {

    public String getName() {
        return "@list";
    }

    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        ArrayList<TreeObject> resultList = new ArrayList<TreeObject>();
        for (TreeObject child : m_childNodes) {
            // Children are always applied with fromInput false, whatever the caller passed.
            TreeObject[] tos = child.apply(mother, mem, transitions, false);
            if (tos != null) {
                for (TreeObject to : tos) {
                    resultList.add(to);
                }
            }
        }
        return resultList.toArray(new TreeObject[resultList.size()]);
    }

    public TreeObject getReturnObject() {
        return m_childNodes[0];
    }
    
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        // The loop starts at 1, so the first child, the return object, is not checked here.
        for (int i = 1; i < m_childNodes.length; i++) {
            m_childNodes[i].checkIfValidObjectOrValue(slot, sort);
        }
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        for (int i = 1; i < m_childNodes.length; i++) {
            m_childNodes[i].checkIfValidSlot(type, sort);
        }
    }

}
