package de.dfki.spin;

/**
 * An object the dialogue currently expects.
 */
class Expectation {

    TreeObject m_expectedObject;

    Expectation(TreeObject expectedObject) {
        m_expectedObject = expectedObject;
    }

    TreeObject getExpectedObject() {
        return m_expectedObject;
    }
}
