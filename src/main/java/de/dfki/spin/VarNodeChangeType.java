/*
 * Variable node that retypes each copied object node to a fixed subtype while its content is
 * applied; other content keeps its type, and a type that does not inherit raises an exception.
 */
package de.dfki.spin;

class VarNodeChangeType extends VarNode {

	SpinType m_newType;

	VarNodeChangeType (String name, SpinType newType) {
		super (name, newType.getSpinTypeSystem (), false);

		m_newType = newType; 
	}

	void changeType (TreeObject to) {

		if (to instanceof ObjectNode) {
			ObjectNode on = (ObjectNode) to;

			// change the type of the current object node
			if (m_newType.inheritsFrom (on.getType ()))
				on.setType (m_newType);
			else
				throw new SpinException ("changing types for " + on  + " failed: " +
							 m_newType + " does not inherit from " + 
							 on.getType ());
		}
	}
}
