/*
 * Builds the analyser from a type system, lexicon files, grammar files and rule files, then turns
 * an utterance into scored results: for each grammar a syntax parser and that grammar's copy of
 * the rule matcher drain one list of alternatives, and the results are scored, sorted and freed of
 * duplicates. process and the building of explorer pages both lock the instance, so a page cannot
 * be built during a run of process. startExplorer opens a local HTTP server and starts a daemon
 * thread; acceptHttpRequest answers one request with a page chosen by explorerPage.
 */
package de.dfki.spin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The parser: reads lexicon, grammars and rules, and turns an utterance into typed objects.
 */
public class Spin {
    static StopWatchMap s_perfStopWatches = new StopWatchMap(new String[] {"preMatch", "match", "apply"}, false);
    static boolean s_useFastCopy = true;

    SpinTypeSystem m_sts;
    LexDB m_lexDB;
    SynParser[] m_synParsers;
    boolean[] m_synExpand;
    TemplateMatcher[] m_templateMatchers;
    TemplateSorterGraphAbsOrder m_templateSorterGraph = null;
    HashMap<String, TreeObject[]> m_contextMemory;
    ArrayList<String> m_lexEntries = new ArrayList<String>();
    /**
     * Index of the grammar whose parser synParse uses; the constructor sets it to each grammar in
     * turn before that grammar's matcher parses its rules.
     */
    int m_synIndex = 0;
    int m_maxSuspended = 1;
    boolean m_limitedChart = false;
    boolean m_oneResultPerUtterance = false;
    Expectation[] m_expectations = null;
    TreeObject[] m_externallyAvailableObjects = null;
    HttpServer m_httpServer = null;
    Explorer m_explorer = null;

    public Spin(File[] ruleFiles, SpinTypeSystem sts, File[] lexiconFiles, SpinInitOptions options) throws ParseException {
	m_sts = sts;
	m_lexDB = LexDB.createFromLdlFile(lexiconFiles);
	File[] grammarFiles = options.m_grammarFiles;
	// Without grammar files one default grammar is read, so there is always at least one parser
	// and one matcher.
	if (grammarFiles == null) grammarFiles = new File[] {new File("syn/syntax1.xml")};
	m_synParsers = new SynParser[grammarFiles.length];
	for (int i=0; i<grammarFiles.length; i++) {
	    m_synParsers[i] = SynParser.createFromDom(XmlParser.parseFile(grammarFiles[i]), m_lexDB, i, true, sts);
	}
	m_synExpand = options.m_synExpand;
	if (m_synExpand == null) m_synExpand = new boolean[grammarFiles.length];
	m_contextMemory = options.m_contextMemory;

	TemplateOrder templateOrder = new TemplateOrder();
	// Both lexicon modes stay on while the rules are read and parsed, and are switched off before
	// the entries are collected below.
	m_lexDB.setDuringInitialization(true);
	m_lexDB.setTemplateMode(true);
	TemplateMatcher tm = TemplateMatcher.createFromFiles(ruleFiles, options.m_features, templateOrder, options, this);
	ArrayList<Template> templates = new ArrayList<Template>();
	// Only templates whose packages pass options.m_packages are kept, before the matcher is copied
	// per grammar.
	for (Template t : tm.m_templates) {
	    if (t.checkPackages(options.m_packages)) templates.add(t);
	}
	tm.m_templates = templates.toArray(new Template[templates.size()]);
	m_templateMatchers = new TemplateMatcher[grammarFiles.length];
	for (int i=0; i<m_templateMatchers.length; i++) {
	    // Each grammar gets its own copy of the filtered matcher, tagged with its index.
	    m_templateMatchers[i] = tm.copy(i, this);
	    m_synIndex = i;
	    m_templateMatchers[i].synParse(this, sts);
	    if (options.m_szenarios != null) {
		// Scenario names are resolved to types; the first direct supertype of the first scenario
		// is passed along with them, so the list must not be empty.
		SpinType[] current = new SpinType[options.m_szenarios.length];
		for (int j=0; j<current.length; j++) current[j] = sts.getType(options.m_szenarios[j]);
		m_templateMatchers[i].keepTemplatesWithinSzenarios(current[0].getDirectSupertypes()[0], current);
	    }
	    m_templateMatchers[i].markSpinTypesAsUsed();
	    m_templateMatchers[i].markLexAsRelevant(m_lexDB);
	}
	m_lexDB.setDuringInitialization(false);
	m_lexDB.setTemplateMode(false);
	// Copied once and shared by every grammar's sorting; it also supplies the orthographies stored
	// at the end.
	ArrayList<Lex> lexCollection = new ArrayList<Lex>(m_lexDB.getEntries());
	for (int i=0; i<m_templateMatchers.length; i++) {
	    if (options.m_sortTemplates) {
		TemplateSorterGraphAbsOrder tsg = m_templateMatchers[i].createTemplateSorterGraph(templateOrder, sts, lexCollection);
		m_templateMatchers[i].linearizeTemplates(tsg, lexCollection);
		// Only the first grammar's sorter graph is kept for getTemplateSorterGraph, and only the
		// first matcher is printed below.
		if (i == 0) m_templateSorterGraph = tsg;
	    }
	    if (options.m_allOptional) m_templateMatchers[i].setAllOptional();
	}
	if (options.m_sortTemplates && options.m_sortedTemplatesFile != null) {
	    PrintStream ps = Helpers.filePrintStream(options.m_sortedTemplatesFile);
	    m_templateMatchers[0].print(ps);
	    ps.close();
	}
	for (Lex lex : lexCollection) m_lexEntries.add(lex.getOrth());
    }

    public synchronized TopNode[] process(String utterance) {
	long startTime = System.nanoTime();
	// Each call works on a fresh word lattice whose state 0 is created before any grammar runs.
	AppliedTemplate.init(this);
	WordLattice wl = new WordLattice(null, utterance);
	wl.createState(0);
	ArrayList<TopNode> results = new ArrayList<TopNode>();
	for (int k=0; k<m_templateMatchers.length; k++) {
	    m_templateMatchers[k].reset(this);
	    m_synParsers[k].reset();
	    // Each grammar's list starts with one syntax entry at the lattice start and the "top"
	    // syntax lattice; the parser adds entries while it parses, and template entries popped
	    // later are matched against the rules.
	    AltList altList = new AltList(this, AltEntrySyn.create(new WlPos(wl), new SynPos(m_synParsers[k].getSynLattice("top")), 0.0, 1.0, 0), false);
	    while (!altList.empty()) {
		AltEntry entry = altList.pop();
		if (entry instanceof AltEntrySyn) {
		    m_synParsers[k].parse((AltEntrySyn) entry, altList);
		}
		else {
		    AltEntryTemplate et = (AltEntryTemplate) entry;
		    et.getContent().processMultiWordLexiconEntries(m_lexDB);
		    TopNode result = m_templateMatchers[k].matchAndApply(et.getContent(), altList, true, true, et, m_externallyAvailableObjects, m_contextMemory, m_lexEntries);
		    if (result != null) results.add(result);
		}
	    }
	}
	TopNode[] tns = results.toArray(new TopNode[results.size()]);
	// Scores are set on every result before the array is sorted in TopNode's natural order.
	for (TopNode tn : tns) computeScore(tn, null);
	Arrays.sort(tns);
	TopNode[] filtered = filterResults(tns, null);
	if (m_explorer != null) {
	    // The explorer stores all results before filtering, and the filtered ones as the end of
	    // the turn.
	    m_explorer.store(tns);
	    m_explorer.addProcessingTime((System.nanoTime() - startTime) / 1000000.0);
	    m_explorer.addTurnEnd(new TopNode[][] {filtered});
	}
	return filtered;
    }

    /**
     * Runs only the syntax parser selected by m_synIndex and returns the content of each template
     * entry without rule matching, after multi-word entries are processed.
     */
    TopNode[] synParse(WordLattice wl) {
	SynParser parser = m_synParsers[m_synIndex];
	ArrayList<TopNode> results = new ArrayList<TopNode>();
	AltList altList = new AltList(this, AltEntrySyn.create(new WlPos(wl), new SynPos(parser.getSynLattice("top")), 0.0, 1.0, 0), true);
	while (!altList.empty()) {
	    AltEntry entry = altList.pop();
	    if (entry instanceof AltEntrySyn) parser.parse((AltEntrySyn) entry, altList);
	    else results.add(((AltEntryTemplate) entry).getContent());
	}
	for (TopNode tn : results) tn.processMultiWordLexiconEntries(m_lexDB);
	return results.toArray(new TopNode[results.size()]);
    }

    /**
     * Processed words are the input words minus the transitions covered by direct LexLeaf
     * children: 5 input words with one LexLeaf over 2 transitions give 3 processed and a score of
     * 0.6; zero input words give 0.0 instead of a division by zero. The first ObjectNode child, or
     * null, is returned.
     */
    TreeObject computeScore(TopNode tn, Object unused) {
	tn.m_inputWords = tn.getNumberOfInputWords();
	tn.m_processedWords = tn.m_inputWords;
	for (TreeObject to : tn.m_childNodes) {
	    if (to instanceof LexLeaf) tn.m_processedWords -= to.m_transitions.length;
	}
	tn.m_analyzerScore = (tn.m_inputWords > 0) ? (double) tn.m_processedWords / tn.m_inputWords : 0.0;
	tn.m_originalAnalyzerScore = tn.m_analyzerScore;
	for (TreeObject to : tn.m_childNodes) {
	    if (to instanceof ObjectNode) return to;
	}
	return null;
    }

    /**
     * Drops null results and those already marked as duplicates, then removes each result whose
     * sub-objects equal an earlier result with the same hash code.
     */
    TopNode[] filterResults(TopNode[] results, ProcessingInfo info) {
	if (info != null) info.setGeneratedResults(results.length);
	ArrayList<TopNode> list = new ArrayList<TopNode>();
	for (TopNode tn : results) {
	    if (tn != null && tn.m_duplicate == null) {
		tn.computeHashCode();
		list.add(tn);
	    }
	}
	TopNode[] sorted = list.toArray(new TopNode[list.size()]);
	Arrays.sort(sorted);
	// Arrays.sort on objects is stable, so entries the hash-code comparator ranks equal keep their
	// natural order; the backward scan below only looks at neighbours with the same m_hashCode,
	// and of equal results the earlier one is kept.
	Arrays.sort(sorted, new TopNodeHashCodeComparator());
	list.clear();
	for (int i=0; i<sorted.length; i++) {
	    boolean duplicate = false;
	    for (int j=i-1; j>=0 && sorted[j].m_hashCode == sorted[i].m_hashCode && !duplicate; j--) {
		duplicate = sorted[j].equalsSubObjects(sorted[i]);
	    }
	    if (!duplicate) list.add(sorted[i]);
	}
	TopNode[] filtered = list.toArray(new TopNode[list.size()]);
	Arrays.sort(filtered);
	return filtered;
    }

    LexDB getLexDB() {
	return m_lexDB;
    }

    SpinTypeSystem getSpinTypeSystem() {
	return m_sts;
    }

    boolean getLimitedChart() {
	return m_limitedChart;
    }

    int getMaxSuspended() {
	return m_maxSuspended;
    }

    TemplateSorterGraphAbsOrder getTemplateSorterGraph() {
	return m_templateSorterGraph;
    }

    Expectation[] getExpectations() {
	return m_expectations;
    }

    public void setExpectations(Expectation[] expectations) {
	m_expectations = expectations;
    }

    TreeObject[] getExternallyAvailableObjects() {
	return m_externallyAvailableObjects;
    }

    public void setExternallyAvailableObjects(TreeObject[] objects) {
	m_externallyAvailableObjects = objects;
    }

    public synchronized int startExplorer(File examplesFile, ExamplesFileHandler examplesFileHandler) {
	m_httpServer = new HttpServer("localhost");
	m_explorer = new Explorer(this);
	m_explorer.m_examplesFile = examplesFile;
	m_explorer.m_examplesFileHandler = examplesFileHandler;
	ExplorerThread explorerThread = new ExplorerThread(this);
	// A daemon thread does not keep the JVM running once main ends.
	explorerThread.setDaemon(true);
	explorerThread.start();
	return m_httpServer.getPort();
    }

    /**
     * Waits up to timeout for one request; a missing connection or an empty method or URI ends the
     * call without a reply.
     */
    void acceptHttpRequest(int timeout) {
	HttpConnection hc = null;
	try {
	    m_httpServer.setTimeout(timeout);
	    hc = m_httpServer.accept();
	    if (hc == null || hc.getMethodName().equals("") || hc.getRequestUri().equals("")) return;
	    String uri = hc.getRequestUri();
	    StringBuffer page;
	    synchronized (this) {
		page = explorerPage(Helpers.splitString(uri, "/?"));
	    }
	    if (page == null) hc.printNotFoundMessage(uri);
	    else hc.getPrintWriter().print(page);
	}
	catch (Throwable t) {
	    // Any failure, including a bad number in the path, is printed and swallowed, so the caller
	    // can go on accepting; the connection is closed either way.
	    t.printStackTrace(System.err);
	}
	finally {
	    try {
		if (hc != null) hc.close();
	    }
	    catch (Exception e) { e.printStackTrace(System.err); }
	}
    }

    /**
     * Chooses a page by the number of path parts and their leading words; an unknown path gives
     * null, which becomes a not-found reply.
     */
    StringBuffer explorerPage(String[] path) {
	int n = path.length;
	String p0 = (n > 0) ? path[0] : "";
	String p1 = (n > 1) ? path[1] : "";
	if (n == 1 && p0.equals("start")) return m_explorer.startPage();
	if (n == 4 && p0.equals("result")) return m_explorer.resultPage(Integer.parseInt(p1), path[2].equals("extern"), path[3].equals("recognizer"));
	if (n == 4 && p0.equals("detail")) return m_explorer.detailPage(Integer.parseInt(p1), path[2].equals("recognizer"), Integer.parseInt(path[3]));
	if (n == 2 && p0.equals("rules") && p1.equals("all")) return m_explorer.templatePage(false);
	if (n == 3 && p0.equals("rules") && p1.equals("dependencyGraph")) return m_explorer.templateDependencyPage(Integer.parseInt(path[2]));
	if (n == 3 && p0.equals("rules") && p1.equals("details")) return m_explorer.templateDetailsPage(Integer.parseInt(path[2]));
	if (n == 1 && p0.equals("examples")) return m_explorer.examplePage();
	// "freeText=" has 9 characters, so the rest of the part is the text.
	if (n == 2 && p0.equals("examples") && p1.startsWith("freeText=")) return m_explorer.handleExampleRequest("freeText", p1.substring(9));
	if (n == 3 && p0.equals("examples") && (p1.equals("text") || p1.equals("file"))) return m_explorer.handleExampleRequest(p1, path[2]);
	if (n == 1 && p0.equals("expectations")) return m_explorer.handleExpectationRequest();
	return null;
    }

    /**
     * Arguments are the type system, rule file, lexicon file and an optional examples file;
     * default init options are used.
     */
    public static void main(String[] args) throws IOException {
	if (args.length < 3 || args.length > 4) {
	    System.err.println("USAGE: java de.dfki.spin.Spin <type-system.xml> <rule file> <lexicon file> [<examples file>]");
	    return;
	}
	final Spin spin;
	try {
	    spin = new Spin(new File[] {new File(args[1])}, new SpinTypeSystem(new File(args[0])), new File[] {new File(args[2])}, new SpinInitOptions());
	}
	catch (ParseException pe) {
	    System.err.println(pe.printMessage());
	    return;
	}
	// The handler runs the message through process and prints the results; '&' is escaped before
	// '<' and '>' so the ampersands of the new entities are not escaped again.
	int port = spin.startExplorer((args.length > 3) ? new File(args[3]) : null, new ExamplesFileHandler() {
		public String test(String type, String message) {
		    if (message == null) return "no text to process";
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    new Printer(new PrintStream(baos)).printResults(new String[] {message}, new TopNode[][] {spin.process(message)}, 0, null, spin);
		    String text = Helpers.replaceInString(baos.toString(), "&", "&amp;");
		    text = Helpers.replaceInString(text, "<", "&lt;");
		    return "<pre>" + Helpers.replaceInString(text, ">", "&gt;") + "</pre>";
		}
	    });
	System.out.println("http://localhost:" + port + "/start");
	Printer printer = new Printer(System.out);
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	String line;
	// Every console line up to end of input is processed and printed.
	while ((line = in.readLine()) != null) {
	    printer.printResults(new String[] {line}, new TopNode[][] {spin.process(line)}, 0, null, spin);
	}
    }
}
