package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Thrown when an attempt is made to modify/delete a protected object.
 * 
 */
public class ObjectProtected extends GarrefenException {
    public static final String code_id = "$Id: ObjectProtected.java,v 1.4 2009/03/06 20:03:18 builder Exp $";

    /**
     * @param typeName
     *            The type name of the object being deleted.
     * @param objectName
     *            Name of the object being deleted.
     */
    public ObjectProtected(String typeName, String objectName) {
        super(new Message("SES_OBJECT_PROTECTED", typeName, objectName));
    }

    /**
     * @param typeName
     *            The type name of the object being deleted.
     * @param objectName
     *            Name of the object being deleted.
     * @param protectedFromDeleteOnly
     *            True to use a message saying that the object is protected from
     *            delete only
     */
    public ObjectProtected(String typeName, String objectName, boolean protectedFromDeleteOnly) {
        super(new Message(protectedFromDeleteOnly ? "SES_OBJECT_PROTECTED_FROM_DELETE"
                : "SES_OBJECT_PROTECTED", typeName, objectName));
    }

    public ObjectProtected(Message err) {
        super(err);
    }
}
