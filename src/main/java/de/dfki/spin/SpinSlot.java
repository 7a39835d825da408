/*
 * Describes one slot of a domain type: its optional name, namespace, info object, range types and
 * property strings. createFromDom builds a slot from a DOM node's name, type and properties
 * attributes and resolves each range through the domain's type system. updateTypes later swaps
 * each range for the type returned by its updateType call. Full names, error messages and printing
 * all go through the domain's type system.
 */
package de.dfki.spin;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class SpinSlot 
{
	static final SpinSlot[] EMPTY_ARRAY = new SpinSlot[0];
	SpinSlot[]		 m_extends;
	SpinType         m_domain;           // domain SpinType
	String           m_name;	         // slot name. If m_name == null, then allowed subtype of range are in slot
	NameSpace        m_nameSpace;        // name space of m_name
	Object           m_infoObject;       // info object of m_name
	SpinType[]          m_ranges;           // ranges 
	String[]	       m_properties;       // properties
	boolean          m_nameSpaceRequired = true;

	
	
	/**
	 * Create a Slot instance from xml specification
	 * @param domain the domain
	 * @param node DOM Node to read slot-attributes from
	 * @return slot instance
	 */
	static SpinSlot createFromDom(SpinType domain, Node node, NameSpace nameSpace)
	{
		Attr attr = (Attr)node.getAttributes().getNamedItem("name");
		String name = null;
		if (attr != null)
			name = attr.getValue();
		
		//-- ranges
		attr = (Attr)node.getAttributes().getNamedItem("type");
		// The type attribute is required; when the name is also missing, the message reads "null".
		if (attr == null)
			throw new SpinException("type not found for slot: " + name);
		// Each comma-separated entry becomes one range, so "A,B" yields two ranges, each looked up
		// in the given namespace.
		String[] tmp = Helpers.splitString(attr.getValue(), ",");
		SpinType[] ranges = new SpinType[tmp.length];
		for (int i = 0; i < tmp.length; ++i)
			ranges[i] = domain.m_sts.getType(tmp[i], nameSpace);

		//-- properties
		attr = (Attr)node.getAttributes().getNamedItem("properties");
		String[] properties = null;
		if (attr != null)
		{
			// Trimming lets "a, b" store "a" and "b", which hasProperty needs because it uses
			// exact equals.
			properties 	= Helpers.splitString(attr.getValue(), ",");
			for (int i = 0; i < properties.length; ++i)
				properties[i] = properties[i].trim();
		}
		
		// This constructor leaves namespace and info object null, so nameSpace is used here only
		// for the range lookups.
		return new SpinSlot(name, domain, ranges, properties);
	}
	
	public SpinSlot(String name, SpinType domain, SpinType[] ranges, String[] properties)
	{
		this(name, null, null, domain, ranges, properties);
	}
	
	public SpinSlot(String name, NameSpace nameSpace, Object infoObject, SpinType domain, SpinType[] ranges, String[] properties)
	{
		m_name		 = name;
		m_nameSpace  = nameSpace;
		m_infoObject = infoObject;
		m_domain 	 = domain;
		m_ranges 	 = ranges;
		m_properties = properties;
	}
	
	public String getName() 
	{
		return m_name;
	}

	public NameSpace getNameSpace()
	{
		return m_nameSpace;
	}
	
	
	public String getFullName() 
	{
		return m_domain.m_sts.getFullName(m_name, m_nameSpace);
	}
	
	String getUniqueName()
	{
		// m_nameSpaceRequired starts true, so the full name is used unless the flag is cleared.
		return m_nameSpaceRequired ? getFullName() : getName();
	}
	
	public Object getInfoObject()
	{
		return m_infoObject;
	}
	
	public SpinType getDomain()
	{
		return m_domain;
	}
	
	public void setRanges(SpinType[] ranges)
	{
		m_ranges = ranges;
	}
	
	public SpinType[] getRanges()
	{
		return m_ranges;
	}
	
	void updateTypes()
	{
		// Replaces ranges in place; updateType throws SpinException if a range has no definition.
		for (int i = 0; i < m_ranges.length; ++i)
			m_ranges[i] = m_ranges[i].updateType();
	}
	
	public boolean hasProperty(String property)
	{
		// Null properties means no property matches; a match is exact and case-sensitive.
		if (m_properties != null)
		{
			for (int i = 0; i < m_properties.length; ++i)
				if (m_properties[i].equals(property))
					return true;
			return false;
		}
		else
			return false;
	}

	String createTypeErrorMessage(TreeObject to) 
	{
		StringBuffer msg = new StringBuffer(" slot " + getFullName());
		// Several ranges are listed by full name in braces, while a single range is appended
		// through its toString.
		if (getRanges().length != 1)
		{
			msg.append(" expects elements of type {");
			for (int i = 0; i < getRanges().length; i++) 
			{
				if (i > 0) 
					msg.append(", ");
				msg.append(getRanges()[i].getFullName());
			}
			msg.append("}");
		} else
			msg.append(" expects elements of type " + getRanges()[0]);
		msg.append(", but got " + to);
		return msg.toString();
	}

	private String printRanges()
	{
		StringBuffer sb = new StringBuffer();
		if (m_ranges.length > 1)
		{
			sb.append("[");
			for (int i = 0; i < m_ranges.length; ++i)
			{
				if (i != 0)
					sb.append(",");
				// A null range prints as "null" in multi-range output.
				if (m_ranges[i] != null)
					sb.append(m_ranges[i].getFullName());
				else
					sb.append("null");
			}
			sb.append("]");
		}
		else
			sb.append(m_ranges[0].getFullName());
		return sb.toString();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(getFullName());
		sb.append(": " );
		sb.append(printRanges());
		return sb.toString();
	}
}
