package com.sun.idm.debugger.common;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Exception thrown to indicate that a debugger control request could not be
 * completed because debugging has already been started.
 *
 */

public class AlreadyDebuggingException
    extends GarrefenException
{
    /**
     * Neither constructor keeps state of its own; both hand the detail, as a Message or a String,
     * straight to GarrefenException.
     */
    public static final String code_id =
        "$Id: AlreadyDebuggingException.java,v 1.6 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Constructor.
     */
    public AlreadyDebuggingException(Message detailedMessage)
    {
        super(detailedMessage);
    }

    /**
     * Constructor.
     */
    public AlreadyDebuggingException(String detailedMessage)
    {
        super(detailedMessage);
    }

}
