package com.sun.idm.util.task;

import java.util.Collection;

/**
 * FIFO queue that also allows pushing back onto the front. deQueueWait blocks, and a timeout of 0
 * or less means forever. deQueueNoWait throws EmptyException instead of blocking. deQueueAllNoWait
 * drains everything in enqueue order. enQueueAll and pushBackAll reject null or empty collections.
 * isEmpty must agree with size, and flush leaves size at 0. Only interruptDeQueueWaiters breaks
 * blocked dequeuers; they then get DequeueInterruptedException.
 */
public interface Queue {

    public static final String code_id =
        "$Id: Queue.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    /**
     *  Add an object to the end of the queue (enQueue). Dequeue
     *  operations will return the 'first' object at a later time.
     * 
     *  @param obj the object to enQueued.
     */
    public void enQueue(Object obj);
   
    /**
     *  Add all the objects in a collection to the end of the queue (enQueue). Dequeue
     *  operations will return the first object at a later time. The objects
     *  are enQueued in the order in which the iterator returns them.
     * 
     *  @param objects the collection of objects to enQueue.
     *  @throws IllegalArgumentException if objects is null or empty.
     */
    public void enQueueAll(Collection objects);

    /**
     *  Get the object on the front of the queue (deQueue). Objects
     *  are returned in the same order they were enQueued. This
     *  method waits forever for the item to show up. 
     * 
     *  @throws DequeueInterruptedException if the dequeue blocking operation
     *    is interrupted.
     *  @return Object the object that was on the front of the queue.
     */
    public Object deQueueWait() throws DequeueInterruptedException;

	/**
	 *  Get the object on the front of the queue (deQueue). 
     * 
	 *  @param timeoutMilliSeconds the time in milliseconds to wait before
	 *  giving up. If it is less than or equal to 0, then this waits forever.
     *  @throws TimeoutExpiredException if timeoutMilliSeconds > 0 and this
     *    operation waits that long without getting something off the queue.
     *  @throws DequeueInterruptedException if the dequeue blocking operation
     *    is interrupted.
     *  @return Object the object that was on the front of the queue.
	 *  @see deQueueWait() 
	 */
	public Object deQueueWait(final long timeoutMilliSeconds)
        throws DequeueInterruptedException, TimeoutExpiredException;

    /**
     *  Get the object on the front of the queue (deQueue). If
     *  the queue is empty, then EmptyException is thrown.
     * 
     *  @throws EmptyException if the queue is empty.
     *  @return Object the object that was on the front of the queue.
     */
    public Object deQueueNoWait() throws EmptyException;

    /**
     *  Get the <code>Collection</code> of all the objects in the queue
	 *  (deQueue). The returned collection's size is equal to the queue's
	 *  size at the time of the return. Objects are returned in the order in
	 *  which they were enQueued.
     * 
     *  @return Collection of all the objects in the queue.
	 */
	public Collection deQueueAllNoWait();

    /** 
     *  interrupt everybody waiting for a dequeue operation (those 
     *  blocked by deQueueWait).
     */
    public void interruptDeQueueWaiters();

    /**
     *  Get the name of the queue. Queues should have a string
     *  name, so that Task's can discover input and output queues
     *  from each other at runtime.
     * 
     *  @return The name of the queue.
     */
    public String getName();

    /**
     *  Add the object to the front of the queue (pushBack). The object
     *  pushed back will be returned from the queue by the next dequeue 
     *  operation.
     * 
     *  @param obj the object to pushed back onto queue.
     */
    public void pushBack(Object obj);
    
    /**
     *  Add the objects from a collection to the front of the queue, 
     *  preserving their order within the queue.
     *  They will be returned from the queue by the next dequeue 
     *  operation. The collection iterator is traversed in order and
     *  each element is pushed back in turn, so the last one added 
     *  to the list will be at the front of the queue.
     *  The collection argument can not be null or empty.
     * 
     *  @param objects the collection of objects to pushed back onto queue.
     */
    public void pushBackAll(Collection objects);

	/**
	 * @return The current size of the queue.
	 */
	public int size();

	/**
	 * @return true if the queue size is currently zero, false otherwise.
	 * The returned value is consistent with a call to size()
	 */
	public boolean isEmpty();
    
    /**
     *  Empty all objects from the queue. After this call
     *  size() will return 0.
     */
    public void flush();
    
}
