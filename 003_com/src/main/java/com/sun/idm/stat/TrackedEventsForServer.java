package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.object.Attribute;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A bucket in which all of the time-scale dependent, aggregated data is
 * collected during a single run.
 */
public class TrackedEventsForServer extends PersistentObject {
	public static final String code_id = "$Id: TrackedEventsForServer.java,v 1.21 2008/11/05 21:58:28 devuser Exp $";

	public static final String CLASS = "com.sun.idm.stat.TrackedEventsForServer";

	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	/** Registry the tracked events belong to */
	private Registry _registry;

	/**
	 * Unique id of the server for which we are tracking events.
	 */
	private String _serverInstanceId;

	/*
	 * Map from options to use for user contexts. Only created if there isn't
	 * already a user in the registry.
	 */
	private Map _userOpts = null;

	/*
	 * Map of opts for checking out from the LighthouseContext. Basically this
	 * includes _userOpts plus allowNotFound = true
	 */
	private Map _checkoutOpts = null;

	/**
	 * List of elements to be parsed, stored as DOM nodes
	 */
	private final List _timeScalesPendingResolution = new ArrayList();

	/**
	 * Map from timeScale id to the data tracked for that time scale.
	 */
	private final Map _trackedEventsByTimeScaleId = new HashMap();

	public static final String EL_TRACKED_EVENTS_FOR_TIME_SCALE = "TrackedEventsForTimeScale";

	/**
	 * Basic constructor used by GarrefenObjectFactory.
	 */
	public TrackedEventsForServer() {
		super((IDMObjectClass) null);
	}

	public TrackedEventsForServer(Registry registry, String serverId) {
		super((IDMObjectClass) null);
		_registry = registry;
		_serverInstanceId = serverId;
		// The stored name is the server id and the registry name joined by a colon. For example,
		// server "s1" with registry "main" gives "s1:main".
		setName(constructName(serverId, registry));
	}

	public TrackedEventsForServer(Element e) throws GarrefenException {
		super((IDMObjectClass) null);
		parseXml(e);
	}

	public static String constructName(String serverId, Registry registry) {
		return serverId + ":" + registry.getName();
	}

	/**
	 * Aggregate the specified data into the tracked events.
	 */
	public synchronized void aggregateData(CollectedData data,
			Date intervalStart, Date intervalEnd) {
		// If this ran while parsed elements were still pending, updateTimeScales would create
		// empty buckets, and resolveIntervals would later replace them with put, discarding what
		// was aggregated.
		checkFullyResolved();
		// Buckets are brought in line with the registry's current scales first, so a newly added
		// scale receives this data.
		updateTimeScales();

		Date now = new Date();

		for (Iterator iterator = _trackedEventsByTimeScaleId.values()
				.iterator(); iterator.hasNext();) {
			TrackedEventsForTimeScale eventsForScale = (TrackedEventsForTimeScale) iterator.next();
			TimeScale timeScale = eventsForScale.getTimeScale();

			// This interval would start before the retention cutoff and be culled as expired at
			// the next serialization.
			if (timeScale.getEarliestDateToRetainFrom(now).after(intervalEnd)) {
				continue;
			}

			// A disabled scale keeps its existing intervals but gets no new data.
			if (!_registry.isCollectionEnabled(timeScale)) {
				continue;
			}

			eventsForScale.aggregate(data, intervalStart, intervalEnd);
		}
	}

	public String getServerInstanceId() {
		return _serverInstanceId;
	}

	public Registry getRegistry() {
		return _registry;
	}

	/**
	 * The view is read-only but live, so it reflects later updateTimeScales and resolveIntervals
	 * changes.
	 */
	public Map getEventsByTimeScaleId() {
		return Collections.unmodifiableMap(_trackedEventsByTimeScaleId);
	}

	/**
	 * Existing buckets keep their intervals but switch to the registry's current TimeScale
	 * instance. Buckets whose scale id is no longer registered are dropped from the map.
	 */
	private void updateTimeScales() {
		final String METHOD = "updateTimeScales";
		List timeScales = _registry.getTimeScales();

		Set scaleIds = new HashSet();
		for (int i = 0; i < timeScales.size(); i++) {
			TimeScale scale = (TimeScale) timeScales.get(i);
			String scaleId = scale.getUniqueName();
			scaleIds.add(scaleId);

			TrackedEventsForTimeScale eventsForScale;
			eventsForScale = (TrackedEventsForTimeScale) _trackedEventsByTimeScaleId.get(scaleId);
			if (eventsForScale == null) {
				eventsForScale = new TrackedEventsForTimeScale(scale,
						_serverInstanceId);
				_trackedEventsByTimeScaleId.put(scaleId, eventsForScale);

				TRACE.info1(METHOD,
						"Starting to track events for new TimeScale {0}",
						scaleId);
			} else {
				eventsForScale.setTimeScale(scale);
			}
		}

		// Clean up obsolete time scales
		Set obsoleteTimeScales = new HashSet(_trackedEventsByTimeScaleId.keySet());
		obsoleteTimeScales.removeAll(scaleIds);
		// Removing through keySet removes the entries from the backing map.
		_trackedEventsByTimeScaleId.keySet().removeAll(obsoleteTimeScales);
		if (TRACE.level1(METHOD) && obsoleteTimeScales.size() > 0) {
			TRACE.info(
					METHOD,
					"Removing {0} obsolete TimeScales most likely due to a configuration change",
					new Integer(obsoleteTimeScales.size()));
		}
	}

	private void checkFullyResolved() throws RuntimeException {
		AssertUtil.assertTrue(_timeScalesPendingResolution.isEmpty(),
				"You must call resolveIntervals before calling this method.");
	}

	/**
	 * Check the data into the specified LighthouseContext. Any intervals which
	 * have expired will be removed.
	 */
	public synchronized void checkIn(LighthouseContext context)
			throws GarrefenException {
		final String METHOD = "checkIn";

		checkFullyResolved();
		// Pruning and renaming come first, so expired intervals are not written and renamed ones
		// are checked in under their new names. Old ids are deleted last, after this object stops
		// listing them.
		List intervalIdsToDelete = prepareScalesForSerialization();

		checkInIntervals(context);

		// Check out the stored copy before checking this object in.
		context.checkoutObject(Type.TRACKED_EVENTS_FOR_SERVER, getNameOrId(), getCheckoutOpts());
		context.checkinObject(this, getOpts());

		// Delete the intervals that are no longer needed
		for (int i = 0; i < intervalIdsToDelete.size(); i++) {
			String intervalId = (String) intervalIdsToDelete.get(i);
			deleteInterval(context, intervalId);
		}

		if (TRACE.level3(METHOD) && intervalIdsToDelete.size() > 0) {
			TRACE.info(METHOD, "removed {0} intervals",
					new Integer(intervalIdsToDelete.size()));
		}
	}

	/**
	 * Resolve the intervals from the unique ids loaded when this object was
	 * parsed, using the interval cache and the specified context.
	 * 
	 * @param context
	 *            Used to load intervals that are not in the cache.
	 */
	public synchronized void resolveIntervals(LighthouseContext context) {
		// Ids are looked up in the interval cache first, then loaded through the context.
		IntervalResolver resolver = new BasicIntervalResolver(_registry.getIntervalCache(), context);
		for (ListIterator iterator = _timeScalesPendingResolution.listIterator(); 
		iterator.hasNext();) {
			Element e = (Element) iterator.next();
			TrackedEventsForTimeScale eventsForScale = new TrackedEventsForTimeScale(e, resolver, _serverInstanceId);
			TimeScale timeScale = eventsForScale.getTimeScale();

			// An element whose scale id isn't in the registry gives a null scale and is dropped
			// with its intervals.
			if (timeScale != null) {
				_trackedEventsByTimeScaleId.put(timeScale.getUniqueName(), eventsForScale);
			}
			
			// The element is removed even when dropped, so checkFullyResolved passes once this
			// loop finishes.
			iterator.remove();
		}
	}

	public List listQueryableAttributes() {
		List qattrs = super.listQueryableAttributes();
		qattrs.add(Attribute.SERVER_INSTANCE_ID);
		return qattrs;
	}

	protected WSAttribute getAttributeValues(String attrName) {
		WSAttribute wsa = null;

		if (attrName != null) {
			Attribute attr = Attribute.findAttribute(attrName);
			// Only the server instance id is answered here. A null name returns null.
			if (Attribute.SERVER_INSTANCE_ID == attr) {
				wsa = new WSAttribute(Attribute.SERVER_INSTANCE_ID,
						getServerInstanceId());
			} else if (wsa == null) {
				wsa = super.getAttributeValues(attrName);
			}
		}

		return wsa;
	}

	/** XML attributes */
	public static final String ATT_SERVER_INSTANCE_ID = Attribute.SERVER_INSTANCE_ID.getName();

	public static final String ATT_REGISTRY_ID = "registryId";

	public Type getType() {
		return Type.TRACKED_EVENTS_FOR_SERVER;
	}

	protected void addSubclassAttributes(StringBuffer b) {
		AssertUtil.assertNonNull(_serverInstanceId);
		XmlUtil.addAttribute(b, ATT_SERVER_INSTANCE_ID, _serverInstanceId);
		XmlUtil.addAttribute(b, ATT_REGISTRY_ID, _registry.getName());
	}

	protected synchronized void addSubclassElements(StringBuffer b) {
		for (Iterator iterator = _trackedEventsByTimeScaleId.values().iterator(); iterator.hasNext();) {
			TrackedEventsForTimeScale eventsForScale = (TrackedEventsForTimeScale) iterator.next();

			// Ids that failed to resolve earlier are retried before writing. Ids that still fail
			// stay in the unresolved set and are written anyway, so they survive the round trip.
			IntervalResolver resolver = new BasicIntervalResolver(
					_registry.getIntervalCache(), _registry.getContext());
			eventsForScale.loadUnresolvedIntervals(resolver);

			eventsForScale.toXml(b, 0);
		}

		// Elements not yet resolved are written back unchanged, so saving before resolveIntervals
		// keeps their interval ids.
		for (Iterator iterator = _timeScalesPendingResolution.iterator(); iterator.hasNext();) {
			Node node = (Node) iterator.next();
			XmlUtil.serialize(b, node);
			b.append("\n");
		}
	}

	protected void parseSubclassAttributes(Element e) throws GarrefenException {
		_serverInstanceId = XmlUtil.getAttribute(e, ATT_SERVER_INSTANCE_ID);

		String registryName = XmlUtil.getAttribute(e, ATT_REGISTRY_ID);
		// registryId holds the registry name written by addSubclassAttributes.
		_registry = Registry.getRegistry(registryName);
		// Required to be able to resolve the time scale
		_registry.setAsThreadLocal();
	}

	/**
	 * We can't actually resolve the array of Intervals or else we'll try to
	 * resolve an Interval, which will try to resolve this object, etc.
	 * Therefore, we store all of the interval id's and resolve them only when
	 * necessary.
	 */
	protected void parseSubclassElements(Element e) throws GarrefenException {
		for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
			if (TrackedEventsForTimeScale.ELEMENT.equals(child.getTagName())) {
				// The deep clone keeps a full copy of the subtree for later resolution.
				_timeScalesPendingResolution.add(child.cloneNode(true));
			}
		}
	}

	/**
	 * Cull expired intervals by scale.
	 */
	void cullExpiredIntervals() {
		// Only in-memory intervals change here. The ids returned for deletion are discarded.
		prepareScalesForSerialization();
	}

	/**
	 * Preparing for serialization prunes expired intervals using the TimeScale
	 * expiration and renames intervals where required.
	 * 
	 * @return a list of ID's of intervals that are no longer needed in the
	 *         database
	 */
	private List prepareScalesForSerialization() {
		final String METHOD = "prepareScalesForSerialization";

		List intervalIdsToDelete = new ArrayList();
		for (Iterator iterator = _trackedEventsByTimeScaleId.values()
				.iterator(); iterator.hasNext();) {
			TrackedEventsForTimeScale scale = (TrackedEventsForTimeScale) iterator
					.next();
			Collection idsToDelete = scale.prepareForSerialization();

			if (TRACE.level2(METHOD) && idsToDelete != null
					&& !idsToDelete.isEmpty()) {
				TRACE.info(METHOD, "will remove {0} intervals from scale {1}",
						new Integer(idsToDelete.size()), scale.getTimeScale());
			}

			// Ids from all scales are merged into one list that checkIn deletes after this object
			// is stored.
			intervalIdsToDelete.addAll(idsToDelete);
		}

		return intervalIdsToDelete;
	}

	private void checkInIntervals(LighthouseContext context)
			throws GarrefenException {
		final String METHOD = "checkInIntervals";

		for (Iterator iterator = _trackedEventsByTimeScaleId.values()
				.iterator(); iterator.hasNext();) {
			TrackedEventsForTimeScale scale = (TrackedEventsForTimeScale) iterator
					.next();
			List intervals = scale.getIntervals();
			for (int i = 0; i < intervals.size(); i++) {
				TrackedEventsForInterval interval = (TrackedEventsForInterval) intervals.get(i);
				checkInInterval(context, interval);
			}

			TRACE.info2(METHOD,
					"Number of intervals written for server {0}, scale {1}: {2}",
					getServerInstanceId(), scale.getTimeScale(), new Integer(
							intervals.size()));
		}
	}

	private void checkInInterval(LighthouseContext context, TrackedEventsForInterval interval) throws GarrefenException {
		IntervalCache intervalCache = _registry.getIntervalCache();
		// An interval already cached under its current name is treated as stored and skipped. If
		// checkinObject throws, the cache is left untouched and the next check-in tries again.
		if (!intervalCache.containsAsNamed(interval)) {
			context.checkinObject(interval, getOpts());
			
			intervalCache.put(interval);
		}
	}

	private void deleteInterval(LighthouseContext context, String id) throws GarrefenException {
		// The store is updated before the cache, so a failed delete leaves the cache entry in
		// place.
		context.deleteObject(Type.TRACKED_EVENTS_FOR_INTERVAL, id, getOpts());
		_registry.getIntervalCache().removeByUniqueId(id);
	}

	private static class BasicIntervalResolver implements IntervalResolver {
		private final IntervalCache _cache;

		private final LighthouseContext _context;

		public BasicIntervalResolver(IntervalCache cache,
				LighthouseContext context) {
			_cache = cache;
			_context = context;
		}

		public TrackedEventsForInterval resolveIntervalFromId(String uniqueId)
				throws GarrefenException {
			final String METHOD = "resolveIntervalFromId";

			TrackedEventsForInterval interval;

			// On a cache miss, getObjectIfExists is consulted. A null result is logged and
			// returned, and the caller drops that id.
			interval = _cache.get(uniqueId);
			if (interval == null) {
				interval = (TrackedEventsForInterval) _context
						.getObjectIfExists(
								Type.TRACKED_EVENTS_FOR_INTERVAL,
								uniqueId);
				if (interval != null) {
					_cache.put(interval);
				} else {
					TRACE.info1(METHOD, "Interval {0} could not be resolved.",
							uniqueId);
				}
			}

			return interval;
		}
	}

	/**
	 * Returns a map of opts to use to perform operations on the registry. If
	 * the registry does not have a user associated with it (e.g. if this
	 * registry was programmatically constructed), then return a basic user
	 * binding for this context. Otherwise, do not return opts at all
	 * (i.e. return null).
	 * 
	 * The map is kept in _userOpts so that it is only created once.
	 */
	private Map getOpts() {
		// Options are only built when the context has no user; otherwise null is returned. They
		// are built once. For example, registry "main" gets user "tracked-events-main".
		if (getRegistry().getContext().getUser() == null && _userOpts == null) {
			_userOpts = new HashMap();

			String name = getRegistry().getName();
			_userOpts.put("user", "tracked-events-" + name);
		}

		return _userOpts;
	}

	private Map getCheckoutOpts() {
		// This map is built on the first call and reused afterwards.
		if (_checkoutOpts == null) {
			Map opts = getOpts() != null ? new HashMap(getOpts()) : null;
			if (opts == null) {
				opts = new HashMap();
			}

			opts.put("allowNotFound", Boolean.TRUE);

			_checkoutOpts = opts;
		}

		return _checkoutOpts;
	}
}
