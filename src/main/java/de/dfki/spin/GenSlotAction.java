/*
 * Creates a slot named by the value, or the full type name, bound to the first child's variable,
 * with values from applying the second child.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class GenSlotAction extends ActionFunctionNode
{

  public String getName()
  { return "@genSlot";
  }

  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition>transitions, boolean fromInput)
  { String name = null;
    if (m_childNodes[0] instanceof VarNode)
    { TreeObject[] contents = mem.getVarLinked((VarNode) m_childNodes[0]);
      if (contents[0] instanceof ValueLeaf)
        name = ((ValueLeaf) contents[0]).getValue();
      else if (contents[0] instanceof ObjectNode)
        name = ((ObjectNode) contents[0]).getType().getFullName();
    }
    TreeObject[] values = m_childNodes[1].apply(mother, mem, transitions, fromInput);
    // Returns null instead when the mother object already has a slot of that name whose first
    // value deeply equals the first new value, so the same slot is not produced twice.
    if (mother instanceof ObjectNode)
      for (TreeObject slot : ((ObjectNode) mother).getChildNodes())
        if (slot instanceof SlotNode)
          if (((SlotNode) slot).m_name.equals(name) && ((SlotNode) slot).getChildNodes()[0].equalsDeep(values[0]))
            return null;
    return new TreeObject[] { new SlotNode(name, values) };
  }

  public TreeObject getReturnObject()
  { return new AnyLeaf();
  }

}
