package de.dfki.spin;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A concept of the type system; equality and hash use only the name and the name-space identity,
 * not supertypes or slots.
 */
public class SpinType implements Cloneable {

	static final SpinType[]  	EMPTY_ARRAY = new SpinType[0];
	static final String 	 	c_defaultSynInfo = "NN";
	
	SpinTypeSystem				m_sts;
	String 				  		m_name;
	NameSpace                   m_nameSpace;
	Object                      m_infoObject;
	
	String           			m_synInfo = null;				// part of speech
	boolean 			 		m_relevantForSegmentation;	// relevant for segmentation
	int                         m_depth = -1;
	boolean                     m_nameSpaceRequired = true;
	SpinType[]  				m_extends; 					    // super concepts
	/**
	 * Starts empty rather than null, so inheritsFrom can loop over it without a check.
	 */
	SpinType[] 		     		m_compatibleWith =  EMPTY_ARRAY; // types this type is compatible with
	SpinSlot[] 				    m_slots = SpinSlot.EMPTY_ARRAY;  // defined slots
	boolean						m_used;

	
	/**
	 * Create a new abstract concept
	 * @param sts the type system this concept belongs to
	 * @param name of this abstract concept
	 */
	public SpinType(SpinTypeSystem sts, String name) 
	{
		this(sts, name, null, null, null);
	}
	
	public SpinType(SpinTypeSystem sts, String name, NameSpace nameSpace, Object infoObject, SpinType[] superTypes)
	{
		m_sts 			= sts;
		m_name        	= name;
		m_nameSpace  	= nameSpace;
		m_infoObject 	= infoObject;
		m_extends 		= superTypes;
	}
	
	public int hashCode() {
		if (m_nameSpace != null)
			return m_name.hashCode() + m_nameSpace.hashCode();
		else
			return m_name.hashCode();
	}
	
	
	public boolean equals(Object o) {
		// Name spaces are compared by reference, so equal-looking name spaces that are different
		// objects give unequal types.
		if (o instanceof SpinType && m_name.equals(((SpinType)o).m_name) && 
			m_nameSpace == ((SpinType)o).m_nameSpace)
			return true;
		else
			return false;
	}

	/**
	 * Create the abstract concept specified by the given XML-document and add is to sts
	 * @param sts the concept to which this concept should be added
	 * @param node the DOM-Node with specification from the XML-file
	 */
	static void createFromDom(SpinTypeSystem sts, Node node, NameSpace nameSpace)
	{
		// read concept name
		Attr attr 			= (Attr) node.getAttributes().getNamedItem("name");
		// The name attribute is required; a missing one causes a NullPointerException.
		SpinType st 			= new SpinType(sts, attr.getValue());
		st.m_nameSpace = nameSpace;
		
		//-- super types
		attr = (Attr) node.getAttributes().getNamedItem("extends");
		if (attr != null)
		{
			String[] extendTypes = Helpers.splitString(attr.getValue(), ",");
			st.m_extends = new SpinType[extendTypes.length];
			for (int i = 0; i < extendTypes.length; ++i)
				st.m_extends[i] = sts.getType(extendTypes[i]);
		}
		else
		{
			// default supertype
			st.m_extends = new SpinType[] {sts.getType("Object")};
		}
		
		//-- compatibleWith
		attr 				= (Attr) node.getAttributes().getNamedItem("compatibleWith");
		if (attr != null)
		{
			String[] compatible = Helpers.splitString(attr.getValue(), ",");
			st.m_compatibleWith = new SpinType[compatible.length];
			for (int i = 0; i < compatible.length; ++i)
				st.m_compatibleWith[i] = sts.getType(compatible[i]);
		}
		else
			st.m_compatibleWith = new SpinType[0];
		
	   //--- synInfo
		attr = (Attr)node.getAttributes().getNamedItem("pos");
		if (attr != null)
			st.m_synInfo = attr.getValue();

        // --- slots
        // walk through the child nodes to find slot definitions.
        NodeList nl = node.getChildNodes();
        ArrayList<SpinSlot> slots = new ArrayList<SpinSlot>();
        
        for (int i = 0; i < nl.getLength(); ++i) 
        {
            // Whitespace and comments between children are skipped; any other element besides
            // field or slot aborts the read.
            if (nl.item(i).getNodeType() == Node.TEXT_NODE ||
                nl.item(i).getNodeType() == Node.COMMENT_NODE)
                continue;

            if (nl.item(i).getNodeName().equals("field") || nl.item(i).getNodeName().equals("slot"))
                slots.add(SpinSlot.createFromDom(st, nl.item(i), nameSpace));
            else
            throw new SpinException("tag slot or field expected");
        }
        
        st.m_slots = slots.toArray(new SpinSlot[slots.size()]);
        // The type is registered only after all its slots are built, so a failing slot leaves no
        // half-read type behind.
        sts.addType(st);
        
	} // createFromDom
	
	
	SpinType copy()
	{
		SpinType result = null;
		// A clone failure ends the process; the clone is shallow and shares its arrays with the
		// original.
		try {result = (SpinType) clone();} catch (Exception e) {e.printStackTrace(System.err); System.exit(1);}
		return result;
	}
	
	
	public String getName() 
	{
		return m_name;
	}

	public NameSpace getNameSpace()
	{
		return m_nameSpace;
	}
	
	
	public Object getInfoObject()
	{
		return m_infoObject;
	}
	
	public String getFullName() 
	{
		return m_sts.getFullName(m_name, m_nameSpace);
	}
	
	String getUniqueName()
	{
		return m_nameSpaceRequired ? getFullName() : getName();
	}

	
	/**
	 * Copies into a one-longer array; m_extends must be non-null here.
	 */
	public void addSupertype(SpinType supertype)
	{
		SpinType[] tmp = new SpinType[m_extends.length + 1];
		System.arraycopy(m_extends, 0, tmp, 0, m_extends.length);
		tmp[tmp.length - 1] = supertype;
		m_extends = tmp;
	}
	
	/**
	 * Checks if this abstract concept was defined, or only declared
	 * @return false, if only declared, else true
	 */
	boolean isDefined() {
		// A type referenced before its definition was read has null m_extends and counts as
		// declared only.
		if (m_extends != null)
			return true;
		else
			return false;
	}
	
	//----------
	//-- Slots
	//----------
	public void addSlot(String name, NameSpace nameSpace, Object infoObject, SpinType[] ranges, String[] properties) 
	{	if (m_slots == null)
			m_slots = new SpinSlot[1];
		else 
		{
			SpinSlot[] tmp = new SpinSlot[m_slots.length + 1];
			System.arraycopy(m_slots, 0, tmp, 0, m_slots.length);
			m_slots = tmp;
		}
		m_slots[m_slots.length - 1] = new SpinSlot(name, nameSpace, infoObject, this, ranges, properties);
	}
	
	public void addSlot(SpinSlot slot) 
	{	
		addSlot(slot.m_name, slot.m_nameSpace, slot.m_infoObject, slot.m_ranges, slot.m_properties);
	}
	
	boolean isFunction() 
	{
		return false;
	}

	SpinType getType() 
	{
		return this;
	}
	
	public SpinTypeSystem getSpinTypeSystem()
	{
		return m_sts;
	}

	//----------
	void setUsed(boolean value)
	{
		m_used = value;
	}
	
	boolean isUsed()
	{
		return m_used;
	}
	
	/**
	 * Searches the slot with the given name in this concept and its super concepts.
	 * @return the found slot, or null
	 */
	private SpinSlot getSlot(String slotName, NameSpace nameSpace, boolean ignoreNameSpace)
	{
		// check my slots. If slotName and nameSpace are equal to the slot SpinType names, return it
		for (int i = 0; i < m_slots.length; ++i)		
			if (m_slots[i].getName() != null   					  &&
				m_slots[i].getName().equals(slotName)             &&
				(ignoreNameSpace || m_slots[i].getNameSpace() == nameSpace))
				return m_slots[i];
		
		// check slots of super concepts
		for (int i = 0; i < m_extends.length; ++i)
		{
			SpinSlot s = m_extends[i].getSlot(slotName, nameSpace, ignoreNameSpace);
			if (s != null)
				return s;
		}
		return null;
		
	}
	
	public SpinSlot getSlot(String name, NameSpace nameSpace)
	{
		return getSlot(name, nameSpace, false);
	}
	
	public SpinSlot getSlot(String name)
	{
		return getSlot(name, null, true);
	}
	
	/**
	 * Returns all slots of this concept and all of its super concepts.
	 * @return an array of slots
	 */
	public SpinSlot[] getAllSlots() {
		ArrayList<SpinSlot> slots = new ArrayList<SpinSlot>();
        getAllSlots(slots, true);
		return slots.toArray(new SpinSlot[slots.size()]);
	}
	
	/**
	 * Returns the slots defined directly in this concept.
	 * @return an array of slots
	 */
	public SpinSlot[] getAllDirectSlots() {
		ArrayList<SpinSlot> slots = new ArrayList<SpinSlot>();
        getAllSlots(slots, false);
		return slots.toArray(new SpinSlot[slots.size()]);
	}

	
	/**
	 * Returns all slots of this concept and all of its super concepts.
	 * @param slots ArrayList to which the slots should be added
	 * @param checkSuperTypes if set, check also super types 
	 */
	void getAllSlots(ArrayList<SpinSlot> slots, boolean checkSuperTypes) {
		// A declared-only type has no supertypes to walk, so listing its slots fails.
		if (m_extends == null) {
			throw new SpinException("super type not defined: " + this);
		}
		
		if (checkSuperTypes) {
			// add slots of super concepts (recursive call)
			for (SpinType type : m_extends) 
				type.getAllSlots(slots, true);
		}
		// add my slots
		for (SpinSlot slot : m_slots) 
			slots.add(slot);
	}
	
	/**
	 * After reading the slot definitions, we have only declared abstract concepts which are used to define slots.
	 * Here we now search for all declared abstract concepts their definitions
	 * @return the found class
	 * @throws SpinException if a class, which is used to define a slot, was not defined.
	 */
	SpinType updateType() 
	{
		// Swaps a declared placeholder for the defined type of the same name and name space.
		SpinType st = m_sts.getType(m_name, m_nameSpace);
		if (st != null && st.isDefined())
			return st;
		throw new SpinException("class or interface with name " + getFullName() + " not defined");
	}
	
	/**
	 * After reading the slot definitions, we have only declared abstract concepts which are used to define slots.
	 * Here we now search for all declared abstract concepts their definitions
	 */
	void updateTypes() 
	{
		// Errors are printed and swallowed, so one bad type leaves later fields of this type
		// unresolved without stopping the caller.
		try
		{
			if (m_extends == null) 
				System.out.println("m_extends is null: " + this);
			//		update super types
			for (int i = 0; i < m_extends.length; ++i) 
				m_extends[i] = m_extends[i].updateType();
			if (m_compatibleWith == null) 
				Debug.println(m_name);
			for (int i = 0; i < m_compatibleWith.length; ++i) 
				m_compatibleWith[i] = m_compatibleWith[i].updateType();

			// update slot ranges
			for (int i = 0; i < m_slots.length; ++i) 
				m_slots[i].updateTypes();
		}
		catch (Exception e)
		{
			e.printStackTrace(Debug.getPrintStream());
			Debug.println("updateTypes problem with " + this);
		}
	}
	
	/** goes recursively along the arcs in either forward ("x extends y") or
	 *  backward ("y isCompatibleWith x") direction, and returns true if the
	 *  end node is found.
	 */
	public boolean inheritsFrom(SpinType type)
	{
		// Compatibility arcs are followed like supertypes; a cycle of extends or compatibleWith
		// makes this recurse without end.
		if (type != null && this == type.getType())
			return true;
		for (int i = 0; i < m_extends.length; ++i) 
		{
			if (m_extends[i] == null) 
				Debug.println("m_extends[i] is null for " + this);
			if (m_extends[i].inheritsFrom(type)) 
				return true;
		}
		for (int i = 0; i < m_compatibleWith.length; ++i) 
		{
			if (m_compatibleWith[i].inheritsFrom(type)) 
				return true;
		}
		return false;
	}

	boolean isSlot(String slotName)
	{
		for (int i = 0; i < m_slots.length; ++i) 
			if (m_slots[i].m_name != null && m_slots[i].m_name.equals(slotName))
				return true;
		for (int i = 0; i < m_extends.length; ++i)
			if (m_extends[i].isSlot(slotName))
				return true;
		return false;
	}
	
	boolean isSlot(SpinType sv)
	{
		for (int i = 0; i < m_slots.length; ++i) 
			if (m_slots[i].m_name == null)
				for (int j = 0; j < m_slots[i].m_ranges.length; ++j)
					if (m_slots[i].m_ranges[j] == sv) 
						return m_slots[i].hasProperty("slot"); // slot has to be single (i.e. not multi)
		for (int i = 0; i < m_extends.length; ++i)
			if (m_extends[i].isSlot(sv))
				return true;
		return false;
	}

	/**
	 * Collects all SpinSlot instances which have the given type as range.
	 */
	SpinSlot[] getSlotsFor(SpinType type)
	{
		ArrayList<SpinSlot> result = new ArrayList<SpinSlot>();
		for (SpinSlot slot : m_slots)
		{
			for (SpinType range : slot.getRanges())
			{
				// Matches by equals, so a placeholder with the same name and name space also
				// matches.
				if (range != null && range.equals(type))
				{
					result.add(slot);
					break;
				}
			}
		}
		return result.toArray(new SpinSlot[result.size()]);
	}
	
	String getSynInfo()
	{
		if (m_synInfo != null)
			return m_synInfo;
		else
		{
			for (int i = 0; i < m_extends.length; ++i)
			{
				String synInfo = m_extends[i].getSynInfo();
				if (synInfo != null)
					return synInfo;
			}
			// When neither this type nor any ancestor sets pos, "NN" is used.
			return c_defaultSynInfo;
		}
	}
	
	
	public SpinType[] getDirectSupertypes()
	{
		return m_extends != null ? m_extends : new SpinType[0];
	}
	
	/**
	 * Returns the super concepts of this concept, the top-most concept first
	 * and this concept itself last.
	 */
	public SpinType[] getAllSupertypes()
	{
		ArrayList<SpinType> hierarchy = new ArrayList<SpinType>();
		getHierarchy(hierarchy);
		return hierarchy.toArray(new SpinType[hierarchy.size()]);

	}
	
	
	/**
	 * Fills the given ArrayList of types, which contains firstly the 
     * top-most concept, and at last this concept.
	 * @param hierarchy
	 */
	private void getHierarchy(ArrayList<SpinType> hierarchy)
	{
		// look at each super concept of this concept and put them in 
		// the hierarchy list (from left (top-most) to right (bottom))
		if (m_extends != null)
		{
			for (SpinType superclass : m_extends)
			{
				if (superclass != null)
					superclass.getHierarchy(hierarchy);

			}
		}

		// after insertion of all super concepts, put this concept itself,
		// unless another path has put it there already
		if (!hierarchy.contains(this))
			hierarchy.add(this);

	}

	/**
	 * Returns all subconcepts of this concept.
	 */
	public ArrayList<SpinType> getAllSubtypes()
	{
		ArrayList<SpinType> result = new ArrayList<SpinType>();
		getAllSubTypes(result);
		return result;
	}

	/**
	 * Fills the given ArrayList of types, which contains all subconcepts.
	 * @param list
	 */
	private void getAllSubTypes(ArrayList<SpinType> list)
	{
		// look at each subclass of this class and put them in the list
		if (m_sts.m_subTypes.get(this) != null)
		{
			for (SpinType subType : m_sts.m_subTypes.get(this))
			{
				if (!list.contains(subType))
				{
					list.add(subType);
					subType.getAllSubTypes(list);
				}
			}
		}
	}
	
	/* Computes the most common type of both arguments.
	 * E.g. for
	 *   a extends c, d
	 *   b extends c, e
	 * the most common type of a and b is c.
	 */
	public SpinType getMostCommonType(SpinType spinType)
	{
		SpinType mct = null;
		SpinType[] h1 = getAllSupertypes();
		SpinType[] h2 = spinType.getAllSupertypes();
		// Compares the two hierarchies position by position and keeps the last equal entry. For a
		// extends c,d and b extends c,e the lists [Object,c,d,a] and [Object,c,e,b] give c;
		// differing prefixes lengths make the result null.
		for (int i = 0; i < Math.min(h1.length, h2.length); ++i)
		{
			if (h1[i].equals(h2[i]))
				mct = h1[i];
		}
		return mct;
	}
	
	/* Computes the most common type of all arguments.
	 * E.g. for
	 *   a extends c, d
	 *   b extends c, e
	 * the most common type of a and b is c.
	 */
	public static SpinType getMostCommonType(SpinType[] types)
	{
		SpinType mct = null;
		for (SpinType type : types)
			mct = (mct != null ? mct.getMostCommonType(type) : type);
		return mct;
	}
	
	/**
	 * Computes the length of the longest path to the root concept.
	 */
	int getDepth()
	{
		// The depth is cached after first use; later changes to supertypes do not reset it. For a
		// extends c, and c extends Object only, a has depth 2.
		if (m_depth == -1)
		{
			m_depth = 0;
			for (int i = 0; i < m_extends.length; ++i)
				if (m_extends[i].getDepth() + 1 > m_depth)
					m_depth = m_extends[i].getDepth() + 1;
		}
		return m_depth;
	}
	
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("type ").append(getFullName());
		if (m_extends != null && m_extends.length > 0) 
		{
			sb.append(" extends");
			for (int i = 0; i < m_extends.length; i++) 
				sb.append(" ").append(m_extends[i] != null ? m_extends[i].getFullName() : "null");
		}
		if (m_compatibleWith != null && m_compatibleWith.length > 0) 
		{
			sb.append(" compatibleWith");
			for (int i = 0; i < m_compatibleWith.length; i++) 
				sb.append(" ").append(m_compatibleWith[i].m_name);
		}
		// new line
		sb.append("\n");
        
        if (m_slots != null && m_slots.length > 0) 
        {
            for (int i = 0; i < m_slots.length; ++i) 
            	if (m_slots[i].getName() != null)
            		sb.append("   ").append(m_slots[i]).append("\n");
        }
        else
            sb.append("   no slots\n");
		return sb.toString();
	} // toString
	
	/**
	 * Checks if the given types represent the actual type or a subtype of this type.
	 * @param types
	 * @return true, if any type of 'types' is this type or a subtype of this type
	 */
	boolean isSubtypeOf(SpinType[] types)
	{
		for (int i = 0; i < types.length; ++i)
			if (types[i].inheritsFrom(this))
				return true;
		return false;
	}
	
}
