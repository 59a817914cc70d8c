/*
 * Hands records to a wrapped LogPublisher on a separate thread. publish queues each record with
 * its error handler on an unbounded queue, and one daemon writer thread passes them on; it is
 * started on the first publish and restarted if it has died. Both sides share a flag that is read
 * and set only under this object's lock, and once it is set, new records get a shutdown error.
 * shutdown sets the flag, waits for the writer to drain the queue, and then can shut down the
 * wrapped publisher.
 */
package com.sun.idm.logging;

import com.garrefen.msgcat.Message;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AsynchronousPublisher implements LogPublisher {

	/** The id */
    public static final String code_id = "$Id: AsynchronousPublisher.java,v 1.8 2008/11/05 21:58:09 devuser Exp $";

    /**
     * Keeps each record with the handler its caller passed, so a failure on the writer thread is
     * reported to that caller's handler.
     */
    private static class PublishRequest {
        public final Map _record;
        public final LoggingErrorHandler _handler;

        PublishRequest(Map record, LoggingErrorHandler handler) {
            _record = record;
            _handler = handler;
        }
    }

    private class Writer implements Runnable {

        /**
         * (non-Javadoc)
         * 
         * @see Runnable#run()
         */
        public void run() {
            // The writer keeps looping after shutdown starts until the queue is empty, so records
            // accepted before the flag was set are still published.
            while (!isShuttingDown() || !_queue.isEmpty()) {
                PublishRequest request = null;
                try {
                    // The one-second timeout makes an idle writer recheck the shutdown flag; a
                    // blocking take would never see it.
                    request = (PublishRequest) _queue.poll(1, TimeUnit.SECONDS);
                    if (request != null) {
                        _publisher.publish(request._record, request._handler);
                    }
                } catch (InterruptedException ex) {
                    // shouldn't interrupt, but loop again if it happens
                } catch (Throwable t) {
                    // Any failure of the wrapped publisher goes to the request's handler, and the
                    // loop goes on with the next record.
                    if (request != null && request._handler != null) {
                        LoggingErrorHandler handler = request._handler;
                        handler.handleError(request._record,
                                new LoggingException(t));
                    }
                }
            }
        }
    }

    private final LogPublisher _publisher;

    private final LinkedBlockingQueue _queue;

    private boolean _shutdown;

    private final String _writerName;

    private Thread _writer;

    public AsynchronousPublisher(String name, LogPublisher publisher) {
        _shutdown = false;
        _writerName = name;
        _publisher = publisher;
        _queue = new LinkedBlockingQueue();

        _writer = null;
    }

    private Thread launchWriterThread(String name) {
        Thread t = new Thread(new Writer());
        t.setDaemon(true);
        t.setName(name);
        t.start();
        return t;
    }

    public LogPublisher getWrappedPublisher() {
        return _publisher;
    }

    /**
     * @param record
     * @param handler
     */
    private void processShutdownError(Map record, LoggingErrorHandler handler) {
        if (handler != null) {
            Message err = new Message("LG_PUBLISHER_SHUTDOWN");
            LoggingException shutdownException = new AsynchronousLoggingException(
                    err);
            handler.handleError(record, shutdownException);
        }
    }

    /**
     * Checking the flag and enqueuing under the same lock as startShutDown means no request can be
     * added after the flag is set.
     */
    private synchronized void publishAsynchronously(
            Map record, LoggingErrorHandler handler) throws InterruptedException {
        if (isShuttingDown()) {
            processShutdownError(record, handler);
        } else {
            if (_writer == null || !_writer.isAlive()) {
                _writer = launchWriterThread(_writerName);
            }
            _queue.put(new PublishRequest(record, handler));
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sun.idm.logging.LogPublisher#publish(java.util.Map, com.sun.idm.logging.LoggingErrorHandler)
     */
    public void publish(Map record, LoggingErrorHandler handler) {
        // With no wrapped publisher, the record is dropped and the handler is not called.
        if (_publisher != null) {
            try {
                publishAsynchronously(record, handler);
            } catch (Throwable t) {
                // anything that may go wrong is wrapped in a logging exception
                // so the user knows about it
                if (handler != null) {
                    handler.handleError(record, new AsynchronousLoggingException(t));
                }
            }
        }
    }

    private synchronized void startShutDown() {
        _shutdown = true;
    }

    private synchronized boolean isShuttingDown() {
        return _shutdown;
    }

    /**
     * @see LogPublisher#shutdown()
     */
    public void shutdown() {
        shutdown(true);
    }

    /**
     * @see LogPublisher#shutdown()
     */
    public void shutdown(boolean shutdownWrapped) {
        startShutDown();
        // wait for the queue to be drained, or for the
        // writer to die.
        while (_writer != null && _writer.isAlive()) {
            try {
                _writer.join();
            } catch (InterruptedException ex) {
                // wake up and check again for completion
            }
        }
        // if we failed to drain the queue (because we aborted on
        // a non-empty queue),
        // we can drain it on our own.
        while (!_queue.isEmpty()) {
            try {
                PublishRequest request = (PublishRequest) _queue.poll(1,
                        TimeUnit.SECONDS);
                if (request != null) {
                    processShutdownError(request._record, request._handler);
                }
            } catch (InterruptedException ex) {
                // keep waiting until the queue is empty
            }
        }
        // shutdown(false) leaves the wrapped publisher, still reachable through
        // getWrappedPublisher, unshut.
        if (shutdownWrapped) {
            if (_publisher != null) {
                _publisher.shutdown();
            }
        }
    }
}
