package com.sun.idm.logging;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * A logger configuration defines the core components of a particular job of
 * logging. These core components are:
 * </p>
 * <ul>
 * <li>A log publisher to format and transmit records somewhere.</li>
 * <li>A record filter to determine whether a record can be published or not.</li>
 * <li>A logging error handler for circumtances in which logged records can't be
 * delivered.</li>
 * </ul>
 */

public class LoggerConfiguration {

	/** The id */
    public static final String code_id = "$Id: LoggerConfiguration.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

	protected LogPublisher _publisher;

	protected RecordFilter _filter;

	protected LoggingErrorHandler _handler;

	/**
	 * Filled by the Logger constructor. As a HashSet, a logger registered twice is notified once.
	 */
	protected Set _loggers;

	// --------------------------------------------------------------------------
	//
	//-- constructor
	//
	// --------------------------------------------------------------------------

	public LoggerConfiguration(
			LogPublisher publisher,
			LoggingErrorHandler handler) {
	    // A null filter makes Logger publish every record.
	    this(publisher, null, handler);
	}

	public LoggerConfiguration(
	        LogPublisher publisher,
	        RecordFilter filter,
	        LoggingErrorHandler handler) {
		_publisher = publisher;
	    _filter = filter;
		_handler = handler;
		_loggers = new HashSet();
	}

	// --------------------------------------------------------------------------
	//
	//-- public accessors
	//
	// --------------------------------------------------------------------------

	public LogPublisher getPublisher() {
		return _publisher;
	}

	/**
	 * Each setter stores the value and then notifies every registered logger, which pulls the full
	 * configuration.
	 */
	public void setPublisher(LogPublisher publisher) {
		_publisher = publisher;
		notifyLoggers();
	}

	public RecordFilter getFilter() {
		return _filter;
	}

	public void setFilter(RecordFilter filter) {
		_filter = filter;
		notifyLoggers();
	}

	public LoggingErrorHandler getErrorHandler() {
		return _handler;
	}

	public void setErrorHandler(LoggingErrorHandler handler) {
		_handler = handler;
		notifyLoggers();
	}

	// --------------------------------------------------------------------------
	//
	//-- public methods
	//
	// --------------------------------------------------------------------------

	public synchronized void registerLogger(Logger logger) {
	    _loggers.add(logger);
	}

    /**
     * Removing a logger that was never registered does nothing.
     */
    public synchronized void deregisterLogger(Logger logger) {
        _loggers.remove(logger);
    }

	/**
	 * Holds this configuration's lock while calling out to each logger, so registration and
	 * deregistration wait until notification finishes.
	 */
	protected synchronized void notifyLoggers() {
	    for (Iterator iter = _loggers.iterator(); iter.hasNext(); ) {
	        Logger logger = (Logger)iter.next();
	        logger.configurationChanged(this);
	    }
	}
}
