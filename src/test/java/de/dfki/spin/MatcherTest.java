/*
 * Builds a new Spin from a rules file in the matcher folder on each call and checks either the
 * first result's string or the exception thrown.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Rule matching end to end through Spin: the rule chain's loop check and built-in constraints.
 */
public class MatcherTest {

    static String first(String rules, String utterance) throws ParseException {
        return SpinTest.spin("src/test/resources/matcher/", rules, new SpinInitOptions()).process(utterance)[0].toString();
    }

    /**
     * The timeout fails the test after 60 seconds if the loop is never detected, instead of
     * letting it run without end.
     */
    @Test(timeout = 60000)
    public void ruleMatchingItsOwnResultIsStopped() throws Exception {
        try {
            first("loop.txt", "lamp");
            fail();
        } catch (SpinException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("infinitive loop detected"));
        }
    }

    @Test
    public void testConstraintMatchesWithoutRefining() throws Exception {
        assertEquals("1:top( Lamp( name: found ) )", first("test.txt", "box"));
    }

    @Test
    public void isNotInLexiconTestsTheBoundWords() throws Exception {
        // bob is absent from the lexicon, so the constraint holds and gives "unknown"; lamp is
        // present and gives "known".
        assertEquals("1:top( Lamp( name: unknown ) )", first("lexicon-constraint.txt", "call bob"));
        assertEquals("1:top( Lamp( name: known ) )", first("lexicon-constraint.txt", "call lamp"));
    }
}
