/*
 * Looks up the context memory under a key taken from the children. It returns deep copies of the
 * stored objects, or a single "not found" value when the key is absent.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class GetContextAction extends ContextAction
{

  public String getName()
  { return "@getContext";
  }

  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition>transitions, boolean fromInput)
  { ValueLeaf key = getKey(mother, mem, transitions, fromInput);
    TreeObject[] values = mem.m_contextMemory.get(key.getValue());
    if (values == null)
      values = new TreeObject[] { new ValueLeaf("not found") };
    // Deep copies in a new array keep callers from changing the stored context entries.
    values = values.clone();
    for (int i=0; i<values.length; i++)
      values[i] = values[i].deepCopy();
    return values;
  }

  public TreeObject getReturnObject()
  { return new AnyLeaf();
  }

  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort)
  { for (int i=1; i<m_childNodes.length; i++)
      m_childNodes[i].checkIfValidObjectOrValue(slot, sort);
  }

  void checkIfValidSlot(SpinType type, boolean sort)
  { for (int i=1; i<m_childNodes.length; i++)
      m_childNodes[i].checkIfValidSlot(type, sort);
  }

}
