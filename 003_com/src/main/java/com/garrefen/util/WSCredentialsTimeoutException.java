/*
 * A distinct GarrefenException subtype that callers can catch on its own; it offers only the
 * no-argument, String and Message constructors, with none taking a cause.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * Adds no state. Each constructor passes its arguments unchanged to GarrefenException.
 */
public class WSCredentialsTimeoutException extends GarrefenException {

    public static final String code_id = "$Id: WSCredentialsTimeoutException.java,v 1.3 2009/03/06 20:01:16 devuser1 Exp $";

    public WSCredentialsTimeoutException() {
        super();
    }
    
    public WSCredentialsTimeoutException( String message) {
        super( message );
    }
    
    public WSCredentialsTimeoutException( Message message) {
        super( message );
    }
}
