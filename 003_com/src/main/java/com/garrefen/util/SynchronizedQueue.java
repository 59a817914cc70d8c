/*
 * Makes a Queue shareable between threads: each overridden method runs under this object's
 * monitor, and the backing LinkedList is also wrapped by Collections.synchronizedList.
 * dequeue(true) waits on that monitor until enqueue, which notifies after adding, leaves an
 * element.
 */
package com.garrefen.util;

import java.util.Collections;
import java.util.LinkedList;

public class SynchronizedQueue extends Queue {

    public static final String code_id = "$Id: SynchronizedQueue.java,v 1.3 2008/11/05 21:58:58 jsmith Exp $";

    public SynchronizedQueue() {
        super(Collections.synchronizedList(new LinkedList<>()));
    }

    public synchronized Object dequeue(boolean waitIfEmpty) throws InterruptedException {
        Object retVal = null;
        // Emptiness is rechecked after every wake-up because wait can return spuriously; wait
        // releases the monitor so enqueue can run meanwhile.
        while (waitIfEmpty && isEmpty()) {
            wait();
        }
        return super.dequeue();
    }

    public synchronized void enqueue(Object obj) {
        super.enqueue(obj);
        // notify wakes at most one waiting thread, matching the single element just added.
        notify();
    }
    
    public synchronized Object peek(int i) {
        return super.peek(i);
    }

    public synchronized void poke(int i, Object o) {
        super.poke(i, o);
    }

    public synchronized Object findEquivalent(final Object obj) {
        return super.findEquivalent(obj);
    }
    
    public synchronized boolean remove(Object obj) {
        return super.remove(obj);
    }
    
    public synchronized void clear() {
        super.clear();
    }
    
    public static void main(String[] args) {
        
    }

}
