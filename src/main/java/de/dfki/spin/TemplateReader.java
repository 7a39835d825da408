/*
 * Turns rule files into templates. read takes one paragraph at a time from XFileReader together
 * with its original text, tokenises it with line and column numbers, consumes leading block
 * openers, order declarations and closing braces, and makes the rest, minus trailing closing
 * braces, into one rule. rule splits that into condition and action and parses both by recursive
 * descent over the shared cursor m_tokens, m_pos, m_end and m_action, so one parse must finish
 * before the next starts. The stack of open blocks gives each rule its labels, packages and
 * alternative flag.
 */
package de.dfki.spin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Reads rule files, one rule per paragraph, and search strings into tree objects.
 */
class TemplateReader {
    /**
     * Each of these characters is a token of its own, as is "->"; any of them ends a word.
     */
    static final String c_punctuation = "()[],:={}%*";

    SpinTypeSystem m_sts;
    SpinInitOptions m_options;
    Spin m_spin = null;
    File m_file = null;

    /**
     * Cursor of the recursive descent, set afresh by parse; m_end is the token named in errors at
     * the end of the tokens, and m_action is true while the action side is parsed.
     */
    Token[] m_tokens;
    int m_pos;
    Token m_end;
    boolean m_action;

    /**
     * Open blocks, innermost last; m_rules counts the rules read so far and m_last is the latest,
     * which closeBlock updates.
     */
    ArrayList<Block> m_blocks = new ArrayList<Block>();
    int m_rules = 0;
    Template m_last = null;

    static class Block {
        Token m_keyword;
        String m_name;
        /**
         * m_rules when the block opened; the same count at its close means the block held no rule.
         */
        int m_firstRule;

        Block(Token keyword, String name, int firstRule) {
            m_keyword = keyword;
            m_name = name;
            m_firstRule = firstRule;
        }
    }

    TemplateReader(SpinTypeSystem sts, LexDB lexDB, SpinInitOptions options) {
        m_sts = sts;
        m_options = options;
    }

    static void parse(TemplateMatcher tm, File file, String[] features, TemplateOrder templateOrder,
                      Spin spin, LexDB lexDB, SpinInitOptions options) throws ParseException {
        TemplateReader reader = new TemplateReader(spin.getSpinTypeSystem(), lexDB, options);
        reader.m_spin = spin;
        reader.m_file = file;
        reader.read(tm, features, templateOrder);
    }

    void read(TemplateMatcher tm, String[] features, TemplateOrder templateOrder) throws ParseException {
        XFileReader reader = new XFileReader(m_file, "#", features);
        if (!reader.exists()) throw new ParseException("file not found", m_file, 0);
        // Text of paragraphs that produced no rule, kept as the next rule's preceding text and at
        // the end of the file as its post string.
        String pre = null;
        // Loop blocks opened since the last rule; handed to the next rule and then reset.
        int loopBegin = 0;
        for (;;) {
            String[] orig = new String[1];
            String text = reader.readLine(XFileReader.c_multiLine, orig);
            if (text == null) break;
            Token[] tokens = new Token[0];
            if (text.trim().length() > 0) {
                String[] lines = text.split("\n", -1);
                String[] origLines = orig[0].split("\n", -1);
                // Index of the original line that matches the first processed line: with 6
                // original parts and 3 processed lines it is 2, or 1 when the second-last original
                // part is blank.
                int first = origLines.length - 1 - lines.length;
                if (origLines[origLines.length - 2].trim().length() == 0) first--;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].stripTrailing();
                    String origLine = origLines[first + i];
                    // Restores the original indentation so token columns match the file: for the
                    // original "  a -> b" and the processed "a -> b", indexOf(" a -> b") is 1, so
                    // two spaces are put back; no match gives offset 0.
                    int offset = origLine.startsWith(line) ? 0 : origLine.indexOf(" " + line) + 1;
                    if (i > 0) sb.append("\n");
                    sb.append(" ".repeat(offset)).append(lines[i]);
                }
                // Token line numbers start at the reader's first line plus the original lines
                // skipped before the first processed one.
                tokens = parseString(sb.toString(), reader.getLineNumberOfFirstLine() + first);
            }
            int i = 0;
            for (;;) {
                // An alt may not open while any alt is open, however deep; each loop also counts
                // towards loopBegin.
                if (at(tokens, i, "loop", "{") || at(tokens, i, "alt", "{")) {
                    if (tokens[i].match("alt") && inAlt())
                        throw new ParseException("alt{ within alt{", tokens[i]);
                    if (tokens[i].match("loop")) loopBegin++;
                    // Storing m_rules lets closeBlock notice a block that ended before any rule.
                    m_blocks.add(new Block(tokens[i], null, m_rules));
                    i += 2;
                } else if (at(tokens, i, "absLabel", null, "{") || at(tokens, i, "relLabel", null, "{") ||
                           at(tokens, i, "package", null, "{")) {
                    m_blocks.add(new Block(tokens[i], tokens[i + 1].getValue().intern(), m_rules));
                    i += 3;
                } else if (at(tokens, i, "absOrder", null, "<", null)) {
                    // "absOrder A < B" records an absolute order between the names A and B;
                    // relOrder records a relative one.
                    templateOrder.put(tokens[i + 1].getValue(), tokens[i + 3].getValue(),
                                      TemplateOrder.c_beforeAbs, TemplateOrder.c_afterAbs);
                    i += 4;
                } else if (at(tokens, i, "relOrder", null, "<", null)) {
                    templateOrder.put(tokens[i + 1].getValue(), tokens[i + 3].getValue(),
                                      TemplateOrder.c_beforeRel, TemplateOrder.c_afterRel);
                    i += 4;
                } else if (at(tokens, i, "}")) {
                    closeBlock(tokens[i++]);
                } else {
                    break;
                }
            }
            // Trailing braces are held back and closed only after the rule is added, so closing a
            // loop or alt marks this rule as m_last.
            int j = tokens.length;
            while (j > i && tokens[j - 1].match("}")) j--;
            if (j > i) {
                Template t = rule(tokens, i, j, orig[0], pre, loopBegin);
                tm.add(t);
                m_last = t;
                m_rules++;
                loopBegin = 0;
                pre = null;
            } else {
                // A paragraph without a rule, whether empty or only block syntax, adds its whole
                // original text to pre.
                pre = (pre == null ? "" : pre) + orig[0];
            }
            for (; j < tokens.length; j++) {
                closeBlock(tokens[j]);
            }
        }
        reader.close();
        // An unclosed block is reported at the keyword of the innermost one.
        if (m_blocks.size() > 0)
            throw new ParseException("'}' missing", m_blocks.get(m_blocks.size() - 1).m_keyword);
        if (pre != null) tm.m_origPostString.put(m_file.getPath(), pre);
    }

    /**
     * Looks at every open block, so an alt with loops nested inside it still counts.
     */
    boolean inAlt() {
        for (Block b : m_blocks) {
            if (b.m_keyword.match("alt")) return true;
        }
        return false;
    }

    void closeBlock(Token token) throws ParseException {
        if (m_blocks.size() == 0) throw new ParseException("'}' without block", token);
        Block b = m_blocks.remove(m_blocks.size() - 1);
        if (b.m_firstRule == m_rules) throw new ParseException("block without rule", b.m_keyword);
        // A closing loop adds to the loop end count of the last rule, and a closing alt clears
        // m_alternative on the last rule of the block.
        if (b.m_keyword.match("loop")) m_last.m_loopEnd++;
        if (b.m_keyword.match("alt")) m_last.m_alternative = false;
    }

    Template rule(Token[] tokens, int from, int to, String orig, String pre, int loopBegin)
        throws ParseException {
        // The rule splits at the first "->"; without one, a rule that starts with a numbered top
        // splits before the next numbered top, so "1:top(a) 2:top(b)" has condition a and action b
        // after unwrapping.
        int arrow = from;
        while (arrow < to && !tokens[arrow].match("->")) arrow++;
        int split = arrow;
        if (arrow == to && isTop(tokens, from)) {
            split = from + 1;
            while (split < to && !isTop(tokens, split)) split++;
        }
        if (split == to) throw new ParseException("rule without '->'", tokens[from]);
        Token[] cond = unwrap(Arrays.copyOfRange(tokens, from, split));
        Token[] act = unwrap(Arrays.copyOfRange(tokens, arrow == to ? split : split + 1, to));
        ArrayList<ConstraintNode> constraints = new ArrayList<ConstraintNode>();
        HashSet<String> options = new HashSet<String>();
        // Constraint nodes of the condition go into constraints, and tokens[split] is named when
        // the condition ends too early; the action is parsed with the condition as source, so
        // m_action is true and its constraint nodes stay in the tree.
        TreeObject[] src = parse(cond, constraints, null, tokens[split], options);
        TreeObject[] tgt = parse(act, null, src, null, options);
        ConstraintNode[] cns = constraints.toArray(new ConstraintNode[constraints.size()]);
        Template t = new Template(orig, pre, lattice(src), lattice(tgt), inAlt(), false,
                                  loopBegin, 0, null, cns, m_file, tokens[from].getLineNumber(),
                                  m_options.m_allowsRefining);
        ArrayList<String> packages = new ArrayList<String>();
        // Blocks are walked outermost first, so the innermost label wins, while every enclosing
        // package is collected.
        for (Block b : m_blocks) {
            if (b.m_keyword.match("absLabel")) t.m_absLabel = b.m_name;
            if (b.m_keyword.match("relLabel")) t.m_relLabel = b.m_name;
            if (b.m_keyword.match("package")) packages.add(b.m_name);
        }
        t.setPackages(packages.toArray(new String[packages.size()]));
        try {
            // Check and Spin exceptions from these steps become a ParseException at the rule's
            // first token.
            TopNode source = new TopNode(src, m_sts);
            for (TreeObject to2 : tgt) {
                to2.setCondTypeInVars(source, cns, m_sts);
                to2.setFunctionTypes();
            }
            for (TreeObject to2 : src) {
                to2.setOptionalDependendOnChildNodes();
            }
            if (m_options.m_checkTemplatesWhileReading) {
                for (TreeObject to2 : src) to2.checkIfValidObjectOrValue(null, false);
                for (TreeObject to2 : tgt) to2.checkIfValidObjectOrValue(null, false);
            }
            t.setOptions(options, m_options);
        } catch (CheckException | SpinException e) {
            throw new ParseException(e.getMessage(), tokens[from]);
        }
        return t;
    }

    static boolean at(Token[] tokens, int i, String... values) {
        // A null value matches any token; too few tokens left means no match.
        if (i + values.length > tokens.length) return false;
        for (int k = 0; k < values.length; k++) {
            if (values[k] != null && !tokens[i + k].match(values[k])) return false;
        }
        return true;
    }

    static boolean isTop(Token[] tokens, int i) {
        // Matches a number, optionally after '&', followed by ':', "top" and "(", as in "1:top("
        // or "&2:top(".
        return at(tokens, i, null, ":", "top", "(") && tokens[i].getValue().matches("&?[0-9]+");
    }

    static Token[] unwrap(Token[] tokens) throws ParseException {
        if (!isTop(tokens, 0)) return tokens;
        int depth = 0;
        // Scanning from the "(" at index 3 finds its matching ")" by counting nested parentheses,
        // so "1:top(a(b)) c" becomes "a(b) c".
        int k = 3;
        for (; k < tokens.length; k++) {
            if (tokens[k].match("(")) depth++;
            if (tokens[k].match(")") && --depth == 0) break;
        }
        if (k == tokens.length) throw new ParseException("')' expected", tokens[tokens.length - 1]);
        ArrayList<Token> result = new ArrayList<Token>(Arrays.asList(tokens).subList(4, k));
        result.addAll(Arrays.asList(tokens).subList(k + 1, tokens.length));
        return result.toArray(new Token[result.size()]);
    }

    static WordLattice lattice(TreeObject[] tos) {
        WordLattice wl = new WordLattice(null, tos);
        // An empty tree list still gets start state 0.
        if (tos.length == 0) wl.createState(0);
        return wl;
    }

    /**
     * Columns count from 1 and reset at each newline; a quoted string runs to the next quote and
     * must not span a line, and a word runs until whitespace, punctuation, a quote or "->", so
     * "a->b" gives a, ->, b.
     */
    Token[] parseString(String text, int lineNumber) throws ParseException {
        ArrayList<Token> tokens = new ArrayList<Token>();
        int line = lineNumber;
        int column = 1;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            if (c == '\n') {
                line++;
                column = 1;
                i++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                column++;
                i++;
                continue;
            }
            if (c == '"') {
                i = text.indexOf('"', i + 1) + 1;
                // indexOf returning -1 leaves i at 0, which marks a missing closing quote.
                if (i == 0 || text.substring(start, i).indexOf('\n') != -1)
                    throw new ParseException("'\"' missing", new Token(null, m_file, line, column));
            } else if (text.startsWith("->", i) || c_punctuation.indexOf(c) != -1) {
                i += (c == '-') ? 2 : 1;
            } else {
                while (i < text.length() && !Character.isWhitespace(text.charAt(i)) &&
                       c_punctuation.indexOf(text.charAt(i)) == -1 && text.charAt(i) != '"' &&
                       !text.startsWith("->", i)) i++;
            }
            Token t = new Token(text.substring(start, i), m_file, line, column);
            // Quoted tokens keep their quotes here; text strips them when the value is used.
            if (c == '"') t.handleEscChars();
            tokens.add(t);
            column += i - start;
        }
        return tokens.toArray(new Token[tokens.size()]);
    }

    TreeObject[] parse(Token[] tokens, ArrayList<ConstraintNode> constraints, TreeObject[] source,
                       Token end, HashSet<String> options) throws ParseException {
        m_tokens = tokens;
        m_pos = 0;
        m_end = end;
        m_action = source != null;
        ArrayList<TreeObject> result = new ArrayList<TreeObject>();
        while (m_pos < m_tokens.length) {
            // Tokens that begin with '~' are rule options, collected apart from the trees.
            if (m_tokens[m_pos].matchBegin("~")) {
                options.add(m_tokens[m_pos++].getValue());
                continue;
            }
            TreeObject to = element(true);
            // Constraint nodes are split off only when a constraints list is given, that is on the
            // condition side.
            if (to instanceof ConstraintNode && constraints != null) constraints.add((ConstraintNode) to);
            else result.add(to);
        }
        return result.toArray(new TreeObject[result.size()]);
    }

    Token next(String expected) throws ParseException {
        if (m_pos == m_tokens.length)
            throw new ParseException(expected + " expected", m_end != null ? m_end : m_tokens[m_pos - 1]);
        return m_tokens[m_pos++];
    }

    boolean peek(String value) {
        return m_pos < m_tokens.length && m_tokens[m_pos].match(value);
    }

    void expect(String value) throws ParseException {
        Token t = next("'" + value + "'");
        if (!t.match(value)) throw new ParseException("'" + value + "' expected", t);
    }

    /**
     * True when "[" follows the previous token directly, on the same line and with no space, as in
     * "$x[2]"; in "$x [2]" the bracket starts a separate sequence.
     */
    boolean adjacent() {
        if (!peek("[")) return false;
        Token t = m_tokens[m_pos - 1];
        return m_tokens[m_pos].getLineNumber() == t.getLineNumber() &&
            m_tokens[m_pos].getColumn() == t.getColumn() + t.getValue().length();
    }

    static String text(Token t) {
        String v = t.getValue();
        return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
    }

    TreeObject element(boolean word) throws ParseException {
        // A leading "%" makes the next element optional.
        boolean optional = peek("%");
        if (optional) m_pos++;
        TreeObject to = primary(word);
        if (optional) to.m_optional = true;
        return to;
    }

    TreeObject primary(boolean word) throws ParseException {
        Token t = next("element");
        String v = t.getValue();
        // Dispatches on the first token: a quoted string is a value, "[" a sequence whose elements
        // need no commas, "*" an optional any-leaf, "$" a variable and "name:" a slot.
        if (v.startsWith("\"")) return new ValueLeaf(text(t));
        if (t.match("[")) return new SeqNode(list("]", word));
        if (t.match("*")) {
            AnyLeaf any = new AnyLeaf(true, 0, -1);
            any.m_optional = true;
            return any;
        }
        if (t.match("->") || c_punctuation.indexOf(v.charAt(0)) != -1)
            throw new ParseException("unexpected '" + v + "'", t);
        if (v.startsWith("$")) return var(v.substring(1), word);
        if (peek(":")) {
            m_pos++;
            return slot(v);
        }
        // A name with an adjacent "[" reads one more token and "]", and then "(" is required; a
        // name followed by neither "[" nor "(" is a plain word.
        if (adjacent()) {
            m_pos++;
            next("type");
            expect("]");
            expect("(");
        } else if (peek("(")) {
            m_pos++;
        } else {
            // word is true at the top level and within sequences, or, set and not, and false
            // inside objects, slots, constraints and actions, so a bare name there becomes a
            // value.
            return word ? new PreLexLeaf(v) : new ValueLeaf(v);
        }
        if (v.equals("or")) return new OrNode(list(")", word));
        if (v.equals("set")) {
            SetNode set = new SetNode(element(word));
            while (peek(",")) {
                m_pos++;
                set.appendChildNode(element(word));
            }
            expect(")");
            return set;
        }
        if (v.equals("not")) {
            TreeObject to = element(word);
            expect(")");
            return new NotNode(new TreeObject[] {to});
        }
        if (v.equals("any")) {
            expect(")");
            return new AnyLeaf();
        }
        if (v.equals("anyValue")) {
            expect(")");
            return new ValueLeaf(null);
        }
        if (v.equals("word")) return wordLeaf();
        // Built-in constraints come first; user factories are asked in order until one returns an
        // instance.
        if (v.startsWith("!")) {
            ConstraintNode cn = ConstraintNode.create(v);
            for (ConstraintFactory f : m_options.getUserDefinedConstraintFactories()) {
                if (cn == null) cn = f.getInstance(v, m_spin);
            }
            if (cn == null) throw new ParseException("unknown constraint " + v, t);
            cn.m_childNodes = list(")", false);
            return cn;
        }
        if (v.startsWith("@")) {
            // Actions are looked up the same way, the built-in factory first.
            ActionFunctionNode an = new BuildInActionFunctionFactory().getInstance(v, m_spin);
            for (ActionFunctionFactory f : m_options.getUserDefinedActionFunctionFactories()) {
                if (an == null) an = f.getInstance(v, m_spin);
            }
            if (an == null) throw new ParseException("unknown action " + v, t);
            an.m_childNodes = list(")", false);
            return an;
        }
        // Any other name followed by "(" must be a type of the type system.
        SpinType type = m_sts.getType(v);
        if (type == null) throw new ParseException("unknown type " + v, t);
        return new ObjectNode(type, list(")", false));
    }

    TreeObject[] list(String close, boolean word) throws ParseException {
        ArrayList<TreeObject> result = new ArrayList<TreeObject>();
        while (m_pos < m_tokens.length && !peek(close)) {
            // Commas separate elements except inside "[ ]"; running out of tokens makes expect
            // report the missing close.
            if (result.size() > 0 && !close.equals("]")) expect(",");
            result.add(element(word));
        }
        expect(close);
        return result.toArray(new TreeObject[result.size()]);
    }

    TreeObject slot(String name) throws ParseException {
        // "name:(a, b)" gives several elements, "name:" directly before "," or ")" gives none, and
        // otherwise one element is read in value mode.
        if (peek("(")) {
            m_pos++;
            return new SlotNode(name, list(")", false));
        }
        if (peek(",") || peek(")")) return new SlotNode(name);
        return new SlotNode(name, element(false));
    }

    TreeObject var(String name, boolean word) throws ParseException {
        // The default range is exactly one; "$x[..]" replaces it through Helpers.getRange, and any
        // failure there is reported as "range expected".
        int[] range = {1, 1};
        if (adjacent()) {
            m_pos++;
            Token r = next("range");
            try {
                if (!Helpers.getRange(r.getValue(), range, false)) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new ParseException("range expected", r);
            }
            expect("]");
        }
        VarNode vn;
        // "$x = e" defines the variable by one element; otherwise it takes an optional argument
        // list.
        if (peek("=")) {
            m_pos++;
            vn = new VarNode(name, m_sts, true, element(word));
        } else {
            TreeObject[] cn = new TreeObject[0];
            if (peek("(")) {
                m_pos++;
                cn = list(")", false);
            }
            // On the condition side a variable without arguments gets an AnyLeaf argument; on the
            // action side it stays without arguments.
            if (cn.length == 0 && !m_action) cn = new TreeObject[] {new AnyLeaf()};
            vn = new VarNode(name, m_sts, false, cn);
        }
        vn.m_minOccurs = range[0];
        vn.m_maxOccurs = range[1];
        return vn;
    }

    TreeObject wordLeaf() throws ParseException {
        // Reads comma-separated key:value pairs; min and max must be integers, and an unknown key
        // is an error.
        WordLeaf wl = new WordLeaf();
        boolean first = true;
        while (m_pos < m_tokens.length && !peek(")")) {
            if (!first) expect(",");
            first = false;
            Token key = next("key");
            expect(":");
            Token value = next("value");
            try {
                if (key.match("orth")) wl.m_orth = text(value);
                else if (key.match("stem")) wl.m_stem = text(value);
                else if (key.match("pos")) wl.m_pos = text(value);
                else if (key.match("semCat")) wl.m_semCat = text(value);
                else if (key.match("min")) wl.m_minValue = Integer.valueOf(text(value));
                else if (key.match("max")) wl.m_maxValue = Integer.valueOf(text(value));
                else if (key.match("value")) wl.m_semValue = text(value);
                else throw new ParseException("unknown key " + key.getValue(), key);
            } catch (NumberFormatException e) {
                throw new ParseException("number expected", value);
            }
        }
        expect(")");
        return wl;
    }
}
