/*
 * Pairs an object node with two flags, printed as "F" and "B" after a tilde. One subsumes another
 * when its object subsumes the other's object and at least one flag is set in both; e.g. F against
 * FB subsumes, but F against B does not.
 */
package de.dfki.spin;

class ModObjectNode {

    private ObjectNode m_object;
    private boolean m_objectsInFront;
    private boolean m_objectsBehind;
    
    ModObjectNode(ObjectNode object, boolean objectsInFront, boolean objectsBehind) {
        m_object = object;
        m_objectsInFront = objectsInFront;
        m_objectsBehind = objectsBehind;
    }

    ObjectNode getObject() {
        return m_object;
    }
    
    boolean subsume(ModObjectNode mon2) {
        return m_object.subsume(mon2.m_object) &&
            ((m_objectsInFront && mon2.m_objectsInFront) || (m_objectsBehind && mon2.m_objectsBehind));
    }

    public String toString() {
        String s = "";
        if (m_objectsInFront) {
            s += "F";
        }
        if (m_objectsBehind) {
            s += "B";
        }
        return m_object + "~" + s;
    }
    
}
