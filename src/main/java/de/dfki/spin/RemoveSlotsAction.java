/*
 * Implements @removeSlots. The first child is a variable whose bound contents are applied, and
 * every slot named by the remaining SlotNode children is removed from each resulting ObjectNode.
 * All results, objects or not, are returned in order.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class RemoveSlotsAction extends ActionFunctionNode {
    public RemoveSlotsAction() {
    }

    public String getName() {
        return "@removeSlots";
    }

    public TreeObject[] apply(TreeNode mother,TemplateMatcherMem mem,
                              ArrayList<WlTransition> transitions,
                              boolean fromInput) {
        ArrayList<TreeObject> result = new ArrayList<TreeObject>();
        TreeObject[] contents = mem.getVarLinked((VarNode)m_childNodes[0]);

        for (TreeObject content : contents) {
            // Each content is applied with null transitions. A null result adds nothing to the
            // output.
            TreeObject[] applied = content.apply(mother,mem,null,true);
            if (applied != null) {
                for (TreeObject to : applied) {
                    if (to instanceof ObjectNode) {
                        ObjectNode on = (ObjectNode)to;
                        for (int i = 1; i < m_childNodes.length; i++) {
                            on.removeSlot(((SlotNode)m_childNodes[i]).getName());
                        }
                    }
                    result.add(to);
                }
            }
        }
        return result.toArray(new TreeObject[result.size()]);
    }

    public TreeObject getReturnObject() {
        return m_childNodes[0];
    }
}
