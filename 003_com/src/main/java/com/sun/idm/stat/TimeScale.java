package com.sun.idm.stat;

import com.garrefen.object.GenericObject;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * A tracked event's data are organized by time.
 * Raw data is saved for ranges of time according to a TimeScale.
 * A Timescale defines:
 * - where intervals are located in time (via a base date),
 * - how long each interval lasts (via a calendar field and number of calendar fields in each interval),
 * - the total length of time to retain (via a calendar field and number of calendar fields to retain).
 *
*/
public class TimeScale implements Comparable {
	// For CVS.
	public static final String code_id = "$Id: TimeScale.java,v 1.12 2008/11/05 21:58:28 devuser Exp $";

    private final String _uniqueName;

    /**
     * Always true for this constructor; only the GenericObject form can disable collection.
     */
    private final boolean _isCollectionEnabled;

    private final Date _baseDate;
	private final TimeZone _timeZone;
    private final String _labelDateFormat;
	
	/**
	 * A java.util.Calendar field constant. Each interval spans _intervalDuration units of it,
	 * counted from _baseDate. _intervalDuration must be positive, or no boundary's next boundary
	 * lies after it and the boundary search never ends.
	 */
	private final int _intervalCalendarField;
	private final int _intervalDuration;

	private final int _retentionCalendarField;
	private final int _retentionDuration;

	/**
	 * Used only for optimization: the most recently found interval start, used as the starting point of the next search.
	 */
	private Date _hintDate;


    public TimeScale(String uniqueId,
					 Date baseDate,
					 TimeZone timeZone,
                     String labelDateFormat,
					 int intervalCalendarField,
					 int intervalDuration,
					 int retentionCalendarField,
					 int retentionDuration ) {
        _uniqueName = uniqueId;
        _isCollectionEnabled = true;
        _baseDate = baseDate;
		_timeZone = timeZone;
        _labelDateFormat = labelDateFormat;
		_intervalCalendarField = intervalCalendarField;
		_intervalDuration = intervalDuration;
		_retentionCalendarField = retentionCalendarField;
		_retentionDuration = retentionDuration;

		// The base date is a boundary by definition, so it is a valid first hint.
		_hintDate = _baseDate;
    }

    /**
     * The name that will be used to identify this TimeScale to users.
     * @return The name that will be used, and must be unique.
     */
    public String getUniqueName() {
        return _uniqueName;
    }

    /**
     * Whether data collection should be performed for this time scale.
     * @return true if data is collected for this time scale.
     */
    public boolean isCollectionEnabled() {
        return _isCollectionEnabled;
    }

    /**
     * The Java date format to use when labelling a date in this TimeScale.
     */
	public String getLabelDateFormat() {
		return _labelDateFormat;
	}

	public Date getBaseDate() {
		return _baseDate;
	}

	/**
	 * Get the start date for the interval with its lower boundary that includes the given date.
	 * @param when The date contained within the desired interval.
	 * @return The start date for the interval with its lower boundary that includes the given date.
	 */
	public synchronized Date getIntervalStartContaining(final Date when) {
		// Make sure the date is in bounds.
		AssertUtil.assertTrue(_baseDate.before(when) || _baseDate.equals(when));

		// Walk along an exponential stride.
		final Date intervalStart = getLowerBoundaryContaining(when, _hintDate, 1);
		// Synchronized because _hintDate is read and replaced here. Successive nearby dates then
		// start their search next to the answer, usually finishing in one step.
		_hintDate = intervalStart;
		return intervalStart;
	}

	/**
	 * Get the end date for the interval with its lower boundary that includes the given date.
	 * @param when The date contained within the desired interval.
	 * @return The end date for the interval with its lower boundary that includes the given date.
	 */
	public Date getIntervalEndContaining(final Date when) {
		// Make sure the date is in bounds.
		AssertUtil.assertTrue(_baseDate.before(when) || _baseDate.equals(when));

        // The end equals the next interval's start and is exclusive: a date exactly on a boundary
        // belongs to the later interval.
        return getNextBoundary(getIntervalStartContaining(when));
	}

	/**
	 * Get the earliest date that an interval containing from should contain to be retained by this time scale's retention period.
	 * @param from The latest date that should be retained.
	 * @return The earliest date that an interval containing from should contain to be retained by this time scale's retention period.
	 */
	public Date getEarliestDateToRetainFrom(final Date from) {
		final Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeZone(_timeZone);
		calendar.setTime(from);
		// Calendar arithmetic in the scale's time zone. For example, from the 10th with 7 units of
		// DAY_OF_MONTH, the result is the 3rd at the same local time.
		calendar.add(_retentionCalendarField, -_retentionDuration);
		return calendar.getTime();
	}

    public String toString() {
        return getUniqueName();
    }

	public TimeZone getTimeZone() {
		return _timeZone;
	}

	/**
	 * Compare based on interval, then retention.
	 * @param o
	 * @return
     */
	public int compareTo(final Object o) {
		// Only interval and retention take part, so scales with different names, base dates or
		// time zones can compare as 0.
		final TimeScale that = (TimeScale)o;

		if (_intervalCalendarField!=that._intervalCalendarField) {
			// Reversed because Calendar constants grow as units get finer (YEAR 1, MONTH 2,
			// DAY_OF_MONTH 5, HOUR_OF_DAY 11, MINUTE 12). Finer intervals therefore sort first,
			// then shorter durations.
			return that._intervalCalendarField - _intervalCalendarField;
		}
		if (_intervalDuration!=that._intervalDuration) {
			return _intervalDuration - that._intervalDuration;
		}

		if (_retentionCalendarField!=that._retentionCalendarField) {
			return that._retentionCalendarField - _retentionCalendarField;
		}
		return _retentionDuration - that._retentionDuration;
	}

	/**
	 * Get the boundary for the start of the interval containing the given date.
	 * Starting from a known boundary, this method walks toward the given date along an exponential stride
	 * whose length is multiplied by two for each call, restarting with a stride of one in the opposite
	 * direction when it overshoots.
	 * @param when The date whose boundary is desired.
	 * @param knownBoundary A known boundary, either below or above the given date.
	 * @param intervalMultiplier The stride.  Must be nonzero.  Negative values walk backwards.
     */
	private Date getLowerBoundaryContaining(Date when, Date knownBoundary, long intervalMultiplier) {
		// For example, from boundary 0 to the interval starting at 10, it visits 1, 3, 7, 15, 14,
		// 12, 8, 9, 11, 10. Each step is a recursive call.
		Date ret = null;

		// Intervals are half-open: [boundary, next boundary).
		if ((knownBoundary.before(when) || knownBoundary.equals(when)) && getNextBoundary(knownBoundary).after(when)) {
			ret = knownBoundary;
		} else {
			if (knownBoundary.after(when)) {
				if (intervalMultiplier>0) {
					ret = getLowerBoundaryContaining(when, knownBoundary, -1);
				} else {
					ret = getLowerBoundaryContaining(
							when, getNextBoundary(knownBoundary, intervalMultiplier), getNextMultiplier(intervalMultiplier));
				}
			} else {
				if (intervalMultiplier<0) {
					ret = getLowerBoundaryContaining(when, knownBoundary, 1);
				} else {
					long nextMultiplier = getNextMultiplier(intervalMultiplier);
					ret = getLowerBoundaryContaining(
							when, getNextBoundary(knownBoundary, intervalMultiplier), nextMultiplier);
				}
			}
		}
		return ret;
	}

	/**
	 * Get the boundary for the immediate next interval after the interval with the given boundary.
	 * @param boundary
	 * @return
     */
	private Date getNextBoundary(Date boundary) {
		return getNextBoundary(boundary, 1);
	}

	/**
	 * Get the boundary that lies the interval length multiplied by multiplier away from the given boundary.
	 * Numbers larger and smaller than zero are both valid.
	 * @param boundary
	 * @param multiplier
	 * @return
     */
	private Date getNextBoundary(Date boundary, long multiplier) {
		// Computed in the scale's time zone so day and month boundaries follow local time,
		// including daylight saving shifts.
		final Calendar boundaryCalendar = GregorianCalendar.getInstance(_timeZone);
		boundaryCalendar.setTime(boundary);

		// Calendar.add takes an int, so add a long amount in int-sized steps.
		addSafely(boundaryCalendar, _intervalCalendarField, multiplier*_intervalDuration);

		return boundaryCalendar.getTime();
	}

	private long getNextMultiplier(final long multiplier) {
		// Doubling keeps the sign, so a backward walk keeps going backward.
		return multiplier * 2;
	}

	private void addSafely(final Calendar calendar, final int field, final long amount) {
		// An amount of 0 adds nothing. For example, 5000000000 is added as 2147483647, 2147483647,
		// then 705032706.
		long remainingAbsAmount = Math.abs(amount);

		// Set sign which is used for all multiples.
		final int sign = (amount>0) ? 1 : -1;
		int fractionalAmount;
		while (remainingAbsAmount>0) {
			fractionalAmount = (int)Math.min(Integer.MAX_VALUE, remainingAbsAmount);
			calendar.add(field, sign*fractionalAmount);

			remainingAbsAmount -= fractionalAmount;
		}
	}

	// 
	// Serialization.
	//

	// GenericObject keys.
	// Name of attribute w/in GenericObject that uniquely identifies the object.
	public static final String UNIQUE_ID_ATTR   = "uniqueID";
	/**
	 * Optional: not in REQUIRED_ATTRS, and absence means enabled.
	 */
	public static final String IS_ENABLED_ATTR  = "enableCollection";
 	public static final String BASE_DATE_ATTR   = "baseDate";
	public static final String TIME_ZONE_ATTR   = "timeZone";
	private static final String INTERVAL_CALENDAR_FIELD_ATTR = "intervalCalendarField";
	private static final String INTERVAL_DURATION_ATTR       = "intervalDuration";
	private static final String RETENTION_CALENDAR_FIELD_ATTR= "retentionCalendarField";
	private static final String RETENTION_DURATION_ATTR      = "retentionDuration";
	private static final String LABEL_DATE_FORMAT_ATTR = "labelDateFormat";

	private static final List REQUIRED_ATTRS = ListUtil.list(new String[]{UNIQUE_ID_ATTR,
														BASE_DATE_ATTR, TIME_ZONE_ATTR,
														INTERVAL_CALENDAR_FIELD_ATTR, INTERVAL_DURATION_ATTR,
														RETENTION_CALENDAR_FIELD_ATTR, RETENTION_DURATION_ATTR,
							                            LABEL_DATE_FORMAT_ATTR});
	/**
	 * Create a new TimeScale from the given GenericObject.
	 * @param genericObject The GenericObject containing the attributes for this TimeScale.
	 * @throws com.garrefen.util.GarrefenException If construction fails for any reason.
	 */
	public TimeScale(GenericObject genericObject) throws GarrefenException {
		// All missing attributes are found before any is read, so one exception lists them
		// together.
		Set missingKeys = new HashSet(REQUIRED_ATTRS);
		missingKeys.removeAll(genericObject.keySet());
		if (!missingKeys.isEmpty()) {
			throw new GarrefenException("Cannot construct TimeScale because the following attributes are missing: " +
									   missingKeys +
									   " in\n" + genericObject.toXml());
		}
		_uniqueName = genericObject.getString(UNIQUE_ID_ATTR);

        if (genericObject.get(IS_ENABLED_ATTR)== null) {
            // Collection is enabled when the attribute is absent.
            _isCollectionEnabled = true;
        } else {
            _isCollectionEnabled = genericObject.getBoolean(IS_ENABLED_ATTR);
        }

		_baseDate = genericObject.getDate(BASE_DATE_ATTR);
		// TimeZone.getTimeZone returns GMT for an unrecognized ID rather than failing.
		_timeZone = TimeZone.getTimeZone(genericObject.getString(TIME_ZONE_ATTR));
		_labelDateFormat = genericObject.getString(LABEL_DATE_FORMAT_ATTR);

		// Interval attributes.
		_intervalCalendarField = calendarFieldByName(genericObject.getString(INTERVAL_CALENDAR_FIELD_ATTR));
		_intervalDuration = genericObject.getInt(INTERVAL_DURATION_ATTR);

		// Retention attributes.
		_retentionCalendarField = calendarFieldByName(genericObject.getString(RETENTION_CALENDAR_FIELD_ATTR));
		_retentionDuration = genericObject.getInt(RETENTION_DURATION_ATTR);

		// Same starting hint as the other constructor.
		_hintDate = _baseDate;
	}

	/**
	 * Get a GenericObject to represent this TimeScale.
	 * @return a GenericObject to represent this TimeScale.
     */
	public GenericObject toGenericObject() throws GarrefenException {
            GenericObject genericObject = new GenericObject();
            genericObject.put(UNIQUE_ID_ATTR,   _uniqueName);
            genericObject.put(IS_ENABLED_ATTR,  _isCollectionEnabled);
            genericObject.put(BASE_DATE_ATTR,   _baseDate);
            // Stored by ID so it reads back through TimeZone.getTimeZone.
            genericObject.put(TIME_ZONE_ATTR,   _timeZone.getID());
            genericObject.put(LABEL_DATE_FORMAT_ATTR,   _labelDateFormat);
            // Calendar has several static int constants with equal values (MONTH and MARCH are
            // both 2), so the name written may differ from the one configured. It still resolves
            // back to the same value.
            genericObject.put(INTERVAL_CALENDAR_FIELD_ATTR, calendarNameByField(_intervalCalendarField));
            genericObject.put(INTERVAL_DURATION_ATTR,       _intervalDuration);
            genericObject.put(RETENTION_CALENDAR_FIELD_ATTR,calendarNameByField(_retentionCalendarField));
            genericObject.put(RETENTION_DURATION_ATTR,      _retentionDuration);
		return genericObject;
	}

	/**
	 * Get the int value of a static int field in java.util.Calendar.
	 * @param fieldName The name of the field.
	 * @return The int value of the field.
	 * @throws com.garrefen.util.GarrefenException If fieldName is invalid.
     */
	private static int calendarFieldByName(String fieldName) throws GarrefenException {
		try {
			final Field field = java.util.Calendar.class.getField(fieldName);
			return field.getInt(null);
		} catch (java.lang.Exception e) {
			throw new GarrefenException(fieldName + " is not a valid Calendar field name.");
		}
	}

	/**
	 * Get the name of the static int field in java.util.Calendar whose value equals fieldValue.
	 * @param fieldValue The value of the field whose name is desired.
	 * @return The name of the static int field in java.util.Calendar whose value equals fieldValue.
	 * @throws com.garrefen.util.GarrefenException If fieldValue is invalid.
     */
	private static String calendarNameByField(int fieldValue) throws GarrefenException {
		try {
			final Field[] fields = java.util.Calendar.class.getFields();
			int value;
			for (int i=0; i<fields.length; i++) {
				final Field field = fields[i];
				if (isStaticIntField(field)) {
					value = field.getInt(null);
					if (value==fieldValue) {
						return field.getName();
					}
				}
			}
		} catch (java.lang.Exception e) {
		}
		// Reached when no constant matches or reflection fails.
		throw new GarrefenException(fieldValue + " is not a valid Calendar field value.");
	}

	/**
	 * Return whether the given Field represents a static int.
	 * @param field
	 * @return whether the given Field represents a static int.
     */
	private static boolean isStaticIntField(Field field) {
		// The static check is needed because getInt(null) fails on an instance field.
		return (field.getType().equals(Integer.TYPE) && ((field.getModifiers() & Modifier.STATIC) != 0));
	}
}
