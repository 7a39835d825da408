/*
 * Arc that consumes no word: its test always succeeds and sets epsilon, so the parser neither
 * records a tree object nor advances the word position.
 */
package de.dfki.spin;

import java.io.PrintStream;

class SynTransitionEpsilon extends SynTransition {

    boolean test(WlPos wlPos, AltEntrySyn entry, AltList altList,
                 boolean[] epsilon, boolean[] suspend, WlPos nextWlPos, PhraseStopperLeaf[] phraseStopper) {
        suspend[0] = false;
        phraseStopper[0] = null;
        nextWlPos.assign(wlPos.getClone().nextLex());
        epsilon[0] = true;
        return true;
    }

    void print(PrintStream ps) {
        super.print(ps);
        ps.println("-");
    }

}
