/*
 * A WSLoginException subtype with no login-error constructors of its own; the Message form
 * attaches its message through the inherited addMessage after the implicit no-argument super call.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

public class WSPasswordExpiredException extends WSLoginException {

    public static final String code_id = "$Id: WSPasswordExpiredException.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public WSPasswordExpiredException() {
        super();
    }
    
    public WSPasswordExpiredException( Message msg ) {
        addMessage( msg );
    }

    public WSPasswordExpiredException( String message) {
        super( message );
    }
}
