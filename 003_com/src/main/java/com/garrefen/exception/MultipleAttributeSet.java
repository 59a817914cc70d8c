package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * MultipleAttributeSet exceptions should be thrown by methods
 * when an attribute already exists and does NOT allow
 * duplicates and an attempt was made to set multiple values
 * for this attribute.
 */
public class MultipleAttributeSet extends GarrefenException
{
    public static final String code_id = "$Id: MultipleAttributeSet.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public MultipleAttributeSet() {
        return;
    }

    public MultipleAttributeSet(String err) {
        super(err);
    }

    public MultipleAttributeSet(Message err) {
        super(err);
    }
}
