/*
 * Describes an input stream by id, priority and whether it runs in parallel, with three shared
 * predefined instances: default, gesture and context.
 */
package de.dfki.spin;

class Stream {
    private int m_id;
    private int m_priority;
    private boolean m_parallel;
    
    static final Stream c_defaultStream = new Stream(1, 1, false);
    static final Stream c_gestureStream = new Stream(2, 2, true);
    static final Stream c_contextStream = new Stream(3, 3, false);

    Stream(int id, int priority, boolean parallel) {
        m_id = id;
        m_priority = priority;
        m_parallel = parallel;
    }
    
    int getPriority() {
        return m_priority;
    }
    
    boolean isParallel() {
        return m_parallel;
    }
    
    /**
     * A lower id dominates, and any stream dominates null; for example, the default stream (id 1)
     * dominates the gesture stream (id 2), and equal ids do not dominate each other.
     */
    boolean dominates(Stream other) {
        if (other == null || m_id < other.m_id) {
            return true;
        }
        else return false;
    }
}
