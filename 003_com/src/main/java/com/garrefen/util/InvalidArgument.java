package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * The Garrefen Exception for handling invalid arguments.
 * 
 */


public class InvalidArgument
    extends GarrefenException
{
    public static final String code_id = "$Id: InvalidArgument.java,v 1.3 2009/03/06 20:01:16 dev01 Exp $";

    
    /** Default constructor.
     */
    public InvalidArgument()
    {
    }

    /**
     * Constructs a InvalidArgument with detailed message.
     * 
     * @param s Detailed message
     */
    public InvalidArgument (String s)
    {
        super( s );
    }
    /**
     * @param m a displayable exception message
     */
    public InvalidArgument(Message m) {
        super(m);
    }
    
    /**
     * Constructors accept a String, a Message or a Throwable, and a String or Message paired with
     * a cause, mirroring the other GarrefenException subclasses here.
     */
    public InvalidArgument(Throwable e) {
        super(e);
    }
    
    public InvalidArgument( String message, Throwable e) {
        super(message,e);
    }
    
    public InvalidArgument( Message message, Throwable e) {
        super(message,e);
    }
    
}
