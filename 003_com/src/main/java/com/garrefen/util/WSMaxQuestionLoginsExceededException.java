/*
 * Adds nothing to WSFailedLoginException; each constructor forwards to the matching super
 * constructor except the Message one, which runs the implicit no-argument super constructor and
 * then attaches the Message with the inherited addMessage.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

public class WSMaxQuestionLoginsExceededException extends WSFailedLoginException {

    public static final String code_id = "$Id: WSMaxQuestionLoginsExceededException.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public WSMaxQuestionLoginsExceededException() {
        super();
    }
    
    public WSMaxQuestionLoginsExceededException( Message msg ) {
        addMessage( msg );
    }
    
    public WSMaxQuestionLoginsExceededException( List msgs ) {
        super( msgs );
    }

    public WSMaxQuestionLoginsExceededException( String message) {
        super( message );
    }
    
    public WSMaxQuestionLoginsExceededException( Throwable e) {
        super( e );
    }
}
