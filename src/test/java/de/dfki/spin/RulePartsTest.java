/*
 * Each test builds a new Spin from a rules file in the parts folder on every call and compares the
 * first result's string form. Because first() makes a fresh Spin each time, state carries over
 * between calls only through a context map passed in the options.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

/**
 * Rule parts end to end through Spin: negation, @size, @setContext/@getContext, @oov, @equal,
 * lexicon readings and the relative rule order.
 */
public class RulePartsTest {

    static String first(String rules, String utterance, SpinInitOptions options) throws ParseException {
        return SpinTest.spin("src/test/resources/parts/", rules, options).process(utterance)[0].toString();
    }

    @Test
    public void negatedWordBlocksTheRule() throws Exception {
        assertEquals("1:top( Lamp( name: lamp ) )", first("not.txt", "lamp", new SpinInitOptions()));
        // "lamp on" is blocked by the negated word, so the words come back unparsed inside top.
        assertEquals("1:top( lamp on )", first("not.txt", "lamp on", new SpinInitOptions()));
        assertEquals("1:top( Lamp( name: radio ) )", first("not.txt", "radio", new SpinInitOptions()));
        assertEquals("1:top( on the radio )", first("not.txt", "on the radio", new SpinInitOptions()));
    }

    @Test
    public void sizeCountsTheBoundWords() throws Exception {
        // Three words are bound, so @size yields n: 3.
        assertEquals("1:top( Count( n: 3 ) )", first("size.txt", "lamp radio lamp", new SpinInitOptions()));
    }

    @Test
    public void getContextFindsWhatSetContextStored() throws Exception {
        SpinInitOptions options = new SpinInitOptions();
        // The same map serves all three Spin instances, so what "remember radio" stores is still
        // there for the last "it".
        options.setContextMemory(new HashMap<String, TreeObject[]>());
        // Before anything is stored, the rule falls back to "not found".
        assertEquals("1:top( Lamp( name: not found ) )", first("context.txt", "it", options));
        assertEquals("1:top( )", first("context.txt", "remember radio", options));
        assertEquals("1:top( Lamp( name: radio ) )", first("context.txt", "it", options));
    }

    @Test
    public void oovGivesTheUnknownWordsOnly() throws Exception {
        assertEquals("1:top( Lamp( name: bob ) )", first("oov.txt", "call bob", new SpinInitOptions()));
        // lamp is in the lexicon, so @oov gives nothing and the name slot is left out.
        assertEquals("1:top( Lamp( ) )", first("oov.txt", "call lamp", new SpinInitOptions()));
    }

    @Test
    public void equalChoosesTheBranch() throws Exception {
        assertEquals("1:top( Lamp( name: same ) )", first("equal.txt", "lamp lamp", new SpinInitOptions()));
        assertEquals("1:top( Lamp( name: different ) )", first("equal.txt", "lamp radio", new SpinInitOptions()));
    }

    @Test
    public void everyReadingOfAWordIsFound() throws Exception {
        // One word, "bank", gives three different readings depending on the words around it.
        assertEquals("1:top( Lamp( name: money ) )", first("readings.txt", "the bank", new SpinInitOptions()));
        assertEquals("1:top( Lamp( name: river ) )", first("readings.txt", "bank lamp", new SpinInitOptions()));
        assertEquals("1:top( Lamp( name: seat ) )", first("readings.txt", "bank", new SpinInitOptions()));
    }

    @Test
    public void relativeOrderInADependencyCycle() throws Exception {
        assertEquals("1:top( Lamp( name: two ) )", first("order.txt", "lamp", new SpinInitOptions()));
        try {
            first("order-cycle.txt", "lamp", new SpinInitOptions());
            fail();
        } catch (SpinException e) {
            // The message is the one TemplateSorterGraphRelOrder throws when the label groups in a
            // dependency cycle order each other in a loop.
            assertEquals("relative rule order contains cycles", e.getMessage());
        }
    }
}
