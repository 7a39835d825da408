/*
 * Implements a sort action: the parameters are a variable, a template, a sort expression and a
 * sort type. Each value linked to the variable that matches the template contributes its applied
 * values, keyed by the sort expression evaluated with the match bindings. The groups are sorted by
 * key, as integers or as strings, and flattened into one result.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;

public class SortAction extends ActionFunctionNode {
    /**
     * Pairs one sort key, an Integer or a String, with the values it orders; all keys in one sort
     * share the same kind, so compareTo never mixes them.
     */
    private static class SortData implements Comparable<SortData> {
        private Object m_sortObject;
        private TreeObject[] m_values;
        
        SortData(TreeObject sortObject, TreeObject[] values, boolean isInteger) {
            if (sortObject instanceof ValueLeaf) {
              final ValueLeaf vl = (ValueLeaf) sortObject;
              if (isInteger) {
                try {
                  // Conversion failures of any kind are reported as a missing integer rather than
                  // propagated.
                  m_sortObject = new Integer(vl.getValueAsInt());
                } catch(Exception e) {
                  throw new SpinException("@SortAction: integer expected, but got "+((ValueLeaf) sortObject).getValue());
                }
              } else {
                m_sortObject = vl.getValue();
              }
            } else {
              throw new SpinException("@SortAction: atomic value expected, but got "+sortObject);
            }
            m_values = values;
        }
        
        public int compareTo(SortData sortData) {
          if (m_sortObject instanceof Integer) {
            // Integer keys order numerically, so "9" precedes "10", whereas string keys order "10"
            // before "9".
            return ((Integer) m_sortObject).compareTo((Integer) sortData.m_sortObject);
          }
          return ((String) m_sortObject).compareTo((String) sortData.m_sortObject);
        }
        
        TreeObject[] getValues() {
            return m_values;
        }
    }

    /**
     * Sort(&lt;variable&gt;, &lt;template&gt;, &lt;sort string&gt;, &lt;sort type&gt;)
     */
    public TreeObject[] apply(final TreeNode mother, final TemplateMatcherMem mem, final ArrayList<WlTransition> transitions, final boolean fromInput) 
    {
        final ArrayList<SortData> sortList = new ArrayList<SortData>();
        // Any sort type other than "integer" falls back to string ordering.
        final boolean isInteger = ((ValueLeaf) m_childNodes[3]).getValue().equals("integer");
        if (m_childNodes[0] instanceof VarNode) {
          final VarNode vn = (VarNode) m_childNodes[0];
          final TreeObject[] contents = mem.getVarLinked(vn);
          if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
              // Matching runs on a shallow copy so template bindings do not leak into the caller's
              // memory, while the sort expression below is evaluated with those bindings.
              final TemplateMatcherMem newMem = mem.shallowCopy();
              final boolean matched = m_childNodes[1].matchObject(contents[i], newMem, new MatchInfo());
              if (matched) {
                final TreeObject[] values = contents[i].apply(mother, mem, transitions, true);
                if (values != null && values.length > 0) {
                  final TreeObject[] sortObjects = m_childNodes[2].apply(mother, newMem, transitions, false);
                  // Each matched item must yield exactly one sort key; none or several is an
                  // error.
                  if (sortObjects == null || sortObjects.length == 0)
                    throw new SpinException("no sort string available for "+contents[i]);
                  if (sortObjects.length > 1)
                    throw new SpinException("more than one sort string available for "+contents[i]);
                  sortList.add(new SortData(sortObjects[0], values, isInteger));
                }
              }
            }
          }
        }
        final SortData[] sortArray = sortList.toArray(new SortData[sortList.size()]);
        // Arrays.sort on objects is stable, so items with equal keys keep their input order.
        Arrays.sort(sortArray);
        final ArrayList<TreeObject> resultList = new ArrayList<TreeObject>();
        for (final SortData sd : sortArray) {
          for (final TreeObject to : sd.getValues()) {
            resultList.add(to);
          }
        }
        // An empty result is reported as null, not as an empty array.
        return resultList.size() > 0 ? resultList.toArray(new TreeObject[resultList.size()]) : null;
    }

    public String getName() {
        return null;
    }

    public TreeObject getReturnObject() {
        return null;
    }
}
