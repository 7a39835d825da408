/*
 * Parses a search string into template objects and decides whether a given template matches all of
 * them. The constructor parses the string once and swaps PreLexLeaf results for WordLeafs that
 * hold the lexicon stem. The setters choose which template parts are searched and how class
 * hierarchy affects matching. covers checks that each search object matches somewhere in the
 * selected parts, and isInFile can further restrict results to one file.
 */
package de.dfki.spin;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class TemplateFilter {
  private File m_file; // if not null: search in this file
  private TreeObject[] m_searchObjects; // search for these objects
  private boolean m_searchInConditions, m_searchInConstraints,m_searchInActions, m_searchInEmbeddedObjects, m_searchForSubClasses, m_searchForSuperClasses;

  public TemplateFilter(String searchString, File file, SpinTypeSystem sts, LexDB lexDB) throws ParseException{
    m_file = file;

    TemplateReader templateReader = new TemplateReader(sts, lexDB, new SpinInitOptions());
    
    Token[] tokens = templateReader.parseString(searchString, 1);
    m_searchObjects = templateReader.parse(tokens, null, null, null,
                                           new HashSet<String>());

    // preLexLeafs are replaced by WordLeafs
    for (int i=0; i<m_searchObjects.length; i++) {
      if (m_searchObjects[i] instanceof PreLexLeaf) {
        WordLeaf wl = new WordLeaf();
        // The orthography is looked up in the lexicon so that the search compares stems.
        wl.m_stem = lexDB.getLex(((PreLexLeaf) m_searchObjects[i]).m_orth, null).getStem();
        m_searchObjects[i] = wl;
      }
    }
  }

  public File getFile() {
    return m_file;
  }

  public void setSearchInConditions(boolean value) {
    m_searchInConditions = value;
  }
  public void setSearchInConstraints(boolean value) {
    m_searchInConstraints = value;
  }

  public void setSearchInActions(boolean value) {
    m_searchInActions = value;
  }

  public void setSearchForSubClasses(boolean value) {
    m_searchForSubClasses = value;
  }

  public void setSearchForSuperClasses(boolean value) {
    m_searchForSuperClasses = value;
  }

  public void setSearchInEmbeddedObjects(boolean value) {
    m_searchInEmbeddedObjects = value;
  }

  boolean test(TreeObject searchObject, TreeObject[] templateObjects) {
    TemplateMatcherMem mem = new TemplateMatcherMem();
    // A fresh matcher memory is built on each call, so no match state carries from one template to
    // the next.
    mem.m_allowsRefining = m_searchForSuperClasses;
    mem.m_noSuperclasses = !m_searchForSubClasses;
    
    for (TreeObject to : templateObjects) {
      // careful with the match direction here
      if (searchObject.matchObject(to, mem, new MatchInfo())) {
        return true;
      }
    }
    return false;
  }

  boolean isInFile(Template template) {
    try {
      // A null file accepts every template. Canonical paths let two spellings of the same file
      // compare equal. An IOException is rethrown unchecked.
      return m_file == null || template.m_file.getCanonicalPath().equals(m_file.getCanonicalPath());
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  boolean covers(Template template) {
    for (TreeObject searchObject : m_searchObjects) {
      boolean found = false;
      if (m_searchInConditions && test(searchObject, template.m_source.flatten(null))) {
        found = true;
      }
      // Actions are flattened with the template source passed in, whereas conditions pass null.
      if (m_searchInActions && test(searchObject, template.m_target.flatten(template.m_source))) {
        found = true;
      }
      if (m_searchInConstraints && test(searchObject, template.m_constraints)) {
        found = true;
      }
      
      // If every search flag is false, nothing is found, so any template fails unless there are no
      // search objects at all.
      if (!found) {
        return false;
      }
    }
    Debug.println("covers: " + template);
    return true;
  }
}
