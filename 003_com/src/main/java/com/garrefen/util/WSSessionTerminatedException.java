/*
 * Extends GarrefenException directly, so it holds no login error map. Its String, List and
 * Throwable constructors forward to super, while the Message one runs the implicit no-argument
 * super constructor and then the inherited addMessage.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

public class WSSessionTerminatedException extends GarrefenException {

    public static final String code_id = "$Id: WSSessionTerminatedException.java,v 1.3 2009/03/06 20:01:16 devuser1 Exp $";

    public WSSessionTerminatedException() {
        super();
    }
    
    public WSSessionTerminatedException( Message msg ) {
        addMessage( msg );
    }
    
    public WSSessionTerminatedException( List msgs ) {
        super( msgs );
    }

    public WSSessionTerminatedException( String message) {
        super( message );
    }
    
    public WSSessionTerminatedException( Throwable e) {
        super( e );
    }
}
