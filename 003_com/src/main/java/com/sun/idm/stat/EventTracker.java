package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AssertUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An instance of this class is used to record TrackedEvent data.
 * EventTracker instances also relate to one another in parent-child
 * relationships, which end up affecting the behavior regarding how
 * data is reported by the endCollectionPeriod method.
 *
 */

public class EventTracker
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: EventTracker.java,v 1.7 2009/03/06 20:04:09 devuser2 Exp $";

	public static final String CLASS = "com.sun.idm.stat.EventTracker";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    //----------------------------------
    // DATA

    private final Registry _registry;
    /**
     * Null only for a root tracker.
     */
    private final EventTracker _parent;

    /**
     * A set of child EventTrackers that have recorded events.
     * See {@link #endCollectionPeriod} for details on the role of this set.
     */

    private final Set _activeChildren = new HashSet();

    /**
     * A flag used to ensure that the parent is only notified of activity once.
     * See {@link #notifyParentOfActivity} for details.
     */

    private boolean _parentNotifiedOfActivity = false;

    /**
     * This gets replaced by a new instance at the end of each collection
     * period.  Each data object has a unique TrackedEvent.
     */

    private CollectedData _collectedData = new CollectedData();

    //----------------------------------
    // CONSTRUCTORS

    /**
     * Create a new root event tracker.  A root event tracker
     * does not have a parent.
     *
     * @see #endCollectionPeriod
     */

    private EventTracker( Registry registry ){
        _registry = registry;
        _parent = null;
    }
    /**
     * Create a new non-root child EventTracker. Events
     * tracked by this new EventTracker will also be reported by
     * its parent at the end of the parent's collection period.
     *
     * @see #endCollectionPeriod
     */

    private EventTracker( EventTracker parent ){
        AssertUtil.assertNonNull( parent );
        // A child shares its parent's registry, so event ids resolve the same way throughout a
        // hierarchy.
        _registry = parent._registry;
        _parent = parent;
    }

    /**
     * Create a new EventTracker to use as the root of a tracker hierarchy
     * for the supplied registry.
     */

    public static EventTracker newRootStatsTracker( Registry registry ){
        return new EventTracker( registry );
    }

    //----------------------------------
    // PUBLIC METHODS

    /**
     * Create a new child EventTracker of this object. Any recording
     * on the child will cause it to notify this instance of activity.
     *
     * @see #notifyParentOfActivity
     */

    public EventTracker newChildTracker(){
        // The child registers with this tracker only when it first records. A child that never
        // records is never visited by endCollectionPeriod.
        return new EventTracker( this );
    }

    public synchronized void incrementCount( TrackedEvent trackedEvent )
    {
        final String METHOD = "incrementCount(trackedEvent)";
        try {
            // Every recording goes through getData(), which notifies the parent before touching
            // the data.
            getData( trackedEvent ).incrementCount();
        }
        catch ( RuntimeException e )
        {
            // Runtime failures while recording are traced and not rethrown, so the caller's code
            // path continues.
            TRACE.caught1( METHOD, e );
        }
    }

    /**
     * Create and and increment a count for a tracked event type
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param dimensions the dimension values of the event
     */

    public synchronized void incrementCount( String eventId,
                                             Map dimensions )
    {
        final String METHOD = "incrementCount(eventId,dimensions)";
        try {
            // Failures while resolving the event id or building the event are traced and swallowed
            // like recording failures.
            incrementCount( getEvent( eventId, dimensions ) );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }

    }

    /**
     * Create and and increment a count for a tracked event type with no dimensions
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     */

    public synchronized void incrementCount( String eventId )
    {
        // A null dimension map is passed for events that have no dimensions.
        incrementCount( eventId, null );
    }

    /**
     * @param trackedEvent the tracked event that provided the value.
     * @param value the value to add
     */

    public synchronized void recordValue( TrackedEvent trackedEvent, double value )
    {
        final String METHOD = "recordValue(trackedEvent, value)";
        try {
            getData( trackedEvent ).recordValue( value );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }
    }

    /**
     * Record a value for a tracked event type with the given dimension values
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param dimensions the dimension values of the event
     * @param value the value to add
     */

    public synchronized void recordValue( String eventId,
                                          Map dimensions,
                                          double value )
    {
        final String METHOD = "recordValue(eventId, dimensions, value)";
        try {
            recordValue( getEvent( eventId, dimensions ), value );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }

    }

    /**
     * Record a value for a tracked event type with no dimensions
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param value the value to add
     */

    public synchronized void recordValue( String eventId, double value )
    {
        recordValue( eventId, null, value );
    }

    /**
     * Return a new interval timer. Invoke the <code>recordDuration</code>
     * method when you're ready to stop timing.
     *
     * @return a timer that has already started after having been constructed
     */

    public TrackedEventTimer startTimer()
    {
        // The timer starts when it is constructed, not when it is passed to recordDuration.
        return new TrackedEventTimer();
    }

    /**
     * Add a TrackedEvent having the supplied interval to the current
     * collection of values.
     *
     * @param trackedEvent the tracked event that provided the value.
     * @param durationMs the value to add, in milliseconds
     */

    public synchronized void recordDuration( TrackedEvent trackedEvent, long durationMs )
    {
        final String METHOD = "recordDuration(trackedEvent, timer)";
        try {
            // Durations are stored as ordinary values in milliseconds, widened to double.
            getData( trackedEvent ).recordValue( durationMs );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }
    }

    /**
     * Add a TrackedEvent having the supplied interval to the current
     * collection of values.
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param durationMs the value to add, in milliseconds
     */

    public synchronized void recordDuration( String eventId,
                                             Map dimensions,
                                             long durationMs )
    {
        final String METHOD = "recordDuration(eventId, dimensions, timer)";
        try {
            recordDuration( getEvent( eventId, dimensions ), durationMs );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }

    }

    /**
     * Add a TrackedEvent having the supplied interval to the current
     * collection of values.
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param durationMs the value to add
     */

    public synchronized void recordDuration( String eventId, long durationMs )
    {
        recordDuration( eventId, null, durationMs );
    }

    /**
     * Add a TrackedEvent having the interval measured by the supplied
     * timer to the current collection of values.
     *
     * @param trackedEvent the tracked event that provided the value
     * @param timer the timer set to the start of the process which to measure
     */

    public synchronized void recordDuration( TrackedEvent trackedEvent, TrackedEventTimer timer )
    {
        final String METHOD = "recordDuration(trackedEvent, timer)";
        try {
            // Elapsed time is taken at this call, so a timer can be passed more than once to
            // measure successive points from the same start.
            long durationMs = timer.getMsSinceStart();
            recordDuration( trackedEvent, durationMs );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }
    }

    /**
     * Add a TrackedEvent having the interval measured by the supplied
     * timer to the current collection of values.
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param timer the timer set to the start of the process which to measure
     */

    public synchronized void recordDuration( String eventId,
                                             Map dimensions,
                                             TrackedEventTimer timer )
    {
        final String METHOD = "recordDuration(eventId, dimensions, timer)";
        try {
            recordDuration( getEvent( eventId, dimensions ), timer );
        }
        catch ( RuntimeException e )
        {
            TRACE.caught1( METHOD, e );
        }

    }

    /**
     * Add a TrackedEvent having the interval measured by the supplied
     * timer to the current collection of values.
     *
     * @param eventId a String that uniquely identifies a type of tracked event
     * @param timer the timer set to the start of the process which to measure
     */

    public synchronized void recordDuration( String eventId, TrackedEventTimer timer )
    {
        recordDuration( eventId, null, timer );
    }

    /**
     * Replaces the current collected data with a new instance and
     * returns the old instance.  If this event tracker has any
     * active children, then each of them will be automatically
     * asked to report their collected data before the data
     * is returned from this method.  The children's collected
     * data is then added to this event tracker's collected
     * data before its collected data is returned.
     *
     * @return the previous collected data.
     */

    public synchronized CollectedData endCollectionPeriod()
    {
        // The active set is snapshotted and cleared first. Children that record while the drain
        // runs re-register for the next period instead of being lost.
        List children;
        synchronized ( _activeChildren )
        {
            children = copyAndClearActiveChildren();
            // Reset so the first recording of the next period registers with the parent again.
            setParentNotifiedOfActivity( false );
        }
        for ( int i = 0 ; i < children.size() ; i++ ) {
            EventTracker childTracker = (EventTracker)children.get( i );
            // Recursive: each child ends its own period, and its data is merged into this
            // tracker's current data before the swap below.
            _collectedData.aggregateDataFrom( childTracker.endCollectionPeriod() );
        }
        CollectedData aggregatedData = _collectedData;
        // Recordings from here on go into the next period's data.
        _collectedData = new CollectedData();

        return aggregatedData;
    }

    /**
     * Used internally to aggregate tracked events from child EventTrackers.
     *
     * @param trackedEvent the tracked event that provided the values.
     * @param count the number of values in the collection
     * @param mean the average value
     * @param min the smallest value in the collection
     * @param max the largest value in the collection
     * @param histoCounts the histogram counts
     */

    synchronized void aggregateValues( TrackedEvent trackedEvent,
                                       double count,
                                       double mean,
                                       double min,
                                       double max,
                                       double[] histoCounts )
    {
        // Child data is merged through getData(), so this also marks this tracker active with its
        // own parent.
        getData( trackedEvent ).aggregateValues( count, mean, min, max, histoCounts );
    }

    public Registry getStatRegistry()
    {
        return _registry;
    }

    /**
     * Return a boolean value indicating whether this tracker's parent has
     * been notified of its activity.
     *
     * @see #notifyParentOfActivity
     */

    private boolean isParentNotifiedOfActivity()
    {
        return _parentNotifiedOfActivity;
    }

    private void setParentNotifiedOfActivity( boolean parentNotifiedOfActivity )
    {
        _parentNotifiedOfActivity = parentNotifiedOfActivity;
    }

    private TrackedEventData getData( TrackedEvent trackedEvent )
    {
        // The parent is notified at most once per collection period; the flag makes later calls
        // cheap.
        notifyParentOfActivity();
        return _collectedData.getData( trackedEvent );
    }

    private TrackedEvent getEvent( String eventId, Map dimensions )
    {
        return _registry.getTrackedEventDescription( eventId ).createTrackedEvent( dimensions );
    }

    /**
     * Notify this object's parent EventTracker, if any, that this tracker has
     * recorded events, so that the parent collects this tracker's data at the
     * end of its collection period. This method does nothing if this tracker
     * has already notified its parent during the current collection period.
     */

    private void notifyParentOfActivity()
    {
        synchronized ( _activeChildren )
        {
            if ( !isParentNotifiedOfActivity() )
            {
                if ( _parent != null )
                {
                    _parent.addActiveChild( this );
                }
                // The flag is set for a root too, so later calls skip the check even though no parent
                // exists.
                setParentNotifiedOfActivity( true );
            }
        }
    }

    /**
     * Add an event tracker to the set of active child trackers and
     * notify this tracker's own parent of activity.
     *
     * @see #endCollectionPeriod
     */

    private void addActiveChild( EventTracker child )
    {
        synchronized ( _activeChildren )
        {
            _activeChildren.add( child );
            // Propagates upward, so the first activity in a deep descendant marks the whole
            // ancestor chain active and the root's endCollectionPeriod reaches it.
            notifyParentOfActivity();
        }
    }

    private List copyAndClearActiveChildren()
    {
        List children;
        synchronized ( _activeChildren )
        {
            // Copied under the set's lock so concurrent addActiveChild calls are neither lost nor
            // seen mid-clear.
            children = new ArrayList( _activeChildren );
            _activeChildren.clear();
        }
        return children;
    }

}
