package com.garrefen.util;

/**
 * A GarrefenException subtype carrying only an optional message.
 */
public class NotInitialized extends GarrefenException {
    public static final String code_id = "$Id: NotInitialized.java,v 1.3 2009/03/06 20:02:07 devuser Exp $";

    public NotInitialized() {
        super();
    }

    public NotInitialized(String s) {
        super(s);
    }
}
