/*
 * Builds a syntax lattice from a DOM element: it reads the name, start state, final states and
 * transitions, sorts the transitions and adds them in that order, then marks the final states.
 * States are created as SynStates through the factory methods below. When the lattice is named
 * "top", makeResult turns matched objects into a scored TopNode built from deep copies.
 */
package de.dfki.spin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SynLattice extends Lattice {
    String m_name;
    boolean m_skipMetaWords = false;

    static SynLattice createFromDom(Node node) {
        SynLattice sg = new SynLattice();
        NodeList nl = node.getChildNodes();
        ArrayList finalStates = new ArrayList();
        ArrayList sts = new ArrayList();
        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals("name")) {
                sg.m_name = nl.item(i).getFirstChild().getNodeValue().trim();
            }
            if (nl.item(i).getNodeName().equals("startState")) {
                sg.m_startState = Integer.parseInt(nl.item(i).getFirstChild().getNodeValue().trim());
            }
            if (nl.item(i).getNodeName().equals("finalState")) {
                int finalState = Integer.parseInt(nl.item(i).getFirstChild().getNodeValue().trim());
                finalStates.add(new Integer(finalState));
            }
            if (nl.item(i).getNodeName().equals("transition")) {
                SynTransition st = SynTransition.createFromDom(nl.item(i));
                sts.add(st);
            }
        }
        SynTransition[] asts = (SynTransition[]) sts.toArray(new SynTransition[sts.size()]);
        // Once there is more than one transition, each one needs an explicit priority (-1 means
        // none was given); a single transition is exempt.
        if (asts.length > 1) {
            for (int i=0; i<asts.length; i++) {
                if (asts[i].m_priority == -1) {
                    throw new SpinException(sg.m_name + " " + asts[i] + ": transition priority missing");
                }
            }
        }
        // The sort uses SynTransition's natural ordering, so transitions are added to the lattice
        // in that order.
        Arrays.sort(asts);
        for (int i=0; i<asts.length; i++) {
            sg.addTransition(asts[i]);
        }
        for (int i=0; i<finalStates.size(); i++) {
            int finalState = ((Integer)finalStates.get(i)).intValue();
            ((SynState)sg.getState(finalState)).setFinal();
        }
        for (int i=0; i<sg.m_states.length; i++) {
            // Meta-word transitions are added to each existing state only when m_skipMetaWords is
            // set.
            if (sg.m_skipMetaWords && sg.m_states[i] != null) {
                ((SynState)sg.m_states[i]).addMetaWordTransition();
            }
        }
        return sg;
    }
    
    LatticeState[] stateArray(int number) {
        return new SynState[number];
    }
    
    LatticeState newState() {
        return new SynState(this);
    }

    String getName() {
        return m_name;
    }
    
    /**
     * Only the "top" lattice produces results; any other name throws. Deep copies keep the new
     * TopNode's children separate from the input objects, and its word-lattice score is computed
     * before it is returned.
     */
    TreeObject makeResult(TreeObject[] treeObjects, int creationNr, SpinTypeSystem sts) {
        if (m_name.equals("top")) {
            TreeObject[] copies = new TreeObject[treeObjects.length];
            for (int i=0; i<treeObjects.length; i++) {
                copies[i] = treeObjects[i].deepCopy();
            }
            TopNode result = new TopNode(copies, creationNr, sts);
            result.computeWlScore();
            return result;
        }
        else {
            throw new SpinException("internal error");
        }
    }
    
    void print(PrintStream ps) {
        ps.println("----------");
        ps.println("SynLattice: " + m_name);
        super.print(ps);
        ps.println("----------");
        ps.println("");
    }
}
