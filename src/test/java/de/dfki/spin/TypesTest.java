/*
 * Runs rule files from src/test/resources/trees through a default Spin and compares the first
 * result's tree. This shows how type-system functions take the slots of their return type and when
 * a variable acts as a slot.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Functions of the type system and their return types, and variables used as slots, end to end
 * through Spin.
 */
public class TypesTest {

    /**
     * Indexing [0] assumes at least one result; an empty result array throws.
     */
    static String first(String rules, String utterance) throws ParseException {
        return SpinTest.spin("src/test/resources/trees/", rules, new SpinInitOptions()).process(utterance)[0].toString();
    }

    @Test
    public void functionsInheritFromTheirReturnType() throws Exception {
        assertEquals("1:top( Use( device: Get[Lamp]( what: lamp ) ) )", first("functions.txt", "get lamp"));
        assertEquals("1:top( Use( device: Pick[Device]( a: Lamp( name: lamp ), b: Radio( name: radio ) ) ) )",
                     first("functions.txt", "pick lamp radio"));
    }

    @Test
    public void functionWithReturnTypeSlotsOnlyIsMatched() throws Exception {
        // Here the rule that expects the function's return-type slots matches, and the result is a
        // plain Lamp.
        assertEquals("1:top( Lamp( name: lamp ) )", first("slots.txt", "pick lamp radio"));
    }

    @Test
    public void variableWithoutSingleConditionIsASlot() throws Exception {
        assertEquals("1:top( Radio( name: lamp ) )", first("vars.txt", "lamp"));
    }
}
