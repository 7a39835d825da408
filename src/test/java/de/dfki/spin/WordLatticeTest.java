/*
 * Builds word lattices from text and checks their times, state indexes and best hypotheses. The
 * tests cover appending lattices, inserting a best chain, reading an edge from XML, copying and
 * merging states, and the backward end-score pass.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The word lattice an utterance becomes: times, appending, best chains, copies and the backward
 * pass over it.
 */
public class WordLatticeTest {

    /**
     * Formats a transition as its word followed by its frame range, for example "switch 0-1500".
     */
    static String frames(WlTransition wt) {
	return ((PreLexLeaf) wt.getContent()).getOrth() + " " + wt.m_frameFrom + "-" + wt.m_frameTo;
    }

    @Test
    public void startTimeIsKeptAndAppendMovesTheEnd() {
	WordLattice wl = new WordLattice(new Date(100000), "switch on");
	// Two words starting at 100000 ms end at 102000 ms.
	assertEquals(102000, wl.getEndDate().getTime());
	assertEquals(2, wl.getEndStateIndex());
	// The end comes from the appended lattice's own start time: 103000 + 2000 = 105000.
	wl.append(new WordLattice(new Date(103000), "the lamp"), false);
	assertEquals(105000, wl.getEndDate().getTime());
	assertEquals(5, wl.getEndStateIndex());
	assertEquals(Arrays.asList("switch on the lamp"), wl.getNBestHypotheses(1));
    }

    @Test
    public void bestChainSpansTheWholeDuration() {
	WordLattice wl = new WordLattice(null, "x y z");
	wl.insertBestChain(new String[] {"switch", "on"}, 1.0, 0.0);
	// The null-date lattice "x y z" spans 3000. The two chain words split it evenly, and the chain
	// runs through the new state 4 to end state 3.
	assertEquals("switch 0-1500", frames(wl.getWlTransitions(0, 4)[0]));
	assertEquals("on 1500-3000", frames(wl.getWlTransitions(4, 3)[0]));
	assertEquals("switch on ", wl.getBestAsrHyp());
    }

    @Test
    public void confidenceWithoutFramesIsKept() {
	WlTransition wt = WlTransition.createFromDom(XmlParser.parseString(
	    "<wordEdge><begin>1</begin><end>2</end><word><text>lamp</text></word><confidence>0.8</confidence></wordEdge>"), null, null);
	// Without frame elements both frame ends stay -1, while the confidence 0.8 becomes the score.
	assertEquals("lamp -1--1", frames(wt));
	assertEquals(0.8, wt.m_score, 0);
    }

    @Test
    public void copyMergesItsOwnStates() {
	WordLattice wl = new WordLattice(null, "a b c");
	WordLattice copy = (WordLattice) wl.deepCopy();
	// States are merged in the copy only; the original lattice still yields "a b c".
	copy.mergeStates(new LatticeState[] {copy.getState(1), copy.getState(2)});
	assertEquals(Arrays.asList("a c"), copy.getNBestHypotheses(1));
	assertEquals(Arrays.asList("a b c"), wl.getNBestHypotheses(1));
    }

    /**
     * The timeout guards against a backward pass that never ends. Only state 0 is expected in the
     * met list.
     */
    @Test(timeout = 10000)
    public void backwardPassEndsAndMeetsEachStateOnce() {
	WordLattice wl = new WordLattice(null, "(a | b) c", true);
	boolean[] endStates = {true, false, false};
	ArrayList met = new ArrayList();
	((WlState) wl.getState(2)).computeEndScorePart(2, endStates, 0, met);
	assertEquals(Arrays.asList(wl.getState(0)), met);
    }

    @Test
    public void inputNodeWithoutTransitionsIsLeftOutOfTheMap() {
	TopNode tn = new TopNode(new TreeObject[] {new ValueLeaf("x")}, null);
	// A value leaf has no word-lattice transitions, so it adds no entry to the map.
	tn.storeInputText();
	assertTrue(tn.getWlTransMap(true).isEmpty());
    }
}
