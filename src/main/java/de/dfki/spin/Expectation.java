package de.dfki.spin;

/**
 * An object the dialogue currently expects.
 */
public class Expectation {

    TreeObject m_expectedObject;

    public Expectation(TreeObject expectedObject) {
        // Kept by reference; the object is not copied.
        m_expectedObject = expectedObject;
    }

    TreeObject getExpectedObject() {
        return m_expectedObject;
    }
}
