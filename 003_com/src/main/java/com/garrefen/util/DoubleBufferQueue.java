/*
 * Joins a Supplier to BlockingQueueIterator through a bounded queue. The constructor hands that
 * queue and the supplier to a BufferedSupplier running on its own daemon thread. close stops that
 * thread and empties the queue.
 */
package com.garrefen.util;

import java.util.concurrent.ArrayBlockingQueue;

public class DoubleBufferQueue extends BlockingQueueIterator
{
    public static final String code_id = "$Id: DoubleBufferQueue.java,v 1.6 2008/11/05 21:58:58 builder Exp $";
    
    private Thread _supplierThread;
    private Supplier _supplier;
    private BufferedSupplier _bufferedSupplier;
    
    public DoubleBufferQueue(Supplier supplier)
    {
        // ArrayBlockingQueue rejects a capacity below 1, so a block size of zero or less becomes
        // 1.
        super(new ArrayBlockingQueue(supplier.getBlockSize() <= 0 ? 1 : supplier.getBlockSize()));
        _supplier = supplier;
        _bufferedSupplier = new BufferedSupplier(getQueue(), _supplier);
        _supplierThread = new Thread(_bufferedSupplier);
        // As a daemon, this thread does not keep the JVM running.
        _supplierThread.setDaemon(true);
        _supplierThread.setName("DoubleBufferQueue");
        _supplierThread.start();
    }
    
    public synchronized void close()
    {
        super.close();
        _bufferedSupplier.setClosed(true);
        // The closed flag is set before the interrupt, and drain then removes entries left in the
        // queue.
        _supplierThread.interrupt();
        drain();
    }
    
    private void drain()
    {
        ArrayBlockingQueue queue = getQueue();
        while (queue.peek() != null)
        {
            try { queue.take(); } catch (InterruptedException e) {}
        }
    }

    protected synchronized Supplier getSupplier() { return _supplier; }
    protected synchronized Thread getThread() { return _supplierThread; }
    
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }
}
