/*
 * Serves as a lattice node that holds either an array of templates or a nested
 * TemplateSorterGraph, and getTemplates, getFirstTemplate and contains read whichever one is set.
 * The pairwise tests compare the two states' first templates, and some of them append a reason
 * word to the caller's buffer. computeMaxDistance walks outgoing depends-on and subsume
 * transitions depth-first, records any cycles it finds, and caches the longest path length in
 * m_maxDistance. compareTo orders states by that distance and then by their lowest template line
 * number. Until computeMaxDistance runs, every state's distance is -1, so the ordering rests on
 * line numbers alone.
 */
package de.dfki.spin;

import java.util.ArrayList;

class TemplateSorterState extends LatticeState implements Comparable {
  /**
   * Null for a graph-backed state. Methods that index it directly (reset, overlaps, subsume,
   * hasSingleCondition, markTemplatesAsOptional) therefore require a template-backed state.
   */
  Template[] m_templates;
  
  TemplateSorterGraph m_templateSorterGraph;
  
  /**
   * Cached result of computeMaxDistance, where -1 means it has not been computed yet.
   */
  int m_maxDistance = -1;
  
  /**
   * Cached minimum template line number, filled on first use by getMinLineNumber, where -1 means
   * it has not been computed yet.
   */
  int m_minLineNumber = -1;

  TemplateSorterState(TemplateSorterGraph mother, Template template) {
    this(mother, new Template[]{template});
  }

  TemplateSorterState(TemplateSorterGraph mother, Template[] templates) {
    setMother(mother);
    m_templates = templates;
  }

  /**
   * In a graph-backed state m_templates stays null.
   */
  TemplateSorterState(TemplateSorterGraph mother, TemplateSorterGraph graph) {
    setMother(mother);
    m_templateSorterGraph = graph;
  }

  /**
   * The array is copied, so the copy's array can change without touching this one, but both arrays
   * hold the same Template objects.
   */
  public LatticeState deepCopy() {
    TemplateSorterState copy = (TemplateSorterState) super.deepCopy();
    if (m_templates != null) {
      copy.m_templates = new Template[m_templates.length];
      System.arraycopy(m_templates, 0, copy.m_templates, 0, m_templates.length);
    }
    if (m_templateSorterGraph != null)
      copy.m_templateSorterGraph = (TemplateSorterGraph) m_templateSorterGraph.deepCopy();
    return copy;
  }

  /**
   * The array takes precedence over the graph; if neither is set, dereferencing the null graph
   * throws NullPointerException.
   */
  Template[] getTemplates() {
    if (m_templates != null)
      return m_templates;
    return m_templateSorterGraph.getTemplates();
  }

  TemplateSorterGraph getTemplateSorterGraph() {
    return m_templateSorterGraph;
  }

  /**
   * Clearing the array makes getTemplates, contains and getFirstTemplate fall through to the
   * graph.
   */
  void setTemplateSorterGraph(TemplateSorterGraph graph) {
    m_templateSorterGraph = graph;
    m_templates = null;
  }

  /**
   * If the array is empty, this falls back to the graph; it returns null when there is no graph.
   */
  Template getFirstTemplate() {
    if (m_templates != null && m_templates.length > 0)
      return m_templates[0];
    if (m_templateSorterGraph != null)
      return m_templateSorterGraph.getFirstTemplate();
    return null;
  }

  /**
   * Casts the mother, so the mother must be a TemplateSorterGraph, as the constructors set it.
   */
  TemplateOrder getTemplateOrder() {
    return ((TemplateSorterGraph) getMother()).m_templateOrder;
  }

  /**
   * Clears the alternative flag and both loop bounds on every template.
   */
  void reset() {
    for (int i = 0; i < m_templates.length; i++) {
      m_templates[i].m_alternative = false;
      m_templates[i].m_loopBegin = 0;
      m_templates[i].m_loopEnd = 0;
    }
  }

  /**
   * Matches by identity, first in the array and then in the graph.
   */
  boolean contains(Template template) {
    if (m_templates != null)
      for (Template t : m_templates)
        if (t == template)
          return true;
    if (m_templateSorterGraph != null)
      return m_templateSorterGraph.contains(template);
    return false;
  }

  /**
   * Looks only at each state's first template. Labels are compared by reference, and a relation
   * value of c_afterAbs also counts as a dependency.
   */
  boolean dependsOnAbsOrder(TemplateSorterState other, StringBuffer _noMatchReason) {
    Template template1 = this.getFirstTemplate();
    Template template2 = other.getFirstTemplate();
    // The labels are compared by reference, so two null labels also count as equal.
    if (template1.getAbsLabel() == template2.getAbsLabel())
      return true;
    // The relation is queried with this state's template as the first argument.
    int orderRel = getTemplateOrder().getRelation(template1, template2);
    if (orderRel == TemplateOrder.c_afterAbs)
      return true;
    return false;
  }

  /**
   * Works like dependsOnAbsOrder but uses relative labels and c_afterRel, again comparing labels
   * by reference.
   */
  boolean dependsOnRelOrder(TemplateSorterState other, StringBuffer _noMatchReason) {
    Template template1 = this.getFirstTemplate();
    Template template2 = other.getFirstTemplate();
    if (template1.getRelLabel() == template2.getRelLabel())
      return true;
    int orderRel = getTemplateOrder().getRelation(template1, template2);
    if (orderRel == TemplateOrder.c_afterRel)
      return true;
    return false;
  }

  /**
   * Returns true if subsumption holds in either direction with any array element, stopping at the
   * first hit.
   */
  boolean subsume(TreeObject[] treeObjects, TreeObject treeObject, StringBuffer _noMatchReason) {
    boolean result = false;
    for (int i = 0; i < treeObjects.length; i++)
      if (treeObjects[i].subsume(treeObject) || treeObject.subsume(treeObjects[i])) {
        result = true;
        break;
      }
    // The channel check only adds debug output; both paths return the same result.
    TreeObject skipped = treeObject.skipVar();
    if (skipped instanceof ObjectNode && ((ObjectNode) skipped).m_type.m_name.equals("channel")) {
      Debug.print("TemplateSorterState#subsume tos1: ");
      for (int i = 0; i < treeObjects.length; i++)
        Debug.print(treeObjects[i] + " ");
      Debug.println(" to2: " + treeObject);
      return result;
    }
    return result;
  }

  /**
   * Only the first templates are compared, and the word overlaps is appended when they overlap.
   */
  boolean overlaps(TemplateSorterState other, StringBuffer noMatchReason) {
    if (m_templates[0].overlaps(other.m_templates[0])) {
      noMatchReason.append("overlaps");
      return true;
    }
    return false;
  }

  /**
   * For each element of the first array, the first partner related by subsumption in either
   * direction is found, and the element that is subsumed is kept. Elements without a partner are
   * dropped, the order follows the first array, and duplicates are possible.
   */
  TreeObject[] intersection(TreeObject[] treeObjects1, TreeObject[] treeObjects2) {
    ArrayList result = new ArrayList();
    for (int i = 0; i < treeObjects1.length; i++) {
      boolean found = false;
      for (int j = 0; j < treeObjects2.length; j++) {
        if (treeObjects1[i].subsume(treeObjects2[j])) {
          result.add(treeObjects2[j]);
          break;
        } else if (treeObjects2[j].subsume(treeObjects1[i])) {
          result.add(treeObjects1[i]);
          break;
        }
      }
    }
    return (TreeObject[]) result.toArray(new TreeObject[result.size()]);
  }

  /**
   * Only the first templates are compared, and moreGeneral is appended when this state's template
   * subsumes the other's.
   */
  boolean subsume(TemplateSorterState other, boolean direct, StringBuffer noMatchReason) {
    boolean result = m_templates[0].subsume(other.m_templates[0]);
    if (result)
      noMatchReason.append("moreGeneral");
    return result;
  }

  TreeObject[] subsumeEx(TemplateSorterState other) {
    return m_templates[0].subsumeEx(other.m_templates[0]);
  }

  /**
   * The first template seeds the minimum; for line numbers 40, 12 and 30 the result is 12. An
   * empty array leaves -1, so the value is recomputed on every call.
   */
  int getMinLineNumber() {
    if (m_minLineNumber == -1) {
      Template[] templates = this.getTemplates();
      for (Template t : templates)
        if (m_minLineNumber == -1 || t.m_lineNumber < m_minLineNumber)
          m_minLineNumber = t.m_lineNumber;
    }
    return m_minLineNumber;
  }

  public int compareTo(Object o) {
    TemplateSorterState other = (TemplateSorterState) o;
    if (m_maxDistance < other.m_maxDistance)
      return -1;
    else if (m_maxDistance > other.m_maxDistance)
      return 1;
    else if (getMinLineNumber() < other.getMinLineNumber())
      return -1;
    else if (getMinLineNumber() > other.getMinLineNumber())
      return 1;
    else
      return 0;
  }

  /**
   * Computes the longest chain of depends-on and subsume transitions starting here, for example
   * A→B→C gives C=0, B=1, A=2. The argument oldTransitions is the path so far, and only states
   * found in states (or every state when states is null) follow their transitions.
   */
  int computeMaxDistance(TemplateSorterTransition[] oldTransitions, ArrayList cycles, TemplateSorterState[] states) {
    boolean watch = false;
    if (m_templates != null && m_templates.length > 0) {
      // --- template 1221
      if (m_templates[0].m_lineNumber == 1221 || m_templates[0].m_lineNumber == 92 || m_templates[0].m_lineNumber == 218)
        watch = true;
    }
    // Overrides the check above, so both watch outputs stay off.
    watch = false;
    if (watch)
      Debug.println("computeMaxDistance: " + m_templates[0] + "  m_maxDistance: " + m_maxDistance);
    // Because of the -1 marker, distances already reached during recursion are reused and not
    // recomputed.
    if (m_maxDistance == -1) {
      int maxDistance = 0;
      for (LatticeTransition trans = getOutTransition(); trans != null; trans = trans.nextOut()) {
        if (trans instanceof TemplateSorterTransitionDependsOn || trans instanceof TemplateSorterTransitionSubsume) {
          // --- are we within a component?
          boolean member = (states == null);
          if (states != null) {
            for (int i = 0; i < states.length; i++)
              if (this == states[i]) {
                member = true;
                break;
              }
          }
          if (member) {
            // --- check for cycle -> create cycles
            boolean cycle = false;
            for (int i = 0; i < oldTransitions.length; i++)
              if (oldTransitions[i] == trans) {
                // The cycle list gets its own copy of the current path.
                TemplateSorterTransition[] tst = new TemplateSorterTransition[oldTransitions.length];
                System.arraycopy(oldTransitions, 0, tst, 0, oldTransitions.length);
                Debug.println("==================================================================");
                Debug.println("cycle detected");
                Debug.println(trans.getEndState());
                for (int i2 = 0; i2 < oldTransitions.length; i2++) {
                  Debug.println(oldTransitions[i2].getEndState());
                  Debug.println();
                }
                cycles.add(tst);
                cycle = true;
                break;
              }
            // Leaves the loop, so any later outgoing transitions of this state are not counted.
            if (cycle)
              break;
            TemplateSorterState endState = (TemplateSorterState) trans.getEndState();
            // Each branch gets a fresh array, so sibling branches keep separate paths.
            TemplateSorterTransition[] newTransitions = new TemplateSorterTransition[oldTransitions.length + 1];
            System.arraycopy(oldTransitions, 0, newTransitions, 0, oldTransitions.length);
            newTransitions[oldTransitions.length] = (TemplateSorterTransition) trans;
            // The +1 counts the transition to endState.
            maxDistance = Math.max(maxDistance, endState.computeMaxDistance(newTransitions, cycles, states) + 1);
          }
        }
      }
      m_maxDistance = maxDistance;
    }
    if (watch)
      Debug.println("   new m_maxDistance: " + m_maxDistance + "\n\n");
    return m_maxDistance;
  }

  /**
   * Output parameters: the caller passes one-element arrays, and every transition must be a
   * TemplateSorterTransition or the cast throws.
   */
  void getDependencies(TemplateSorterTransition[][] before, TemplateSorterTransition[][] after) {
    LatticeTransition[] outTrans = this.getOutTransitions();
    before[0] = new TemplateSorterTransition[outTrans.length];
    for (int i = 0; i < outTrans.length; i++)
      before[0][i] = (TemplateSorterTransition) outTrans[i];
    LatticeTransition[] inTrans = this.getInTransitions();
    after[0] = new TemplateSorterTransition[inTrans.length];
    for (int i = 0; i < inTrans.length; i++)
      after[0][i] = (TemplateSorterTransition) inTrans[i];
  }

  /**
   * Returns -1 unless template is, by identity, one of this state's array templates; graph-backed
   * states always give -1.
   */
  int getMaxDistance(Template template) {
    if (m_templates != null)
      for (int i = 0; i < m_templates.length; i++)
        if (m_templates[i] == template)
          return m_maxDistance;
    return -1;
  }

  /**
   * An empty array prints empty state, and a trailing newline is always added.
   */
  public String toString() {
    StringBuffer tmp = new StringBuffer();
    if (m_templates != null) {
      if (m_templates.length > 0) {
        for (int i = 0; i < m_templates.length; i++)
          tmp.append(m_templates[i]).append("\n");
      } else
        tmp.append("empty state\n");
    } else
      tmp.append("templateSorterGraph: ").append(m_templateSorterGraph);
    return tmp.toString() + "\n";
  }

  /**
   * Returns true only if every template has a single condition; an empty array yields true.
   */
  boolean hasSingleCondition() {
    boolean result = true;
    for (int i = 0; i < m_templates.length; i++)
      if (!m_templates[i].hasSingleCondition())
        result = false;
    return result;
  }

  void markTemplatesAsOptional() {
    for (int i = 0; i < m_templates.length; i++)
      m_templates[i].m_optional = true;
  }

  /**
   * Returns true only for an overlaps transition that leads directly to other, compared by
   * identity.
   */
  boolean hasOverlappingRelation(TemplateSorterState other) {
    LatticeTransition[] out = this.getOutTransitions();
    for (int i = 0; i < out.length; i++)
      if (out[i] instanceof TemplateSorterTransitionOverlaps && out[i].getEndState() == other)
        return true;
    return false;
  }

  /**
   * Returns true if an overlaps transition reaches a state holding a template with a larger
   * m_index; those end states must be template-backed.
   */
  boolean hasOverlappingTemplateAfter(Template template) {
    LatticeTransition[] out = this.getOutTransitions();
    for (int i = 0; i < out.length; i++) {
      if (out[i] instanceof TemplateSorterTransitionOverlaps) {
        Template[] templates = ((TemplateSorterState) out[i].getEndState()).m_templates;
        for (int j = 0; j < templates.length; j++)
          if (templates[j].m_index > template.m_index) {
            if (template.m_lineNumber == 12)
              Debug.println("hasOverlappingTemplate: " + template + "   " + templates[j]);
            return true;
          }
      }
    }
    return false;
  }
}
