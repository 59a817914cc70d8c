/*
 * Reports a failed validation through a Message whose catalog key the caller chooses and whose
 * arguments are the type name, then the object name.
 */
package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

public class ValidationFailed extends GarrefenException
{
    public static final String code_id = "$Id: ValidationFailed.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public ValidationFailed(String messageCode, String typeName, String objectName)
    {
        super(new Message(messageCode, typeName, objectName));
    }

    public ValidationFailed(Message err)
    {
        super(err);
    }
}
