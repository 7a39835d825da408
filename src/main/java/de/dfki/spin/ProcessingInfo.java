package de.dfki.spin;

/**
 * represents processing information for debugging and statistics.<br>
 * 
 */
public class ProcessingInfo {


    // class member
    
    // the generated results
    private int m_generatedResults;


    
    /**
     * sets the number of generated results.<br>
     * 
     * @param generatedResults The number of results.
     */
    void setGeneratedResults(int generatedResults) {
        // Package-private, so only code in this package records the count. Reads return 0 until it
        // is set.
        m_generatedResults = generatedResults;
    }    
    
    
    /**
     * gets the number of generated results.<br>
     * 
     * @return The number of results.
     */
    public int getGeneratedResults() {
        return m_generatedResults;
    }
    
    
    
}   // class ProcessingInfo
