/*
 * Wildcard arc: its test accepts any word while input remains and records that word's next lexical
 * alternative. It is neither an epsilon move nor a sub-automaton entry.
 */
package de.dfki.spin;

import java.io.PrintStream;

class SynTransitionStar extends SynTransition {

    boolean test(WlPos wlPos, AltEntrySyn entry, AltList altList,
                 boolean[] epsilon, boolean[] suspend, WlPos nextWlPos, PhraseStopperLeaf[] phraseStopper) {
        epsilon[0] = false;
        suspend[0] = false;
        phraseStopper[0] = null;

        if (wlPos.finished()) {
            return false;
        }
        nextWlPos.assign(wlPos.getClone().nextLex());
        return true;
    }

    void print(PrintStream ps) {
        super.print(ps);
        ps.println("*");
    }

}
