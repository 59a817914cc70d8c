/*
 * Thread-safe FIFO of objects, used as the channel between tasks. Every method that touches the
 * list synchronizes on the queue itself, and the same monitor is used for waiting. Enqueue and
 * push-back methods notify blocked dequeuers, while interruptDeQueueWaiters wakes them with
 * nothing added so that they give up.
 */
package com.sun.idm.util.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * BasicQueue is a good generic queue to enqueue and dequeue synchronously.
 * 
 * 
 */
public class BasicQueue implements Queue
{
    static final public String code_id = "$Id: BasicQueue.java,v 1.8 2008/11/05 21:58:36 devuser Exp $";

    static final public String CLASS = "com.sun.idm.util.task.BasicQueue";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    /**
     * The head is the next item out; enQueue adds at the tail and pushBack adds at the head.
     */
    private final LinkedList queue = new LinkedList();
    
    /**
     * Fixed at construction, so getName reads it without locking; it is null for the no-argument
     * constructor.
     */
    private final String name;

    public BasicQueue( )
    {
        name = null;
    }

    public BasicQueue( String queueName, TaskManager taskManager )
    {
        super();

        final String METHOD = "BasicQueue";

        this.name = queueName;

        TRACE.info1( METHOD, "Created queue=", queueName, " for taskManager=", taskManager );
    }

    public synchronized void interruptDeQueueWaiters()
    {
        final String METHOD = "interruptDeQueueWaiters";
        
        this.notifyAll( );
        
        TRACE.info1( METHOD, "Queue '", getName(), "' just interrupted the dequeue waiters" );
    }
    
    public synchronized Object deQueueNoWait() throws EmptyException
    {
        Object obj = null;

        if ( this.size() > 0 )
        {
            obj = queue.removeFirst();
        }
        else
        {
            throw new EmptyException( "Queue is empty." );
        }

        return obj;
    }
    
    /**
     * Copies the contents in order and empties the queue in one locked step; an empty queue yields
     * an empty list rather than an exception.
     */
    public synchronized Collection deQueueAllNoWait()
    {
        List all = new ArrayList( queue );
        
        queue.clear();
        
        return all;
    }    

    /**
     * Waits at most once. If it wakes to an empty queue, it throws DequeueInterruptedException
     * instead of waiting again, whether the wake came from interruptDeQueueWaiters, from a thread
     * interrupt or from another consumer taking the item first.
     */
    public synchronized Object deQueueWait()
            throws DequeueInterruptedException
    {
        final String METHOD = "deQueueWait";
        
        Object obj = null;

        if ( this.size() > 0 )
        {
            obj = queue.removeFirst();
        }
        else
        {
            try
            {
                wait();
            }
            catch ( InterruptedException e )
            {
            }

            if ( this.size() <= 0 )
            {
                throw new DequeueInterruptedException(
                        "deQueueWait woken on an empty queue." );
            }
            else
            {
                // We can be notified by either an interrupt or an actual putQ.
                obj = queue.removeFirst();

            }
        }

        TRACE.info2( METHOD, "returning dequeued object = ", obj );
        
        return obj;
    }

    /**
     * As with Object.wait, a timeout of 0 waits with no limit. If the queue is still empty after
     * the wait, only a thread interrupt gives DequeueInterruptedException; a timeout or a wake
     * from interruptDeQueueWaiters both give TimeoutExpiredException.
     */
    public synchronized Object deQueueWait( long timeoutMilliSeconds )
            throws DequeueInterruptedException,
            TimeoutExpiredException
    {
        final String METHOD = "deQueueWait";
        
        boolean interrupted = false;
        Object obj = null;

        if ( this.size() > 0 )
        {
            obj = queue.removeFirst();
        }
        else
        {
            try
            {
                wait( timeoutMilliSeconds );
            }
            catch ( InterruptedException e )
            {
                interrupted = true;
            }

            if ( this.size() <= 0 )
            {
                if ( interrupted )
                {
                    throw new DequeueInterruptedException(
                            "deQueueWait interrupted." );
                }
                else
                {
                    throw new TimeoutExpiredException(
                            "deQueueWait timeout expired." );
                }
            }
            else
            {
                obj = queue.removeFirst();
            }
        }

        TRACE.info2( METHOD, "returning dequeued object = ", obj );
        
        return obj;
    }

    public synchronized void enQueue( Object obj )
    {
        final String METHOD = "enQueue";
        
        TRACE.info2( METHOD, "enqueuing object = ", obj );
        
        queue.addLast( obj );

        // One item was added, so waking one waiter is enough.
        notify();
    }
    
    public synchronized void enQueueAll( Collection c )
    {
        // Returns without notifying, since there is nothing for a waiter to take.
        if ( c.isEmpty() )
        {
            return;
        }
  
        queue.addAll( c );
        
        // Several items may have arrived, so all waiters are woken to compete for them.
        notifyAll();        
    }    

    public synchronized void pushBack( Object obj )
    {
        final String METHOD = "pushBack";
        
        TRACE.info2( METHOD, "pushing back on the queue object = ", obj );
        
        // Puts the item at the head so it is the next one dequeued.
        queue.addFirst( obj );

        notify();
    }
    
    public synchronized void pushBackAll( Collection c )
    {
        if ( c.isEmpty() )
        {
            return;
        }
        
        // Keeps c's iteration order ahead of the existing items: pushing back [a, b] onto [x]
        // gives [a, b, x].
        queue.addAll( 0, c );
        
        notifyAll();
    }
    
    public synchronized void flush( )
    {
        queue.clear( );
    }

    public synchronized int size()
    {
        return queue.size();
    }

    public synchronized boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public String getName()
    {
        return name;
    }

    public synchronized String toString( )
    {
        return queue.toString( );
    }
}
