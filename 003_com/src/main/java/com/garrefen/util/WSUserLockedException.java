/*
 * Offers six constructors over WSFailedLoginException; only the one taking a resource name,
 * account id and error code records a LoginError, and the Message-only one attaches its message
 * through addMessage after an implicit super() call.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

public class WSUserLockedException extends WSFailedLoginException {

    public static final String code_id = "$Id: WSUserLockedException.java,v 1.3 2009/03/06 20:01:16 devuser1 Exp $";

    public WSUserLockedException() {
        super();
    }

    public WSUserLockedException( Message msg ) {
        addMessage( msg );
    }

    public WSUserLockedException( Message msg, String resName, String accountId, int errorCode ) {
        super( msg, resName, accountId, errorCode );
    }

    public WSUserLockedException( List msgs ) {
        super( msgs );
    }

    public WSUserLockedException( String message) {
        super( message );
    }

    public WSUserLockedException( Throwable e) {
        super( e );
    }
}
