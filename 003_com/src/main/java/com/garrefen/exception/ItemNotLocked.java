package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * ItemNotLocked exceptions should be thrown when an attempt is made to
 * unlock an item that was not locked.
 */
public class ItemNotLocked extends GarrefenException
{
    public static final String code_id = "$Id: ItemNotLocked.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public ItemNotLocked() {
        return;
    }

    public ItemNotLocked(String err) {
        super(err);
    }

    public ItemNotLocked(Message err) {
        super(err);
    }
}
