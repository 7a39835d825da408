/*
 * Looks up a translation for an evaluated value: apply renders the first child's first result as
 * text, takes the language from the second child or from the context memory, and reads the static
 * table, falling back to the value itself. initTranslationTable fills that table once from a
 * tab-separated file and must run before apply is called.
 */
package de.dfki.spin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class TranslationAction extends ActionFunctionNode {

  /**
   * Keys are the language, a dash and the source text; the table is shared by all instances and is
   * null until initTranslationTable runs.
   */
  static HashMap<String, String> s_translationTable;

  public String getName() {
    return "@translation";
  }

  /**
   * Object nodes render as @ followed by their type name, and a variable with no linked contents
   * prints nothing.
   */
  void printContent(TreeObject content, StringBuffer sb, TemplateMatcherMem mem) {
    if (content instanceof VarNode) {
      TreeObject[] varContents = mem.getVarLinked((VarNode) content);
      if (varContents != null && varContents.length > 0) {
        for (TreeObject vc : varContents)
          printContent(vc, sb, mem);
        return;
      }
    } else if (content instanceof ValueLeaf)
      sb.append(((ValueLeaf) content).getValue());
    else if (content instanceof PreLexLeaf)
      sb.append(((PreLexLeaf) content).getOrth());
    else if (content instanceof ObjectNode)
      sb.append("@").append(((ObjectNode) content).getType().getName());
    else
      throw new SpinException("TranslationAction: do not know how to translate " + content);
  }

  public TreeObject[] apply(TreeNode mother,
      TemplateMatcherMem mem,
      ArrayList<WlTransition> transitions,
      boolean fromInput) {

    StringBuffer sb = new StringBuffer();
    printContent(m_childNodes[0].apply(mother, mem, transitions, fromInput)[0], sb, mem);
    String value = sb.toString();
    String lang;
    // The second child must be a ValueLeaf; failing that, the context memory must hold a ValueLeaf
    // under lang.
    if (m_childNodes.length > 1)
      lang = ((ValueLeaf) m_childNodes[1]).getValue();
    else
      lang = ((ValueLeaf) mem.m_contextMemory.get("lang")[0]).getValue();
    // For example, lang de and value yes give the key de-yes.
    String translation = s_translationTable.get(lang + "-" + value);
    if (translation == null)
      translation = value;
    return new TreeObject[]{new ValueLeaf(translation)};
  }

  public TreeObject getReturnObject() {
    return new ValueLeaf("translation");
  }

  boolean checkIfValid(TreeNode mother, TopNode source, ConstraintNode[] constraints) {
    return true;
  }

  static void initTranslationTable(File translationFile) {
    // Later calls keep the existing table, even when they are given a different file.
    if (s_translationTable == null) {
      s_translationTable = new HashMap();
      XFileReader reader = new XFileReader(translationFile);
      try {
        while (true) {
          String line = reader.readLine();
          if (line == null)
            break;
          // Blank lines are skipped; every other line needs exactly three tab-separated fields:
          // source text, language (trimmed, en or de) and translation.
          if (line.trim().length() > 0) {
            String[] entries = Helpers.splitString(line, "\t");
            if (entries.length != 3)
              throw new SpinException("error in translation file " + translationFile.getPath() + ": "
                + line);
            String lang = entries[1].trim();
            if (!lang.equals("en") && !lang.equals("de"))
              throw new SpinException("only en or de as language allowed");
            s_translationTable.put(lang + "-" + entries[0], entries[2]);
          }
        }
      } finally {
        // The reader is closed even when a malformed line throws.
        reader.close();
      }
    }
  }
}
