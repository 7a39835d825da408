/*
 * Runs the Dict and LexDB tools on small files from src/test/resources/tools. Dict reads a lexical
 * database, a lexicon and a word list, then writes word entries to a stream and writes words it
 * cannot resolve to report files, which the tests read back line by line. Helpers and XFileReader
 * are checked on millisecond durations and preserved line breaks. LexDB runs as a separate Java
 * process in a prepared directory tree, and the genre lines it writes are compared.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command-line tools Dict and LexDB on small files.
 */
public class ToolsTest {
    static final File c_data = new File("src/test/resources/tools");

    @Test
    public void dictWritesLexiconWordsMergedWithLexDB() throws Exception {
        Dict dict = new Dict();
        dict.readLexDB(new File(c_data, "lexDB.txt"), Dict.c_lexDB);
        dict.readLexicon(new File(c_data, "lexicon.xml").getPath());
        dict.readWordlist(new File(c_data, "wordlist.txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Dict's output is written and decoded as ISO-8859-1, so the umlaut and sharp s in the
        // expected text compare byte for byte.
        PrintStream ps = new PrintStream(out, true, "ISO-8859-1");
        File missing = File.createTempFile("missingWords", ".txt");
        dict.process(ps, missing);
        // The word with no database information still gets an entry, with an empty synInfo. It is
        // also reported in the missing-words file.
        assertEquals("  <word>\n    <orth> Haus</orth>\n    <synInfo>\n      <stem> Haus</stem>\n"
                     + "      <imsPos> NN</imsPos>\n    </synInfo>\n  </word>\n\n"
                     + "  <word>\n    <orth> gr\u00f6\u00dfer</orth>\n    <synInfo>\n      <stem> gro\u00df</stem>\n"
                     + "      <imsPos> ADJD</imsPos>\n    </synInfo>\n  </word>\n\n"
                     + "  <word>\n    <orth> Baum</orth>\n    <synInfo>\n    </synInfo>\n  </word>\n\n",
                     out.toString("ISO-8859-1"));
        assertEquals(Arrays.asList("no info to word Baum"), Files.readAllLines(missing.toPath()));
        missing.delete();
    }

    @Test
    public void dictListsWordsMissingFromWordlist() throws Exception {
        Dict dict = new Dict();
        dict.readLexDB(new File(c_data, "lexDB.txt"), Dict.c_lexDB);
        dict.readWordlist(new File(c_data, "wordlist.txt"));
        File orths = File.createTempFile("missingOrths", ".txt"), nil = File.createTempFile("nil", ".txt");
        File demo = File.createTempFile("missingDemoWords", ".txt");
        // Only the orth report is checked; the second file is created for the call and then
        // deleted.
        dict.collectMissingOrths(orths, nil);
        dict.checkDemoDialog(new File(c_data, "demo.txt"), demo);
        // The expected report gives the orth "Hause" followed by the two candidates in
        // parentheses.
        assertEquals(Arrays.asList("Hause (Haus, haus)"), Files.readAllLines(orths.toPath()));
        assertEquals(Arrays.asList("Baum"), Files.readAllLines(demo.toPath()));
        orths.delete();
        nil.delete();
        demo.delete();
    }

    @Test
    public void helpersKeepMillisecondsAndLineBreaks() throws Exception {
        // The results are ISO-8601 durations, as java.time.Duration prints them: 1511 ms gives
        // PT1.511S, and 5 ms keeps its leading zeros as PT0.005S.
        assertEquals("PT1.511S", Helpers.durationToString(1511));
        assertEquals("PT0.005S", Helpers.durationToString(5));
        File file = File.createTempFile("lines", ".txt");
        Files.write(file.toPath(), Arrays.asList("first", "second"));
        XFileReader reader = new XFileReader(file);
        // Every line, including the last, ends with a newline.
        assertEquals("first\nsecond\n", reader.readRemainingLines());
        reader.close();
        file.delete();
    }

    @Test
    public void lexDBMainWritesGenreLines() throws Exception {
        File root = new File("target/tools");
        File cwd = new File(root, "w/a/b/c");
        // The lexicon is placed at ../../../../data/lexicon/lexicon.lex relative to the tool's
        // working directory, w/a/b/c. The genre list is copied into that working directory.
        File lexicon = new File(root, "data/lexicon/lexicon.lex");
        cwd.mkdirs();
        lexicon.getParentFile().mkdirs();
        Files.copy(new File(c_data, "lexicon.lex").toPath(), lexicon.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(c_data, "genres.txt").toPath(), new File(cwd, "genres.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Any earlier genres.lex is deleted, so the assertion can only read output from this run.
        new File(cwd, "genres.lex").delete();
        // The tool is started with the running JVM's java binary and the compiled classes in
        // target/classes. Its output goes to the test console.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                       "-cp", new File("target/classes").getAbsolutePath(), "de.dfki.spin.LexDB")
            .directory(cwd).inheritIO().start();
        assertEquals(0, p.waitFor());
        // A genre the tool cannot find is written as unknownGenre. The file ends with an empty
        // line.
        assertEquals(Arrays.asList("bilder,,NE,,GENRE,pictures", "karte,,NE,,GENRE,map",
                                   "stadtplan,,NE,,GENRE,unknownGenre", ""),
                     Files.readAllLines(new File(cwd, "genres.lex").toPath(), StandardCharsets.ISO_8859_1));
    }
}
