package de.dfki.spin;

import java.util.Comparator;

/**
 * Compares tree objects according to their sort order, see TreeObject#compare.
 */
class TreeObjectComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        // Casts without checks: non-TreeObject arguments throw ClassCastException. The ordering is
        // TreeObject#compare.
        return ((TreeObject) o1).compare((TreeObject) o2);
    }
}
