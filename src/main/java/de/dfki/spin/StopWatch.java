/*
 * Accumulating timer: each start/stop pair adds the elapsed time to a running total, and time()
 * reports that total in milliseconds. The iteration methods bank or discard the current segment
 * and restart at once. intermediateResult closes a measurement segment and keeps the minimum and
 * maximum segment lengths, which toString prints with the average. When the watch is inactive,
 * start, stop, reset and abortIteration do nothing.
 */
package de.dfki.spin;

public class StopWatch {
    static final boolean c_useNanoTime = true;
    private String m_name;
    private boolean m_active=true;
    /**
     * Holds raw systemTime units, which are nanoseconds while c_useNanoTime is true.
     */
    private long m_duration=0; // 1/time unit
    private long m_start;
    private boolean m_running=false;
    private long m_intermediateDuration = 0;
    private long m_intermediateResults = 0;
    private long m_minDuration;
    private long m_maxDuration;
    
    public StopWatch(boolean startImmediately) {
        if (startImmediately) start();
    }
    
    public StopWatch(String name, boolean startImmediately) {
        m_name = name;
        if (startImmediately) start();
    }
    
    StopWatch setActive(boolean value) {
        m_active = value;
        return this;
    }
    
    private long systemTime() {
        if (c_useNanoTime) {
            return System.nanoTime();
        }
        else {
            return System.currentTimeMillis();
        }
    }
    
    public String getName() {
        return m_name;
    }
    
    public void start() {
        if (m_active) {
            if (m_running) {
                throw new SpinException("StopWatch.start(): stopWatch already running");
            }
            m_start = systemTime();
            m_running = true;
        }
    }
    
    public void stop() {
        if (m_active) {
            if (! m_running) {
                throw new SpinException("StopWatch.stop(): stopWatch not running");
            }
            m_duration += (systemTime() - m_start);
            m_intermediateDuration += (System.nanoTime() - m_start);
            m_running = false;
        }
    }

    public void reset() {
        if (m_active) {
            if (m_running) {
                throw new SpinException("StopWatch.start(): stopWatch is running");
            }
            m_duration = 0;
            m_start = 0;
            m_intermediateDuration = 0;
            m_intermediateResults = 0;
            m_minDuration = 0;
            m_maxDuration = 0;
        }
    }

    /**
     * Throws away the running segment without adding it to the totals, then starts timing again
     * from now.
     */
    void abortIteration() {
        if (m_active) {
            m_running = false;
            start();
        }
    }
    
    /**
     * Banks the time since the last start into the totals and restarts, so each iteration begins a
     * fresh segment.
     */
    void beginIteration() {
        if (! m_running) {
            throw new SpinException("StopWatch.beginIteration(): stopWatch not running");
        }
        stop();
        start();
    }
    
    /**
     * The elapsed time is divided by the iteration count using integer division before it is
     * added. Example: 1,000,000 ns over 4 iterations adds 250,000 ns and returns it. A count of
     * zero throws an ArithmeticException.
     */
    long endIteration(int iterations) {
        if (! m_running) {
            throw new SpinException("StopWatch.endIteration(): stopWatch not running");
        }
        long duration = (systemTime() - m_start)/iterations;
        m_duration += duration;
        m_intermediateDuration += duration;
        m_running = false;
        start();
        return duration;
    }
    
    /**
     * Requires the watch to be running because it calls stop(). The first result sets both min and
     * max; later results widen them. The segment total is then cleared, and the watch restarts
     * only if asked.
     */
    long intermediateResult(boolean restart) {
        stop();
        if (m_intermediateResults > 0) {
            m_minDuration = Math.min(m_minDuration, m_intermediateDuration);
            m_maxDuration = Math.max(m_maxDuration, m_intermediateDuration);
        }
        else {
            m_minDuration = m_intermediateDuration;
            m_maxDuration = m_intermediateDuration;
        }
        long duration = m_intermediateDuration;
        m_intermediateDuration = 0;
        m_intermediateResults++;
        if (restart) start();
        return duration;
    }

    /**
     * With nano time, the total is divided by 1,000,000 to give milliseconds; for example,
     * 2,500,000 ns gives 2.5. Calling this while the watch is running throws.
     */
    public double time() {
        if (m_running) {
            throw new SpinException("StopWatch.time(): stopWatch is running");
        }
        double corr = (c_useNanoTime? 1000000.0 : 1000.0);
        return m_duration/corr;
    }

    public String format(int precision) {
        return format(time(), precision);
    }
    
    static String format(double time, int precission) {
        return Helpers.formatDouble(time, precission);
    }
    
    public String toString() {
        long corr = (c_useNanoTime? 1000000 : 1000);
        if (m_running) {
            throw new SpinException("StopWatch.time(): stopWatch is still running");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(m_duration*1.0/corr);
        if (m_intermediateResults > 0) {
            // The average is the whole accumulated duration divided by the number of intermediate
            // results taken.
            sb.append(" (avg: ").append(m_duration*1.0/m_intermediateResults/corr);
            sb.append(", min: ").append(m_minDuration*1.0/corr);
            sb.append(", max: ").append(m_maxDuration*1.0/corr);
            sb.append(")");
        }
        return sb.toString();
    }
}
