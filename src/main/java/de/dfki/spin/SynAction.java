/*
 * Implements the "@syn" action: it gathers the objects linked to the variable children, intersects
 * their morphologies into one result and returns each resulting morphology string as a ValueLeaf.
 * An optional trailing value child acts as a selector that is passed to asStrings.
 */
package de.dfki.spin;

import java.util.ArrayList;

class SynAction extends ActionFunctionNode {

    public String getName() {
        return "@syn";
    }
    
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        ArrayList<TreeObject> collectedObjects = new ArrayList<TreeObject>();
        int len = m_childNodes.length;
        boolean hasSelector = false;
        // Only a trailing ValueLeaf is taken as the selector and excluded from the loop; each
        // other child is cast to VarNode.
        if (len>0 && m_childNodes[len-1] instanceof ValueLeaf) {
            len--;
            hasSelector = true;
        }
        for (int i=0; i<len; i++) {
            TreeObject[] tmp = mem.getVarLinked((VarNode) m_childNodes[i]);
            if (tmp != null) {
                for (TreeObject to : tmp) {
                    collectedObjects.add(to);
                }
            }
        }
        Morphology resultMorph = new Morphology();
        for (TreeObject to : collectedObjects) {
            Morphology morph = null;
            // An object's "syn" slot strings define its morphology when present; otherwise the
            // morphologies of its word-lattice transitions' lexical entries are intersected.
            if (to instanceof ObjectNode) {
                String[] morphStrings = ((ObjectNode)to).getSlotValuesAsStrings("syn");
                if (morphStrings == null || morphStrings.length == 0) {
                    morph = new Morphology();
                    WlTransition[] trans = ((ObjectNode)to).getWlTransitions(false);
                    for (WlTransition wt : trans) {
                        if (wt.getLex().getMorphology() != null) {
                            morph.intersect(wt.getLex().getMorphology(), wt.getLex().getPos(), null);
                        }
                    }
                }
                else {
                    morph = new Morphology(morphStrings);
                }
            }
            else if (to instanceof LexLeaf) {
                morph = ((LexLeaf) to).getLex().getMorphology();
            }
            // Objects that are neither ObjectNode nor LexLeaf pass a null morphology into the
            // intersection.
            resultMorph.intersect(morph, null, null);
        }
        String [] morphStrings;
        if (hasSelector) {
            morphStrings = resultMorph.asStrings(((ValueLeaf)m_childNodes[len]).getValue());
        }
        else {
            morphStrings = resultMorph.asStrings();
        }
        TreeObject[] results = new TreeObject[morphStrings.length];
        for (int i=0; i<morphStrings.length; i++) {
            results[i] = new ValueLeaf(morphStrings[i]);
        }
        return results;
    }

    /**
     * Returns a fresh ValueLeaf with fixed content, not one computed by apply.
     */
    public TreeObject getReturnObject() {
        return new ValueLeaf("dummy");
    }

}
