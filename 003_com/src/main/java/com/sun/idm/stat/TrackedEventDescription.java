/*
 * Holds the fixed configuration of one kind of tracked event: its name, units, which metrics it
 * exposes, histogram bucket boundaries and names, and the dimensions it can be split by. The
 * constructor stores the inputs, derives the supported metrics from the three expose flags, and
 * then runs validate, so a description that breaks a rule is never returned. fromGenericObject and
 * toGenericObject convert between this class and a GenericObject using the same attribute keys,
 * storing bucket boundaries as strings. createTrackedEvent builds events that refer back to this
 * description and returns the cached canonical instance, and equality rests on the unique name
 * alone.
 */
package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The TrackedEventDescription represents the static configuration for describing
 * a tracked event.  For example, this might describe an action that has an
 * elapsed time dimension and a completion status dimension.
 *
 */
public class TrackedEventDescription {

    //
    // Static data for this class/file
    //

    public static final String code_id =
        "$Id: TrackedEventDescription.java,v 1.15 2008/11/05 21:58:28 devuser Exp $";
    public final static String CLASS = "com.sun.idm.stat.TrackedEventDescription";

    /**
     * Used only by the constructor, to log when a description is being created and when creation
     * has finished.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //
    // Instance data for this class
    //

    private final String _uniqueName;
    private final String _description;
    private final boolean _exposeEventCount;
    private final String _eventCountUnits;
    private final boolean _exposeValue;
    private final String _valueUnits;
    private final boolean _exposeValueBuckets;
    /**
     * Sorted cut points for the value histogram. TrackedEventData reads this array to size its
     * counts at length N+1 and to place each value, and the getter hands out this same array.
     */
    private final double[] _numericBucketBoundaries;
    private final List<String> _numericBucketNames;
    /**
     * Derived in the constructor from the expose flags, never passed in; see
     * buildSupportedMetrics.
     */
    private final List<MetricType> _supportedMetrics;
    private final List<String> _dimensionsNames;
    /**
     * Raw map from a dimension name to its list of values; validate requires each key to appear in
     * _dimensionsNames and each value to be non-empty.
     */
    private final Map _dimensionsValues;
    private final String _registryName;

    /**
     * Constructor.
     */
    TrackedEventDescription(String registryName,
                     String uniqueName,
                     String description,
                     boolean exposeEventCount,
                     String eventCountUnits,
                     boolean exposeValue,
                     String valueUnits,
                     boolean exposeNumericBucketValues,
                     double[] numericBucketBoundaries, 
                     List<String> numericBucketNames,
                     List<String> dimensionsNames,
                     Map<String,List<String>> dimensionsValues) {

        final String METHOD = "TrackedEventDescription";
        TRACE.info2(METHOD, "Creating TrackedEventDescription: ", uniqueName);

        _registryName = registryName;
        _uniqueName = uniqueName;
        _description = description;
        _exposeEventCount = exposeEventCount;
        _eventCountUnits = eventCountUnits;
        _exposeValue = exposeValue;
        _valueUnits = valueUnits;
        _numericBucketBoundaries = numericBucketBoundaries;
        _numericBucketNames = ListUtil.newUnmodifiableList(numericBucketNames);
        _exposeValueBuckets = exposeNumericBucketValues;
        _dimensionsNames = ListUtil.newUnmodifiableList(dimensionsNames);
        _dimensionsValues = ListUtil.newUnmodifiableMap(dimensionsValues);
        // Must run after the expose flags are assigned, since buildSupportedMetrics reads them;
        // validate comes last so it checks every field, including the derived metrics.
        _supportedMetrics = buildSupportedMetrics();
        validate();
        TRACE.info2(METHOD, "Created TrackedEventDescription: ", uniqueName);
    }

    /**
     * COUNT comes from the event count flag, the three value statistics come together from the
     * value flag, and HISTOGRAM comes from the buckets flag. With only exposeValue set the list
     * holds AVERAGE, MAX and MIN before sorting.
     */
    private List<MetricType> buildSupportedMetrics() {
        List<MetricType> supportedMetrics = new ArrayList<MetricType>();

        if (_exposeEventCount) {
            supportedMetrics.add(MetricType.COUNT);
        }
        if (_exposeValue) {
            supportedMetrics.add(MetricType.AVERAGE);
            supportedMetrics.add(MetricType.MAX);
            supportedMetrics.add(MetricType.MIN);
        }
        if (_exposeValueBuckets) {
            supportedMetrics.add(MetricType.HISTOGRAM);
        }

        // The final order follows ListUtil.sort rather than the order in which the metrics were
        // added above.
        return ListUtil.sort(supportedMetrics);
    }

    /**
     * Any failed assertion aborts the constructor; fromGenericObject catches it and rethrows it as
     * a GarrefenException.
     */
    private void validate() {

        //
        // A tracked event description must have a name.
        //
        AssertUtil.assertNonEmpty(_uniqueName);

        //
        // Must have at least one type of data to expose for this event
        // description.
        //
        AssertUtil.assertTrue(_exposeEventCount || _exposeValue ||
                              _exposeValueBuckets);

        //
        // If exposing an event count, must have an event count units.
        //
        if (_exposeEventCount) {
            AssertUtil.assertNonEmpty(_eventCountUnits);
        }

        //
        // If exposing a value, must have value units.  Conversely, if we are
        // *not* exposing a value, then value units must be empty.
        //
        if (_exposeValue) {
            AssertUtil.assertNonEmpty(_valueUnits);
        }
        else {
            // Units are not allowed without a value, so a stale valueUnits setting left behind
            // after exposeValue is turned off fails here.
            AssertUtil.assertEmpty(_valueUnits);
        }

        //
        // If exposing a value histogram, we must have at least one bucket
        // boundary.  The histogram has N+1 buckets where N is the number
        // of boundaries.
        //
        if (_exposeValueBuckets) {
            // Example: boundaries {10, 100} need exactly three names, for values below 10, from 10
            // up to but not including 100, and 100 or more, which matches the histogram layout in
            // TrackedEventData.
            AssertUtil.assertTrue((_numericBucketBoundaries != null) &&
                                  (_numericBucketBoundaries.length > 0));
            AssertUtil.assertTrue(_numericBucketNames.size() ==
                                  (_numericBucketBoundaries.length + 1));
        }
        else {
            // Without a histogram, boundaries must be null or empty and no bucket names may be
            // given, so the two settings cannot drift apart.
            AssertUtil.assertTrue((_numericBucketBoundaries == null) ||
                                  (_numericBucketBoundaries.length == 0));
            AssertUtil.assertEmpty(_numericBucketNames);
        }

        //
        // Assert that the dimensions names are unique.
        //
        AssertUtil.assertTrue(ListUtil.getUniqueMembers(_dimensionsNames).size()
                              == _dimensionsNames.size());

        //
        // Assert that each dimension with values is present in the
        // dimensions names and has at least one value.
        //
        Iterator iterator = _dimensionsValues.entrySet().iterator();
        // Checks run only from the values side: a dimension may be named without any listed
        // values, but no values may exist for an unnamed dimension.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String dimensionName = (String)entry.getKey();
            AssertUtil.assertTrue(_dimensionsNames.contains(dimensionName));

            Collection dimensionValues = (Collection)entry.getValue();
            AssertUtil.assertNonEmpty(dimensionValues);
        }

    }
    
    /**
     * The list is set once in the constructor, so the lock only orders this read with other
     * synchronized calls on the same object.
     */
    public synchronized List<MetricType> getSupportedMetrics() {
        return _supportedMetrics;
    }

    public List<String> getDimensionsNames() {
        return _dimensionsNames;
    }

    public Map getDimensionsValues() {
        return _dimensionsValues;
    }
    
    public String getEventCountUnits() {
        return _eventCountUnits;
    }

    public boolean isExposeEventCount() {
        return _exposeEventCount;
    }

    public boolean isExposeValue() {
        return _exposeValue;
    }

    public boolean isExposeValueBuckets() {
        return _exposeValueBuckets;
    }
    
    public double[] getNumericBucketBoundaries() {
        return _numericBucketBoundaries;
    }

    public List<String> getNumericBucketNames() {
        return _numericBucketNames;
    }

    public String getValueUnits() {
        return _valueUnits;
    }

    public String getUniqueName() {
        return _uniqueName;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Linear search over at most five metrics.
     */
    public boolean isSupported(MetricType metric) {
        return getSupportedMetrics().contains(metric);
    }

    public String getRegistryName() {
        return _registryName;
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Event management
    //
    ////////////////////////////////////////////////////////////////////////////

    // Cache of Events generated from this TrackedEventDescription.
    private final EquivalentCache _eventCache = new EquivalentCache();


    ////////////////////////////////////////////////////////////////////////////
    //
    //  GenericObject static
    //
    ////////////////////////////////////////////////////////////////////////////
    private static final String REGISTRY_NAME = "registryName";
    /**
     * Both fromGenericObject and toGenericObject use these keys, so a key changed here changes
     * both the stored form and the form that can be read back.
     */
    private static final String UNIQUE_ID_ATTR = "uniqueId";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String EXPOSE_EVENT_COUNT_ATTR = "exposeEventCount";
    private static final String EVENT_COUNT_UNITS_ATTR = "eventCountUnits";
    private static final String EXPOSE_VALUE_ATTR = "exposeValue";
    private static final String VALUE_UNITS_ATTR = "valueUnits";
    private static final String EXPOSE_VALUE_BUCKETS_ATTR = "exposeValueBuckets";
    private static final String NUMERIC_BUCKET_BOUNDARIES_ATTR = "numericBucketBoundaries";
    private static final String NUMERIC_BUCKET_NAMES_ATTR = "numericBucketNames";
    private static final String DIMENSION_NAMES_ATTR = "dimensionNames";
    private static final String DIMENSION_VALUES_ATTR = "dimensionValues";

    ///////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ///////////////////////////////////////////////////////////////////////////
    public TrackedEvent createTrackedEvent(Map dimensionValues) {
        // A new event is built on every call; the cache then decides which instance the caller
        // receives, so equivalent dimension values lead to one shared event.
        TrackedEvent event = new TrackedEvent(this, dimensionValues);

        // Get and return the canonical version of the new event.
        return (TrackedEvent)_eventCache.get(event);
    }

    /**
     * Passes null dimension values straight to the TrackedEvent constructor.
     */
    public TrackedEvent createTrackedEvent() {
        return createTrackedEvent(null);
    }

    /**
     * Only the unique name is compared. A non-description argument makes the cast throw
     * ClassCastException, which is caught and turned into false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            TrackedEventDescription that = (TrackedEventDescription)obj;
            return _uniqueName.equals(that._uniqueName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same field as equals, so equal descriptions always hash alike.
     */
    public int hashCode() {
        return _uniqueName.hashCode();
    }
    
    public String toString() {
        return getUniqueName();
    }
    public static TrackedEventDescription fromGenericObject(GenericObject go)
        throws GarrefenException {

        TrackedEventDescription descr = null;

        // Any failure here, including a validate() assertion in the constructor, is rethrown as a
        // GarrefenException with the cause attached.
        try {
            String registryName = go.getString(REGISTRY_NAME);
            String uniqueName = go.getString(UNIQUE_ID_ATTR);
            String description = go.getString(DESCRIPTION_ATTR);
            boolean exposeEventCount = go.getBoolean(EXPOSE_EVENT_COUNT_ATTR);
            String eventCountUnits = go.getString(EVENT_COUNT_UNITS_ATTR);
            boolean exposeValue = go.getBoolean(EXPOSE_VALUE_ATTR);
            String valueUnits = go.getString(VALUE_UNITS_ATTR);
            boolean exposeNumericBucketValues = go.getBoolean(EXPOSE_VALUE_BUCKETS_ATTR);
            // Boundaries are stored as a list of strings and parsed back to doubles here; a
            // missing list stays null.
            double[] numericBucketBoundaries = getBucketBoundaries(go.getListOfStrings(NUMERIC_BUCKET_BOUNDARIES_ATTR));
            List numericBucketNames = go.getListOfStrings(NUMERIC_BUCKET_NAMES_ATTR);
            List dimensionsNames = go.getListOfStrings(DIMENSION_NAMES_ATTR);
            GenericObject dimValues = go.getObject(DIMENSION_VALUES_ATTR);
            // A null dimension values object becomes a null map here.
            Map dimValuesMap = getDimensionValuesMap(dimValues);

            descr = new TrackedEventDescription(registryName, uniqueName,
                                         description, exposeEventCount,
                                         eventCountUnits, exposeValue, 
                                         valueUnits, exposeNumericBucketValues,
                                         numericBucketBoundaries, 
                                         numericBucketNames, dimensionsNames,
                                         dimValuesMap);
        }
        catch (Exception e) {
            // Wraps parsing errors and constructor assertions alike, keeping the original
            // exception as the cause.
            throw new GarrefenException("Failed to build the Tracked Event Description.",
                                       Severity.ERROR, e);
        }
        
        return descr;
    }

    public GenericObject toGenericObject() {
        GenericObject go = new GenericObject();
        go.put(REGISTRY_NAME, _registryName);
        go.put(UNIQUE_ID_ATTR, _uniqueName);
        go.put(DESCRIPTION_ATTR, _description);
        go.put(EXPOSE_EVENT_COUNT_ATTR, _exposeEventCount);
        go.put(EVENT_COUNT_UNITS_ATTR, _eventCountUnits);
        go.put(EXPOSE_VALUE_ATTR, _exposeValue);
        go.put(VALUE_UNITS_ATTR, _valueUnits);
        go.put(EXPOSE_VALUE_BUCKETS_ATTR, _exposeValueBuckets);
        // The reverse of the parsing in fromGenericObject: each double becomes a string through
        // Util.dtoa.
        go.put(NUMERIC_BUCKET_BOUNDARIES_ATTR, getBucketBoundaries(_numericBucketBoundaries));
        // Copied into plain ArrayLists so the GenericObject does not hold the unmodifiable lists
        // kept by this object.
        go.put(NUMERIC_BUCKET_NAMES_ATTR, new ArrayList(_numericBucketNames));
        go.put(DIMENSION_NAMES_ATTR, new ArrayList(_dimensionsNames));
        go.put(DIMENSION_VALUES_ATTR, getDimensionValuesGenericObject(_dimensionsValues));

        return go;
    }

    /**
     * Returns null for a null map; otherwise each value list is copied into a new ArrayList before
     * being stored under its dimension name.
     */
    private static GenericObject getDimensionValuesGenericObject(Map dimValuesMap) {
        if (dimValuesMap == null) {
            return null;
        }
        
        GenericObject dimValues = new GenericObject();
        Iterator dimIter = dimValuesMap.entrySet().iterator();
        while (dimIter.hasNext()) {
            Map.Entry entry = (Map.Entry)dimIter.next();
            String dimension = (String)entry.getKey();
            List dimensionValues = (List)entry.getValue();
            dimensionValues = new ArrayList(dimensionValues);
            
            dimValues.put(dimension, dimensionValues);
        }

        return dimValues;
    }
    
    /**
     * Each key is turned into a string with toString and mapped to that key's list of strings,
     * giving the shape that the constructor expects.
     */
    private static Map getDimensionValuesMap(GenericObject dimValues) {
        if (dimValues == null) {
            return null;
        }

        Map dimValuesMap = new HashMap();
        Iterator dimIter = dimValues.keySet().iterator();
        while (dimIter.hasNext()) {
            String dim = dimIter.next().toString();
            dimValuesMap.put(dim, dimValues.getListOfStrings(dim));
        }
        
        return dimValuesMap;
    }
    
    /**
     * Example: ["10", "100"] becomes {10.0, 100.0}, keeping the order; a null list gives null.
     */
    private static double[] getBucketBoundaries(List boundaryList) {
        if (boundaryList == null) {
            return null;
        }
        
        double[] boundaries = new double[boundaryList.size()];
        for (int i = 0; i < boundaryList.size(); i++) {
            String boundaryStr = (String)boundaryList.get(i);
            boundaries[i] = Util.atod(boundaryStr);
        }
        
        return boundaries;
    }
    
    /**
     * Overload for the reverse direction: each double becomes its string form, in the same order,
     * and a null array gives null.
     */
    private static List getBucketBoundaries(double[] boundaries) {
        if (boundaries == null) {
            return null;
        }
        
        List boundaryList = new ArrayList();
        for (int i = 0; i < boundaries.length; i++) {
            double boundary = boundaries[i];
            boundaryList.add(Util.dtoa(boundary));
        }
        
        return boundaryList;
    }
}
