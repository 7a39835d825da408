/*
 * Ranks a word-lattice state's outgoing transitions by score and computes the best score reachable
 * from the state onward. computeEndScore recurses forward through end states and caches its result
 * in m_endScore. It also relinks m_out so that the transition on the best path comes first.
 * computeEndScorePart instead pushes scores backwards over incoming transitions not flagged
 * m_relevant. Those flags are set by hasRelevantWord, so it has to run before computeEndScorePart
 * and deleteNonRelevantTransitions, or every transition counts as not relevant. The other methods
 * walk the m_out chain and hand the work to each WlTransition.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;

//--------- class WlState ------------------------------------------------
class WlState extends LatticeState
{
  /**
   * Orders transitions by their summed path score, from highest to lowest, so that Arrays.sort
   * puts the best path first.
   */
  class EndScore implements Comparable
  {
    WlTransition m_trans;
    double m_score;

    EndScore(WlTransition trans, double score)
    {
      m_trans = trans;
      m_score = score;
    }

    WlTransition getTransition()
    { return m_trans; }

    double getScore()
    { return m_score; }

    /**
     * Returns 1 when this score is lower, so higher scores sort earlier: 6.0 sorts before 5.0.
     */
    public int compareTo(Object o)
    {
      double otherscore = ((EndScore)o).m_score;
      if (m_score < otherscore)
        return 1;
      else if (m_score == otherscore)
        return 0;
      else
        return -1;
    }
  }

  /**
   * Negative infinity marks "not yet computed" for computeEndScore; computeEndScorePart overwrites
   * it directly.
   */
  double m_endScore = Double.NEGATIVE_INFINITY;
  int m_time;

  WlState(WordLattice mother)
  { setMother(mother); }

  double getEndScore()
  { return m_endScore; }

  /**
   * Multiplies the score of every outgoing transition by duration.
   */
  void adjustScore(double duration)
  {
    WlTransition actTrans = (WlTransition) getOutTransition();
    while (actTrans != null)
    {
      actTrans.adjustScore(duration);
      actTrans = (WlTransition) actTrans.nextOut();
    }
  }

  /**
   * Memoized, so each state is computed once no matter how many paths reach it.
   */
  double computeEndScore()
  {
    if (m_endScore == Double.NEGATIVE_INFINITY)
    {
      // A state with no outgoing transitions is a lattice end and scores 0.
      if (m_out == null)
        m_endScore = 0;
      else
      {
        WlTransition actTrans = (WlTransition) m_out;
        // count the number of transitions leaving this state
        int number = 0;
        while (actTrans != null)
        {
          number += 1;
          actTrans = (WlTransition) actTrans.m_nextOut;
        }
        // store the scores for each word of this transitions in an array
        EndScore [] scores = new EndScore[number];
        actTrans = (WlTransition) m_out;
        for (int i=0; i<number; i += 1)
        {
          // Recursion gives each successor its best remaining score before this state adds the
          // transition's own score.
          double endStateScore = ((WlState) actTrans.getEndState()).computeEndScore();
          // Example: transitions scoring 2 and 5 lead to states scoring 3 and 1, giving sums 5 and
          // 6.
          scores[i] = new EndScore(actTrans, actTrans.m_score + endStateScore);
          actTrans = (WlTransition) actTrans.m_nextOut;
        }
        // sort this array descendingly
        Arrays.sort(scores);
        // Rebuilds the outgoing chain in sorted order; with the sums above, the 6.0 transition
        // becomes m_out, followed by the 5.0 one.
        actTrans = scores[0].getTransition();
        m_out = actTrans;
        for (int i=1; i<scores.length; i++)
        {
          actTrans.m_nextOut = scores[i].getTransition();
          actTrans = scores[i].getTransition();
        }
        // Ends the chain so the last sorted transition does not keep its old successor.
        actTrans.m_nextOut = null;
        // The first sorted entry holds the maximum, here 6.
        m_endScore = scores[0].getScore();
      }
    }
    return m_endScore;
  }

  /**
   * Starts at this state with score 0 and pushes the maximum reachable score backwards over
   * non-relevant incoming transitions. It records each predecessor once and adds to metEndStateVec
   * those flagged in endStateBool. It then continues from the not yet visited met state with the
   * largest m_relTime, until none is left.
   */
  void computeEndScorePart(int index, boolean[] endStateBool, double score,
                                                  ArrayList metEndStateVec)
  {
    WlState actState = this;
    // The walk starts from this state with score 0, and predecessors only ever raise their
    // m_endScore.
    m_endScore = 0;
    ArrayList metStatesVec = new ArrayList();
    // Indexed by getIndex(), so it must be as long as endStateBool.
    boolean[] metStatesBool = new boolean[endStateBool.length];
    do
    {
      WlTransition currentTrans = (WlTransition) actState.m_in;
      while (currentTrans != null)
      {
        if (! currentTrans.m_relevant)
        {
          WlState currentPred = (WlState) currentTrans.getStartState();
          // Keeps the larger value when several paths reach the same predecessor.
          if (currentPred.m_endScore < actState.m_endScore + currentTrans.m_score)
            currentPred.m_endScore = actState.m_endScore + currentTrans.m_score;
          // Marked states are never queued again, even after they have been removed from
          // metStatesVec.
          if (metStatesBool[currentPred.getIndex()] == false)
          {
            metStatesBool[currentPred.getIndex()] = true;
            metStatesVec.add(currentPred);
            if (endStateBool[currentPred.getIndex()] == true)
              metEndStateVec.add(currentPred);
          }
        }
        currentTrans = (WlTransition) currentTrans.m_nextIn;
      }
      // Stops once no queued states remain.
      if (metStatesVec.size() == 0)
        return;
      
      actState = (WlState) metStatesVec.get(0);
      // Picks the queued state with the largest m_relTime; on a tie the one queued first wins.
      int bestTime = actState.m_relTime;
      for (int i=1; i<metStatesVec.size(); i++)
      {
        int actTime = ((WlState) metStatesVec.get(i)).m_relTime;
        if (actTime > bestTime)
        {
          bestTime = actTime;
          actState = (WlState) metStatesVec.get(i);
        }
      }
      metStatesVec.remove(actState);
    } while (true);
  }

  // -------- sortOutTransitions ------------------------------------------
  void sortOutTransitions(int maxNrTrans)
  {
    // sort out the transitions
    WlTransition actTrans = (WlTransition) m_out;
    int number = 0;
    while (actTrans != null)
    {
      number += 1;
      actTrans = (WlTransition) actTrans.m_nextOut;
    }
    WlTransition[] scores = new WlTransition[number];
    number = 0;
    actTrans = (WlTransition) m_out;
    while (actTrans != null)
    {
      scores[number] = actTrans;
      actTrans = (WlTransition) actTrans.m_nextOut;
      number += 1;
    }
    // Uses WlTransition.compareTo, which orders by m_score from highest to lowest.
    Arrays.sort(scores);
    actTrans = scores[0];
    m_out = actTrans;
    // Example: scores 0.2, 0.9 and 0.5 with maxNrTrans 2 leave 0.9 then 0.5. A maxNrTrans of 1 or
    // less keeps only the best transition.
    for (int i=1; i<Math.min(scores.length, maxNrTrans); i++)
    {
      actTrans.m_nextOut = scores[i];
      actTrans = scores[i];
    }
    actTrans.m_nextOut = null;
  }

  // ------ hasRelevantWord ------
  void hasRelevantWord(LexDB lexDB, boolean[] relStates, boolean[] relEndStates)
  {
    WlTransition actTrans = (WlTransition) m_out;

    while (actTrans != null)
    {
      // This call also stores the result in the transition's m_relevant, which later steps read.
      if (actTrans.hasRelevantWord(lexDB))
      {
        // Marks both the start and the end state of a relevant word, indexed by state number.
        relStates[actTrans.m_start] = true;
        relEndStates[actTrans.m_end] = true;
      }
      actTrans = (WlTransition) actTrans.m_nextOut;
    }
  }

  // ------ deleteNonRelevantTransitions ------
  void deleteNonRelevantTransitions()
  {
    WlTransition actTrans = (WlTransition) m_out;
    while (actTrans != null)
    {
      // Reads the next transition before delete, so the walk does not rely on links of the deleted
      // transition.
      WlTransition nextTrans = (WlTransition) actTrans.m_nextOut;
      if (! actTrans.m_relevant)
        actTrans.delete();
      actTrans = nextTrans;
    }
  }

  // ------ getBestTransition ------
  /**
   * returns the transition with the lowest acoustic score
   *
   * @return              the transition with the lowest acoustic score
   */
  WlTransition getBestTransition()
  {
    WlTransition actTrans = (WlTransition) m_out;
    // Returns null when the state has no outgoing transitions; topScore is replaced by the first
    // transition's score.
    WlTransition bestTrans = null;
    double topScore = 0;
    while (actTrans != null)
    {
      if (bestTrans == null)
      {
        bestTrans = actTrans;
        topScore = bestTrans.getAcousticScore();
      }
      else
      {
        // Strict comparison, so on equal scores the earlier transition in the chain wins.
        if (actTrans.getAcousticScore() < topScore)
        {
          bestTrans = actTrans;
          topScore = actTrans.getAcousticScore();
        }
      }
      actTrans = (WlTransition) actTrans.m_nextOut;
    }
    return bestTrans;
  }                                  

  // ------ setSynInfoForVariables -----------------------------
  void setSynInfoForVariables(TopNode smlRoot)
  {
    WlTransition actTrans = (WlTransition) getOutTransition();
    while (actTrans != null)
    {
      actTrans.setSynInfoForVariables(smlRoot);
      actTrans = (WlTransition) actTrans.nextOut();
    }
  }

  // ------ printForVisualization ------
  void printForVisualization(StringBuffer repBuf)
  {
    WlTransition actWord = (WlTransition) m_out;
    while (actWord != null)
    {
      actWord.printForVisualization(repBuf);
      actWord = (WlTransition) actWord.nextOut();
    }
  }

}// class WlState
