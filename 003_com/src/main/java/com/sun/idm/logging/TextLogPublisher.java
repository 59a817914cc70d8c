package com.sun.idm.logging;

import java.util.Map;

/**
 * This class implements a simple log publisher that simply formats a
 * log record as text and writes it to the log via a <code>TextWriter</code>.
 */

public class TextLogPublisher implements LogPublisher {

    public static final String code_id = "$Id: TextLogPublisher.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    /**
     * The writer that receives the formatted records.
     */
    protected TextWriter _writer;

    /**
     * The formatter that turns records into text.
     */
    protected TextFormatter _formatter;

    public TextLogPublisher(TextWriter writer, TextFormatter formatter) {
        _writer = writer;
        _formatter = formatter;
    }

    /**
     * Publishes the given record
     */
    public void publish(Map record, LoggingErrorHandler handler) {
        // Failures never propagate to the caller. They go to the handler, or are dropped when the
        // handler is null.
        LoggingException error = null;
        try {
            // Formatter exceptions are caught as well, below.
            _writer.writeRecord(_formatter.format(record));
        } catch (LoggingException ex) {
            error = ex;
        } catch (Throwable t) {
            // catch any other exception, hide it in a pretty LoggingException
            error = new LoggingException(t);
        }

        if (error != null && handler != null) {
            handler.handleError(record, error);
        }
    }

    /**
     * Shutdown the text log publisher.
     */
    public void shutdown() {
        // Closes the writer unless it was built with closeOnShutdown false, as STDOUT and STDERR
        // are.
        _writer.shutdown();
    }
}
