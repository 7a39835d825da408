/*
 * Arc that matches the current word by a test chosen by a code: part of speech, stem, spelling, or
 * whether the word-lattice arc is a meta arc. test unwraps the word's tree object until it finds
 * something to compare. It returns whether that object matches and never suspends or marks an
 * epsilon move.
 */
package de.dfki.spin;

class SynTransitionLex extends SynTransition {

    // /////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////

    static final int c_pos    = 0;
    static final int c_stem   = 1;
    static final int c_orth   = 2;
    static final int c_meta   = 3;

    // /////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////

    private int m_test;
    private String m_value;      // for pos, stem and orth

    // /////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////

    SynTransitionLex(int test, String value) {
        m_test = test;
        m_value = value;
    }

    boolean test(WlPos wlPos, AltEntrySyn entry, AltList altList,
                 boolean[] epsilon, boolean[] suspend, WlPos nextWlPos, 
			 PhraseStopperLeaf[] phraseStopper) {
        suspend[0] = false;
        epsilon[0] = false;
        phraseStopper[0] = null;

        if (wlPos.finished()) {
            return false;
        }
        boolean result = false;

        TreeObject object = wlPos.getContent();

	  String synInfo = null;

loop:		for (;;) {

		    if (m_test == c_meta) {
			   result = wlPos.m_transition.isMetaTransition();
			   break loop;
		    }
		    else if (object instanceof LexLeaf) {  // a Lex (not lexicon entry)
			   Lex lex = ((LexLeaf) object).getLex();
			   // The next lexical alternative is recorded whether or not this reading matches, so
			   // the parser also tries the word's other readings.
			   nextWlPos.assign(wlPos.getClone().nextLex());

			   // && binds tighter than ||, so each clause pairs a test code with its own null
			   // check; with c_pos and value "det", a reading whose pos is "det" matches.
			   if (m_test == c_pos && lex.getPos() != null
				    && lex.getPos().equals(m_value)
				    || m_test == c_stem && lex.getStem() != null
				    && lex.getStem().equals(m_value)
				    || m_test == c_orth && lex.getOrth() != null
				    && lex.getOrth().equals(m_value)) {
				  result = true;
			   }
			   break loop;
		    }

		    // @word
		    else if (object instanceof ObjectNode || object instanceof WordLeaf) {
			   // Only the part-of-speech test can match here, against the object's syntactic info;
			   // stem and spelling tests give false.
			   if (m_test == c_pos && m_value.equals(object.getSynInfo())) {
				  result = true;
			   }
			   break loop;
		    }

		    else if (object instanceof VarNode) {
			   // A variable carrying syntactic info is compared after the loop; one without it is
			   // unwrapped with skipVar, and the loop runs again on the inner object.
			   synInfo = object.getSynInfo();
			   if (synInfo != null) break loop;
			   object = object.skipVar();
		    }
		    else {
			   Debug.println("object: " + object);
			   break loop;
		    }
		}

	  if (synInfo != null) {
		 if (m_test == c_pos && m_value.equals(synInfo)) {
			result = true;
	     }
       }
       return result;
    }


    void print(StringBuffer sb) {
        super.print(sb);
        // The meta code gets no prefix, so only its value is printed.
        if (m_test == c_pos) {
            sb.append("pos:");
        } else if (m_test == c_stem) {
            sb.append("stem:");
        } else if (m_test == c_orth) {
            sb.append("orth:");
        }
        sb.append(m_value);
    }

}
