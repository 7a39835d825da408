/*
 * Represents a word pattern whose orth, stem, POS, semantic category and value fields each narrow
 * the match, with null meaning no constraint. Matching runs against lexicon entries through
 * isCompatibleWith, which tries each Lex in a chain, checks numeric bounds for CARD and ORD values
 * and accepts any of several POS tags. subsume applies a stricter comparison to one lexicon entry
 * or to another word pattern, and print renders the set fields.
 */
package de.dfki.spin;

import java.util.ArrayList;

class WordLeaf extends TreeLeaf
{
    /**
     * Each constraint field below is null when it does not restrict a match.
     */
    String m_orth;
    String m_stem;
    String m_pos;
    String m_semCat;
    /**
     * Inclusive bounds, checked only when the semantic category is CARD or ORD.
     */
    Integer m_minValue;
    Integer m_maxValue;
    String m_semValue;
    String m_sortValue;

    int sortClass()
    {
        return c_wordClass;
    }

    String getOrth()
    {
        return m_orth;
    }

    String getStem()
    {
        return m_stem;
    }

    String getPos()
    {
        return m_pos;
    }

    String getSemCat()
    {
        return m_semCat;
    }

    String getSemValue()
    {
        return m_semValue;
    }

    int sortValue()
    {
        // Every word pattern returns the same value, so they do not order among themselves by it.
        return 0;
    }

    /**
     * Only lexicon leaves can match; any other object gives false.
     */
    boolean equalsShallow(TreeObject to1)
    {
        if (to1 instanceof LexLeaf) {
            return isCompatibleWith(((LexLeaf)to1).getLex());
        } else {
            return false;
        }
    }

    /**
     * Walks the chain of lexicon entries and stops at the first that passes. An entry passes when
     * each non-null field equals its own. With bounds and a CARD or ORD category its value must
     * parse as an integer in range: min 1 and max 12 reject "13", and a non-number is logged and
     * rejected. A failed entry lets the next one in the chain be tried.
     */
    boolean isCompatibleWith(Lex lex)
    {
        boolean result = false;
        for (; !result && lex != null; lex = lex.getNext()) {
            if ((m_orth == null || m_orth.equals(lex.getOrth())) &&
                (m_stem == null || m_stem.equals(lex.getStem())) &&
                (m_semCat == null || m_semCat.equals(lex.getSemCat())) &&
                (m_semValue == null || m_semValue.equals(lex.getSemValue()))) {
                result = true;

                // meta constraints
                if ((m_minValue != null || m_maxValue != null) && m_semCat != null &&
                    ((m_semCat.equals("CARD") || m_semCat.equals("ORD")))) {
                    try {
                        int value = Integer.parseInt(lex.getSemValue());
                        if ((m_minValue != null && value < m_minValue.intValue()) ||
                            (m_maxValue != null && value > m_maxValue.intValue())) {
                            result = false;
                        }
                    }
                    catch(NumberFormatException nfe) {
                        Debug.println("error: not a number: " + lex.getSemValue() + " (" + lex.getOrth() + ")");
                        result = false;
                    }
                }

                // POS constrains the match only if both sides give one;
                // the lexicon may list several POS separated by ';'
                if (result && m_pos != null && lex.getPos() != null) {
                    result = false;
                    String pos[] = Helpers.splitString(lex.getPos(), ";");
                    for (int i = 0; i < pos.length; ++i) {
                        if (m_pos.equals(pos[i])) {
                            result = true;
                            break;
                        }
                    }
                }
            }

        }

        return result;
    }

    /**
     * Matcher memory and match info are ignored; the result is the shallow comparison alone.
     */
    boolean matchObject(TreeObject input, TemplateMatcherMem matcherMem, MatchInfo matchInfo)
    {
        return equalsShallow(input);
    }

    /**
     * Always throws; word patterns are not hashed this way.
     */
    int computeHashCode()
    {
        throw new SpinException("SemCatLeaf.computeHashCode(): not available");
    }

    /**
     * Any slot is accepted without checks.
     */
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort)
    {
        // ok
    }

    /**
     * Always throws, since a word pattern cannot stand for a slot.
     */
    void checkIfValidSlot(SpinType type, boolean sort)
    {
        throw new CheckException("slot expected, but got word condition " + this);
    }

    /**
     * Stricter than isCompatibleWith: only the first lexicon entry is compared, the POS must equal
     * the whole POS string with no ";" splitting, and bounds are not checked. For two word
     * patterns, every field set here must equal the other's field, so a null field there fails.
     * Other objects go to the superclass.
     */
    boolean subsume(TreeObject to)
    {
        if (to instanceof LexLeaf) {
            Lex lex = ((LexLeaf)to).getLex();
            if ((m_orth != null && ! m_orth.equals(lex.getOrth())) ||
                (m_stem != null && ! m_stem.equals(lex.getStem())) ||
                (m_pos != null && ! m_pos.equals(lex.getPos())) ||
                (m_semCat != null && ! m_semCat.equals(lex.getSemCat())) ||
                (m_semValue != null && ! m_semValue.equals(lex.getSemValue()))) {
                return false;
            } else {
                return true;
            }
        } else if (to instanceof WordLeaf) {
            WordLeaf wl = (WordLeaf)to;
            if ((m_orth != null && ! m_orth.equals(wl.m_orth)) ||
                (m_stem != null && ! m_stem.equals(wl.m_stem)) ||
                (m_pos != null && ! m_pos.equals(wl.m_pos)) ||
                (m_semCat != null && ! m_semCat.equals(wl.m_semCat)) ||
                (m_semValue != null && ! m_semValue.equals(wl.m_semValue))) {
                return false;
            } else {
                return true;
            }
        } else {
            return super.subsume(to);
        }
    }

    /**
     * The POS string serves as the syntactic information.
     */
    String getSynInfo()
    {
        return m_pos;
    }

    /**
     * Lists only the set fields in a fixed order, for example orth "Haus" and pos "NN" give
     * "word(orth:Haus,pos:NN)", and no set fields give "word()".
     */
    void print(StringBuffer sb)
    {
        ArrayList key = new ArrayList();
        ArrayList value = new ArrayList();
        sb.append("word(");
        if (m_orth != null) {
            key.add("orth:");
            value.add(m_orth);
        }
        if (m_stem != null) {
            key.add("stem:");
            value.add(m_stem);
        }
        if (m_pos != null) {
            key.add("pos:");
            value.add(m_pos);
        }
        if (m_semCat != null) {
            key.add("semCat:");
            value.add(m_semCat);
        }
        if (m_minValue != null) {
            key.add("min:");
            value.add(m_minValue);
        }
        if (m_maxValue != null) {
            key.add("max:");
            value.add(m_maxValue);
        }
        if (m_semValue != null) {
            key.add("value:");
            value.add(m_semValue);
        }
        for (int i = 0; i < key.size(); ++i) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(key.get(i)).append(value.get(i));
        }
        sb.append(")");
    }

}
