package com.garrefen.util;

import java.rmi.dgc.VMID;

/**
 * This class abstract a globally unique id generator.
 * 
 */
public class GUID
{
    static public final  String code_id = "$Id: GUID.java,v 1.3 2009/03/06 20:00:30 devuser Exp $";

    /**
     * The name of the class.
     */
    final protected static String CLASS = "com.garrefen.util.GUID";
    
    /**
     * The underlying globally-unique ID.
     */
    private final VMID _vmid = new VMID();
    
        
    /**
     * Returns a string representation of this GUID suitable for use in an XML
     * document.
     *
     * @return  A string representation of the GUID.
     */
    public String toString()
    {
        return Util.ignoreCase(_vmid.toString());
    }

    /**
     * Compares the GUID with another object and returns the result. The GUID
     * is equal to any object whose string form matches its own, ignoring case.
     */
    public boolean equals(Object o)
    {
        boolean equals = (this == o);
        if (!equals)
        {
            // The string forms are compared without case, so a String holding the same text counts
            // as equal to this GUID.
            equals = toString().equalsIgnoreCase(Util.toString(o));
        }
        return equals;
    }
}
