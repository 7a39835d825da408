package de.dfki.spin;

import java.util.ArrayList;

/**
 * leaf collecting suspended altEntries and altEntries to remove.<br>
 * 
 */
class PhraseStopperLeaf extends TreeLeaf {
        
    // class members

    String m_name;
    ArrayList<AltEntry> m_suspendedAltEntries;
    ArrayList<AltEntry> m_altEntriesToRemove;


    PhraseStopperLeaf(String name) {
        m_name = name;
        m_suspendedAltEntries = new ArrayList<AltEntry>();
        m_altEntriesToRemove = new ArrayList<AltEntry>();
    }

    
    // TreeObject methods
    
    
    @Override
    int computeHashCode() {
        // This leaf only collects alt entries. Hashing, sorting, matching and subsumption all
        // throw, so it must never reach code that calls them.
        throw new SpinException();
    }
    
  
    @Override
    int sortValue() {
        throw new SpinException();
    }

    
    @Override
    int sortClass() {
        throw new SpinException();
    }

    
    @Override
    boolean matchObject(TreeObject to, TemplateMatcherMem mem, MatchInfo mi) {
        throw new SpinException();
    }


    @Override
    boolean equalsShallow(TreeObject to) {
        throw new SpinException();
    }


    @Override
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        throw new SpinException("not available");
    }
    
    
    @Override
    void checkIfValidSlot(SpinType type, boolean sort) {
        throw new SpinException("not available");
    }

    
    /**
     * adds a suspended altEntry to this phraseStopper.<br>
     * 
     * @param link The altEntry to add.
     */
    void addSuspendedAltEntry(AltEntrySyn link) {
        m_suspendedAltEntries.add(link);
    }
    
    
    /**
     * gets the suspended altEntries.<br>
     * 
     * @return Array of altEntries.
     */
    AltEntrySyn[] getSuspendedAltEntries() {
        // Always returns a fresh array. The lists are package-visible, and an element that is not
        // an AltEntrySyn would make toArray throw ArrayStoreException.
        return m_suspendedAltEntries.toArray(new AltEntrySyn[m_suspendedAltEntries.size()]);
    }


    /**
     * adds an altEntry to remove.<br>
     * 
     * @param link The altEntry to remove.
     */
    void addAltEntryToRemove(AltEntrySyn link) {
        m_altEntriesToRemove.add(link);
    }

    
    /**
     * gets the altEntries to remove.<br>
     * 
     * @return Array of altEntries.
     */
    AltEntrySyn[] getAltEntriesToRemove() {
        return m_altEntriesToRemove.toArray(new AltEntrySyn[m_altEntriesToRemove.size()]);        
    }


    @Override
    boolean subsume(TreeObject to2) {
        throw new SpinException("PhraseStopperLeaf#subsume(): not available " + this);
    }


    @Override
    void print(StringBuffer sb) {
        sb.append("PSL<" + m_name + ">");
    }
    
    
}   // class PhraseStopperLeaf
