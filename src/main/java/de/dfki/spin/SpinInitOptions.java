/*
 * Holds the settings used to initialise processing: grammar and syntactic template files, rule
 * sorting and checking, deep matching, optional defaults, refining, packages, user-defined
 * constraint and action factories, and the context memory. Every field starts with a default, and
 * the setters only overwrite them, except the translation table, which is loaded immediately
 * rather than stored.
 */
package de.dfki.spin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SpinInitOptions {
    File [] m_grammarFiles = null;
    File [] m_synTemplateFiles = null;
    boolean []m_synExpand = null;
    boolean m_sortTemplates = true;
    File m_sortedTemplatesFile = null;
    String[] m_szenarios = null;
    String[] m_features = null;
    boolean m_checkTemplatesWhileReading = true;
    boolean m_defaultDeepMatch = false;
    CollectedData m_collectedData = null;
    ArrayList<ConstraintFactory> m_userDefinedConstraintFactories = new ArrayList<ConstraintFactory>();
    ArrayList<ActionFunctionFactory> m_userDefinedActionFunctionFactories = new ArrayList<ActionFunctionFactory>();
    boolean m_allOptional = false;
    boolean m_allowsRefining = true;
    String[] m_packages = new String[0];
    HashMap<String, TreeObject[]>m_contextMemory = new HashMap<String, TreeObject[]>();

    /**
     * The three arrays are stored as given, without copying or checking their lengths against each
     * other.
     */
    void setSyntacticAnalysis(File []grammarFiles, File []synTemplateFiles, boolean []synExpand) {
      m_grammarFiles = grammarFiles;
      m_synTemplateFiles = synTemplateFiles;
      m_synExpand = synExpand;
    }
    
    public void setSortRules(boolean value) {
      m_sortTemplates = value;
    }
    
    public void setCheckRulesWhileReading(boolean value) {
      m_checkTemplatesWhileReading = value;
    }
    
    public void setDeepMatchAsDefault(boolean value) {
      m_defaultDeepMatch = value;
    }

    
    void setCollectedData(CollectedData collectedData) {
      m_collectedData = collectedData;
    }
    
    public void addUserDefinedConstraintFactory(ConstraintFactory constraintFactory) {
      m_userDefinedConstraintFactories.add(constraintFactory);
    }
    
    /**
     * Returns the live list, so changes by the caller affect these options.
     */
    public ArrayList<ConstraintFactory> getUserDefinedConstraintFactories() {
      return m_userDefinedConstraintFactories;
    }
    
    public void addUserDefinedActionFactory(ActionFunctionFactory actionFunctionFactory) {
      m_userDefinedActionFunctionFactories.add(actionFunctionFactory);
    }
    
    public ArrayList<ActionFunctionFactory> getUserDefinedActionFunctionFactories() {
      return m_userDefinedActionFunctionFactories;
    }
    
    public void setOptionalAsDefault(boolean value) {
      m_allOptional = value;
    }
    
    public void setAllowsRefining(boolean value) {
      m_allowsRefining = value;
    }
    
    public void setPackages(String [] packages) {
      m_packages = packages;
    }
    
    public void setTranslationTable(File translationFile) {
      // Loads the table at once through a static call, so it is not held by this object and
      // applies as soon as this is called.
      TranslationAction.initTranslationTable(translationFile);
    }
    
    public void setContextMemory(HashMap<String, TreeObject[]> contextMemory) {
      // Replaces the default empty map with the caller's map rather than copying its entries.
      m_contextMemory = contextMemory;
    }
}
