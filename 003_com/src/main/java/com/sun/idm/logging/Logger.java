/*
 * Base for loggers: holds a publisher, a filter and an error handler, sends each record through
 * the filter to the publisher, and follows changes to the LoggerConfiguration it registers with.
 */
package com.sun.idm.logging;

import java.util.Map;

public abstract class Logger {

	/** The id */
    public static final String code_id = "$Id: Logger.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    protected LogPublisher _publisher;

    protected RecordFilter _filter;

    protected LoggingErrorHandler _handler;

    /*
     * Dummy constructor for use with subclasses that define their own
     * publishers, filters, etc.
     */
    protected Logger() {
        // do nothing
    }

    protected Logger(LoggerConfiguration config) {
        _publisher = config.getPublisher();
        _filter = config.getFilter();
        _handler = config.getErrorHandler();

        // Registration makes the configuration call configurationChanged on this logger whenever
        // its publisher, filter or handler is set.
        config.registerLogger(this);
    }

    protected synchronized void publishRecord(Map record) {
        // Records are dropped when no publisher is set; a null filter passes every record, and the
        // current handler receives publish errors.
        if (_publisher != null && (_filter == null || _filter.isLoggable(record))) {
            _publisher.publish(record, _handler);
        }
    }

    protected void setPublisher(LogPublisher publisher) {
        if (publisher != _publisher) {
            // NOTE: is it necessary to wait for all writers to finish?
            _publisher = publisher;
        }
    }

    protected synchronized void setFilter(RecordFilter filter) {
        if (filter != _filter) {
            _filter = filter;
        }
    }

    protected void setErrorHandler(LoggingErrorHandler handler) {
        _handler = handler;
    }

    protected void configurationChanged(LoggerConfiguration config) {
        setPublisher(config.getPublisher());
        setFilter(config.getFilter());
        setErrorHandler(config.getErrorHandler());
    }

}
