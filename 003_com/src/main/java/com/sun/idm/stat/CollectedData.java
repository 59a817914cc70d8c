/*
 * Holds one TrackedEventData per distinct TrackedEvent, plus an index from the event description's
 * unique name to the set of data objects for every dimension combination of that event. put keeps
 * both maps in step, and getData creates data lazily through the event's newData.
 * aggregateDataFrom merges another instance into this one, creating entries here for events that
 * only the other one has. Every method synchronizes on the instance, and aggregateDataFrom holds
 * this instance's lock while it also takes the source's lock through getDataIfExists.
 */
package com.sun.idm.stat;

import com.garrefen.util.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains one TrackedEventData instance for each TrackedEvent.
 *
 */

public class CollectedData
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: CollectedData.java,v 1.6 2008/11/05 21:58:28 devuser2 Exp $";

	public static final String CLASS = "com.sun.idm.stat.CollectedData";

    //----------------------------------
    // DATA

    private final Map/*<TrackedEvent,TrackedEventData>*/ _trackedEventToData = new HashMap();

    /** TrackedEventData objects, keyed by the tracked event's unique name */

    private final Map/*<String, Set<TrackedEventData>>*/ _eventUniqueNameToDatas = new HashMap();

    //----------------------------------
    // PACKAGE METHODS

    synchronized List getAllData(){
        // Returns a copy, so callers can iterate it while other threads add data to this instance.
        return new ArrayList( _trackedEventToData.values() );
    }

    synchronized TrackedEventData getData( TrackedEvent trackedEvent )
    {
        TrackedEventData data = getDataIfExists( trackedEvent );
        if ( data == null )
        {
            // The first request for an event creates and indexes its data, so later calls with an
            // equal event return the same object.
            data = trackedEvent.newData();
            put( data );
        }
        return data;
    }

    synchronized TrackedEventData getDataIfExists( TrackedEvent trackedEvent )
    {
        // Unlike getData this never creates an entry; lookup uses TrackedEvent equals and
        // hashCode, so equal events held as different instances share one entry.
        return (TrackedEventData)_trackedEventToData.get( trackedEvent );
    }
    
    /**
     *
     * @param uniqueName the unique name of the TrackedEventDescription
     * @return A Collection<TrackedEventData> of the stats instances for the specified
     *         tracked event name, all of which have differing dimension values.
     */
    
    synchronized Collection getDatasByEventName( String uniqueName )
    {
        // The index value is a Set of data objects, one per distinct dimension combination
        // recorded for the name; a name never recorded has no set and is passed through
        // ListUtil.nullAsEmpty.
        return ListUtil.nullAsEmpty( (Set) _eventUniqueNameToDatas.get( uniqueName ));
    }


    synchronized void aggregateDataFrom( CollectedData from )
    {
        // The union of keys brings in events that only from has. Example: this holds {A, B} and
        // from holds {B, C}: A is left as is, B gets from's B merged in, and C is created here and
        // filled from from's C.
        Set allStatInstances = new HashSet( _trackedEventToData.keySet() );
        allStatInstances.addAll( from._trackedEventToData.keySet() );
        for ( Iterator iterator = allStatInstances.iterator(); iterator.hasNext(); )
        {
            TrackedEvent trackedEvent = (TrackedEvent)iterator.next();
            TrackedEventData thisData = getData( trackedEvent );
            TrackedEventData fromData = from.getDataIfExists( trackedEvent );
            if ( fromData != null )
            {
                thisData.aggregateFrom( fromData );
            }
        }
    }

    //----------------------------------
    // PRIVATE METHODS

    private synchronized void put( TrackedEventData trackedEventData )
    {
        _trackedEventToData.put( trackedEventData.getTrackedEvent(), trackedEventData );
        // The index key comes from the event's description, so events differing only in dimension
        // values land in the same set.
        String eventUniqueName = trackedEventData.getTrackedEvent().getTrackedEventDescription().getUniqueName();
        Set datasForEventName = (Set) _eventUniqueNameToDatas.get( eventUniqueName );
        if ( datasForEventName == null )
        {
            datasForEventName = new HashSet();
            _eventUniqueNameToDatas.put( eventUniqueName, datasForEventName );
        }
        // A HashSet, so adding the same data object twice leaves one entry.
        datasForEventName.add( trackedEventData );
    }

    synchronized void resetDataTo( TrackedEventData trackedEventData )
    {
        // The old data must leave the name index first because put only adds to that set; without
        // this the set would hold both the old and the new data for one event, while the main map
        // entry is simply overwritten by put.
        TrackedEventData oldData = getDataIfExists( trackedEventData.getTrackedEvent() );
        if ( oldData != null )
        {
            ((Set) _eventUniqueNameToDatas.get( oldData.getTrackedEvent().getTrackedEventDescription().getUniqueName() )).remove( oldData );
        }
        put( trackedEventData );
    }

    //----------------------------------
    // OBJECT OVERRIDES

    @Override
    public synchronized String toString()
    {
        // Prints only the data objects; the name index holds the same objects.
        return _trackedEventToData.values().toString();
    }

}
