/*
 * Reads rule files through Spin and checks the parsed templates, both through their printed form
 * and through their flag fields. The printed text is then written to a temporary file, read back
 * and printed again; the two printouts must be equal, so printing keeps every notation the reader
 * accepts. Further tests check that broken files give a ParseException at the expected file, line
 * and column, and that TemplateFilter matches templates by file and by search word.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class TemplateReaderTest {
    static final String c_dir = "src/test/resources/reader/";

    /**
     * Sorting is turned off so m_templates keeps the rules in file order, which the index checks
     * below depend on. The features go straight into the m_features field.
     */
    static Spin spin(String rules, String... features) throws ParseException {
        SpinInitOptions options = new SpinInitOptions();
        options.setSortRules(false);
        options.m_features = features;
        return new Spin(new File[] {new File(rules)}, new SpinTypeSystem(new File(c_dir + "types.xml")),
                        new File[] {new File(c_dir + "lexicon.ldl")}, options);
    }

    static String print(TemplateMatcher tm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tm.print(new PrintStream(out, true));
        // With (?m), ^ matches at each line start, so every "# <token>: <number>" prefix becomes a
        // bare "#". The round-trip comparison then ignores these numbered header lines, which
        // differ between the original and the temporary file.
        return out.toString().replaceAll("(?m)^# \\S+: \\d+", "#");
    }

    /**
     * The fail call sits inside the try but still reaches the test, because its AssertionError is
     * not a ParseException and escapes the catch.
     */
    static void assertError(String rules, int line, int column) {
        try {
            spin(c_dir + rules, "formal");
            fail("no ParseException");
        } catch (ParseException e) {
            assertEquals(rules, e.getFile().getName());
            assertEquals(line, e.getLineNumber());
            assertEquals(column, e.getColumn());
        }
    }

    @Test
    public void readsEveryNotationAndPrintsTheSameRulesBack() throws Exception {
        TemplateMatcher tm = spin(c_dir + "rules.txt", "formal").m_templateMatchers[0];
        String printed = print(tm);
        for (String s : new String[] {"[ or(hello, hi) not(there) ]", "[ good morning ]", "Lamp( name: lamp )",
                                      "[ %the radios * ]", "[ switch $s=or(on, off) ]",
                                      ")!isNotOfType( $d( any() ), Radio( ) )", "@concat(switched, $s)"}) {
            assertTrue(s, printed.contains(s));
        }
        Template[] t = tm.m_templates;
        // The index checks below assume exactly six templates in file order; adding a rule to
        // rules.txt shifts them.
        assertEquals(6, t.length);
        assertTrue(t[2].m_alternative);
        assertFalse(t[3].m_alternative);
        assertEquals(1, t[4].m_loopBegin);
        assertEquals(1, t[5].m_loopEnd);
        // Without the "formal" feature the "good morning" rule is absent, so that rule depends on
        // the feature.
        assertFalse(print(spin(c_dir + "rules.txt").m_templateMatchers[0]).contains("good morning"));

        // Round trip: the printed rules become a rule file, and reprinting that file must give
        // identical text.
        File file = File.createTempFile("printed", ".rules");
        file.deleteOnExit();
        Files.writeString(file.toPath(), printed);
        assertEquals(printed, print(spin(file.getPath()).m_templateMatchers[0]));
    }

    @Test
    public void syntaxErrorNamesLineAndColumn() {
        assertError("syntax-error.rules", 7, 29);
    }

    @Test
    public void unknownTypeIsParseExceptionAtItsToken() {
        assertError("unknown-type.rules", 5, 36);
    }

    @Test
    public void filterFindsTheRuleWithTheSearchWord() throws Exception {
        Spin spin = spin(c_dir + "rules.txt");
        // The path goes through ../reader/ yet names the same rules.txt, so isInFile must match
        // every template in it.
        TemplateFilter filter = new TemplateFilter("radio", new File(c_dir + "../reader/rules.txt"),
                                                   spin.getSpinTypeSystem(), spin.getLexDB());
        filter.setSearchInConditions(true);
        for (Template t : spin.m_templateMatchers[0].m_templates) {
            assertTrue(filter.isInFile(t));
            assertEquals(t.m_lineNumber == 10, filter.covers(t));
        }
        // A filter for a different file matches no template from rules.txt.
        assertFalse(new TemplateFilter("radio", new File(c_dir + "syntax-error.rules"), spin.getSpinTypeSystem(),
                                       spin.getLexDB()).isInFile(spin.m_templateMatchers[0].m_templates[0]));
    }
}
