/*
 * Arc that enters the sub-automaton named by its phrase label. Its test inserts a phrase stopper
 * into the word position and parks a copy of the current entry on that stopper. It then queues a
 * new entry at the start of the sub-automaton and reports suspend, so the parser takes the calling
 * entry no further.
 */
package de.dfki.spin;

class SynTransitionPhrase extends SynTransition {

    // /////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////

    private String m_name;

    // /////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////

    SynTransitionPhrase(String name) {
        m_name = name;
    }

    // /////////////////////////////////////////////////////////////////
    // Public
    // /////////////////////////////////////////////////////////////////

    String getName() {
        return m_name;
    }

    /**
    * enters the sub fst of the phrase type, that this SynTransition
    * accepts
    * @return    true if the sub fst is entered
    */
    boolean test(WlPos wlPos, AltEntrySyn entry, AltList altList,
                 boolean[] epsilon, boolean[] suspend, WlPos nextWlPos, PhraseStopperLeaf[] phraseStopper) {
        epsilon[0] = false;

        // At the end of input no phrase can start; setting suspend still stops SynParser.parse
        // from advancing the entry.
        if (wlPos.finished()) {
            suspend[0] = true;
            return false;
        }

        boolean result = false;


        // A phrase already found for this name ends in a SpinException.
        WlPos nextPhrase = wlPos.getNextPhrase(m_name, false);

        if (nextPhrase == null) { // phrase end is not available in input
            phraseStopper[0] = new PhraseStopperLeaf(m_name);
            wlPos.insert(phraseStopper[0]);
            AltEntrySyn altEntry = new AltEntrySyn(null, entry.m_synPos, entry,
                    2.0, -1);
            phraseStopper[0].addSuspendedAltEntry(altEntry);
            SynPos newSynPos = 
                new SynPos(altList.getSynParser().getSynLattice(m_name));
            altEntry = AltEntrySyn.create(wlPos, newSynPos, entry.m_frontScore,
                1.5, 3);

            altList.insert(altEntry);
            suspend[0] = true;
            result = true;
        } else {
            throw new SpinException("internal error");
        }

        return result;
    }


    void print(StringBuffer sb) {
      super.print(sb);
      // The angle brackets are written as XML entities.
      sb.append("&lt;" + m_name + "&gt;");
    }

}
