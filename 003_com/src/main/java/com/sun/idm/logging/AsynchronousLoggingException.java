package com.sun.idm.logging;

import com.garrefen.msgcat.Message;

/**
 * Constructors are package-private, so only classes in this package, such as
 * AsynchronousPublisher, create it.
 */
public class AsynchronousLoggingException extends LoggingException {

	/** The id */
    public static final String code_id = "$Id: AsynchronousLoggingException.java,v 1.5 2009/03/06 20:04:05 devuser Exp $";

    /**
     * create a logging exception from scratch
     */
    AsynchronousLoggingException(Message msg) {
        super(msg);
    }
    
    /**
     * chain previous exception
     */
    AsynchronousLoggingException(Throwable t) {
        super(t);
    }
}
