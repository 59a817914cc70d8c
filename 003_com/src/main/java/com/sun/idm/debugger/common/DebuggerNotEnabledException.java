package com.sun.idm.debugger.common;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Exception thrown to indicate that a debugger control request could not be
 * completed because debugging is not enabled.
 *
 */

public class DebuggerNotEnabledException
    extends GarrefenException
{
    public static final String code_id =
        "$Id: DebuggerNotEnabledException.java,v 1.6 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Constructor.
     */
    public DebuggerNotEnabledException(Message detailedMessage)
    {
        // Signals a start request refused because debugging is not enabled.
        super(detailedMessage);
    }

    /**
     * Constructor.
     */
    public DebuggerNotEnabledException(String detailedMessage)
    {
        super(detailedMessage);
    }
}
