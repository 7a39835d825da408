/*
 * Holds pairwise ordering relations between templates, keyed by a "label1 label2" string. Lookup
 * tries absolute labels first, then relative ones, and falls back to c_noRel.
 */
package de.dfki.spin;

import java.util.HashMap;

class TemplateOrder {
  
  static final int c_noRel = 0;
  static final int c_beforeRel = 1;
  static final int c_afterRel = 2;
  static final int c_beforeAbs = 3;
  static final int c_afterAbs = 4;

  HashMap m_relations;
  
  TemplateOrder() {
    
    m_relations = new HashMap();
  }
  
  /**
   * Stores both directions: beforeRel under label1 then label2, and afterRel under the reversed
   * key.
   */
  void put(String label1, String label2, int beforeRel, int afterRel) {
    
    m_relations.put(label1+" "+label2, new Integer(beforeRel));        
    m_relations.put(label2+" "+label1, new Integer(afterRel));        
  }

  int getRelation(Template template1, Template template2) {
    
    Integer rel = (Integer)m_relations.get(template1.getAbsLabel()+" "+template2.getAbsLabel());
    if (rel == null) rel = (Integer)m_relations.get(template1.getRelLabel()+" "+template2.getRelLabel());
    return rel != null ? rel.intValue() : c_noRel;
  }
}
