package com.garrefen.object;

/**
 * A GarrefenID is the primary key for all of our objects.  We always look up
 * objects by ID.  An ID is represented as a String.
 * 
 */
public interface ID {
    /**
     * Ids are compared through their string form. GeneratedID also accepts a String, trimmed and
     * compared ignoring case.
     */
    public static final String code_id = "$Id: ID.java,v 1.3 2008/11/05 21:58:49 devuser Exp $";
    
    /**
     * Return the ID as a String.  String ids begin with "#" "I" "D" "#"
     * 
     * @return The ID as a String.
     */
    public String toString();
    
    /**
     * Return the hash code.
     * 
     * @return The hash code
     */
    public int hashCode();
    
    
    /** Determine if the param is an ID and is equals to this ID. */
    public boolean equals(ID id);
    
    /** Convenience method equals() that takes a String instead of a GarrefenID. */
    public boolean equals(String id);
    
}
