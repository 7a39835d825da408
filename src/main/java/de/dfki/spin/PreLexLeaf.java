/*
 * A tree leaf holding a surface word (orth) and an optional semantic category. It is accepted
 * silently where an object or value is checked but rejected where a slot is required, and its
 * hashing, ordering, matching and subsumption calls all throw SpinException.
 */
package de.dfki.spin;

public class PreLexLeaf extends TreeLeaf {
	
    // class members
    String m_orth;
    String m_semCat;
	
	
    // public methods -------------------------------------------------------
		
		
    public PreLexLeaf(String orth) {
        m_orth = orth;
    }
    
    
    public String getOrth() {
        return m_orth;
    }
    
    
    public void setOrth(String value) {
        m_orth = value;
    }


    /**
     * A category wrapped in angle brackets is stored without them, so "<city>" becomes "city" and
     * "<>" becomes the empty string; any other string is stored unchanged.
     */
    void setSemCat(String semCat) {
        if (semCat.startsWith("<") && semCat.endsWith(">")) {
            m_semCat = semCat.substring(1, semCat.length() - 1);            
        }
        else {
            m_semCat = semCat;
        }
    }


    String getSemCat() {
        return m_semCat;
    }


    @Override
    int sortClass() {        
        return c_preLexLeafClass;
    }



    @Override
    int sortValue() {
        throw new SpinException();
    }



    @Override
    boolean equalsShallow(TreeObject o) {
        throw new SpinException("not yet implemented");
    }


    @Override
    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        throw new SpinException();
    }


    @Override
    int computeHashCode() {
        throw new SpinException("not available");
    }


    @Override
    boolean subsume(TreeObject to2) {
        throw new SpinException("not available");
    }


    @Override
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
    }


    @Override
    void checkIfValidSlot(SpinType type, boolean sort) {
        throw new CheckException("slot expected, but got word " + this);
    }


    @Override
    void print(StringBuffer sb) {
        // The "%" prefix marks an optional leaf, so an optional leaf with orth "Bonn" prints as
        // "%preLex:Bonn".
        if (m_optional) sb.append("%");
        sb.append("preLex:");
        sb.append(m_orth);
    }

}
