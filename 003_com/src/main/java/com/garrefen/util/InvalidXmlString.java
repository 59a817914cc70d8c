package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * Indicates a string was not a valid xml string
 */
public class InvalidXmlString extends GarrefenException {

    public static final String code_id = "$Id: InvalidXmlString.java,v 1.3 2009/03/06 20:01:15 devuser Exp $"; 

    /**
     * Every constructor only forwards to the matching GarrefenException constructor; this class
     * adds no fields or behaviour of its own.
     */
    public InvalidXmlString() {
        super();
    }

    public InvalidXmlString(String message) {
        super(message);
    }

    public InvalidXmlString(Throwable cause) {
        super(cause);
    }

    public InvalidXmlString(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidXmlString(Message msg) {
        super(msg);
    }

    public InvalidXmlString(Message msg, Throwable cause) {
        super(msg, cause);
    }
}
