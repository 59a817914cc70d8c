/*
 * Shares its simple name with java.lang.UnsupportedOperationException but extends
 * GarrefenException, so code using both must qualify one; constructors forward text, a cause,
 * both, or a catalog Message.
 */
package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * UnsupportedOperationException exceptions should be thrown by methods
 * which are unsupported for a particular implementation.
 * 
 */
public class UnsupportedOperationException extends GarrefenException
{
    public static final String code_id = "$Id: UnsupportedOperationException.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public UnsupportedOperationException() {
        return;
    }

    public UnsupportedOperationException(String err) {
        super(err);
    }

    public UnsupportedOperationException(Throwable e) {
        super(e);
    }

    public UnsupportedOperationException(String err, Throwable e) {
        super(err, e);
    }

    public UnsupportedOperationException(Message err) {
        super(err);
    }
}
