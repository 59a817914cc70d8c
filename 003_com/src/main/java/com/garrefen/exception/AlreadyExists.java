package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * AlreadyExists exceptions should be thrown by methods in which a duplicate
 * entry is attempted to be added to some service.
 */
public class AlreadyExists extends GarrefenException
{
    public static final String code_id = "$Id: AlreadyExists.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public AlreadyExists() {
        return;
    }

    public AlreadyExists(String err) {
        super(err);
    }

    public AlreadyExists(Message err) {
        super(err);
    }
}
