package de.dfki.spin;

/**
 * Common contract for Spin types: inheritance test, slot lookup per name space, and syntax info.
 */
abstract class AbstractSpinType {
    SpinTypeSystem m_sts;
    
    abstract boolean inheritsFrom(SpinType type);
    
    /**
     * Returns the SpinSlot with the given name in the given name space.
     */
    public abstract SpinSlot getSlot(String name, NameSpace ns);

    /**
     * Returns the syntax info of this SpinType.
     */
    abstract String getSynInfo();
}
