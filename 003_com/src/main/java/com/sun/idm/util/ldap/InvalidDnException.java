/*
 * Carries a DN parse failure as a message-catalog key, sometimes with an integer parameter; the DN
 * parser passes the character position where parsing failed as that parameter.
 */
package com.sun.idm.util.ldap;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * This class is extended from com.garrefen.util.GarrefenException.
 */
public class InvalidDnException extends GarrefenException
{
    public static final String code_id = "$Id: InvalidDnException.java,v 1.3 2009/03/06 20:04:07 devuser Exp $";
    
    public static final String CLASS = "com.sun.idm.util.ldap.InvalidDnException";

    public InvalidDnException(String message) {
	super(new Message(message));
    }

    public InvalidDnException(String message, int param) {
	super(new Message(message, new Integer(param)));
    }
}
