package de.dfki.spin;

/**
 * Supplied by the application: runs or checks an example of the explorer's example page and
 * returns a description of the outcome as HTML.
 */
public interface ExamplesFileHandler {

    /**
     * message may be null; the handler in Spin.main answers that with a note.
     */
    String test(String type, String message);
}
