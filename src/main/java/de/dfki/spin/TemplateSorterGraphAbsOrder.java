package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;

//-----------------------------------------------------------------
/**
 * Graph to create an order of the templates according to
 * their absolute order labels.
 */
class TemplateSorterGraphAbsOrder extends TemplateSorterGraph
{
  TemplateSorterGraphAbsOrder(Template[] templates,
                              TemplateOrder templateOrder,
                              SpinTypeSystem sts,
                              ArrayList<Lex> lexCollection)
  {
    super(templateOrder);

    //
    // create states to get an initial partialGraphs consisting
    // of one state per template group
    //

    HashMap<String,ArrayList<Template> > map =
      new HashMap<String,ArrayList<Template> >();

    for (Template template : templates)
    {
      // Templates are grouped by their absolute label; each group becomes one state.
      ArrayList tmp = map.get(template.getAbsLabel());

      if (tmp == null)
      {
        tmp = new ArrayList<Template>();
        map.put(template.getAbsLabel(), tmp);
      }

      tmp.add(template);
    }

    //
    // replace the states with template sorter graph based on dependencies
    //

    for (ArrayList<Template> list : map.values())
    {
      // Each group is ordered internally by its own dependency graph.
      TemplateSorterGraph recGraph =
        new TemplateSorterGraphDependsOn(list.toArray(new Template[list.size()]),
                                         templateOrder, sts, lexCollection);

      TemplateSorterState state =
        new TemplateSorterState(this, recGraph);

      addState(state);
    }

    //
    // now determine the relations between the states
    //

    determineRelations();

    // Absolute-order cycles are not merged but rejected.
    boolean cycle = processCycles(false);

    if (cycle)
    {
      throw(new SpinException("absolute rule order contains cycles"));
    }
  }

  //-----------------------------------------------------------------

  /**
   * Constructs the transitions in this graph based on the absolute
   * order of the states.
   */
  private void determineRelations()
  {
    for (int i1=0; i1<m_states.length; i1++)
    {
      if (m_states[i1] != null)
      {
        // Every ordered pair of distinct states is tested; an edge runs from i1 to i2 when state1
        // depends on state2, with the reason filled in by that test.
        for (int i2=0; i2<m_states.length; i2++)
        {
          if (m_states[i2] != null && i1 != i2)
          {
            StringBuffer reason = new StringBuffer();

            TemplateSorterState state1 = (TemplateSorterState)m_states[i1];
            TemplateSorterState state2 = (TemplateSorterState)m_states[i2];

            if (state1.dependsOnAbsOrder(state2, reason))
            {
              addTransition(new TemplateSorterTransitionAbsOrder(i1, i2, reason));
            }
          }
        }
      }
    }
  }

    // End private void determineRelations()

  //-----------------------------------------------------------------

  /**
   * To linearize all templates in all states of this graph (into an
   * ArrayList<Template>).
   */
  @Override
  public ArrayList<Template> linearizeTemplates(ArrayList<Lex> lexCollection)
  {
    ArrayList<Template> result = super.linearizeTemplates(lexCollection);

    // set index member of templates

    for (int i=0; i<result.size(); i++)
    {
      // Overwrites the per-group indexes set by the nested graphs with positions in the whole
      // list.
      result.get(i).m_index = i;
    }

    return(result);
  }

  //-----------------------------------------------------------------

  /**
   * Finds the TemplateSorterGraphDependsOn graph which aggregated a template.
   */
  TemplateSorterGraphDependsOn findUnmergedDependsOnGraph(Template template)
  {
    for (TemplateSorterState state : (TemplateSorterState[])m_states)
    {
      // Every state here was built with a TemplateSorterGraphDependsOn, which this cast requires.
      TemplateSorterGraphDependsOn tmp =
        (TemplateSorterGraphDependsOn)state.m_templateSorterGraph;

      TemplateSorterGraphDependsOn result =
        tmp.findUnmergedDependsOnGraph(template);

      if (result != null)
      {
        return(result);
      }
    }

    return(null);
  }
}
