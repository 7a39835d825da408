/*
 * Action that re-applies the nodes bound to the first variable against a copied matcher memory, in
 * which the second variable's name is mapped to the third child. An optional fourth slot named
 * "test" also marks that name for id-based exchange. All results are flattened into one array.
 */
package de.dfki.spin;

import java.util.ArrayList;

class ExchangeAction extends ActionFunctionNode {

    public ExchangeAction () {
    }

    public String getName() {
        return "@exchange";
    }

    public TreeObject [] apply (TreeNode motherNode, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        ArrayList<TreeObject> r = new ArrayList<TreeObject> ();

        // get nodes that will be "exchanged"
        TreeObject[] inList = mem.getVarLinked((VarNode)m_childNodes[0]);

        // The exchange entry goes into a copy, so the caller's memory does not see it.
        TemplateMatcherMem m = mem.cloneCopy();
        m.addToExchangeMap(((VarNode)m_childNodes[1]).getName(), m_childNodes[2]);
        if (m_childNodes.length == 4) {
            if (m_childNodes[3] instanceof SlotNode &&
                    ((SlotNode)m_childNodes[3]).getName().equals("test")) {
                mem.getVarLinked((VarNode)m_childNodes[1]);
                m.m_useIdForExchange = ((VarNode)m_childNodes[1]).getName();
            }
        }
        for (TreeObject to : inList) {
            // Applied with fromInput true. Null arrays and null elements are dropped.
            TreeObject tos[] = to.apply (motherNode, m, transitions, true);
            if (tos != null) {
                for (TreeObject to2 : tos) {
                    if (to2 != null) {
                        r.add(to2);
                    }
                }
            }
        }
        return r.toArray(new TreeObject[r.size()]);
    }

    public TreeObject getReturnObject () {
        return m_childNodes[0];
    }
}
