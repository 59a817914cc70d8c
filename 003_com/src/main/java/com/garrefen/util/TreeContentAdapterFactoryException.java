/*
 * Exception type that forwards a message and its cause to GarrefenException and holds nothing
 * else.
 */
package com.garrefen.util;

public class TreeContentAdapterFactoryException extends GarrefenException {

    public static final String code_id = "$Id: TreeContentAdapterFactoryException.java,v 1.3 2009/03/06 20:01:15 devuser Exp $";

    public TreeContentAdapterFactoryException(String msg, Throwable t) {
        super(msg, t);
    }

}
