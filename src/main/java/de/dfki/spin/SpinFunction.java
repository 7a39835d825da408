/*
 * Represents a function type loaded from a DOM element: attributes supply the name, supertypes,
 * compatible types, part of speech and either a return type or return-type slots, and child
 * elements supply the slots. Once built, the function is registered with the type system.
 * Afterwards, inheritance, syntactic info, slot lookup and type resolution delegate largely to the
 * return type when one is set, so these behave like the return type plus the function's own slots.
 */
package de.dfki.spin;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpinFunction extends SpinType {
    SpinType m_returnType;
    String m_returnTypeSlots[];
    
    /**
     * Reads attributes in a fixed order and throws if the element has both returnType and
     * returnTypeSlots; the type is added to the type system only after all slots are read, so a
     * failed element is not registered.
     */
    static void createFromDom(SpinTypeSystem sts, Node node, NameSpace nameSpace) {
        NodeList nl;
        Attr attr;
        
        attr = (Attr) node.getAttributes().getNamedItem("name");
        SpinFunction sf = new SpinFunction(sts, attr.getValue());
        sf.m_nameSpace = nameSpace;
        
        attr = (Attr) node.getAttributes().getNamedItem("extends");
        if (attr != null) {
           // The extends list is comma-separated; without it the function extends "Object".
           String[] extendTypes = Helpers.splitString(attr.getValue(), ",");
           sf.m_extends = new SpinType[extendTypes.length];
           for (int i = 0; i < extendTypes.length; i++)
             sf.m_extends[i] = sts.getType(extendTypes[i]); 
        } else {
          sf.m_extends = new SpinType[] { sts.getType("Object") };
        }
           
        attr = (Attr) node.getAttributes().getNamedItem("compatibleWith");
        if (attr != null) {
           final String[] compatibleWith = Helpers.splitString(attr.getValue(), ",");
           sf.m_compatibleWith = new SpinType[compatibleWith.length];
           for (int i = 0; i < compatibleWith.length; i++)
             sf.m_compatibleWith[i] = sts.getType(compatibleWith[i]); 
        } else {
          sf.m_compatibleWith = new SpinType[0];
        }

        attr = (Attr) node.getAttributes().getNamedItem("pos");
        if (attr != null)
           sf.m_synInfo = attr.getValue();
        
        attr = (Attr) node.getAttributes().getNamedItem("returnType");
        if (attr != null) {
           sf.m_returnType = sts.getType(attr.getValue());
        }
        
        attr = (Attr) node.getAttributes().getNamedItem("returnTypeSlots");
        if (attr != null) {
          sf.m_returnTypeSlots = Helpers.splitString(attr.getValue(), ",");
          if (sf.m_returnType != null) {
            // Checked after the return type is read, so this fires whenever both attributes are
            // present.
            throw new SpinException("function "+sf.m_name+" has returnType ("+sf.m_returnType+
                "and returnTypeSlot ("+sf.m_returnTypeSlots[0]+") defined, this is not allowed");
          }
        }
        
        nl = node.getChildNodes();
        ArrayList slots = new ArrayList();
        for (int i = 0; i < nl.getLength(); i++) {
            // Text and comment nodes between elements are skipped; any other element besides field
            // or slot aborts loading.
            if (nl.item(i).getNodeType() != Node.TEXT_NODE && nl.item(i).getNodeType() != Node.COMMENT_NODE) {
              if (nl.item(i).getNodeName().equals("field") || nl.item(i).getNodeName().equals("slot"))
                slots.add(SpinSlot.createFromDom(sf, nl.item(i), nameSpace));
              else {
                throw new SpinException("tag slot or field expected");
              }
            }
        }
        sf.m_slots = (SpinSlot[]) slots.toArray(new SpinSlot[slots.size()]);
        sts.addType(sf);
    }
    
    SpinFunction(SpinTypeSystem sts, String name) {
        super(sts, name);
    }
    
    public int hashCode() {
      // Adds the return type's hash, or 0 when there is none, keeping it consistent with equals,
      // which also compares the return types with null treated as equal only to null.
      return super.hashCode() + (m_returnType != null ? m_returnType.hashCode() : 0);
    }

    public boolean equals(Object o) {
      if (o instanceof SpinFunction && super.equals(o) && 
          (m_returnType == null ? ((SpinFunction) o).m_returnType == null
              : m_returnType.equals(((SpinFunction) o).m_returnType)))
        return true;
      else
        return false;
    }
    
    public boolean isFunction() {
      return true;
    }
    
    SpinType getType() {
      // A function's type is that of its return type; without a return type there is none.
      if (m_returnType != null)
        return m_returnType.getType();
      else
        return null;
    }
    
    public void setReturnType(SpinType returnType) {
      m_returnType = returnType;
    }
    
    public SpinType getReturnType() {
      return m_returnType;
    }
    
    public String[] getReturnTypeSlots() {
      return m_returnTypeSlots;
    }
    
    void updateTypes() {
      super.updateTypes();
      if (m_returnType != null) {
        // The return type is replaced by its resolved form after the base types are updated.
        m_returnType = m_returnType.updateType();
      }
    }

    public boolean inheritsFrom(SpinType sc) {
      // A function inherits from a function of the same name; otherwise only its return type
      // decides, and a function without one inherits from nothing else.
      if (sc instanceof SpinFunction && m_name.equals(sc.m_name)) {
        return true;
      }
      if (m_returnType == null)
        return false;
      else
        return m_returnType.inheritsFrom(sc);
    }
    
    String getSynInfo() {
      // Requires a return type; syntactic info comes from it, not from the pos attribute stored on
      // this function.
      return m_returnType.getSynInfo();
    }
    
    void getAllSlots(ArrayList<SpinSlot> slots, boolean checkSuperTypes) {
        super.getAllSlots(slots, checkSuperTypes);
        // Slots of the return type, if there is one, are appended after the function's own.
        if (m_returnType != null)
          m_returnType.getAllSlots(slots, checkSuperTypes);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("function ").append(m_name);
        if (m_extends != null && m_extends.length > 0) {
          sb.append(" extends");
          for (int i = 0; i < m_extends.length; i++)
             sb.append(" ").append(m_extends[i].m_name);
        }
        if (m_compatibleWith != null && m_compatibleWith.length > 0) {
          sb.append(" compatibleWith");
          for (int i = 0; i < m_compatibleWith.length; i++)
             sb.append(" ").append(m_compatibleWith[i].m_name);
        }
        if (m_returnType != null)
          sb.append(" returnType ").append(m_returnType.m_name);
        sb.append("\n");
        if (m_slots != null && m_slots.length > 0) {
            for (int i = 0; i < m_slots.length; i++) {
                sb.append("   ").append(m_slots[i]).append("\n");
            }
        } else {
            sb.append("   no slots\n");
        }
        return sb.toString();
    }
}
