package de.dfki.spin;

import java.io.PrintStream;

/**
 * wrapper around System.out.println() to have indentation
 */
public class Debug {

    // print statistics of template usage at the end of parsing process
    final static boolean c_printTemplateStatistic = false;

    //print complete type name if it has been created twice
	final static boolean c_printDoubleLocalTypeNames = false;

    // print a short representation of the intention lattice, where
    // interpretations of alternatives are not shown -- useful for
    // debugging
    final static boolean c_shortIntentionLattice = false;
    
	/**
	 * Final flags can be changed only by editing this file; this and c_traceParseError are the
	 * only final ones set to true.
	 */
	final static boolean c_traceDebugTemplate = true;// trace of <debug> templates
    /**
     * These non-final flags, and s_traceOverlaps, can be switched while the program runs.
     */
    static boolean c_traceTemplateApplicationByLineNumber = false;
    static boolean c_traceAppliedTemplatesByLineNumber = false;
    static boolean c_nonXmlPrint = false;
    static boolean c_noSmartKomPostProcessing = false;
    static boolean c_processDCAG = false;
    static boolean c_useScore = false;
    /**
     * This is the only public flag, so code outside the package can set it.
     */
    public static boolean s_noPrettyPrintForMetaTemplates = false;
    static boolean c_logResult = false;
    
    /**
     * if the results should be printed unsorted to avoid side effects in 
     * other systems.
     */
    static boolean c_dontSortResults = false; 
    
    final static boolean c_showResults = false;// Results of TemplatMatcher
    final static boolean c_showAllResults = false;
 
    final static boolean c_showTreeObjectIdentity = false;
    final static boolean c_showTransitions = false;// show transitions of islandlattice
    final static boolean c_showUnsorted = false;
    final static boolean c_showPosition = false;
    final static boolean c_showLeftAndRightPositions = false; // like above but also show the position
    // information of the terminal as [startframe - endframe]
    final static boolean c_showTemplateIndex = false; // show the name of the applied
    // template and its index in the list with which templates are tried
    final static boolean c_showSynStructure = false;//result print syntactic structure instead of Lexlefs
    final static boolean c_showSyntacticInfo = false;// show all node information during final print
    final static boolean c_showRequired = false;// show potential required attributes
    final static boolean c_showRelevantForSegmentation = false; // mark pos of Root nodes
    final static boolean c_showValueMarker = false;// mark all strings
    final static boolean c_showObjectId = false;// show ObjectId to debug ExchangeActions
    final static boolean c_traceError = false; // debug print templateId where no result could be found

    // print out syntactic result templates
    final static boolean c_traceSynParse = false;
    final static boolean c_showFinalResult = false;
    final static boolean c_showInputWL = false; // print out initial word
    // lattice
    final static boolean c_showInit = false;
    final static boolean c_traceParseError = true;

    // scoring
    final static boolean c_traceScoring = false;

    // meta template debugging
    final static boolean c_traceMatchAndApply = false;
    final static boolean c_traceMatchAndApplyDetailed = false;
    final static boolean c_traceFindMatchRoot = false;
    final static boolean c_traceMatchObject = false;
    final static boolean c_traceMatchObjectDetailed = false;
    final static boolean c_traceAltList = false;
    final static boolean c_traceMerge = false;
    final static boolean c_traceMergeDetailed = false;
    final static boolean c_traceApply = false;
    final static boolean c_traceApplyDetailed = false;
    // if not false, shows the templateName on the path to all nodes before each
    // node
    final static boolean c_traceSynTemplateMatching = false;

    final static boolean c_showOverlappingTemplates = false; // print overlappings between 2 templates
    /**
     * These two values are read together with c_showOverlappingTemplates.
     */
    final static int c_traceOverlapsT1 = -1;// used for c_showOverlappingTemplates
    final static int c_traceOverlapsT2 = 138;

    final static boolean c_traceCorrection = false;// debugging for spelling correction
    final static boolean c_traceAltProcessing = false;
    final static boolean c_showUndead = false; // show output of "pruneUndeadBranches"
    final static boolean c_debugGlue = false;
    final static boolean c_traceTemplateMatcherMem = false;
    final static boolean c_traceExchangeAction = false;
    final static boolean c_substituteWords = false;
    // used for debugging solutions
    final static boolean c_nthBestListTest = false;// disable AlternativesLattice, disable processing of alternatives by rec inst and replace all
    // alternatives lattices by representation that contains only the N-Best-List
    final static boolean c_traceRelevantText = false;// trace collapsing of RelevantText
    final static boolean c_checkXMLOutput = false;
    final static boolean c_traceCheckXMLOutput = false;    // Segmentation
    final static boolean c_disableSegmentation = false; // no segmentation at all
    final static boolean c_disableOverlapDetection = false; // instead of detecting overlapping segments,
    // assume that all segments overlap
    final static boolean c_disableBranchList = false;
    final static boolean c_traceSegmentation = false;// box marker
    final static boolean c_traceSegmentationDetail = false;
    final static boolean c_traceBranchList = false;

    final static boolean c_traceLocking = false;
    final static boolean c_traceSynTransitionTest = false;    // traces syn arc


    final static boolean c_loopSingleStep = false;    // each loop iteration only first module is applied
    // instead of all
    final static boolean c_loopSingleStepParsing = false; // parsing in IICallRecInstance with single step
    final static boolean c_loopSingleStepSyn = false; // syn modules sperated
    // for testing how long it takes to parse without SynTemplates
    final static boolean c_noSynTemplates = false;
    // Segmentation optimization
    final static boolean c_disableSegmentationOpt1 = false;
    final static boolean c_disableSegmentationOpt2 = false;
    final static boolean c_disableNoAlternativesOpt = false; // use alternative
    // lattice to
    // decide if it
    // is needed to
    // reparse input
    final static boolean c_disableLastModificationSegmentationOpt = false; // instead of reparsing only the tail, always re-parse whole sentences
    // Grouping
    final static boolean c_disableGrouping = false; // disable whole grouping postprocessing phase

    final static boolean c_addSubOjectsWhenUtteranceObjectIsPresent = false;// make top object
    // argument of utterance in
    // utterance form object,
    // make top object (used in multimodal lexicon test)
    final static boolean c_disableGestureRules = false; // disables DeicticMatching in TemplateMatcher
    static boolean s_traceOverlaps = false;
    
          

	/**
	 * Indent and line state are static, shared by every caller, so each incrIndent needs a
	 * matching decrIndent.
	 */
	static void incrIndent() {
		s_printIndent++;
	}
	/**
	 * There is no floor; surplus calls make the level negative, and the loop then writes no
	 * indentation.
	 */
	static void decrIndent() {
		s_printIndent--;
	}
	
	static private int s_printIndent =0;
	static private boolean s_newLine = true;

	/**
	 * This returns the same stream the print methods write to, so mixed output stays in order.
	 */
	static PrintStream getPrintStream() { return System.out; }
	/**
	 * Indentation is written only when the previous output ended a line. The flag then records
	 * whether this output ends one, so consecutive print calls continue the same line unindented.
	 */
	static private void printIndent(boolean newLine) { 
		if(s_newLine)
			for(int i=0; i<s_printIndent;i++)
				System.out.print("  ");
		s_newLine = newLine;
	}
	static void println(Object o) { 
		// A null argument fails here on toString.
		println(o.toString());
	}
    static void print(Object o) {
    	// A null argument fails here on toString.
    	print(o.toString());
    }
	static void println(String s) {
		printIndent(true); 
		System.out.println(s);		
	}
	
	static void println() {
		// The next print or println starts a new line and is indented again.
		s_newLine = true;  
		System.out.println();		
	}
	static void print(String s) {
		printIndent(false);
		System.out.print(s);
	}

}
