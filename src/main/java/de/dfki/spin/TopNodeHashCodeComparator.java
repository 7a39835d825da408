/*
 * Orders TopNode objects by ascending m_hashCode with equal values returning 0, and casting throws
 * ClassCastException for anything else.
 */
package de.dfki.spin;

import java.util.Comparator;

class TopNodeHashCodeComparator implements Comparator {
  public int compare(Object o1, Object o2) {
    TopNode tn1 = (TopNode) o1;
    TopNode tn2 = (TopNode) o2;
    if (tn1.m_hashCode < tn2.m_hashCode)
      return -1;
    else if (tn1.m_hashCode > tn2.m_hashCode)
      return 1;
    else
      return 0;
  }
}
