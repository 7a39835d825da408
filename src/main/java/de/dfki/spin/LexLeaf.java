/*
 * Wraps a lexicon entry as a leaf of the tree and forwards the word's orth, stem, part of speech,
 * semantic category and value, frequency and flags to the Lex it holds. Matching and subsumption
 * compare stems or orths, and shallow matching walks the chains of alternative entries reached
 * through getNext. When applied under a slot or object node, the word becomes a ValueLeaf that
 * holds its semantic value, or its orth if that value is empty.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class LexLeaf extends TreeLeaf {

    private Lex m_lex;
    /**
     * Starts as the default stream and changes only through setStream.
     */
    private Stream m_stream = Stream.c_defaultStream;

    LexLeaf(Lex lex) {
        m_lex = lex;
    }

    public String getOrth() {
        return m_lex.getOrth();
    }

    public String getLemma() {
        return m_lex.getStem();
    }

    public String getPos() {
        return m_lex.getPos();
    }

    public String getSemCat() {
        return m_lex.getSemCat();
    }

    public String getSemValue() {
        return m_lex.getSemValue();
    }

    int getFreq() {
        return m_lex.getFreq();
    }

    Stream getStream() {
        return m_stream;
    }

    void setStream(Stream value) {
        m_stream = value;
    }

    void setUnknownWord(boolean unknownWord) {
        m_lex.setUnknownWord(unknownWord);
    }
    
    boolean isUnknownWord() {
        return m_lex.isUnknownWord();
    }

    Lex getLex() {
        return m_lex;
    }

    int sortClass() {
        return c_lexLeafClass;
    }

    // For sequence ordering. The smaller the number the more specific the word should be.
    int sortValue() {
        // A lower frequency sorts as more specific, so sortValue and getFreq give the same number.
        return m_lex.getFreq();
    }

    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        // ok, do nothing
    }

    void checkIfValidSlot(SpinType type, boolean sort) {
        // A word can never stand where a slot is required, so this check always fails with a
        // CheckException.
        throw new CheckException("slot expected, but got word " + this);
    }

    boolean equalsShallow(TreeObject o) {
        if (o instanceof LexLeaf) {
            // Every alternative on this side is tried against every alternative on the other side,
            // and one equal stem is enough; e.g. entries with stems "see","saw" and "see" match
            // through "see".
            for (Lex lex1 = m_lex; lex1 != null; lex1 = lex1.getNext()) {
                for (Lex lex2 = ((LexLeaf)o).getLex(); lex2 != null; lex2 = lex2.getNext()) {
                    if (lex1.getStem().equals(lex2.getStem())) {
                        return true;
                    }
                }
            }
            return false;
        }
        else if (o instanceof PreLexLeaf) {
            for (Lex lex1 = m_lex; lex1 != null; lex1 = lex1.getNext()) {
                // Against a PreLexLeaf, the orth of each alternative in this chain is compared
                // with that leaf's m_orth.
                if(lex1.getOrth().equals(((PreLexLeaf)o).m_orth)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
        if (equalsShallow(o)) {
            return true;
        }
        // If the shallow test fails, the other object gets the chance to match this leaf in
        // reverse.
        return o.matchObjectReverse(this, mem, mi);
    }
    
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        if (mother instanceof SlotNode || mother instanceof ObjectNode) {
            String semValue = m_lex.getSemValue();
            // A null or empty semantic value falls back to the orth; e.g. semValue "" and orth
            // "three" give ValueLeaf("three").
            if (semValue == null || semValue.length() == 0) {
                semValue = m_lex.getOrth();
            }
            return TreeObject.newArray(new ValueLeaf(semValue));
        }
        else {
            return super.apply(mother, mem, transitions, fromInput);
        }
    }

    int computeHashCode() {
        // The hash comes only from the orth of the first Lex in the chain.
        return m_lex.getOrth().hashCode();
    }

    boolean isMetaLexLeaf() {
        // This is true only when the first transition has the meta flag set; with no transitions
        // it is false.
        if (m_transitions != null && m_transitions.length > 0 && m_transitions[0].m_meta == true) {
            return true;
        }
        return false;
    }

    void markLexAsRelevant(LexDB lexDB) {
        lexDB.markRelevant(m_lex);
    }
    
    boolean subsume(TreeObject to2) {
        if (to2 instanceof LexLeaf) {
            // Between two words only the first Lex's stem is compared with the other leaf's lemma,
            // and the alternatives in either chain are not tried.
            return m_lex.getStem().equals(((LexLeaf)to2).getLemma());
        }
        else {
            return super.subsume(to2);
        }
    }

    void setRelevantForSegmentation() {
        m_lex.setRelevantForSegmentation(true);
    }

    boolean isRelevantForSegmentation() {
        return m_lex.isRelevantForSegmentation();
    }
    
    void print(StringBuffer sb) {
        printPrefix(sb);
        m_lex.print(sb);    
    }
}
