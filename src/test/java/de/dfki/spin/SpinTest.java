/*
 * Builds Spin instances from one rule file plus the directory's shared types.xml and lexicon.ldl,
 * runs utterances through process, and compares each result's score and printed tree with expected
 * text. Each test changes one SpinInitOptions setting or one rule file, so the expected strings
 * show how rule sorting, failed constraints, a grammar pass, multi-word entries and parse errors
 * change the output.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * End-to-end tests of Spin: rule, type and lexicon files in, objects out.
 */
public class SpinTest {
    static final String c_dir = "src/test/resources/spin/";

    /**
     * Uses the shared test directory. The rule file name is appended directly to c_dir, which ends
     * in a slash.
     */
    static Spin spin(String ruleFile, SpinInitOptions options) throws ParseException {
	return spin(c_dir, ruleFile, options);
    }

    // a Spin of the rule file, types.xml and lexicon.ldl in dir
    static Spin spin(String dir, String ruleFile, SpinInitOptions options) throws ParseException {
	return new Spin(new File[] {new File(dir + ruleFile)}, new SpinTypeSystem(new File(dir + "types.xml")), new File[] {new File(dir + "lexicon.ldl")}, options);
    }

    /**
     * Writes one line per result: the score, a space, the tree, then a newline. An empty array
     * gives the empty string, which the grammar test relies on.
     */
    static String print(TopNode[] results) {
	StringBuffer sb = new StringBuffer();
	for (TopNode tn : results) sb.append(tn.getSpinScore()).append(" ").append(tn).append("\n");
	return sb.toString();
    }

    @Test
    public void wordsBecomeObjects() throws ParseException {
	Spin spin = spin("rules.txt", new SpinInitOptions());
	assertEquals("1.0 1:top( Lamp( name: lamp ) )\n", print(spin.process("the lamp")));
	// The unmatched word "please" stays in the tree as plain input, and the expected score falls
	// below 1.0.
	assertEquals("0.6666666666666666 1:top( Lamp( name: lamp ) please )\n", print(spin.process("the lamp please")));
    }

    @Test
    public void chainedRulesAreSortedBeforeUse() throws ParseException {
	assertEquals("1.0 1:top( Switch( state: on, device: Lamp( name: lamp ) ) )\n", print(spin("rules.txt", new SpinInitOptions()).process("switch on the lamp")));
	// With sorting off, Switch and Lamp stay side by side instead of Lamp filling Switch's device
	// slot. The chained rule only fires when the rules are sorted first.
	SpinInitOptions unsorted = new SpinInitOptions();
	unsorted.setSortRules(false);
	assertEquals("1.0 1:top( Switch( state: on ) Lamp( name: lamp ) )\n", print(spin("rules.txt", unsorted).process("switch on the lamp")));
    }

    @Test
    public void failedConstraintKeepsInputAndResultsAreFilteredAndSorted() throws ParseException {
	// Two results are expected, best first. The Radio reading scores 1.0, and the reading whose
	// constraint failed keeps "the radio" as words and scores 0.5.
	assertEquals("1.0 1:top( Switch( state: on ) Radio( name: radio ) )\n0.5 1:top( Switch( state: on ) the radio )\n",
		     print(spin("rules.txt", new SpinInitOptions()).process("switch on the radio")));
    }

    @Test
    public void grammarFileDrivesSyntaxPass() throws ParseException {
	SpinInitOptions options = new SpinInitOptions();
	// Only the grammar file is given; the other two arguments are null.
	options.setSyntacticAnalysis(new File[] {new File(c_dir + "grammar.xml")}, null, null);
	Spin spin = spin("rules.txt", options);
	assertEquals("1.0 1:top( Switch( state: on ) )\n", print(spin.process("switch on")));
	// The grammar does not accept the longer utterance, so there are no results at all.
	assertEquals("", print(spin.process("switch on the lamp")));
    }

    @Test
    public void multiWordEntriesAreMergedInInputAndRules() throws ParseException {
	Spin spin = spin("multiword.txt", new SpinInitOptions());
	assertEquals("1.0 1:top( Lamp( name: reading ) )\n", print(spin.process("reading lamp")));
	assertEquals("1.0 1:top( Lamp( name: night ) )\n", print(spin.process("night lamp")));
    }

    /**
     * The constructor itself must throw for a malformed rule file.
     */
    @Test(expected = ParseException.class)
    public void parseErrorStopsConstructor() throws ParseException {
	spin("bad.txt", new SpinInitOptions());
    }
}
