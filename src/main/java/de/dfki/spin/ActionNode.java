/*
 * Abstract base for the "@"-named actions of the Spin tree: create builds the subclass for a given
 * action name, subclasses implement getName, apply and getReturnObject, validation checks go to
 * the returned object, and print writes the action in call syntax. The comparison, sorting,
 * hashing and matching hooks inherited from TreeNode are overridden to throw SpinException, so
 * action nodes cannot be compared or matched like ordinary tree objects.
 */
package de.dfki.spin;

import java.util.Vector;

/**
 * Base class for all Spin actions. For each Spin action there is an own subclass of ActionNode.
 * Each action has a method `apply`, which executes the action.
 */
abstract class ActionNode extends TreeNode
{
    public abstract String getName();
    public abstract TreeObject[] apply(TreeNode parent, TemplateMatcherMem mem, Vector exceptions, boolean onlyClassCheck);

    /**
     * Returns the TreeObject resulting from this action.
     */
    public abstract TreeObject getReturnObject();
    /**
     * These overrides are final, so no subclass can turn them back on; any call fails with a
     * SpinException carrying the concrete class name.
     */
    final boolean equalsShallow(TreeObject treeObject){ throw new SpinException(getClass().getName()+"#equalsShallow not implemented");}
    final boolean equalsDeep(TreeObject treeObject){ throw new SpinException(getClass().getName() +"#equalsDeep not implemented");}
    final int sortClass(){ throw new SpinException(getClass().getName() + "#sortClass not implemented");}
    final int sortValue(){ throw new SpinException(getClass().getName() + "#sortValue not implemented");}
    final int computeHashCode(){ throw new SpinException(getClass().getName() + "sortValue not implemented");}
    final boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi){ throw new SpinException(getClass().getName() + "#matchObject not available this: " + this);}
    /**
     * Unlike its neighbours this one is not final, so a subclass may override it; the default
     * still throws.
     */
    boolean matchObjectShallowReverse(TreeObject o, TemplateMatcherMem mem){throw new SpinException(getClass().getName() + "#matchObjectShallowReverse not available this: " + this);}
    final boolean matchObjectReverse(TreeObject o, TemplateMatcherMem mem, MatchInfo mi){ throw new SpinException(getClass().getName() + "#matchObjectShallowReverse not available this: " + this);}
    static ActionNode create(String name) {
    	if (name.equals("@if")) {
    		return new IfAction();
        }else if (name.equals("@exchange")) {
        	return new ExchangeAction();
        }else if (name.equals("@syn")) {
        	return new SynAction();
        }else if (name.equals("@genSymbol")) {
        	return new GenSymbolAction();
        }else if (name.equals("@genSlot")) {
        	return new GenSlotAction();
        }else if (name.equals("@removeSlots")) {
        	return new RemoveSlotsAction();
        }else if (name.equals("@nothing")) {
			return new NothingAction();
		} else if (name.equals("@concat")) {
			return new ConcatAction();
		} else if (name.equals("@date")) {
			return new DateAction();
		} else if (name.equals("@first")) {
			return new FirstAction();
		} else if (name.equals("@rest")) {
			return new RestAction();
		}else if (name.equals("@toUpperCase")) {
			return new ToUpperCaseAction();
		}else if (name.equals("@throwException")) {
			return new ThrowExceptionAction();
		}else if (name.equals("@translation")) {
			return new TranslationAction();
		}else if (name.equals("@equal")) {
            return new EqualAction();
        }
		return null;
    }
	/**
	 * Both checks go through getReturnObject, so it must return a non-null object before
	 * validation runs.
	 */
	void checkIfValidObjectOrValue(SpinSlot slot, boolean onlyClassCheck) {
		getReturnObject().checkIfValidObjectOrValue(slot, onlyClassCheck);
	}
	void checkIfValidSlot(SpinType type, boolean onlyClassCheck) {
		getReturnObject().checkIfValidSlot(type, onlyClassCheck);
	}
	void print(StringBuffer sb) {
		printPrefix(sb);
		sb.append(getName());
        sb.append("(");
        for (int i=0; i<m_childNodes.length; i++) {
            if (m_childNodes[i]!=null) {
                m_childNodes[i].print(sb);
            } else {
                sb.append("null");
            }
            // The i+1 test leaves out the separator after the last child.
            if (i+1<m_childNodes.length) {
                sb.append(", ");
            }
        }
        sb.append(")");
	}
}
