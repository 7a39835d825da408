package de.dfki.spin;

import java.util.ArrayList;

/**
 * Represents a correction.
 **/
class Correction {
  
  /**
   * The path to reach the position with the correction in the mother
   * node.
   **/
  TreeObject[] m_destPath;

  /**
   * The path to reach the position with the correction in the
   * rule.
   **/
  TreeObject[] m_sourcePath;

  /**
   * A time distance with respect to the new sentence hypotheses.
   **/
  long m_timeDist;

  /**
   * Instantiates a correction.
   * @param destPath where in the mother node should be corrected
   * @param sourcePath where in the rule the correction information is found
   * @param timeDist the time distance with respect to latest sentence hypothesis
   **/
  Correction(TreeObject[] destPath, TreeObject[] sourcePath, long timeDist) {
    m_destPath = destPath;
    m_sourcePath = sourcePath;
    m_timeDist = timeDist;
  }
  
  /**
   * Checks whether this correction is irrelevant w.r.t. to corr, which
   * has the same path in the destination or the same path in the
   * source and a time distance not greater than ours
   * @param corr another correction w.r.t. which it is checked
   * whether we are irrelevant
   **/
  boolean isIrrelevant(Correction corr) {
    // A correction never makes itself irrelevant. It is dropped if another correction shares
    // either its destination or source path and is no older. With equal distances on both sides,
    // both get dropped.
    return this != corr &&
      (TreeObject.arraysAreEqual(m_destPath, corr.m_destPath) ||
       TreeObject.arraysAreEqual(m_sourcePath, corr.m_sourcePath)) &&
       m_timeDist >= corr.m_timeDist;
  }

  /**
   * Returns an array with non-irrelevant corrections.
   * @param corrVec an array of corrections
   * @return corrections that are irrelevant removed
   **/
  static Correction[] removeIrrelevant(ArrayList<Correction> corrVec) {
    return removeIrrelevant(corrVec.toArray(new Correction[corrVec.size()]));
  }

  /**
   * Returns an array with non-irrelevant corrections.
   * @param corrs an array of corrections
   * @return corrections that are irrelevant removed
   **/
  static Correction[] removeIrrelevant(Correction[] corrs) {
    int len = corrs.length;
    // Nulling is done in place, so the input array is modified. An already removed correction can
    // no longer knock out others, which makes the result depend on order.
    for (int outerIndex = 0; outerIndex < corrs.length; outerIndex++) {
      for (int innerIndex = 0; innerIndex < corrs.length; innerIndex++) {
	if (corrs[outerIndex] != null && corrs[innerIndex] != null &&
	    corrs[outerIndex].isIrrelevant(corrs[innerIndex])) {
	  corrs[outerIndex] = null;
	  len--;
	  break;
	}
      }
    }
    // len counts the survivors, so the copy fills the result exactly.
    Correction[] result = new Correction[len];
    int index = 0;
    for (int i = 0; i < corrs.length; i++) {
      if (corrs[i] != null) {
	result[index++] = corrs[i];
      }
    }
    return result;
  }

  /**
   * Returns a readable representation of this correction information.
   **/
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("correction").append('\n');
    sb.append("  destPath: ");
    for (int i = 0; i < m_destPath.length; i++) {
      sb.append(m_destPath[i]).append(" ");
    }
    sb.append('\n');
    sb.append("  sourcePath: ");
    for (int i = 0; i < m_sourcePath.length; i++) {
      sb.append(m_sourcePath[i]).append(" ");
    }
    sb.append('\n');
    sb.append("  timeDist: ").append(m_timeDist).append('\n');
    return sb.toString();
  }
}
