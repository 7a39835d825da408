/*
 * Scores are value divided by maxvalue, compared so that higher ratios sort first.
 */
package de.dfki.spin;

class SimpleScore extends Score {

  public double value = 0.0;
  public double maxvalue = 1.0;

  /**
   * Returns 1 when this ratio is lower, e.g. 0.5 against 0.8 gives 1.
   */
  int compareTo(Score o) {
    SimpleScore s = (SimpleScore)o;
    if(value / maxvalue < s.value / s.maxvalue)
      return 1;
    if(value / maxvalue > s.value / s.maxvalue)
      return -1;
    return 0;
  }

  public double getScore() {
    return value/maxvalue;
  }
}
