package com.garrefen.util;

import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * This class will iterate over a blocking queue.  There is no way to wait
 * for 2 items, so the queue is part of the state.  This can be used in
 * conjunction with the BufferedSupplier, where you want to return an iterator
 * to reflect data that will appear in the queue at some point in the future.
 */
public class BlockingQueueIterator {
 
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String code_id = "$Id: BlockingQueueIterator.java,v 1.5 2008/11/05 21:58:58 kd229373 Exp $";

    /**
     * This class will hold an object placed in the queue.
     */
    public static class BQIData {
        private Object _object;
        
        public BQIData(Object object) {
            _object = object;
        }
        
        public Object getObject() {
            return _object;
        }
    }
    
    /**
     * This marker ends the stream. Its identity, not its contents, is what the iterator checks.
     */
    public static final Object END_OF_DATA = new Object();
    
    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////
    
    private ArrayBlockingQueue _queue;
    private Object _next;
    private boolean _closed;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Constructor for the iterator where the queue has been created.
     */
    public BlockingQueueIterator(ArrayBlockingQueue queue) {
        _queue = queue;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Interface
    //
    //////////////////////////////////////////////////////////////////////
    
    public synchronized boolean hasMoreElements() throws GarrefenException {
        try {
            // After close, or after END_OF_DATA has been seen, hasMoreElements always returns
            // false even if items remain in the queue.
            if ( _closed )
                return false;
            
            if ( _next == END_OF_DATA ) {
                return false;
            }
            
            // A fetched item is kept in _next until nextElement takes it, so repeated calls do not
            // consume items.
            if ( _next != null ) {
                return true;
            }
            
            // take has no timeout. It blocks until the producer puts something, including the end
            // marker.
            _next = _queue.take();
            if ( _next == END_OF_DATA ) {
                // Closing on the end marker makes every later call return false without touching
                // the queue.
                close();
            }
            return (_next != END_OF_DATA);
        } catch (InterruptedException e) {
            throw new GarrefenException(e);
        }
    }
    
    public synchronized void close() {
        _closed = true;
    }
    
    public synchronized Object nextElement() throws NoSuchElementException, GarrefenException {
        if ( !hasMoreElements() ) {
            throw new NoSuchElementException();
        }
        
        Object returnVal = _next;
        _next = null;
        // A queued exception is thrown at the consumer. _next is already cleared, so the next call
        // reads past it.
        if ( returnVal instanceof GarrefenException ) {
            throw (GarrefenException) returnVal;
        }
        
        // Ordinary items arrive wrapped in BQIData. This lets a null payload travel through
        // ArrayBlockingQueue, which rejects null elements.
        return ((BQIData)returnVal).getObject();
    }
    
    protected synchronized ArrayBlockingQueue getQueue() {
        return _queue;
    }
}
