/*
 * A separate GarrefenException subtype that callers can catch by type; it extends
 * GarrefenException directly, not WSLoginException, so it carries no login error map and has no
 * constructor taking a cause.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * Adds no state. Each constructor passes its arguments unchanged to GarrefenException.
 */
public class WSPasswordChangeLimitException extends GarrefenException {

    public static final String code_id = "$Id: WSPasswordChangeLimitException.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public WSPasswordChangeLimitException() {
        super();
    }
    
    public WSPasswordChangeLimitException( String message) {
        super( message );
    }

    public WSPasswordChangeLimitException( Message msg ) {
        super( msg );
    }
}
