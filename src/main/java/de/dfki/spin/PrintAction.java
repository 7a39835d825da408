/*
 * An action named @print that evaluates its second child and writes the first child, then every
 * resulting object, as one line on standard output. It returns the evaluated objects unchanged, so
 * it can wrap another action without altering its result. printContent renders each kind of tree
 * object recursively, expanding variables and nested actions along the way.
 */
package de.dfki.spin;

import java.util.ArrayList;

public class PrintAction extends ActionFunctionNode {

    PrintAction() {
    }


    @Override
    public String getName() {
        return "@print";
    }
    
    
    /**
     * Variables recurse into their linked contents in order, and nested actions recurse into their
     * applied results. A variable with no linked contents or an action returning null adds
     * nothing, while any unlisted object type throws SpinException.
     */
    void printContent 
            (TreeObject content,
            StringBuffer sb,
            TemplateMatcherMem mem,
            TreeNode mother,
            ArrayList<WlTransition> transitions,
            boolean fromInput
            ) {
        if (content instanceof VarNode) {
            TreeObject[] varContents = mem.getVarLinked((VarNode) content);
            if (varContents != null && varContents.length > 0) {
                for (TreeObject vc : varContents) {
                    printContent(vc, sb, mem, mother, transitions, fromInput);
                }
            }
        }
        else if (content instanceof PreLexLeaf) {
            sb.append(((PreLexLeaf) content).getOrth());
        }
        else if (content instanceof ValueLeaf || content instanceof ObjectNode) {
            sb.append(content);
        }
        else if (content instanceof ActionFunctionNode) {
            TreeObject[] tos = content.apply(mother, mem, transitions, fromInput);
            if (tos != null) {
                for (TreeObject to : tos) {
                    printContent(to, sb, mem, mother, transitions, fromInput);
                }
            }
        }
        else throw new SpinException
            ("ConcatAction: do not know how to print " + content);
    }
    

    @Override
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, 
            ArrayList<WlTransition> transitions, boolean fromInput) {

        // Child 1 is applied before anything is printed, and its array is both printed and
        // returned, so it must not be null.
        TreeObject[] result = m_childNodes[1].apply(mother, mem, transitions, fromInput);
        StringBuffer sb = new StringBuffer();
        printContent(m_childNodes[0], sb, mem, mother, transitions, fromInput);

        for (TreeObject to : result) {
            printContent(to, sb, mem, mother, transitions, fromInput);
        }
        System.out.println(sb);
        return result;
    }    
    
    
    @Override
    public TreeObject getReturnObject() {
        return m_childNodes[1];
    }    


    @Override
    void setStream(Stream value) {
        // ignoring!
    }

    boolean checkIfValid(TreeNode mother, TopNode source, ConstraintNode[] constraints) {
        return true;
    }
}
