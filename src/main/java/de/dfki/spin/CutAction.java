/*
 * Implements the @cut action by turning its first argument into text and keeping only the part
 * before the first occurrence of the trimmed second argument, returning that as one value leaf;
 * apply drives printContent, which hands each leaf's text to formatContent.
 */
package de.dfki.spin;

import java.util.ArrayList;

/**
 * 
 * action that cuts the content of its first argument at the first occurrence
 * of the second argument
 *
 */
 class CutAction extends ActionFunctionNode {

	@Override
	public String getName() {
		return "@cut";
	}
	
	void formatContent(String content, StringBuffer out) {
		// The second child is cast to ValueLeaf, so the cut marker must be a literal; for "hello
		// world" with marker " wor", trimmed to "wor", pos is 6 and "hello " is kept.
		int pos = content.indexOf(((ValueLeaf)m_childNodes[1]).getValue().trim());
		if(pos != -1) {
			out.append(content.substring(0, pos));
		}
		else {
			out.append(content);
		}
	}
		
	void printContent(TreeObject content, StringBuffer out, TemplateMatcherMem mem) {
		if(content instanceof VarNode) {
			// Each bound value is cut separately and appended; an unbound variable adds nothing.
			TreeObject[] varContents = mem.getVarLinked((VarNode)content);
			if(varContents != null && varContents.length > 0) {
				for(TreeObject vc : varContents) {
					printContent(vc, out, mem);
				}
				return;
			}
		}
		else if(content instanceof ValueLeaf) {
			formatContent(((ValueLeaf)content).getValue(), out);
		}
		else if(content instanceof PreLexLeaf) {
			formatContent(((PreLexLeaf)content).getOrth(), out);
		}
		else if(content instanceof ObjectNode) {
			formatContent(((ObjectNode)content).getType().getName(), out);
		}
		else {
			throw new SpinException("ConcatAction: do not know how to print " + content);
		}
	}
	
	

	@Override
	public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
			
		StringBuffer b = new  StringBuffer();
		// Only the first child is printed.
		printContent(m_childNodes[0], b, mem);
		return new TreeObject[] {new ValueLeaf(b.toString())};
			
	}

	@Override
	public TreeObject getReturnObject() {
		return new ValueLeaf("formatAction");
	}

	/**
	 * semantic validation of the action
	 */
	boolean checkIfValid(TreeNode mother, TopNode topNode, ConstraintNode[] childConstraints) {
		return true;
	}

}
