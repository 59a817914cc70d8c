package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * ItemNotFound exceptions should be thrown by methods in which the
 * requested item was not found within a service.
 */
public class ItemNotFound extends GarrefenException
{
    public static final String code_id = "$Id: ItemNotFound.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public ItemNotFound() {
        return;
    }

    public ItemNotFound(String err) {
        super(err);
    }

    public ItemNotFound(Throwable e) {
        super(e);
    }

    public ItemNotFound(String err, Throwable e) {
        super(err, e);
    }

    public ItemNotFound(Message err) {
        super(err);
    }
}
