/*
 * An action function with no children that does nothing: apply yields null, its return object is
 * an AnyLeaf and its validity check always allows instantiation.
 */
package de.dfki.spin;

import java.util.ArrayList;

class NothingAction extends ActionFunctionNode {

    NothingAction() {
	m_childNodes = new TreeObject[0];
    }
    public String getName() { return "@nothing"; }

    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
	return null;
    }
    public TreeObject getReturnObject() {
	return new AnyLeaf();
    }
    // return: false -> no instantiation
    boolean checkIfValid(TreeNode mother, TopNode source, ConstraintNode[] constraints) {
	return true;
    }
}
