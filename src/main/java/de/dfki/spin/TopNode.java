package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Node class used in the parsing result chartDB for certain containers (one
 * container per hypothesis).
 */
public class TopNode extends TreeNode implements Comparable<TopNode>
{
    /**
     * Dynamic score for the word lattice component (negative log
     * probability).
     */
    double m_wlScore;
    
    /**
     * The analyzer score. Unit: negative log probability.
     */
    double m_analyzerScore;
    
    /**
     * The original analyzer score.
     * Unit: negative log probability.
     */
    double m_originalAnalyzerScore;
    
    /**
     * The combined score. This can be the analyzer score, a
     * combination with the WL score, a combination with a language model
     * score or whatever.
     */
    double m_combinedScore = Double.NaN;
    
    /**
     * Number of input words.
     */
    int m_inputWords = -1;
    
    /**
     * Number of processed words.
     */
    int m_processedWords;
    
    /**
     * Correction factor for WL score.
     */
    double m_corrFac = 0.0;
    
    /**
     * The ratio between number of processed words and number of
     * OOV words.
     */
    double m_oovRatio;
    
    /**
     * The precomputed hash code.
     */
    int m_hashCode;
    
    /**
     * The input string.
     */
    String m_inputText = null;
    
    /**
     * The word lattice paths used as input for computing this
     * hypothesis.
     */
    WlTransition[] m_inputWlTransitions = null;

    /**
     * A duplicate is a rule output/reference hypothesis that
     * contains the same relevant information (according to the output
     * rules) as another hypothesis. This pointer is set to the best
     * duplicate.
     */
    TopNode m_duplicate = null;
    
    /**
     * The path number, used for debugging.
     */
    int m_pathNumber;

    /**
     * The extern result flag.
     */
    boolean m_externResult;

    /**
     * Top node whose extern result flag is set together with this one.
     */
    TopNode m_externResultPointer;

    /**
     * Deep copies of the child nodes taken when the input text was stored.
     */
    TreeObject[] m_inputNodes;

    /**
     * The SpinTypeSystem used for this TopNode.
     */
    SpinTypeSystem m_sts;

    /**
     * Flag that indicates that the evaluation of this TopNode was
     * aborted.
     */
    boolean m_aborted = false;

    /**
     * True if this is a result of the last modifiction step where
     * the input hypothesis was marked as a potential segmentation.
     */
    private boolean m_lastModificationSegmentation = false;

    /**
     * The set of all applied templates with the corresponding
     * MatchInfo that originally caused the creation of this top node.
     */
    ArrayList<AppliedTemplate> m_appliedTemplates;

    /**
     * Constructs the topnode which a list of children.
     *
     * @param childNodes children of the topnode
     */
    public TopNode(TreeObject[] childNodes, SpinTypeSystem sts)
    {
      m_sts = sts;
      m_childNodes = TreeObject.copyArray(childNodes);
    }

    /**
     * Constructs an empty topnode.
     */
    public TopNode(SpinTypeSystem sts)
    {
      m_sts = sts;
      m_childNodes = new TreeObject[0];
    }

    /**
     * Constructs the topnode with the given children and the given
     * path number.
     */
    TopNode(TreeObject[] treeObjects, int pathNumber, SpinTypeSystem sts)
    {
      m_sts = sts;
      // The array is used without copying, so later changes by the caller show in this node.
      m_childNodes = treeObjects;
      m_pathNumber = pathNumber;
    }

    /**
     * Constructs the topnode with the given children and the given
     * path number.
     */
    TopNode(TreeObject to, int pathNumber, SpinTypeSystem sts)
    {
      m_sts = sts;
      m_childNodes = new TreeObject[1];
      m_childNodes[0] = to;
      m_pathNumber = pathNumber;
    }

    /**
     * Returns a deep copy of this top node. In addition to the deep copy
     * of the superclass, the lists of ignored and applied templates are
     * copied.
     */
    public TreeObject deepCopy()
    {
      TopNode tn = (TopNode)super.deepCopy();
      if (m_ignoreTemplates != null)
      {
        tn.m_ignoreTemplates = new ArrayList<Integer>(m_ignoreTemplates);
      }
      if (m_appliedTemplates != null)
      {
        // The lists are copied so that adding to the copy's lists does not change this node. The
        // AppliedTemplate objects themselves are shared.
        tn.m_appliedTemplates = new ArrayList<AppliedTemplate>(m_appliedTemplates);
      }
      return tn;
    }

    TreeObject deepCopy(TemplateMatcherMem mem, TreeObject[] innerObjects)
    {
      TopNode tn = (TopNode)super.deepCopy(mem, innerObjects);
      if (m_ignoreTemplates != null)
      {
        tn.m_ignoreTemplates = new ArrayList<Integer>(m_ignoreTemplates);
      }
      return tn;
    }

    /**
     * Returns a shallow copy of this top node.
     */
    public TreeObject shallowCopy()
    {
      TopNode tn = (TopNode)super.shallowCopy();
      if (m_appliedTemplates != null)
      {
        // The applied template list is copied so that addAppliedTemplate on the copy leaves this
        // node unchanged.
        tn.m_appliedTemplates = new ArrayList<AppliedTemplate>(m_appliedTemplates);
      }
      return tn;
    }

    /**
     * Returns the SPIN analyzer score
     * @return the original score returned in the analysis phase corresponding to this hypothesis.
     */
    public double getSpinScore()
    {
        return m_analyzerScore;
    }

    /**
     * Sets the SPIN analyzer score.
     */
    public void setSpinScore(double value)
    {
      m_analyzerScore = value;
    }

    /**
     * Returns the score used for ranking the result hypotheses.
     * If the score is not defined, the Spin analyzer score is used.
     */
    public double getCombinedScore()
    {
        // NaN marks an unset combined score. Setting NaN makes the analyzer score the fallback
        // again.
        return (!Double.isNaN(m_combinedScore)) ? m_combinedScore
                : getSpinScore();
    }

    /**
     * Sets the score used for ranking the result hypotheses.
     */
    public void setCombinedScore(double value)
    {
        m_combinedScore = value;
    }

    /**
     * Modifies the Spin score.
     */
    void modifySpinScore(double factor)
    {
        // This only scales the analyzer score. An explicitly set combined score is not changed.
        m_analyzerScore *= factor;
    }

    /**
     * Returns the acoustic score.
     */
    public double getAcousticScore()
    {
        return m_wlScore;
    }

    /**
     * Returns the path number that is used for debugging.
     */
    public int getPathNumber()
    {
        return m_pathNumber;
    }

    /**
     * Returns the "aborted" flag.
     */
    public boolean isAborted()
    {
      return m_aborted;
    }

    /**
     * <code>">"</code>-Comparator for sorting, that works for <code>long</code>
     * arrays where entry <tt>[0]</tt> is a time index (frame number).
     */
    static class long3Comparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Orders ascending by element 0. Arguments that are not long arrays throw
            // ClassCastException.
            long d1 = ((long[])o1)[0];
            long d2 = ((long[])o2)[0];
            if (d1 > d2)
            {
                return 1;
            }
            if (d1 < d2)
            {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Sets the lastModificationSegementation flag.
     */
    void setLastModificationSegmentation(boolean value)
    {
        m_lastModificationSegmentation = value;
    }

    /**
     * True if this is a result of the last modifiction step where
     * the input hypothesis was marked as a potential segmentation.
     */
    boolean isLastModificationSegmentation()
    {
        return m_lastModificationSegmentation;
    }

    /**
     * Returns the word lattice for this branch.
     */
    WordLattice getWordLattice()
    {
        // The lattice comes from the first input transition. It is null before storeInputText has
        // stored any transitions.
        if (m_inputWlTransitions != null && m_inputWlTransitions.length > 0)
        {
            return (WordLattice)m_inputWlTransitions[0].m_lattice;
        }
        return null;
    }

    /**
     * Returns the WL score.
     */
    double getWlScore()
    {
      return m_wlScore;
    }

    /**
     * Sets the extern result flag and propagates it along the extern
     * result pointer.
     */
    void setExternResult()
    {
      m_externResult = true;
      if (m_externResultPointer != null)
      {
        // The flag is passed along the pointer chain recursively, so the chain must not form a
        // cycle.
        m_externResultPointer.setExternResult();
      }
    }

    /**
     * Computes the WL score by accumulating the acoustic scores.
     */
    void computeWlScore()
    {
        double score = 0.0;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            TreeObject to = m_childNodes[i];
            // Only the direct transitions of each child are summed. Children with null transitions
            // add 0. For example, transition scores 1.5 and 2.0 give 3.5.
            if (to.m_transitions != null)
            {
                for (int j = 0; j < to.m_transitions.length; j++)
                {
                    score += to.m_transitions[j].m_score;
                }
            }
        }
        m_wlScore = score;
    }

    /**
     * Overwrites the method getWlTransitions of TreeNode. If no transitions
     * are stored for this top node, they are gathered from the transitions
     * of the child nodes first.
     */
    public WlTransition[] getWlTransitions(boolean includeChildNodes)
    {
        // Gathered transitions are cached in m_transitions. An empty array, not null, is stored
        // when the children have none, so later changes to the children are not seen.
        if (m_transitions == null)
        {
            ArrayList result = new ArrayList();
            for (int i = 0; i < m_childNodes.length; i++)
            {
              WlTransition[] trans = m_childNodes[i].getWlTransitions(true);
              if (trans != null)
              {
                for (int j = 0; j < trans.length; j++)
                {
                  result.add(trans[j]);
                }
              }
            }
            m_transitions =
                    (WlTransition[])result.toArray(new WlTransition[result.size()]);
        }
        return super.getWlTransitions(includeChildNodes);
    }

    /**
     * Returns all input transtions, that are the transtitions that have been
     * stored for this hypothesis.
     */
    public WlTransition[] getInputTransitions()
    {
        return m_inputWlTransitions;
    }

    /**
     * Compares two hypotheses. Hypotheses without duplicate come first,
     * then higher combined scores, then higher WL scores.
     *
     * @param topNode the other hypothesis
     * @return -1 if this hypothesis ranks first, 1 if the other one ranks
     *         first, else 0
     */
    public int compareTo(TopNode topNode)
    {
      TopNode n2 = topNode;
      // Sorting ascending puts hypotheses without duplicate first, then higher combined scores,
      // then higher WL scores.
      if(m_duplicate != null && n2.m_duplicate == null)
      {
        return 1;
      }
      if(m_duplicate == null && n2.m_duplicate != null)
      {
        return -1;
      }
      if(getCombinedScore() < n2.getCombinedScore())
      {
        return 1;
      }
      if(getCombinedScore() > n2.getCombinedScore())
      {
        return -1;
      }
      if(m_wlScore < n2.m_wlScore)
      {
        return 1;
      }
      if(m_wlScore > n2.m_wlScore)
      {
        return -1;
      }
      return 0;
    }

    /**
     * Compares the word lattice scores of two hypotheses, then their
     * analyzer scores. If the other hypothesis is null, 1 is returned.
     * Used for sorting.
     *
     * @param o the other hypothesis
     * @return 1 if this wl score is lower, -1 if the other one is lower, else 0
     */
    int compareWl(Object o)
    {
        TopNode n2 = (TopNode)o;
        // A null argument sorts this node first. Otherwise a higher WL score ranks first, and then
        // a higher analyzer score.
        if (n2 == null || m_wlScore < n2.m_wlScore)
        {
            return 1;
        }
        else if (m_wlScore > n2.m_wlScore)
        {
            return -1;
        }
        if (m_analyzerScore < n2.m_analyzerScore)
        {
            return 1;
        }
        if (m_analyzerScore > n2.m_analyzerScore)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the anchor point of this objectnode for the topNode.
     */
    TreeObject getAnchorObject(IntegerResult anchorHeight, 
                               TreeObject[] anchorRootBox)
    {
      anchorHeight.setValue(1);
      return getAnchorObject(this, anchorRootBox);
    }

    /**
     * Returns the first non-optional child (in match position order) that is
     * not a NotNode, descending into SeqNodes and VarNodes. The top-level
     * child containing it is stored in <code>anchorRootBox[0]</code>.
     */
    static TreeObject getAnchorObject(TreeNode n, TreeObject[] anchorRootBox)
    {
      TreeObject result = null;
      TreeObject[] cns = sortRegardingMatchPositon(n.m_childNodes, false);
      // Optional children are skipped, and NotNodes never become the anchor. The result is null if
      // nothing qualifies. In that case anchorRootBox is not written on this level.
      for (int i = 0; i < cns.length; i++)
      {
        while(i < cns.length && cns[i].m_optional)
        {
          i++;
        }
        if(i >= cns.length)
        {
          continue;
        }
        TreeObject cn = cns[i];
        if (cn instanceof NotNode)
        {
          continue;
        }
        if(cn instanceof SeqNode || cn instanceof VarNode)
        {
          result = getAnchorObject((TreeNode)cn, anchorRootBox);
          if(result != null)
          {
            // After a recursive call, the box is overwritten with this level's child, so it
            // finally holds the top-level child.
            anchorRootBox[0] = cns[i];
            break;
          }
        }
        else
        {
          result = cn;
          anchorRootBox[0] = cn;
          break;
        }
      }
      return result;
    }

    /**
     * Throws an error.
     */
    int sortClass()
    {
      // Top nodes have no sort class, so any call fails.
      throw new SpinException();
    }

    /**
     * Throws an error.
     */
    int sortValue()
    {
      throw new SpinException();
    }

    /**
     * Checks if the objects referred by the object nodes are equal.
     *
     * @param o2   the parsing node to compare
     * @return the shallow equality
     */
    boolean equalsShallow(TreeObject o2)
    {
        return o2 instanceof TopNode;
    }

    boolean equalsSubObjects(TreeObject o)
    {
        if (!equalsShallow(o))
        {
            return false;
        }
        TopNode o2 = (TopNode)o;
        int i1 = 0, i2 = 0;
        for (;;)
        {
            // In spec mode, children that are neither _Result nor _PartialResult are skipped on
            // both sides. Without spec the loops stop at once, so all children are compared
            // pairwise. The nodes are equal only if both sides run out together.
            while ((i1 < m_childNodes.length)
                    && !(m_childNodes[i1]
                    .isObjectNodeOfType(m_sts.getType("_Result"))
                    || m_childNodes[i1]
                    .isObjectNodeOfType(m_sts.getType("_PartialResult"))))
            {
                if (!m_sts.m_spec)
                {
                    break;
                }
                i1++;
            }
            while ((i2 < o2.m_childNodes.length)
                    && !(o2.m_childNodes[i2]
                    .isObjectNodeOfType(m_sts
                    .getType("_Result"))
                    || o2.m_childNodes[i2]
                    .isObjectNodeOfType(m_sts
                    .getType("_PartialResult"))))
            {
                if (!m_sts.m_spec)
                {
                    break;
                }
                i2++;
            }
            if (i1 >= m_childNodes.length)
            {
                if (i2 >= o2.m_childNodes.length)
                {
                    return true;
                }
                return false;
            }
            if (i2 >= o2.m_childNodes.length)
            {
                return false;
            }
            if (!m_childNodes[i1].equalsDeep(o2.m_childNodes[i2]))
            {
                return false;
            }
            i1++;
            i2++;
        }
    }

    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi)
    {
        // Only TreeNodes can match a top node.
        if (!(o instanceof TreeNode))
        {
            return false;
        }
        return super.matchObject(o, mem, mi);
    }

    int computeHashCode()
    {
        m_hashCode = 0;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // In spec mode only hypothesis and subObject children add to the hash. Without spec
            // all children add. Addition ignores child order, and int overflow wraps.
            if (m_childNodes[i].isObjectNodeOfType(m_sts
                    .getType("hypothesis")) || m_childNodes[i]
                    .isObjectNodeOfType(m_sts.getType("subObject")) || !m_sts.m_spec)
            {
                m_hashCode += m_childNodes[i].computeHashCode();
            }
        }
        return m_hashCode;
    }

    void filterMetaWords()
    {
        int count = 0;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // Meta LexLeafs are removed, and the order of the other children is kept. The first
            // pass only counts, to size the new array.
            if ((!(m_childNodes[i] instanceof LexLeaf)) || !((LexLeaf)m_childNodes[i]).isMetaLexLeaf())
            {
                count++;
            }
        }
        TreeObject[] result = new TreeObject[count];
        count = 0;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if ((!(m_childNodes[i] instanceof LexLeaf)) || !((LexLeaf)m_childNodes[i]).isMetaLexLeaf())
            {
                result[count++] = m_childNodes[i];
            }
        }
        m_childNodes = result;
    }

    boolean subsume(TreeObject n2)
    {
        throw new SpinException("TopNode#subsume(): not available " + this);
    }

    void checkIfValid(boolean sort)
    {
      for(TreeObject child : m_childNodes)
      {
        // Children are checked as top-level objects, with no slot.
        child.checkIfValidObjectOrValue(null, sort);
      }
    }

    /**
     * Not available for top nodes.
     */
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort)
    {
      throw new SpinException("not available");
    }

    /**
     * Not available for top nodes.
     */
    void checkIfValidSlot(SpinType type, boolean sort)
    {
      throw new SpinException("not available");
    }

    /**
     * Prints the topnode.
     */
    void print(StringBuffer sb)
    {
      if (m_lastModificationSegmentation)
      {
        sb.append("&");
      }
      // Path numbers print 1-based, so path 0 prints as "1:top(".
      sb.append(m_pathNumber + 1).append(":top(");
      super.print(sb);
      sb.append(")");
    }

    /**
     * Stores copies of the child nodes, the input text and the input
     * transitions if the input text is not stored yet.
     */
    void storeInputText()
    {
      if (m_inputText == null)
      {
        // This runs only once. Later calls keep the stored text, transitions and input nodes even
        // if the children have changed since.
        ArrayList transitions = new ArrayList();
        m_inputNodes = new TreeObject[m_childNodes.length];
        for (int i = 0; i < m_childNodes.length; i++)
        {
          if (m_childNodes[i] != null)
          {
            // The input nodes are deep copies, so later changes to the children do not reach them.
            // Null children leave null entries.
            m_inputNodes[i] = m_childNodes[i].deepCopy();
          }
        };
        String orth;
        StringBuffer sb2 = new StringBuffer();
        for (int i = 0; i < m_childNodes.length; i++)
        {
          // Only LexLeaf children add words and transitions. Their m_transitions must not be null.
          if (m_childNodes[i] instanceof LexLeaf)
          {
            orth = ((LexLeaf)m_childNodes[i]).getLex().getOrth();
            if (i > 0)
            {
              sb2.append(" ");
            }
            sb2.append(orth);
            for (int j = 0; j < m_childNodes[i].m_transitions.length; j++)
            {
              transitions.add(m_childNodes[i].m_transitions[j]);
            }
          }
        }
        m_inputText = sb2.toString();
        m_inputWlTransitions = (WlTransition[])transitions
            .toArray(new WlTransition[transitions.size()]);
      }
    }

    /**
     * Returns the source sentence without trigger/context words, etc.
     */
    String getRelevantInputText()
    {
      StringBuffer sb = new StringBuffer();
      boolean first = true;
      boolean lastWasRelevant = true;
      for (int i = 0; i < m_childNodes.length; i++)
      {
        // A run of irrelevant words collapses into one "+++", but a space is still added before
        // each word. For example, with a relevant and b, c irrelevant, "a b c" gives "a +++ ".
        if (m_childNodes[i] instanceof LexLeaf)
        {
          if (first)
          {
            first = false;
          }
          else
          {
            sb.append(" ");
          }
          Lex lex = ((LexLeaf)m_childNodes[i]).getLex();
          if (lex.isRelevant())
          {
            sb.append(lex.getOrth());
            if (lex.getSemCat() != null)
            {
              sb.append(":").append(lex.getSemCat());
            }
            lastWasRelevant = true;
          }
          else
          {
            if(lastWasRelevant)
            {
              sb.append("+++");
              lastWasRelevant = false;
            }
          }
        }
      }
      return sb.toString();
    }

    /**
     * Replaces the child nodes by copies of the stored input nodes.
     */
    void useInputNodes()
    {
      // This needs storeInputText to have run. The stored nodes are copied again, so they stay
      // unchanged and can be used again.
      m_childNodes = new TreeObject[m_inputNodes.length];
      for (int i = 0; i < m_inputNodes.length; i++)
      {
        m_childNodes[i] = m_inputNodes[i].deepCopy();
      }
    }

    /**
     * Appends the input text to the given buffer.
     */
    void getInputText(StringBuffer sb)
    {
      storeInputText();
      sb.append(m_inputText);
    }

    /**
     * returns input text
     */
    public String getInputText()
    {
      StringBuffer sb = new StringBuffer();
      getInputText(sb);
      return sb.toString();
    }

    public TreeObject[] getInputNodes()
    {
      return m_inputNodes;
    }

    /**
     * Returns a map that assigns to each input node the list of
     * TreeObjects that share its WlTransitions.
     */
    public HashMap<TreeObject, ArrayList<TreeObject>> getInputOutputMap(boolean includeChildNodes)
    {
      // A node reached through several transitions is listed once per transition.
      HashMap<WlTransition, ArrayList<TreeObject>> map = getWlTransitionsMap(includeChildNodes);
      HashMap<TreeObject, ArrayList<TreeObject>> resultMap = new HashMap<TreeObject, ArrayList<TreeObject>>();
      for(TreeObject inputNode : m_inputNodes)
      {
        ArrayList<TreeObject> fullObjectList = new ArrayList<TreeObject>();
        resultMap.put(inputNode, fullObjectList);
        WlTransition[] transitions = inputNode.getWlTransitions(true);
        if(transitions != null)
        {
          for(WlTransition trans : transitions)
          {
            ArrayList<TreeObject> partObjectList = map.get(trans);
            for(TreeObject to : partObjectList)
            {
              fullObjectList.add(to);
            }
          }
        }
      }
      return resultMap;
    }

    /**
     * Returns a map that assigns to each WlTransition a list of input nodes.
     * This is used for mapping the WlTransitions to the inputNodes.
     */
    public HashMap<WlTransition, ArrayList<TreeObject>> getWlTransMap(boolean includeChildNodes) 
    {
      HashMap<WlTransition, ArrayList<TreeObject>> map = new HashMap<WlTransition, ArrayList<TreeObject>>();
      for(TreeObject inputNode : m_inputNodes)
      {
        WlTransition[] wtList = inputNode.getWlTransitions(includeChildNodes);
        if(wtList == null)
          continue;
        // One transition shared by several input nodes maps to all of them.
        for(WlTransition wt : wtList)
        {
          ArrayList<TreeObject> iList = map.get(wt);
          if(iList == null)
          {
            iList = new ArrayList<TreeObject>();
            map.put(wt, iList);
          }
          iList.add(inputNode);
        }
        
      }
      return map;
    }

    /**
     * Returns the number of input words.
     *
     * @return the number of input words
     */
    int getNumberOfInputWords()
    {
      int number = 0;
      for (int i = 0; i < m_inputNodes.length; i++)
      {
        // A LexLeaf counts one word per transition. For example, a multi-word leaf with 2
        // transitions plus one other node gives 3 input words.
        if (m_inputNodes[i] instanceof LexLeaf)
        {
          number += ((LexLeaf)m_inputNodes[i]).m_transitions.length;
        }
        else
        {
          number++;
        }
      }
      return number;
    }

    /**
     * List of template IDs that are to be ignored for this
     * result (because they behave like disfluencies).
     */
    ArrayList m_ignoreTemplates = null;

    /**
     * Marks the given rule for neglection (disfluency rule).
     */
    void addIgnoreTemplate(int index)
    {
      if (m_ignoreTemplates == null)
      {
        m_ignoreTemplates = new ArrayList();
      }
      m_ignoreTemplates.add(new Integer(index));
    }

    /**
     * Returns true if the given rule has to be ignored for this
     * result (because it behaves like a disfluency rule).
     */
    boolean ignoreTemplate(int index)
    {
      if (m_ignoreTemplates == null)
      {
        return false;
      }
      for (int i = 0; i < m_ignoreTemplates.size(); i++)
      {
        // The search is linear, and duplicate indices may be stored.
        if (index == ((Integer)m_ignoreTemplates.get(i)).intValue())
        {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns the result objects contained in the topNode. Each result gets
     * its own entry of length 1; if there is no result, the last entry
     * contains all partial results.
     * @param spin the Spin instance
     * @return objects containing either 1 result or the partial results
     */
    TreeObject[][] getResultObjects(Spin spin)
    {
      SpinTypeSystem sts = m_sts;
      SpinType resultType = sts.getType("_Result");
      SpinType partialResultType = sts.getType("_PartialResult");
      TreeObject[] domainObjects;
      if (spin != null && spin.m_oneResultPerUtterance)
      {
        // In one-result-per-utterance mode, only the object returned by computeScore is used, if
        // there is one.
        TreeObject domainObject = spin.computeScore(this, null);
        if (domainObject != null)
        {
          domainObjects = new TreeObject[] { domainObject };
        }
        else
        {
          domainObjects = new TreeObject[0];
        }
      }
      else
      {
        // default mode
        domainObjects = findObjectNodes(resultType);
      }
      TreeObject[] subObjects = findObjectNodes(partialResultType);
      // When results exist, partial results are dropped. For example, 2 results and 3 partial
      // results give 2 rows of length 1, while 0 results and 3 partial results give 1 row of
      // length 3. With neither, the array is empty.
      if (domainObjects.length > 0)
      {
        subObjects = new TreeObject[0];
      }
      TreeObject[][] result =
          new TreeObject[domainObjects.length +
          ((subObjects.length > 0) ? 1 : 0)][];
      for (int i = 0; i < domainObjects.length; i++)
      {
        // The row is an ObjectNode array, so every domain object must be an ObjectNode, or the
        // store throws ArrayStoreException.
        TreeObject[] tmp = new ObjectNode[1];
        tmp[0] = domainObjects[i];
        result[i] = tmp;
      }
      if (subObjects.length > 0)
      {
        result[domainObjects.length] = subObjects;
      }
      return result;
    }

    /**
     * Creates an array containing all domainObjects and referencing objects in
     * this TopNode.
     *
     * @return the list as an array
     */
    TreeObject[] collectAllRefObjects(SpinTypeSystem sts, boolean includeClickable)
    {
      ArrayList rons = new ArrayList();
      HashMap mothers = new HashMap();
      collectAllRefObjects(rons, mothers, null, sts, includeClickable);
      return (TreeObject[])rons.toArray(new TreeObject[rons.size()]);
    }

    void collectAllRefObjects(ArrayList refObjects, HashMap mothers,
                              TreeNode grandMother, SpinTypeSystem sts, boolean includeClickable)
    {
      super.collectAllRefObjects(refObjects, mothers, grandMother, sts, includeClickable);
    }

    /**
     * Returns true if a child that is not a segment is relevant for
     * segmentation.
     */
    boolean containsSegmentRelevantTokens()
    {
      SpinType segmentType = m_sts.getType("_Segment");
      for (int i = 0; i < m_childNodes.length; i++)
      {
        // Children of type _Segment are ignored.
        if (!m_childNodes[i].isObjectNodeOfType(segmentType))
        {
          if (m_childNodes[i].isRelevantForSegmentation())
          {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Expands the child nodes into all combinations of their expansions,
     * one top node per combination.
     */
    TreeObject[][] synExpand()
    {
      ArrayList combined = new ArrayList();
      // Seed with one empty prefix so that the first child's expansions become the first rows. If
      // any child returns zero expansions, combined becomes empty and no top node is produced.
      combined.add(new TreeObject[0]);
      for (int nodeIndex = 0; nodeIndex < m_childNodes.length; nodeIndex++)
      {
        TreeObject[][] tos = m_childNodes[nodeIndex].synExpand();
        ArrayList previous = combined;
        combined = new ArrayList();
        // This builds the cartesian product. For example, a child with 2 expansions followed by
        // one with 3 gives 2*3 = 6 combinations. The rows are grouped by the alternative of the
        // child added last.
        for (int altIndex = 0; altIndex < tos.length; altIndex++)
        {
          for (int prevIndex = 0; prevIndex < previous.size(); prevIndex++)
          {
            TreeObject[] cn = (TreeObject[])previous.get(prevIndex);
            TreeObject[] tmp = new TreeObject[cn.length + tos[altIndex].length];
            System.arraycopy(cn, 0, tmp, 0, cn.length);
            System.arraycopy(tos[altIndex], 0, tmp, cn.length, tos[altIndex].length);
            combined.add(tmp);
          }
        }
      }
      // All expanded top nodes are returned as the single row tns[0].
      TopNode[][] tns = new TopNode[1][combined.size()];
      for (int i = 0; i < combined.size(); i++)
      {
        // Each combination is a shallow copy with its own child array, so match positions must be
        // computed again.
        tns[0][i] = (TopNode)shallowCopy();
        tns[0][i].m_childNodes = (TreeObject[])combined.get(i);
        tns[0][i].setMatchPositions();
      }
      return tns;
    }

    void compact(boolean full)
    {
      // Duplicates lose their children and input data. Methods that read m_childNodes or
      // m_inputNodes cannot be used on them afterwards.
      m_externResultPointer = null;
      if (m_duplicate != null)
      {
        m_inputWlTransitions = null;
        m_childNodes = null;
        m_inputNodes = null;
      }
    }

    /**
     * Returns the object nodes found within sequences.
     */
    ModObjectNode[] getObjectsWithinSeq()
    {
      ArrayList results = new ArrayList();
      getObjectsWithinSeq(results, true, false, false);
      return (ModObjectNode[])results.toArray(new ModObjectNode[results.size()]);
    }

  /**
   * Tests the selected alternatives against a table of the locked
   * alternatives of all AltNodes in the match.
   */
    boolean checkLockedAlts(TemplateMatcherMem mem)
    {
      TreeObject[][] selectedAlts = new TreeObject[1][];
      // getAltNodes fills selectedAlts[0] through the one-element array. Its entry i is the
      // selected alternative of alts[i].
      AltNode[] alts = mem.getAltNodes(selectedAlts);
      LockedAltTable table = new LockedAltTable();
      for (int i = 0; i < alts.length; i++)
      {
        alts[i].addToTable(table);
      }
      return table.test(selectedAlts[0]);
    }

    private int m_lockedAltTableCounter = 0;
    
    /**
     * Locks the selected alternative of each AltNode in the match under
     * the next table counter.
     */
    void addLockedAlts(TemplateMatcherMem mem)
    {
      TreeObject[][] selectedAlts = new TreeObject[1][];
      AltNode[] alts = mem.getAltNodes(selectedAlts);
      for (int i = 0; i < alts.length; i++)
      {
        alts[i].addLockedAltEntry(m_lockedAltTableCounter, selectedAlts[0][i]);
      }
      // Each call locks its alternatives under a new counter value, so separate calls never share
      // an entry.
      m_lockedAltTableCounter++;
    }

    /**
     * Expands the AltNodes in the TopNode objects into copies having only
     * one alternative.
     */
    static TopNode[] expandAltNodes(TopNode[] tns, int maxItems)
    {
      ArrayList result = new ArrayList();
      for (int tnIndex = 0; tnIndex < tns.length; tnIndex++)
      {
        // This one-element counter is passed into the expansion together with maxItems. A null
        // result means no expansion, and the node is kept as it is.
        int[] items = new int[1];
        items[0] = 0;
        TreeObject[] tmp = tns[tnIndex].expandAltNodes(items, maxItems);
        if (tmp != null)
        {
          for (int tmpIndex = 0; tmpIndex < tmp.length; tmpIndex++)
          {
            result.add(tmp[tmpIndex]);
          }
        }
        else
        {
          result.add(tns[tnIndex]);
        }
      }
      return (TopNode[])result.toArray(new TopNode[result.size()]);
    }

    /**
     * Compares two top nodes using the number of their child nodes.
     */
    static class LengthComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Orders ascending by number of child nodes.
            int len1 = ((TopNode)o1).m_childNodes.length;
            int len2 = ((TopNode)o2).m_childNodes.length;
            if (len1 > len2)
            {
                return 1;
            }
            if (len1 < len2)
            {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Merges TopNodes into AltNode structures (if there exist differing
     * subtrees).
     */
    static TopNode merge(TopNode[] tns)
    {
      if (tns.length == 1)
      {
        // A single node is returned itself, not a copy.
        return tns[0];
      }
      // Sorting by ascending child count puts the shortest node first. The helper relies on this
      // and uses tns[0] as the reference for prefix and suffix. The caller's array is reordered in
      // place.
      Arrays.sort(tns, new LengthComparator());
      int[] nlast = new int[tns.length];
      for(int i=0; i<tns.length; i++)
      {
        nlast[i] = tns[i].m_childNodes.length-1;
      }
      TreeObject[] tos = merge(tns, 0, nlast);
      TopNode tn = (TopNode)tns[0].shallowCopy();
      tn.m_childNodes = tos;
      // The merged node is a shallow copy of the shortest node, and its applied templates are
      // combined from all inputs.
      tn.m_appliedTemplates = AppliedTemplate.merge(tns);

      return tn;
    }

    /**
     * Helper method of the <code>merge</code> method. Keeps the common
     * prefix and suffix of the child nodes and merges the differing middle
     * parts into an AltNode.
     */
    private static TreeObject[] merge(TopNode[] tns, int first, int[] last)
    {
      // Recursive step of merge. Every node in tns has the same children before index first, and
      // last[i] is the last index still to merge for tns[i]. tns[0] is the shortest node and
      // supplies the common prefix and suffix. For example, [a,b,c] and [a,x,y,c] give [a,
      // AltNode(b, AltSeqNode(x,y)), c].
      if (tns.length == 1)
      {
        TreeObject[] result = new TreeObject[last[0] - first + 1];
        for (int i = first; i <= last[0]; i++)
        {
          result[i - first] = tns[0].m_childNodes[i];
        }
        return result;
      }

      // Grow the common prefix while every node has a deep-equal child at the same index. The scan
      // stops at the end of the shortest child array, so it always ends.
      int nfirst = first;
      for (;;)
      {
        boolean found = false;
        for (int i = 1; i < tns.length; i++)
        {
          if ((nfirst >= tns[0].m_childNodes.length) ||
              (nfirst >= tns[i].m_childNodes.length) ||
              !tns[0].m_childNodes[nfirst].equalsDeep(tns[i].m_childNodes[nfirst]))
          {
            found = true;
            break;
          }
        }
        if (found)
        {
          break;
        }
        nfirst++;
      }
      ;

      int[] nlast = new int[tns.length];
      for (int i = 0; i < tns.length; i++)
      {
        nlast[i] = last[i];
      }
      // Shrink the common suffix from the back, one step per node in parallel, so nodes of
      // different length keep their own end index. The scan stops once any index drops below zero.
      for (;;)
      {
        boolean found = false;
        for (int i = 1; i < tns.length; i++)
        {
          if ((nlast[0] < 0) ||
              (nlast[i] < 0) ||
              !tns[0].m_childNodes[nlast[0]]
                                .equalsDeep(tns[i].m_childNodes[nlast[i]]))
          {
            found = true;
            break;
          }
        }
        if (found)
        {
          break;
        }
        for (int i = 0; i < tns.length; i++)
        {
          nlast[i]--;
        }
      }
      ;
      // Here the shortest node has no differing middle part left, so its whole child array is used
      // unchanged.
      if (nfirst > nlast[0])
      {
        return tns[0].m_childNodes;
      }

      // Nodes whose middle parts begin and end with the same child object (compared with ==, not
      // equalsDeep) are grouped. Each group is merged again from nfirst, which gives nested
      // AltNodes only where a group really differs.
      ArrayList groups = new ArrayList();
      ArrayList groupsNlast = new ArrayList();
      for (int tnIndex = 0; tnIndex < tns.length; tnIndex++)
      {
        boolean inserted = false;
        for(int groupIndex=0; groupIndex<groups.size(); groupIndex++)
        {
          ArrayList group = (ArrayList)groups.get(groupIndex);
          ArrayList groupNlast = (ArrayList)groupsNlast.get(groupIndex);
          int ne = ((Integer)groupNlast.get(0)).intValue();
          if(nfirst < tns[tnIndex].m_childNodes.length &&
             nfirst < ((TopNode)group.get(0)).m_childNodes.length &&
             tns[tnIndex].m_childNodes[nfirst] == ((TopNode)group.get(0)) .m_childNodes[nfirst] &&
             tns[tnIndex].m_childNodes[nlast[tnIndex]] == ((TopNode)group.get(0)).m_childNodes[ne])
          {
            ((ArrayList)groups.get(groupIndex)).add(tns[tnIndex]);
            ((ArrayList)groupsNlast.get(groupIndex)).add(new Integer(nlast[tnIndex]));
            inserted = true;
          }
        }
        if(!inserted)
        {
          ArrayList v1 = new ArrayList();
          v1.add(tns[tnIndex]);
          groups.add(v1);
          ArrayList v2 = new ArrayList();
          v2.add(new Integer(nlast[tnIndex]));
          groupsNlast.add(v2);
        }
      }

      AltNode alt = new AltNode();
      ArrayList<TreeObject> altChildren = new ArrayList<TreeObject>();
      for(int i=0; i<groups.size(); i++)
      {
        ArrayList v = (ArrayList)groups.get(i);
        ArrayList v2 = (ArrayList)groupsNlast.get(i);
        int[] n2last = new int[v.size()];
        for(int j=0; j<v.size(); j++)
        {
          n2last[j] = ((Integer)v2.get(j)).intValue();
        }
        TreeObject[] tmp = merge((TopNode[])v.toArray(new TopNode[v.size()]),
                                 nfirst, n2last);
        TreeObject altMem;
        // A one-element middle part is used as it is. Longer middle parts are wrapped in an
        // AltSeqNode so that they form one alternative.
        if(tmp.length == 1)
        {
          altMem = tmp[0];
        }
        else
        {
          altMem = new AltSeqNode(tmp);
        }
        // A nested AltNode is flattened into this AltNode, so alternatives are never AltNodes
        // directly.
        if (altMem instanceof AltNode)
        {
          for (TreeObject to : ((AltNode)altMem).m_childNodes)
          {
            altChildren.add(to);
          }
        }
        else
        {
          altChildren.add(altMem);
        }
      }
      alt.m_childNodes = altChildren.toArray(new TreeObject[altChildren
                                              .size()]);
      alt.setBorders();

      // Rebuild the children as the common prefix, the new AltNode, and then the common suffix,
      // all taken from tns[0].
      ArrayList result = new ArrayList();
      for(int i=first; i<nfirst; i++)
      {
        result.add(tns[0].m_childNodes[i]);
      }
      result.add(alt);
      for(int i=nlast[0]+1; i<=last[0]; i++)
      {
        result.add(tns[0].m_childNodes[i]);
      }
      return (TreeObject[])result.toArray(new TreeObject[result.size()]);
    }

    /**
     * Detects the corrections in the object nodes and applies the relevant
     * ones.
     */
    TopNode detectAndApplyCorrections()
    {
      ArrayList<Correction> corrVec = new ArrayList<Correction>();
      TreeObject[] path = new TreeObject[0];
      for (int i = 0; i < m_childNodes.length; i++)
      {
        // Corrections are collected from all ObjectNode children, starting from an empty path.
        // Other children are not searched.
        if (m_childNodes[i] instanceof ObjectNode)
        {
          ((ObjectNode)m_childNodes[i]).detectCorrections(m_childNodes, path, corrVec);
        }
      }
      Correction[] corrs = Correction.removeIrrelevant(corrVec);
      TopNode result = this;
      // Corrections are applied one after another. Each one works on the node returned by the
      // previous one, which need not be this node.
      for (int i = 0; i < corrs.length; i++)
      {
        result = result.applyCorrection(corrs[i]);
      }
      return result;
    }

    /**
     * Applies the given correction in both directions between its source
     * and destination paths.
     */
    TopNode applyCorrection(Correction corr)
    {
      // The correction is applied in two passes. First the last object of the source path goes
      // into the destination path. Then the last object of the destination path goes into the
      // source path, working on the result of the first pass.
      TopNode result = (TopNode)applyCorrection(corr.m_destPath,
                                              corr.m_sourcePath[corr.m_sourcePath.length - 1], 0, corr.m_sourcePath);
      result = (TopNode)result.applyCorrection(corr.m_sourcePath,
                                           corr.m_destPath[corr.m_destPath.length - 1], 0, null);
      return result;
    }

    /**
     * Helper class for the method <code>probablyContainsEllipses</code>.
     */
    static class Segment
    {
        ArrayList m_transitions = new ArrayList();

        Segment()
        {
            Debug.println("Segment#new");
        }

        void add(WlTransition trans)
        {
            Debug.println("Segment#add " + trans.getContent());
            int i;
            for (i = 0; i < m_transitions.size(); i++)
            {
                WlTransition tmp = (WlTransition)m_transitions.get(i);
                // Insertion keeps the list sorted by frame start date. A transition with a date
                // equal to an existing one is placed after it.
                if (trans.getFrameFromDate().before(tmp.getFrameFromDate()))
                {
                    break;
                }
            }
            m_transitions.add(i, trans);
        }

        int numberOfWords()
        {
            return m_transitions.size();
        }

        /**
         * Returns the content of the transition with the earliest start date, or null for an empty
         * segment. On ties the first one in the list wins. The content must be a PreLexLeaf, or
         * the cast fails.
         */
        PreLexLeaf firstWord()
        {
            PreLexLeaf result = null;
            Date start = null;
            for (int i = 0; i < m_transitions.size(); i++)
            {
                WlTransition trans = (WlTransition)m_transitions.get(i);
                if (start == null)
                {
                    start = trans.getFrameFromDate();
                    Debug.println("  LexLeaf#firstWord content: " + trans.getContent());
                    result = (PreLexLeaf)trans.getContent();
                }
                else if (trans.getFrameFromDate().before(start))
                {
                    start = trans.getFrameFromDate();
                    Debug.println("  LexLeaf#firstWord content: " + trans.getContent());
                    result = (PreLexLeaf)trans.getContent();
                }
            }
            return result;
        }
    }
    
    /**
     * Checks if the hypothesis probably contains ellipses. That is true if a
     * segment of input words not covered by a result makes up more than 20% of
     * the input words and starts with "und". The transitions of the results
     * are collected in <code>resultTransitions</code>.
     */
    boolean probablyContainsEllipses(ArrayList resultTransitions)
    {
      // Any child in the context stream ends the check with false. After prepareEllipsesProcessing
      // appends context-stream leaves, a node with any result transitions therefore never
      // qualifies again.
      for (int nodeIndex = 0; nodeIndex < m_childNodes.length; nodeIndex++)
      {
        if (m_childNodes[nodeIndex].getStream().equals(Stream.c_contextStream))
        {
          Debug.println("  false (1)");
          return false;
        }
        // resultTransitions is an output parameter. The transitions of all _Result children are
        // inserted so that the list stays sorted by frame start date. Equal dates go after
        // existing entries, because before() is strict.
        if (m_childNodes[nodeIndex].isObjectNodeOfType("_Result"))
        {
          WlTransition[] trans = m_childNodes[nodeIndex].getWlTransitions(true);
          for (int transIndex = 0; transIndex < trans.length; transIndex++)
          {
            int insertIndex;
            for (insertIndex = 0; insertIndex < resultTransitions.size(); insertIndex++)
            {
              WlTransition tmp = (WlTransition)resultTransitions.get(insertIndex);
              if (trans[transIndex].getFrameFromDate().before(tmp.getFrameFromDate()))
              {
                break;
              }
            }
            resultTransitions.add(insertIndex, trans[transIndex]);
          }
        }
      }
      int lastIndex = -1;
      Segment lastSegment = null;
      ArrayList segments = new ArrayList();
      // A segment is a maximal run of consecutive input transitions (by array index) that no
      // result covers. This needs m_inputWlTransitions, which storeInputText fills.
      for (int i = 0; i < m_inputWlTransitions.length; i++)
      {
        if (!resultTransitions.contains(m_inputWlTransitions[i]))
        {
          if (lastSegment == null || lastIndex + 1 != i)
          {
            lastSegment = new Segment();
            segments.add(lastSegment);
          }
          lastSegment.add(m_inputWlTransitions[i]);
          lastIndex = i;
        }
      }
      boolean found = false;
      for (int i = 0; i < segments.size(); i++)
      {
        Segment seg = (Segment)segments.get(i);
        Debug.println("  seg.numberOfWords(): " + seg.numberOfWords());
        Debug.println("  seg.firstWord(): " + seg.firstWord());
        // The share must be strictly above 0.2. With 10 input words, an uncovered segment of 3
        // words (0.3) counts and one of 2 words (0.2) does not.
        if ((1.0 * seg.numberOfWords() / getNumberOfInputWords() > 0.2) &&
            seg.firstWord().getOrth().equals("und"))
        {
          return true;
        }
      }
      return false;
    }

    /**
     * Creates a deep copy of this top node and appends a LexLeaf in the
     * context stream for each of the given transitions.
     * @return the modified TopNode
     */
    TopNode prepareEllipsesProcessing(ArrayList resultTransitions, LexDB lexDB)
    {
      Debug.println("\nTopNode#prepareEllipsesProcessing");
      Debug.println("  before: " + this);
      // This works on a deep copy, so this node and its children stay unchanged.
      TopNode tn = (TopNode)deepCopy();
      for (int i = 0; i < resultTransitions.size(); i++)
      {
        WlTransition trans = (WlTransition)resultTransitions.get(i);
        LexLeaf ll = new LexLeaf(lexDB.getLex(((PreLexLeaf)trans.getContent()).
                                              getOrth(), null));
        // Each appended leaf is marked as context stream. It is looked up in the lexicon by the
        // orth of the transition content, which must be a PreLexLeaf.
        ll.setStream(Stream.c_contextStream);
        tn.appendChildNode(ll);
      }
      Debug.println("  after: " + tn);
      return tn;
    }

    /**
     * Returns the set of all applied templates with the corresponding
     * MatchInfo that originally caused the creation of this top node.
     */
    ArrayList<AppliedTemplate> getAppliedTemplates()
    {
      return m_appliedTemplates;
    }

    /**
     * Adds the template/matchinfo pair that originally caused the creation
     * of this top node.
     */
    void addAppliedTemplate(AppliedTemplate appliedTemplate)
    {
      if (m_appliedTemplates == null)
      {
        m_appliedTemplates = new ArrayList<AppliedTemplate>();
      }
      m_appliedTemplates.add(appliedTemplate);
    }

    /**
     * Reduces a single AltNode to the alternatives listed for it in
     * <code>skippedAlts</code>.
     * @param altNodes the AltNodes that contain possibly irrelevant parts
     * @param selectedAlts the items which are traced as selected
     * @param skippedAlts contains TreeObjects with the {@linkplain AltNode}
     *                    they are contained in if they are already visited once
     *                    or <code>null</code> if tracing is unnecessary
     * @return the modified <code>TopNode</code>, this top node if there is more
     *         than one AltNode, or <code>null</code> if <code>skippedAlts</code>
     *         is <code>null</code> or no alternative is left
     */
    TopNode reduceAltNode(AltNode[] altNodes, TreeObject[] selectedAlts,
                                 HashMap<AltNode, ArrayList<TreeObject>> skippedAlts)
    {
      if(skippedAlts == null)
      {
        return null;
      }

      TopNode result = this;
      if(altNodes.length != selectedAlts.length)
      {
        throw new SpinException();
      }

      ArrayList<TreeObject> newObjects = new ArrayList<TreeObject>();
      // Only a single AltNode in the match is reduced to its relevant items.
      if(altNodes.length == 1)
      {
        TreeObject newObject = null;
        ArrayList<TreeObject> skippedAltList = skippedAlts.get(altNodes[0]);
        ArrayList<TreeObject> newChildNodes = new ArrayList<TreeObject>();
        for(TreeObject to : altNodes[0].getChildNodes())
        {
          // The alternatives listed for this AltNode in skippedAlts are kept, in their original
          // order. If none are left, the result is null.
          if(skippedAltList != null && skippedAltList.contains(to))
          {
            newChildNodes.add(to);
          }
        }
        if (newChildNodes.size() == 0)
        {
          return null;
        }
        else if (newChildNodes.size() > 1)
        {
          // create a new AltNode in case of more than one item...
          AltNode newAltNode = new AltNode();
          newAltNode.appendChildNodes(newChildNodes.toArray(new TreeObject[newChildNodes.size()]));
          newAltNode.setBorders();
          newObjects.add(newAltNode);
        }
        else
        {
          // ... else put the found alternative into the newObjects.
          TreeObject alternative = newChildNodes.get(0);
          // A single remaining AltSeqNode is spliced in as its own children, so no one-element
          // sequence wrapper remains.
          if(alternative instanceof AltSeqNode)
          {
            for(TreeObject to : ((AltSeqNode)alternative).getChildNodes())
            {
              newObjects.add(to);
            }
          }
          else
          {
            newObjects.add(alternative);
          }
        }
        // The change goes to a shallow copy, so this node keeps its AltNode.
        result = (TopNode)shallowCopy();
        result.replaceChildNodes(altNodes[0], newObjects.toArray(new TreeObject[newObjects.size()]));
        return result;
      }
      return result;
    }

    /**
     * Returns the processing time (accumulated execution time of all templates)
     * in seconds.
     */
    public double getProcessingTime()
    {
      if(m_appliedTemplates != null && m_appliedTemplates.size() > 0)
      {
        // Only the last applied template is read, so its time is taken to hold the accumulated
        // value. Dividing by 1,000,000 gives seconds. For example, 2,500,000 gives 2.5.
        return m_appliedTemplates.get(m_appliedTemplates.size()-1).getTime() / 1000000.0;
      }
      else
      {
        return 0;
      }
    }

    /**
     * Prints the child nodes of the <code>TopNode</code> onto <code>sb</code>,
     * indented by <code>indent</code>. Does not call the superclass's method.
     *
     * @param sb     result is written to this object
     * @param indent number of blanks at the beginning of each line
     * @param ignoreObjects object nodes already printed
     */
    void printIndented(StringBuffer sb, int indent, HashSet<ObjectNode> ignoreObjects)
    {
      for (TreeObject to : m_childNodes)
      {
        to.printIndented(sb, indent, ignoreObjects);
      }
    }

    /**
     * Replaces lexLeaf sequences that are contained in the lexicon as a multiword entry
     * by a single LexLeaf containing the multi-word entry.
     */
    void processMultiWordLexiconEntries(LexDB lexDB)
    {
      String[] orths = new String[m_childNodes.length];
      for (int i = 0; i < m_childNodes.length; i++)
      {
        TreeObject to = m_childNodes[i];
        if(to instanceof LexLeaf)
        {
          orths[i] = ((LexLeaf)to).getLex().getOrth();
        }
        else if(to instanceof PreLexLeaf)
        {
          orths[i] = ((PreLexLeaf)to).getOrth();
        }
        else
        {
          orths[i] = null;
        }
      }
      ArrayList<TreeObject> newChildNodes = new ArrayList<TreeObject>();
      int index = 0;
      while(index < orths.length)
      {
        // The match is greedy from left to right, and the first entry returned decides the length.
        // Non-leaf children have a null orth. The entry must have at least one multi word, or
        // index would never advance.
        Lex[] entries = lexDB.getMultiWordEntries(orths, index);
        if (entries != null && entries.length > 0)
        {
          int len = entries[0].getMultiWords().length;
          LexLeaf lexLeaf = new LexLeaf(entries[0]);
          // The new leaf spans from the left position of the first word to the right position of
          // the last word. For example, a 2-word entry at index 3 covers children 3 and 4, and
          // index then jumps to 5.
          lexLeaf.setLeftPosition(m_childNodes[index].leftPosition());
          lexLeaf.setRightPosition(m_childNodes[index+len-1].rightPosition());
          ArrayList<WlTransition> transitions = new ArrayList<WlTransition>();
          for(int k=index; k<index+len; k++)
          {
            // The merged leaf carries the transitions of all covered children, so
            // getNumberOfInputWords still counts each covered word.
            WlTransition[] childTransitions = m_childNodes[k].getWlTransitions(true);
            for(WlTransition t : childTransitions)
            {
              transitions.add(t);
            }         
          }
          lexLeaf.m_transitions = transitions.toArray(new WlTransition[transitions.size()]);
          newChildNodes.add(lexLeaf);
          index += len;
        }
        else
        {
          newChildNodes.add(m_childNodes[index]);
          index++;
        }
      }
      m_childNodes = newChildNodes.toArray(new TreeObject[newChildNodes.size()]);
    }

}
