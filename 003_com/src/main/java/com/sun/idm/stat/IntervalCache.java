/*
 * Keeps TrackedEventsForInterval objects keyed by their unique ID and, on every put, feeds the
 * interval's collected events into a DimensionValuesCache. Every method except
 * getDimensionValuesCache synchronizes on the instance. Removal methods only touch the ID map, so
 * dimension values recorded for removed intervals stay in the dimension cache. Putting an interval
 * whose ID is already present replaces the earlier one.
 */
package com.sun.idm.stat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection class that maps unique IDs to
 * TrackedEventsForInterval instances.
 */

public class IntervalCache
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: IntervalCache.java,v 1.5 2009/03/06 20:04:09 devuser2 Exp $";

    //----------------------------------
    // DATA

    /**
     * A map of interval unique IDs mapped to TrackedEventsForInterval instances.
     */

    private final Map/*<String, TrackedEventsForInterval>*/ _nameToInterval = new HashMap();

    /**
     * Only put adds to it and nothing in this class removes from it.
     */
    private final DimensionValuesCache _dimensionValuesCache = new DimensionValuesCache();

    //----------------------------------
    // PUBLIC METHODS

    public synchronized TrackedEventsForInterval get( String id )
    {
        return (TrackedEventsForInterval)_nameToInterval.get( id );
    }

    public synchronized void removeAllByUniqueId( Collection ids )
    {
        // Removing through the key-set view drops the mappings; IDs that are not present are
        // ignored.
        _nameToInterval.keySet().removeAll( ids );
    }

    public synchronized void removeByUniqueId( String id )
    {
        _nameToInterval.remove( id );
    }

    public synchronized void remove( TrackedEventsForInterval interval )
    {
        // Removes by ID, so whatever interval is stored under that ID goes, not only this
        // instance.
        _nameToInterval.remove( interval.getUniqueId() );
    }

    public synchronized void removeAll( Collection intervals )
    {
        for ( Iterator iterator = intervals.iterator(); iterator.hasNext(); )
        {
            TrackedEventsForInterval interval = (TrackedEventsForInterval)iterator.next();
            remove( interval );
        }
    }

    public synchronized void put( TrackedEventsForInterval interval )
    {
        _nameToInterval.put( interval.getUniqueId(), interval );
        // Runs while this cache's lock is held, then takes the dimension cache's own lock.
        _dimensionValuesCache.updateDimensions( interval );
    }

    public synchronized void putAll( Collection intervals )
    {
        for ( Iterator iterator = intervals.iterator(); iterator.hasNext(); )
        {
            put( (TrackedEventsForInterval)iterator.next() );
        }
    }

    public synchronized void retainAllIntervals( Collection intervals )
    {
        List/*<String>*/ ids = new ArrayList();
        for ( Iterator iterator = intervals.iterator(); iterator.hasNext(); )
        {
            TrackedEventsForInterval interval = (TrackedEventsForInterval)iterator.next();
            ids.add( interval.getUniqueId() );
        }
        // Retention works on IDs; e.g. a cache holding a, b and c given intervals a and c keeps a
        // and c and drops b.
        retainAllById( ids );
    }

    public synchronized void retainAllById( Collection ids )
    {
        _nameToInterval.keySet().retainAll( ids );
    }

    public synchronized boolean containsAsNamed( TrackedEventsForInterval interval )
    {
        // Compares by ID only, not by identity or equals.
        return get( interval.getUniqueId() ) != null;
    }

    public synchronized void clear()
    {
        _nameToInterval.clear();
    }

    public synchronized int size()
    {
        return _nameToInterval.size();
    }

    public DimensionValuesCache getDimensionValuesCache()
    {
        // Not synchronized; the field is final and the returned cache does its own locking.
        return _dimensionValuesCache;
    }

}
