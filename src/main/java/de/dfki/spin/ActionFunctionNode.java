/*
 * Base for tree nodes that stand for a named function call. Subclasses supply the name, an apply
 * step that yields an array of result tree objects, and a return object that stands in for the
 * node when slots are type-checked. The comparison, hashing, sorting and matching operations
 * inherited from TreeNode all throw SpinException here, so calling them on such a node fails at
 * run time. Printing renders the node as a call over its child nodes.
 */
package de.dfki.spin;

import java.util.ArrayList;

public abstract class ActionFunctionNode extends TreeNode {
	
	
	abstract public String getName();

    abstract public TreeObject[] apply(TreeNode mother,
				TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput);

    abstract public TreeObject getReturnObject();

    /** not implemented functions */

    final  boolean equalsShallow(TreeObject input) {
	throw new SpinException (getClass().getName() +
	    "#equalsShallow not implemented");
    }
    final boolean equalsDeep(TreeObject input) {
	throw new SpinException (getClass().getName() +
	    "#equalsDeep not implemented");
    }

    final int sortClass() {
	throw new SpinException (getClass().getName() +
	    "#sortClass not implemented");
    }
    final int sortValue() {
	throw new SpinException (getClass().getName() +
	    "#sortValue not implemented");
    }
    final int computeHashCode() {
	throw new SpinException (getClass().getName() +
	    "sortValue not implemented");
    }
    final boolean matchObject(TreeObject input, TemplateMatcherMem mem,
	MatchInfo mi) {
	throw new SpinException (getClass().getName() +
		"#matchObject not available this: " + this);
    }
    boolean matchObjectShallowReverse(TreeObject input, TemplateMatcherMem mem) {
	throw new SpinException (getClass().getName() +
		"#matchObjectShallowReverse not available this: " + this);
    }

    final boolean matchObjectReverse(TreeObject input, TemplateMatcherMem mem,
				 MatchInfo mi) {
	throw new SpinException (getClass().getName() +
		"#matchObjectShallowReverse not available this: " + this);
    }

    /**
     * Accepts every slot without any check.
     */
    void checkIfValidObjectOrValue
	(SpinSlot slot,boolean sort) {
    }

    /**
     * Slot validity is judged by the return object, not by the node itself.
     */
    void checkIfValidSlot(SpinType type, boolean sort) {
      getReturnObject().checkIfValidSlot(type,sort);
    }

    /**
     * Emits name(child, child, ...); for example, name f with children a and null gives f(a, null)
     * after the prefix, with a missing child printed as null.
     */
    void print(StringBuffer sb) {
        printPrefix(sb);
	sb.append(getName());
	sb.append("(");
	for(int i = 0; i < m_childNodes.length; i++) {
	    if(m_childNodes[i] != null) {
		m_childNodes[i].print(sb);
	    } else {
		sb.append("null");
	    }
	    if(i + 1 < m_childNodes.length) sb.append(", ");
	}
	sb.append(")");
    }
}
