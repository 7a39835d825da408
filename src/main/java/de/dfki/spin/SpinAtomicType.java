/*
 * Represents an atomic value type that is always defined, has nothing to resolve, and counts as a
 * subtype of "Object" and of every atomic type.
 */
package de.dfki.spin;

public class SpinAtomicType extends SpinType {
    SpinAtomicType(SpinTypeSystem sts, String name) {
        super(sts, name);
    }

    boolean isDefined() {
      return true;
    }

    void updateTypes() {
    }

    public boolean inheritsFrom(SpinType sc) {
      if (sc.m_name.equals("Object") || sc instanceof SpinAtomicType)
        return true;
      else
        return false;
    }
    
    public String toString() {
        return "atomic class "+m_name;
    }
}
