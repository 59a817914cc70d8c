/*
 * Each of the nine constructors forwards its arguments unchanged to the matching WSLoginException
 * constructor, so the forms taking a resource name, account id and error code, or a list of maps,
 * fill the inherited login error map. The max-password, max-question, user-disabled and
 * user-locked exceptions in this package extend this class, so catching this type also catches
 * them.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

/**
 * A subclass of WSLoginException used to flag various types
 * of directly related login exceptions; all authentication
 * exceptions that happen during the login.
 */

public class WSFailedLoginException extends WSLoginException {

    public static final String code_id = "$Id: WSFailedLoginException.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public WSFailedLoginException() {
        super();
    }
    
    public WSFailedLoginException( Message msg ) {
        super( msg );
    }
    
    public WSFailedLoginException( Message msg, String resName, String accountId, int errorCode ) {
        super( msg, resName, accountId, errorCode );
    }
    
    public WSFailedLoginException( Message msg, List loginErrorList ) {
        super( msg, loginErrorList );
    }
    
    public WSFailedLoginException( List msgs ) {
        super( msgs );
    }
    
    public WSFailedLoginException( String msg ) {
        super( msg );
    }
    
    public WSFailedLoginException( String msg, String resName, String accountId, int errorCode ) {
        super( msg, resName, accountId, errorCode );
    }
    
    public WSFailedLoginException( String msg, List loginErrorList ) {
        super( msg, loginErrorList );
    }
    
    public WSFailedLoginException( Throwable e ) {
        super( e );
    }
}
