package de.dfki.spin;

/**
 * Representation of constraints in template rules.
 **/
public abstract class ConstraintNode extends TreeNode {

  /**
   * Returns a built-in constraint.
   * @param name the name of the built-in constraint
   **/
  static ConstraintNode create(String name) {
    // The built-in names take precedence over !syn; anything else yields null.
    if (BuiltInConstraint.isBuiltInConstraint(name)) {
      return new BuiltInConstraint(name);
    } else if (name.equals("!syn")) {
      return new SynConstraint();
    }
    return null;
  }

  /** 
   * Returns the name of this constraint. 
   **/
  public abstract String getName();

  /**
   * Returns wheter this constraints is satisfied.
   * @param mem the memory where template matching was collected
   **/
  abstract public boolean valid(TemplateMatcherMem mem);

  /**
   * n.a.
   **/
  boolean equalsShallow(TreeObject input) { throw new SpinException("n.a."); }

  /**
   * n.a.
   **/
  boolean equalsDeep(TreeObject treeObject) { 
    // Constraints are never compared or matched as tree objects; reaching any of these methods
    // throws.
    throw new SpinException("n.a.");
  }

  /**
   * n.a.
   **/
  boolean matchObjectShallow(TreeObject to,
			     TemplateMatcherMem mem) { 
    throw new SpinException("n.a.");
  }

  /**
   * n.a.
   **/
  boolean matchObject(TreeObject to, TemplateMatcherMem mem,
		      MatchInfo matchInfo) { 
    throw new SpinException("n.a.");
  }

  /**
   * n.a.
   **/
  int sortClass() { throw new SpinException("n.a."); }

  /**
   * n.a.
   **/
  int sortValue() { throw new SpinException("n.a."); }

  /**
   * n.a.
   **/
  void checkIfValidObjectOrValue(SpinSlot slot, boolean sort) { 
    throw new SpinException("not available");
  }
  
  /** 
   * n.a. 
   **/
  void checkIfValidSlot(SpinType type, boolean sort) { 
    throw new SpinException("not available");
  }

  /**
   * Prints the constraint.
   * @param sb output buffer
   **/
  void print(StringBuffer sb) {
    sb.append(getName()).append("(");
    // Produces for example "!test( a, b )"; null children print as "null".
    if (m_childNodes != null) {
      sb.append(" ");
      TreeObject[] cn = m_childNodes;
      for (int i = 0; i < cn.length; i++) {
	if (cn[i] != null) {
	  cn[i].print(sb);
	} else { sb.append("null"); }
	if (i + 1 < cn.length) { sb.append(", "); }
      }
    }
    sb.append(" )");
  }
}
