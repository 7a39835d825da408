/*
 * Conditional action taking exactly four children: two variables whose first bound values are
 * compared deeply, then the branch applied when they are equal and the branch applied otherwise.
 */
package de.dfki.spin;

import java.util.ArrayList;

class EqualAction extends ActionFunctionNode {

    public String getName() {
        return "@equal";
    }

    public TreeObject [] apply (TreeNode motherNode, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        if (m_childNodes.length != 4) {
            throw new SpinException ("EqualAction: no correct number of arguments!");
        }
        TreeObject to = m_childNodes[0];
        if (! (to instanceof VarNode)) {
            throw new SpinException ("EqualAction: arg 1 is no VarNode: " + to);
        }
        // Only the first object bound to each variable takes part in the comparison.
        TreeObject[] obj = mem.getVarLinked((VarNode)to);
        TreeObject equal1 = obj[0];

        to = m_childNodes[1];
        if (! (to instanceof VarNode)) {
            throw new SpinException ("EqualAction: arg 2 is no VarNode: " + to);
        }
        obj = mem.getVarLinked((VarNode)to);
        TreeObject equal2 = obj[0];

        if (equal1.equalsDeep(equal2)) {
            return m_childNodes[2].apply(motherNode, mem, transitions, fromInput);
        } else {
            return m_childNodes[3].apply(motherNode, mem, transitions, fromInput);
        }
    }

    /**
     * Returns the fourth child, the branch for unequal values.
     */
    public TreeObject getReturnObject () {
        return m_childNodes[3];
    }

    boolean checkIfValid (TreeNode mother, TopNode topNode, ConstraintNode[] constraints) {
        return true;
    }
}
