package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.util.ListUtil;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry collects together a set of event statistics into a logical
 * name space.
 *
 */

public class Registry {
    public static final String code_id =
        "$Id: Registry.java,v 1.27 2008/11/05 21:58:28 builder Exp $";
    public static final String CLASS = "com.sun.idm.stat.Registry";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String REGISTRY_ID_DEFAULT = "IDM";
    public static final String REGISTRY_ID_SAMPLE = "SAMPLE";
    public static final String REGISTRY_ID_IDMX = "SPE";


    public static final String TRACKED_EVENT_NAME_COMPLETED_RESOURCE_OP = "TRACKED_EVENT_NAME_COMPLETED_RESOURCE_OP";
    
    public static final String TRACKED_EVENT_NAME_IN_PROCESS_TRANSACTIONS = "TRACKED_EVENT_NAME_IN_PROCESS_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_COMPLETED_TRANSACTIONS = "TRACKED_EVENT_NAME_COMPLETED_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_TOTAL_LEASED_TRANSACTIONS = "TRACKED_EVENT_NAME_TOTAL_LEASED_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_READY_TRANSACTIONS = "TRACKED_EVENT_NAME_READY_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_PENDING_TRANSACTIONS = "TRACKED_EVENT_NAME_PENDING_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_TRANSACTION_DURATION = "TRACKED_EVENT_NAME_TRANSACTION_DURATION";

    public static final String TRACKED_EVENT_NAME_TOTAL_MEMORY = "TRACKED_EVENT_NAME_TOTAL_MEMORY";
    public static final String TRACKED_EVENT_NAME_FREE_MEMORY = "TRACKED_EVENT_NAME_FREE_MEMORY";
    public static final String TRACKED_EVENT_NAME_USED_MEMORY = "TRACKED_EVENT_NAME_USED_MEMORY";
    public static final String TRACKED_EVENT_NAME_ACTIVE_THREAD_COUNT = "TRACKED_EVENT_NAME_ACTIVE_THREAD_COUNT";

    public static final String TRACKED_EVENT_NAME_SYNC_POLLS = "TRACKED_EVENT_NAME_SYNC_POLLS";
    public static final String TRACKED_EVENT_NAME_SYNC_POLL_DURATION = "TRACKED_EVENT_NAME_SYNC_POLL_DURATION";

    public static final String TRACKED_EVENT_NAME_SYNC_OPERATIONS = "TRACKED_EVENT_NAME_SYNC_OPERATIONS";
    public static final String TRACKED_EVENT_NAME_SYNC_OPERATION_ERRORS = "TRACKED_EVENT_NAME_SYNC_OPERATION_ERRORS";
    public static final String TRACKED_EVENT_NAME_SYNC_OPERATION_DURATION = "TRACKED_EVENT_NAME_SYNC_OPERATION_DURATION";

    public static final String TRACKED_EVENT_NAME_SEARCHES = "TRACKED_EVENT_NAME_SEARCHES";
    public static final String TRACKED_EVENT_NAME_SEARCH_DURATION = "TRACKED_EVENT_NAME_SEARCH_DURATION";

    public static final String TRACKED_EVENT_NAME_AUTH_RULE_EXECUTION = "TRACKED_EVENT_NAME_AUTH_RULE_EXECUTION";
    public static final String TRACKED_EVENT_NAME_AUTH_RULE_EXECUTION_DURATION= "TRACKED_EVENT_NAME_AUTH_RULE_EXECUTION_DURATION";
    
    public static final String TRACKED_EVENT_NAME_ADMIN_OPERATIONS = "TRACKED_EVENT_NAME_ADMIN_OPERATIONS";
    
    public static final String TRACKED_EVENT_NAME_TRANSACTION_SEARCHES = "TRACKED_EVENT_NAME_TRANSACTION_SEARCHES";
    public static final String TRACKED_EVENT_NAME_TRANSACTION_SEARCH_DURATION = "TRACKED_EVENT_NAME_TRANSACTION_SEARCH_DURATION";
    
    public static final String TRACKED_EVENT_NAME_CALLOUT_DURATION = "TRACKED_EVENT_NAME_CALLOUT_DURATION";

    public static final String TRACKED_EVENT_DIMENSION_RESOURCE_NAME = "TRACKED_EVENT_DIMENSION_RESOURCE_NAME";
    public static final String TRACKED_EVENT_DIMENSION_RESOURCE_OP_RESULT = "TRACKED_EVENT_DIMENSION_RESOURCE_OP_RESULT";
    
    public static final String TRACKED_EVENT_DIMENSION_TXN_RESULT = "TRACKED_EVENT_DIMENSION_TXN_RESULT";
    public static final String TRACKED_EVENT_DIMENSION_TXN_TYPE = "TRACKED_EVENT_DIMENSION_TXN_TYPE";

    public static final String TRACKED_EVENT_DIMENSION_SYNC_OP_TYPE = "TRACKED_EVENT_DIMENSION_SYNC_OP_TYPE";
    
    public static final String TRACKED_EVENT_DIMENSION_ADMIN_OP_TYPE = "TRACKED_EVENT_DIMENSION_ADMIN_OP_TYPE";
    public static final String TRACKED_EVENT_DIMENSION_ADMIN_OP_RESULT = "TRACKED_EVENT_DIMENSION_ADMIN_OP_RESULT";
    
    public static final String TRACKED_EVENT_DIMENSION_SERVER_TYPE = "TRACKED_EVENT_DIMENSION_SERVER_TYPE";
    public static final String TRACKED_EVENT_DIMENSION_WORKFLOW_NAME = "TRACKED_EVENT_DIMENSION_WORKFLOW_NAME";
    
    public static final String TRACKED_EVENT_DIMENSION_AUTH_RULE_TYPE = "TRACKED_EVENT_DIMENSION_AUTH_RULE_TYPE";

    public static final String TRACKED_EVENT_DIMENSION_CALLOUT_NAME = "TRACKED_EVENT_DIMENSION_CALLOUT_NAME";
    public static final String TRACKED_EVENT_DIMENSION_CALLOUT_RESULT = "TRACKED_EVENT_DIMENSION_CALLOUT_RESULT";
    
    public static final String TRACKED_EVENT_VALUE_UNIT_MEGA_BYTES = "TRACKED_EVENT_VALUE_UNIT_MEGA_BYTES";
    public static final String TRACKED_EVENT_VALUE_UNIT_MILLI_SECONDS = "TRACKED_EVENT_VALUE_UNIT_MILLI_SECONDS";
    public static final String TRACKED_EVENT_VALUE_ACTIVE_THREADS = "TRACKED_EVENT_VALUE_ACTIVE_THREADS";
    public static final String TRACKED_EVENT_VALUE_UNIT_TRANSACTIONS = "TRACKED_EVENT_VALUE_UNIT_TRANSACTIONS";

    public static final String TRACKED_EVENT_DIMENSION_TIME = "TRACKED_EVENT_DIMENSION_TIME";
    public static final String TRACKED_EVENT_DIMENSION_SERVER_INSTANCE = "TRACKED_EVENT_DIMENSION_SERVER_INSTANCE";
    
    public static final String TRACKED_EVENT_NAME_WORKFLOW_COUNT = "TRACKED_EVENT_NAME_WORKFLOW_COUNT";
    public static final String TRACKED_EVENT_NAME_WORKFLOW_DURATION = "TRACKED_EVENT_NAME_WORKFLOW_DURATION";
    public static final String TRACKED_EVENT_NAME_PROVISIONER_DURATION = "TRACKED_EVENT_NAME_PROVISIONER_DURATION";
    public static final String TRACKED_EVENT_NAME_PROVISIONER_COUNT = "TRACKED_EVENT_NAME_PROVISIONER_COUNT";

    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_ERR = "TRACKED_EVENT_DIMENSION_PROVISIONER_ERR";
    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_OP = "TRACKED_EVENT_DIMENSION_PROVISIONER_OP";
    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_SUBJ = "TRACKED_EVENT_DIMENSION_PROVISIONER_SUBJ";
    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_RETRY = "TRACKED_EVENT_DIMENSION_PROVISIONER_RETRY";
    
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_PROVISION = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_PROVISION";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_REPROVISION = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_REPROVISION";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_DEPROVISION = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_DEPROVISION";
    
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_OK = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_OK";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_ERROR = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_ERROR";
    
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_YES = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_YES";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_NO = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_NO";

    public static final String TRACKED_EVENT_NAME_RESOURCEOP_DURATION = "TRACKED_EVENT_NAME_RESOURCEOP_DURATION";
    public static final String TRACKED_EVENT_DESCRIPTION_RESOURCEOP_DURATION = "TRACKED_EVENT_DESCRIPTION_RESOURCEOP_DURATION";
    public static final String TRACKED_EVENT_NAME_RESOURCEOP_COUNT = "TRACKED_EVENT_NAME_RESOURCEOP_COUNT";
    public static final String TRACKED_EVENT_DESCRIPTION_RESOURCEOP_COUNT = "TRACKED_EVENT_DESCRIPTION_RESOURCEOP_COUNT";

    public static final String TRACKED_EVENT_DIMENSION_RESOURCEOP_OP = "TRACKED_EVENT_DIMENSION_RESOURCEOP_OP";
    public static final String TRACKED_EVENT_DIMENSION_RESOURCEOP_ERR = "TRACKED_EVENT_DIMENSION_RESOURCEOP_ERR";
    public static final String TRACKED_EVENT_DIMENSION_RESOURCEOP_RESNAME = "TRACKED_EVENT_DIMENSION_RESOURCEOP_RESNAME";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_OK = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_OK";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_ERROR = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_ERROR";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPCREATE = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPCREATE";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPUPDATE = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPUPDATE";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPDELETE = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPDELETE";
    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPFETCH = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPFETCH";

    /**
     * Holds one Registry per name, created on first request and never removed here. It is a plain
     * HashMap, so getRegistry and getRegistryKeys guard it with the class lock.
     */
    private static final Map<String, Registry> _registryByName = new HashMap<String, Registry>(); // synchronizeOK

    /**
     * Used to implement what is isomorphic to a ThreadLocal context parameter
     */
    private static ThreadLocal _threadLocalRegistry = new ThreadLocal();
    
    private final String _name;
    
    
    // TrackedEvents that are registered with this Registry
    // Key - UniqueId
    // Value - TrackedEventDescription
    private final Map<String, TrackedEventDescription>
    _uniqueIdToTrackedEventDescription =
        new ConcurrentHashMap<String, TrackedEventDescription>(); // synchronizeOK
    
    // TimeScales that are registered with this Registry
    // Key - UniqueId
    // Value - TimeScale
    private final Map<String, TimeScale>
    _uniqueIdToTimeScale =
        new ConcurrentHashMap<String, TimeScale>(); // synchronizeOK
    
    /**
     * A plain ArrayList guarded by this instance's lock. The add and the copy in
     * getContinuousEventValueRecorders are both synchronized, and any new access needs the same
     * lock.
     */
    private final List<ContinuousEventValueRecorder> _continuousEventRecorders =
        new ArrayList<ContinuousEventValueRecorder>(); // synchronizeOK
    
    /**
     * Field initializers run before the constructor body, so this call receives the registry while
     * _name is still null.
     */
    private final EventTracker _eventTracker = EventTracker.newRootStatsTracker(this);

    private final EquivalentCache _equivalentCache = new EquivalentCache();
    
    private final IntervalCache _intervalCache = new IntervalCache();
    
    private final TrackedEventsForServer _eventsForServer;
    
    private LighthouseContext _context;
    
    private TrackedEventCollector _eventCollector = null;
    
    private boolean _enableCollection = false;

    /* Attribute names */
    public static final String TRACKED_EVENT_LIST_ATTR = "trackedEventDescriptions";
    public static final String TIME_SCALE_LIST_ATTR = "timeScales";
    
    private Registry(String name) {
        final String METHOD = "Registry";
        TRACE.info1(METHOD, "Creating a new Registry named " + name);
        _name = name; 
        // _name is assigned first, so TrackedEventsForServer is handed a registry whose name is
        // already set.
        _eventsForServer = new TrackedEventsForServer(this, Util.getServerId());
    }

    
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Generic registry services
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public static synchronized Registry getRegistry(String name) {
        // fall back to the default registry for a blank name
        name = (StringUtil.isBlank(name)) ? REGISTRY_ID_DEFAULT : name;
        
        // Lookup and creation both run under the class lock, so concurrent callers asking for the
        // same name share one instance.
        Registry registry = _registryByName.get(name);
        
        if(registry == null) {
            registry = new Registry(name);
            _registryByName.put(name, registry);
        }
        
        return registry;
    }
    
    public static Registry getRegistry() {
        return getRegistry(REGISTRY_ID_DEFAULT);
    }
    
    public static Registry getIdmXRegistry() {
        return getRegistry(REGISTRY_ID_IDMX);
    }
    
    /**
     * Returns null on a thread where setAsThreadLocal has not run. The value is per thread, and
     * the next setAsThreadLocal call on that thread replaces it.
     */
    static Registry getThreadLocal() {
        return (Registry)_threadLocalRegistry.get();
    }
    
    void setAsThreadLocal() {
        final String METHOD = "setAsThreadLocal";
        TRACE.info2(METHOD, "Setting " + this + " as ThreadLocal");
        _threadLocalRegistry.set(this);
    }
    
    public static synchronized Set<String> getRegistryKeys() {
        // Returns a read-only copy: names of registries created later do not show up through
        // the returned set.
        return Collections.unmodifiableSet(new HashSet<String>(_registryByName.keySet()));
    }
    
    public String getName() {
        return _name;
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
    
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Helpful Tracked Event creation methods
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Convenience method for registering a Counting Tracked Event with no
     * dimensions.
     * 
     * @param uniqueName The name of this tracked event.  This should also be the
     *             global (within the Registry) unique identifier.
     * @param description A description of the event.
     * @param units The units of the counted entity, eg Transactions,
     *                   Requests, etc.
     * @return The new TrackedEventDescription.  If one with the same name was
     *         previously defined, that instance is returned.
     */
    public synchronized TrackedEventDescription newCountTrackedEvent(
                                                   String uniqueName, 
                                                   String description,
                                                   String units) {
        return newCountTrackedEvent(uniqueName, description, units, 
                                    null, null);
    }
    
    /**
     * Convenience method for registering a Counting Tracked Event with
     * dimensions.
     * 
     * @param uniqueName The name of this tracked event.  This should also be the
     *             global (within the Registry) unique identifier.
     * @param description A description of the event.
     * @param units The units of the counted entity, eg Transactions,
     *                   Requests, etc.
     * @param dimensionNames The list of dimension names for this event or null
     *                       if there are no dimensions.
     * @param dimensionValues The list of dimension possible values for this
     *                        event or null if they aren't known in advance.
     * @return The new TrackedEventDescription.  If one with the same name was
     *         previously defined, that instance is returned.
     */
    public synchronized TrackedEventDescription newCountTrackedEvent(
                                                   String uniqueName,
                                                   String description,
                                                   String units,
                                                   List dimensionNames,
                                                   Map dimensionValues) {
        // See if there is an existing event
        TrackedEventDescription eventDescription = 
            getTrackedEventDescription(uniqueName);
        
        // The first registration of a name wins. A later call with the same name returns the
        // earlier description unchanged, even if its kind, units or dimensions differ. The lookup
        // and the registration share this instance's lock, so two threads racing on one name end
        // up with the same object.
        if(eventDescription != null) {
            // There is already an existing TrackedEventDescription with this
            // name, return it
            return eventDescription;
        } else {
            eventDescription = 
                new TrackedEventDescription(_name, 
                                            uniqueName, 
                                            description, 
                                            true,
                                            units, 
                                            false, 
                                            null,
                                            false,
                                            null,
                                            null,
                                            dimensionNames, 
                                            dimensionValues);
            registerTrackedEvent(eventDescription);
        }
        
        return eventDescription;
    }
    
    /**
     * Convenience method for registering an Event Value Tracked Event with no
     * dimensions.
     * 
     * @param uniqueName The name of this tracked event.  This should also be the
     *             global (within the Registry) unique identifier.
     * @param description A description of the event.
     * @param units The units of the value.  For example, ms, bytes, etc.
     * @return The new TrackedEventDescription.  If one with the same name was
     *         previously defined, that instance is returned.
     */
    public synchronized TrackedEventDescription newValueTrackedEvent(
                                                   String uniqueName, 
                                                   String description,
                                                   String units) {
        return newValueTrackedEvent(uniqueName, description, units, 
                                    null, null);
    }
    
    /**
     * Convenience method for registering an Event Value Tracked Event with
     * dimensions.
     * 
     * @param uniqueName The name of this tracked event.  This should also be the
     *             global (within the Registry) unique identifier.
     * @param description A description of the event.
     * @param units The units of the value.  For example, ms, bytes, etc.
     * @param dimensionNames The list of dimension names for this event or null
     *                       if there are no dimensions.
     * @param dimensionValues The list of dimension possible values for this
     *                        event or null if they aren't known in advance.
     * @return The new TrackedEventDescription.  If one with the same name was
     *         previously defined, that instance is returned.
     */
    public synchronized TrackedEventDescription newValueTrackedEvent(
                                                   String uniqueName,
                                                   String description,
                                                   String units,
                                                   List dimensionNames,
                                                   Map dimensionValues) {
        // See if there is an existing event
        TrackedEventDescription eventDescription = 
            getTrackedEventDescription(uniqueName);
        
        if(eventDescription != null) {
            // There is already an existing TrackedEventDescription with this
            // name, return it
            return eventDescription;
        } else {
            // Follows the same lookup-or-register rule as newCountTrackedEvent; only the flags and
            // unit arguments passed to TrackedEventDescription differ.
            eventDescription = 
                new TrackedEventDescription(_name, 
                                            uniqueName, 
                                            description,
                                            false,
                                            null,
                                            true,
                                            units, 
                                            false,
                                            null,
                                            null, 
                                            dimensionNames, 
                                            dimensionValues);
            registerTrackedEvent(eventDescription);
        }
        
        return eventDescription;
    }
    
    /**
     * Convenience method for registering a Histogram type Event Value Tracked
     * Event with dimensions.
     * 
     * @param uniqueName The name of this tracked event.  This should also be the
     *             global (within the Registry) unique identifier.
     * @param description A description of the event.
     * @param eventCountUnits The units of the count values.  For example, 
     *                        transactions, requests, etc.
     * @param valueUnits The units of the value.  For example, ms, bytes, etc.
     * @param bucketBoundaries The bucket boundaries of the bucket histogram.
     * @param bucketNames The bucket names or null if none are desired.
     * @param dimensionNames The list of dimension names for this event or null
     *                       if there are no dimensions.
     * @param dimensionValues The list of dimension possible values for this
     *                        event or null if they aren't known in advance.
     * @return The new TrackedEventDescription.  If one with the same name was
     *         previously defined, that instance is returned.
     */
    public synchronized TrackedEventDescription newHistogramTrackedEvent(
                                                 String uniqueName,
                                                 String description,
                                                 String eventCountUnits,
                                                 String valueUnits,
                                                 double[] bucketBoundaries,
                                                 List bucketNames,
                                                 List dimensionNames,
                                                 Map dimensionValues) {
        // See if there is an existing event
        TrackedEventDescription eventDescription = 
            getTrackedEventDescription(uniqueName);
        
        if(eventDescription != null) {
            // There is already an existing TrackedEventDescription with this
            // name, return it
            return eventDescription;
        } else {
            // Follows the same lookup-or-register rule as newCountTrackedEvent. bucketBoundaries
            // and bucketNames are passed on as given, with no checks made here.
            eventDescription = 
                new TrackedEventDescription(_name, 
                                            uniqueName, 
                                            description,
                                            false,
                                            eventCountUnits,
                                            true,
                                            valueUnits, 
                                            true,
                                            bucketBoundaries, 
                                            bucketNames,
                                            dimensionNames, 
                                            dimensionValues);
            registerTrackedEvent(eventDescription);
        }
        
        return eventDescription;       
    }

    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Implementation and inspection services
    //
    ////////////////////////////////////////////////////////////////////////////
    
    private synchronized void registerTrackedEvent(TrackedEventDescription 
                                                   description) {
        final String METHOD = "registerTrackedEvent";
        TRACE.info1(METHOD, "Registering TrackedEventDescription: " 
                            + description);
        // The key is the description's own unique name, and put replaces any entry already stored
        // under it. newCountTrackedEvent and the others check before calling, but assimilateConfig
        // does not.
        _uniqueIdToTrackedEventDescription.put(description.getUniqueName(), 
                                               description);
    }
    
    public synchronized void registerTimeScale(TimeScale timeScale) {
        final String METHOD = "registerTimeScale";
        TRACE.info1(METHOD, "Registering TimeScale: " + timeScale);
        // Replaces any time scale already registered under the same unique name.
        _uniqueIdToTimeScale.put(timeScale.getUniqueName(), timeScale);
    }
    
    public synchronized void addContinuousEventValueRecorder(ContinuousEventValueRecorder 
                                                             recorder) {
        final String METHOD = "addContinuousEventValueRecorder";
        TRACE.entry1(METHOD, this, recorder);
        _continuousEventRecorders.add(recorder);
    }
    
    public synchronized void setContext(LighthouseContext context) {
        final String METHOD = "setContext";
        TRACE.entry1(METHOD, this, context);
        _context = context;
    }
    
    public LighthouseContext getContext() {
        return _context;
    }
    
    /**
     * Only the first call starts a thread; later calls do nothing. The thread is a daemon, so it
     * does not keep the JVM alive, and events it has not yet persisted at exit are lost unless
     * flushCollectedEvents runs first.
     */
    public synchronized void startEventCollector() {
        if (_eventCollector == null) {
            _eventCollector = new TrackedEventCollector(this);
            Thread td = new Thread(_eventCollector);
            td.setName("TrackedEventCollector - " + _name);
            td.setDaemon(true);
            td.start();
        }
    }
    
    /**
     * Persists on the calling thread rather than waiting for the collector thread. Does nothing if
     * startEventCollector was never called on this registry.
     */
    public void flushCollectedEvents() {
        final String METHOD = "flushCollectedEvents";
        TRACE.entry1(METHOD);
        if (_eventCollector != null) {
            _eventCollector.collectAndPersist();
        }
        TRACE.exit1(METHOD);
    }
    
    /**
     * Flushes every registry created so far. Registries whose collector was never started are
     * passed over by flushCollectedEvents.
     */
    public static void shutdown() {
        final String METHOD = "shutdown";
        TRACE.entry1(METHOD);
        Iterator iter;
        synchronized (Registry.class) {
            iter = new ArrayList<Registry>(_registryByName.values()).iterator();
        }
        while (iter.hasNext()) {
            Registry registry = (Registry) iter.next();
            registry.flushCollectedEvents();
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Returns a copy, so changes to the list do not touch the registry. The order follows the
     * map's iteration, not registration order.
     */
    public synchronized List<TrackedEventDescription> getAllTrackedEventDescriptions() {
        return new ArrayList<TrackedEventDescription>(_uniqueIdToTrackedEventDescription.values());
    }
    
    public synchronized TrackedEventDescription 
    getTrackedEventDescription(String uniqueName) {
        return _uniqueIdToTrackedEventDescription.get(uniqueName);
    }
    
    public synchronized boolean isStatRegistered(String uniqueName) {
        return (getTrackedEventDescription(uniqueName) != null);
    }
    
    /**
     * Returns null for an unknown id; the miss is only traced, not thrown.
     */
    public synchronized TimeScale getTimeScale(String timeScaleUniqueId) {
        final String METHOD = "getTimeScale";
        TimeScale scale = _uniqueIdToTimeScale.get(timeScaleUniqueId);
        if (scale == null) {
            TRACE.info1(METHOD, "Could not find timescale: ", timeScaleUniqueId);
        }
        return scale;
    }
    
    /**
     * Returns a copy, like getAllTrackedEventDescriptions.
     */
    public synchronized List<TimeScale> getTimeScales() {
        return new ArrayList<TimeScale>(_uniqueIdToTimeScale.values());
    }

    public List<TimeScale> getCollectionEnabledTimeScales() {
        return new ArrayList<TimeScale>(getCollectionEnabledTimeScalesById().values());
    }

	/**
	 * Builds a fresh map on every call from a copy of the registered time scales, keyed by unique
	 * name. Nothing is cached, so a change to a time scale's setting shows up on the next call.
	 */
	private synchronized Map<String, TimeScale> getCollectionEnabledTimeScalesById() {
		List<TimeScale> allTimeScales = getTimeScales();
		Map<String, TimeScale> enabledTimescales = new HashMap<String, TimeScale>();
		for (TimeScale timeScale : allTimeScales) {
		    if (timeScale.isCollectionEnabled()) {
		    	enabledTimescales.put(timeScale.getUniqueName(), timeScale);
		    }
		}
		return enabledTimescales;
	}

	/**
	 * This matches by unique name against the registered time scales. The answer reflects the
	 * registered instance's setting, not the argument's, and a time scale never registered here
	 * gives false.
	 */
	public boolean isCollectionEnabled(TimeScale timeScale) {
		return getCollectionEnabledTimeScalesById().containsKey(timeScale.getUniqueName());
	}

    public synchronized EventTracker getEventTracker() {
        return _eventTracker;
    }
    
    public synchronized TrackedEvent getEquivalent(TrackedEvent event) {
        // Reads the cache under this instance's lock, so lookups never overlap with one another.
        return (TrackedEvent) _equivalentCache.get(event);
    }
    
    public IntervalCache getIntervalCache() {
        return _intervalCache;
    }
    
    /**
     * Callers get a snapshot, so they can iterate it without holding the lock while recorders are
     * being added.
     */
    synchronized List<ContinuousEventValueRecorder> getContinuousEventValueRecorders() {
        // Return a copy
        return new ArrayList<ContinuousEventValueRecorder>(_continuousEventRecorders);
    }
    
    /**
     * List order follows the maps' iteration order, not registration order. The attribute names
     * match those read by assimilateConfig, so the result can be assimilated into another
     * registry, apart from the collection flag.
     */
    public synchronized GenericObject configToGenericObject() throws GarrefenException {
        GenericObject config = new GenericObject();
        
        List trackedEventList = new ArrayList();
        Iterator trackedEventIter =
            _uniqueIdToTrackedEventDescription.values().iterator();
        while(trackedEventIter.hasNext()) {
            TrackedEventDescription trackedEvent =
                (TrackedEventDescription)trackedEventIter.next();
            
            trackedEventList.add(trackedEvent.toGenericObject());
        }
        config.put(TRACKED_EVENT_LIST_ATTR, trackedEventList); 
        
        List timeScaleList = new ArrayList();
        Iterator timeScaleIter = _uniqueIdToTimeScale.values().iterator();
        while(timeScaleIter.hasNext()) {
            TimeScale timeScale = (TimeScale)timeScaleIter.next();
            
            timeScaleList.add(timeScale.toGenericObject());
        }
        config.put(TIME_SCALE_LIST_ATTR, timeScaleList);
        
        return config;
    }
    
    /**
     * Each list entry is handled on its own. A malformed entry, or one that is not a
     * GenericObject, adds its exception to the result and the remaining entries still load. A null
     * list counts as empty, and an empty array means every entry was registered. Entries go
     * straight through registerTrackedEvent and registerTimeScale, so unlike the
     * new...TrackedEvent methods they replace any existing description or time scale with the same
     * unique name.
     */
    public synchronized Exception[] assimilateConfig(GenericObject config) {
        final String METHOD = "assimilateConfig";
        List<Exception> exceptions = new ArrayList<Exception>();
        
        List trackedEventList = config.getList(TRACKED_EVENT_LIST_ATTR);
        // Treating a missing list as empty lets a config that holds only time scales, or only
        // tracked events, load without error.
        trackedEventList = ListUtil.nullAsEmpty(trackedEventList);
        for(int i = 0; i < trackedEventList.size(); i++) {
            try {
                GenericObject trackedEventConfig = 
                    (GenericObject)trackedEventList.get(i);
                TrackedEventDescription description =
                    TrackedEventDescription.fromGenericObject(trackedEventConfig);
                this.registerTrackedEvent(description);
            } catch(Exception e) {
                exceptions.add(e);
            }
        }
        
        List timeScaleList = config.getList(TIME_SCALE_LIST_ATTR);
        timeScaleList = ListUtil.nullAsEmpty(timeScaleList);
        for(int i = 0; i < timeScaleList.size(); i++) {
            try {
                GenericObject timeScaleConfig =
                    (GenericObject)timeScaleList.get(i);
                this.registerTimeScale(new TimeScale(timeScaleConfig));
            } catch(Exception e) {
                exceptions.add(e);
            }
        }
        
        // Collection is switched on whenever a config without an "enableCollection" entry is
        // assimilated, even though the field starts out false. configToGenericObject never writes
        // that entry, so feeding its output back in here turns collection on.
        boolean enableCollection = true;
        if (config.get("enableCollection") != null) {
            enableCollection = config.getBoolean("enableCollection");
        }
        _enableCollection = enableCollection;
        TRACE.info1(METHOD, "Tracked Event collection is " 
                    + (_enableCollection ? "enabled." : "disabled."));
        // This runs after both lists and the flag have been updated, so the collector is told only
        // once the whole new config is in place.
        if (_eventCollector != null) {
            _eventCollector.notifyNewConfig();
        }
        
        return exceptions.toArray(new Exception[exceptions.size()]);
    }
    
    
    public boolean isEventCollectionEnabled() {
        return _enableCollection;
    }
    


    





}
