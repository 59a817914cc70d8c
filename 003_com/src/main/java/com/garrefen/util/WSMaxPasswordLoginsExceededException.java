/*
 * A WSFailedLoginException subtype that adds no state or methods. Its Message constructor runs the
 * implicit no-argument super constructor and then the inherited addMessage, instead of passing the
 * Message to super like the other constructors do.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

public class WSMaxPasswordLoginsExceededException extends WSFailedLoginException {

    public static final String code_id = "$Id: WSMaxPasswordLoginsExceededException.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public WSMaxPasswordLoginsExceededException() {
        super();
    }

    public WSMaxPasswordLoginsExceededException( Message msg ) {
        addMessage( msg );
    }
    
    public WSMaxPasswordLoginsExceededException( List msgs ) {
        super( msgs );
    }

    public WSMaxPasswordLoginsExceededException( String message) {
        super( message );
    }

    public WSMaxPasswordLoginsExceededException( Throwable e) {
        super( e );
    }
}
