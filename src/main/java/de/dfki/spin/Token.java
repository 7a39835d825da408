/*
 * Holds one token's text along with its source file, line and column. A null value marks a filler
 * token: isFiller reports it, and match and matchBegin return false for it.
 */
package de.dfki.spin;

import java.io.File;

class Token {

  private String m_value;

  private File m_file;

  private int m_lineNumber;

  private int m_column;
  
  Token(String value, File file, int lineNumber, int column) {
    m_value = value;
    m_file = file;
    m_lineNumber = lineNumber;
    m_column = column;
  }
  
  String getValue() {
    return m_value;
  }
  
  boolean isFiller() {
    if (m_value == null)
      return true;
    else
      return false;
  }

  boolean match(String token) {
    if (m_value != null && m_value.equals(token))
      return true;
    else
      return false;
  }

  boolean matchBegin(String token) {
    if (m_value != null && m_value.startsWith(token))
      return true;
    else
      return false;
  }

  File getFile() {
    return m_file;
  }

  int getLineNumber() {
    return m_lineNumber;
  }

  int getColumn() {
    return m_column;
  }

  /**
   * Asks Helpers.replaceInString to turn each backslash-n pair into a newline character.
   */
  void handleEscChars() {
    m_value = Helpers.replaceInString(m_value, "\\n", "\n");
  }
}
