package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * IOException is thrown when an I/O error occurs.
 * 
 */

public class IOException extends GarrefenException
{

    /**
     * Shares its simple name with java.io.IOException. Code in this package that means the JDK
     * class writes it in full, as HttpsUtil does.
     */
    public static final String code_id = "$Id: IOException.java,v 1.4 2009/03/06 20:01:16 dev01 Exp $";
    
    /** Default constructor.
     */

    public IOException()
    {
    }

    /**
     * Constructs an IOException with detailed message.
     * 
     * @param s Detailed message
     */
    public IOException (String s)
    {
        super(s);
    }
    /**
     * Creates a new IOException wrapping the given Throwable.
     */
    public IOException(Throwable e) {
        super(e);
    }
    /**
     * 
     * @param s Detailed message
     * @param e Original Throwable
     */
    public IOException(String s, Throwable e) {
        super(s, e);
    }

    public IOException(Message m) {
        super(m);
    }

    public IOException(Message m, Throwable e) {
        super(m, e);
    }
}
