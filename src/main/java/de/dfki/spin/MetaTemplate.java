/*
 * Prints a meta-level template as text in backquotes, with its conds slot values, then " -> ",
 * then its actions slot values, each separated by spaces. Each value is dispatched on its type,
 * looked up by name in the meta namespace, to a notation for object, slot, variable, sequence,
 * word or value conditions and actions. printContent and print call each other recursively on the
 * slot children of a node.
 */
package de.dfki.spin;

class MetaTemplate {

    private SpinTypeSystem m_sts;
    private NameSpace m_metaNameSpace;
    private ObjectNode m_template;
    
    public MetaTemplate(ObjectNode template, NameSpace metaNameSpace) {
        // The type system comes from the template's own type and is used in every type lookup
        // during printing.
        m_sts = template.getType().getSpinTypeSystem();
        m_metaNameSpace = metaNameSpace;
        m_template = template;
    }

    public void print(StringBuffer sb) {
        sb.append("`");
        TreeObject[] conds = m_template.getSlotValues("conds");
        for (int i = 0; i < conds.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            // Each cond and action value is cast to ObjectNode, so any other kind of value throws
            // a ClassCastException.
            print(sb, (ObjectNode)conds[i]);
        }
        sb.append(" -> ");
        TreeObject[] actions = m_template.getSlotValues("actions");
        for (int i = 0; i < actions.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            print(sb, (ObjectNode)actions[i]);
        }
        sb.append("`");
    }

    // this is ONLY for printing, do not try to read it with read.
    
    void print(StringBuffer sb, ObjectNode on) {
        // Types are matched by identity against a fresh lookup by name in each branch.
        if (on.getType() == m_sts.getType("ObjectCondition", m_metaNameSpace)) {
            ObjectNode type = (ObjectNode)on.getSlotValues("type")[0];
            sb.append(type.getType().getName()).append("(");
            // The type object's own children are printed first, through toString, and then the
            // conds follow in the same parentheses.
            printContent(sb, on, "conds", ", ", type);
            sb.append(")");
        }
        else if (on.getType() == m_sts.getType("ObjectAction", m_metaNameSpace)) {
            TreeObject type = on.getSlotValues("type")[0];
            ObjectNode typeObject = null;
            // The type slot may hold an object or a variable, and a variable is printed as
            // "\$name(" with no content object, so only the actions are listed. For any other kind
            // of value, neither a head nor an opening parenthesis is written.
            if (type instanceof ObjectNode) {
                typeObject = (ObjectNode) type;
                sb.append(typeObject.getType().getName()).append("(");
            }
            else if (type instanceof VarNode) {
                sb.append("\\$").append(((VarNode)type).getName()).append("(");
            }
            printContent(sb, on, "actions", ", ", typeObject);
            sb.append(")");
        }
        else if (on.getType() == m_sts.getType("SlotCondition", m_metaNameSpace)) {
            sb.append(on.getSlotValueAsString("name")).append(":");
            String closing = "";
            // Parentheses are added only for more than one cond; e.g. "name:x" but "name:(x, y)".
            if (on.getSlotValues("conds").length > 1) {
                sb.append("(");
                closing = ")";
            }
            printContent(sb, on, "conds", ", ", null);
            sb.append(closing);
        }
        else if (on.getType() == m_sts.getType("SlotAction", m_metaNameSpace)) {
            sb.append(on.getSlotValueAsString("name")).append(":");
            String closing = "";
            if (on.getSlotValues("actions").length > 1) {
                sb.append("(");
                closing = ")";
            }
            printContent(sb, on, "actions", ", ", null);
            sb.append(closing);
        }
        else if (on.getType() == m_sts.getType("VarCondition", m_metaNameSpace)) {
            sb.append("$").append(on.getSlotValueAsString("name"));
            if (on.hasSlot("conds")) {
                // With a conds slot, the variable is followed by "=" and its content, e.g. "$x="
                // then the condition.
                sb.append("=");
                printContent(sb, on, "conds", null, null);
            }
        }
        else if (on.getType() == m_sts.getType("VarAction", m_metaNameSpace)) {
            sb.append("$").append(on.getSlotValueAsString("name"));
            if (on.hasSlot("actions")) {
                sb.append("(");
                printContent(sb, on, "actions", ", ", null);
                sb.append(")");
            }
        }
        else if (on.getType() == m_sts.getType("Seq", m_metaNameSpace)) {
            sb.append("[");
            printContent(sb, on, "conds", " ", null);
            sb.append("]");
        }
        else if (on.getType() == m_sts.getType("WordCondition", m_metaNameSpace)) {
            // A word with no exOrth is printed in Word(...) form, listing only the non-null slots
            // in this fixed order, e.g. "Word(stem:go, pos:V)".
            if (on.getSlotValueAsString("exOrth") == null) {
                sb.append("Word(");
                String[] slots = new String[] {"orth", "stem", "pos", "semCat", "semValue", "minValue", "maxValue"};
                boolean first = true;
                for (int i = 0; i < slots.length; i++) {
                    String value = on.getSlotValueAsString(slots[i]);
                    if (value != null) {
                        if (!first) {
                            sb.append(", ");
                        }
                        sb.append(slots[i]).append(":").append(value);
                        first = false;
                    }
                }
                sb.append(")");
            }
            else {
                String word = on.getSlotValueAsString("exOrth");
                // A word that contains a single quote is wrapped in double quotes.
                if (word.contains("'")) {
                    word = "\"" + word + "\"";
                }
                sb.append(word);
            }
        }
        else if (on.getType() == m_sts.getType("ValueAction", m_metaNameSpace)) {
            sb.append("\"").append(on.getSlotValueAsString("value")).append("\"");
        }
        else {
            // A type not listed above is reported on debug output, and nothing is appended.
            Debug.println("+++ cannot print: " + on);
        }
    }

    void printContent(StringBuffer sb, ObjectNode on, String slot, String delim, ObjectNode contentObject) {
        // The returned values are not used, because the slot children are read directly in the
        // loop below.
        on.getSlotValues(slot);
        boolean insertDelim = false;
        if (contentObject != null) {
            for (TreeObject to : contentObject.getChildNodes()) {
                if (insertDelim) {
                    sb.append(delim);
                }
                sb.append(to.toString());
                insertDelim = true;
            }
        }

        for (TreeObject to : on.getChildNodes()) {
            // Each SlotNode child with the requested name adds its first child, printed
            // recursively, in the order of the child list.
            if (to instanceof SlotNode && ((SlotNode)to).getName().equals(slot)) {
                if (insertDelim) {
                    sb.append(delim);
                }
                print(sb, (ObjectNode)((SlotNode)to).m_childNodes[0]);
                insertDelim = true;
            }
        }
    }

    
}
