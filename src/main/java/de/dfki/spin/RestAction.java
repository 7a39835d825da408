/*
 * Implements @rest. When the first child is a variable bound to more than one item, it applies
 * every item after the first and returns their combined results. Otherwise, including when exactly
 * one item is bound, it returns null. Validity checks are delegated to the children after the
 * first.
 */
package de.dfki.spin;

import java.util.ArrayList;

class RestAction extends ActionFunctionNode {
    public RestAction() {
    }

    public String getName() {
        return "@rest";
    }
    
    public TreeObject[] apply(TreeNode mother,
                              TemplateMatcherMem mem,
                              ArrayList<WlTransition> transitions,
                              boolean fromInput) {
        
        if (m_childNodes[0] instanceof VarNode) {
            // get variable contents
            VarNode vn = (VarNode)m_childNodes[0];
            TreeObject[] contents = mem.getVarLinked(vn);
            // For example, a variable bound to a, b and c yields the applied results of b and c,
            // in that order.
            if (contents != null && contents.length > 1) {
                ArrayList<TreeObject> resultList = new ArrayList<TreeObject>();
                for (int i = 1; i < contents.length; i++) {
                    TreeObject[] tos = contents[i].apply(mother,mem,transitions,true);

                    if (tos != null) {
                        for (TreeObject to : tos) {
                            resultList.add(to);
                        }
                    }
                }

                return  resultList.toArray(new TreeObject[resultList.size()]);
            }
        }
        return null;
    }


    public TreeObject getReturnObject() {
        return m_childNodes[0];
    }

    /**
     * Child 0 is the variable itself, so only the later children are checked against the slot.
     */
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        for (int i = 1; i < m_childNodes.length; i++) {
            m_childNodes[i].checkIfValidObjectOrValue(slot,sort);
        }
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        for (int i = 1; i < m_childNodes.length; i++) {
            m_childNodes[i].checkIfValidSlot(type,sort);
        }
    }

}
