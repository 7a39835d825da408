/*
 * Orders the templates of one merged dependency cycle by their relative-order labels, and does all
 * of its work in the constructor. It groups the templates by label and makes one sorter state per
 * group. It then adds a transition for each ordered pair of groups where one depends on the
 * other's relative order. Finally it checks the graph for cycles, so states and transitions must
 * exist before processCycles runs.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;

//-----------------------------------------------------------------
/**
 * Graph to create an order of the templates of a merged dependency
 * cycle according to their relative order labels.
 */
class TemplateSorterGraphRelOrder extends TemplateSorterGraph
{
  TemplateSorterGraphRelOrder(Template[] templates,
                              TemplateOrder templateOrder)
  {
    super(templateOrder);

    // Templates with equal labels share one list and so one state; state indexes follow HashMap
    // iteration order, not input order.
    HashMap<String,ArrayList<Template> > map =
      new HashMap<String,ArrayList<Template> >();

    for (Template template : templates)
    {
      ArrayList<Template> tmp = map.get(template.getRelLabel());

      if (tmp == null)
      {
        tmp = new ArrayList<Template>();
        map.put(template.getRelLabel(), tmp);
      }

      tmp.add(template);
    }

    for (ArrayList<Template> list : map.values())
    {
      // The group's list becomes an array sized exactly to it, so each state holds only its own
      // label's templates.
      addState(new TemplateSorterState(this, list.toArray(new Template[list.size()])));
    }

    determineRelations();

    // A true result from processCycles(false) means the label groups order each other in a loop,
    // and the constructor fails.
    if (processCycles(false))
    {
      throw(new SpinException("relative rule order contains cycles"));
    }
  }

  //-----------------------------------------------------------------

  private void determineRelations()
  {
    // Every ordered pair of distinct non-null states is tested, so i1 against i2 and i2 against i1
    // are checked separately.
    for (int i1=0; i1<m_states.length; i1++)
    {
      if (m_states[i1] != null)
      {
        for (int i2=0; i2<m_states.length; i2++)
        {
          if (m_states[i2] != null && i1 != i2)
          {
            // A fresh buffer per pair lets dependsOnRelOrder write why the dependency holds, and
            // that text travels with the transition.
            StringBuffer reason = new StringBuffer();

            TemplateSorterState state1 = (TemplateSorterState)m_states[i1];
            TemplateSorterState state2 = (TemplateSorterState)m_states[i2];

            if (state1.dependsOnRelOrder(state2, reason))
            {
              addTransition(new TemplateSorterTransitionRelOrder(i1, i2, reason));
            }
          }
        }
      }
    }
  }
}
