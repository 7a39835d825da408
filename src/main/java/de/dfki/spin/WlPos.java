/*
 * Cursor over a word lattice that holds one current transition; null means the position is
 * finished. It moves along nextOut links or across a state via advance, and lexLookup can splice
 * lexicon transitions in at the cursor. Phrase stoppers are found by scanning forward over
 * non-lexical content, stopping at the first lex leaf, pre-lex leaf or object node. A clone copies
 * only the transition reference, so lattice edits made through one position are seen through all.
 */
package de.dfki.spin;

import java.io.PrintStream;

class WlPos implements Cloneable {

	WlTransition m_transition;

	WlPos () {

		m_transition = null;
	}

	WlPos (WordLattice lattice) {

		LatticeState state = lattice.getStartState ();

		m_transition = (WlTransition) state.getOutTransition ();
	}

	WlPos (WlTransition transition) {

		m_transition = transition;
	}

	void assign (WlPos wlPos) {

		if (wlPos == null)
			m_transition = null;
		else
			m_transition = wlPos.m_transition;
	}

	void assign (WlTransition wt) {

		m_transition = wt;
	}

	/**
	 * The catch returns null if building the copy throws.
	 */
	WlPos getClone () {
		
		try {
		
			return new WlPos (m_transition);
		} catch (Exception e) {
			e.printStackTrace (System.err);
			
			return null;
		}
	}

	boolean finished () {

		if (m_transition == null)
			return true;
		else
			return false;
	}

	TreeObject getContent () {

		if (m_transition != null)
			return m_transition.getContent ();
		else
			return null;
	}

	double getScore () {
		
		if (m_transition != null)
			return m_transition.getAcousticScore ();
		else 
			return 0.0;
	}

	/**
	 * Unlike getScore, this needs a non-null transition; it adds the end state's end score to the
	 * acoustic score.
	 */
	double getEndScore () {

		double endScore = ((WlState) m_transition.getEndState ()).getEndScore ();

		return m_transition.getAcousticScore () + endScore;
	}

	/**
	 * Skips transitions not valid for synIndex first. If the cursor then rests on other content
	 * than a lex leaf, object node or word leaf, it moves onto a following lex leaf, or else
	 * inserts the lexicon's transitions and moves to the first one; with none, it stays put.
	 */
	void lexLookup (LexDB lexDB, int synIndex, boolean regardPos) {

		// before applying at a pos, check if there is a lex leaf
		// which covers the current word hypothesis

		while (m_transition != null && 
			!m_transition.validForSynIndex (synIndex, regardPos)) 
			m_transition = (WlTransition) m_transition.nextOut ();

		if (m_transition != null) {

			TreeObject to = m_transition.getContent ().skipVar ();

			if (to instanceof LexLeaf || to instanceof ObjectNode || 
			    to instanceof WordLeaf) {	
				// nothing here : known from lexDB
			} else {

				if (m_transition.nextOut () != null &&
					((WlTransition) m_transition.nextOut ()).getContent () 
					instanceof LexLeaf) { 

					// go on with the next transition, which is
					// already a lex leaf
					m_transition = (WlTransition) m_transition.nextOut ();
				} else {

					// return all out transitions
					WlTransition [] lexTransitions = 
						lexDB.getLexTransitions (this);

					// insert these new transitions as next
					// transitions of the current transition
					if (lexTransitions.length > 0) {
						m_transition.insert (lexTransitions);
						m_transition = lexTransitions[0];
					} 
				}
			}
		}
	}

	/**
	 * Always steps at least once, so the current transition is never returned; this position
	 * itself is changed and returned.
	 */
	WlPos nextLex () {


		if (finished ())
			return this;

		// find next TreeObject in the word lattice
		for (;;) {

			m_transition = (WlTransition) m_transition.nextOut ();

			if (m_transition == null)
				break;
			else {
				TreeObject o = m_transition.getContent ();

				if (o instanceof LexLeaf || o instanceof PreLexLeaf ||
				    o instanceof ObjectNode)
					break;
			}
		}

		return this;
	}

	/**
	 * Needs a non-null transition; moves to the out transition of the current end state.
	 */
	WlPos advance () {
		LatticeState state = m_transition.getEndState ();

		m_transition = (WlTransition) state.getOutTransition ();

		return this;
	}

	/**
	 * Works on a clone, so this position is unchanged. Returns a position only if a stopper with
	 * the given name comes before any lexical content.
	 */
	WlPos getNextPhrase (String name, boolean skipCurrent) {

		WlPos wp = getClone ();
		WlPos result = null;

		// advance if in ObjectNode or in LexNode or if skipCurrent
		if (!((wp.m_transition.getContent () instanceof LexLeaf) ||
				(wp.m_transition.getContent () instanceof WordLeaf) ||
				(wp.m_transition.getContent () instanceof ObjectNode)) 
			&& !skipCurrent)

			;
		else
			wp.m_transition = (WlTransition) wp.m_transition.nextOut ();
		
		while (wp.m_transition != null) {
			
			TreeObject o = wp.m_transition.getContent ();

			if (o instanceof PhraseStopperLeaf &&
				((PhraseStopperLeaf) o).m_name.equals (name)) {
				result = wp;
				break;
			} else if (o instanceof LexLeaf || o instanceof PreLexLeaf ||
				 o instanceof ObjectNode || o instanceof WordLeaf)
				break;
			else
				wp.m_transition =
					(WlTransition) wp.m_transition.nextOut ();
		}

		return result;
	}

	/**
	 * Splices wt after the transition before the next phrase stopper and up to endWlPos, which
	 * defaults to the in transition of wt's end state.
	 */
	WlPos insertPhrase (WlTransition wt, WlPos endWlPos) {

		WlPos previousWlPos = new WlPos ();
		getPhraseStopperWlPos (previousWlPos);

		if (endWlPos == null)
			endWlPos = new WlPos ((WlTransition) wt.getEndState ().getInTransition ());

		wt.insert (previousWlPos.m_transition, endWlPos.m_transition);

		previousWlPos.assign (m_transition);
		return new WlPos (wt);
	}

	void insert (TreeObject to) {

		WlTransition wt = new WlTransition (to);

		wt.insert (m_transition); 
	}

	/**
	 * Hops from stopper to stopper; the result is null once the chain reaches lexical content or
	 * the lattice end.
	 */
	PhraseStopperLeaf getPhraseStopper (String name) {

		PhraseStopperLeaf result = null;

		for (WlPos wlPos = getPhraseStopperWlPos (); wlPos != null;
		     wlPos = wlPos.getPhraseStopperWlPos ()) {
			
			TreeObject to = wlPos.m_transition.getContent ();
			
			if (to instanceof PhraseStopperLeaf) {
				if (((PhraseStopperLeaf) to).m_name.equals (name)) {
					result = (PhraseStopperLeaf) to;
					break;
				} else
					continue;
			} 
		}

		return result;
	}

	WlPos getPhraseStopperWlPos () {

		return getPhraseStopperWlPos (new WlPos ());
	}

	/**
	 * previousWlPos is filled with the transition just before where the scan stops; unlike
	 * getNextPhrase, a stopper of any name ends the scan.
	 */
	WlPos getPhraseStopperWlPos (WlPos previousWlPos) {

		WlPos wp = getClone ();
		WlPos result = null;

		previousWlPos.assign ((WlPos)null);

		while (true) {
			
			previousWlPos.assign (wp);

			wp.m_transition = (WlTransition) wp.m_transition.nextOut ();

			if (wp.m_transition == null)
				break;

			TreeObject o = wp.m_transition.getContent ();

			if (o instanceof PhraseStopperLeaf) {
				result = wp; 
				break;
			} else if (o instanceof LexLeaf ||
				 o instanceof PreLexLeaf ||
				 o instanceof ObjectNode)

				break;
		}

		return result;
	}

	void print (PrintStream ps) {

		StringBuffer sb = new StringBuffer ();
		print (sb);
		ps.print (sb);
	}

	void print (StringBuffer sb) {
		
		if (m_transition != null)
			m_transition.print (sb);
		else
			sb.append ("WlPos:finished");
	}

	public String toString () {

		StringBuffer sb = new StringBuffer ();
		print (sb);
		return sb.toString ();	
	}
}
