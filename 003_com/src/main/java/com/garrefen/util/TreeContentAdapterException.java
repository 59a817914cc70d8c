/*
 * Exception type that only passes a message and a cause to GarrefenException, adding no state.
 */
package com.garrefen.util;

public class TreeContentAdapterException extends GarrefenException {

    public static final String code_id = "$Id: TreeContentAdapterException.java,v 1.3 2009/03/06 20:01:16 devuser Exp $";

    public TreeContentAdapterException(String msg, Throwable t) {
        super(msg, t);
    }

}
