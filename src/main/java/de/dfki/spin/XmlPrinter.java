/*
 * Builds indented XML text in an in-memory buffer, one element at a time. Start-tag helpers raise
 * the indent level and xmlEndTag lowers it, so each xmlStartTag needs a matching xmlEndTag in
 * nesting order. Objects listed in m_needId get a generated id attribute, which m_structIdMap
 * keeps stable for that object. reset clears the buffer, both maps and the indent, but not the id
 * counter.
 */
package de.dfki.spin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

class XmlPrinter extends de.dfki.spin.Printer {
  static final int c_basicIndent = 3;

  int m_structId = 0;
  StringBuffer m_out;
  int m_indent = 0;
  /**
   * Maps each tree object to its generated id, so repeated tags for the same object reuse one id.
   */
  HashMap m_structIdMap;
  /**
   * Only its keys are read: an object present here gets an id attribute.
   */
  HashMap m_needId;
  SpinTypeSystem m_sts;

  // Constructors ===============================================================

  XmlPrinter() {
    this(null, null);
  }

  XmlPrinter(SpinTypeSystem sts) {
    this(new PrintStream(new ByteArrayOutputStream()), sts);
  }

  XmlPrinter(PrintStream ps, SpinTypeSystem sts) {
    super(ps);
    m_sts = sts;

    reset();
  }

  void reset() {
    m_out = new StringBuffer();
    m_needId = new HashMap();
    m_structIdMap = new HashMap();
    m_indent = 0;
  }

  // Internal Methods ===========================================================

  private void printSpace() {
    // The indent level times three gives the spaces written, so level 2 writes 6 spaces.
    for (int i = 0; i < m_indent * c_basicIndent; i++) {
      m_out.append(' ');
    }
  }

  void println(String string) {
    printSpace();
    m_out.append(string).append("\n");
  }

  String getNextStructId() {
    // Post-increment yields "id0", then "id1"; reset leaves the counter alone, so ids stay
    // distinct across resets.
    return "id" + String.valueOf(m_structId++);
  }

  void makeStructIdAttr(StringBuffer sb, String structId) {
    sb.append(" id=\"").append(structId).append("\"");
  }

  void xmlStartTagOpen(TreeObject o, String name, boolean withId) {
    printSpace();
    m_out.append("<").append(name);

    // An id is written only when requested, the object is non-null and it is registered in
    // m_needId.
    if (withId && o != null && m_needId.containsKey(o)) {
      String structId = (String) m_structIdMap.get(o);
      if (structId == null) {
	structId = getNextStructId();
	m_structIdMap.put(o, structId);
      }
      makeStructIdAttr(m_out, structId);
    }
  }

  void xmlStartTagClose() {
    m_out.append(">\n");
    // Raised here and lowered in xmlEndTag, which keeps child lines one level deeper.
    m_indent++;
  }

  void xmlStartTagCloseAndEnd() {
    // A self-closing tag has no children, so the indent stays unchanged.
    m_out.append(" />\n");
  }

  void xmlEndTagClose() {
    m_out.append(">\n");
  }

  void xmlAttr(String name, String value) {
    m_out.append(" ").append(name)
      .append("=\"").append(value).append("\"");
  }

  void xmlStartTag(TreeObject treeObject, String name, boolean withId) {
    xmlStartTagOpen(treeObject, name, withId);
    xmlStartTagClose();
  }

  void xmlStartTag(String name) {
    xmlStartTag(null, name, false);
  }

  void xmlStartTag(String name, boolean withId) {
    xmlStartTag(null, name, withId);
  }

  void xmlEndTag(String name) {
    // Lowered before printing so the end tag lines up with its start tag.
    m_indent--;
    printSpace();
    m_out.append("</").append(name).append(">\n");
  }

  void xmlTag(String name) {
    xmlStartTagOpen(null, name, false);
    xmlStartTagCloseAndEnd();
  }

  void xmlTag(String name, String value, boolean withId) {
    xmlStartTag(name, withId);
    println(value);
    xmlEndTag(name);
  }

  void xmlTag(TreeObject treeObject, String name, boolean withId) {
    xmlStartTagOpen(treeObject, name, withId);
    xmlStartTagCloseAndEnd();
  }
  
  void xmlFirstTag(String name, String xsdFile, String encoding) {
    m_out.append("<?xml version='1.0' encoding='" + encoding + "'?>\n");
    m_out.append("<" + name + "\n");
    m_out.append("  xmlns:xsi='http://www.w3.org/1999/XMLSchema-instance'\n");
    m_out.append("  xsi:noNamespaceSchemaLocation='" + xsdFile + "'>\n");
    // Opens the root element; it is closed later by xmlEndTag with the same name.
    m_indent++;
  }

  // Access Methods =============================================================

  void toStream(PrintStream ps) {
    ps.print(m_out);
  }

  String asString() {
    return m_out.toString();
  }

  TopNode[][] prxxintResults(String[] utterances, 
			     TopNode[][] results, 
			     int maxExternResults, 
			     String turnStr, 
			     Spin spin) {
    return null;
  }
}
