package com.garrefen.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Queue is not a true queue, but a wrapped list with queue-like functions.
 * This implementation is not synchronized.
 *
 */
public class Queue
{
    public static final String code_id = "$Id: Queue.java,v 1.2 2008/11/05 21:58:58 builder Exp $";

    /** List used to store queued objects */
    private List _queue = null;

    /**
     * Constructs a Queue
     */
    public Queue() {
        _queue = new LinkedList();
    }

    /**
     * The given list is used directly as the backing store, so changes made through either one are
     * seen by both.
     */
    protected Queue(List queue) {
        _queue = queue;
    }

    /**
     * Enqueue an object
     * @param obj the object to add
     */
    public void enqueue(Object obj) {
        _queue.add(obj);
    }

    /**
     * Dequeue an object
     * @return the dequeued object
     */
    public Object dequeue() {
        // Dequeuing from an empty queue throws IndexOutOfBoundsException from the list.
        return _queue.remove(0);
    }

    /**
     * Get whether or not the queue is empty
     * @return true if empty, else false
     */
    public boolean isEmpty() {
        return _queue.isEmpty();
    }

    /**
     * Get the size of the queue
     * @return the size of the queue
     */
    public int size() {
        return _queue.size();
    }

    public Object peek(int i) {
        Object o = null;
        // An index past the end returns null, the same as a stored null. A negative index reaches
        // get() and throws.
        if (i < _queue.size()) {
            o = _queue.get(i);
        }
        return o;
    }

    public void poke(int i, Object o) {
        // An index past the end is ignored silently. A negative index reaches set() and throws.
        if (i < _queue.size()) {
            _queue.set(i, o);
        }
    }

    /**
     * Gets a ListIterator to safely examine the queue
     * @return a ListIterator of the queue
     */
    public ListIterator preview() {
        return _queue.listIterator();
    }

    /**
     * Finds an equivalent object in the list
     * @param obj the object to look for
     * @return the equivalent object if found, else null
     */
    public Object findEquivalent(Object obj) {
        Object item = null;
        Iterator iter = _queue.iterator();
        Object currentItem = null;
        while (iter.hasNext()) {
            currentItem = iter.next();
            // Null elements are skipped, so looking up null always returns null. On a match, the
            // stored element is returned, not the argument.
            if ((currentItem != null) && (currentItem.equals(obj))) {
                item = currentItem;
                break;
            }
        }
        return item;
    }

    /**
     * Removes an item from the queue */
    public boolean remove(Object obj) {
        // Removes only the first element equal to obj.
        return _queue.remove(obj);
    }

    /**
     * Clear the queue
     */
    public void clear() {
        _queue.clear();
    }
}
