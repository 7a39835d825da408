/*
 * Builds and edits a lattice of word transitions, each with a content object, start and end state
 * indices, millisecond frame times and a score. Lattices come from plain word lists, from
 * parenthesised alternative text, from tree objects or from a best chain referenced in a DOM node.
 * Several lattices can be joined with append, which shifts copied transitions by state and by
 * recording time. Derived views include flattened n-best paths, greedy n-best strings, syntactic
 * expansions and a pruned lattice. m_cachedEndState holds the end state index and must be reset to
 * -1 whenever new states may follow the current end.
 */
package de.dfki.spin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordLattice extends Lattice
{
    /**
     * Wall-clock start of the recording; frame times are millisecond offsets from it, as append
     * and getEndDate treat them.
     */
    Date m_latticeRecorded;
    /**
     * Length in milliseconds, taken from the end state's incoming m_frameTo in readFromWords or
     * recomputed by append; zero feeds isSynchronizingLattice.
     */
    long m_latticeDuration = 0;
    /**
     * Extra multiplier on the duration when append rescales scores.
     */
    double m_adjustScoreFactor = 1.0;
    boolean m_isTurnEnd = false;
    boolean m_duringPause = false;

    /**
     * -1 means not yet computed; getEndStateIndex fills it and append clears it because appending
     * moves the end.
     */
    int m_cachedEndState = -1;

    static final boolean c_insertBestChain = true;

    // if we insert a chain of words, we store their ASR hyp
    String m_bestAsrHyp = null;

    /**
     * Start time becomes the current time through the null branch of the Date constructor.
     */
    WordLattice()
    {
        this(null);
    }

    public WordLattice(Date startTime)
    {
        if (startTime != null) {
            m_latticeRecorded = startTime;
        } else {
            m_latticeRecorded = new Date();
        }
    }

    public WordLattice(Date startTime, String utterance)
    {
        this(startTime, utterance, false);
    }

    /**
     * With simulateLattice the utterance is tokenised for readFromStructuredText, which needs "(",
     * "|" and ")" as separate tokens; otherwise the words form one plain chain.
     */
    WordLattice(Date startTime, String utterance, boolean simulateLattice)
    {
        this(startTime);
        String words[] = null;
        if (simulateLattice) {
            words = Helpers.splitStringEx(utterance, " (|)", 0);
        } else {
            words = Helpers.splitString(utterance);
        }

        readFromWords(words, simulateLattice);
    }

    public WordLattice(Date startTime, String words[])
    {
        this(startTime, words, false);
    }

    WordLattice(Date startTime, String words[], boolean simulateLattice)
    {
        this(startTime);
        readFromWords(words, simulateLattice);
    }

    /**
     * Each object becomes a transition from state i to i+1 with score 0, giving one linear chain;
     * no frame times are set.
     */
    public WordLattice(Date startTime, TreeObject words[])
    {
        this(startTime);
        for (int i = 0; i < words.length ; ++i) {
            WlTransition trans = new WlTransition(this, i, i+1, words[i], 0);
            addTransition(trans);
        }
    }

    public void setStartTime(Date startTime)
    {
        m_latticeRecorded = startTime;
    }

    /**
     * True while no duration is known and the turn has not ended, or at any time during a pause;
     * for example duration 0 with a turn end gives false unless m_duringPause is set.
     */
    boolean isSynchronizingLattice()
    {
        if ((m_latticeDuration == 0 && ! m_isTurnEnd) || m_duringPause)  {
            return true;
        } else {
            return false;
        }
    }

    String getBestAsrHyp()
    {
        return m_bestAsrHyp;
    }

    /**
     * Rebuilds the chain named by the chainWord children as a fresh path from the start state,
     * looking each word up in idMap by its idReference. A missing id throws SpinException, and
     * each referenced content must be a PreLexLeaf. The first copied word gets score 1.0 and every
     * later one 0.0; the orth texts, each followed by a space, become m_bestAsrHyp.
     */
    void insertBestChainFromDom(Node chain, HashMap idMap)
    {
        int lastState = getStartStateIndex();
        int endState = getEndStateIndex();
        NodeList nl = chain.getChildNodes();
        boolean first = true;
        StringBuffer bestAsrHyp = new StringBuffer();
        for (int i = 0; i < nl.getLength(); ++ i) {
            // skip #text
            if (! nl.item(i).getNodeName().equals("chainWord")) {
                continue;
            }
            // O.K., register current word
            Element elem = (Element) Helpers.getNode(nl.item(i), "refersId");
            String id = elem.getAttribute("idReference");
            WlTransition trans = (WlTransition) idMap.get(id);
            if (trans == null) {
                throw new SpinException("missing element with id " + id + " in word lattice");
            }
            bestAsrHyp.append(((PreLexLeaf)trans.getContent()).getOrth()).append(" ");

            // copy
            trans = (WlTransition) trans.deepCopy();
            trans.m_start = lastState;
            if (first) {
                trans.m_score = 1.0;
            } else {
                trans.m_score = 0.0;
            }
            first = false;

            // A word that already ended at the lattice end keeps that end so the chain joins it;
            // any other word gets a new state.
            if (trans.m_end != endState) {
                trans.m_end = getNextNewStateIndex();
            }
            // The copy must not carry the source's list links into this lattice; addTransition
            // threads it in anew.
            trans.m_nextIn = null;
            trans.m_nextOut = null;
            lastState = trans.m_end;

            addTransition(trans);
        }
        m_bestAsrHyp = bestAsrHyp.toString();
    }

    /**
     * Splits the current end time evenly across the words. For example, duration 3000 with 3 words
     * gives boundaries 0, 1000, 2000 and 3000, and the last word starts at 2000.
     */
    void insertBestChain(String words[], double firstScore, double remainingScore)
    {
        // Builds a chain from the start state to the end state with new states in between; only
        // the last word ends at endState. The first word scores firstScore and the rest
        // remainingScore. The duration is read from the end state's incoming transition, so the
        // lattice must already have one.
        int lastState = getStartStateIndex();
        int endState = getEndStateIndex();
        boolean first = true;

        StringBuffer bestAsrHyp = new StringBuffer();

        long duration = ((WlTransition)getEndState().getInTransition()).m_frameTo;
        int lastTimeDiff = 0;
        for (int i = 0; i < words.length; ++ i) {
            bestAsrHyp.append(words[i]).append(" ");
            int nextState;
            if (i+1 < words.length) {
                nextState = getNextNewStateIndex();
            } else {
                nextState = endState;
            }
            double score = remainingScore;
            if (first) {
                score = firstScore;
            }

            // This is the end time of word i, so a word's interval runs from word i-1's end to its
            // own end.
            int nextTimeDiff = (int) Math.round(duration*1.0/words.length*(i+1));
            insertTransition(lastState, nextState,
                             new PreLexLeaf(words[i]),
                             lastTimeDiff, nextTimeDiff, score, null);

            first = false;

            lastState = nextState;
            lastTimeDiff = nextTimeDiff;
        }

        m_bestAsrHyp = bestAsrHyp.toString();
    }

    /**
     * In plain mode word i spans states i to i+1 and frames i*1000 to (i+1)*1000, so three words
     * end at 3000 ms. In simulated mode states start at 0, new states are numbered through the
     * counter seeded with 1, and -1 as end state means the last word gets a new state. Either way
     * end scores are computed and the duration comes from the end state's last frame, if an end
     * state exists.
     */
    void readFromWords(String words[], boolean simulateLattice)
    {
        if (! simulateLattice) {
            // read plain word sequence
            for (int i = 0; i < words.length; ++i) {
                PreLexLeaf lex = new PreLexLeaf(words[i]);
                WlTransition wt = new WlTransition(this, i, i+1, lex, 0);
                wt.m_frameFrom = i*1000;
                wt.m_frameTo = (i+1)*1000;
                addTransition(wt);
            }
            computeEndScore();
        } else {
            // simulate lattice:
            // interprete all enclosed parantheses as alternatives
            readFromStructuredText(words, 0, words.length, 0, -1, new IntegerResult(1));
            computeEndScore();
        }

        WlState endState = (WlState) getEndState();
        if (endState != null) {
            m_latticeDuration = ((WlTransition)endState.getInTransition()).m_frameTo;
        }
    }

    /**
     * Recursive reader for the token span firstIndex..lastIndex-1 starting at startState,
     * returning the state reached. A word may be followed by a numeric token, which becomes its
     * score negated. A "(" group holds alternatives split by "|" that all start at the current
     * state and share one end state. For "a ( b | c ) d", b gets a new end state, c is then read
     * with that state as its fixed end, and d continues from it. An unmatched "(" throws ")
     * expected", and a stray "|" or ")" outside a group throws.
     */
    int readFromStructuredText(String strings[], int firstIndex, int lastIndex, int startState, int endState, IntegerResult stateNr)
    {
        int idx = firstIndex;
        int actState = startState;
        while (idx < lastIndex) {
            if (strings[idx].equals("(")) {
                // find matching )
                int close = idx + 1;
                int depth = 1;
                // On exit close is one past the matching ")"; for "( b | c )" starting at 0, close
                // is 5.
                for (; depth > 0 && close < lastIndex; ++close) {
                    if (strings[close].equals("(")) {
                        depth++;
                    } else if (strings[close].equals(")")) {
                        depth--;
                    }
                }
                if (depth != 0) {
                    throw new SpinException(") expected");
                }

                // find alternatives inside (...)
                int childIdx = idx+1;
                int groupEnd = -1;
                int groupStart = childIdx;
                // last word? then use existing endState
                if (close == lastIndex && endState != -1) {
                    groupEnd = endState;
                }
                // depth is 0 here, so nested groups raise it and only top-level "|" tokens split
                // alternatives; the last alternative is read at the closing ")" before it lowers
                // depth.
                for (; childIdx < close; ++childIdx) {
                    if (depth == 0 && (childIdx == close-1 || strings[childIdx].equals("|"))) {
                        // The first alternative creates groupEnd and each later one is given it as
                        // its end, so all alternatives join.
                        groupEnd = readFromStructuredText(strings, groupStart, childIdx, actState, groupEnd, stateNr);
                        groupStart = childIdx+1;
                    }
                    if (strings[childIdx].equals("(")) {
                        depth++;
                    } else if (strings[childIdx].equals(")")) {
                        depth--;
                    }
                }

                actState = groupEnd;
                idx = close;

            } else if (strings[idx].equals("|") || strings[idx].equals(")")) {
                throw new SpinException("unexpected " + strings[idx]);

            } else {
                double score = 0;
                String word = strings[idx];
                // optional score following the word
                if (idx+1 < lastIndex) {
                    // A following token that does not parse as a number is left to be read as the
                    // next word.
                    try {
                        score = Double.valueOf(strings[idx+1]).doubleValue();
                        idx++;
                    }
                    catch(NumberFormatException nfe) {
                    }
                }

                int wordEnd;
                // Only the last word of a span with a fixed end reuses it; every other word gets a
                // new state from stateNr.
                if (idx+1 == lastIndex && endState != -1) {
                    wordEnd = endState;
                } else {
                    wordEnd = stateNr.incr();
                }
                PreLexLeaf lex = new PreLexLeaf(word);
                WlTransition wt = new WlTransition(this, actState, wordEnd, lex, - score);
                addTransition(wt);
                actState = wordEnd;
                idx++;
            }
        }

        return actState;
    }

    /**
     * Lets the superclass allocate WlState arrays and states, which every (WlState) cast in this
     * class relies on.
     */
    LatticeState[] stateArray(int number)
    {
        return new WlState[number];
    }

    LatticeState newState()
    {
        return new WlState(this);
    }

    /**
     * Start time plus the duration in milliseconds.
     */
    Date getEndDate()
    {
        return new Date(m_latticeRecorded.getTime() + m_latticeDuration);
    }

    boolean isTurnEnd()
    {
        return m_isTurnEnd;
    }

    /**
     * The superclass result is cached until m_cachedEndState is reset to -1.
     */
    int getEndStateIndex()
    {
        if (m_cachedEndState == -1) {
            // get last state
            m_cachedEndState = super.getEndStateIndex();
        }
        return m_cachedEndState;
    }

    /**
     * Public overload with meta defaulting to false.
     */
    public void insertTransition(int startNode, int endNode, TreeObject content, long frameFrom, long frameTo, double score, Object additionalInfo)
    {
        insertTransition(startNode, endNode, content, frameFrom, frameTo, score, false, additionalInfo);
    }

    void insertTransition(int startNode, int endNode, TreeObject content, long frameFrom, long frameTo, double score, boolean meta, Object additionalInfo)
    {
        WlTransition trans = new WlTransition(this, startNode, endNode, content, frameFrom, frameTo, score, meta, additionalInfo);
        addTransition(trans);
    }

    /**
     * Wraps the word in a PreLexLeaf before inserting.
     */
    void insertTransition(int startNode, int endNode, String word, long frameFrom, long frameTo, double score, boolean meta, Object additionalInfo)
    {
        insertTransition(startNode, endNode, new PreLexLeaf(word), frameFrom, frameTo, score, meta, additionalInfo);
    }

    public void insertTransition(int startNode, int endNode, String word, long frameFrom, long frameTo, double score, Object additionalInfo)
    {
        insertTransition(startNode, endNode, new PreLexLeaf(word), frameFrom, frameTo, score, false, additionalInfo);
    }

    /**
     * Delegates the factor to each non-null state.
     */
    void adjustScore(double factor)
    {
        for (int i = 0; i < m_states.length; ++i) {
            if (m_states[i] == null) {
                continue;
            }
            ((WlState)m_states[i]).adjustScore(factor);
        }
    }

    /**
     * Visits states from the highest index down, so when states are numbered along the paths a
     * state's successors are scored before it; a lattice with no states is left alone.
     */
    public void computeEndScore()
    {
        if (m_states == null) {
            return;
        }
        for (int i = m_states.length-1; i >= 0; --i) {
            if (m_states[i] == null) {
                continue;
            }
            ((WlState)m_states[i]).computeEndScore();
        }
    }

    /**
     * Copies every transition of wl into this lattice. wl's start state is merged into this
     * lattice's current end state, and every other wl state k becomes k plus the first free index.
     * Frames shift by the gap between the two start times: this recorded at t and wl at t+2000
     * with duration 1500 gives a new duration of 3500 and moves a wl word at 0–500 to 2000–2500.
     * The turn-end flag is taken from wl even when wl is empty.
     */
    void append(WordLattice wl, boolean adjustScore)
    {
        // append word lattice in parameter to this word lattice

        m_isTurnEnd = wl.m_isTurnEnd;
        if (wl.isEmpty()) {
            return;
        }

        // scale scores by the current duration; undone with the new duration after appending
        if (adjustScore) {
            // With adjustScore, scores are multiplied by the old duration times
            // m_adjustScoreFactor here and divided by the new one at the end.
            adjustScore(1.0*m_latticeDuration*m_adjustScoreFactor);
        }

        long timeDiff = wl.m_latticeRecorded.getTime() - m_latticeRecorded.getTime();
        m_latticeDuration = wl.m_latticeDuration + timeDiff;
        // The end state changes after appending, so the cache is reset before getEndStateIndex
        // below and again once the copies are added.
        m_cachedEndState = -1;

        // Offset that keeps copied states clear of every existing state index.
        int nodeDiff = getNextNewStateIndex();
        int endNodeIndex = getEndStateIndex();
        int appendStartStateIndex = wl.getStartStateIndex();
        for (int stateIdx = 0; stateIdx < wl.m_states.length; ++ stateIdx) {
            // skip unassigned states
            if (wl.getState(stateIdx) == null) {
                continue;
            }

            // Walks each source state's out list, so each transition of wl is copied once.
            for (WlTransition trans = (WlTransition)wl.getState(stateIdx).getOutTransition(); trans != null; trans = (WlTransition)trans.nextOut()) {
                WlTransition nt = (WlTransition)trans.deepCopy();

                nt.m_lattice = this;

                if (nt.m_start == appendStartStateIndex) {
                    nt.m_start = endNodeIndex;
                } else {
                    nt.m_start = nt.m_start + nodeDiff;
                }
                nt.m_end   = nt.m_end + nodeDiff;

                nt.m_nextIn = null;
                nt.m_nextOut = null;

                nt.m_frameFrom += timeDiff;
                nt.m_frameTo += timeDiff;

                addTransition(nt);
            }
        }
        m_cachedEndState = -1;

        if (adjustScore) {
            adjustScore(1.0/(m_latticeDuration*m_adjustScoreFactor));
        }
    }

    /**
     * Follows the first out transition of each state from the start until a state has none; on a
     * single chain this gives every word in order.
     */
    TreeObject[] getTreeObjects()
    {
        ArrayList tos = new ArrayList();
        for (WlTransition wt = (WlTransition)getStartState().getOutTransition();
             wt != null; wt = (WlTransition)wt.getEndState().getOutTransition()) {
            tos.add(wt.getContent());
        }
        return (TreeObject[]) tos.toArray(new TreeObject[tos.size()]);
    }

    void substituteWithSupportedWords(ArrayList v)
    {
        // A fixed seed makes the random choices repeat from run to run; the two counters are
        // shared by all transitions.
        Random random = new Random(5);
        IntegerResult templateNr = new IntegerResult(-1);
        IntegerResult wordPos = new IntegerResult(-1);
        for (int sIdx = 0; sIdx < m_states.length; ++sIdx) {
            if (m_states[sIdx] == null) {
                continue;
            }
            for (WlTransition wt = (WlTransition)m_states[sIdx].m_out; wt != null; wt = (WlTransition)wt.nextOut()) {
                wt.substituteWithSupportedWords(v, templateNr, wordPos, random);
            }
        }
    }

    // flatten lattice with n-best input lattice (acoustic model only)

    static class FlattenData
    {
        /**
         * Target lattice; state 0 is its start, state 1 its end and m_currentState the last state
         * handed out, so intermediate states are numbered from 2.
         */
        WordLattice m_lattice;
        int m_startState = 0;
        int m_endState = 1;
        int m_currentState = 1;

        FlattenData(WordLattice lattice)
        {
            m_lattice = lattice;
        }
    }

    /**
     * Builds a new lattice in which each complete path of this one becomes its own chain from
     * state 0 to state 1, carrying the path's summed acoustic score on its first word; the start
     * state's out transitions are then sorted with size. Every path is enumerated, so work grows
     * with the number of paths, not of transitions.
     */
    WordLattice flatten(int size)
    {
        FlattenData globalData = new FlattenData(new WordLattice());

        print(Debug.getPrintStream());

        flatten(globalData, (WlState)getStartState(), new ArrayList(), 0);
        ((WlState)globalData.m_lattice.getState(0)).sortOutTransitions(size);
        globalData.m_lattice.computeEndScore();

        return globalData.m_lattice;
    }

    /**
     * Depth-first walk that adds each transition's acoustic score to prob and copies the content
     * list per branch so sibling paths do not share it. At a state with no out transitions the
     * collected words are added as a chain: path a(-1) b(-2) gives 0→2 a with -3 and 2→1 b with 0,
     * and a one-word path goes straight from 0 to 1.
     */
    void flatten(FlattenData gd, WlState state, ArrayList content, double prob)
    {
        WlTransition out = (WlTransition)state.getOutTransition();
        if (out != null) {
            for (; out != null; out = (WlTransition)out.nextOut()) {
                ArrayList newContent = new ArrayList(content);
                newContent.add(out.m_content);
                flatten(gd, (WlState)out.getEndState(), newContent, prob+out.getAcousticScore());
            }
        } else {
            // end of path: add it as a chain from start to end state
            for (int i = 0; i < content.size(); ++i) {
                int startState;
                if (i == 0) {
                    startState = gd.m_startState;
                } else {
                    startState = gd.m_currentState;
                }
                int endState;
                if (i != content.size()-1) {
                    endState = ++gd.m_currentState;
                } else {
                    endState = gd.m_endState;
                }
                TreeObject to = (TreeObject)content.get(i);
                WlTransition trans = new WlTransition(gd.m_lattice, startState, endState, to, prob);
                gd.m_lattice.addTransition(trans);
                // Only the first word of a chain carries the path score.
                prob = 0;
            }
        }
    }


    // delete transitions without relevant words

    void deleteNonRelvantTransitions(LexDB lexDB)
    {
        // Flags indexed by state index, filled by each state's hasRelevantWord and read below as
        // start and end points of the search.
        boolean startStates[] = new boolean[m_states.length];
        boolean endStates[] = new boolean[m_states.length];

        // iterate all states -> looking for relevant end words
        for (int i = 0; i < m_states.length; ++i) {
            WlState state = (WlState) m_states[i];
            if (state == null) {
                continue;
            }

            state.hasRelevantWord(lexDB, startStates, endStates);
        }

        // iterate search paths
        for (int i = 0; i < m_states.length; ++i) {
            // has relevant words
            if (! startStates[i]) {
                continue;
            }

            // End scores are reset before each search so scores from the previous start state do
            // not steer this one.
            for (int i2 = 0; i2 < m_states.length; ++i2) {
                if (m_states[i2] != null) {
                    ((WlState)m_states[i2]).m_endScore = Double.NEGATIVE_INFINITY;
                }
            }

            WlState state = (WlState) m_states[i];
            ArrayList endWlState = new ArrayList();
            state.computeEndScorePart(i, endStates, 0, endWlState);

            for (int i2 = 0; i2 < endWlState.size(); ++i2) {
                WlState endWl = (WlState) endWlState.get(i2);

                // mark words with relevance
                for (WlTransition trans = endWl.getBestTransition(); trans != null; trans = ((WlState)trans.getEndState()).getBestTransition()) {
                    trans.m_relevant = true;
                }
            }

        }

        // delete non-releavant words
        for (int i = 0; i < m_states.length; ++i) {
            WlState state = (WlState) m_states[i];
            if (state == null) {
                continue;
            }

            // Each state then removes its transitions that were never marked.
            state.deleteNonRelevantTransitions();
        }
    }


    WordLattice[] synExpand()
    {
        // Cartesian product of each object's expansions, seeded with one empty sequence; objects
        // with 2 and 3 expansions give 6 lattices, and an object with none leaves no lattice at
        // all.
        ArrayList combos = new ArrayList();
        combos.add(new TreeObject[0]);
        TreeObject cns[] = getTreeObjects();
        for (int childIdx = 0; childIdx < cns.length; ++childIdx) {

            TreeObject texp[][] = cns[childIdx].synExpand();

            // expand trees
            ArrayList previous = combos;
            combos = new ArrayList();
            for (int expIdx = 0; expIdx < texp.length; ++expIdx) {
                for (int prevIdx = 0; prevIdx < previous.size(); ++prevIdx) {
                    TreeObject cn[] = (TreeObject[]) previous.get(prevIdx);
                    // An expansion may be several objects, so each combination grows by that
                    // expansion's length.
                    TreeObject tmp[] = new TreeObject[cn.length+texp[expIdx].length];
                    System.arraycopy(cn,   0, tmp, 0,      cn.length);
                    System.arraycopy(texp[expIdx], 0, tmp, cn.length, texp[expIdx].length);
                    combos.add(tmp);
                }
            }
        }

        WordLattice wls[] = new WordLattice[combos.size()];
        for (int i = 0; i < combos.size(); ++i) {
            TreeObject tos[] = (TreeObject[]) combos.get(i);
            // Each combination becomes a linear lattice with the current time as its start.
            wls[i] = new WordLattice(null, tos);
        }
        return wls;
    }

    // resolve variables
    void setSynInfoForVariables(TopNode source)
    {
        // Delegates to each non-null state.
        for (int i = 0; i < m_states.length; ++i) {
            if (m_states[i] != null) {
                ((WlState)m_states[i]).setSynInfoForVariables(source);
            }
        }
    }

    /**
     * The i-th hypothesis takes the i-th transition in sorted order out of the start state, then
     * always the first in sorted order until a state has no out transitions. When the start state
     * has fewer than i+1 transitions no string is added, so the list can hold fewer than n
     * entries. Content that is not a PreLexLeaf throws SpinException.
     */
    public ArrayList<String> getNBestHypotheses(int n)
    {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < n; ++i) {
            boolean first = true;
            boolean pathFound = false;
            StringBuffer sb = new StringBuffer();
            for (WlState state = (WlState)getStartState(); true; ) {
                LatticeTransition lts[] = state.getOutTransitions();
                if (lts == null || lts.length == 0) {
                    break;
                }
                Arrays.sort(lts);
                WlTransition maxTrans = null;
                if (first) {
                    if (i >= lts.length) {
                        break;
                    }
                    maxTrans = (WlTransition) lts[i];
                } else {
                    maxTrans = (WlTransition) lts[0];
                }

                if (sb.length() > 0) {
                    sb.append(" ");
                }
                if (maxTrans.getContent() instanceof PreLexLeaf) {
                    sb.append(((PreLexLeaf)maxTrans.getContent()).getOrth());
                } else {
                    throw new SpinException("unexpected object in word lattice: " + maxTrans.getContent());
                }
                pathFound = true;
                state = (WlState)maxTrans.getEndState();
                first = false;
            }

            if (pathFound) {
                result.add(sb.toString());
            }
        }

        return result;
    }

    /**
     * Returns the out transitions of startNode that end at endNode; an empty array when startNode
     * is past the states or has no state.
     */
    public WlTransition[] getWlTransitions(int startNode, int endNode)
    {
        ArrayList<WlTransition> result = new ArrayList<WlTransition>();
        if (m_states != null && startNode < m_states.length) {
            WlState state = (WlState)getState(startNode);
            if (state != null) {
                LatticeTransition[] lts = state.getOutTransitions();
                for (LatticeTransition lt : lts) {
                    if (lt.m_end == endNode) {
                        result.add((WlTransition)lt);
                    }
                }
            }
        }

        return result.toArray(new WlTransition[result.size()]);
    }

    /**
     * Captures print output as a string in the platform's default charset.
     */
    public String toString()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(baos);
        print(out);
        return baos.toString();
    }

    /**
     * Adds the turn-end flag, start time and every existing state's end score to the superclass
     * listing, between separator lines.
     */
    void print(PrintStream os)
    {
        os.println("");
        os.println("----------------");
        os.println("WL");
        super.print(os);
        os.println("  isTurnEnd: " + m_isTurnEnd + "  latticeRecorded: " + m_latticeRecorded);
        for (int i = 0; i < m_states.length; ++i) {
            if (m_states[i] != null) {
                os.println("S" + i + ": " + ((WlState) m_states[i]).m_endScore);
            }
        }
        os.println("----------------");
        os.println("");
    }

}
