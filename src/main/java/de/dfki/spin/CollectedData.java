package de.dfki.spin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stores collected statistics about word frequencies and template
 * frequencies.
 **/
class CollectedData {
  
  /**
   * The word frequencies.
   **/
  private HashMap<String, Integer> m_words;

  /**
   * The frequencies of the templates. The information about a
   * template consists of the dialogueState and the template
   * frequency.
   **/
  private HashMap<String, HashMap<Template, Integer>> m_templates;
    
  /**
   * Instantiates an empty instance for data collection.
   **/
  CollectedData() {
    m_words = new HashMap();
    m_templates = new HashMap();
  }
  
  /**
   * Instantiates an filled instance for data collection.
   * @param filename the file where the previous data is contained
   * @param templateMatcher a template matcher with the templates
   **/
  CollectedData(File filename, TemplateMatcher templateMatcher) {
    // Each line is tab-separated: "w", word, frequency; or "t", template line number, dialogue
    // state, frequency. Empty lines are skipped; any other shape throws SpinException.
    try {
      BufferedReader reader = new BufferedReader(new FileReader(filename));
      String line;
      while ((line = reader.readLine()) != null) {
	if (line.length() > 0) {
	  String[] content = Helpers.splitString(line, "\t");
	  if (content.length == 0) {
	    throw new SpinException("strange line (1): " + line);
	  } else if (content[0].equals("w")) {
	    if (content.length != 3) {
	      throw new SpinException("strange line (2): " + line);
	    } else {
	      int frequency = Integer.parseInt(content[2]);
	      // A repeated word or template entry overwrites the earlier frequency.
	      m_words.put(content[1], new Integer(frequency));
	    }
	  } else if (content[0].equals("t")) {
	    if (content.length != 4) {
	      throw new SpinException("strange line (3): " + line);
	    } else {
	      int templateLineNumber = Integer.parseInt(content[1]);
	      // Templates are looked up by their source line number, so the file only fits the same
	      // template set.
	      Template template =
		templateMatcher.getTemplateByLineNumber(templateLineNumber);
	      int frequency = Integer.parseInt(content[3]);
	      HashMap<Template, Integer> dialogueStateMap = m_templates.get(content[2]);
	      if (dialogueStateMap == null) {
		dialogueStateMap = new HashMap();
		m_templates.put(content[2], dialogueStateMap);
	      }
	      dialogueStateMap.put(template, new Integer(frequency));
	    }
	  } else {
	    throw new SpinException("strange line (4): " + line);
	  }
	}
      }  
    } catch (IOException e) {
      // IO failures are rethrown unchecked, keeping only the message.
      throw new SpinException(e.getMessage());
    }
  }

  /**
   * Stores the stored data in the given file.
   **/
  void store(File file) {
    try {
      PrintWriter writer =
	new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file))));
      String[] words =
	m_words.keySet().toArray(new String[m_words.size()]);
      // Words and dialogue states are sorted so the output order is deterministic.
      Arrays.sort(words);
      for (int i = 0; i < words.length; i++) {
	writer.println("w" + "\t" + words[i] + "\t" + m_words.get(words[i]));
      }
      String[] dialogueStates =
	m_templates.keySet().toArray(new String[m_templates.size()]);
      Arrays.sort(dialogueStates);
      for (int dialogueStateIndex = 0; dialogueStateIndex < dialogueStates.length;
	   dialogueStateIndex++) {
	HashMap<Template, Integer> dsm =
	  m_templates.get(dialogueStates[dialogueStateIndex]);
	Template[] templates =
	  dsm.keySet().toArray(new Template[dsm.size()]);
	// The loop body is empty, so no "t" lines are written.
	for (int templateIndex = 0; templateIndex < templates.length;
	     templateIndex++) {
	}
      }
      writer.close();
      
    }  catch (IOException e) {
      throw new SpinException(e.getMessage());
    }
  }

  /**
   * Returns the word frequency.
   * @param word the word for which the frequency is searched for
   **/
  int getWordFrequency(String word) {
    Integer freq = m_words.get(word);
    // Unknown words have frequency 0.
    return freq != null ? freq.intValue() : 0;
  }

  /**
   * Returns a template frequency.
   * @param dialogueState the dialogue state where to search for the  
   * frequency
   * @param template the template which's frequency is sought
   **/
  int getTemplateFrequency(String dialogueState, Template template) {
    HashMap<Template, Integer> dsm = m_templates.get(dialogueState);
    if (dsm != null) {
      Integer freq = dsm.get(template);
      // Both an unknown state and an unknown template yield 0.
      return freq != null ? freq.intValue() : 0;
    } else { return 0; }
  }
}
