/*
 * Represents one typed object in a SPIN tree, whose children are mostly SlotNodes holding slot
 * values and sometimes direct ObjectNode children. Slot accessors read and edit m_childNodes by
 * slot name, and several methods replace that array wholesale. Type tests go through m_type's
 * inheritance, and they drive template matching (matchObjectShallow, isRefinable, matchObject),
 * which apply then uses to retype results and assign ids. Other routines walk the child tree
 * recursively for checking against slot declarations, focus-slot moving, duplicate pruning,
 * correction scoring and printing. A single static counter numbers the nodes.
 */
package de.dfki.spin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

public class ObjectNode extends TreeNode {

  /**
   * Shared by every ObjectNode; assignNewObjectId takes the current value and then increments it,
   * so ids count up from 0.
   */
  static int s_objectIdCounter = 0;
  SpinType m_type;
  boolean m_required = false;
  
  /**
   * -1 means no id has been assigned yet; only assignNewObjectId sets it.
   */
  int m_objectId = -1;
  /**
   * Set together with m_templateIteration from the TemplateMatcherMem when apply produces a
   * retyped copy, and reset to -1 when a linked template object does not refine.
   */
  int m_templateIndex = -1;
  int m_templateIteration = -1;
  
  boolean m_invisible = false;
  
  private Stream m_stream = Stream.c_defaultStream;

  /** creates an object-node with no children
   *  of the given type */
  public ObjectNode(SpinType type) {
    // Every constructor taking a SpinType runs through here, so each of them rejects a null type
    // with a SpinException.
    if (type == null) throw new SpinException("type is null");
    m_type = type;
    m_childNodes = new TreeObject[0];
  }
  
  
  
  /** creates an object-node with the children trees
   * as slot values of the given type <code>type</code> */
  public ObjectNode(SpinType type, TreeObject[] childNodes) {
     this(type);
    // The caller's array is stored as given, so later in-place edits to that array show up in this
    // node.
    m_childNodes = childNodes;
  }

  
  /** creates an object-node with the child tree
   * <code>childNode</code> as first and only slot value of 
   * the given type <code>type</code> */
  public ObjectNode(SpinType type, TreeObject childNode) {
     this(type);
    m_childNodes = new TreeObject[1];
    // Unlike the String-based constructor, a null childNode is stored as a one-element array
    // holding null.
    m_childNodes[0] = childNode;
  }

  /** creates an object-node with no children
   * of the type <code>type</code>, which is retrieved
   * by searching for the class <code>type</code> in 
   * the type system <code>sts</code> */
  ObjectNode(String type, SpinTypeSystem sts) {
    // The class is looked up by name, and an unknown name raises SpinException instead of leaving
    // m_type null.
    m_type = sts.getType(type);
    if(m_type == null) {
      throw new SpinException("class "+type+" not found");
    }
     m_childNodes = new TreeObject[0];
  }
  
  /** creates an object-node with the children trees
   * as slot values of the type <code>type</code>, which is retrieved
   * by searching for the class <code>type</code> in 
   * the type system <code>sts</code> */
  ObjectNode(String type, SpinTypeSystem sts, TreeObject[] treeObjects) {
    this(type, sts);
    m_childNodes = treeObjects;
  }
  
  /** creates an object-node with the child tree
   * <code>childNode</code> as first and only slot value of 
   * the type <code>type</code> which is retrieved
   * by searching for the class <code>type</code> in 
   * the type system <code>sts</code> */
  ObjectNode(String type, SpinTypeSystem sts, TreeObject treeObject) {
     this(type, sts);
    // A null child yields an empty child array rather than an array holding null.
    if(treeObject != null) {
      m_childNodes = new TreeObject[1];
      m_childNodes[0] = treeObject;
    } else {
      m_childNodes = new TreeObject[0];
    }
  }
  
  public SpinType getType() {
    return m_type;
  }
  
  public void setType(SpinType type) {
    m_type = type;
  }
  
  boolean isInstanceOf(String type) {
    // Goes through inheritsFrom(String), so an unknown type name throws a SpinException rather
    // than returning false.
    return inheritsFrom(type);
  }
  
  public int getObjectId() {
    return m_objectId;
  }
  
  void setRequired(boolean required) {
    m_required = required;
  }
  
  boolean isRequired() {
    return m_required;
  }
  
 
  Stream getStream() {
     return m_stream;
   }
  
   void setStream(Stream value) {
     m_stream = value;
   }
   
   
  
  public boolean hasSlot(String slotName) {
    // A slot counts only when it has at least one value, so a SlotNode with no children is treated
    // as absent.
    if(getSlotValues(slotName).length > 0) return true;
    return false;
  }
  
  public TreeObject[] getSlotValues(String slotName) {
    ArrayList<TreeObject> values = new ArrayList<TreeObject>();
    // Every SlotNode with a matching name contributes, in child order, so unmerged duplicates are
    // joined. For example, children [a:x, b:y, a:z] give [x, z] for "a". With no match the result
    // is an empty array, not null.
    for(int i = 0; i < m_childNodes.length; i++) {
      if(m_childNodes[i] instanceof SlotNode &&
          ((SlotNode)m_childNodes[i]).m_name.equals(slotName)) {
        SlotNode sn = (SlotNode)m_childNodes[i];
        for(int j = 0; j < sn.m_childNodes.length; j++) {
          values.add(sn.m_childNodes[j]);
        }
      }
    }
    return values.toArray(new TreeObject[values.size()]);
  }

  public ObjectNode[] getSlotValuesAsObjectNodes(String slotName) {
    TreeObject[] values = getSlotValues(slotName);
    ArrayList<ObjectNode> result = new ArrayList<ObjectNode>();
    // Values that are not ObjectNodes, such as ValueLeaf or VarNode, are dropped from the result.
    for(TreeObject to : values) {
      if(to instanceof ObjectNode) {
        result.add(((ObjectNode)to));
      }
    }
    return result.toArray(new ObjectNode[result.size()]);
  }
  
  
  public ObjectNode getSlotValueAsObject(String slotName) {
    ObjectNode[] values = getSlotValuesAsObjectNodes(slotName);
    // Returns the first object value in slot order, or null when the slot has none.
    if (values.length > 0) return values[0];
    return null;
  }
  
  public String[] getSlotValuesAsStrings(String slotName) {
    ArrayList<String> result = new ArrayList<String>();
    TreeObject tos[] = getSlotValues(slotName);
    for(TreeObject to : tos) {
      // Only ValueLeaf values are turned into strings, and other values are skipped.
      if(to instanceof ValueLeaf) {
        result.add(((ValueLeaf)to).getValue());
      }
    }
    return result.toArray(new String[result.size()]);
  }
  
  public String getSlotValueAsString(String slotName) {
    String values[] = getSlotValuesAsStrings(slotName);
    return values.length > 0 ? values[0] : null;
  }
  
  public void addToSlot(String slotName, TreeObject value) {
    boolean found = false;
    // The value goes into the first SlotNode with this name. If none exists, a new SlotNode is
    // appended after all existing children.
    for(int i=0; i<m_childNodes.length; i++) {
      if(m_childNodes[i] instanceof SlotNode &&
         ((SlotNode)m_childNodes[i]).m_name.equals(slotName)) {
        SlotNode sn = (SlotNode)m_childNodes[i];
        sn.appendChildNode(value);
        found = true;
        break;
      }
    }
    if(!found) {
      appendChildNode(new SlotNode(slotName, value));
    }
  }
  
  public void removeSlot(String slotName) {
    ArrayList<TreeObject> result = new ArrayList<TreeObject>();
    // Drops every SlotNode with this name and keeps all other children in their original order.
    for(TreeObject child :  m_childNodes) {
      if((! (child instanceof SlotNode)) || 
         (! ((SlotNode)child).getName().equals(slotName))) {
        result.add(child);
      }
    }
    m_childNodes = result.toArray(new TreeObject[result.size()]);
  }
  
  boolean isFunctionNamed(String name) {
    // True only for a function type whose m_name equals the given name.
    if(m_type.isFunction() &&
       m_type.m_name.equals(name)) { 
      return true;
    }
    return false;
  }
  
  
 boolean hasSlotProperty(String slotName, NameSpace nameSpace, String property) {
    // False when the slot has no values or when m_type declares no such slot in nameSpace.
    // Otherwise the declared slot decides.
    if(getSlotValues(slotName).length > 0) {
      SpinSlot slot = m_type.getSlot(slotName, nameSpace);
      if(slot != null) return slot.hasProperty(property);
    }
    return false;
  }
  
  
  public WlTransition[] getWlTransitions(boolean includeChildNodes) { 
    // The transitions are collected only while m_transitions is null. Each child is asked with
    // includeChildNodes true, so the whole subtree is gathered before the superclass uses the
    // cached array.
    if(m_transitions == null) {
      ArrayList<WlTransition> result = new ArrayList<WlTransition>();
      for(int i=0; i<m_childNodes.length; i++) {
        WlTransition[] trans = m_childNodes[i].getWlTransitions(true);
        if(trans != null) {
          for(int j=0; j<trans.length; j++) {
            result.add(trans[j]);
          }
        }
      }
      m_transitions = result.toArray(new WlTransition[result.size()]);
    }
    return super.getWlTransitions(includeChildNodes);
  }
  
  boolean hasClassName(String name) {
    return m_type.m_name.equals(name);
  }
  
  public synchronized void assignNewObjectId(boolean recursive) {
    // Ids are assigned in pre-order. For example, with the counter at 5, a node whose slot holds
    // two objects gets 5 and its values get 6 and 7.
    m_objectId = s_objectIdCounter++;
    if(!recursive) return;
    // The recursion follows only ObjectNodes that are slot values. ObjectNodes directly under this
    // node keep their ids.
    for(TreeObject child : m_childNodes) {
      if(child instanceof SlotNode) {
        for(TreeObject child2 : ((SlotNode)child).m_childNodes) {
          if(child2 instanceof ObjectNode) {
            ((ObjectNode)child2).assignNewObjectId(recursive);
          }
        }
      }
    }
  }
  
  int sortClass() {
    return c_objectNodeClass;
  }

  int sortValue() {
    // The depth is negated, so a deeper type gives a smaller value; for example, depth 3 gives -3.
    return m_type.getDepth() * -1;
  }
  
  boolean equalsShallow(TreeObject o) {
    // Only the types are compared, with equals, and the children are ignored.
    if(o instanceof ObjectNode &&
    m_type.equals(((ObjectNode)o).m_type)) {
      return true;
    }
    return false;
  }
  
  boolean inheritsFrom(SpinType type) {
    return m_type.inheritsFrom(type);
  }
  
  boolean inheritsFrom(ObjectNode objectNode) {
    return m_type.inheritsFrom(objectNode.m_type);
  }
  
  boolean inheritsFrom(String type) {     
    // The name is resolved in this node's own type system, and an unknown name throws a
    // SpinException.
    SpinType stype = m_type.m_sts.getType(type);
    if (stype == null) {
      throw new SpinException("type "+type+" not found");
    }
    
    return inheritsFrom(stype);
  }

  
  public boolean isObjectNodeOfType(SpinType type) {
    return inheritsFrom(type);
  }

  public boolean isObjectNodeOfType(String type) {
    // Unlike inheritsFrom(String), this does not check the lookup here, so the lookup result is
    // passed on unchecked.
    return inheritsFrom(m_type.getSpinTypeSystem().getType(type));
  }

  
  ObjectNode getChildObjectOfType(SpinType type) {
    for(int i=0; i<m_childNodes.length; i++) {
      // Looks only at direct ObjectNode children, not slot values, and requires the identical type
      // object, so subtypes do not match.
      if ((m_childNodes[i] instanceof ObjectNode) && ((ObjectNode)m_childNodes[i]).m_type == type) { 
        return (ObjectNode)m_childNodes[i];
      }
    }
    return null;
  }
  
  public void normalizeSlots() {
    ArrayList<TreeObject> v = new ArrayList<TreeObject>();
    // Merges SlotNodes that share a name into the first one, which keeps its position and is
    // changed in place; other children keep their places. For example, [a:x, b:y, a:z] becomes
    // [a:(x,z), b:y].
    for(int i=0; i<m_childNodes.length; i++) {
      if(m_childNodes[i] instanceof SlotNode) {
        SlotNode sn = (SlotNode)m_childNodes[i];
        int j=0;
        for(j=0; j<v.size(); j++) {
          if((v.get(j) instanceof SlotNode) &&
              ((SlotNode)v.get(j)).getName().equals(sn.getName()))
            break;
        }
        if(j == v.size()) {
          v.add(sn);
        } else {
          ((SlotNode)v.get(j)).appendChildNodes(sn.m_childNodes);
        }
      } else {
        v.add(m_childNodes[i]);
      }
    }
    m_childNodes = v.toArray(new TreeObject[v.size()]);
  }
  
  boolean isRefinable(ObjectNode o, TemplateMatcherMem mem) {
    
    boolean result = false;
    
    // Refining needs the memory to allow it and this type to inherit from o's type. The same type
    // is refinable without further checks.
    if (mem.allowsRefining() && inheritsFrom(o)) {
      result = true;
    
    if (m_type != o.m_type) {
      SpinType notRefinable = m_type.m_sts.getType("_NotRefinable");
      SpinType superClass = o.m_type;
      // The loop goes from the last entry down. It stops once the entry just before the current
      // index is o's type, and each entry it tests that inherits from _NotRefinable makes the
      // result false. With supertypes [A, B, C] and o of type A, only C is tested before the stop
      // at index 1, and index 0 is never tested.
      SpinType[] supertypes = m_type.getAllSupertypes();
      // walk the supertypes down to the given superclass
      for(int index = supertypes.length-1; result && index > 0; index--) {
        if(supertypes[index-1] == superClass) {
          break;
        } 
        if(supertypes[index].inheritsFrom(notRefinable)) {
          result = false;
        }
      }
    }
    }
    return result;
  }
  
  boolean matchObjectShallow(TreeObject o, TemplateMatcherMem mem) {
    if(o instanceof ObjectNode) {
      // An identical type matches at once. Otherwise o must be a subtype of this node, unless
      // m_noSuperclasses forbids that, or this node must be refinable to o.
      if(m_type == ((ObjectNode)o).m_type) return true;
      if(   (mem.m_noSuperclasses == false && ((ObjectNode)o).inheritsFrom(this))
         || isRefinable((ObjectNode) o, mem)
        ) {
        return true;
      }
       else return false;
    }
    // For any other kind of node, the decision is handed to o with the arguments reversed.
    return o.matchObjectShallowReverse(this, mem);
  }
 
  
  boolean matchObject(TreeObject o, TemplateMatcherMem mem, MatchInfo mi) {
    if(o instanceof ObjectNode) {
      if(matchObjectShallow(o, mem)) {
        // A deep match through the superclass is tried only when this node is a function or o is
        // not. A function o matched against a non-function is handled in the else branch through
        // its return values.
        if(m_type.isFunction() || 
            !((ObjectNode)o).m_type.isFunction()) {
          if (super.matchObject(o, mem, mi)) {
            // When the match succeeds with this node's type strictly more specific than o's type,
            // mi.m_skipIsAlternative is set.
            if (m_type != ((ObjectNode)o).m_type && inheritsFrom((ObjectNode)o)) {
              mi.m_skipIsAlternative = true;
            }
            return true;
          }
          else return false;
          
        } else {
          TreeObject[] returnObjects = ((ObjectNode)o).getReturnObjects();
          // Each return value of the function o must match this node, and the loop stops at the
          // first failure. A function with no return values matches.
          for(int i=0; i < returnObjects.length; i++) {
            if(!matchObject(returnObjects[i], mem, mi)) {
              return false;
            }
          }
          return true;
        }
      } else {
        return false;
      }
    } else {
      return o.matchObjectReverse(this, mem, mi);
    }
  }
  
  TreeObject[] getReturnObjects() {
    ArrayList<TreeObject> result = new ArrayList<TreeObject>();
    // Requires m_type to be a SpinFunction, because of the cast. A null list of return-type slots
    // yields an empty array.
    String[] slots = ((SpinFunction)m_type).getReturnTypeSlots();
    for(int i=0; slots != null && i<slots.length; i++) {
        TreeObject[] slotValues = getSlotValues(slots[i]);
        for(int j=0; j<slotValues.length; j++) {
          result.add(slotValues[j]);
        }
    }
    return result.toArray(new TreeObject[result.size()]);
  }

  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem,
      ArrayList<WlTransition> transitions, boolean fromInput) {
     TreeObject[] results = super.apply(mother, mem, transitions, fromInput);
     // The superclass result must contain exactly one object; any other count throws a
     // SpinException.
     if(results.length != 1) { 
       throw new SpinException("uups, more than one as apply result: "+this);
     }
        
    ArrayList templateObjects = new ArrayList();
    mem.getLinkedTemplateObjects(this, templateObjects);
    
    if (templateObjects.size() > 0) {
      boolean found = false;
      // Each linked ObjectNode is handled in turn and acts on results[0]. A qualifying node
      // replaces it with a retyped deep copy carrying this node's m_optional and the template
      // position. A later non-qualifying node then only resets that copy's index and iteration to
      // -1 and leaves its type.
      for(int i=0; i < templateObjects.size(); i++) {
        if (!(templateObjects.get(i) instanceof ObjectNode)) continue;
        found = true;
        ObjectNode on = (ObjectNode) templateObjects.get(i);
        if (on.inheritsFrom(this) && m_type != on.m_type && !m_type.isFunction()) {
          ObjectNode refinedObject = (ObjectNode)results[0].deepCopy();
          refinedObject.m_type = on.m_type;
          refinedObject.m_optional = m_optional;
          refinedObject.m_templateIndex = mem.m_templateIndex;
          refinedObject.m_templateIteration = mem.m_templateIteration;
          
          results[0] = refinedObject;
        } else {
          ((ObjectNode)results[0]).m_templateIndex = -1;
          ((ObjectNode)results[0]).m_templateIteration = -1;
          }
      }
        }
     // New ids are assigned only to results that do not come from input, and only to the top
     // object, because the call is not recursive.
     if (!fromInput && results != null) {
       for (int i = 0; i < results.length; i++) {
         if (results[i] instanceof ObjectNode) {
           ((ObjectNode) results[i]).assignNewObjectId(false);
         }
       }
     }

    if(results[0] instanceof ObjectNode) {
      ((ObjectNode)results[0]).setFunctionTypes();
    }
     
    return results;
  }

  int computeHashCode() {
    // Adds the type's hash, so trees with equal children but different types usually hash
    // differently.
    return m_type.hashCode() + super.computeHashCode();
  }
  
  String getSynInfo() {
    // A synInfo set on the node takes precedence over the one from its type.
    if(m_synInfo != null) return m_synInfo;
    return m_type.getSynInfo();
  }
  
  
  void print(StringBuffer sb) {
     // Nodes of the type named "Template" are printed by MetaTemplate unless the Debug switch
     // turns this off.
     if(! Debug.s_noPrettyPrintForMetaTemplates && m_type != null && m_type.getName().equals("Template")) {
       MetaTemplate mt = new MetaTemplate(this, null);
       mt.print(sb);
       return;
     }
     printPrefix(sb);
    if(m_type != null) {
      sb.append(m_type.getUniqueName());
    } else {
      sb.append("null");
    }
    // Function types also print their return type in brackets, for example "f[T]", or "[null]"
    // when none is set.
    if(m_type != null && m_type.isFunction()) {
      if(m_type.getType() != null) {
        sb.append("["+m_type.getType().getName()+"]");
      } else {
        sb.append("[null]");
      }
    }
    sb.append("( ");
    int oldLength = sb.length();
    if(m_childNodes != null) {
      TreeObject[] cn = m_childNodes;
      for(int i = 0; i < cn.length; i++) {
        if(cn[i] != null) {
          cn[i].print(sb);          
        } else {
          sb.append("null");
        }
        if(i+1 < cn.length) {
          sb.append(", ");
        }
      }
    }
    // The extra space is added only if children printed something, so an empty node prints "Name(
    // )" and one with children prints "Name( a, b )".
    if(sb.length() != oldLength) {
      sb.append(" ");
    }
    sb.append(")");
  }

  ObjectNode[] splitObject(SpinTypeSystem sts) {
    ArrayList<ObjectNode> list = new ArrayList<ObjectNode>();
    splitObject(list, sts);
    return list.toArray(new ObjectNode[list.size()]);
  }

  void splitObject(ArrayList<ObjectNode> list, SpinTypeSystem sts) {
    // Walks the tree in pre-order and collects this node and every descendant, reached through
    // slot values or direct ObjectNode children, whose type inherits from "clickable".
    if(isObjectNodeOfType(m_type.m_sts.getType("clickable"))) {
      list.add(this);
    }
    for(int i=0; i<m_childNodes.length; i++) {
      TreeObject cn = m_childNodes[i];
      if(cn instanceof SlotNode) {
        SlotNode sn = (SlotNode)cn;
        for(int j=0; j<sn.m_childNodes.length; j++) {
          if(sn.m_childNodes[j] instanceof ObjectNode) {
            ((ObjectNode)sn.m_childNodes[j]).splitObject(list, sts);
          }
        }
      } else if(cn instanceof ObjectNode) {
        ((ObjectNode)cn).splitObject(list, sts);
      }
    }
  }
  
  boolean typeIsMemberOf(ArrayList v) {
    for(int i=0; i<v.size(); i++) {
      // Every element of v must be an ObjectNode because of the cast. The result is true if this
      // type inherits from any of their types.
      ObjectNode on = (ObjectNode)v.get(i);
      if(m_type.inheritsFrom(on.m_type)) {
        return true;
      }
    }
    return false;
  }
  
  boolean subsume(TreeObject to2) {     
    if(to2 instanceof ObjectNode) {
      ObjectNode on = (ObjectNode)to2;
      // Another object node is subsumed when its type inherits from this type, and children are
      // not compared here.
      return on.inheritsFrom(this);        
    }
    return super.subsume(to2);
  }

  void removeFocusAttr(ArrayList<TreeObject> focusAttr) {
    SpinType attributesType = m_type.m_sts.getType("attributes");
    // Looks only at direct children of type "attributes". It moves each SlotNode whose only value
    // is the ValueLeaf "whFocus" into focusAttr and deletes it from that child.
    for(int i=0; i<m_childNodes.length; i++) {
      if(m_childNodes[i].isObjectNodeOfType(attributesType)) {
        ObjectNode on = (ObjectNode)m_childNodes[i]; // if isObject=True then this cast should work                
        for(int j=0; j<on.m_childNodes.length; j++) {
          if(on.m_childNodes[j] instanceof SlotNode) {
            SlotNode sn = (SlotNode)on.m_childNodes[j];
            if(sn.m_childNodes.length == 1 &&
               sn.m_childNodes[0] instanceof ValueLeaf &&
               ((ValueLeaf)sn.m_childNodes[0]).m_value.equals("whFocus")) {
              focusAttr.add(sn); 
              on.deleteChildNode(sn);
              // Stepping j back looks at the same index again after the deletion.
              j--;
            }
          }
        }
      }
    }
  }

//FIXME  ueberschreibt dann vielleicht einen im input erkannten whFocus ...
  void insertFocusAttr(ArrayList focusAttr) {
    // Counterpart of removeFocusAttr: it works on the first direct "attributes" child only. For
    // each saved slot, it deletes same-named slots there and appends the saved one, then returns.
    SpinType attributesType = m_type.m_sts.getType("attributes");
    for(int i=0; i<m_childNodes.length; i++) {
      if(m_childNodes[i].isObjectNodeOfType(attributesType)) {
        ObjectNode on = (ObjectNode)m_childNodes[i]; // if isObject=True then this cast should work                
        for(int j=0; j<focusAttr.size(); j++) {
          SlotNode focusSlot = (SlotNode)focusAttr.get(j);
          for(int k=0; k<on.m_childNodes.length; k++) {
            if(on.m_childNodes[k] instanceof SlotNode &&
               ((SlotNode)on.m_childNodes[k]).m_name.equals(focusSlot.m_name))
              on.deleteChildNode(on.m_childNodes[k]);
          }
          on.appendChildNode(focusSlot);
        }
        return;
      }
    }
  }

  void removeDuplicateObjects(SpinType[] spinTypes) {
     // Among direct children, an ObjectNode whose type inherits from any listed type keeps its
     // place, and later direct children with the identical type are deleted. For example, [A1, B,
     // A2] with A listed becomes [A1, B].
     for(int i=0; i<m_childNodes.length-1; i++) {
       if(m_childNodes[i] instanceof ObjectNode) {
         ObjectNode on = (ObjectNode)m_childNodes[i];
         boolean member = false;
         for(int j=0; j<spinTypes.length; j++) {
           if(on.inheritsFrom(spinTypes[j])) member = true;
         }       
         if(member) {
           for(int k=i+1; k<m_childNodes.length; k++) {
             if(m_childNodes[k] instanceof ObjectNode) {
               if(((ObjectNode)m_childNodes[k]).m_type ==
                  ((ObjectNode)m_childNodes[i]).m_type) {
                 deleteChildNode(m_childNodes[k]);
                 // Stepping k back examines the child that moved into its place.
                 k--;
               }
             }
           }
         }
       }
     }
     // Recursion then covers only direct ObjectNode children, not objects held in slots.
     for(int i=0; i<m_childNodes.length; i++) {
       if(m_childNodes[i] instanceof ObjectNode) {
         ((ObjectNode)m_childNodes[i]).removeDuplicateObjects(spinTypes);
       }
     }

  }

  ObjectNode[] expandToObjectNodes(ArrayList focusAttr) {
    // The original node is left untouched. Focus slots are stripped from a deep copy into
    // focusAttr, and that copy is returned alone.
    ObjectNode on = (ObjectNode)deepCopy();
    on.removeFocusAttr(focusAttr);
    return new ObjectNode[]{on};
  }

  void findVarNodes(String name, boolean replaceAny, SpinSlot slot, 
      ArrayList<VarNode> result) {
    for(TreeObject child : m_childNodes) {
      // Direct VarNodes with the requested name are collected, and other direct children are
      // searched further.
      if(child instanceof VarNode &&
          name.equals(((VarNode)child).m_name)) {
        result.add((VarNode)child);
      }
      if(child instanceof SlotNode) {
        SlotNode sn = (SlotNode)child;
        SpinSlot slot2 = null;
        if(replaceAny) {
          // A slot name like "ns.color" is split into the namespace abbreviation "ns" and the slot
          // "color". A dot at position 0 does not count as a separator. An undeclared slot throws
          // a SpinException.
          int index = sn.getName().indexOf(".");
          String name2 = sn.getName();
          NameSpace nameSpace = null;
          if(index > 0) {
            nameSpace = m_type.getSpinTypeSystem().
                getNameSpace(name2.substring(0, index));
            name2 = name2.substring(index+1);
          }
          slot2 = m_type.getSlot(name2, nameSpace);
          if(slot2 == null) {
            throw new SpinException("slot "+
                sn.getName()+" not found in class "+m_type.getFullName());
          }
        }
        // Without replaceAny, slot2 stays null for slot children, while non-slot TreeNodes receive
        // the caller's slot unchanged.
        sn.findVarNodes(name, replaceAny, slot2, result);
      } else if(child instanceof TreeNode) {
        ((TreeNode)child).findVarNodes(name, replaceAny, slot, result);
      }
    }
  }

  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
    if(slot != null) {
      // When a slot is given, this type must inherit from at least one of the slot's range types,
      // or a CheckException is raised.
      SpinType[] range = slot.getRanges();
      boolean found = false;
      for(SpinType type : range) {
        if(m_type.inheritsFrom(type)) {
          found = true;
          break;
        }
      }
      if(!found) {
        throw new CheckException(slot.createTypeErrorMessage(this));
      }
    }
    for(TreeObject child : m_childNodes) {
      // Each child is checked as a slot of this node's type before any reordering.
      child.checkIfValidSlot(m_type, sort);
    }
    if(sort) {
      // order the slot nodes as the slots are declared in the type
      SpinSlot[] slots = m_type.getAllSlots();
      ArrayList<TreeObject> cn = new ArrayList<TreeObject>();
      // Rebuilding from the declared slots keeps only SlotNodes whose names are declared, in
      // declaration order, and other children are not carried over.
      for(SpinSlot si : slots) {
        for(TreeObject child : m_childNodes) {
          if(child instanceof SlotNode &&
             ((SlotNode)child).getName().equals(si.getName())) {
            cn.add(child);
          }
        }
      }
      m_childNodes = cn.toArray(new TreeObject[cn.size()]);
    }
  }

  /** wird nicht implementiert, da der slot in einer slotnode gesetzt wird,
   * an der das objectnode dann haengt */
  void checkIfValidSlot(SpinType type, boolean sort) {
    // Reached when an ObjectNode is checked as a direct child of an object, so that case is
    // rejected.
    throw new CheckException("slot expected, but got element "+this);
  }
  
  void setRelevantForSegmentation() {
    // The flag lives on the SpinType, so every node of this type reports it through
    // isRelevantForSegmentation.
    m_type.m_relevantForSegmentation = true;
  }
    
  boolean hasContent() {
    return hasContent(false);
  }
  
  boolean hasContent(boolean ignoreRequiresNoContent) {
    SpinType refPropType = m_type.m_sts.getType("refProp");
    SpinType requiresNoContentType = m_type.m_sts.getType("requiresNoContent");
    // A type inheriting from requiresNoContent counts as having content unless the caller asks to
    // ignore that.
    if(!ignoreRequiresNoContent && m_type.inheritsFrom(requiresNoContentType)) return true;   
    // Any SlotNode child, or any direct ObjectNode child whose type is not refProp, gives true.
    // Other children such as ValueLeaf do not count.
    for(int i=0; i<m_childNodes.length; i++) {
      if(m_childNodes[i] instanceof SlotNode) {
         return true;
      } else if(m_childNodes[i] instanceof ObjectNode) {
         if(((ObjectNode)m_childNodes[i]).m_type != refPropType) {
            return true;
         }
      }
    }
    return false;
  }
  
  // aus SpinType
  boolean isRelevantForSegmentation() {
    return m_type.m_relevantForSegmentation;
  }
  
  boolean compatibleWith(TreeObject gO) {
       if(gO instanceof ObjectNode) {
         ObjectNode on = (ObjectNode)gO;
      // gO must be of this type or a subtype. Then each non-"focus" slot child and each
      // non-refProp object child of this node needs some compatible child in gO, and other child
      // kinds are skipped.
      if( on.inheritsFrom(this)) {
        //  focus slots auslassen
        for(int i=0; i<m_childNodes.length; i++) {
          if( (m_childNodes[i] instanceof SlotNode 
                 && !((SlotNode)m_childNodes[i]).m_name.equals("focus"))
                || (m_childNodes[i] instanceof ObjectNode &&
                       !((ObjectNode)m_childNodes[i]).m_type.m_name.equals("refProp"))) {
            boolean found = false;
            for(int j=0; j<((ObjectNode)gO).m_childNodes.length; j++) {
               if(m_childNodes[i].compatibleWith(((ObjectNode)gO).m_childNodes[j])) {
                found = true;
                break;
              }
            }
            if(!found) { 
              Debug.println("  return: false");  return false; 
            }
          }
        }
        Debug.println("  return: true");
         return true;
       }
     }
     Debug.println("  return: false");
    return  false;
  }
  
  
  
 void setFunctionTypes() {
    // For a function with return-type slots, the types of the slot values are folded with
    // getMostCommonType, starting from the declared return type. For example, a null declared type
    // with values of types T1 and T2 gives T1.getMostCommonType(T2).
    if(m_type.isFunction()) {
      String[] returnTypeSlots;
      returnTypeSlots = ((SpinFunction) m_type).getReturnTypeSlots();
      if(returnTypeSlots != null) {
        SpinType mostCommonType = 
          ((SpinFunction) m_type).m_returnType;
        for(int i=0; i<returnTypeSlots.length; i++) {
          TreeObject[] objects = getSlotValues(returnTypeSlots[i]);
            for(int j=0; j<objects.length; j++) {
              SpinType type = null;
              if(objects[j] instanceof ObjectNode) {
                type =((ObjectNode) 
                    objects[j]).m_type;
              } else if(objects[j] instanceof VarNode) {
                // A VarNode contributes the type of its condition, which must be an ObjectNode
                // because of the cast.
                type = ((ObjectNode)((VarNode) 
                    objects[j]).m_condition).getType();
              }
              if(type != null) {
                if(mostCommonType != null) {
                  mostCommonType = 
                    mostCommonType.getMostCommonType(type);
                } else {
                  mostCommonType = type;
                }
              }
            }
        }
        // The return type is set on the object returned by copy(), not on the type object this
        // node held before.
        m_type = m_type.copy();
        ((SpinFunction)m_type).setReturnType(mostCommonType);
      }
    }
    // The superclass step runs for every node, function or not, after any change to m_type.
    super.setFunctionTypes();
  }
 
 
 /** returns true if all object nodes in <code>tos</code> have
  * the same type, i.e. no object node has a type different
  * from another object node */
 static boolean haveUniqueTypes(TreeObject[] tos) {
   // Only pairs of ObjectNodes are compared, by type identity. An array with zero or one object
   // node, or one containing only other kinds, gives true.
   for(int i=0; i<tos.length; i++) {
     for(int j=i+1; j<tos.length; j++) {
       if(tos[i] instanceof ObjectNode && 
          tos[j] instanceof ObjectNode &&
          ((ObjectNode)tos[i]).m_type != ((ObjectNode)tos[j]).m_type) {
         return false;
       }
     }
   }
   return true;
 }
 
 void markSpinTypesAsUsed() {
   m_type.setUsed(true);
 }  
 
void detectCorrections(TreeObject[] tos,
                         TreeObject[] destPath, ArrayList<Correction> corrections) {
   // The path handed to children includes this node, so each Correction records the route from the
   // root down to the corrected node.
   TreeObject[] newDestPath = extendArray(destPath, this);
    for(int i=0; i<tos.length; i++) { 
       // Only compatible nodes whose analysis ends later than this node's count. For example, an
       // end time of 1000 here and 1600 there give a time distance of 600. A new correction is
       // skipped when it is irrelevant relative to any correction already listed.
       if(tos[i] != this &&
          getAnalysisEnd() != null && 
          correctionCompatible(tos[i]) &&
          getAnalysisEnd().getTime() < tos[i].getAnalysisEnd().getTime()) {
         WlTransition[] trans = tos[i].getWlTransitions(true);
         long timeDist = tos[i].getAnalysisEnd().getTime() - getAnalysisEnd().getTime();
         Correction corr = new Correction(newDestPath, new TreeObject[]{ tos[i] }, timeDist);
         boolean irrelevant = false;
         for(int j=0; j<corrections.size(); j++) {
           if(corr.isIrrelevant(corrections.get(j))) {
             irrelevant = true;
             break;
           }
         }
         if(!irrelevant) {
           corrections.add(corr);
         }                
       }
    }
    for(int i=0; i<m_childNodes.length; i++) {
       m_childNodes[i].detectCorrections(tos, newDestPath, corrections);
    }
 }
 
 boolean correctionCompatible(TreeObject to) {
   // Requires the identical type and content on both sides, with requiresNoContent ignored so
   // marker types alone do not qualify.
   if(to instanceof ObjectNode &&
      m_type == ((ObjectNode)to).m_type && 
      hasContent(true) &&
      ((ObjectNode)to).hasContent(true)) {
     return true;
   } else {
     return false;
   }
 }

 double considerCorrections(TreeObject[] tos) {
   double wordCounter = 0.0;
   // The score is the largest transition count among compatible nodes ending no later than this
   // node, minus 0.75 times the largest among those ending later. For example, 4 and 2 give 2.5.
   for(int i=0; i<tos.length; i++) { 
      if(tos[i] != this &&
         getAnalysisEnd() != null && 
         correctionCompatible(tos[i]) &&
         getAnalysisEnd().getTime() >= tos[i].getAnalysisEnd().getTime()) {
      WlTransition[] trans = tos[i].getWlTransitions(true);
        if(trans != null && trans.length > wordCounter) {
          wordCounter = trans.length;
        }
      }               
   }
   double wordCounter2 = 0.0;
   for(int i=0; i<tos.length; i++) { 
      if(tos[i] != this &&
         getAnalysisEnd() != null && 
         correctionCompatible(tos[i]) &&
         getAnalysisEnd().getTime() < tos[i].getAnalysisEnd().getTime()) {
      WlTransition[] trans = tos[i].getWlTransitions(true);
        if(trans != null && trans.length > wordCounter2) {
          wordCounter2 = trans.length;
        }
      }
   }
   wordCounter -= wordCounter2*0.75;
   // A child's score replaces this score only when its absolute value is larger, so a child
   // returning -3 overrides 2.5.
   for(int i=0; i<m_childNodes.length; i++) {
        double wc = m_childNodes[i].considerCorrections(tos);
        if(Math.abs(wc) > Math.abs(wordCounter)) wordCounter = wc; 
     }
     return wordCounter;
 }

 void printIndented(StringBuffer sb, int indent, HashSet<ObjectNode> processed) {
      String namespace = "";
      // The type name is printed with its namespace abbreviation and a dot when the type has a
      // namespace.
      if(m_type.getNameSpace() != null) {
        namespace = m_type.getNameSpace().getAbbreviation()+".";
      }
      sb.append(namespace + m_type.getName());
      sb.append("(");
    
      // The processed set stops repeated or cyclic nodes from being expanded twice, and a later
      // visit prints " ... rec ..." instead.
      if(!processed.contains(this)) {
        processed.add(this);
        if(m_childNodes != null) {
          TreeObject[] cn = m_childNodes;
          if(cn.length > 0) {
            sb.append("\n");
          }
          for(int i = 0; i < cn.length; i++) {
             // Null children print nothing, but the separator after them is still written.
             if(cn[i] != null) {
                cn[i].printIndented(sb, indent+1, processed);          
             }
             if(i+1 < cn.length) {
               sb.append(",\n");
             }
          }
        }
      } else {
          sb.append(" ... rec ...");
      }
      sb.append(")");
   
 }
  
  public void printInRuleSyntax(PrintStream ps, String language) {
    String ts = toString();
    // When the printed form contains "->", the text is split at the arrow into two trimmed lines.
    // The first and last characters of the whole string are dropped, and a language, if given, is
    // printed as a ":language: " prefix.
    int index = ts.indexOf("->");
    if(language != null) {
      ps.print(":" + language + ": ");
    }
    if(index != -1) { 
      ps.println(ts.substring(1, index).trim() + "\n" + 
          ts.substring(index, ts.length()-1).trim() + "\n");
    } else { 
      ps.println(ts);
    }
  }
}
