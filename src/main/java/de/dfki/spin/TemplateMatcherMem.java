/*
 * Records the state of one template-matching attempt: two parallel lists pair each template object
 * with the input object it matched. A stack of list sizes lets a caller open nested transactions
 * and later commit them or roll back to the saved point. A cursor into a BranchList of choice
 * points is saved and restored alongside, so a retried match can replay earlier choices through
 * getBranchValue and record new ones through setBranchEntry. Lookups such as getVarLinked and
 * getLinkedInputObjects read the link lists by identity, and getObjectToBeApplied combines them
 * with an exchange map to pick replacement objects. segment derives copies of the memory that drop
 * optional matched elements at the edges of an input node.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class TemplateMatcherMem implements Cloneable {

  /**
   * Parallel to m_inputLinks: entry i of both lists forms one link, so both must be changed
   * together at the same index. segment sets an input entry to null instead of removing it, which
   * keeps that alignment.
   */
  ArrayList<TreeObject> m_templateLinks;
  ArrayList<TreeObject> m_inputLinks;

  /**
   * Size of the link lists when each open transaction started. rollback truncates the lists back
   * to the popped size, and linked only searches links at or above the top value.
   */
  Stack<Integer> m_transactions;
  /**
   * False between startTransaction and the next commit or rollback. It reflects only the latest of
   * these calls, not the nesting depth.
   */
  boolean m_committed = true;
  
  TreeObject m_anchor;
  TreeObject m_inputAnchor;

  Icnp m_icnp;
  
  BranchList m_branchList;
  /**
   * Cursor into m_branchList. getBranchValue reads the entry here and advances it, and each
   * transaction saves it on m_branchIndexStack so that rollback can rewind it.
   */
  int m_branchIndex = 0;
  Stack<Integer> m_branchIndexStack;
  
  int m_templateIndex;
  int m_templateIteration;

  /**
   * rollback drops the entry of any AltNode whose link it removes. shallowCopy copies this map,
   * but the lists inside it stay shared.
   */
  HashMap<AltNode, ArrayList<TreeObject>> m_skippedAlts;
  
  TreeObject[] m_externallyAvailableObjects;
  
  HashMap<String, TreeObject[]> m_contextMemory;
  
  boolean m_allowsRefining = false;

  boolean m_noSuperclasses = false;
  
  /**
   * Replaced by a fresh copy on every addToExchangeMap. A memory made by shallowCopy shares this
   * reference, so neither side sees the other's later puts.
   */
  HashMap<String, TreeObject> m_exchangeMap;
  
  /**
   * Name of the variable whose links match by equal object id in getObjectToBeApplied, rather than
   * by identity.
   */
  String m_useIdForExchange = null;
  
  HashMap<Class, Object> m_infoObject;
  
  boolean m_debug = false;
  
  boolean m_findMatchRoot = false;
  
  ArrayList<String> m_lexEntries = null;
  
  TreeNode m_insertNode = null;
  
  TemplateMatcherMem() {
    
    m_templateLinks = new ArrayList<TreeObject>();
    m_inputLinks = new ArrayList<TreeObject>();
    m_transactions = new Stack<Integer>();
    m_branchIndexStack = new Stack<Integer>();
    m_branchList = new BranchList();
    m_icnp = new Icnp();
  }
  
  TemplateMatcherMem(BranchList branchList, int templateIndex, int templateIteration, TreeObject anchor, TreeObject[] externallyAvailableObjects, HashMap<String, TreeObject[]> contextMemory, boolean allowsRefining, ArrayList<String> lexEntries) {
    
    this();
    m_branchList = branchList;
    m_templateIndex = templateIndex;
    m_templateIteration = templateIteration;
    m_externallyAvailableObjects = externallyAvailableObjects;
    m_contextMemory = contextMemory;
    m_anchor = anchor;
    m_allowsRefining = allowsRefining;
    m_lexEntries = lexEntries;
  }
  
  /**
   * Field-by-field copy from Object.clone, so every collection is shared with the original. If the
   * clone fails, the error is printed and null is returned.
   */
  TemplateMatcherMem cloneCopy() {
    
    TemplateMatcherMem copy = null;
    
    try {
      
      copy = (TemplateMatcherMem)this.clone();
    }
    catch (Exception e) {
      
      e.printStackTrace(System.err);
    }
    
    return copy;
  }
  
  /**
   * Gives the copy its own link lists, transaction and branch-index stacks, Icnp and skipped-alt
   * map, so its links can change or roll back without touching this memory. The branch list,
   * exchange map, context memory, info map and lexEntries stay shared.
   */
  TemplateMatcherMem shallowCopy() {
    
    TemplateMatcherMem copy = this.cloneCopy();
    
    copy.m_templateLinks = new ArrayList<TreeObject>(m_templateLinks);
    copy.m_inputLinks = new ArrayList<TreeObject>(m_inputLinks);
    
    copy.m_transactions = new Stack<Integer>();
    // addAll copies from bottom to top, so peek and pop on the copy see the same order as on the
    // original.
    copy.m_transactions.addAll(m_transactions);
    
    copy.m_branchIndexStack = new Stack<Integer>();
    copy.m_branchIndexStack.addAll(m_branchIndexStack);
    
    copy.m_icnp = new Icnp(m_icnp);
    
    if (m_skippedAlts != null) copy.m_skippedAlts = new HashMap<AltNode, ArrayList<TreeObject>>(m_skippedAlts);
    
    return copy;
  }
  
  void setInputAnchor(TreeObject inputAnchor) {
    
    m_inputAnchor = inputAnchor;
  }
  
  void setExternallyAvailableObjects(TreeObject[] objects) {
    
    m_externallyAvailableObjects = objects;
  }
  
  boolean allowsRefining() {
    
    return m_allowsRefining;
  }

  
  /**
   * The map is created lazily and holds at most one object per class key; setting the same class
   * again replaces the earlier object.
   */
  public void setInfoObject(Class classx, Object object) {
    
    if (m_infoObject == null) m_infoObject = new HashMap<Class, Object>();
    m_infoObject.put(classx, object);
  }
  
  public Object getInfoObject(Class classx) {
    
    // Creating the map here means a first lookup returns null rather than failing.
    if (m_infoObject == null) m_infoObject = new HashMap<Class, Object>();
    return m_infoObject.get(classx);
  }
  
  void setDebug(boolean debug) {
    
    m_debug = debug;
  }
  
  /**
   * Appending to both lists keeps them aligned. The input object is also locked in the Icnp, whose
   * own transaction undoes that lock on rollback.
   */
  void addLink(TreeObject templateObject, TreeObject inputObject) {
    m_templateLinks.add(templateObject);
    m_inputLinks.add(inputObject);
    m_icnp.lock(inputObject);
  }
  
  void getLinkedInputObjects(TreeObject templateObject, ArrayList<TreeObject> result) {

    // SeqNode and OrNode templates are not looked up themselves: their children are expanded
    // recursively, so a sequence yields the inputs of its leaves in child order. Any other
    // template collects each non-null input linked to it by identity, once per link, so duplicates
    // can appear.
    if (templateObject instanceof SeqNode || templateObject instanceof OrNode) {
      
      TreeNode tn = (TreeNode)templateObject;
      for (int i = 0; i < tn.m_childNodes.length; i++) {
        
        getLinkedInputObjects(tn.m_childNodes[i], result);
      }
    }
    else {
      
      for (int i = 0; i < m_templateLinks.size(); i++) {

        if (m_templateLinks.get(i) == templateObject) {
          
          if (m_inputLinks.get(i) != null) result.add(m_inputLinks.get(i));
        }
      }
    }
  }
  
  /**
   * Reverse lookup by identity: appends each non-null template linked to inputObject, once per
   * link.
   */
  void getLinkedTemplateObjects(TreeObject inputObject, ArrayList<TreeObject> result) {

    for (int i = 0; i < m_templateLinks.size(); i++) {
      
      if (m_inputLinks.get(i) == inputObject) {
        
        if (m_templateLinks.get(i) != null) result.add(m_templateLinks.get(i));
      }
    }
  }
  
  /**
   * Gives the same answer as isLinked, only scanning from the newest link backwards.
   */
  boolean linkedInputObject(TreeObject treeObject) {
    
    for (int i = m_inputLinks.size() - 1; i >= 0; i--) {
      
      if (treeObject == m_inputLinks.get(i)) return true;
    }
    
    return false;
  }
  
  /**
   * Returns the smallest child position in inputNode of any object bound to variables with vn's
   * name, or -1. Objects that are not direct children are ignored. Example: children [a, b, c] and
   * bound objects {c, b} give positions 2 and then 1, so the result is 1.
   */
  int getLeftmostVariableLink(VarNode vn, TreeNode inputNode) {
    
    TreeObject[] tos = this.getVarLinked(vn);
    int minPos = -1;
    
    if (tos != null) {

      for (int t = 0; t < tos.length; t++) {
        
        int pos = -1;
        for (int c = 0; c < inputNode.m_childNodes.length; c++) {
          
          if (inputNode.m_childNodes[c] == tos[t]) {
            
            pos = c;
            break;
          }
        }
        
        if (pos != -1) {
          
          if (minPos == -1 || minPos > pos) minPos = pos;
        }
      }
    }
    
    return minPos;
  }
  
  TreeObject[] getLinkedInputObjects(TreeObject templateObject) {
    
    ArrayList<TreeObject> result = new ArrayList<TreeObject>();
    getLinkedInputObjects(templateObject, result);
    return result.toArray(new TreeObject[result.size()]);
  }
  
  /**
   * Collects every linked input that the given object matches shallowly under mem, in link order
   * and once per link.
   */
  TreeObject[] getLinkedInputObjectsMatching(TreeObject to, TemplateMatcherMem mem) {
    
    ArrayList<TreeObject> result = new ArrayList<TreeObject>();
    
    for (int i = 0; i < m_inputLinks.size(); i++) {
      
      if (to.matchObjectShallow(m_inputLinks.get(i), mem)) {
        
        result.add(m_inputLinks.get(i));
      }
    }
    
    return result.toArray(new TreeObject[result.size()]);
  }
  
  /**
   * Gathers, without duplicates by equals, the inputs linked under every VarNode link that shares
   * o's name, read through that variable's first child. Returns null rather than an empty array
   * when nothing is bound.
   */
  public TreeObject[] getVarLinked(VarNode o) {

    ArrayList<TreeObject> result = new ArrayList<TreeObject>();
    
    for (int i = 0; i < m_templateLinks.size(); i++) {
      
      if (o.hasSameName(m_templateLinks.get(i))) {
        
        VarNode vn = (VarNode)m_templateLinks.get(i);
        TreeObject[] lio = getLinkedInputObjects(vn.m_childNodes[0]);
        
        for (int j = 0; j < lio.length; j++) {

          if (!result.contains(lio[j])) result.add(lio[j]);
        }
      }
    }
    
    if (result.size() > 0) {
      
      return result.toArray(new TreeObject[result.size()]);
    }
    
    return null;
  }
  
  /**
   * Copy-on-write: the map is copied before the put, so memories that share the previous map
   * reference keep their contents.
   */
  public void addToExchangeMap(String varName, TreeObject newContent) {
    
    if (m_exchangeMap == null) {
      
      m_exchangeMap = new HashMap<String, TreeObject>();
    }
    else {
      
      m_exchangeMap = new HashMap<String, TreeObject>(m_exchangeMap);
    }
    
    m_exchangeMap.put(varName, newContent);
  }
  
  /**
   * True only for two distinct ObjectNodes whose ids compare equal with ==. The same object passed
   * twice gives false.
   */
  boolean testOnEqualIds(TreeObject to1, TreeObject to2) {
    
    if (to1 != to2) {
      
      if (to1 instanceof ObjectNode && to2 instanceof ObjectNode) {
        
        if (((ObjectNode)to1).getObjectId() == ((ObjectNode)to2).getObjectId()) return true;
      }
    }
    
    return false;
  }
  
  /**
   * Searches for a link whose VarNode template is deleting or has an exchange entry, and whose
   * input is treeObject. On a hit, fromInput[0] becomes false and the exchange entry for that
   * variable is returned, which is null when no entry exists. Otherwise treeObject itself is
   * returned and fromInput is left as the caller set it.
   */
  TreeObject getObjectToBeApplied(TreeObject treeObject, boolean[] fromInput) {
    
    int size = m_templateLinks.size();
    
    for (int i = 0; i < size; i++) {
      
      TreeObject origObject = m_inputLinks.get(i);
      
      TreeObject templateObject = m_templateLinks.get(i);
      
      if (templateObject != null && templateObject instanceof VarNode) {
        
        // && binds tighter than ||, so this reads: not non-deleting, or an exchange entry exists
        // for the name.
        if ((!((VarNode)templateObject).isNonDeleting() || m_exchangeMap != null && m_exchangeMap.get(((VarNode)templateObject).getName()) != null)) {
          
          VarNode vn = (VarNode)templateObject;
          
          // By the same precedence: an identity match for ordinary variables, or an id match
          // between different objects for the variable named in m_useIdForExchange.
          if (!vn.getName().equals(m_useIdForExchange) && origObject == treeObject || vn.getName().equals(m_useIdForExchange) && testOnEqualIds(origObject, treeObject)) {
            
            fromInput[0] = false;
            return m_exchangeMap != null ? m_exchangeMap.get(vn.getName()) : null;
          }
        }
      }
    }
    return treeObject;
  }
  

  /**
   * Transactions nest. Each call pushes the current link count and branch cursor, which the
   * matching commit or rollback pops, so calls must pair up last-in-first-out.
   */
  void startTransaction() {
    
    m_transactions.push(new Integer(m_templateLinks.size()));
    m_branchIndexStack.push(new Integer(m_branchIndex));
    m_icnp.startTransaction();
    m_committed = false;
  }
  
  /**
   * Keeps every link made since the matching start and only discards the saved marks.
   */
  void commit() {
    
    m_transactions.pop();
    m_branchIndexStack.pop();
    m_icnp.commit();
    m_committed = true;
  }
  
  /**
   * Undoes everything since the last startTransaction. Links are removed from the end, newest
   * first, so the remaining indices stay valid during deletion.
   */
  void rollback() {
    
    int last = m_transactions.pop().intValue();
    
    for (int i = m_templateLinks.size() - 1; i >= last; i--) {
      
      m_templateLinks.remove(i);
      
      if (m_inputLinks.get(i) instanceof AltNode && m_skippedAlts != null) {
        
        m_skippedAlts.remove(m_inputLinks.get(i));
      }
      
      m_inputLinks.remove(i);
    }
    
    // A restored cursor of -1 leaves the branch list as it is. Any other value has the entries
    // above it removed through removeAbove.
    m_branchIndex = m_branchIndexStack.pop().intValue();

    if (m_branchIndex != -1) {
      
      int size = m_branchList.m_entries.size();

      for (int i = m_branchIndex + 2; i < size; i++) {
      }
      m_branchList.removeAbove(m_branchIndex);
      
      if (m_debug && size == 13) {
        
        Debug.println("rollback: "+m_branchList);
      }
    }
    
    m_committed = true;
    // The Icnp undoes its own locks made since its matching startTransaction.
    m_icnp.rollback();
  }
  
  /**
   * Only links made since the innermost open transaction count. Stack.peek throws
   * EmptyStackException when no transaction is open, and a null on either side gives false.
   */
  boolean linked(TreeObject to, TreeObject io) {
    
    if (to == null || io == null) return false;
    int min = m_transactions.peek().intValue();
    
    for (int i = m_templateLinks.size() - 1; i >= min; i--) {
      
      if (m_templateLinks.get(i) == to && m_inputLinks.get(i) == io) {
        
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Repoints every link to oldObject at newObject and keeps the template side of each link.
   */
  void updateObject(TreeObject oldObject, TreeObject newObject) {

    for (int i = 0; i < m_inputLinks.size(); i++) {

      if (m_inputLinks.get(i) == oldObject) {
        
        m_inputLinks.set(i, newObject);
      }
    }
  }
  
  // Whether inputObject is linked to any template object.
  boolean isLinked(TreeObject inputObject) {
    
    for (int i = 0; i < m_inputLinks.size(); i++) {
      
      if (m_inputLinks.get(i) == inputObject) return true;
    }
    
    return false;
  }
  
  // Try to find an optional template object that is linked to treeObject.
  // As soon as we found (any or an optional) corresbonding template object 
  // we should stop, since treeObject is not optional.
  boolean isLinkedAndOptional(TreeObject inputObject, boolean[] abort) {
    
    boolean found = false;
    boolean result = false;;
    
    for (int i = 0; i < m_inputLinks.size(); i++) {

      if (m_inputLinks.get(i) == inputObject) {
        
        found = true;
        
        if (m_templateLinks.get(i) != null && m_templateLinks.get(i).m_topOptional) {
          
          abort[0] = false;
          result = true;
          break;
        }
      }
    }

    // abort[0] ends up true only when inputObject is linked but none of its templates is
    // top-optional. An unlinked object gives false with abort false, so a caller's scan can
    // continue past it.
    if (!result) abort[0] = found;
    
    return result;
  }
  
  /**
   * Reads the choice point at the cursor. A new entry, or the last entry whose next index is -1,
   * starts at 0; the last entry otherwise resumes at its stored next index; earlier entries replay
   * their matched index. searchForAlt[0] is true exactly when the value is not a replay. The used
   * index is returned through branchIndex[0], and the cursor advances. Example: a middle entry
   * with matched index 2 returns 2 with searchForAlt false.
   */
  int getBranchValue(boolean[] searchForAlt, int[] branchIndex, int type) {
    
    BranchEntry branchEntry = m_branchList.getEntry(m_branchIndex);
    
    boolean newEntry = m_branchList.isNewEntry(m_branchIndex);
    boolean lastEntry = m_branchList.isLastEntry(m_branchIndex);
    
    // A new entry is never treated as the last one.
    if (newEntry) lastEntry = false;
    
    int value = 0;
    
    if (lastEntry) {
      
      value = branchEntry.m_innerIndexNext;
      if (value == -1) {
        
        value = 0;
        lastEntry = false;
        newEntry = true;
      }
    }
    else {

      if (!newEntry && branchEntry != null) {
        
        value = branchEntry.m_innerIndexMatched;
      }
    }
    
    searchForAlt[0] = newEntry || lastEntry;
    
    // A type mismatch on replay is only printed, not rejected.
    if (!searchForAlt[0] && branchEntry != null && branchEntry.m_type != type) {
        
        Debug.println("DIFFERENT TYPES DETECTED exp type: "+type+" branchIndex: "+m_branchIndex+" bl: "+m_branchList);
    }
    
    branchIndex[0] = m_branchIndex;
    m_branchIndex++;
    
    return value;
  }
  
  void incrBranchIndex() {
    
    m_branchIndex++;
  }
  
  /**
   * Rewrites an existing entry: the new matched index is stored, and the entry's previous matched
   * index becomes its next index. The entry must already exist, because its fields are read first.
   */
  void setBranchEntry(int branchIndex, int matchedIndex) {
    
    int nextIndex = m_branchList.getEntry(branchIndex).m_innerIndexMatched;
    int type = m_branchList.getEntry(branchIndex).m_type;
    setBranchEntry(branchIndex, matchedIndex, nextIndex, type);
  }
  
  /**
   * Builds a fresh BranchEntry and stores it at branchIndex through BranchList.add.
   */
  void setBranchEntry(int branchIndex, int matchedIndex, int nextIndex, int type) {
    
    BranchEntry be = new BranchEntry(branchIndex, -1, matchedIndex, nextIndex, type);
    m_branchList.add(branchIndex, be);
  }
  
  /**
   * Maps segmentIndex to the segmentIndex-th pair of deletion counts (front, back), counted from
   * zero, with front at most frontSize and back at most backSize. Pairs are ordered by their
   * larger count, max, and within each max by i from 0 upward, giving (i, max) and then (max, i).
   * Example with both sizes 1: index 0 gives (0,0), 1 gives (0,1), 2 gives (1,0), 3 gives (1,1),
   * and 4 returns false because max 2 exceeds both sizes.
   */
  boolean segmentElementsToDelete(int segmentIndex, int frontSize, int backSize, int[] frontDel, int[] backDel) {
    
    int max = 0;
    int index = segmentIndex+1;
    
    while (index > 0) {
      
      for (int i = 0; i <= max; i++) {
        
        if (i <= frontSize && max <= backSize) {
          
          index--;
          // Once index passes zero it keeps falling, so only the first time it reaches zero writes
          // the outputs.
          if (index == 0) {
            
            frontDel[0] = i;
            backDel[0] = max;
          }
        }
        
        if (max != i) {
          if (max <= frontSize && i <= backSize) {
            
            index--;
            if (index == 0) {
              
              frontDel[0] = max;
              backDel[0] = i;
            }
          }
        }
      }
      
      if (max > frontSize && max > backSize) return false;
      max++;
    }
    
    return true;
  }
  
  /**
   * Null means no constraints and passes; otherwise every constraint must accept this memory.
   */
  boolean validConstraints(ConstraintNode[] constraints) {
    
    if (constraints != null) {
      
      for (int i = 0; i < constraints.length; i++) {
        
        if (!constraints[i].valid(this)) return false;
      }
    }
    else {
      
      return true;
    }
    
    return true;
  }

  // See if it is possible to segment the elements specified in the insertNode starting 
  // from segment index. 
  TemplateMatcherMem segment(TreeNode insertNode, int segmentIndex, SpinTypeSystem sts, ConstraintNode[] constraints) {
    
    TreeObject[] cns = insertNode.m_childNodes;
    
    // Index 0 keeps this memory unchanged; higher indices try removing optional matched elements
    // from the edges.
    if (segmentIndex == 0) return this;
    SpinType segmentType = sts.getType("_Segment");
    
    // 1a. see which elements at front have been matched
    ArrayList<TreeObject> front = new ArrayList<TreeObject>();
    int frontIgnore = 0;
    boolean optional = false;
    boolean[] abort = new boolean[1];
    
    // Walks from the first child, collecting children linked to top-optional templates, and stops
    // at the first child linked only to non-optional ones. A child of segment type marks
    // everything collected before it as removed in every candidate (frontIgnore) and resets the
    // relevance flag.
    for (int i = 0; i < cns.length; i++) {
      
      if (isLinkedAndOptional(cns[i], abort)) front.add(cns[i]);
      
      if (abort[0]) break;
      
      if (cns[i].isObjectNodeOfType(segmentType)) {
        
        frontIgnore = front.size();
        optional = false;
      }
      
      if (cns[i].isRelevantForSegmentation()) optional = true;
    }
    
    // The collection is kept only if a child relevant for segmentation was seen since the last
    // segment-typed child.
    if (!optional) front = new ArrayList<TreeObject>();

    // 1b. see which elements at back have been matched
    ArrayList<TreeObject> back = new ArrayList<TreeObject>();
    int backIgnore = 0;
    optional = false;
    
    // The same scan, mirrored from the last child.
    for (int i = cns.length - 1; i >= 0; i--) {
      
      if (isLinkedAndOptional(cns[i], abort)) back.add(cns[i]);
      
      if (abort[0]) break;
      
      if (cns[i].isObjectNodeOfType(segmentType)) {
        
        backIgnore = back.size();
        optional = false;
      }
      
      if (cns[i].isRelevantForSegmentation()) optional = true;
    }
    
    if (!optional) back = new ArrayList<TreeObject>();
    
    // 2. make all possible assignments
    int index = segmentIndex;
    
    while (true) {
      
      int[] frontDel = new int[1];
      int[] backDel = new int[1];
      
      // if found -> otherwise return null;
      if (segmentElementsToDelete(index, front.size() - frontIgnore, back.size() - backIgnore, frontDel, backDel)) {
        
        // Each candidate works on a copy, so a rejected one leaves this memory untouched.
        TemplateMatcherMem newMem = this.shallowCopy();
        
        // remove front and back elements
        for (int frontIndex = 0; frontIndex < frontDel[0] + frontIgnore; frontIndex++) {
          
          for (int linkIndex = 0; linkIndex < newMem.m_inputLinks.size(); linkIndex++) {
            
            TreeObject[] list = front.get(frontIndex).extractAllElements();
            
            for (int elementIndex = 0; elementIndex < list.length; elementIndex++) {
              
              if (newMem.m_inputLinks.get(linkIndex) == list[elementIndex]) {
                
                newMem.m_inputLinks.set(linkIndex, null);
              }
            }
          }
        }
        
        for (int backIndex = 0; backIndex < backDel[0] + backIgnore; backIndex++) {
          
          for (int linkIndex = 0; linkIndex < newMem.m_inputLinks.size(); linkIndex++) {
            
            TreeObject[] list = back.get(backIndex).extractAllElements();
            
            for (int elementIndex = 0; elementIndex < list.length; elementIndex++) {
              
              if (newMem.m_inputLinks.get(linkIndex) == list[elementIndex]) {
                
                newMem.m_inputLinks.set(linkIndex, null);
              }
            }
          }
        }
        
        // 3. assert that new variable does not overlap with existing ones
        if (!newMem.overlapsExisting(cns, sts)) {
          
          // 4. check constraints
          if (newMem.validConstraints(constraints)) {
            
            return newMem;
          }
        }
      }
      else {
        
        return null;
      }
      
      index++;
    }
  }
  
  /**
   * Unions the ranges of all linked children, then reports true if any unlinked child of segment
   * type has a range that overlaps that union.
   */
  boolean overlapsExisting(TreeObject[] cns, SpinTypeSystem sts) {
    
    boolean[] deleted = new boolean[cns.length];
    Range r1 = new Range();
    
    for (int i = 0; i < cns.length; i++) {
      
      if (this.isLinked(cns[i])) {
        
        Range r2 = new Range(cns[i]);
        r1.union(r2);
        deleted[i] = true;
      }
    }
    
    SpinType segmentType = sts.getType("_Segment");
    boolean found = false;
    
    for (int i = 0; i < cns.length; i++) {
      
      if (cns[i].isObjectNodeOfType(segmentType) && !deleted[i]) {
        
        Range r2 = new Range(cns[i]);
        
        if (r1.overlaps(r2)) {
          
          found = true;
          break;
        }
      }
    }
    
    return found;
  }
  
  /**
   * Counts repeat sightings of the same AltNode among the inputs, and true needs more than one
   * repeat. Example: [A, A] counts 1 and gives false; [A, A, A] or [A, A, B, B] counts 2 and gives
   * true.
   */
  boolean containsAltNodes() {
    
    int counter = 0;
    HashSet<AltNode> altNodes = new HashSet<AltNode>();
    Iterator<TreeObject> it = m_inputLinks.iterator();
    
    while (it.hasNext()) {
      
      TreeObject to = it.next();
      
      if (to instanceof AltNode) {
        
        if (altNodes.contains(to)) counter++;
        altNodes.add((AltNode)to);
      }
    }
    
    if (counter > 1) return true;
    return false;
  }
  
  /**
   * Returns the distinct AltNodes among the inputs in first-link order. selectedAlts[0] holds, at
   * the same index, the first child in child order that is itself linked, or null if none is.
   */
  AltNode[] getAltNodes(TreeObject[][] selectedAlts) {
    
    ArrayList<AltNode> result = new ArrayList<AltNode>();
    
    for (int i = 0; i < m_inputLinks.size(); i++) {

      if (m_inputLinks.get(i) instanceof AltNode && !result.contains(m_inputLinks.get(i))) result.add((AltNode)m_inputLinks.get(i));
    }
    
    AltNode[] altNodes = result.toArray(new AltNode[result.size()]);
    selectedAlts[0] = new TreeObject[altNodes.length];
    
    for (int a = 0; a < altNodes.length; a++) {
      
      for (int c = 0; c < altNodes[a].m_childNodes.length; c++) {
        
        boolean found = false;
        for (int l = 0; l < m_inputLinks.size(); l++) {
          
          if (altNodes[a].m_childNodes[c] == m_inputLinks.get(l)) {
            
            selectedAlts[0][a] = altNodes[a].m_childNodes[c];
            found = true;
            break;
          }
        }
        if (found) break;
      }
    }
    
    return altNodes;
  }
  
  /**
   * Returns the first externally available object that the given object matches, or null when none
   * matches or none were set.
   */
  TreeObject externallyAvailable(TreeObject to) {
    
    if (m_externallyAvailableObjects != null) {

      for (int i = 0; i < m_externallyAvailableObjects.length; i++) {

        if (to.matchObject(m_externallyAvailableObjects[i])) return m_externallyAvailableObjects[i];
      }
      
      return null;
    }
    else {
      
      return null;
    }
  }
  
  /**
   * An AltNode is first asked for its own next token. Otherwise the method climbs
   * mi.m_inputMothers from the innermost one, skipping AltNode mothers and letting the alternative
   * stand in for the token; the first mother with a child after the current token supplies the
   * result. mi.m_inputMothers is then cut back to that mother, or to empty when nothing follows.
   * Example: with mothers [S, T], the token as T's last child and T as S's child 1 of 3, the
   * result is S's child 2 and the mothers become [S].
   */
  TreeObject getNextInputToken(TreeObject to, TemplateMatcherMem mem, MatchInfo mi) {
    
    TreeObject result = null;
    
    if (to instanceof AltNode) {
      
      result = ((AltNode)to).getNextInputToken(mem, mi);
      if (result != null) return result;
    }
    
    // mi is modified here.
    TreeNode[] mothers = mi.m_inputMothers;
    int mindex;
    
    for (mindex = mothers.length - 1; mindex >= 0; mindex--) {
      
      while (mothers[mindex] instanceof AltNode) to = mothers[mindex--];
        
      TreeNode mother = mothers[mindex];
      
      int i = 0;
      for (; i < mother.m_childNodes.length; i++) {
        
        if (mother.m_childNodes[i] != to) continue;
        break;
      }
      
      if (i + 1 < mother.m_childNodes.length) {
        
        result = mother.m_childNodes[i+1];
        break;
      }
      to = mother;
    }
    
    if (mindex < mothers.length - 1) {

      TreeNode[] tmp = new TreeNode[mindex+1];
      System.arraycopy(mothers, 0, tmp, 0, mindex + 1);
      mi.m_inputMothers = tmp;
    }
    
    return result;
  }
  
  /**
   * Scans the non-null inputs in link order, starting from null, and replaces the current stream
   * whenever a later one dominates it.
   */
  Stream getStream() {
    
    Stream stream = null;
    
    for (int i = 0; i < m_inputLinks.size(); i++) {
      
      TreeObject to = m_inputLinks.get(i);

      if (to != null && to.getStream() != null) {
        
        if (to.getStream().dominates(stream)) stream = to.getStream();
      }
    }
    
    return stream;
  }
  
  /**
   * Writes one line per link, input first and then template, with null entries shown as "null".
   */
  void print(StringBuffer sb) {
    
    sb.append("TemplateMatcherMem");
    
    for (int i = 0; i < m_inputLinks.size(); i++) {
      
      Object input = m_inputLinks.get(i);
      if (input == null) input = "null";
      
      sb.append("  ").append(input).append(" -- ");
      
      Object template = m_templateLinks.get(i);
      if (template == null) template = "null";
      sb.append(template).append("\n");
    }
  }
  
  public String toString() {
    
    StringBuffer sb = new StringBuffer();
    this.print(sb);
    return sb.toString();
  }
}
