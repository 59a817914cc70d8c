/*
 * Records, per tracked event description, every value seen for each of its dimensions.
 * updateDimensions walks the collected data of an interval and, for each event, adds its value for
 * each dimension to that dimension's set, while getDimensionValues creates the empty per-dimension
 * sets on first use from the description's dimension names. All public methods synchronize on the
 * instance. Callers get an unmodifiable map, but the sets inside it are the cache's own sets and
 * keep growing as updates arrive.
 */
package com.sun.idm.stat;

import com.garrefen.util.AssertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DimensionValuesCache
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: DimensionValuesCache.java,v 1.8 2008/11/05 21:58:28 devuser2 Exp $";

    public static final String CLASS = "com.sun.idm.stat.DimensionValuesCache";

    //----------------------------------
    // DATA

    /**
     * Maps a tracked event description to the set of values seen
     * for each of its dimensions. Each tracked event description
     * knows what its dimension names are; each Map has an entry
     * for every dimension name of the corresponding description.
     */

    private Map<TrackedEventDescription, Map<String, Set<String>>> _dimensionsByDescription
      = new HashMap<TrackedEventDescription, Map<String, Set<String>>>();

    //----------------------------------
    // PUBLIC METHODS

    public synchronized Map<String, Set<String>> getDimensionValues(
                                                        TrackedEventDescription description ) {
        // A description seen for the first time gets one empty set per declared dimension, stored
        // so later updates add to it.
        Map<String, Set<String>> dimensions = _dimensionsByDescription.get( description );
        if ( dimensions == null ) {
            dimensions = getInitialDimensionValues( description );
            _dimensionsByDescription.put( description, dimensions );
        }
        return Collections.unmodifiableMap( dimensions );
    }

    public synchronized void updateDimensions( TrackedEventsForInterval eventsForInterval ) {
        // getAllData returns a copy, so this loop is not disturbed by other threads recording into
        // the same interval.
        List eventDatas = eventsForInterval.getCollectedData().getAllData();
        for ( Iterator iterator = eventDatas.iterator(); iterator.hasNext(); ) {
            TrackedEventData eventData = (TrackedEventData)iterator.next();
            updateDimensions( eventData.getTrackedEvent() );
        }
    }

    public synchronized void updateDimensions( TrackedEvent event ) {
        // Going through getDimensionValues guarantees the sets exist; the map view is read-only,
        // but adding to its value sets is still allowed.
        Map<String, Set<String>> allDimensionValues = getDimensionValues( event.getTrackedEventDescription() );
        Map<String, String> dimensionValues = event.getDimensionValues();
        // The event must carry exactly the dimension names its description declares; e.g. a
        // description with {region, type} and an event with only {region} fails this check.
        AssertUtil.assertEqualContents( allDimensionValues.keySet(), dimensionValues.keySet() );
        for ( Iterator iterator = allDimensionValues.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String dimensionName = (String)entry.getKey();
            Set<String> values = (Set<String>)entry.getValue();
            String value = dimensionValues.get( dimensionName );
            // Repeated values collapse in the HashSet; a null dimension value is stored as a null
            // element.
            values.add( value );
        }
    }

    //----------------------------------
    // PRIVATE METHODS

    private Map<String, Set<String>> getInitialDimensionValues(
                                             TrackedEventDescription description ) {
        Map<String, Set<String>> dimensions = new HashMap<String, Set<String>>();
        // A description with no dimensions gets an empty map, so updates for its events add
        // nothing.
        List<String> dimensionNames = new ArrayList<String>( description.getDimensionsNames() );
        for ( Iterator iterator = dimensionNames.iterator(); iterator.hasNext(); ) {
            String missingDimension = (String)iterator.next();
            dimensions.put( missingDimension, new HashSet<String>() );
        }
        return dimensions;
    }

}
