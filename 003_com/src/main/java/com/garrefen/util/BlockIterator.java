package com.garrefen.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * An abstract Iterator implementation that handles iterations by blocks of
 * raw, Java objects.  A batch can be retrieved at a time (from the
 * {@link #fill fill} method) and then each object is handed off, one by one,
 * to the iteration caller.  Once all of the objects have been handed off,
 * another batch will be fetched using {@link #fill fill}.  The subclass
 * can control the size of the fetched batch.
 */
public abstract class BlockIterator
    implements Iterator
{

    //////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: BlockIterator.java,v 1.8 2008/11/05 21:58:58 kd229373 Exp $";

    /**
     * Marker placed in the queue after the last object.
     */
    private static final Object DONE = new Object();

    /**
     * The next object to hand out.
     */
    private Object _next = null;

    /**
     * The queue of results left.
     */
    private LinkedList _queue = new LinkedList();


    //////////////////////////////////////////////////////////////////////////
    //
    // Iterator Interface
    //
    //////////////////////////////////////////////////////////////////////////

    public boolean hasNext()
    {
        // _next holds one item fetched ahead, so repeated hasNext calls do not consume items.
        if ( _next == null ) {
            if ( _queue.isEmpty() ) {
                // fill runs only when the queue is empty. It must add at least one item unless it
                // returns true, or removeFirst below throws NoSuchElementException.
                if ( fill( _queue ) ) {
                    // Flag the end.
                    _queue.addLast( DONE );
                }
            }

            // If there was an Exception, fill() should have thrown it.
            assert ( !_queue.isEmpty() );
            // Once DONE is taken it stays in _next, because next() throws before clearing it.
            // Later hasNext calls return false without calling fill again.
            _next = _queue.removeFirst();
        }

        return _next != DONE;
    }

    public Object next()
    {
        if ( !hasNext() ) {
            throw new NoSuchElementException();
        }

        // Clearing _next makes the following hasNext fetch a fresh item.
        Object retVal = _next;
        _next = null;

        return retVal;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }


    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Return true if all of the data has been retrieved.
     */
    public abstract boolean fill( Collection into );

}
