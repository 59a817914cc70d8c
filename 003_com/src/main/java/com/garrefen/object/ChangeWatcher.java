/*
 * Wraps a CacheConsistencyNumberLoader and limits how often it is asked for each object type's
 * modification counter, returning the stored value between polls. Each type has its own polling
 * interval. A changed counter drops it to the active interval, and once the decay time passes with
 * no change it grows by the decay increment back toward the inactive interval. The four per-type
 * arrays share one index, the type ordinal, and every method that uses them after construction is
 * synchronized. When polling is disabled the loader is never called and bumps increment the local
 * counters instead.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

public class ChangeWatcher
    implements GarrefenProperties.Listener,
               CacheConsistencyNumberLoader
{
    public static final String code_id =
        "$Id: ChangeWatcher.java,v 1.4 2009/03/06 20:03:17 devuser Exp $";

    private static final String CLASS =
        "com.garrefen.object.ChangeWatcher";
    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);

    /**
     * Source of the real counters, consulted only while _disable is false.
     */
    CacheConsistencyNumberLoader _loader;
    long _counters[];    // last known modification counters; indexed by Type ordinal
    int _intervals[];    // in ms; indexed by Type ordinal
    /**
     * Time of each type's last poll; a value of 0 makes the next call poll at once, which is how
     * bumpCacheConsistencyNumber forces a refresh.
     */
    long _lastPollingTimes[];
    /**
     * Time the counter last changed or the decay period last restarted, used to decide when a fast
     * interval may slow down.
     */
    long _lastChangeTimes[];
    /**
     * The interval, decay and increment settings are read in seconds and converted to milliseconds
     * in the constructor.
     */
    int _inactiveInterval;
    int _activeInterval;
    int _decayTime;    // in ms
    int _decayIncrement;    // in ms
    boolean _disable;
    boolean _trace = false;

    public ChangeWatcher(CacheConsistencyNumberLoader loader)
    {
        _loader = loader;
        _disable = GarrefenProperties.getBoolean("cache.pollingDisable");
        _trace = GarrefenProperties.getBoolean("cache.pollingTrace");
        _inactiveInterval = GarrefenProperties.getInt("cache.pollingInterval", 30);
        _activeInterval = GarrefenProperties.getInt("cache.pollingActiveInterval", 5);
        _decayTime = GarrefenProperties.getInt("cache.pollingDecayTime", 60);
        _decayIncrement = GarrefenProperties.getInt("cache.pollingDecayIncrement", 5);
        // With the defaults this gives 30000 ms inactive, 5000 ms active, 60000 ms decay time and
        // 5000 ms increment.
        _inactiveInterval *= 1000;
        _activeInterval *= 1000;
        _decayTime *= 1000;
        _decayIncrement *= 1000;
        // Only the inactive interval has a floor of one second; the active interval is used as
        // configured.
        if (_inactiveInterval < 1000) {
            _inactiveInterval = 1000;
        }
        Type types[] = Type.getTypes();
        _counters = new long[types.length];
        _intervals = new int[types.length];
        _lastPollingTimes = new long[types.length];
        _lastChangeTimes = new long[types.length];
        // Every type starts at the inactive interval, and because its polling time is still 0 the
        // first call for each type queries the loader.
        for (int i = 0; i < _intervals.length; i++) {
            _intervals[i] = _inactiveInterval;
        }
    }

    public void setTrace(boolean b)
    {
        _trace = b;
    }

    public static void println(String msg)
    {
        System.out.println(msg);
    }

    /**
     * A null type returns 0 without polling or tracing.
     */
    public synchronized long getCacheConsistencyNumber(Type type)
        throws GarrefenException
    {
        long counter = 0;
        if (type != null) {
            int ordinal = type.getOrdinal();
            counter = _counters[ordinal];
            StringBuffer trace = null;
            if (_trace) {
                trace = new StringBuffer();
                trace.append(type.getName());
            }
            long now = System.currentTimeMillis();
            long delta = (now - _lastPollingTimes[ordinal]);
            // For example, with a 5000 ms interval and the last poll at 10000, a call at 14000
            // returns the stored counter while a call at 15000 queries the loader.
            if (delta >= _intervals[ordinal]) {   // check to see if time to call resource
                long current = counter;
                // go call resource to find out counter
                counter = queryModificationCounter(type);
                if (_trace) {
                    trace.append(" refreshed mod time ");
                    trace.append(Util.itoa((int)counter));
                }
                _lastPollingTimes[ordinal] = now;
                _counters[ordinal] = counter;
                // A previous counter of 0 counts as unchanged, so the first poll of a type does
                // not switch it to the active interval.
                if (current == 0 || current == counter) {
                    if (_intervals[ordinal] < _inactiveInterval) {
                        delta = (now - _lastChangeTimes[ordinal]);
                        // With the defaults, an active type at 5000 ms that sees no change for 60
                        // s moves to 10000 ms, then restarts the decay period, reaching 30000 ms
                        // after four more such periods.
                        if (delta >= _decayTime) {
                            // slows polling back down toward the inactive interval
                            int newInterval = _intervals[ordinal];
                            newInterval += _decayIncrement;
                            if (newInterval > _inactiveInterval) {
                                newInterval = _inactiveInterval;
                            }
                            if (_intervals[ordinal] != newInterval) {
                                if (_trace) {
                                    trace.append(", interval decayed to ");
                                    trace.append(Util.itoa(newInterval));
                                }
                                _intervals[ordinal] = newInterval;
                            }
                            _lastChangeTimes[ordinal] = now;    // restart the decay period
                        } else if (_trace)
                        {
                            // Only builds the seconds-until-decay message for the trace; it does
                            // not affect polling.
                            int next = (int)((_lastChangeTimes[ordinal]+_decayTime) - now);
                            next /= 1000;
                            if (next < 0) {
                                next = 0;
                            }
                            trace.append(", ");
                            trace.append(Util.itoa(next));
                            trace.append(" seconds till decay");
                         }
                    }
                } else {
                    // A changed counter marks the change time and switches to the fast active
                    // interval, which also restarts the decay wait.
                    _lastChangeTimes[ordinal] = now;
                    _intervals[ordinal] = _activeInterval;
                    if (_trace) {
                        trace.append(", setting active interval ");
                        trace.append(Util.itoa(_activeInterval));
                    }
                }
            } else if (_trace)
            {
                trace.append(" cached mod time ");
                trace.append(Util.itoa((int)counter));
            }
            if (_trace)
            {
                // Seconds until the next poll, clamped at 0 so an overdue poll does not print a
                // negative number.
                int next = (int)((_lastPollingTimes[ordinal]+_intervals[ordinal]) - now);
                next /= 1000;
                if (next < 0) {
                    next = 0;
                }
                trace.append(", next poll in ");
                trace.append(Util.itoa(next));
                trace.append(" seconds");
                println(trace.toString());
             }
        }
        return counter;
    }

    private synchronized long queryModificationCounter(Type type)
        throws GarrefenException
    {
        // While disabled the stored counter is returned unchanged, so only bumps can move it.
        long counter = _counters[type.getOrdinal()];
        if (!_disable) {
            counter = _loader.getCacheConsistencyNumber(type);
        }
        return counter;
    }

    /**
     * A null type applies the bump to every type. When disabled it increments the counters so
     * callers see a new number; otherwise it zeroes the polling time so the next get queries the
     * loader.
     */
    public synchronized void bumpCacheConsistencyNumber(Type type)
    {
        if (_disable) {
            if (_counters != null) {
                if (type != null) {
                    int ordinal = type.getOrdinal();
                    long cur = _counters[ordinal];
                    _counters[ordinal] = cur+1;
                } else {
                    for (int i = 0; i < _counters.length; i++) {
                        long cur = _counters[i];
                        _counters[i] = cur+1;
                    }
                }
            }
        } else {
            if (_lastPollingTimes != null) {
                if (type != null) {
                    _lastPollingTimes[type.getOrdinal()] = 0;
                } else {
                    for (int i = 0; i < _lastPollingTimes.length; i++) {
                        _lastPollingTimes[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Only the disable and trace switches are reread; the intervals keep the values set in the
     * constructor.
     */
    public synchronized void propertiesFileChanged()
    {
        _disable = GarrefenProperties.getBoolean("cache.pollingDisable");
        _trace = GarrefenProperties.getBoolean("cache.pollingTrace");
    }
}
