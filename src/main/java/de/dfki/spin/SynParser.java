package de.dfki.spin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* A lattice of lattices.
*
*/
class SynParser {

    // /////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////

    LexDB m_lexDB;
    /**
     * Lattices in file order; m_index maps each lattice name to its position in this array.
     */
    SynLattice[] m_fsts;
    HashMap m_index;
    int  m_synIndex;  // index of this SynParser
    boolean m_regardPos; // whether pos is taken into account for parsing
    SpinTypeSystem m_sts;

    int  m_creationNr; // number of next TreeObject to be created
                       // by this SynParser

    // /////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////

    /**
    * creates object from dom node
    */
    static SynParser createFromDom(Node root, LexDB lexDB, int synIndex, 
                                    boolean regardPos, SpinTypeSystem sts) {
        // Only child elements named "fst" are read, in document order; all other children are
        // ignored.
        NodeList nl = root.getChildNodes();
        ArrayList result = new ArrayList();

        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals("fst")) {
                result.add(SynLattice.createFromDom(nl.item(i)));
            }
        }
        return new SynParser((SynLattice[]) result.toArray(
                new SynLattice[result.size()]), lexDB, synIndex, regardPos, sts);
    }

    /**
    * constructor
    */
    SynParser(SynLattice[] fsts, LexDB lexDB, int synIndex, boolean regardPos,
                SpinTypeSystem sts) {
        m_sts = sts;
        m_fsts = fsts;
        // With duplicate lattice names the later one wins, and the earlier one can no longer be
        // reached by name.
        m_index = new HashMap(fsts.length);
        m_lexDB = lexDB;
        m_synIndex = synIndex;
        m_regardPos = regardPos;

        for (int i = 0; i < fsts.length; i++) {
            m_index.put(fsts[i].getName(), new Integer(i));
        }
        reset();
    }

    // /////////////////////////////////////////////////////////////////
    // Public
    // /////////////////////////////////////////////////////////////////

    void reset() {
        m_creationNr = 0;
    }

    /**
     * An unknown name throws a SpinException instead of returning null.
     */
    SynLattice getSynLattice(String name) {
        Integer i = (Integer) m_index.get(name);

        if (i == null) {
            throw new SpinException("synIndex: " + m_synIndex + "  FST " + name 
                                    + " not found");
        }
        return m_fsts[i.intValue()];
    }

    /**
    *    - all AltEntrySyns in AltList are moved forward one state
    *    - all AltEntrySyns which cannot be shifted because a sub-SynLattice is
    *      invoked or a sub-SynLattice is finished are detected, and a new
    *      AltEntry is created in the same SynLattice as before. For instance,
    *      when a np fst is invoked on the word "the", an AltEntry for the same
    *      fst is created on the next word.
    *    - epsilon moves are not transformed into new states, only the output
    *      arcs are taken
    */
    void parse(AltEntrySyn entry, AltList altList) {

        // Work on a clone, because entry.m_wlPos is still needed unchanged for the alternatives
        // queued below.
        WlPos wlPos = entry.m_wlPos.getClone();
        wlPos.lexLookup(m_lexDB, m_synIndex, m_regardPos);

        // One-element arrays act as out parameters that the transition tests fill in.
        boolean[] suspend = new boolean[1];
        boolean[] epsilon = new boolean[1];
        WlPos nextWlPos = new WlPos();
        PhraseStopperLeaf[] phraseStopper = new PhraseStopperLeaf[1];

        SynPos synPos = entry.m_synPos.getClone();

        // Try the out-transitions of the current state in order until one test succeeds, or until
        // none are left.
        while (!synPos.finished() && 
                 (!synPos.test(wlPos, entry, altList, epsilon, suspend,
                                nextWlPos, phraseStopper))) {
            synPos.next();
        }
        // When a test put a following lexical position into nextWlPos, queue an alternative that
        // keeps the original syn position and starts from that word.
        if (!nextWlPos.finished()) {
            AltEntry ne = AltEntrySyn.create(nextWlPos, entry.m_synPos, entry,
                0.1, 1);
            altList.insert(ne);
        }

        // No transition matched, so this entry produces nothing further.
        if (synPos.finished()) {
            return;
        }

        // Unless the matched transition carries a cut, queue an entry that tries the remaining
        // transitions on the same word. Phrase transitions always get this backtracking entry.
        if (synPos.isPhrase() || !synPos.hasCut()) {
            AltEntrySyn ne = AltEntrySyn.create(entry.m_wlPos, 
                synPos.getClone().next(), entry, 0.15, 2);
            altList.insert(ne);

            // Registered with the stopper so that it can withdraw this alternative later.
            if (phraseStopper[0] != null) {
                phraseStopper[0].addAltEntryToRemove(ne);
            }
        }

        // The phrase transition has already queued the sub-lattice entry, so this entry must not
        // advance.
        if (suspend[0]) { // entry has been created due to a stack push or pop
            return;
        }

        if (!epsilon[0]) {  // doesn't add treeObjects for epsilon moves
            // The tree object is recorded before wlPos advances, so it holds the matched word.
            entry.addTreeObject(wlPos.getContent(), wlPos.getScore());
        }

        String synLatticeName = entry.m_synPos.getLatticeName();

        if (!epsilon[0]) { // if epsilon move, word is already advanced
            wlPos.advance();
        }

        // A complete result is only built in the lattice named "top" once all input is consumed.
        // m_creationNr is incremented even when the result is null.
        if (synLatticeName.equals("top") && wlPos.finished()) {
            TopNode result = (TopNode) entry.finalSynResult(synPos,
                m_creationNr++, m_sts);
            if (result != null) {
                AltEntry ne = new AltEntryTemplate(result, -1, 0, entry,
                    entry.m_wlPos, null, null, null, false, 2.0, 3);
                altList.insert(ne);
            }
        }

        // Follow the matched transition to its end state and continue from the following word.
        synPos.advance();
        AltEntrySyn ne = AltEntrySyn.create(wlPos, synPos, entry, 1.0, 4);
        altList.insert(ne);
    }

    void print(PrintStream ps) {
        ps.println("===============");
        ps.println("SynParser");
        ps.println("");
        for (int i = 0; i < m_fsts.length; i++) {
            m_fsts[i].print(ps);
        }
        ps.println("===============");
    }
}
