package com.sun.idm.logging;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Base of AsynchronousLoggingException. Publishers wrap any Throwable in it, so handlers receive a
 * single type.
 */
public class LoggingException extends GarrefenException {
    
	/** The id */
    public static final String code_id = "$Id: LoggingException.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    /**
     * create a logging exception from scratch
     */
    public LoggingException(Message msg) {
        super(msg);
    }

    /**
     * chain previous exception
     */
    public LoggingException(Throwable t) {
        super(t);
    }
}
