/*
 * Builds a word dictionary from several sources and writes merged XML word entries along with
 * lists of missing words. A whitespace-separated lexDB table is parsed through readHeader and
 * readOneEntry into two maps of chained Entry objects, one keyed by orthography and one by
 * semantic lemma. readLexicon and readWordlist fill separate vectors. process, collectMissingOrths
 * and checkDemoDialog then compare these collections and write reports, so the read methods must
 * run before them. Two lookups, getTransformedImsPos and getMorphology, derive tag strings from an
 * entry's Flex column.
 */
package de.dfki.spin;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*******************************************************************************
 * saves a small dictionary of words
 *
 * some class explanations:
 * Entry: holds all dictionary data from a dictionary
 *******************************************************************************/

class Dict {

    /**
     * Source tags stored in Entry.m_source; readOneEntry chains a new entry onto an existing one
     * only when both carry the same tag.
     */
    static final int c_lexDB = 0;
    static final int c_lexDBcorr = 1;
    static final int c_lexicon = 2;
    static final int c_wordlist = 3;

    /**
     * One dictionary reading of a word; readings that share an orthography or lemma are linked
     * through m_next and m_nextSemLemma.
     */
    class Entry {

        int m_source;
        String m_orth;
        String m_pronunciation;
        String m_semLemma;
        String m_stem;
        String m_class;
        String m_imsPos;
        String m_flex;

        /**
         * Next reading with the same orthography and source, appended in file order by
         * readOneEntry.
         */
        Entry m_next;
        /**
         * Next reading with the same semantic lemma and source, kept separate from the m_next
         * chain.
         */
        Entry m_nextSemLemma;

        Entry (int source) {
            m_source = source;
        }

        /**
         * Overwrites stem, class and ImsPos with those values of e2 that are not null. Both entries
         * must have the same orthography, otherwise a SpinException is thrown.
         */
        void merge (Entry e2) {
            // A missing partner, such as a word absent from the dictionary or wordlist, leaves
            // this entry unchanged.
            if (e2 == null) {
                return;
            }
            if (! m_orth.equals(e2.m_orth)) {
                throw new SpinException("internal error (1)");
            }
            // Only non-null fields win, so merging a wordlist entry, which has only m_orth set,
            // changes nothing.
            m_stem = e2.m_stem != null ? e2.m_stem : m_stem;
            m_class = e2.m_class != null ? e2.m_class : m_class;
            m_imsPos = e2.m_imsPos != null ? e2.m_imsPos : m_imsPos;
        }

        /**
         * Produces an indented XML fragment with two spaces per level: a word element holding
         * orth, then one synInfo block per reading in the m_next chain.
         */
        public String toString () {
            StringBuffer sb = new StringBuffer ();
            printStartTag(sb, "word", 1);
            printTag(sb, "orth", m_orth, 2);
            printSyn(sb);
            printEndTag(sb, "word", 1);
            return sb.toString();
        }

        void printSyn (StringBuffer sb) {
            printStartTag(sb, "synInfo", 2);
            printTag(sb, "class", m_class, 3);
            printTag(sb, "semLemma", m_semLemma, 3);
            printTag(sb, "stem", m_stem, 3);
            printTag(sb, "imsPos", m_imsPos, 3);
            printEndTag(sb, "synInfo", 2);
            // Recurses along the m_next chain, so every chained reading adds its own synInfo block
            // at the same indent.
            if (m_next != null) {
                Debug.println(">1 syn: " + m_orth);
                m_next.printSyn(sb);
            }
        }

        void printStartTag (StringBuffer sb, String tag, int indent) {
            for (int i = 0; i < indent; i ++) {
                sb.append("  ");
            }
            sb.append("<").append(tag).append(">\n");
        }

        void printEndTag (StringBuffer sb, String tag, int indent) {
            for (int i = 0; i < indent; i ++) {
                sb.append("  ");
            }
            sb.append("</").append(tag).append(">\n");
        }

        void printTag (StringBuffer sb, String tag, String content, int indent) {
            // Null or empty content writes nothing, not even an empty element, so fields that are
            // never filled, such as m_class from lexDB, do not appear.
            if (content == null || content.length() <= 0) {
                return;
            }
            for (int i = 0; i < indent; i ++) {
                sb.append("  ");
            }
            sb.append("<").append(tag).append("> ");
            sb.append(content);
            sb.append("</").append(tag).append(">\n");
        }

    }

    /**
     * Column positions found in the lexDB header line; -1 means the column name was not seen.
     */
    class Index {

        int m_orth = -1;
        int m_stemm = -1;
        int m_imsPos = -1;
        int m_flex = -1;
        int m_semLemma = -1;
    }

    /**
     * Head of each orthography's reading chain; the head is replaced when a reading from a
     * different source arrives.
     */
    HashMap<String, Entry> m_dict = new HashMap<String, Entry> ();
    /**
     * Deduplicated wordlist entries in file order; wordlistIndexOf searches this list linearly.
     */
    Vector<Entry> m_wordlist = new Vector<Entry> ();
    Vector<Entry> m_lexicon = new Vector<Entry> ();

    /**
     * Head of each semantic lemma's reading chain, linked through m_nextSemLemma.
     */
    HashMap<String, Entry> m_semLemmaDict = new HashMap<String, Entry> ();

    Dict () {
    }

    // replaces umlaut notations like "a by the ISO characters
    static String convertToIso (String string) {
        int index = 0;
        while (index != -1) {
            // Each pass finds the next quote starting at index; once none is left, indexOf returns
            // -1 and ends the loop.
            index = string.indexOf('\"', index);
            if (index >= 0) {
                char oc;
                // The character after the quote selects the replacement, and unlisted characters
                // leave nc equal to oc.
                char nc = oc = string.charAt(index + 1);
                switch (oc) {
                case 'a':
                    nc = '\u00e4';
                    break;
                case 'o':
                    nc = '\u00f6';
                    break;
                case 's':
                    nc = '\u00df';
                    break;
                case 'u':
                    nc = '\u00fc';
                    break;
                case 'A':
                    nc = '\u00c4';
                    break;
                case 'O':
                    nc = '\u00d6';
                    break;
                case 'U':
                    nc = '\u00dc';
                    break;
                }

                // The quote and its letter become a single character, so "sch\"on" becomes
                // "schön". Unmapped pairs stay in the string unchanged.
                if (nc != oc) {
                    string = string.substring(0, index) + nc + string.substring(index + 2);
                }
                // Steps past the replaced character, or past an unmapped quote, so the same quote
                // is never found again.
                index ++;
            }
        }
        return string;
    }

    // reads the <word> entries of an XML lexicon (orthography and pronunciation)
    void readLexicon (String filename) {
        Node node = XmlParser.parseFile(filename, true);  // lexicon
        NodeList nl = node.getChildNodes();  // words
        for (int i = 0; i < nl.getLength(); i ++) {
            // A fresh entry is created for every child node, but only word elements are added;
            // text nodes and other elements are discarded.
            Entry entry = new Entry (c_lexicon);
            Node childNode = nl.item(i);
            if (childNode.getNodeName().equals("word")) {
                NodeList nl2 = childNode.getChildNodes();  // word-elements
                for (int j = 0; j < nl2.getLength(); j ++) {
                    Node childNode2 = nl2.item(j);
                    String name = childNode2.getNodeName();
                    // Assumes every child of a word element has a first child, such as a text
                    // node, and reads its value.
                    String value = childNode2.getFirstChild().getNodeValue();
                    if (name.equals("orthography")) {
                        entry.m_orth = value;

                    }
                    else if (name.equals("pronunciation")) {
                        entry.m_pronunciation = value;
                    }
                }
                m_lexicon.add(entry);
            }
        }
    }

    /**
     * Maps column names to positions in a space-split header. For example, "Orth OrthStem
     * SemLemma" gives orth 0, stem 1 and semLemma 2.
     */
    Index readHeader (String line) {
        Index index = new Index ();
        String[] strings = Helpers.splitString(line, " ");
        for (int i = 0; i < strings.length; i ++) {
            if (strings[i].equals("Orth")) {
                index.m_orth = i;
            } else if (strings[i].equals("OrthStem")) {
                index.m_stemm = i;
            } else if (strings[i].equals("SemLemma")) {
                index.m_semLemma = i;
            } else if (strings[i].equals("Flex")) {
                index.m_flex = i;
            } else if (strings[i].equals("ImsPos")) {
                index.m_imsPos = i;
            }
        }
        return index;
    } 

    /**
     * Precondition: the header must have named all five columns and each line must have at least
     * that many fields, because every index is used without a -1 check.
     */
    void readOneEntry (String line, Index index, int source) {
        String[] strings = Helpers.splitString(line, " ");
        Entry entry = new Entry (source);
        entry.m_orth = convertToIso(strings[index.m_orth]);
        entry.m_stem = convertToIso(strings[index.m_stemm]);
        entry.m_semLemma = convertToIso(strings[index.m_semLemma]);
        entry.m_imsPos = convertToIso(strings[index.m_imsPos]);
        entry.m_flex = convertToIso(strings[index.m_flex]);

        Entry eini = m_dict.get(entry.m_orth);
        // The first reading of an orthography, or one from a different source, becomes the new map
        // head; an earlier chain from another source is no longer reachable through the map.
        if (eini == null || eini.m_source != entry.m_source) {
            m_dict.put(entry.m_orth, entry);
        } else {
            // Same source: walks to the tail so readings stay in file order.
            while (eini.m_next != null) {
                eini = eini.m_next;
            }
            eini.m_next = entry;
        }

        // The same head-or-append rule is applied to the lemma map, using the separate
        // m_nextSemLemma link.
        eini = m_semLemmaDict.get(entry.m_semLemma);
        if (eini == null || eini.m_source != entry.m_source) {
            m_semLemmaDict.put(entry.m_semLemma, entry);
        } else {
            while (eini.m_nextSemLemma != null) {
                eini = eini.m_nextSemLemma;
            }
            eini.m_nextSemLemma = entry;
        }
    }

    /**
     * The first line read is taken as the column header, and every later line is parsed as one
     * entry with that header's column positions.
     */
    void readLexDB (File file, int source) {
        XFileReader xReader = new XFileReader (file);
        xReader.m_commentsOnlyAtStartOfLine = true;
        Index index = readHeader(xReader.readLine());
        String line;
        for (;;) {
            line = xReader.readLine();
            if (line == null) {
                break;
            }
            readOneEntry(line, index, source);
        }
        xReader.close();
    }

    /**
     * Only the first space-separated token of each line is kept. It is appended to m_wordlist in
     * file order, once.
     */
    void readWordlist (File file) {
        XFileReader xReader = new XFileReader(file);
        // Plain strings already added, used only for the duplicate check, so a word that appears
        // on several lines yields one entry.
        Vector wordlist = new Vector();
        for (;;) {
            String line = xReader.readLine();
            if (line == null) {
                break;
            }
            String[] strings = Helpers.splitString(line, " ");
            String orth = strings[0];
            // Linear search, so reading n lines costs on the order of n squared comparisons.
            int found = wordlist.indexOf(orth);
            if (found == -1) {
                Entry entry = new Entry(c_wordlist);
                entry.m_orth = orth;
                m_wordlist.add(entry);
                wordlist.add(orth);
            }
        }
        xReader.close();
    }

    // position of the wordlist entry with this orthography, or -1
    int wordlistIndexOf (String orth) {
        // Linear scan; collectMissingOrths and checkDemoDialog call this once per candidate word.
        for (int i = 0; i < m_wordlist.size(); i ++) {
            if (m_wordlist.get(i).m_orth.equals(orth)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For each lexicon entry, merges lexDB and wordlist data into it and prints its XML. Entries
     * with neither source are also listed in missingWordsFile.
     */
    void process (PrintStream ps, File missingWordsFile) {
        PrintStream errPs = Helpers.filePrintStream(missingWordsFile);

        for (int i = 0; i < m_lexicon.size(); i++) {
            Entry lexEntry = m_lexicon.get(i);
            Entry dictEntry = m_dict.get(lexEntry.m_orth);
            Entry wordlistEntry = null;

            // The scan does not stop early, so the last match wins; readWordlist already keeps at
            // most one entry per orthography.
            for (int j = 0; j < m_wordlist.size(); j++) {
                if (m_wordlist.get(j).m_orth.equals(lexEntry.m_orth)) {
                    wordlistEntry = m_wordlist.get(j);
                }
            }
            // Merges only the map head; later readings chained on the dictionary entry are not
            // copied, so at most one synInfo block is printed.
            lexEntry.merge(dictEntry);
            lexEntry.merge(wordlistEntry);

            ps.println(lexEntry);
            // The entry is still printed, with only its orth, before being reported as missing.
            if (dictEntry == null && wordlistEntry == null) {
                errPs.println("no info to word " + lexEntry.m_orth);
            }
        }
        errPs.close();
    }

    /**
     * For every wordlist word that has a lemma in lexDB, lists the other orthographies sharing
     * that lemma that are not in the wordlist, together with the source word and lemma. Words with
     * the lemma "*nil*" go to missingSemLemma instead.
     */
    void collectMissingOrths (File file, File missingSemLemma) {
        PrintStream ps = Helpers.filePrintStream(file);
        PrintStream psNil = Helpers.filePrintStream(missingSemLemma);

        for (int i = 0; i < m_wordlist.size(); i ++) {
            Entry entry = m_dict.get(m_wordlist.get(i).m_orth);
            // Wordlist words unknown to lexDB are skipped without any output; only known words
            // with a "*nil*" lemma are written.
            if (entry == null || entry.m_semLemma.equals("*nil*")) {
                if (entry != null) {
                    psNil.println(entry.m_orth + " " + "*nil*");
                }
                continue;
            }
            // Keeps the wordlist word so each printed line can name the word it was reached from.
            String org = entry.m_orth;
            entry = m_semLemmaDict.get(entry.m_semLemma);
            while (entry != null) {
                // Every reading in the lemma chain is tested, including the word itself, which is
                // in the wordlist and therefore not printed.
                if (wordlistIndexOf(entry.m_orth) == -1) {
                    ps.println(entry.m_orth + " (" + org + ", " + entry.m_semLemma + ")");
                }
                entry = entry.m_nextSemLemma;
            }
        }

        psNil.close();
        ps.close();
    }

    /**
     * Writes each space-separated token of the demo file that is missing from the wordlist. A
     * token is written once per occurrence, so repeated unknown words appear several times.
     */
    void checkDemoDialog (File demoFile, File missingDemoWordsFile) {
        XFileReader reader = new XFileReader(demoFile);
        PrintStream writer = Helpers.filePrintStream(missingDemoWordsFile);
        for (;;) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            String words[] = Helpers.splitString(line, " ");
            for (int i = 0; i < words.length; i++) {
                if (wordlistIndexOf(words[i]) == -1) {
                    writer.println(words[i]);
                }
            }
        }
        reader.close();
        writer.close();
    }

    /**
     * Returns a map from German number words to their values: cardinals up to one hundred, and
     * ordinals 1 to 31 in six inflected endings each.
     */
    static HashMap<String, Integer> generateFuckingNumbers () {
        Debug.println("generateNumbers");
        HashMap<String, Integer> map = new HashMap<String, Integer> ();

        // 0..19 in words
        String to19[] = {"null", "eins", "zwei", "drei", "vier", "f\u00fcnf", "sechs",
                "sieben", "acht", "neun", "zehn", "elf", "zw\u00f6lf", "dreizehn", "vierzehn",
                "f\u00fcnfzehn", "sechzehn", "siebzehn", "achtzehn", "neunzehn"};
        // Indexed by value; slot 0 is never filled, because the copy loop below starts at 1.
        String to100[] = new String[101];

        for (int i = 1; i < 20; i++) {
            to100[i] = to19[i];
        }

        // between 20 and 100
        for (int i = 20; i <= 100; i++) {
            String s1 = null;
            String s2 = null;
            // Units prefix plus tens word. For example, 47 gives "siebenund" plus "vierzig", which
            // is "siebenundvierzig"; multiples of ten have an empty prefix, and 100 gives
            // "hundert".
            switch (i % 10) {
            case 0:
                s1 = "";
                break;
            case 1:
                s1 = "einund";
                break;
            case 2:
                s1 = "zweiund";
                break;
            case 3:
                s1 = "dreiund";
                break;
            case 4:
                s1 = "vierund";
                break;
            case 5:
                s1 = "f\u00fcnfund";
                break;
            case 6:
                s1 = "sechsund";
                break;
            case 7:
                s1 = "siebenund";
                break;
            case 8:
                s1 = "achtund";
                break;
            case 9:
                s1 = "neunund";
                break;
            }
            switch (i / 10) {
            case 2:
                s2 = "zwanzig";
                break;
            case 3:
                s2 = "drei\u00dfig";
                break;
            case 4:
                s2 = "vierzig";
                break;
            case 5:
                s2 = "f\u00fcnfzig";
                break;
            case 6:
                s2 = "sechzig";
                break;
            case 7:
                s2 = "siebzig";
                break;
            case 8:
                s2 = "achtzig";
                break;
            case 9:
                s2 = "neunzig";
                break;
            case 10:
                s2 = "hundert";
                break;
            }
            to100[i] = s1 + s2;
        }

        // between 0..100
        for (int i = 0; i <= 100; i++) {
            String s = to100[i];
            map.put(s, new Integer(i));
        }

        // ordinal numbers 1..31
        String to10[] = {"", "ers", "zwei", "drit", "vier", "f\u00fcnf", "sechs", "sieb", "ach", "neun"};
        // Ordinal stems: 1 to 9 come from the shortened forms in to10, and 10 to 31 from the
        // cardinal words, so 3 becomes "drit"+"te" and 21 becomes "einundzwanzig"+"ste".
        for (int i = 1; i <= 31; i++) {
            String s;
            if (i < 10) {
                s = to10[i];
            } else {
                s = to100[i];
            }

            // Below 20 the suffixes start with "te"; from 20 up they start with "ste", giving, for
            // example, "zwanzigster" for 20.
            if (i < 20) {
                map.put(s + "te", new Integer(i));
                map.put(s + "ten", new Integer(i));
                map.put(s + "ter", new Integer(i));
                map.put(s + "tes", new Integer(i));
                map.put(s + "tem", new Integer(i));
                map.put(s + "tens", new Integer(i));
            } else {
                map.put(s + "ste", new Integer(i));
                map.put(s + "sten", new Integer(i));
                map.put(s + "ster", new Integer(i));
                map.put(s + "stes", new Integer(i));
                map.put(s + "stem", new Integer(i));
                map.put(s + "stens", new Integer(i));
            }
        }

        return map;
    }

    /**
     * Converts each ";"-separated Flex reading of a word to a part-of-speech tag and joins the
     * distinct tags with ";". Returns null for unknown words and "" if any reading cannot be
     * mapped.
     */
    String getTransformedImsPos (String orth) {
        String allPos = "";
        boolean error = false;
        Entry entry = m_dict.get(orth);
        if (entry == null) {
            return null;
        }
        // The first comma field is the word type; the second, or for verbs the third, selects the
        // tag.
        String flex[] = Helpers.splitString(entry.m_flex, ";");
        for (int i = 0; i < flex.length; i ++) {
            String pos = null;
            String[] parts = Helpers.splitString(flex[i], ",");
            String type = parts[0];
            if (type.equals("A")) {
                if (parts[1].equals("unflekt")) {
                    pos = "ADJA";
                } else if (
                        parts[1].equals("mixed") ||
                        parts[1].equals("weak") ||
                        parts[1].equals("strong")) {
                    if (parts.length >= 6 && parts[5].equals("ord")) {
                        pos = "ORD";
                    } else {
                        pos = "ADJD";
                    }
                }
            } else if (type.equals("AV")) { 
                if (parts[1].equals("unflekt")) {
                    pos = "ADV";
                }
            } else if (type.equals("D")) {
                if (parts[1].equals("sempers")) {
                    pos = "ART";   // person should be set
                } else if (
                        parts[1].equals("sem1") ||        // person should be set
                        parts[1].equals("sem2form") ||    // person should be set
                        parts[1].equals("sem2inform") ||  // person should be set
                        parts[1].equals("sem3") ||
                        parts[1].equals("sem3mask") ||
                        parts[1].equals("sem3fem") ||
                        parts[1].equals("sem3neut")) {
                    pos = "POSAT";  // person, poss should be set
                }
            } else if (type.equals("I")) {
                if (parts[1].equals("unflekt")) {
                    pos = "ITJ";
                }
            } else if (type.equals("K")) {
                if (parts[1].equals("unflekt")) {
                    pos = "KOUS";
                }
            } else if (type.equals("N")) {
                pos = "NN";  // case, number, gender should be set
            } else if (type.equals("P")) {
                pos = "APPR";
            } else if (type.equals("PDET")) {
                pos = "APPRART";
            } else if (type.equals("PN")) {
                pos = "NE";  // case, number, gender should be set
            } else if (type.equals("NUM")) {
                pos = "CARD";
            } else if (type.equals("PP")) {
                if (parts[1].equals("unflekt")) {
                    pos = "APPO";
                }
            } else if (type.equals("PRO")) {
                if (parts[1].equals("sempers")) {
                    pos = "PDS"; // case, number, gender should be set
                } else if (
                        parts[1].equals("sem1") ||        // person should be set
                        parts[1].equals("sem2form") ||    // person should be set
                        parts[1].equals("sem2inform") ||  // person should be set
                        parts[1].equals("sem3") ||
                        parts[1].equals("sem3mask") ||
                        parts[1].equals("sem3fem") ||
                        parts[1].equals("sem3neut")) {
                    pos = "PPER";  // case, number, gender, person should be set
                }
            } else if (type.equals("V")) {
                // Verb tags depend on the third field's prefix, such as "praes-i-" for VVFIN or
                // "non-finit-inf" for VVINF.
                if (parts[2].startsWith("praes-i-")) {
                    pos = "VVFIN";  // person should be set
                } else if (parts[2].startsWith("praet-i-")) {
                    pos = "VVFIN";  // person should be set
                }
                if (parts[2].startsWith("praes-k-")) {
                    pos = "VVFIN";  // person should be set
                } else if (parts[2].startsWith("praet-k-")) {
                    pos = "VVFIN";  // person should be set
                } else if (parts[2].startsWith("non-finit-inf")) {
                    pos = "VVINF";  // person should be set
                } else if (parts[2].startsWith("praes-imp-")) {
                    pos = "VVIMP"; // person should be set
                } else if (parts[2].startsWith("non-finit-partII")) {
                    pos = "VVPP"; 
                }
            }
            // An unmapped reading marks the whole result as failed, but the loop still runs so
            // every unknown reading is logged.
            if (pos == null) {
                error = true;
                Debug.println(orth + " unknown: " + flex[i]);
            } else {
                // Prevents duplicates: two noun readings yield "NN" only once.
                if (allPos.indexOf(pos + ";") == -1) {
                    allPos += pos + ";";
                }
            }
        }
        // Drops the trailing separator, so "NN;ADJD;" becomes "NN;ADJD".
        if (allPos.length() > 0) {
            allPos = allPos.substring(0, allPos.length() - 1);
        }
        return error ? "" : allPos;
    }

    /**
     * Builds a morphology string from the Flex readings of type A, PRO or N, joining each
     * reading's fields after the type with "-" and separating readings with ";". Returns null for
     * unknown words or empty results.
     */
    String getMorphology (String orth) {
        StringBuffer morphSb = new StringBuffer ();
        Entry entry = m_dict.get(orth);
        if (entry == null) {
            return null;
        }
        String flex[] = Helpers.splitString(entry.m_flex, ";");
        for (int i = 0; i < flex.length; i ++) {
            // The separator is written before every reading after the first, whatever its type, so
            // "A,x,y;N,z" gives "x-y;z" and readings of other types leave empty slots.
            if (i > 0) {
                morphSb.append(";");
            }
            String[] parts = Helpers.splitString(flex[i], ",");
            String type = parts[0];
            if (
                    type.equals("A") ||
                    type.equals("PRO") ||
                    type.equals("N")) {
                for (int j = 1; j < parts.length; j ++) {
                    if (j > 1) {
                        morphSb.append("-");
                    }
                    morphSb.append(parts[j]);
                }
            }
        }
        if (morphSb.length() > 0) {
            return morphSb.toString();
        }
        return null;
    }

    static void nop () {
    }

    /**
     * Reads lexDB and the XML lexicon, then writes the merged lexicon and the missing-word list.
     * readWordlist is not called here, so process merges only lexDB data.
     */
    public static void main(String[] args) {
        String wordlistDir = "../../../../data/wordlist/";
        String lexDir = "../../../../data/lexicon/";
        Dict dict = new Dict ();
        dict.readLexDB(new File(wordlistDir, "lexDB.txt"), Dict.c_lexDB);
        Debug.println("LexDB ready");
        dict.readLexicon(lexDir + "sk_ms2_v1.2.xml");

        PrintStream ps = Helpers.filePrintStream(new File(lexDir, "newLex.xml"));
        dict.process(ps, new File(wordlistDir, "missingWords.txt"));
        ps.close();
    }

}
