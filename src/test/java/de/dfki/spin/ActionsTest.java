/*
 * Runs utterances through a Spin built from actions.txt in the trees folder and compares the first
 * result's string form. One test passes a context map through the options, so it can check the map
 * directly. It shows that @getContext hands back a different object than the one stored, while the
 * stored entry stays in place.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import org.junit.Test;

/**
 * Actions end to end through Spin: @foreach, @list, @getContext and values whose added children yield
 * nothing.
 */
public class ActionsTest {

    static Spin spin(SpinInitOptions options) throws ParseException {
        return SpinTest.spin("src/test/resources/trees/", "actions.txt", options);
    }

    @Test
    public void emptyResultsAreSkipped() throws Exception {
        Spin spin = spin(new SpinInitOptions());
        assertEquals("1:top( Lamp( name: on ) )", spin.process("each lamp on")[0].toString());
        // Without "on", the foreach yields nothing and the Lamp keeps no name slot instead of an
        // empty one.
        assertEquals("1:top( Lamp( ) )", spin.process("each lamp")[0].toString());
        assertEquals("1:top( Lamp( name: lamp ) )", spin.process("list lamp")[0].toString());
        assertEquals("1:top( Lamp( ) )", spin.process("call radio")[0].toString());
    }

    @Test
    public void getContextLeavesTheStoredObjects() throws Exception {
        SpinInitOptions options = new SpinInitOptions();
        HashMap<String, TreeObject[]> context = new HashMap<String, TreeObject[]>();
        options.setContextMemory(context);
        Spin spin = spin(options);
        spin.process("remember radio");
        // "remember radio" is expected to store an array under the key "last"; its first element
        // is kept for identity checks.
        TreeObject stored = context.get("last")[0];
        TopNode result = spin.process("it")[0];
        assertEquals("1:top( Lamp( name: radio ) )", result.toString());
        assertSame(stored, context.get("last")[0]);
        // Walks top, Lamp, name slot, value; the [0] indexes rely on the shape printed just above.
        TreeObject value = ((TreeNode) ((TreeNode) result.getChildNodes()[0]).getChildNodes()[0]).getChildNodes()[0];
        assertNotSame(stored, value);
    }
}
