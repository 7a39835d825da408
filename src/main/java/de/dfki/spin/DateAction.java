package de.dfki.spin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * date function for action rules
 * enables to compute values like day, month or year from a given number of days
 *
 */
class DateAction extends ActionFunctionNode {

	@Override
	public String getName() {
		return "@date";
	}

	void printContent(TreeObject content, StringBuffer out, TemplateMatcherMem mem) {
		if(content instanceof VarNode) {
			TreeObject[] varContents = mem.getVarLinked((VarNode)content);
			if(varContents != null && varContents.length > 0) {
				for(TreeObject vc : varContents) {
					printContent(vc, out, mem);
				}
				return;
			}
		}
		else if(content instanceof ValueLeaf) {
			out.append(((ValueLeaf)content).getValue());
		}
		else if(content instanceof PreLexLeaf) {
			out.append(((PreLexLeaf)content).getOrth());
		}
		else {
			throw new SpinException("ConcatAction: do not know how to print " + content);
		}
	}
	

	@Override
	public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions, boolean fromInput) {
		
		String result = null;
			
		//if a 2nd argument is specified -> this is the number of days that should be added to today
		int daysToAdd = 0;
		if(m_childNodes.length > 1) {
			TreeObject val = this.m_childNodes[1];
			if(val instanceof VarNode) {
				TreeObject[] vals = mem.getVarLinked((VarNode)val);
				if(vals != null &&  vals.length > 0) {
					// Only the first bound value is used; an unbound or empty variable raises
					// SpinException.
					val = vals[0];
				}
				else {
					throw new SpinException();
				}
			}
			if(val instanceof ValueLeaf) {
				// A non-numeric value makes parseInt throw NumberFormatException rather than
				// SpinException.
				daysToAdd =  Integer.parseInt(((ValueLeaf)val).getValue());		
			}
			else if(val instanceof LexLeaf) {
				daysToAdd = Integer.parseInt(((LexLeaf)val).getOrth());
			}
			else throw new SpinException(m_childNodes[1].getClass().toString());
		}
		
		// add days to todays date
		Calendar newDate = new GregorianCalendar();
		// The clock is read on every call, so the same rule can give different results on
		// different days.
		Date today = new Date();
		// The offset is counted in calendar days from the current instant, so a change of
		// daylight saving time does not shift the day.
		newDate.setTime(today);
		newDate.add(Calendar.DAY_OF_MONTH, daysToAdd);
		
		//arg[0] should be a ValueLeaf and indicate the expected field
		String fieldname = ((ValueLeaf)m_childNodes[0]).getValue();
		
		if(fieldname.equals("day")) {
			result = String.valueOf(newDate.get(Calendar.DAY_OF_MONTH));
		}
		else if(fieldname.equals("month")) {
			// Calendar months run from 0, so one is added to give 1 to 12.
			result = String.valueOf(newDate.get(Calendar.MONTH)+1);
		}
		else if(fieldname.equals("year")) {
			result = String.valueOf(newDate.get(Calendar.YEAR));
		}
		
		// A field name other than "day", "month" or "year" leaves result null and ends in
		// SpinException.
		if(result == null) {
			throw new SpinException();
		}
	
		return new TreeObject[]{new ValueLeaf(result)};
	}

	//expected output
	@Override
	public TreeObject getReturnObject() {
		return new ValueLeaf("date");
	}

	
	/**
	 * semantic check of the action
	 */
	boolean checkIfValid(TreeNode mother, TopNode topNode, ConstraintNode[] childConstraints) {
		return true;
	}

}
