package com.sun.idm.logging;

import java.util.Map;

/**
 * <p>
 * This interface is implemented by classes that format and publish log records
 * in a particular format. These classes also manage the details of IO, but not
 * necessarily writing to a file. For example, the class may write to a socket,
 * or a database, or post log data to a web server, etc.
 * <p>
 * A log publisher can also decide whether or not a record gets logged. For
 * instance, it can compare the name attribute to a known list of names before
 * publishing the record.
 * 
 */

public interface LogPublisher {

	/** The id */
    public static final String code_id = "$Id: LogPublisher.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

	/**
	 * Publishes the given log record.
	 */
    public void publish(Map record, LoggingErrorHandler handler);
    
    /**
     * Shutdown the publisher. After this method returns, no more calls will ever
     * be made on this publisher
     * instance.
     */
    public void shutdown();
}
