/*
 * Maps templates to arrays of locked tree objects. add, merge and readFromArray build new
 * instances on copied maps and leave the receiver unchanged, while put changes the map in place.
 * The static helpers write tokens into a flat array two slots apart and read them back by
 * position.
 */
package de.dfki.spin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class LockedTokens {

    private HashMap<Template,TreeObject[]> m_map;

    LockedTokens() {
        m_map = new HashMap<Template,TreeObject[]>();
    }

    LockedTokens(HashMap<Template,TreeObject[]> map) {
        m_map = map;
    }

    LockedTokens(LockedTokens lt) {
        // Only the map is copied, so both instances share the same token arrays.
        m_map = new HashMap<Template,TreeObject[]>(lt.m_map);
    }

    TreeObject[] get(Template template) {
        TreeObject[] result = m_map.get(template);
        if (result != null) {
            return result;
        }
        else {
            // A template with no entry gives a new empty array, never null.
            return new TreeObject[0];
        }
    }

    void put(Template template, TreeObject[] tos) {
        m_map.put(template, tos);
    }

    LockedTokens add(Template template, TreeObject to) {
        return add(template, new TreeObject[]{to});
    }

    LockedTokens add(Template template, TreeObject[] tos) {
        HashMap<Template,TreeObject[]> map = new HashMap<Template,TreeObject[]>(m_map);
        TreeObject[] tmp = map.get(template);
        // tmp is null here when the template has no entry yet.
        tmp = TreeObject.extendArray(tmp, null, tos);
        map.put(template, tmp);
        return new LockedTokens(map);
    }

    TreeObject[] addToCopyArray(TreeObject[] array, Template template) {
        return addToCopyArray(array, get(template));
    }

    static TreeObject[] addToCopyArray(TreeObject[] array, TreeObject[] tos) {
        int len = array.length;
        // Each token takes two slots: token i goes to index len + 2i and the slot after it stays
        // null; e.g. array length 3 and two tokens give length 7 with tokens at 3 and 5.
        TreeObject[] result = new TreeObject[len + tos.length * 2];
        System.arraycopy(array, 0, result, 0, array.length);
        for (int i = 0; i < tos.length; i++) {
            result[i * 2 + len] = tos[i];
        }
        return result;
    }

    LockedTokens merge(LockedTokens lts) {
        LockedTokens result = new LockedTokens(this);
        // The other table's entries are copied into a set before the loop, and only result's map
        // is written while iterating.
        HashSet<Map.Entry<Template,TreeObject[]>> entrySet = new HashSet<Map.Entry<Template,TreeObject[]>>(lts.m_map.entrySet());
        for (Map.Entry<Template,TreeObject[]> me : entrySet) {
            TreeObject[] tmp = result.m_map.get(me.getKey());
            // The other table's tokens for the same template are combined with this one's through
            // extendArrayUnique.
            tmp = TreeObject.extendArrayUnique(tmp, me.getValue());
            result.m_map.put(me.getKey(), tmp);
        }
        return result;
    }

    // reads into a new locked tokens. The number of entries is given by the length of the locked token
    // so the same locked token as for the array must be used for this.

    LockedTokens readFromArray(TreeObject[] array, Template template, int start) {
        // The count is the length of this instance's entry for the template, so the array must
        // have been written with that same number of tokens.
        TreeObject[] tmp = readFromArray(array, start, get(template).length);
        LockedTokens result = new LockedTokens(this);
        result.put(template, tmp);
        return result;
    }

    // the first element in each pair is of no particular content. Not important
    
    static TreeObject[] readFromArray(TreeObject[] array, int start, int len) {
        TreeObject[] result = new TreeObject[len];
        for (int i = 0; i < len; i++) {
            // Reads index start*2 + i*2 + 1; e.g. start 1 and len 2 read indices 3 and 5.
            result[i] = array[start * 2 + i * 2 + 1];
        }
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LockedTokens[");
        for (Map.Entry<Template,TreeObject[]> me : m_map.entrySet()) {
            sb.append("[").append(me.getKey().m_lineNumber);
            TreeObject[] tos = me.getValue();
            for (int i = 0; i < tos.length; i++) {
                sb.append(" " + tos[i]);
            }
            sb.append("]");
        }
        sb.append("]");
        return sb.toString();
    }

}
