/*
 * A named collection of StopWatches that all share one active flag, given at construction. When
 * the flag is off, start and stop are skipped and format returns a dashed text instead of a time.
 * Names must exist before use unless start is called with autoCreate.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class StopWatchMap {
    private boolean m_active;
    private HashMap<String,StopWatch> m_stopWatches = new HashMap<String,StopWatch>();
    
    StopWatchMap(String[] names, boolean active) {
        m_active = active;
        for (String name : names) {
            m_stopWatches.put(name, new StopWatch(name, false).setActive(active));
        }
    }
    
    public boolean areActive() {
        return m_active;
    }
    
    public void add(String name) {
        if (! m_stopWatches.containsKey(name)) {
            m_stopWatches.put(name, new StopWatch(name, false).setActive(m_active));
        }
    }

    /**
     * An unknown name throws rather than returning null.
     */
    public StopWatch get(String name) {
        StopWatch sw = m_stopWatches.get(name);
        if (sw == null) {
            throw new SpinException("stop watch with name " + name + " not found.");
        }
        return sw;
    }
    
    void reset(String name) {
        get(name).reset();
    }

    void start(String name) {
        start(name, false);
    }
    
    /**
     * With autoCreate, a missing watch is added (inheriting the map's active flag) just before it
     * is started.
     */
    void start(String name, boolean autoCreate) {
        if (m_active) {
            if (autoCreate) {
                add(name);
            }
            get(name).start();
        }
    }
    
    void stop(String name) {
        if (m_active) {
            get(name).stop();
        }
    }

    public String format(String name, int precision) {
        if (m_active) {
            return get(name).format(precision);
        }
        else {
            // Gives "-." followed by as many dashes as the precision, e.g. 3 gives "-.---"; a
            // precision above 8 makes substring throw.
            return "-." + "--------".substring(0, precision);
        }
    }

    /**
     * Collects the watches whose names start with the prefix, in alphabetical order. If timeSort
     * is set, they are re-sorted by total time, longest first. Arrays.sort on objects is stable,
     * so equal times keep alphabetical order. time() throws if any selected watch is still
     * running.
     */
    public StopWatch[] getStopWatches(String prefix, boolean timeSort) {
        ArrayList<String> names = new ArrayList();
        for (String name : m_stopWatches.keySet()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        String[] sortedNames = new String[names.size()];
        int index = 0;
        for (String name : names) {
            sortedNames[index++] = name;
        }
        Arrays.sort(sortedNames);
        StopWatch[] sws = new StopWatch[names.size()];
        for (int i=0; i<sortedNames.length; i++) {
            sws[i] = m_stopWatches.get(sortedNames[i]);
        }
        if (timeSort) {
            Arrays.sort(sws, new Comparator<StopWatch>() {
                public int compare(StopWatch sw1, StopWatch sw2){
                    return Double.compare(sw1.time(), sw2.time()) * -1;
                }
            });
        }
        return sws;
    }
}
