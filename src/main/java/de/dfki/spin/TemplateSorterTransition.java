/*
 * Serves as the base for edges between TemplateSorterState nodes, where the subclasses differ only
 * by type, which selectors and state code test with instanceof. init sets the inherited endpoints
 * and stores the reason buffer's current text as a string.
 */
package de.dfki.spin;

abstract class TemplateSorterTransition extends LatticeTransition {
  private String m_reason;

  void init(int start, int end, StringBuffer reason) {
    m_start = start;
    m_end = end;
    m_reason = reason.toString();
  }

  Template[] getStartTemplates() {
    return ((TemplateSorterState) getStartState()).m_templates;
  }

  Template[] getEndTemplates() {
    return ((TemplateSorterState) getEndState()).m_templates;
  }

  void print(StringBuffer sb) {
    sb.append(getStartState() + "\n* -> *\n" + getEndState());
  }

  String getReasonAsString() {
    return m_reason;
  }
}
