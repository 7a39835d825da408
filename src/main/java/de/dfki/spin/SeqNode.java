package de.dfki.spin;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An ordered sequence of template nodes. Children are tried in order, and optional children may be
 * skipped when matching.
 */
class SeqNode extends TreeNode {

  SeqNode() {
  }

  SeqNode(TreeObject[] _tos) {
    m_childNodes = _tos;
  }

  /**
   * Needs at least one child. A sequence that starts with an optional child or an OrNode gets sort
   * class 10 because its first element is not fixed. Otherwise it sorts like its first child.
   */
  int sortClass() {
    if (m_childNodes[0].m_optional || m_childNodes[0] instanceof OrNode)
      return c_optSeqClass;
    return m_childNodes[0].sortClass();
  }

  int sortValue() {
    return m_childNodes[0].sortValue();
  }

  void checkIfValidObjectOrValue(SpinSlot _slot, boolean _sort) {
    if (_slot != null) {
      throw new CheckException("sequence " + this + " is not allowed within objects");
    }
    for (TreeObject to : m_childNodes) {
      to.checkIfValidObjectOrValue(_slot, _sort);
    }
  }


  void checkIfValidSlot(SpinType _type, boolean _sort) {
    throw new SpinException("not available");
  }

  /**
   * Tests children up to and including the first non-optional one. The input equals this sequence
   * if it equals any leading child that could start it.
   */
  boolean equalsShallow(final TreeObject input) {
    for (int i = 0; i < m_childNodes.length; i++) {
      if (m_childNodes[i].equalsShallow(input))
        return true;
      if(m_childNodes[i].m_optional == false)
        break;      
    }
    return false;
  }

  /**
   * Uses the same leading-children rule as equalsShallow, but stops with false at the first
   * non-optional child that fails.
   */
  boolean matchObjectShallow(final TreeObject input, final TemplateMatcherMem mem) {
    for (int i = 0; i < m_childNodes.length; i++) {
      if (m_childNodes[i].matchObjectShallow(input,mem))
        return true;
      if(m_childNodes[i].m_optional == false)
        return false;
    }
    return false;
  }

  /**
   * Records where the input sits among the children of the innermost input mother in
   * m_firstMatchPosition. It then matches this sequence against that whole mother. A failed lookup
   * only logs and leaves the position at -1.
   */
  boolean matchObject(final TreeObject input, final TemplateMatcherMem mem, MatchInfo mi) {
    // check for sequence/grammar rules

    TreeNode[] mothers = mi.m_inputMothers;
    int mindex = mothers.length - 1;
    if (mindex >= 0 && (mothers[mindex] instanceof AltNode || mothers[mindex] instanceof AltSeqNode)) {
      Debug.println("ERROR");
    }
    mi.m_firstMatchPosition = -1;
    for (int i = 0; i < mothers[mindex].m_childNodes.length; i++) {
      if (mothers[mindex].m_childNodes[i] == input)
        mi.m_firstMatchPosition = i;
    }
    if (mi.m_firstMatchPosition == -1) {
      Debug.println("ERROR");
    }

    return super.matchObject(mothers[mindex], mem, mi);
  }


  /**
   * Matches rules (ti) against successive input tokens (io) inside a memory transaction. Links
   * added here are undone by rollback when a required rule cannot be satisfied. Otherwise they are
   * committed and the result is true.
   */
  boolean matchObject2(final TreeObject input, final TemplateMatcherMem mem, MatchInfo mi) {
    int ti = 0; // grammar rule
    int lastTi = -1; // last grammar rule 
    TreeObject io = input;

    mem.startTransaction();
    boolean success = true;

    MatchInfo subMi = new MatchInfo();
    subMi.inheritInputMothers(mi);
    subMi.m_withinSeq = true;

    final Stream stream = input.getStream();

    while (ti < m_childNodes.length) {
      int ni = ti; // search term ti+n

      // Inside a repeat the current rule has already matched, so the search starts at the
      // following rule.
      if (subMi.m_repeat == MatchInfo.c_mayRepeat)
        ni++;

      // check for rule match outside the optional parts
      while (ni < m_childNodes.length && m_childNodes[ni].m_optional == true)
        ni++;

      // search for matching input after a rule has already 
      // been matched. do not increase rule parser
      // during fast repeat searches...
      int oldCounter = subMi.m_counter;

      // The counter is saved before reset so that repeat counting survives when the same rule is
      // tried again in the next round.
      subMi.reset();
      success = false;

      // restore the counter only, if we are at the same (non-optional) rule...
      if (lastTi == ni) {
        subMi.m_counter = oldCounter;
      }

      // The child advances m_next past whatever it consumed, and that is read back after a
      // success.
      subMi.m_next = io;

      // if no object is left but the rule requires one, set success = false.
      if (ni < m_childNodes.length && io != null && 
          !mem.m_icnp.isLocked(io) && // object is not locked by coreference chain
          io.getStream() != null &&
          (io.getStream().equals(stream) || io.getStream().isParallel()) &&
          m_childNodes[ni].matchObject(io, mem, subMi)) {
        // do the input changes
        while (ti < ni) {
          // Rules between ti and ni were skipped, so each is linked to null and recorded as
          // unmatched.
          mem.addLink(m_childNodes[ti], null);
          ti++;
        }
        success = true;
      }

      // are all rules matched?
      // can we skip the rest?
      // there exists ninodes[ti..ni], where all 
      // can be omitted...
      else if (ni < m_childNodes.length && io == null && m_childNodes[ni] instanceof NotNode) {

        // No input is left and the next required rule is a NotNode, so the negation holds without
        // consuming anything.
        while (ti < ni) {
          mem.addLink(m_childNodes[ti], null);
          ti++;
        }
        success = true;
      }
      else if (ti != ni) {
        // continue with the actual rule...

        if (lastTi == ti) {
          // Counting resumes only when the same rule is retried. Clearing m_repeat makes a success
          // here advance ti.
          subMi.m_counter = oldCounter;
        }
        else {
          subMi.m_counter = 0;
        }
        subMi.m_repeat = MatchInfo.c_noRepeat;


        if (io != null && !mem.m_icnp.isLocked(io) && m_childNodes[ti].matchObject(io, mem, subMi)) {
          success = true;
        }
      }

      // Remembers which rule this round worked on, to decide whether the counter is kept next
      // round.
      lastTi = ti;

      if (success) {
        // m_dontLink is set by a child that has already added its own links, as a nested sequence
        // does on success.
        if (subMi.m_dontLink) {
          mem.addLink(m_childNodes[ti], null);
        }
        else {
          mem.addLink(m_childNodes[ti], io);
        }

        // if we are parsing within a  repeat rule increase
        // the counter
        if (subMi.m_repeat == MatchInfo.c_noRepeat) {
          ti++;
        }
        else {
          // increase repeat counter
          subMi.incCounter();
        }

        // Continue from where the child stopped, then let memory pick the next usable token.
        io = subMi.m_next;
        io = mem.getNextInputToken(io, mem, subMi);
      }
      // if we are parsing within a  repeat rule  
      // and we have parsed at least  once 
      // then fill also sub-rules in between...
      else if (m_childNodes[ti].m_optional == true || subMi.m_repeat == MatchInfo.c_mayRepeat) {
        ti++;
      }
      else {
        // A required rule with no matching input may still be filled from an externally available
        // object. For a VarNode the wrapped node is linked too, so the variable is bound.
        TreeObject extern = mem.externallyAvailable(m_childNodes[ti]);

        if (extern != null) {
          mem.addLink(m_childNodes[ti], extern);

          if (m_childNodes[ti] instanceof VarNode) {
            mem.addLink(((VarNode) m_childNodes[ti]).m_childNodes[0], extern);
          }
          ti++;
        }
        else {
          mem.rollback();
          return false;
        }
      }
    }

    // m_dontLink tells the caller not to link this sequence again, because its links were added
    // here.
    mem.commit();
    mi.inheritInputMothers(subMi);
    mi.m_next = io;
    mi.m_dontLink = true; // link has already been added
    // finished always.
    return true;
  }

  /**
   * Returns the cartesian product of the children's expansions, concatenated in child order.
   * Starting with one empty array lets the first child's alternatives pass through unchanged.
   * Example: {[a],[b]} then {[c],[d]} gives [a,c],[b,c],[a,d],[b,d]. A child with no alternatives
   * empties the result.
   */
  TreeObject[][] synExpand() {
    Vector results = new Vector();
    results.add(new TreeObject[0]);

    for (int i = 0; i < m_childNodes.length; i++) {
      TreeObject[][] tos = m_childNodes[i].synExpand();

      Vector vs = results;
      results = new Vector();

      // foreach result
      for (int j = 0; j < tos.length; j++) {
        for (int k = 0; k < vs.size(); k++) {
          TreeObject[] vs1 = (TreeObject[]) vs.get(k);
          TreeObject[] vs2 = new TreeObject[vs1.length + tos[j].length];
          System.arraycopy(vs1, 0, vs2, 0, vs1.length);
          System.arraycopy(tos[j], 0, vs2, vs1.length, tos[j].length);
          results.add(vs2);
        }
      }
    }
    TreeObject[][] tmp = (TreeObject[][]) results.toArray(new TreeObject[results.size()][]);

    // Optionality is set on the element objects themselves, not on copies.
    if (m_optional) {
      for (int i = 0; i < tmp.length; i++) {
        for (int j = 0; j < tmp[i].length; j++) {
          tmp[i][j].m_optional = true;
        }
      }
      return tmp;
    }
    return tmp;

  }


  /**
   * Returns the children's results flattened in child order.
   */
  public TreeObject[] apply(final TreeNode mother, final TemplateMatcherMem mem,
      final ArrayList<WlTransition> transitions, final boolean fromInput) {

    Vector v = new Vector();
    for (int i = 0; i < m_childNodes.length; i++) {

      TreeObject[] t0 = m_childNodes[i].apply(mother, mem, transitions, fromInput);

      for (int j = 0; j < t0.length; j++) {
        v.add(t0[j]);
      }
    }
    return (TreeObject[]) v.toArray(new TreeObject[v.size()]);
  }

  // to2 "subsumes" this object
  // check, whether to2 can be parsed with this specific (restricted)
  // template.
  boolean subsume(TreeObject to2) {
    // Each non-optional child must subsume a distinct later element of to2, in order. Extra
    // elements in to2 are skipped, and optional children are ignored, so an all-optional sequence
    // subsumes any sequence.
    if (to2 instanceof SeqNode) {
      SeqNode sn = (SeqNode) to2;

      int si = 0;
      for (int i = 0; i < m_childNodes.length; i++) {
        if (!m_childNodes[i].m_optional) {
          for (; si < sn.m_childNodes.length && !m_childNodes[i].subsume(sn.m_childNodes[si]); si++) {
            // NOOP
          }
          if (si >= sn.m_childNodes.length) {
            return false;
          }
          si++;
        }
      }
    }
    else if (to2 instanceof OrNode) {
      return super.subsume(to2);
    }
    else {
      // if SeqNode has exactly one non-optional 
      // child, then the token can be subsumed...
      TreeObject token = null;
      // NotNodes do not count as consuming a token.
      int nonOptionalCounter = 0;
      for (int i = 0; i < m_childNodes.length; i++) {
        if (m_childNodes[i].m_optional == false &&
            !(m_childNodes[i] instanceof NotNode)) {
          nonOptionalCounter++;
          token = m_childNodes[i];
        }
      }
      if(nonOptionalCounter == 1) {
        return token.subsume(to2);
      }
      else {
        return false;
      }
    }

    return true;
  }


  // does a reverse subsume check
  // outgoing(this) instanceOf to2...
  boolean reverseSubsume(TreeObject to2) {
    // True if to2 subsumes any single child.
    for (int i = 0; i < m_childNodes.length; i++) {
      if (to2.subsume(m_childNodes[i]))
        return true;
    }
    return false;
  }

  void setRelevantForSegmentation() {
    // Only the first non-optional child is marked.
    for (int i = 0; i < m_childNodes.length; i++) {
      if (!m_childNodes[i].m_optional) {
        m_childNodes[i].setRelevantForSegmentation();
        break;
      }
    }
  }

  /**
   * At top level, each child's flags are computed from its own position. Nested sequences and ors
   * inherit the flags of their enclosing top-level child. Example: [a b c] gives a (false, true),
   * b (true, true), c (true, false).
   */
  void getObjectsWithinSeq(ArrayList objectNodes, boolean topLevel, boolean objectsInFront, boolean objectsBehind) {
    for (int i = 0; i < m_childNodes.length; i++) {
      TreeObject to = m_childNodes[i].skipVar();

      if (topLevel) {
        objectsInFront = (i > 0);
        objectsBehind = (i < m_childNodes.length - 1);
      }

      if (to instanceof ObjectNode) {
        objectNodes.add(new ModObjectNode((ObjectNode) to, objectsInFront, objectsBehind));
      }
      else if (to instanceof SeqNode ||
          to instanceof OrNode) {
        ((TreeNode) to).getObjectsWithinSeq(objectNodes, false, objectsInFront, objectsBehind);
      }
    }
  }

  void print(final StringBuffer sb) {
    printPrefix(sb);
    sb.append("[");
    super.print(sb);
    sb.append("]");
  }

}
