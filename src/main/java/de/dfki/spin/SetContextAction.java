package de.dfki.spin;

import java.util.ArrayList;

/**
 * "@setContext(key, value)": stores the applied value under the key in the context memory, where
 * @getContext finds it; it yields no objects itself.
 */
class SetContextAction extends ContextAction
{

  public String getName()
  { return "@setContext";
  }

  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition>transitions, boolean fromInput)
  { ValueLeaf key = getKey(mother, mem, transitions, fromInput);
    // The value string of the key is the map key, so a later @setContext with the same key
    // replaces the stored objects.
    mem.m_contextMemory.put(key.getValue(), m_childNodes[1].apply(mother, mem, transitions, fromInput));
    // An empty array, so the action adds nothing to the result.
    return new TreeObject[0];
  }

  public TreeObject getReturnObject()
  { return new AnyLeaf();
  }

}
