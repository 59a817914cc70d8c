package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * LockedByAnother exceptions should be thrown by methods in which the
 * requested item to lock is already locked by another user within a service.
 */
public class LockedByAnother extends GarrefenException
{
    public static final String code_id = "$Id: LockedByAnother.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public LockedByAnother() {
        return;
    }

    public LockedByAnother(String err) {
        super(err);
    }

    public LockedByAnother(Message err) {
        super(err);
    }
}
