package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * This exception is thrown by the provisioning engine
 * when an expected attribute is missing from a user's
 * WSAttributes.
 */
public class MissingAttribute extends GarrefenException
{
    public static final String code_id = "$Id: MissingAttribute.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public MissingAttribute(String attname) {
        super(new Message("PV_MISSING_ATTRIBUTE", attname));
    }
    public MissingAttribute(Message err) {
        super(err);
    }
}
