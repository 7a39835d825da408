package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

//-----------------------------------------------------------------
/**
 * Graph to create an order of the templates according to their
 * dependencies.
 */
class TemplateSorterGraphDependsOn extends TemplateSorterGraph
{
  private TemplateSorterGraphDependsOn m_unmergedVersion;

  TemplateSorterGraphDependsOn(Template[] templates,
      TemplateOrder templateOrder,
      SpinTypeSystem sts,
      ArrayList<Lex> lexCollection)
  {
    super(templateOrder);

    for (Template template : templates)
    {
      // Each state starts with exactly one template.
      TemplateSorterState state = new TemplateSorterState(this, template);

      addState(state);
    }

    determineRelations(sts, lexCollection);

    // The copy is taken before cycles are merged, so it keeps one state per template with the
    // original transitions.
    m_unmergedVersion = (TemplateSorterGraphDependsOn)deepCopy();

    processCycles(true);

    //
    // for all merged template states create an ordering graph based on the relative order
    //

    for (TemplateSorterState state : (TemplateSorterState[])m_states)
    {
      // Only states formed by merging a cycle get a relative-order subgraph.
      if (state.getTemplates().length > 1)
      {
        state.setTemplateSorterGraph
        (new TemplateSorterGraphRelOrder(state.m_templates, templateOrder));
      }
    }
  }

  //-----------------------------------------------------------------

  /** Constructs the transitions in this graph based on the dependencies
	 * of the rules, i.e. which rules delete items that other rules create.
	 *
   * @param sts Information about the hierarchy of types, i.e., which
   * type is subtype, supertype etc.
   *
   * @param lexCollection A list of Lex structures to compute the dependencies.
   */
  private void determineRelations(SpinTypeSystem sts, ArrayList<Lex> lexCollection)
  {
    HashMap<Object, ArrayList<Template> > created = new HashMap<Object, ArrayList<Template> >();
    HashMap<Object, ArrayList<Template> > deleted = new HashMap<Object, ArrayList<Template> >();
    HashMap<Template, Integer> templateToIndex = new HashMap<Template, Integer>();

    for (int i=0; i<m_states.length; i++)
    {
      // Before merging, every state holds exactly one template.
      Template t = ((TemplateSorterState)m_states[i]).getTemplates()[0];

      TreeObject[] stos = t.getSource().flatten(null);

      for (TreeObject to : stos)
      {
        // Source objects count as deleted by the template, target objects as created.
        addToTemplateMap(deleted, to, t, false, false, lexCollection);
      }

      TreeObject[] ttos = t.getTarget().flatten(t.getSource());

      for (TreeObject to : ttos)
      {
        addToTemplateMap(created, to, t, true, false, lexCollection);
      }

      templateToIndex.put(t, i);
    }

    //
    // for all used types the templates of their supertypes
    // are merged into their lists
    //

    HashSet<SpinType> alreadyProcessed = new HashSet<SpinType>();

    for (SpinType type : sts.getAllReferredTypes())
    {
      mergeTemplatesOfSupertypes(type, created, alreadyProcessed);
    }

    alreadyProcessed = new HashSet<SpinType>();

    for (SpinType type : sts.getAllReferredTypes())
    {
      mergeTemplatesOfSupertypes(type, deleted, alreadyProcessed);
    }

    ArrayList<Template> tmp =
      created.get(sts.getType("IntentionalProcess"));

    HashMap<Template, HashSet<Template> > map =
      new HashMap<Template, HashSet<Template> >();

    // Adds an edge from each template that deletes an object to each template that creates it; the
    // set ensures at most one edge per such pair, even when they share several objects.
    for (Object o : created.keySet())
    {
      for (Template templateCreated : created.get(o))
      {
        HashSet<Template> set = map.get(templateCreated);

        if (set == null)
        {
          set = new HashSet<Template>();
          map.put(templateCreated, set);
        }

        ArrayList<Template> deletedList = deleted.get(o);

        if (deletedList != null)
        {
          for (Template templateDeleted : deletedList)
          {
            if (!set.contains(templateDeleted))
            {
              int index1 = templateToIndex.get(templateDeleted).intValue();
              int index2 = templateToIndex.get(templateCreated).intValue();

              StringBuffer reason = new StringBuffer();

              addTransition
              (new TemplateSorterTransitionDependsOn(index1, index2, reason));

              set.add(templateDeleted);
            }
          }
        }
      }
    }
  }

  //-----------------------------------------------------------------

  /**
  * Merges the given states; the merged state gets the templates of
  * all of them.
  */
  @Override
  public LatticeState mergeStates(LatticeState[] states)
  {
    //
    // remember templates
    //

    ArrayList<Template> tmp = new ArrayList<Template>();

    // Templates are gathered, in state order, before the parent merge.
    for (TemplateSorterState state : (TemplateSorterState[])states)
    {
      for (Template t : state.m_templates)
      {
        tmp.add(t);
      }
    }

    //
    // call parent method
    //

    TemplateSorterState mergedState = (TemplateSorterState)super.mergeStates(states);

    //
    // initialize member
    //

    Template[] templates = tmp.toArray(new Template[tmp.size()]);

    for (TemplateSorterState state : (TemplateSorterState[])states)
    {
      // The merged-away states are emptied, so each template belongs only to the merged state.
      state.m_templates = new Template[0];
    }

    mergedState.m_templates = templates;

    return(mergedState);
  }

  //-----------------------------------------------------------------

  /**
   * To linearize all templates in all states of this graph (into an
   * ArrayList<Template>).
   */
  @Override
  public ArrayList<Template> linearizeTemplates(ArrayList<Lex> lexCollection)
  {
    ArrayList<Template> result = super.linearizeTemplates(lexCollection);

    //
    // set index member of templates
    //

    for (int i=0; i<result.size(); i++)
    {
      // Indexes are set before overlap detection, which compares templates by these indexes.
      result.get(i).m_index = i;
    }

    detectOverlappingTemplates(result, lexCollection);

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
      if (state.contains(template))
      {
        // Returns the unmerged copy, not this graph.
        return(m_unmergedVersion);
      }
    }

    return(null);
  }
}


// End class TemplateSorterGraphDependsOn
