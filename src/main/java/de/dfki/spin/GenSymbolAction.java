/*
 * Produces a fresh symbol string from a prefix and a counter shared by all instances. It remembers
 * the symbol under an optional name in the match memory, so the same name yields the same symbol
 * again within that memory.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.HashMap;

public class GenSymbolAction extends ActionFunctionNode
{
  /**
   * This counter is shared by every instance and changed only under the class lock in apply.
   */
  private static int s_counter = 0;

  GenSymbolAction()
  { m_childNodes = new TreeObject[0];
  }
  
  static void resetCounter()
  {
  }
  
  public String getName()
  { return "@genSymbol";
  }

  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition>transitions, boolean fromInput)
  { HashMap<String,String> map = null;
    String name = null;
    String symbol = null;
    if (m_childNodes.length > 1 && m_childNodes[1] instanceof ValueLeaf)
    { name = ((ValueLeaf) m_childNodes[1]).getValue();
      if (name != null)
      { map = (HashMap) mem.getInfoObject(getClass());
        if (map != null)
          symbol = map.get(name);
      }
    }
    if (symbol == null)
    { synchronized (GenSymbolAction.class)
      { if (m_childNodes.length > 0 && m_childNodes[0] instanceof ValueLeaf)
	  symbol = ((ValueLeaf) m_childNodes[0]).getValue()+s_counter;
	else symbol = "X"+s_counter;
	s_counter++;
      }
      if (name != null)
      { if (map == null)
	{ map = new HashMap<String,String>();
	  mem.setInfoObject(getClass(), map);
	}
	map.put(name, symbol);
      }
    }
    return new TreeObject[] { new ValueLeaf(symbol) };
  }

  public TreeObject getReturnObject()
  { return new ValueLeaf("dummy");
  }

}
