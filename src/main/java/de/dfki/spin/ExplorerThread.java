/*
 * Background thread that keeps accepting HTTP requests until abort sets the volatile flag; the
 * flag is checked only between accept calls.
 */
package de.dfki.spin;

/**
 * Manage http-connections
 */
class ExplorerThread extends Thread {

    Spin m_spin;
    volatile boolean m_abort = false;

    ExplorerThread (Spin spin) {
        super("Spin-HTML-Interface");
        m_spin = spin;
    }

    void abort () {
        m_abort = true;
    }

    public void run () {
        while (! m_abort) {
            m_spin.acceptHttpRequest(1000);
        }
    }
}
