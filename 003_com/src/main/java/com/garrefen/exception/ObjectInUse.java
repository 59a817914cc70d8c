package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Thrown when an object is being removed which is still referenced by other
 * objects.
 * 
 */
public class ObjectInUse extends GarrefenException {

    public static final String code_id = "$Id: ObjectInUse.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    /**
     * @param otypeName
     *            The type name of the objects preventing the deletion.
     * @param oobjectName
     *            Name of one of the objects preventing the deletion.
     * @param typeName
     *            The type name of the object being deleted.
     * @param objectName
     *            Name of the object being deleted.
     */
    public ObjectInUse(String otypeName, String oobjectName, String typeName, String objectName) {
        super(new Message("SES_OBJECT_IN_USE", otypeName, oobjectName, typeName, objectName));
    }

    public ObjectInUse(Message err) {
        super(err);
    }
}
