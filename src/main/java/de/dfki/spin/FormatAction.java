/*
 * Builds one string value from the first child and formats each numeric piece. A piece can be
 * divided by a divisor prefixed with '/' in the fourth child. It is then rounded or given a fixed
 * number of decimals from the third child, and left-padded with zeros to the width in the second
 * child.
 */
package de.dfki.spin;

import java.util.ArrayList;

class FormatAction extends ActionFunctionNode
{

  public String getName()
  { return "@format";
  }
  
  void formatContent(String s, StringBuffer sb)
  { try 
    { double value = Double.parseDouble(s);
      if (m_childNodes.length > 3 && ((ValueLeaf) m_childNodes[3]).getValue().startsWith("/"))
        value /= Double.parseDouble(((ValueLeaf) m_childNodes[3]).getValue().substring(1));
      int len = Integer.parseInt(((ValueLeaf) m_childNodes[1]).getValue());
      int behind = -1;
      if (m_childNodes.length > 2)
        behind = Integer.parseInt(((ValueLeaf) m_childNodes[2]).getValue());
      String valueString;
      // Without a third child the value is rounded to a whole number, so 3.6 prints as 4.
      if (behind == -1)
        valueString = String.valueOf(Math.round(value));
      else valueString = Helpers.formatDouble(value, behind);
      // Padding is added only when the text is shorter than the width: width 5 and text "42" give
      // "00042", while a longer text is kept whole.
      for (int i=0; i<len-valueString.length(); i++)
        sb.append("0");
      valueString.length();
      sb.append(valueString);
    }
    catch (NumberFormatException nfe)
    { sb.append(s);
    }
  }
  
  void printContent(TreeObject content, StringBuffer sb, TemplateMatcherMem mem)
  { if (content instanceof VarNode)
    { TreeObject[] varContents = mem.getVarLinked((VarNode) content);
      // A bound variable expands to each of its values in order, and an unbound one adds nothing.
      if (varContents != null && varContents.length > 0)
      { for (TreeObject vc : varContents)
          printContent(vc, sb, mem);
        return;
      }
    }
    else if (content instanceof ValueLeaf)
      formatContent(((ValueLeaf) content).getValue(), sb);
    else if (content instanceof PreLexLeaf)
      formatContent(((PreLexLeaf) content).getOrth(), sb);
    else if (content instanceof ObjectNode)
    { formatContent(((ObjectNode) content).getType().getName(), sb);
    }
    else throw new SpinException("ConcatAction: do not know how to print "+content);
  }
  
  public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition>transitions, boolean fromInput)
  { StringBuffer sb = new StringBuffer();
    printContent(m_childNodes[0], sb, mem);
    return new TreeObject[] { new ValueLeaf(sb.toString()) };
  }

  public TreeObject getReturnObject()
  { return new ValueLeaf("formatAction");
  }

  boolean checkIfValid(TreeNode mother, TopNode source, ConstraintNode[] constraints)
  { return true;
  }
  
}
