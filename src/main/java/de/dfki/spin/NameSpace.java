package de.dfki.spin;

/**
 * A name space of types and slots: its full name (for example a URI) and its abbreviation.
 */
public class NameSpace {

    String m_name;
    String m_abbreviation;

    public NameSpace(String name, String abbreviation) {
        m_name = name;
        m_abbreviation = abbreviation;
    }

    public String getName() {
        return m_name;
    }

    public String getAbbreviation() {
        return m_abbreviation;
    }
}
