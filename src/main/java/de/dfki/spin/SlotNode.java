/*
 * Represents a named slot in a template or input tree, whose children are the slot's values.
 * Matching, merging and compatibility checks compare slots by name first and then defer to or
 * iterate over the child values. Type checking looks the name up among a type's slots and
 * validates every child against that slot's ranges. Transitions, corrections and variable lookups
 * are gathered by walking the children in order, and printing writes the name followed by the
 * comma-separated values.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashSet;

public class SlotNode extends TreeNode {
  String m_name;

  public SlotNode(String name) {
    m_name = name;
    // childNodes is empty
    m_childNodes = new TreeObject[0];
  }

  public SlotNode(String name, TreeObject value) {
    m_name = name;
    if (value != null) {
      m_childNodes = new TreeObject[1];
      m_childNodes[0] = value;
    }
  }

  public SlotNode(String name, TreeObject[] values) {
    m_name = name;
    m_childNodes = TreeObject.copyArray(values);
  }

  public String getName() {
    return m_name;
  }
  
  /**
   * Concatenates the children's transitions in child order, skipping children that return null, so
   * the result is an empty array rather than null when nothing is found.
   */
  public WlTransition[] getWlTransitions(boolean includeChildNodes) {
    ArrayList<WlTransition> result = new ArrayList<WlTransition>();
    for (int i = 0; i < m_childNodes.length; i++) {
      WlTransition[] trans = m_childNodes[i].getWlTransitions(includeChildNodes);
      if (trans != null) {
        for (int j = 0; j < trans.length; j++)
          result.add(trans[j]);
      }
    }
    return result.toArray(new WlTransition[result.size()]);
  }

    int sortClass() {
        return c_slotNodeClass;
    }

    /**
     * Slots with the same name always get the same sort value, but distinct names can collide
     * because only the hash code is used.
     */
    int sortValue() {
        return m_name.hashCode();
    }
    
    /**
     * Compares names only and ignores the values, so "a:1" and "a:2" are shallowly equal.
     */
    boolean equalsShallow(TreeObject o) {
        if (o instanceof SlotNode && m_name.equals(((SlotNode) o).m_name)) {
            return true;
        }
        return false;
    }

    boolean matchObject(TreeObject input, TemplateMatcherMem mem, MatchInfo mi) {
        // The name check runs first, so the base-class child matching only runs against a slot of
        // the same name.
        if (equalsShallow(input) && super.matchObject(input, mem, mi)) {
            return true;
        } else {
            return false;
        }
    }
    
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
        // Returning an empty array rather than the valueless slot lets the caller drop the slot
        // from the result.
        TreeObject[] tos = super.apply(mother, mem, transitions, fromInput);
        // a single slot without values yields nothing
        if (tos.length == 1 && tos[0] instanceof SlotNode) {
          if (((SlotNode) tos[0]).m_childNodes.length == 0)
            return new TreeObject[0];
        }
        return tos;
    }
    
    boolean subsume(TreeObject to2) {
        throw new SpinException("SlotNode#subsume(): not available "+ this);
    }

    void setOptionalDependendOnChildNodes() {
        super.setOptionalDependendOnChildNodes();
        // A slot that is already optional, or has no values, is left alone; otherwise it becomes
        // optional only when every value is optional, e.g. two optional values make it optional,
        // but one required value keeps it required.
        if (!m_optional && m_childNodes.length > 0) {
          boolean allOpt = true;
          for (final TreeObject to : m_childNodes) {
            if (! to.m_optional) {
              allOpt = false;
              break;
            }
          }
          if (allOpt) {
            m_optional = true;
          }
        }
    }
 
    void findVarNodes(String name, boolean replaceAny, SpinSlot slot, ArrayList<VarNode> result) {
        for (final TreeObject child : m_childNodes) {
          if (child instanceof VarNode && name.equals(((VarNode) child).m_name)) {
            // An AnyLeaf value is swapped, in a deep copy, for one placeholder per range of the
            // slot: ValueLeaf "empty" for atomic ranges and an ObjectNode for others; ranges
            // {atomic, Person} give OrNode(ValueLeaf "empty", ObjectNode Person), while a single
            // range gives that placeholder alone.
            if (replaceAny && ((VarNode) child).m_childNodes[0] instanceof AnyLeaf) {
              // replace any leaf in var node
              ArrayList<TreeObject> al = new ArrayList<TreeObject>();
              // A slot definition is required to know the ranges, so replacement without one is
              // rejected.
              if (slot == null)
                throw new SpinException("error in findVarNode: " + this);
              for (final SpinType type : slot.getRanges()) {
                if (type instanceof SpinAtomicType)
                  al.add(new ValueLeaf("empty"));
                else
                  // object node
                  al.add(new ObjectNode(type));
              }
              // The copy keeps the original template untouched; only the returned var node carries
              // the placeholders.
              final VarNode vn = (VarNode) child.deepCopy();
              if (al.size() == 1) {
                  vn.m_childNodes = new TreeObject[] {al.get(0)};
              } else {
                  vn.m_childNodes = new TreeObject[] {new OrNode(al.toArray(new TreeObject[al.size()]))};
              }
              result.add(vn);
            } else {
              result.add(((VarNode) child));
            }
          }
          // Recursion also descends into matching var nodes, so nested var nodes of the same name
          // are collected as well.
          if (child instanceof TreeNode) {
            ((TreeNode) child).findVarNodes(name, replaceAny, slot, result);
          }
        }
    }
    
    void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) {
        // A slot can only occur inside an object, never directly as a value, so reaching here
        // always fails.
        throw new CheckException("slot "+this+" is not allowed here, expected an object or value");
    }
    
    void checkIfValidSlot(SpinType type, boolean sort) {
        boolean found = false;
        final SpinSlot[] slots = type.getAllSlots();
        for (final SpinSlot slot : slots) {
          // Only the first slot whose full name equals this name is used to validate the children;
          // if none matches, the type does not define this slot.
          if (m_name.equals(slot.getFullName())) {
            for (final TreeObject child : m_childNodes) {
              child.checkIfValidObjectOrValue(slot, sort);
            }
            found = true;
            break;
          }
        }
        if (! found) {
          throw new CheckException("slot "+m_name+" is not definied for type "+type.getFullName());
        }
    }

    void print(StringBuffer sb) {
        printPrefix(sb);
        sb.append(m_name).append(":");
        
       if (m_childNodes.length > 1) {
           sb.append("(");
       }
       
        if (m_childNodes != null) {
            sb.append(" ");
            final TreeObject []cn = m_childNodes;
            for (int i = 0; i < cn.length; i++) {
                if (cn[i] != null) {
                    cn[i].print(sb);
                } else {
                    sb.append("null");
                }
                if (i + 1 != cn.length) {
                    sb.append(", ");
                }
            }
        }
        if (m_childNodes.length > 1) {
            sb.append(" )");
        }
    }

    boolean compatibleWith(TreeObject gO) {
      Debug.println("SlotNode#compatibleWith " + this + " gO: " + gO);
      if (gO instanceof SlotNode) {
        final SlotNode sn = (SlotNode) gO;
        if (m_name.equals(sn.m_name)) {
          // A valueless slot is compatible with any same-named slot; otherwise at least one object
          // or value child of this slot must be compatible with some child of the other slot, and
          // children of other kinds are ignored.
          if (m_childNodes.length == 0) {
            return true;
          }  
          for (int i = 0; i < m_childNodes.length; i++) {
            if (m_childNodes[i] instanceof ObjectNode || m_childNodes[i] instanceof ValueLeaf) {
              for (int j = 0; j < sn.m_childNodes.length; j++) {
                if (m_childNodes[i].compatibleWith(sn.m_childNodes[j])) {
                  Debug.println("  return: true");
                  return true;
                }
              }
            }
          }
        }
      }
      Debug.println("  return: false");
      return false;
    }

  void detectCorrections(TreeObject []tos, TreeObject []destPath, ArrayList<Correction> corrections) {
      // The path passed to the children ends with this slot, so corrections found below know which
      // slot they sit in.
      final TreeObject []newDestPath = TreeObject.extendArray(destPath, this);
      for (int i = 0; i < m_childNodes.length; i++) {
        m_childNodes[i].detectCorrections(tos, newDestPath, corrections);
      }
    }

    double considerCorrections(TreeObject []tos) {
      double wordCounter = 0;
      for (int i = 0; i < m_childNodes.length; i++) {
        double wc = m_childNodes[i].considerCorrections(tos);
        // Keeps the child result of largest magnitude with its sign, e.g. 2 and -3 give -3; on
        // equal magnitude the earlier child wins, and no children give 0.
        if (Math.abs(wc) > Math.abs(wordCounter)) {
          wordCounter = wc;
        }
      }
      return wordCounter;
    }
    
  /**
   * printIndented() to write the slot indented to the given stringbuffer
   */
public void printIndented(final StringBuffer sb, final int indent, final HashSet<ObjectNode> processed)
{
  int i;
  // Two spaces per indent level; the values are printed one level deeper and separated by comma
  // and newline.
  for (i=0; i<indent; i++) {sb.append("  ");}
  sb.append(m_name).append(":");
  if (m_childNodes.length > 1) {sb.append("( ");}
  if (m_childNodes != null) {
    sb.append(" ");
    final TreeObject []cn = m_childNodes;
    for (i = 0; i < cn.length; i++)
    {
      if (cn[i] != null)
        { cn[i].printIndented(sb, indent+1, processed);}
      if (i + 1 != cn.length)
        {sb.append(",\n");}
    }
  }
  if (m_childNodes.length > 1) {sb.append(" )\n");}
}

}
