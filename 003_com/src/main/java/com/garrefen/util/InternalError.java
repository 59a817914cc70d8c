package com.garrefen.util;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;

/**
 * An InternalError is thrown when an error is encountered that reflects a bug in the Garrefen code.
 * 
 */

public class InternalError extends GarrefenException
{

    /**
     * Shares its simple name with java.lang.InternalError. Within this package the simple name
     * refers to this class, so the JDK error must be written in full.
     */
    public static final String code_id = "$Id: InternalError.java,v 1.5 2008/11/05 21:58:58 dev01 Exp $";
    
    /** Default constructor.
     */

    public InternalError()
    {
    }

    /**
     * Constructs a InternalError with detailed message.
     * 
     * @param s Detailed message
     */
    public InternalError (String s)
    {
        super(s);
    }
    /**
     * @param s Detailed message
     */
    public InternalError(Message s) {
        super(s);
    }
    
    public InternalError(Throwable e) {
        super(e);
    }
    
    public InternalError( String message, Throwable e) {
        super(message,e);
    }
    
    public InternalError( Message message, Throwable e) {
        super(message,e);
    }
    /**
     * @param msg the error message that resulted in this Exception.
     */
    public InternalError(ErrorMessage msg) {
        super(msg);
    }
}
