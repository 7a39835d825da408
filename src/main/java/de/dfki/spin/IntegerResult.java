/*
 * Holds a mutable int; incr returns the old value, then adds one.
 */
package de.dfki.spin;

class IntegerResult {
  private int m_value;
  IntegerResult() { m_value = 0; }
  IntegerResult(int value) { m_value = value; }
  void setValue(int value) { m_value = value; }
  int getValue() { return m_value; }
  int incr() { return m_value++; }
}
