package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * Adds no state of its own. Each constructor passes its arguments unchanged to GarrefenException.
 */
public class WSAuthorizationException extends GarrefenException {

    public static final String code_id = "$Id: WSAuthorizationException.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public WSAuthorizationException() {
        super();
    }
    
    public WSAuthorizationException( String message) {
        super( message );
    }
    
    public WSAuthorizationException( String message, Throwable e) {
        super( message, e );
    }
    
    public WSAuthorizationException( Message message ) {
        super( message );
    }
    
}
