package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;

// morphology representation
// string representation:
// "sg-nom"
// optimized binary representation:
// long value and masks for all feature strings

public class Morphology {
    
    // each mor-table entry consists of
    // feature name, position of the feature, value index at that position;
    // every combination of values at all positions corresponds to one bit
    // of the long value
    //
    // position 0: number (0=sg/1=pl)
    // position 1: gender (0=mask/1=fem/2=neut)
    // position 2: case (0=nom/1=gen/2=dat/3=akk)
    
    static HashMap<String, Long> s_valueTable;
    /**
     * Positions and values must be consecutive from 0. This table gives 2*3*4 = 24 feature
     * combinations, one bit each.
     */
    static String[][] s_morTable = {
        // feature - position - value
        {"sg",   "0", "0"},
        {"pl",   "0", "1"},
        {"mask", "1", "0"},
        {"fem",  "1", "1"},
        {"neut", "1", "2"},
        {"nom",  "2", "0"},
        {"gen",  "2", "1"},
        {"dat",  "2", "2"},
        {"akk",  "2", "3"}};
    // per position: [divisor, number of values]
    static int[][] s_accessTable;
    // per bit: printable feature combination
    static String[] s_printStrings;
    static int s_maxValue;
    static int s_mask;
    
    /**
     * Builds per position the divisor and value count. For this table: position 0 [1,2], position
     * 1 [2,3], position 2 [6,4], so s_maxValue is 24.
     */
    static void initAccessTable() {
        // determine highest position
        int lastIndex = -1;
        for (int i = 0; i < s_morTable.length; i++) {
            int index = Integer.parseInt(s_morTable[i][1]);
            if (index > lastIndex) lastIndex = index;
        }
        // initialize accessTable
        s_accessTable = new int[lastIndex + 1][2];
        // determine number of values at each position
        for (int i = 0; i < s_morTable.length; i++) {
            int index = Integer.parseInt(s_morTable[i][1]);
            int value = Integer.parseInt(s_morTable[i][2]);
            s_accessTable[index][1] = Math.max(s_accessTable[index][1], value + 1);
        }
        // determine divisors and number of combinations
        s_maxValue = 1;
        for (int i = 0; i < s_accessTable.length; i++) {
            s_accessTable[i][0] = s_maxValue;
            s_maxValue *= s_accessTable[i][1];
        }
        // With 24 combinations this keeps the low 24 bits.
        s_mask = -1 >>> (64 - s_maxValue);
    }
    
    static void initPrintStrings() {
        s_printStrings = new String[s_maxValue];
        // one string per combination of feature values
        for (int i = 0; i < s_maxValue; i++) {
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < s_morTable.length; j++) {
                int pos = Integer.parseInt(s_morTable[j][1]);
                int value = Integer.parseInt(s_morTable[j][2]);
                // Decodes combination i at position pos; e.g. i = 14 gives 14%2 = 0 (sg), 14/2%3 =
                // 1 (fem), 14/6%4 = 2 (dat), printed as sg-fem-dat.
                if (i/s_accessTable[pos][0] % s_accessTable[pos][1] == value) {
                    if (sb.length() > 0)
                        sb.append("-");
                    sb.append(s_morTable[j][0]);
                }
            }
            s_printStrings[i] = sb.toString();
        }
    }
    
    /**
     * Order matters: the access table must exist before the masks and print strings are derived
     * from it.
     */
    static void init() {
        initAccessTable();
        // initialize valueTable
        s_valueTable = new HashMap<String, Long>();
        for (int i = 0; i < s_morTable.length; i++) {
            int pos = Integer.parseInt(s_morTable[i][1]);
            int value = Integer.parseInt(s_morTable[i][2]);
            long mask = 0;
            // iterate over all possible feature combinations.
            for (int j = 0; j < s_maxValue; j++)
                if (j/s_accessTable[pos][0] % s_accessTable[pos][1] == value)
                    mask |= 1 << j;
            // clear overflow bits.
            mask &= s_mask;
            // Each feature maps to the set of combinations with its value; e.g. pl sets every odd
            // bit.
            s_valueTable.put(s_morTable[i][0], new Long(mask));
        }
        initPrintStrings();
    }
    
    /**
     * All combinations are set, so the morphology is unrestricted.
     */
    public Morphology() {
        m_value = -1 & s_mask;
    }
    
    /**
     * Each string is one combination such as sg-nom; its parts are ANDed and the combinations are
     * ORed.
     */
    public Morphology(String[] morphStrings) {
        String[][] tmp = new String[morphStrings.length][];
        for (int i = 0; i < morphStrings.length; i++)
            tmp[i] = morphStrings[i].split("-");
        fill(tmp);
    }
    
    public Morphology(String[][] morphStrings) {
        fill(morphStrings);
    }
    
    private void fill(String[][] morphStrings) {
        // holds the bit-Value of all morph-feature-strings
        m_value = 0;
        // iterate over feature combinations (each a string-seq)
        for (int i = 0; i < morphStrings.length; i++) {
            // A combination whose strings are all unknown or empty leaves value at -1 and sets
            // the bit of every combination.
            long value = -1;
            // iterate over each morph of feature
            for (int j = 0; j < morphStrings[i].length; j++) {
                Long entry = s_valueTable.get(morphStrings[i][j]);
                // unknown feature strings are ignored
                if (entry != null)
                    value &= entry.longValue();
            }
            m_value |= value & s_mask;
        }
    }
    
    boolean is(String morString) {
        Long entry = s_valueTable.get(morString);
        // Unlike fill, an unknown feature string here throws.
        if (entry == null)
            throw new SpinException(morString + " not found");
        if ((m_value & entry) > 0)
            return true;
        else
            return false;
    }
    
    static class IntersectMemory {
        // POS of an earlier NE or NN word
        String m_pos;
    }
    
    /**
     * Intersects in place. Without a memory object an empty intersection stays 0.
     */
    public void intersect(Morphology morph, String pos, IntersectMemory im) {
        // on an empty intersection, a proper or common noun
        // keeps its own morphology
        long nv = m_value & morph.m_value;
        if (nv == 0 && im != null) {
            if (pos != null && (pos.equals("NE") || pos.equals("NN")))	{
                nv = morph.m_value;
                im.m_pos = pos;
            } else if (im.m_pos != null && (im.m_pos.equals("NE") || im.m_pos.equals("NN"))) {
                nv = m_value;
            }
        }
        m_value = nv;
    }
    
    public void union(Morphology morph) {
        m_value |= morph.m_value;
    }
    
    public String toString() {
        return Long.toBinaryString(m_value);
    }
    
    public String[] asStrings() {
        ArrayList<String> result = new ArrayList<String>();
        long value = m_value;
        // Only the low s_maxValue bits are read.
        for (int i = 0; i < s_maxValue; i++) {
            if (value % 2 == 1)
                result.add(s_printStrings[i]);
            value >>>= 1;
        }
        return result.toArray(new String[result.size()]);
    }
    
    public String[] asStrings(String selector) {
        Morphology selected = new Morphology(new String[] {selector});
        selected.m_value &= m_value;
        return selected.asStrings();
    }
    long m_value;
    
    static { init(); }
}
