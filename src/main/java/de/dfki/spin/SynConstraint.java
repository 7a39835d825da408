/*
 * Implements the "!syn" constraint: it holds when any ObjectNode linked to the first child
 * variable has a "syn" slot value that covers all the features given in the second child. Features
 * are written as a dash-separated string that is parsed once on first use and then cached.
 */
package de.dfki.spin;

    public class SynConstraint extends ConstraintNode {
        /**
         * Parsed lazily from the second child on the first call to covers, then reused for every
         * later check.
         */
        String[] m_features;
        
        SynConstraint() {
            super();
        }
        
        public String getName() {
            return "!syn";
        }
    
    public boolean valid(TemplateMatcherMem mem) {
        TreeObject[] tos = mem.getVarLinked((VarNode) m_childNodes[0]);
        boolean result = false;
        for (TreeObject to : tos) {
            if (to instanceof ObjectNode) {
                TreeObject[] synEntries = ((ObjectNode)to).getSlotValues("syn");
                for (TreeObject synEntry : synEntries) {
                    if (synEntry instanceof ValueLeaf) {
                        if (covers(((ValueLeaf)synEntry).getValue())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Each feature must occur in the string and be followed by the end of the string or a comma;
     * only the first occurrence is checked. Example: features "nom-sg" against "sg,nom": "nom" at
     * index 3 ends at 6, the string length, and "sg" at 0 is followed by ',', so the result is
     * true.
     */
    boolean covers(String featureString) {
        if (m_features == null) {
            m_features = ((ValueLeaf)m_childNodes[1]).getValue().split("-");
            for (int i=0; i<m_features.length; i++) {
                m_features[i] = m_features[i].trim();
            }
        }
        boolean result = true;
        for (String feature : m_features) {
            int index = featureString.indexOf(feature);
            int endIndex = index + feature.length();
            if (index == -1 ||
                ! (endIndex == featureString.length() || featureString.charAt(endIndex) == ',')) {
                result = false;
                break;
            }
        }
        return result;
    }
    
}
