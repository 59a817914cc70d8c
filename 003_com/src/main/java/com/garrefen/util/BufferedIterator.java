package com.garrefen.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * This class wraps an iterator.  It has the same functionality,
 * however, in a separate thread, it buffers objects coming from
 * the Iterator that is being wrapped.  In this way, the normal
 * processing iterator can perform processing on the result while the
 * convenience/back end iterator can fetch more objects from a database
 * or what ever. The user of this iterator should always remove
 * objects from the iterator or else the threads will remain blocked
 * forever.
 */
public
class BufferedIterator
    implements Iterator
{

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id =
        "$Id: BufferedIterator.java,v 1.11 2009/03/06 20:02:07 kd229373 Exp $";

    /**
     * Marker placed in the queue after the last object.
     */
    private static final Object DONE = new Object();

    final static String THREAD_NAME = "BufferedIterator Filler";

    /**
     * Constant default for the maximum amount of time (milliseconds) to block
     * before giving up and considering the iterator dead.
     */
    private static final int DEFAULT_TIMEOUT = 45 * 60000;

    /**
     * Constant error reason for when a timeout is reached.
     */
    private static final String TMERR = "Timeout reached.";

    /**
     * The maximum size of the Queue.
     */
    private int _max = 0;

    /**
     * The maximum amount of time (milliseconds) to wait.  Set to zero to disable.
     */
    private int _tmout = 0;

    /**
     * The next object to hand out.
     */
    private Object _next = null;

    /**
     * The source iterator.
     */
    private Iterator _src = null;

    /**
     * The queue.
     */
    private LinkedList _queue = null;

    /**
     * This name hides java.lang.Error inside this class, which is why java.lang.Error is spelled
     * out in hasNext.
     */
    private static
    class Error
    {
        private Throwable _th = null;

        public
        Error( Throwable th )
        {
            _th = th;
        }

        public
        Throwable getThrowable()
        {
            return _th;
        }
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * The iterator being wrapped, with no limit on the number of
     * objects retained at once.
     */
    public
    BufferedIterator( Iterator src )
    {
        // The default timeout is 45 × 60000 = 2,700,000 ms, which is 45 minutes.
        this( src, Integer.MAX_VALUE, DEFAULT_TIMEOUT );
    }

    /**
     * The iterator being wrapped along with the maximum number of
     * objects to retain at once.
     */
    public
    BufferedIterator( Iterator src, int max )
    {
        this( src, max, DEFAULT_TIMEOUT );
    }

    /**
     * The iterator being wrapped along with the maximum number of
     * objects to retain at once and the timeout.
     */
    public
    BufferedIterator( Iterator src, int max, int tmout )
    {
        _src = src;
        _max = max;
        _tmout = tmout;
        _queue = new LinkedList();

        // The filler thread starts at once and shares _queue with readers. _queue is both the data
        // and the lock for waiting in either direction.
        new Thread( THREAD_NAME )
        {
            public
            void run()
            {
                for ( ; ; ) {
                    try {
                        // Source failures other than interrupts are queued as Error and the outer
                        // loop calls hasNext again. A source that keeps failing keeps producing
                        // Errors.
                        while ( _src.hasNext() ) {
                            synchronized ( _queue ) {
                                while ( _queue.size() >= _max ) {
                                    long tm = System.currentTimeMillis();
                                    // A wait of 0 blocks until notified. With a positive value, a
                                    // wakeup at or after the full timeout counts as timed out.
                                    _queue.wait( _tmout );
                                    tm = System.currentTimeMillis() - tm;
                                    // The elapsed time is measured because wait returns the same
                                    // way on notify and on timeout.
                                    if ( _tmout > 0 && tm >= _tmout ) {
                                        throw new InterruptedException( TMERR );
                                    }
                                }
                                // The item is added while the lock is held, so the reader never
                                // sees the size limit exceeded.
                                _queue.add( _src.next() );
                                _queue.notify();
                            }
                        }
                    } catch ( Throwable th ) {
                        synchronized ( _queue ) {
                            // A NoSuchElementException from the source is taken as normal end and
                            // produces only DONE.
                            if ( th instanceof NoSuchElementException ) {
                                // Fall out so the DONE can be added.
                            } else {
                                _queue.add( new Error( th ) );
                                _queue.notify();

                                // An interrupt or a timeout queues the Error and then DONE, so the
                                // reader sees the failure before the end.
                                if ( !( th instanceof InterruptedException ) ) {
                                    // Keep going unless timed out or interrupted.
                                    continue;
                                }
                            }
                        }
                    } // End try-catch.

                    // Done ...
                    synchronized ( _queue ) {
                        // DONE always comes last, so no items follow it.
                        _queue.add( DONE );
                        _queue.notify();
                    }
                    break;

                } // End for-forever.
            } // End run().
        }.start();
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Iterator Interface
    //
    //////////////////////////////////////////////////////////////////////

    public
    boolean hasNext()
    {
        while ( _next == null ) {
            synchronized ( _queue ) {
                // The reader waits under the same timeout rule as the filler. A timeout surfaces
                // as a RuntimeException wrapping InterruptedException.
                while ( _queue.isEmpty() ) {
                    try {
                        long tm = System.currentTimeMillis();
                        // A _tmout of 0 disables the timeout, and the reader then waits until
                        // notified.
                        _queue.wait( _tmout );
                        tm = System.currentTimeMillis() - tm;
                        if ( _tmout > 0 && tm >= _tmout ) {
                            throw new InterruptedException( TMERR );
                        }
                    } catch ( InterruptedException ie ) {
                        // Punt and pass on a RuntimeException.
                        throw new RuntimeException( ie );
                    }
                }
                // Removing an item frees space, so the notify after it wakes a filler blocked on a
                // full queue.
                _next = _queue.remove( 0 );
                // A queued failure is thrown from hasNext, not returned. _next is left null so a
                // later call continues with the next queued entry.
                if ( _next instanceof Error ) {
                    Error err = (Error)_next;
                    _next = null;
                    // Wake up the waiters.
                    _queue.notify();
                    // Throw the Throwable.
                    Throwable th = err.getThrowable();
                    // Unchecked throwables are rethrown as they are; checked ones are wrapped in
                    // RuntimeException.
                    if ( th instanceof java.lang.RuntimeException ) {
                        throw (java.lang.RuntimeException)th;
                    } else if ( th instanceof java.lang.Error ) {
                        throw (java.lang.Error)th;
                    } else {
                        throw new RuntimeException( th );
                    }
                }
                // Wake up the waiters.
                _queue.notify();
            }
        }

        // Once DONE is fetched it stays in _next, because next() throws before clearing it. Every
        // later call returns false.
        return _next != DONE;
    }


    public
    Object next()
    {
        if ( !hasNext() ) {
            throw new NoSuchElementException();
        }

        Object ret = _next;
        _next = null;

        return ret;
    }


    public
    void remove()
    {
        throw new UnsupportedOperationException();
    }
}
