package com.garrefen.util;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A Runnable that, in a separate thread, pulls blocks of objects from a
 * Supplier and places them into a queue for iterating classes.
 */
public class BufferedSupplier
    implements Runnable
{

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String code_id = "$Id: BufferedSupplier.java,v 1.12 2008/11/05 21:58:58 kd229373 Exp $";

    // Array blocking queue.
    private ArrayBlockingQueue _queue;
    
    // Supplier
    private Supplier _supplier;
    
    // Closed
    private boolean _isClosed = false;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * This constructor take both a Supplier that can generate blocks of
     * data to place into the queue and a queue.
     */
    public BufferedSupplier(ArrayBlockingQueue queue, Supplier supplier) {
        _queue = queue;
        _supplier = supplier;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Interface
    //
    //////////////////////////////////////////////////////////////////////

    public synchronized void setClosed(boolean closed) {
        _isClosed = closed;
    }
    
    public synchronized boolean isClosed() {
        return _isClosed;
    }
    
    private Object []  getNextBlock() throws InterruptedException {
        Object[] block = null;
        
        // Block of objects.
        try {
            // Each call to the supplier is expected to return an Object[] block, which may be
            // null.
            block = _supplier.call();
        } catch (Exception e) {
            Exception ex = e;
            // Exceptions go into the queue as GarrefenException because the iterator rethrows only
            // that type.
            if ( !( ex instanceof GarrefenException) ) {
                ex = new GarrefenException(e);
            }
            
            // Put in exception and set to be closed.
            _queue.put(ex);
            // Closing here ends run() after the exception is queued, so the end marker follows it.
            setClosed(true);
        }
        
        return block;
    }
    

    public void run() {
        // This runs until closed, by a supplier failure or by setClosed from another thread, or
        // until the supplier reports completion.
        while ( !isClosed() && !_supplier.isComplete() ) {
            try {
                Object[] objects = getNextBlock();
                if ( null != objects ) {
                    // Place each object in the queue, enclosed in a BQIData object.
                    for (int i=0; i<objects.length && !isClosed(); i++) {
                        // put blocks while the queue is full. Checking isClosed per item lets a
                        // close stop a block partway.
                        _queue.put( new BlockingQueueIterator.BQIData(objects[i]) );
                    }
                }
            } catch (InterruptedException e) {
                // Interrupted.  Keep trying.
            }
        }
        
        // Close the supplier and place END_OF_DATA in the queue.
        _supplier.close();
        // The end marker is put only after the supplier is closed, so consumers see the end only
        // after any queued failure.
        try {
            _queue.put(DoubleBufferQueue.END_OF_DATA);
        } catch (InterruptedException ie) {
        }
    }
}
