package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Type;
import com.garrefen.util.SafeSleep;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The TrackedEventCollector is a private Thread that runs to collect tracked
 * event data and persist it to storage.
 */
class TrackedEventCollector implements Runnable {

    public static final String CLASS = "com.sun.idm.stat.TrackedEventCollector";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Number of continuous-event samples taken in each collection interval; run() also uses it as
     * the divisor for spacing those samples.
     */
    private static final int CONTINUOUS_EVENT_COLLECTIONS_PER_INTERVAL = 10;

    private final Registry _registry;
    private TrackedEventsForServer _trackedEventsForServer;
    private Date _currentIntervalStart = new Date();
    private boolean _configChangePending = false;
    private final Object _configChangePendingSyncObj = new Object();



    /**
     * Constructor.
     *
     * @param registry
     */
    public TrackedEventCollector(Registry registry) {
        _registry = registry;
    }

    /**
     * Implement the run method in the Runnable interface.
     */
    public void run() {
        final String METHOD = "run";
        // Start of the interval now being waited on. It is reset just before each
        // collectAndPersist, so the next interval end is always computed from when the last
        // collection began.
        Date intervalStart = new Date();

        // Runs for the life of the thread. Every exception is traced and the loop continues, so
        // one failed pass never stops collection.
        while (true) {
            try {
                // we've picked up the latest config; mark it so that
                // if any changes come in while we're running, they'll be
                // picked up upon the next iteration
                synchronized (_configChangePendingSyncObj) {
                    // Cleared under the lock before the config is read, so a change that arrives
                    // during this pass keeps the flag set and ends the next wait early.
                    _configChangePending = false;
                }

                // Find the earliest interval that ends.
                Date intervalEndDate = getEarliestIntervalEnd(intervalStart);

                //
                // If collection is disabled or no time scales are setup for
                // collection, sleep
                //
                if (!_registry.isEventCollectionEnabled() ||
                    intervalEndDate == null) {
                    // Polls every 10 s until collection is enabled and at least one time scale is
                    // set up for collection.
                    SafeSleep.sleep(10000);
                    continue;
                }

                long intervalEnd = intervalEndDate.getTime();

                // collect & store continuous events 10 times / interval
                for (int i = 0; i < CONTINUOUS_EVENT_COLLECTIONS_PER_INTERVAL &&
                    !_configChangePending; i++) {
                    collectContinuousEvents();

                    long remainingMs = intervalEnd - System.currentTimeMillis();
                    if (remainingMs <= 0) {
                        break;
                    }

                    // Spreads the remaining time evenly over the samples left, which absorbs any
                    // drift. Example: 9000 ms left at i=0 gives 900 ms; at i=9 the whole remainder
                    // is used. The divisor is at least 1 because i < 10.
                    long subIntervalMs = Math.max(remainingMs / (CONTINUOUS_EVENT_COLLECTIONS_PER_INTERVAL - i), 1);
                    synchronized (_configChangePendingSyncObj) {
                        if (!_configChangePending) {
                            // The flag is checked and the wait entered under the same lock that
                            // notifyNewConfig holds, so a notify cannot fall between the check and
                            // the wait.
                            _configChangePendingSyncObj.wait(subIntervalMs);
                        }
                    }
                }

                intervalStart = new Date();
                collectAndPersist();
            }
            catch (InterruptedException e) {
                // An interrupt only cuts the current wait short. It is traced and the loop carries
                // on.
                TRACE.caught2(METHOD, e);
            }
            catch (Throwable t) {
                TRACE.caught1(METHOD, t);
            }
        }
    }

    private final Object _collectAndPersistSyncObj = new Object();
    /**
     * Called from run() and also from other code in the package. The lock keeps two collections
     * from covering overlapping intervals.
     */
    void collectAndPersist() {
        synchronized (_collectAndPersistSyncObj) {
            final String METHOD = "collectAndPersist";
            TRACE.entry2(METHOD);

            // do this method synchronized to make sure that there is only
            // a single instance running, otherwise we're going to get
            // overlapping intervals

            // The interval end time will be now.
            Date intervalEnd = new Date();

            // Determine what interval this collection covers.  Typically, this
            // will be from _currentIntervalStart to [intervalEnd].  However,
            // _currentIntervalStart is not necessarily adjusted whenever a new
            // data interval starts (say, monthly).  In particular, after the
            // first collection on a new interval [_currentIntervalStart] is set
            // to the end time of the collection.  In this case, it is set to
            // the difference between [intervalEnd] and the next time scale end
            if ( _currentIntervalStart.after(intervalEnd)) {
                // Backdates the start by the distance to the next time-scale end. Example: end
                // 12:00, next end 12:15, so delta is 15 min and the start becomes 11:45. The delta
                // is clamped to at least 1 ms so the start is always before the end.
                Date nextEnd = getEarliestIntervalEnd(intervalEnd);
                long delta = nextEnd.getTime() - intervalEnd.getTime();
                delta = Math.max(delta, 1);
                _currentIntervalStart = new Date(intervalEnd.getTime() - delta);
            }

            // Collect all data gathered by the EventTracker.  This data
            // is filtered by time frame when it is aggregated into
            // TrackedEventForServer.
            collectData(_currentIntervalStart, intervalEnd);

            // Persist all tracked event data
            persist();

            // The next collection starts exactly where this one ended, so consecutive intervals
            // join without gaps or overlap.
            _currentIntervalStart = intervalEnd;
        }
    }

    /**
     * Takes one sample from every continuous recorder into the current event tracker. Values
     * recorded here go into whatever collection period is open at the time.
     */
    private void collectContinuousEvents() {
        List recorders = _registry.getContinuousEventValueRecorders();
        for (int i = 0; i < recorders.size(); i++) {
            ContinuousEventValueRecorder recorder =
                (ContinuousEventValueRecorder)recorders.get(i);
            recorder.recordValues(_registry.getEventTracker());
        }
    }

    /**
     * Wakes the collector from its sub-interval wait and ends the sampling loop, so the next pass
     * recomputes the interval end from the new config.
     */
    void notifyNewConfig() {
        // tell the collector that we've got a new config; this might schedule
        // the collector for a new time scale
        synchronized (_configChangePendingSyncObj) {
            _configChangePending = true;
            _configChangePendingSyncObj.notifyAll();
        }
    }

    /**
     * Return the earliest time scale end that occurs after the given date.  Used
     * to determine when the next collection should occur.
     *
     * @param intervalStart Start of the time scale interval.
     */
    private Date getEarliestIntervalEnd(Date intervalStart) {
        // Track the earliest interval that ends.
        Date earliestEnd = null;

        // If this collection is empty, the method returns null.
        Collection timeScales = _registry.getCollectionEnabledTimeScales();

        for (Iterator iterator = timeScales.iterator(); iterator.hasNext();)
        {
            TimeScale timeScale = (TimeScale) iterator.next();
            Date intervalEnd = timeScale.getIntervalEndContaining(intervalStart);

            // The comparison is strict, so when two scales end together the first one found is
            // kept.
            if ((earliestEnd == null) ||
                (intervalEnd.getTime() < earliestEnd.getTime())) {
                earliestEnd = intervalEnd;
            }
        }

        return earliestEnd;
    }

    /**
     * Collect all data to the end of the interval and clear the event tracker
     * so it starts over at the next interval.
     *
     * @param intervalStart Interval start.
     * @param intervalEnd Interval end.
     */
    private void collectData(Date intervalStart, Date intervalEnd) {
        EventTracker eventTracker = _registry.getEventTracker();

        // all events up to now have been received and tracked; start the new
        // interval and get the data for this interval
        CollectedData eventData = eventTracker.endCollectionPeriod();

        // Aggregate the collected data with the tracked event data for this server
        TrackedEventsForServer eventsForServer = getTrackedEventsForServer();
        // eventsForServer is null when there is no context or the load failed. The period's data
        // is then not aggregated anywhere.
        if (eventsForServer != null) {
            eventsForServer.aggregateData(eventData, intervalStart, intervalEnd);
        }
    }

    /**
     * Persist all tracked event data to storage.
     */
    private void persist() {
        final String METHOD = "persist";
        try {
            TrackedEventsForServer eventsForServer = getTrackedEventsForServer();

            if (eventsForServer != null) {
                // A check-in failure is traced and not rethrown, so the collector loop keeps
                // running.
                eventsForServer.checkIn(_registry.getContext());
            }
        }
        catch (GarrefenException e) {
            TRACE.caught1(METHOD, e);
        }
    }

    private TrackedEventsForServer getTrackedEventsForServer() {
        final String METHOD = "getTrackedEventsForServer";
        // Once loaded or created, the object is cached and never reloaded.
        if (_trackedEventsForServer != null) {
            return _trackedEventsForServer;
        }

        LighthouseContext context = _registry.getContext();
        // Nothing is cached when there is no context, so a later call tries again.
        if (context == null) {
           return null;
        }

        String serverId = Util.getServerId();
        String id = TrackedEventsForServer.constructName(serverId, _registry);

        try {
            _trackedEventsForServer = (TrackedEventsForServer)
                context.getObjectIfExists(Type.TRACKED_EVENTS_FOR_SERVER, id);

            if (_trackedEventsForServer != null) {
                // Only objects read from storage go through resolveIntervals; a newly constructed
                // one does not.
                _trackedEventsForServer.resolveIntervals(context);
            }
            else {
                // This is the first time this server has run, so no tracked
                // events exist
                TRACE.info1(METHOD, "No tracked events for this server yet.  " +
                    "Starting from scratch.");
                _trackedEventsForServer =
                    new TrackedEventsForServer(_registry, serverId);
            }
        }
        catch (GarrefenException e) {
            // The error is traced and swallowed. If the lookup itself threw, the field is still
            // null and the next call retries.
            TRACE.info1(METHOD, "Could not load the tracked events from the " +
                "server", e);
            TRACE.caught1(METHOD, e);

            // Swallow for now
        }

        return _trackedEventsForServer;
    }
}
