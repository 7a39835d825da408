package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

//-----------------------------------------------------------------
/**
 * Abstract base class for graphs to sort templates according to their
 * dependencies.
 */
abstract class TemplateSorterGraph extends Lattice
{
  TemplateOrder m_templateOrder;

  TemplateSorterGraph(TemplateOrder templateOrder)
  {
    m_templateOrder = templateOrder;
  }

  @Override
  LatticeState newState()
  {
    // The cast picks the constructor taking a Template array; a bare null would match the
    // overloads taking a graph or a single Template as well and would not compile.
    return(new TemplateSorterState(this, (Template[]) null));
  }

  @Override
  LatticeState[] stateArray(int amount)
  {
    // Arrays made here have the runtime type TemplateSorterState[], which the casts of m_states
    // and state arrays to that type throughout these classes depend on.
    return(new TemplateSorterState[amount]);
  }

  //-----------------------------------------------------------------
  /**
   * Checks whether the given Template is contained in this graph.
   */
  boolean contains(Template template)
  {
    // Slots of m_states may be null and are skipped.
    for (TemplateSorterState state : (TemplateSorterState[])m_states)
    {
      if (state != null)
      {
        if (state.contains(template))
        {
          return(true);
        }
      }
    }

    return(false);
  }

  //-----------------------------------------------------------------
  /**
   * Searches for cycles, merges them, if mergeCycles is true, and
   * returns true, if any cycle was found.
   *
   * @param mergeCycles If true, then cycles should be merged; otherwise
   * nodes of cycles should not be changed.
   *
   * @return true, if any cycle was found; otherwise false.
   */
  boolean processCycles(boolean mergeCycles)
  {
    LatticeState[][] cycles = getCycles();

    if (mergeCycles)
    {
      for (int i=0; i<cycles.length; i++)
      {
        //
        // cast states in cycles from LatticeState[] to TemplateSorterState[] ...
        //

        TemplateSorterState[] tmp = new TemplateSorterState[cycles[i].length];

        for (int i2=0; i2<cycles[i].length; i2++)
        {
          // Copied element by element because cycles[i] may have the runtime type LatticeState[],
          // and casting that whole array would throw ClassCastException.
          tmp[i2] = (TemplateSorterState)cycles[i][i2];
        }

        mergeStates(tmp);
      }
    }

    // The result only reports whether cycles exist; with mergeCycles false the graph is left
    // unchanged, so a caller can reject cycles instead of merging them.
    if (cycles.length > 0)
    {
      return(true);
    }
    else
    {
      return(false);
    }
  }

  //-----------------------------------------------------------------
  TemplateSorterState[] sortStates()
  {
    return(sortStates(null));
  }

  //-----------------------------------------------------------------
  /**
   * To sort the states topologically.
   */
  TemplateSorterState[] sortStates(TemplateSorterState[] states)
  {
    TemplateSorterState[] states2 = states;

    // Null selects every state of this graph.
    if (states2 == null)
    {
      states2 = (TemplateSorterState[])m_states;
    }

    //
    // first step: compute longest path for all states
    //

    for (int i=0; i<states2.length; i++)
    {
      if (states2[i] != null)
      {
        // Every distance is reset to -1 before any is computed, so no value from an earlier sort
        // carries over into this one.
        states2[i].m_maxDistance = -1;
      }
    }

    ArrayList<TemplateSorterState> al = new ArrayList<TemplateSorterState>();

    for (int i=0; i<states2.length; i++)
    {
      if (states2[i] != null)
      {
        TemplateSorterTransition[] transitions = new TemplateSorterTransition[0];
        ArrayList cycles = new ArrayList();

        // Each start state gets a fresh, empty path and cycle collection.
        states2[i].computeMaxDistance(transitions, cycles, states);

        al.add(states2[i]);
      }
    }

    TemplateSorterState[] tss =
      al.toArray(new TemplateSorterState[al.size()]);

    // Sorted by the natural order of TemplateSorterState, only after every max distance is set;
    // null slots were left out, so the sort never sees null.
    Arrays.sort(tss);

    return(tss);
  }

    // End TemplateSorterState[] sortStates(TemplateSorterState[] states)

  TemplateSorterState getState(Template template)
  {
    for (int i1=0; i1<m_states.length; i1++)
    {
      if (m_states[i1] != null)
      {
        TemplateSorterState state = (TemplateSorterState)m_states[i1];
        Template[] templates = state.m_templates;

        for (int i2=0; i2<templates.length; i2++)
        {
          // Identity comparison, not equals. Returns null when no state holds the template.
          if (templates[i2] == template)
          {
            return(state);
          }
        }
      }
    }

    return(null);
  }

    // End TemplateSorterState getState(Template template)

  Template[] getTemplates()
  {
    ArrayList<Template> result = new ArrayList<Template>();

    if (m_states != null)
    {
      for (TemplateSorterState state : (TemplateSorterState[])m_states)
      {
        if (state == null) continue;
        Template[] tmp = state.getTemplates();

        for (Template t : tmp)
        {
          result.add(t);
        }
      }
    }

    return(result.toArray(new Template[result.size()]));
  }

    // End Template[] getTemplates()

  Template getFirstTemplate()
  {
    if (m_states != null)
    {
      for (LatticeState state : m_states)
      {
        if (state == null) continue;
        Template t = ((TemplateSorterState)state).getFirstTemplate();

        if (t != null)
        {
          return(t);
        }
      }

      return(null);
    }
    else
    {
      return(null);
    }
  }

    // End Template getFirstTemplate()

  void getDependencies(Template template,
                       TemplateSorterTransition[][] from,
                       TemplateSorterTransition[][] to)
  {
    // The template must be in this graph; getState returns null otherwise.
    getState(template).getDependencies(from, to);
  }

    // End void getDependencies(Template template, ...

  int getMaxDistance(Template template)
  {
    for (int i=0; i<m_states.length; i++)
    {
      if (m_states[i] == null) continue;
      int maxDistance = ((TemplateSorterState)m_states[i]).
        getMaxDistance(template);

      // -1 from a state means the template is not there; -1 is also the result when no state has
      // it.
      if (maxDistance >= 0)
      {
        return(maxDistance);
      }
    }

    return(-1);
  }

    // End int getMaxDistance(Template template)

  //-----------------------------------------------------------------

  /**
   * To linearize all templates in all states of this graph (into an
   * ArrayList<Template>). Lexical items for overlapping detection are
   * given by parameter <i>lexCollection</i> if any.
   */
  public ArrayList<Template> linearizeTemplates(ArrayList<Lex> lexCollection)
  {
    ArrayList<Template> result = new ArrayList<Template>();
    TemplateSorterState[] states = sortStates();

    for (TemplateSorterState state : states)
    {
      // A state holding a nested graph contributes that graph's own linearization in place of its
      // templates.
      if (state.getTemplateSorterGraph() != null)
      {
        ArrayList<Template> tmp =
          state.getTemplateSorterGraph().linearizeTemplates(lexCollection);

        for (Template t : tmp)
        {
          result.add(t);
        }
      }
      else
      {
        Template[] tmp = new Template[state.m_templates.length];
        // Sorted as a copy so the state's own template array keeps its order.
        System.arraycopy(state.m_templates, 0, tmp, 0, tmp.length);

        Arrays.sort(tmp);

        for (Template t : tmp)
        {
          result.add(t);
        }
      }
    }

    return(result);
  }
    // End ArrayList<Template> linearizeTemplates

	/**
	 * Collects all the objects that occur in the given rule, either on the source side
	 * or the target side.
	 * Then put the given rule (!) into the lists for all the objects.
	 */
  void addToTemplateMap(HashMap<Object, ArrayList<Template> > map,
                        TreeObject to,
      Template template,
      boolean target,
      boolean overlapTest,
      ArrayList<Lex> lexCollection)
  {
    // collect objects
    ArrayList<Object> objects = new ArrayList<Object>();

    // Map keys are either the SpinType of a node or a prefixed string such as "stem: x", so a stem
    // and an orth with the same text go under different keys.
    if (to instanceof ObjectNode)
    {
      objects.add(((ObjectNode)to).getType());
    }
    else if (to instanceof LexLeaf)
    {
      Lex lex = ((LexLeaf)to).getLex();

        // The target side records orth, stem and, if set, pos and semCat; the source side records
        // only the stem.
        if (target)
        {
          // target
          objects.add("orth: " + lex.getOrth());
          objects.add("stem: " + lex.getStem());

          if (lex.getPos() != null)
          {
            objects.add("pos: " + lex.getPos());
          }

          if (lex.getSemCat() != null)
          {
            objects.add("semCat: " + lex.getSemCat());
          }
        }
        else
        {
          // source
          objects.add("stem: " + ((LexLeaf)to).getLex().getStem());
        }
    }
    else if (to instanceof WordLeaf)
    {
      if (target)
      {
        // WordLeaf objects may only appear on the source side.
        throw new SpinException("unexpected WordLeaf in action part");
      }

      // only for source side
      WordLeaf wl = (WordLeaf)to;

      if (overlapTest)
      {
        // In overlap mode the stem of every Lex, following each getNext chain, that is compatible
        // with the word leaf is recorded; lexCollection must then be non-null.
        for (Lex lex : lexCollection)
        {
          while (lex != null)
          {
            if (wl.isCompatibleWith(lex))
            {
              objects.add("stem: " + lex.getStem());
            }

            lex = lex.getNext();
          }
        }
      }
      else
      {
        // Otherwise only the first set field counts, in the order stem, orth, semCat, pos; a leaf
        // with none of them adds nothing.
        if (wl.m_stem != null)
        {
          objects.add("stem: " + wl.m_stem);
        }
        else if (wl.m_orth != null)
        {
          objects.add("orth: " + wl.m_orth);
        }
        else if (wl.m_semCat != null)
        {
          objects.add("semCat: " + wl.m_semCat);
        }
        else if (wl.m_pos != null)
        {
          objects.add("pos: " + wl.m_pos);
        }
      }
    }

		// now add template to all the lists that correspond to those objects
    for (Object o : objects)
    {
      ArrayList<Template> list = map.get(o);

      if (list == null)
      {
        list = new ArrayList<Template>();
        map.put(o, list);
      }

      // A template is added once per matching object, so the same template can appear in a list
      // more than once.
      list.add(template);
    }
  }

    // End void addToTemplateMap

	/** Collect the lists for all the super-types of the given type (including
	 * itself), merge all of them, and put th merged list for the given type.
	 *
   * @param alreadyProcessed To remember already visited types.
   */
  void mergeTemplatesOfSupertypes(SpinType st,
      HashMap<Object, ArrayList<Template> > map,
      HashSet<SpinType> alreadyProcessed)
  {
    // A type is handled at most once per set. Its supertypes are completed first, so each
    // supertype list already holds its own supertypes' templates when merged.
    if (!alreadyProcessed.contains(st))
    {
      ArrayList<Template> result = new ArrayList<Template>();

      for (SpinType supertype : st.getDirectSupertypes())
	    {
        mergeTemplatesOfSupertypes(supertype, map, alreadyProcessed);

				// !!!differentiate between target and source, if allowed by an option!!!

        ArrayList<Template> list = map.get(st);

        if (list == null)
        {
          list = new ArrayList<Template>();
          map.put(st, list);
        }

        // The type's list is created even if empty, so the type gets a key in the map.
        merge(list, map.get(supertype));
      }

      alreadyProcessed.add(st);
    }
  }

  //-----------------------------------------------------------------


  /**
   * Merges the elements (if not already in the list) of list2 into list1
   * and sorts list1.
   */
  static void merge(ArrayList list1, ArrayList list2)
  {
    if (list2 != null)
    {
      for (Object o : list2) // it is sufficient to iterate over the types if one does not distinguish between target and source.
      {
        // Only elements coming from list2 are checked against duplicates; the check is linear in
        // list1.
        if (!list1.contains(o))
        {
          list1.add(o);
        }
      }
    }

    // Runs even when list2 is null.
    sort(list1);
  }


  static void sort(ArrayList<Object> list)
  {
    // Writes back into the same list object, because the map keeps a reference to it. Elements
    // must be mutually Comparable.
    Object[] tmp = list.toArray();
    Arrays.sort(tmp);

    for (int i=0; i<tmp.length; i++)
    {
      list.set(i, tmp[i]);
    }
  }

  /**
   * Returns an integral index for the pair
   */
  int pairIndex(Template t1, Template t2, int numberOfTemplates)
  {
    // Example: with 10 templates, indexes 3 and 7 give 37. Distinct pairs get distinct values as
    // long as every m_index lies in 0 to numberOfTemplates - 1.
    return(t1.m_index * numberOfTemplates + t2.m_index);
  }

  //-----------------------------------------------------------------
  /**
   * Checks whether some templates (after sorting) cannot be applied
   * because they are deleted by some previous templates.
   */
  void detectOverlappingTemplates(ArrayList<Template> templates,
                                  ArrayList<Lex> lexCollection)
  {
    HashMap<Object,ArrayList<Template> > deleted =
      new HashMap<Object,ArrayList<Template> >();

    for (Template t : templates)
    {
      TreeObject[] stos = t.getSource().flatten(null);

      for (TreeObject to : stos)
      {
        //
        // In this step, for overlap detection,
        // iterate over the lexical items for
        // all WordLeaf objects. This will make
        // a good difference between WordLeaves
        // and LexLeaves.
        //
        // In the created-deleted-analysis however,
        // this distinction is not done.
        //

          addToTemplateMap(deleted, to, t, false, true, lexCollection);
      }
    }

    HashSet<SpinType> alreadyProcessed = new HashSet<SpinType>();

    // Keys are copied first because merging supertypes puts new keys into the map, which would
    // make iterating the live key set throw ConcurrentModificationException.
    ArrayList<Object> deletedKeySet =
      new ArrayList<Object>(deleted.keySet());

    for (Object o : deletedKeySet)
    {
      // Only type keys get supertype lists merged in; string keys stay as collected.
      if (o instanceof SpinType)
      {
        mergeTemplatesOfSupertypes((SpinType)o, deleted, alreadyProcessed);
      }
    }

    HashSet<Integer> alreadyCompared = new HashSet<Integer>();
    int numberOfTemplates = templates.size();

    for (Object o : deleted.keySet())
    {
      ArrayList<Template> list = deleted.get(o);

      for (Template t1 : list)
      {
        for (Template t2 : list)
        {
          // Only the earlier template of a pair can become optional, and only once; after that it
          // fails this test for every later pair.
          if (!t1.m_nonOptional && !t1.m_optional &&
              t1.m_index < t2.m_index &&
              !alreadyCompared.contains(pairIndex(t1, t2, numberOfTemplates)))
          {
            boolean overlaps = t1.overlaps(t2);

            if (overlaps)
            {
              //
              // depending on options one may report this as a
              // fixed error; currently it is just changed to
              // an optional template
              //

              t1.m_optional = true;
            }
            else
            {
              // Only pairs found not to overlap are remembered, so the same pair met under another
              // key is not compared again.
              alreadyCompared.add(pairIndex(t1, t2, numberOfTemplates));
            }
          }
        }
      }
    }
  }

    // End void detectOverlappingTemplates()

}
