/*
 * Keeps the registry of SpinTypes, indexed both by full name ("abbrev.name") and by local name,
 * together with namespaces, every slot's full name and a map from each type to its direct
 * subtypes. The no-argument constructor seeds the built-in root and helper types, and read() fills
 * the registry from a spinTypeSystem XML file. The m_spec flag decides whether looking up an
 * unknown name returns null or creates and registers a new placeholder type. After all reading is
 * done, updateAllTypes() must run once: it resolves each type, builds the subtype lists, turns
 * auto-creation off and copies SpinClassExtension slots into their targets.
 */
package de.dfki.spin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpinTypeSystem {
    /**
     * When true, getType creates and registers a new type for an unknown name instead of returning
     * null, so types can be referred to before they are defined.
     */
    boolean m_spec = false;
    HashMap<String,NameSpace> m_nameSpaces = new HashMap<String,NameSpace>();
    HashMap<String,SpinType> m_allTypesFullName;
    /**
     * A local name maps to null once two types with different full names share it, so a null value
     * marks an ambiguous name, while an absent key marks an unknown one.
     */
    HashMap<String,SpinType> m_allTypesLocalName;
    HashMap<SpinType,ArrayList<SpinType>> m_subTypes = new HashMap<SpinType,ArrayList<SpinType>>();
    HashSet<String> m_slotNames = new HashSet<String>();

    public SpinTypeSystem() {
        m_allTypesFullName = new HashMap<String,SpinType>();
        m_allTypesLocalName = new HashMap<String,SpinType>();
        // Object is the root type: it has no supertypes, compatible types or slots, and the other
        // built-in types name it as their only supertype.
        SpinType object = new SpinType(this, "Object");
        object.m_extends = new SpinType[0];
        object.m_compatibleWith = new SpinType[0];
        object.m_slots = new SpinSlot[0];
        addType(object);
        SpinAtomicType string = new SpinAtomicType(this, "String");
        addType(string);
        SpinAtomicType word = new SpinAtomicType(this, "Word");
        addType(word);
        SpinType extension = new SpinType(this, "SpinClassExtension", null, null, new SpinType[] {object});
        addType(extension);
        SpinType result = new SpinType(this, "_Result", null, null, new SpinType[] {object});
        addType(result);
        SpinType partialResult = new SpinType(this, "_PartialResult", null, null, new SpinType[] {object});
        addType(partialResult);
        getType("Object");
        // Auto-creation stays on after construction, so types that are referred to but not yet
        // defined get placeholders until updateAllTypes switches it off.
        m_spec = true;
    }
    
    public SpinTypeSystem(File spinTypesFile) {
        this();
        read(spinTypesFile);
        updateAllTypes();
    }
    
    public void read(File spinTypesFile) {
        Node node = XmlParser.parseFile(spinTypesFile);
        // Forward references inside the file create placeholder types while reading; the flag is
        // cleared again afterwards.
        m_spec = true;
        if (! node.getNodeName().equals("spinTypeSystem")) {
            throw new SpinException("SpinTypeSystem: tag spinTypeSystem expected");
        }
        read(node, null);
        m_spec = false;
    }

    /**
     * Walks the child elements recursively, skipping text and comment nodes; a namespace element's
     * children are read within that namespace, and any tag other than class, function or namespace
     * aborts with an exception.
     */
    void read(Node node, NameSpace nameSpace) {
        NodeList nl = node.getChildNodes();
        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.TEXT_NODE ||
                nl.item(i).getNodeType() == Node.COMMENT_NODE ) continue;
            if (nl.item(i).getNodeName().equals("class")) {
                SpinType.createFromDom(this, nl.item(i), nameSpace);
            }
            else if (nl.item(i).getNodeName().equals("function")) {
                SpinFunction.createFromDom(this, nl.item(i), nameSpace);
            }
            else if (nl.item(i).getNodeName().equals("namespace") || nl.item(i).getNodeName().equals("nameSpace")) {
                String name = ((Element)nl.item(i)).getAttribute("name");
                String abbrev = ((Element)nl.item(i)).getAttribute("abbrev");
                // getAttribute yields an empty string for a missing attribute
                if (abbrev == null || abbrev.length() == 0) {
                    abbrev = name;
                }
                // Namespaces are looked up by abbreviation, so several namespace blocks with the
                // same abbreviation add to one shared NameSpace object.
                NameSpace newNameSpace = getNameSpace(abbrev);
                if (newNameSpace == null) {
                    newNameSpace = new NameSpace(name, abbrev);
                    addNameSpace(newNameSpace);
                }
                read(nl.item(i), newNameSpace);
            }
            else {
                throw new SpinException("SpinTypeSystem: tag class or function expected");
            }
        }
    }

    public void setAutomaticTypeConstruction(boolean value) {
        m_spec = value;
    }
    
    public SpinType[] getAllTypes() {
        return m_allTypesFullName.values().toArray(new SpinType[m_allTypesFullName.size()]);
    }

    public SpinType[] getAllReferredTypes() {
        Collection<SpinType> types = m_allTypesFullName.values();
        ArrayList<SpinType> result = new ArrayList();
        for (SpinType type : types) {
            if (type.isUsed()) {
                result.add(type);
            }
        }
        return result.toArray(new SpinType[result.size()]);
    }
    
    /**
     * Looks up the full name first, then the unambiguous local name, and only then creates a new
     * type without a namespace if m_spec is set. Example: with "a.Foo" and "b.Foo" registered,
     * getType("Foo") finds the null local entry, so it returns null or, with m_spec on, registers
     * a new type "Foo".
     */
    public SpinType getType(String name) {
        SpinType st = m_allTypesFullName.get(name);
        if (st == null) {
            st = m_allTypesLocalName.get(name);
        }
        if (st == null && m_spec) {
            st = new SpinType(this, name);
            addType(st);
        }
        return  st;
    }

    /**
     * Only the full name is checked here; the local-name index is not used for namespaced lookups.
     */
    public SpinType getType(String name, NameSpace nameSpace) {
        SpinType st = m_allTypesFullName.get(getFullName(name, nameSpace));
        if (st == null && m_spec) {
            st = new SpinType(this, name, nameSpace, null, null);
            addType(st);
        }
        return  st;
    }
    
    /**
     * A type may replace an existing entry only if that entry is not yet defined (a placeholder);
     * redefining a defined type throws.
     */
    public void addType(SpinType type) {
        SpinType old = m_allTypesFullName.get(type.getFullName());
        if (old != null && old.isDefined()) {
            throw new SpinException("class with name " + type.getFullName() + " already exists");
        }
        m_allTypesFullName.put(type.getFullName(), type);
        // A local name becomes ambiguous (null) if it already is, or if it currently belongs to a
        // different full name; re-adding the same full name keeps the entry usable. Example:
        // adding "a.Foo" and then "b.Foo" stores null under "Foo".
        if (m_allTypesLocalName.containsKey(type.getName()) &&
            (m_allTypesLocalName.get(type.getName()) == null ||
             ! m_allTypesLocalName.get(type.getName()).getFullName().equals(type.getFullName()))) {
            m_allTypesLocalName.put(type.getName(), null);
        }
        else {
            m_allTypesLocalName.put(type.getName(), type);
        }
    }

    /**
     * Registering the same object twice is a no-op, but a different namespace with an abbreviation
     * that is already in use throws.
     */
    public void addNameSpace(NameSpace nameSpace) {
        NameSpace ex = m_nameSpaces.get(nameSpace.getAbbreviation());
        if (ex != null && ex != nameSpace) {
            throw new SpinException("the namespaces " + ex.getName() + " and " +
                                    nameSpace.getName() + " have same abbreviation " +
                                    nameSpace.getAbbreviation());
        }
        if (ex == null) {
            m_nameSpaces.put(nameSpace.getAbbreviation(), nameSpace);
        }
    }

    public NameSpace getNameSpace(String abbreviation) {
        return m_nameSpaces.get(abbreviation);
    }
    
    /**
     * Each type's updateTypes runs in the first pass, so the direct supertypes are resolved before
     * the second pass builds the subtype lists from them.
     */
    public void updateAllTypes() {
        for (SpinType type : getAllTypes()) {
            for (SpinSlot slot : type.m_slots) {
                m_slotNames.add(slot.getFullName());
            }
            type.updateTypes();
        }
        for (SpinType type : getAllTypes()) {
            for (SpinType supertype : type.getDirectSupertypes()) {
                ArrayList<SpinType> list = m_subTypes.get(supertype);
                if (list == null) {
                    list = new ArrayList<SpinType>();
                    m_subTypes.put(supertype, list);
                }
                list.add(type);
            }
        }
        // Auto-creation ends here, so later lookups of unknown names return null.
        m_spec = false;
        considerSpinClassExtension();
    }
    
    /**
     * For each type inheriting from SpinClassExtension, its direct slots are added to each of its
     * other direct supertypes. Example: if X extends SpinClassExtension and Foo and declares slot
     * s, Foo gains s.
     */
    void considerSpinClassExtension() {
        SpinType extension = getType("SpinClassExtension");
        for (SpinType type : getAllTypes()) {
            if (type.inheritsFrom(extension)) {
                for (SpinType supertype : type.m_extends) {
                    if (supertype != extension) {
                        for (SpinSlot slot : type.getAllDirectSlots()) {
                            supertype.addSlot(slot);
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: namespace abbreviation "ns" and name "Foo" give "ns.Foo"; without a namespace the
     * plain name is the full name.
     */
    String getFullName(String name, NameSpace nameSpace) {
        if (nameSpace != null) {
            return nameSpace.getAbbreviation() + "." + name;
        }
        else {
            return name;
        }
    }

    public boolean isSlotName(String slotName) {
        return m_slotNames.contains(slotName);
    }
        
    public String toString() {
        StringBuffer sb = new StringBuffer();
        SpinType[] types = getAllTypes();
        for (int i=0; i<types.length; i++) {
            sb.append(types[i]).append("\n");
        }
        return sb.toString();
    }

    boolean isSlot(SpinType mother, String name) {
        return mother.isSlot(name);
    }

}
