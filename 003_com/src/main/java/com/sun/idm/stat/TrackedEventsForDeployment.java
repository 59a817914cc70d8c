/*
 * Keeps the per-server tracked event data of one deployment, one instance per registry name, held
 * in a static SoftCache. get returns the cached instance after a reload that is skipped if the
 * last one started less than a second ago. For a real registry, reload lists every
 * TRACKED_EVENTS_FOR_SERVER object through the context, keeps those whose registry name matches,
 * and resolves their intervals. For the "SAMPLE" registry it generates synthetic data instead and
 * brings the registry's interval cache in line by removing intervals that disappeared and adding
 * new ones. Instance methods touching the server list or load time synchronize on the instance,
 * and get synchronizes on the class.
 */
package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.util.SoftCache;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackedEventsForDeployment {
    public static final String code_id = "$Id: TrackedEventsForDeployment.java,v 1.10 2008/11/05 21:58:28 devuser Exp $";

    public static final String CLASS = "com.sun.idm.stat.TrackedEventsForDeployment";

    private static final Trace TRACE = TraceManager.getTrace("com.sun.idm.stat.TrackedEventsForDeployment");

    private static final long MIN_MS_BETWEEN_RELOADS = 1000; //don't load more than once a second

    /**
     * Number of synthetic servers generated when the "SAMPLE" registry is first requested.
     */
    private static final int NUM_SAMPLE_SERVERS = 2;

    private final String _registryName;

    private final List<TrackedEventsForServer> _eventsForServers;

    /**
     * Time the latest reload started; for sample data it is also where the next generation window
     * begins.
     */
    private Date _loadedAt;

    /**
     * Set to true only by the list constructor, and it selects the generator path in reload.
     */
    private boolean _isSampleData = false;

    private TrackedEventsForDeployment(LighthouseContext context, String registryName) throws GarrefenException {
        _eventsForServers = new ArrayList<TrackedEventsForServer>();

        _registryName = registryName;
        reload(context);
    }

    /**
     * Seeds the list with pre-generated servers and uses dataEndDate as the load time, so
     * reload(null) generates from dataEndDate up to now; the context is not used on this path.
     */
    private TrackedEventsForDeployment(List<TrackedEventsForServer> eventsForServers, String registryName, Date dataEndDate) throws GarrefenException {
        _registryName = registryName;
        _eventsForServers = new ArrayList<TrackedEventsForServer>(eventsForServers);
        _isSampleData = true;

        _loadedAt = dataEndDate;
        reload(null);
    }

    /**
     * Union of the intervals of every server and time scale; the HashSet keeps an interval once,
     * by its equals, even if several time scales share it.
     */
    private Set<TrackedEventsForInterval> extractIntervals() {
        Set<TrackedEventsForInterval> allIntervals = new HashSet<TrackedEventsForInterval>();
        for (int i = 0; i < _eventsForServers.size(); i++) {
            TrackedEventsForServer eventsForServer = _eventsForServers.get(i);
            Collection<TrackedEventsForTimeScale> eventsForTimeScales = eventsForServer.getEventsByTimeScaleId().values();
            for (Iterator iterator = eventsForTimeScales.iterator(); iterator.hasNext();) {
                TrackedEventsForTimeScale eventsForTimeScale = (TrackedEventsForTimeScale) iterator.next();
                allIntervals.addAll(eventsForTimeScale.getIntervals());
            }
        }
        return allIntervals;
    }

    public synchronized void reload(LighthouseContext context) throws GarrefenException {
        final String METHOD = "reload";

        // The previous load time is read before the timestamp moves, so the generator gets the
        // window from the last load up to this one.
        Date lastLoadedAt = getLoadedAtDate();
        setLoadedAtDate();

        if (_isSampleData) {
            Set intervalsBefore = extractIntervals();

            SampleDataGenerator generator = new SampleDataGenerator();
            generator.generate(lastLoadedAt, getLoadedAtDate(), Registry.getRegistry(_registryName), _eventsForServers);

            Set intervalsAfter = extractIntervals();
            Set intervalsToRemove = new HashSet(intervalsBefore);
            // Set differences by equals: before {A,B} and after {B,C} give remove {A} and add {C},
            // and B stays untouched in the cache.
            intervalsToRemove.removeAll(intervalsAfter);
            Set intervalsToAdd = new HashSet(intervalsAfter);
            intervalsToAdd.removeAll(intervalsBefore);

            Registry registry = Registry.getRegistry(_registryName);
            registry.getIntervalCache().removeAll(intervalsToRemove);
            registry.getIntervalCache().putAll(intervalsToAdd);
        } else {
            // The list is cleared first, so an empty query leaves no servers while the load time
            // is still updated, which throttles the next attempt.
            _eventsForServers.clear();
            QueryResult result = context.listObjects(Type.TRACKED_EVENTS_FOR_SERVER, null);
            if (result == null || !result.hasNext()) {
                TRACE.info1(METHOD, "Couldn't find any " + Type.TRACKED_EVENTS_FOR_SERVER.getName() + " objects.");
                return;
            }

            while (result.hasNext()) {
                QueryResultRow row = result.next();
                String id = row.getId();

                TrackedEventsForServer eventsForServer = (TrackedEventsForServer) context.getObject(Type.TRACKED_EVENTS_FOR_SERVER, id);

                // don't include some event data that belong to other data sets
                String serverRegistryName = eventsForServer.getRegistry().getName();
                // Skips servers stored for other registries.
                if (!_registryName.equals(serverRegistryName))
                    continue;

                // Intervals are resolved through the context before the server joins the list.
                eventsForServer.resolveIntervals(context);

                _eventsForServers.add(eventsForServer);
            }
        }
    }

    public synchronized Date getLoadedAtDate() {
        return _loadedAt;
    }

    public synchronized Map<String, Set<String>> getDimensions(TrackedEventDescription event) {
        Registry registry = Registry.getRegistry(_registryName);
        DimensionValuesCache dimensionValuesCache = registry.getIntervalCache().getDimensionValuesCache();
        // Copying the cache's map keeps the server dimension added below out of the map the cache
        // returned.
        Map<String, Set<String>> dimensionValues = new HashMap<String, Set<String>>(dimensionValuesCache.getDimensionValues(event));
        // Server instance ids from the current list form an extra dimension and replace any entry
        // already under that key.
        dimensionValues.put("TRACKED_EVENT_DIMENSION_SERVER_INSTANCE", getServerInstanceIds());
        return dimensionValues;
    }

    private Set<String> getServerInstanceIds() {
        Set<String> set = new HashSet<String>();
        for (TrackedEventsForServer srv : _eventsForServers) {
            set.add(srv.getServerInstanceId());
        }
        return set;
    }

    /**
     * Returns a snapshot, so callers can iterate it while a reload rebuilds the live list.
     */
    synchronized List<TrackedEventsForServer> getEventsForServers() {
        return new ArrayList<TrackedEventsForServer>(_eventsForServers);
    }

    /**
     * Not synchronized itself; its only caller, get, holds the class lock.
     */
    private void reloadIfNecessary(LighthouseContext context) throws GarrefenException {
        Date loadedAt = getLoadedAtDate();
        Date now = new Date();

        if (loadedAt != null) {
            // A load time in the future is reset to now. Otherwise a load stamped ten minutes
            // ahead would block reloads for ten minutes; after the reset this call still skips,
            // and the next call a second later reloads.
            if (loadedAt.after(now)) {
                setLoadedAtDate();
                loadedAt = getLoadedAtDate();
            }

            // For example, a load at t=10000 ms and an access at t=10800 ms differ by 800 ms,
            // which is under 1000, so no reload happens.
            if (now.getTime() - loadedAt.getTime() < MIN_MS_BETWEEN_RELOADS)
                return;
        }
        // A null load time means nothing has loaded yet, so this always reloads.
        reload(context);
    }

    private void setLoadedAtDate() {
        _loadedAt = new Date();
    }

    /**
     * Created with 5 * 60 * 1000 = 300000, which is five minutes in milliseconds.
     */
    private static final SoftCache _cache = new SoftCache(5 * 60 * 1000);

    public static synchronized TrackedEventsForDeployment get(LighthouseContext context, String registryName) throws GarrefenException {
        TrackedEventsForDeployment events = (TrackedEventsForDeployment) _cache.get(registryName);

        if (events != null) {
            events.reloadIfNecessary(context);
            return events;
        }

        // The name "SAMPLE" selects generated data instead of stored objects.
        if (registryName.equals("SAMPLE")) {
            SampleDeployment.populateRegistry(registryName);
            SampleDataGenerator generator = new SampleDataGenerator();
            // A 31-day month, so the generated data starts 3 * 2678400000 = 8035200000 ms (93
            // days) before now.
            long msInMonth = 31L * 24 * 60 * 60 * 1000;
            Date endDate = new Date(System.currentTimeMillis());
            List eventsForServers = generator.generate(new Date(System.currentTimeMillis() - 3 * msInMonth), endDate, Registry.getRegistry(registryName), NUM_SAMPLE_SERVERS);
            events = new TrackedEventsForDeployment(eventsForServers, registryName, endDate);
        } else {
            events = new TrackedEventsForDeployment(context, registryName);
        }
        // The class-level lock on get keeps two callers from building and caching separate
        // instances for the same registry at once.
        _cache.put(registryName, events);
        return events;
    }

}
