package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TableGenerator is used to generate tables of tracked event data.
 *   
 */
public class TableGenerator {
	// For CVS.
	public static final String code_id = "$Id: TableGenerator.java,v 1.9 2008/11/05 21:58:28 devuser Exp $";

	// For tracing.
    public static final String CLASS = "com.sun.idm.stat.CollectedData";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * The earliest date to include when generating a table.
     */
    public static final Date START_OF_TIME = new Date(0);

    /**
     * The latest date to include when generating a table.
     */
    public static final Date END_OF_TIME = new Date(Long.MAX_VALUE);

    /**
     * The _scaleCountsByMs value used to indicate that counts should not be scaled.
     */
    public static final long NO_COUNT_SCALING = 0;
	
    private final TrackedEventDescription _trackedEventDescription;
	private final TimeScale _timeScale;
	private final MetricType _metric;
	private final List<String> _dimensionsToRetain;
	/**
	 * A dimension absent from this map is not filtered. A dimension present keeps only the listed
	 * values, so an empty list excludes every value.
	 */
	private final Map<String, List<String>> _dimensionValuesToInclude;

	/**
	 *  Whether to scale counts by _scaleCountsByMs.
	 */
	private final boolean _doScaleCounts;

	/**
	 * Whether to do a per-interval scaling of counts.  If false, do a per-table scaling.
	 */
	private final boolean _doScaleCountsIncrementally;
    /**
     * Zero or negative disables scaling; see NO_COUNT_SCALING.
     */
    private final long _scaleCountsByMs;

    /**
     * Both bounds are compared against each interval's start date only, and both are inclusive.
     */
    private final Date _startTime;
	private final Date _endTime;

	/**
	 * The earliest date seen in the most recently generated table.
     */
	private Date _earliestDateInTable = END_OF_TIME;

	/**
	 * The latest date seen in the most recently generated table.
     */
	private Date _latestDateInTable = START_OF_TIME;

    public TrackedEventDescription getTrackedEventDescription() {
		return _trackedEventDescription;
	}

	public TimeScale getTimeScale() {
		return _timeScale;
	}

	public MetricType getMetricType() {
		return _metric;
	}


	public List<String> getDimensions() {
		return ListUtil.newUnmodifiableList(_dimensionsToRetain);
	}

	/**
	 * Constructor.
	 * @param description
	 * @param timeScale
	 * @param metric
	 * @param dimensionsToRetain
	 * @param dimensionValuesToInclude
	 * @param scaleCountsByMs
	 * @param startTime
	 * @param endTime
	 */
	public TableGenerator(TrackedEventDescription description,
                          TimeScale timeScale,
						  MetricType metric,
						  List<String> dimensionsToRetain,
						  Map<String, List<String>> dimensionValuesToInclude,
						  long scaleCountsByMs,
						  Date startTime,
						  Date endTime) {
		_trackedEventDescription = description;
		_timeScale = timeScale;
		_metric = metric;
		// dimensionsToRetain must not be null; only dimensionValuesToInclude is treated as empty
		// when null.
		_dimensionsToRetain = Collections.unmodifiableList(dimensionsToRetain);
		_dimensionValuesToInclude = Collections.unmodifiableMap(ListUtil.nullAsEmpty(dimensionValuesToInclude));
		_scaleCountsByMs = scaleCountsByMs;
		_doScaleCounts = (_scaleCountsByMs > 0);
		// With the time dimension retained, each cell holds a single interval, so it can be scaled
		// by that interval's length. Without it, cells merge intervals, and scaling waits for the
		// table-wide pass below.
		_doScaleCountsIncrementally = (_doScaleCounts && dimensionsToRetain.contains("TRACKED_EVENT_DIMENSION_TIME"));
		_startTime = (startTime == null) ? START_OF_TIME : startTime;
		_endTime = (endTime == null) ? END_OF_TIME : endTime;
	}

	/**
	 * Generate a table using the given TimeScale, dimensions, and dimension values.
	 * @param events
	 * @return the generated table
     */
	public MultiDimensionalTable generate(TrackedEventsForDeployment events) {
		final String METHOD = "generate";
        // Reset on every call so the getters report only this table's range. These fields are
        // shared by all generate calls on one instance.
        _earliestDateInTable = END_OF_TIME;
        _latestDateInTable = START_OF_TIME;

        MultiDimensionalTable table = new MultiDimensionalTable(_dimensionsToRetain);

		final List eventsForServers = events.getEventsForServers();
        // Stays null when no event data passes the filters; the value column label is then left
        // unset.
        TrackedEventDescription description = null;
        final String timeScaleId = _timeScale.getUniqueName();
        final String trackedEventDescriptionId = _trackedEventDescription.getUniqueName();
        for (int i=0; i<eventsForServers.size(); i++) {
            final TrackedEventsForServer eventsForServer = (TrackedEventsForServer)eventsForServers.get(i);
            final String serverId = eventsForServer.getServerInstanceId();
            // Ensure only data for desired server instances are included.
            if (!isIncluded("TRACKED_EVENT_DIMENSION_SERVER_INSTANCE", serverId)) {
                // Data is not for one of the server instances we want, so skip.
                continue;
            }

			// These events include data for all TimeScales, we need one specific one.
			final Map eventsByTimeScaleId = ListUtil.nullAsEmpty(eventsForServer.getEventsByTimeScaleId());
            final TrackedEventsForTimeScale eventsForTimeScale = (TrackedEventsForTimeScale)eventsByTimeScaleId.get(timeScaleId);
            if (eventsForTimeScale==null) {
                TRACE.info1(METHOD, "Server instance " + serverId + " does not have data for TimeScale " + timeScaleId);
                continue;
            }

            final List intervals = eventsForTimeScale.getIntervals();
            for (int j=0; j<intervals.size(); j++) {
                final TrackedEventsForInterval interval = (TrackedEventsForInterval)intervals.get(j);

				final Date start = interval.getStartDate();

				// Ensure time is within desired range.
				if (start.before(_startTime)) {
                    continue;
                }
				if (start.after(_endTime)) {
					continue;
				}

				// Determine the count scale factor for the data in this interval.
				double scaleFactor = 1.0;
				if (_doScaleCountsIncrementally) {
					// Used only when the table retains the time dimension: scale by each interval's own length.
					long duration = Math.max(1, interval.getDurationMs());
					scaleFactor = (double)_scaleCountsByMs / duration;
				}

				// The range covers every interval that passes the time filter, even if none of its
				// data passes the dimension filters.
				final Date startDate = interval.getStartDate();
				if (startDate.before(_earliestDateInTable)) {
					_earliestDateInTable = startDate;
				}
				final Date endDate = interval.getEndDate();
				if (endDate.after(_latestDateInTable)) {
					_latestDateInTable = endDate;
				}

				final CollectedData allData = interval.getCollectedData();
                final Collection dataForEvent = allData.getDatasByEventName(trackedEventDescriptionId);
                Iterator it = dataForEvent.iterator();
                while (it.hasNext()) {
                    TrackedEventData eventData = (TrackedEventData)it.next();
                    if (!isIncluded(eventData)) {
                        continue;
                    }
                    // The key has one entry per retained dimension, so events differing only in
                    // dropped dimensions aggregate into the same cell.
                    updateCell(table, getMapKey(serverId, start, eventData.getTrackedEvent()), eventData, scaleFactor);
                    // The label follows the last included event's description.
                    description = eventData.getTrackedEvent().getTrackedEventDescription();
                }
            }
        }

		if (_doScaleCounts && (!_doScaleCountsIncrementally)) {
			// Do 2nd pass over entire table to scale count values by the total time span of the table.
			long totalDurationMS = getLatestDateInTable().getTime() - getEarliestDateInTable().getTime();
			long duration = Math.max(1, totalDurationMS);

			// For example, a table spanning 7200000 ms scaled by 3600000 gives a factor of 0.5.
			final double scaleFactor = (double)_scaleCountsByMs / duration;
			MultiDimensionalTable.TableCellVisitor visitor = new MultiDimensionalTable.TableCellVisitor() {
				public void visit(Map index, Object value) {
					TableCellValue cell = (TableCellValue)value;
					cell.scaleCounts(scaleFactor);
				}
			};
			table.visit(visitor);
		}

		if (description!=null) {
            table.setValueColumnLabel(getValueColumnLabel(description));
        }
        return table;
    }

	/**
	 * Get the earliest date seen in the most recently generated table.
	 * @return The earliest date seen in the most recently generated table.
	 */
	public Date getEarliestDateInTable() {
		// An identity check against the sentinel, which is held until a real date replaces it. It
		// returns the current time when no interval was seen.
		return (_earliestDateInTable==END_OF_TIME) ? (new Date()) : _earliestDateInTable;
	}

	/**
	 * Get the latest date seen in the most recently generated table.
	 * @return The latest date seen in the most recently generated table.
	 */
	public Date getLatestDateInTable() {
		return (_latestDateInTable==START_OF_TIME) ? (new Date()) : _latestDateInTable;
	}

    private String getValueColumnLabel(TrackedEventDescription description) {
        String ret = description.getValueUnits();
        if (_metric==MetricType.COUNT) {
            ret = description.getEventCountUnits();
        }
        else if (_metric==MetricType.HISTOGRAM){
            // HISTOGRAM joins the bucket names with commas, e.g. "0-10,10-100". Other metrics use
            // the value units.
            String label = "";
            List buckets = description.getNumericBucketNames();
            Iterator iterator = buckets.iterator();
            while (iterator.hasNext()) {
                String bucketLabel = iterator.next().toString();
                //We build up the Column header from the bucket names, comma separated
                label = label.concat(bucketLabel);
                if (iterator.hasNext()) {
                    label = label.concat(",");
                }
            }
            ret = label;

        }
        return ret;
    }

    /**
     * The first data for a key creates its cell. Only counts are scaled; values always use a
     * factor of 1.0.
     */
    private void updateCell(MultiDimensionalTable table, Map key, TrackedEventData data, double countScaleFactor) {
        TableCellValue value = (TableCellValue)table.getValue(key);
        if (value==null) {
            value = new TableCellValue(_metric);
            table.setValue(key, value);
        }
        value.aggregateFrom(data, countScaleFactor, 1.0);
    }

    private Map getMapKey(String serverId, Date intervalStart, TrackedEvent event) {
        Map key = new HashMap();
        Iterator iterator = _dimensionsToRetain.iterator();
        while (iterator.hasNext()) {
            String dimension = (String)iterator.next();
            Object dimensionValue;
            // Server and time values come from the enclosing loops. Every other retained dimension
            // must have a non-null value in the event.
            if (dimension.equals("TRACKED_EVENT_DIMENSION_SERVER_INSTANCE")) {
                dimensionValue = serverId;
            } else if (dimension.equals("TRACKED_EVENT_DIMENSION_TIME")) {
                dimensionValue = intervalStart;
            } else {
                dimensionValue = event.getDimensionValues().get(dimension);
                AssertUtil.assertNonNull(dimensionValue);
            }
            key.put(dimension, dimensionValue);
        }
        return key;
    }

    /**
     * Excluded if any one of the event's dimension values is filtered out. The server instance is
     * checked separately in generate.
     */
    private boolean isIncluded(TrackedEventData eventData) {
        boolean ret = true; // Assume included.
        Map valuesByDimension = eventData.getTrackedEvent().getDimensionValues();
        Set dimensions = valuesByDimension.entrySet();
        Iterator iterator = dimensions.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String dimension = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (!isIncluded(dimension, value)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

	/**
	 * Return whether the given value in the dimension should be included in the table.
	 * @param dimension
	 * @param dimensionValue
	 * @return whether the given value in the dimension should be included in the table.
	 */
	private boolean isIncluded(String dimension, String dimensionValue) {
		boolean ret = true; // Assume included.
		// Null means no restriction for this dimension.
		Collection includedForDim = (Collection)_dimensionValuesToInclude.get(dimension);
		if ((includedForDim != null) && (!includedForDim.contains(dimensionValue))) {
			ret = false;
		}
		return ret;
	}
	
}
