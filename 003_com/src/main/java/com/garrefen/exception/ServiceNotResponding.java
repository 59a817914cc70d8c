package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * ServiceNotResponding exceptions should be thrown by methods in which an
 * operation is unable to complete because of an unresponsive service 
 * (i.e. An resource adapter can't update an object because the underlying
 *       resource is no longer responding).
 */
public class ServiceNotResponding extends GarrefenException
{
    public static final String code_id = "$Id: ServiceNotResponding.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public ServiceNotResponding() {
        return;
    }

    public ServiceNotResponding(Throwable e) {
        super(e);
    }
    /**
     * Creates an exception with the message.
     */
    public ServiceNotResponding(Message err) {
        super(err);
    }
}
