package de.dfki.spin;

import java.util.HashSet;

/**
 * This class implements value leaf nodes, which contain string values.
 */
public class ValueLeaf extends TreeLeaf {
    String m_value;
    // information object that is attached to the leaf node
    Object m_infoObject;

    public ValueLeaf(String value) {
        m_value = value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }

    public int getValueAsInt() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException nfe) {
            throw new SpinException(nfe);
        }
    }

    /**
     * Sets the information object that is attached to the leaf node.
     */
    public void setInfoObject(Object infoObject) {
        m_infoObject = infoObject;
    }

    /**
     * Gets the information object that is attached to the leaf node.
     */
    public Object getInfoObject() {
        return m_infoObject;
    }

    /**
     * order class of value leaf nodes.
     */
    int sortClass() {
        return c_valueLeafClass;
    }

    /**
     * order of value leaf nodes within their class: the hash code of their value string.
     */
    int sortValue() {
        // m_value must not be null here, or a NullPointerException is thrown. Equal strings give
        // equal sort values, though hash collisions can tie different strings.
        return m_value.hashCode();
    }

    /**
     * equals-functionality: equality through string equality. A missing value matches every value, and two values
     * both starting with "X" are considered equal.
     */
    boolean equalsShallow(TreeObject o) {
        if (!(o instanceof ValueLeaf))
            return false;

        ValueLeaf vl = (ValueLeaf) o;
        // A null value on either side acts as a wildcard and matches anything. vl is never null
        // after the instanceof check.
        if (vl == null || vl.m_value == null) {
            return true;
        } else if (m_value == null) {
            return true;
        } else {
            if (!m_value.equals(vl.m_value)) {
                // Different values still match when both start with "X".
                if ((m_value.startsWith("X")) && (vl.m_value.startsWith("X")))
                    return true;
                else
                    return false;
            } else
                return true;
        }
    }

    /**
     * A value leaf node matches an object if both are shallowly equal.
     */
    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        return equalsShallow(o);
    }

    /**
     * Consistent with the wildcard rule: a null value hashes to 0.
     */
    int computeHashCode() {
        if (m_value != null)
            return m_value.hashCode();
        else
            return 0;
    }

    /**
     * Prints the prefix of this node followed by its value.
     */
    void print(StringBuffer sb) {
        printPrefix(sb);
        if (m_value == null) {
            sb.append("anyValue()");
        } else {
            sb.append(m_value);
        }
    }

    /**
     * Subsumption is not available for value leaf nodes.
     */
    boolean subsume(TreeObject to2) {
        throw new SpinException("ValueLeaf#subsume(): not available " + this);
    }

    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        if (slot == null) {
            throw new CheckException("value " + this + " is not allowed on top level");
        } else {
            SpinType[] range = slot.getRanges();

            boolean found = false;
            // Accepted when at least one range type of the slot is atomic.
            for (SpinType type : range) {
                if (type instanceof SpinAtomicType)
                    found = true;
            }

            if (!found) {
                throw new CheckException(slot.createTypeErrorMessage(this));
            }
        }
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        throw new CheckException("slot expected, but got value " + this);
    }

    boolean compatibleWith(TreeObject gO) {
        Debug.println("ValueLeaf#compatibleWith " + this + " gO: " + gO);
        boolean result = false;
        if (gO instanceof ValueLeaf)
            result = (m_value == null || m_value.equals(((ValueLeaf) gO).m_value));

        Debug.println("  return: " + result);
        return result;

    }

    public void printIndented(StringBuffer sb, int level, HashSet<ObjectNode> processed) {
        if (m_value != null) {
            String value = m_value;
            // Embedded double quotes are escaped so the quoted output stays well formed. A null
            // value prints nothing.
            value = Helpers.replaceInString(value, "\"", "\\\"");

            sb.append("\"").append(value).append("\"");
        }
    }
}
