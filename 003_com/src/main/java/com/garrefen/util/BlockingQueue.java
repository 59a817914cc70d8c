package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 * This class represents a blocking queue.  This is a simple wrapper around
 * the SynchronizedQueue.  Clients that call the waitToDequeue method will be
 * blocked in the method until there is an object available or the timeout
 * passes.
 *
 * This class also supports a wait to enqueue.  Because of the locking
 * requirements, the client calls to waitToEnqueue are different from
 * waitToDequeue.  There may be multiple entities waiting to enqueue and any
 * one of them could receive the notify signal.
 */
public class BlockingQueue 
    extends SynchronizedQueue
{

    //////////////////////////////////////////////////////////////////////
    //
    // Static Fields
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String code_id = "$Id: BlockingQueue.java,v 1.7 2008/11/05 21:58:58 kd229373 Exp $";

    private static final String CLASS = "com.garrefen.util.BlockingQueue";
    
    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    //////////////////////////////////////////////////////////////////////
    //
    // Object Fields
    //
    //////////////////////////////////////////////////////////////////////
    
    protected Semaphore _waitForItemToBeRead;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Object Constructor
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Basic constructor.
     */
    public BlockingQueue() {
        super();
        
        // This signal is separate from the queue's own monitor. It wakes threads blocked in
        // waitToEnqueue whenever an item is taken.
        _waitForItemToBeRead = new Semaphore();
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * This method will dequeue an item, waiting to return.
     * @see BlockingQueue#waitToDequeue(long)
     */
    public Object waitToDequeue() throws InterruptedException {
        return waitToDequeue(0);
    }

    /**
     * This method will dequeue an item, waiting to return.  Null will
     * be returned if a timeout period passes before there is an item to
     * dequeue.
     */
    public synchronized Object waitToDequeue(long timeout) throws InterruptedException {
        final String METHOD = "waitToDequeue";
        TRACE.entry1( METHOD );

        Object item = null;
        // There is a single wait, not a loop. A timeout, an early wakeup or another consumer
        // taking the item all lead to a null return. A timeout of 0 waits until notified.
        if ( this.isEmpty() ) {
            wait(timeout);
        }
        // The queue is checked again after waking, so an empty queue yields null instead of a
        // failed dequeue.
        if ( !this.isEmpty() ) {
            item = dequeue();
        }

        TRACE.exit1( METHOD );
        return item;
    }
    
    /**
     * This sync method will take an item off the queue if it is not empty.
     * If is is empty, then this method will wait for an object to be enqueued.
     * <p>
     * NOTE: This method is only safe to be called once from a single-threaded
     * client.
     */
    public synchronized Object dequeue(boolean waitIfEmpty) throws InterruptedException {
        final String METHOD = "dequeue";
        TRACE.entryMsg1( METHOD, "waitIfEmpty={0}", Boolean.valueOf( waitIfEmpty ) );

        Object retVal = null;
        
        // With waitIfEmpty false, this behaves exactly like dequeue().
        while ( waitIfEmpty && isEmpty() ) {
            wait();
        }
        
        retVal = dequeue();
        TRACE.exit1( METHOD, retVal );
        return ( retVal );
    }
    
    /**
     * This sync method will take an item off the queue.  If will not
     * check if an item is available.  Use with caution.
     */
    public synchronized Object dequeue() {
        final String METHOD = "waitToDequeue";
        TRACE.entry1( METHOD );

        Object retVal = null;
        
        // The waiting enqueuer is signalled before the item is removed. That is harmless because
        // the lock is held until removal is done.
        _waitForItemToBeRead.notifyWaiter();
        retVal = super.dequeue();
        
        TRACE.exit1( METHOD, retVal );
        return ( retVal );
    }
    
    /**
     * This safely takes an item off the queue.  If will check if
     * an item is available.
     */
    public synchronized Object safeDequeue() {
        final String METHOD = "safeDequeue";
        TRACE.entry1( METHOD );

        Object retVal = null;
        
        // The signal is sent even when the queue turns out to be empty.
        _waitForItemToBeRead.notifyWaiter();
        if ( super.isEmpty() ) {
            TRACE.info1( METHOD, "Queue was empty so returning safely." );
        } else {
            retVal = super.dequeue();
        }

        TRACE.exit1( METHOD, retVal );
        return ( retVal );
    }
    
    /**
     * This method will wait to enqueue an object.  It will wait only if the
     * size is greater than the passed 'size'.  It will block, then, until
     * the size decreases.  This is useful when you have blocked consumers and 
     * you want to make sure that the queue doesn't get too large.
     */
    public void waitToEnqueue(Object obj, int queueSizeLimit) throws InterruptedException {
        // This is not synchronized. A producer blocked here does not hold the queue's lock, so
        // consumers can keep dequeuing.
        final String METHOD = "waitToEnqueue";
        TRACE.entryMsg1( METHOD, "obj={0}", obj );

        // Leading line should always check the criteria.  Otherwise it will wait forever.
        while ( ( size() > queueSizeLimit ) ) {
            if ( TRACE.level3(METHOD) )
                TRACE.info3(METHOD, "size=" + size() + ", limit=" + queueSizeLimit );
            
            // Several enqueuers may wait here, and only one is woken per dequeue. The enclosing
            // while makes each one recheck the size. The check is size > limit, so with limit 10
            // and size 10 the enqueue proceeds and the size becomes 11.
            _waitForItemToBeRead.waitForever();
            if ( Thread.interrupted() )
                throw new InterruptedException();
            TRACE.info3( METHOD, "notified." );
        }

        if ( TRACE.level3(METHOD) )
            TRACE.info3(METHOD, "enqueueing obj=" + obj );
        
        enqueue(obj);

        TRACE.exit1( METHOD );
    }
    
    /**
     * Enqueue a new object.
     */
    public synchronized void enqueue(Object obj) {
        super.enqueue(obj);
        // notify wakes a single thread waiting in waitToDequeue or dequeue(true).
        notify();
    }

    /**
     * Notify all registered waiters.  This can be used in case the thread that has
     * been waiting in the queue has given up and further objects will just be
     * ignored.  That thread will never remove the objects and any content
     * that you care about in the queue needs to be removed.
     */
    public synchronized void notifyAllWaiters() {
        // Only threads waiting on this queue's monitor are woken, as in waitToDequeue and
        // dequeue(true).
        notifyAll();
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Main
    //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Main for testing.
     */
    public static void main( String [] args ) {
        
    }

}
