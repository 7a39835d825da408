/*
 * Keeps the fields of one lexicon reading plus three flags that callers read and change after
 * construction: unknown word, relevant, and relevant for segmentation.
 */
package de.dfki.spin;

/**
 * One reading of a lexicon word, read from a lexicon line "orth, stem, POS, morphology, semCat,
 * semValue" (empty fields are null, the stem defaults to the orth). The readings of one orthography
 * form a chain through getNext; setNext(null) clears the link, setNext(x) appends x at the end.
 */
class Lex {

    String m_orth;
    String m_stem;
    String m_pos;
    Morphology m_morphology;
    String m_semCat;
    String m_semValue;
    int m_freq;
    Lex m_next;
    boolean m_unknownWord;
    boolean m_relevant;
    boolean m_relevantForSegmentation;

    /**
     * Only elements[0] must exist; any later field that is missing, null or empty becomes null, so
     * {"ran", "run", "V"} gives stem "run", POS "V", an empty Morphology and null semCat and
     * semValue.
     */
    Lex(String[] elements, boolean unknownWord, boolean relevant) {
        m_orth = elements[0];
        m_stem = field(elements, 1);
        if (m_stem == null)
            m_stem = m_orth;
        m_pos = field(elements, 2);
        String morphology = field(elements, 3);
        // The morphology field is split at semicolons, so "a;b" passes two parts to Morphology.
        m_morphology = morphology == null ? new Morphology() : new Morphology(morphology.split(";"));
        m_semCat = field(elements, 4);
        m_semValue = field(elements, 5);
        m_unknownWord = unknownWord;
        m_relevant = relevant;
    }

    Lex(String orth, String semCat, boolean unknownWord, boolean relevant) {
        // Builds a five-element array, so the semantic value is always null and the stem falls
        // back to orth.
        this(new String[] {orth, null, null, null, semCat}, unknownWord, relevant);
    }

    private static String field(String[] elements, int index) {
        // An empty string counts the same as an absent field.
        if (index >= elements.length || elements[index] == null || elements[index].length() == 0)
            return null;
        return elements[index];
    }

    String getOrth() {
        return m_orth;
    }

    String getStem() {
        return m_stem;
    }

    String getPos() {
        return m_pos;
    }

    void setPos(String pos) {
        m_pos = pos;
    }

    boolean hasAdditionalPos() {
        return m_pos != null && m_pos.indexOf(';') >= 0;
    }

    Morphology getMorphology() {
        return m_morphology;
    }

    String getSemCat() {
        return m_semCat;
    }

    void setSemCat(String semCat) {
        m_semCat = semCat;
    }

    String getSemValue() {
        return m_semValue;
    }

    void setSemValue(String semValue) {
        m_semValue = semValue;
    }

    int getFreq() {
        return m_freq;
    }

    Lex getNext() {
        return m_next;
    }

    void setNext(Lex next) {
        if (next == null) {
            m_next = null;
            return;
        }
        // Walks to the tail of the chain but stops early if it meets next, so a reading already in
        // the chain (or this one itself) is not linked again, which would make a cycle; with a->b,
        // setNext(b) changes nothing and setNext(c) gives a->b->c.
        Lex last = this;
        while (last != next && last.m_next != null)
            last = last.m_next;
        if (last != next)
            last.m_next = next;
    }

    String[] getMultiWords() {
        return Helpers.splitString(m_orth);
    }

    boolean isUnknownWord() {
        return m_unknownWord;
    }

    void setUnknownWord(boolean unknownWord) {
        m_unknownWord = unknownWord;
    }

    boolean isRelevant() {
        return m_relevant;
    }

    void setRelevant(boolean relevant) {
        m_relevant = relevant;
    }

    boolean isRelevantForSegmentation() {
        return m_relevantForSegmentation;
    }

    void setRelevantForSegmentation(boolean relevantForSegmentation) {
        m_relevantForSegmentation = relevantForSegmentation;
    }

    void print(StringBuffer sb) {
        sb.append(m_orth);
    }
}
