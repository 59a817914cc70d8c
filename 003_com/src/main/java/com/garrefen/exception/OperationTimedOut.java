package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * OperationTimedOut exceptions should be thrown by methods in which an
 * operation did not complete in the allotted time.
 */
public class OperationTimedOut extends GarrefenException
{
    public static final String code_id = "$Id: OperationTimedOut.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public OperationTimedOut() {
        return;
    }

    public OperationTimedOut(String err) {
        super(err);
    }

    public OperationTimedOut(Message err) {
        super(err);
    }
}
