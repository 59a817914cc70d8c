package com.sun.idm.logging;

import java.util.Map;

/**
 * <p>
 * Implemented by classes that respond to logging exceptions (e.g., I/O
 * failures).
 * </p>
 */
public interface LoggingErrorHandler {
    
    /** The id */
    public static final String code_id = "$Id: LoggingErrorHandler.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    /**
     * Handle the logging error
     * 
     * @param error
     *            The error that occurred.
     */
    public void handleError(Map record, LoggingException error);

}
