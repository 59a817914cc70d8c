/*
 * A WSFailedLoginException subtype with no state of its own. The four-argument constructor
 * forwards to the superclass and so records one LoginError for the given resource, while the
 * Message-only constructor runs the implicit no-argument super constructor and then adds the
 * message through addMessage.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

public class WSUserDisabledException extends WSFailedLoginException {

    public static final String code_id = "$Id: WSUserDisabledException.java,v 1.4 2009/03/06 20:01:15 devuser1 Exp $";

    public WSUserDisabledException() {
        super();
    }
    
    public WSUserDisabledException( Message msg ) {
        addMessage( msg );
    }
    
    public WSUserDisabledException( Message msg, String resName, String accountId, int errorCode ) {
        super( msg, resName, accountId, errorCode );
    }

    public WSUserDisabledException( List msgs ) {
        super( msgs );
    }

    public WSUserDisabledException( String message) {
        super( message );
    }
    
    public WSUserDisabledException( Throwable e) {
        super( e );
    }
}
