/*
 * Runs the third child once per value bound to the variable in the first child and gathers
 * everything it returns. Each value is matched against the second child in a shallow copy of the
 * memory and linked to it there, so one iteration's bindings never reach another.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class ForeachAction extends ActionFunctionNode
{
  private SpinTypeSystem m_sts;
  
  ForeachAction(SpinTypeSystem sts)
  { m_sts = sts;
  }

  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition>transitions, boolean fromInput)
  { ArrayList<TreeObject> resultList = new ArrayList<TreeObject>();
    if (m_childNodes[0] instanceof VarNode)
    { VarNode vn = (VarNode) m_childNodes[0];
      TreeObject[] contents = mem.getVarLinked(vn);
      if (contents != null)
      { for (int i=0; i<contents.length; i++)
        { TemplateMatcherMem newMem = mem.shallowCopy();
          boolean matched = m_childNodes[1].matchObject(contents[i], newMem, new MatchInfo());
          if (matched)
          { newMem.addLink(m_childNodes[1], contents[i]);
            TreeObject[] tos = m_childNodes[2].apply(mother, newMem, transitions, false);
            if (tos != null)
              for (TreeObject to : tos)
                resultList.add(to);
          }
        }
      }
    }
    // Yields null, not an empty array, when nothing was produced, including when the first child
    // is unbound or not a variable.
    return resultList.size() > 0 ? resultList.toArray(new TreeObject[resultList.size()]) : null;
  }

  public String getName()
  { return "@foreach";
  }

  public TreeObject getReturnObject()
  { return new AnyLeaf();
  }

  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort)
  { m_childNodes[2].setCondTypeInVars(new TopNode(new TreeObject[] {m_childNodes[1]}, m_sts), new ConstraintNode[0], m_sts);
  }

}
