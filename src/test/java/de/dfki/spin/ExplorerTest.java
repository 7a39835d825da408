/*
 * Starts Spin's explorer web server, processes two utterances and sets one expectation. It then
 * fetches pages over loopback on the returned port and checks that each body contains given
 * strings. A second test generates DataFiles.java from a data folder and compiles it with the
 * system compiler. It loads the class in an isolated loader and compares getFileContent with the
 * file itself.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Fetches the explorer's pages over loopback after two utterances; the generator of DataFiles.
 */
public class ExplorerTest {
    /**
     * Set from startExplorer's return value; check builds every URL from it, so it must be set
     * first.
     */
    int m_port;

    void check(String path, String... expected) throws Exception {
	String body;
	try (InputStream in = new URL("http://localhost:" + m_port + path).openStream()) {
	    // The body is decoded with the platform default charset.
	    body = new String(in.readAllBytes());
	}
	for (String s : expected) assertTrue(path + " lacks " + s + ":\n" + body, body.contains(s));
    }

    @Test
    public void pagesShowUtterancesRulesAndResults() throws Exception {
	final Spin spin = SpinTest.spin("rules.txt", new SpinInitOptions());
	// The callback ignores the type, processes the message and returns the first result's string.
	m_port = spin.startExplorer(new File(SpinTest.c_dir + "examples.txt"), (type, message) -> spin.process(message)[0].toString());
	TopNode lamp = spin.process("the lamp")[0];
	spin.process("switch on the radio");
	// The expectation wraps the lamp result's first child, which /expectations must then show.
	spin.setExpectations(new Expectation[] {new Expectation(lamp.m_childNodes[0])});
	check("/start", "the lamp", "switch on the radio");
	// Result and detail paths index utterances in processing order, so 0 is "the lamp".
	check("/result/0/intern/analyzer", "the lamp", "1:top( Lamp( name: lamp ) )", "/detail/0/analyzer/0");
	check("/result/0/intern/recognizer", "the lamp", "1:top( Lamp( name: lamp ) )", "/detail/0/recognizer/0");
	check("/detail/0/analyzer/0", "[ %the lamp ]", "rules.txt:3", "1:top( Lamp( name: lamp ) )");
	check("/rules/all", "[ %the lamp ]", "Radio( name: radio )", "Switch( state: $s, device: $d )");
	check("/rules/details/0", "<td>3</td>", "<td>lamp</td>");
	check("/rules/dependencyGraph/0", "[ %the lamp ]", "!isOfType");
	check("/examples", "switch on the lamp", "/examples/text/0");
	check("/examples/text/0", "Switch( state: on, device: Lamp( name: lamp ) )");
	check("/expectations", "Lamp( name: lamp )");
	// Utterance 0 has no word lattice, so the page must report the path as not found.
	check("/wordLattice/0", "/wordLattice/0 not found");
	// The percent escapes are single Latin-1 bytes, and the examples page must echo them back as
	// the umlaut and sharp-s characters.
	check("/examples?freeText=the+lamp+gr%F6%DFer+T%FCr", "Lamp( name: lamp ) gr\u00f6\u00dfer T\u00fcr )");
    }

    @Test
    public void generatedDataFilesCompileAndGiveBackEachFile() throws Exception {
	File data = new File("src/test/resources/tools"), dir = new File("target/datafiles");
	File source = new File(dir, "de/dfki/spin/DataFiles.java");
	source.getParentFile().mkdirs();
	Explorer.transformDataFilesToJava(data, new String[] {"page.txt"}, source);
	// The compiler returns 0 on success; -d places the class file under target/datafiles.
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "UTF-8", "-d", dir.getPath(), source.getPath()));
	// The null parent means the class comes only from dir, not from the test classpath's own
	// de.dfki.spin package.
	Method content = new URLClassLoader(new URL[] {dir.toURI().toURL()}, null).loadClass("de.dfki.spin.DataFiles")
	    .getDeclaredMethod("getFileContent", String.class);
	// getFileContent may not be public, so access is forced before invoking it statically.
	content.setAccessible(true);
	assertEquals(Helpers.readFileToString(new File(data, "page.txt")), content.invoke(null, "page.txt"));
    }
}
