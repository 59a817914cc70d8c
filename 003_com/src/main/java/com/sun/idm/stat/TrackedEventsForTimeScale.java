package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Element;

/**
 * Holds all of the aggregate data collected for a single TimeScale.
 */
class TrackedEventsForTimeScale {
	public static final String code_id = "$Id: TrackedEventsForTimeScale.java,v 1.10 2008/11/05 21:58:28 devuser Exp $";

	public static final String CLASS = "com.sun.idm.stat.TrackedEventsForTimeScale";

	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	private TimeScale _timeScale;

	private String _serverInstanceId;

	/**
	 * Intervals are ordered only by start date. Two intervals with the same start compare equal,
	 * so the set keeps at most one per start, and adding a duplicate is a no-op.
	 */
	private SortedSet _intervals = new TreeSet(new IntervalComparator());

	/** Set of unresolved interval ids */
	private Set _unresolvedIntervalIds = new TreeSet();;

	public TrackedEventsForTimeScale(TimeScale timeScale, String serverInstanceId) {
		_timeScale = timeScale;
		_serverInstanceId = serverInstanceId;
	}
	
	public TrackedEventsForTimeScale(Element e, IntervalResolver resolver,
			String serverInstanceId) {
		_timeScale = parseTimeScale(e);
		_serverInstanceId = serverInstanceId;
		parseIntervals(e, resolver);
	}

	/**
	 * @param start
	 *            specifies the start of the range for which we are collecting
	 *            data. Note that this is *not* necessarily the same as the
	 *            start of the aggregated interval
	 * @param end
	 *            specifies the end of the range for which we are collecting
	 *            data. Note that this is *not* necessarily the same as the
	 *            end of the aggregated interval
	 */
	public synchronized void aggregate(CollectedData data, Date start, Date end) {
		// Equal start and end is allowed. A start after end fails the assertion.
		AssertUtil.assertTrue(start.compareTo(end) <= 0);

		TrackedEventsForInterval interval = getCurrentInterval(start, end);
		interval.updateEndDate(end);
		interval.aggregateDataFrom(data);
	}

	synchronized void setTimeScale(TimeScale timeScale) {
		// Only an instance with the same unique name may replace the current scale.
		AssertUtil.assertEqual(timeScale.getUniqueName(), _timeScale.getUniqueName());
		_timeScale = timeScale;
	}

	public TimeScale getTimeScale() {
		return _timeScale;
	}

	public synchronized Collection getIntervalIds() {
		return idsFromIntervals(_intervals);
	}

	/**
	 * Remove the expired intervals and rename the remaining intervals where
	 * required.
	 * 
	 * @return a list of unique ids that need to be deleted from the database as
	 *         a result of this call
	 */
	public synchronized List prepareForSerialization() {
		final String METHOD = "prepareForSerialization";

		List objectsToDelete = idsFromIntervals(removeExpiredIntervals());

		if (TRACE.level4(METHOD)) {
			TRACE.info(METHOD,
					"scale: {0}, number of objects to delete as a result of expiration: {1}",
					getTimeScale(), 
					objectsToDelete != null ? new Integer(objectsToDelete.size()) : new Integer(0));
		}

		for (Iterator iterator = _intervals.iterator(); iterator.hasNext();) {
			TrackedEventsForInterval interval = (TrackedEventsForInterval) iterator.next();
			
			// A non-null result is the previous stored name, whose object must be deleted.
			String oldName = interval.renameIfRequired();
			// If oldName isn't null, then we've got a name that we're going
			// to need to delete
			if (oldName != null) {
				objectsToDelete.add(oldName);
			}
		}

		if (TRACE.level3(METHOD)) {
			TRACE.info(METHOD,
					"scale: {0}, number of objects to delete: {1}",
					getTimeScale(), 
					objectsToDelete != null ? new Integer(objectsToDelete.size()) : new Integer(0));
		}

		return objectsToDelete;
	}

	public synchronized List getIntervals() {
		return new ArrayList(_intervals);
	}

	private synchronized List idsFromIntervals(Collection intervals) {
		List ids = new ArrayList();
		for (Iterator iterator = intervals.iterator(); iterator.hasNext();) {
			TrackedEventsForInterval interval = (TrackedEventsForInterval) iterator.next();
			ids.add(interval.getUniqueId());
		}
		return ids;
	}

	/**
	 * Remove all of the intervals that are expired according to the time scale.
	 * 
	 * @return a List containing the intervals that were removed from the set
	 *         of intervals
	 */
	private synchronized List removeExpiredIntervals() {
		final String METHOD = "removeExpiredIntervals";

		// Keep any interval that starts at or after the result of
		// getEarliestDateToRetainFrom.

		Date expiration = _timeScale.getEarliestDateToRetainFrom(new Date());
		// The probe starts at the cutoff, so intervals starting strictly before it expire. For
		// example, with a 10:00 cutoff, an interval starting at 09:00 expires and one starting at
		// 10:00 stays.
		SortedSet expired = _intervals.headSet(new SimpleDateRange(expiration, expiration));
		// The result is copied before clear, because headSet is a view and clearing it empties
		// that range of _intervals.
		List expiredToReturn = new ArrayList(expired);
		if (TRACE.level4(METHOD)) {
			TRACE.info(METHOD,
					"scale: {0}, retain entries after: {1}, number of intervals: {2}, number of expired intervals: {3}",
					getTimeScale(), DateFormat.getDateTimeInstance(
							DateFormat.MEDIUM, DateFormat.FULL).format(
							expiration), new Integer(_intervals.size()),
					new Integer(expired.size()));
		}
		expired.clear();
		if (TRACE.level3(METHOD) && expiredToReturn.size() > 0) {
			TRACE.info(METHOD,
					"number of intervals after removal: {0}",
					new Integer(_intervals.size()));
		}
		return expiredToReturn;
	}

	private TrackedEventsForInterval getCurrentInterval(Date start, Date end) {
		// Ensure that we don't have any intervals that end after end.
		removeIntervalsEndingAfter(end);

		Date midPoint = midPoint(start, end);

		if (_intervals.size() > 0) {
			TrackedEventsForInterval last = (TrackedEventsForInterval) _intervals.last();
			Date lastMaxEnd = _timeScale.getIntervalEndContaining(last.getStartDate());
			// The last interval is reused when the range doesn't start after it, or when the
			// midpoint falls before that interval's scale end. For example, on an hourly scale
			// with last at 10:00: for a range of 10:50–11:00, the midpoint is 10:55, so last is
			// reused. For a range of 10:58–11:20, the midpoint is 11:09, so a new interval starts
			// at 11:00.
			if (!start.after(last.getStartDate()) || midPoint.before(lastMaxEnd)) {
				return last;
			}
		}

		TrackedEventsForInterval current = new TrackedEventsForInterval(
				_timeScale.getIntervalStartContaining(midPoint), _serverInstanceId);
		_intervals.add(current);
		// An existing interval with the same start would make add a no-op and fail this check.
		AssertUtil.assertTrue(_intervals.last() == current);
		return current;
	}

	private Date midPoint(Date start, Date end) {
		// The difference is halved before adding, so the two millisecond values are never summed.
		// For example, start 1000 and end 4001 give 2500.
		return new Date(start.getTime() + (end.getTime() - start.getTime()) / 2);
	}

	private void removeIntervalsEndingAfter(Date end) {
		// tailSet is inclusive, so every interval whose start is at or after end is removed.
		SortedSet intervalsAfter = _intervals.tailSet(new SimpleDateRange(end,
				end));
		intervalsAfter.clear();
	}

	private static class SimpleDateRange implements DateRange {
		private final Date _start;
		private final Date _end;

		SimpleDateRange(Date start, Date end) {
			_start = start;
			_end = end;
		}

		public Date getStartDate() {
			return _start;
		}

		public Date getEndDate() {
			return _end;
		}
	}

	//
	// Interval Comparator used for ordering the intervals by start date
	//

	private static class IntervalComparator implements Comparator, Serializable {
		/**
		 * Only start dates are compared, so SimpleDateRange probes can be used with headSet and
		 * tailSet.
		 */
		public int compare(Object o1, Object o2) {
			Date startDate1 = ((DateRange) o1).getStartDate();
			Date startDate2 = ((DateRange) o2).getStartDate();
			return startDate1.compareTo(startDate2);
		}
	}

	//
	// Serialization
	//

	public String getElementName() {
		return ELEMENT;
	}

	public synchronized Collection toXml(StringBuffer b, int indent) {
		XmlUtil.addOpenStartTag(b, 0, getElementName());
		XmlUtil.addAttribute(b, ATT_TIME_SCALE_ID, _timeScale.getUniqueName());
		b.append(">\n");

		// Generate the unique ids of all of the intervals and append it to this
		// wrapper element.
		ArrayList allIntervalIds = new ArrayList();

		for (Iterator iterator = _intervals.iterator(); iterator.hasNext();) {
			TrackedEventsForInterval interval = (TrackedEventsForInterval) iterator
					.next();
			allIntervalIds.add(interval.getUniqueId());
		}
		// Unresolved ids are written too, so a failed lookup doesn't lose them on save.
		allIntervalIds.addAll(_unresolvedIntervalIds);

		// parseIntervals reverses this with uncompressFromString and expects a List of String ids.
		b.append(Util.compressToString(allIntervalIds)).append("\n");
		XmlUtil.addEndTag(b, indent, getElementName());

		// Return all of the resolved intervals
		return new ArrayList(_intervals);
	}

	/**
	 * @return the time scale associated with this element, looked up in the
	 *         thread-local Registry.
	 */
	private TimeScale parseTimeScale(Element e) {
		String timeScaleId = XmlUtil.getAttribute(e, ATT_TIME_SCALE_ID);
		Registry registry = Registry.getThreadLocal();
		// The thread-local registry must already be set, as parseSubclassAttributes of the server
		// does.
		return registry.getTimeScale(timeScaleId);
	}

	/**
	 * Parse the unique ids of all of the intervals. Then, resolve these IDs
	 * using the passed in resolver.
	 */
	private void parseIntervals(Element wrapper, IntervalResolver resolver) {
		final String METHOD = "parseIntervals";

		String encodedIntervals = XmlUtil.getContent(wrapper);
		List intervalIds = null;
		try {
			// A decode failure is logged and treated as an empty list of intervals.
			intervalIds = (List) Util.uncompressFromString(encodedIntervals);
		} catch (Exception e) {
			TRACE.info1(METHOD, "Caught error when decoding intervals", e);
			TRACE.caught1(METHOD, e);
		}
		intervalIds = ListUtil.nullAsEmpty(intervalIds);

		for (int i = 0; i < intervalIds.size(); i++) {
			String intervalId = (String) intervalIds.get(i);
			resolveInterval(intervalId, resolver);
		}
	}

	/**
	 * Load any unresolved intervals using the specified resolver.
	 */
	synchronized void loadUnresolvedIntervals(IntervalResolver resolver) {
		// The ids are copied because resolveInterval removes from the set during this loop.
		List unresolved = new ArrayList(_unresolvedIntervalIds);
		for (int i = 0; i < unresolved.size(); i++) {
			String id = (String) unresolved.get(i);
			resolveInterval(id, resolver);
		}
	}

	/**
	 * Resolve the interval with the specified id by calling the resolver.
	 */
	private void resolveInterval(String id, IntervalResolver resolver) {
		final String METHOD = "resolveInterval";
		try {
			TrackedEventsForInterval interval = null;

			interval = resolver.resolveIntervalFromId(id);

			// A null result drops the id for good; it is not retried.
			if (interval != null) {
				_intervals.add(interval);
			}

			// Always remove this interval from the unresolved set, so that we
			// don't continue to try to resolve it.
			_unresolvedIntervalIds.remove(id);
		} catch (Exception e) {
			TRACE.info1(METHOD, "Caught error when resolving " + id);
			TRACE.caught1(METHOD, e);
			// A thrown error keeps the id, so the next load or save retries it.
			_unresolvedIntervalIds.add(id);
		}
	}

	// XML related constants

	public static final String ELEMENT = "TrackedEventsForTimeScale";

	public static final String ATT_TIME_SCALE_ID = "timeScaleId";

	public static final String EL_INTERVAL_ID_DEPRECATED = "IntId";

	public static final String ATT_INTERVAL_ID_DEPRECATED = "id";
}
