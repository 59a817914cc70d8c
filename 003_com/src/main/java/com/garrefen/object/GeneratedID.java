package com.garrefen.object;

import com.garrefen.util.Util;

import java.rmi.dgc.VMID;

/**
 * The GeneratedID class is an internal class that gives us a generic wrapper
 * for a garrefen id that is generated at runtime.  Generated ids
 * consist of "#ID#" followed by a reversed VMID.
 */
class GeneratedID implements ID {
    /**
     * The id starts with "#ID#", the prefix that IDFactory.isValidID checks, followed by the VMID
     * text written backwards.
     */
    public static final String code_id = "$Id: GeneratedID.java,v 1.3 2008/11/05 21:58:49 devuser Exp $";

    private String _id = null;

    /**
     * Ctor.  Generate the id.
     */
    GeneratedID() {
        StringBuffer sb = new StringBuffer("#ID#");
        StringBuffer sb2 = new StringBuffer((new java.rmi.dgc.VMID()).toString());
        // Reversing is done in place on sb2 before it is appended.
        sb2.reverse();
        sb.append(sb2);
        _id = Util.ignoreCase(sb.toString());
    }
        
    public final String toString() { return _id; }
    public final int hashCode() { return _id.hashCode(); }

    /**
     * Returns true if the parameter is a GarrefenID and is equal, in content, to this object.
     */
    public boolean equals(Object obj) {
        boolean bEqual = (this == obj);
        if (!bEqual) {
            if (obj instanceof ID) {
                ID id = (ID)obj;
                // The cast selects the equals(ID) overload, so this does not recurse into
                // equals(Object).
                bEqual = this.equals(id);
            }
            if (obj instanceof String) {
                String id = (String)obj;
                bEqual = this.equals(id);
            }
        }
        return bEqual;
    }

    /**
     * Returns true if the parameter is a GarrefenID equal, in content to this object.
     */
    public boolean equals(ID id) {
        return (id != null) && ((this == id) || equals(id.toString()));
    }
    
    /**
     * Convenience method equals() that takes a String instead of a GarrefenID.
     */
    public boolean equals(String id) {
        // Only the argument is trimmed, and case is ignored, so " #id#abc " matches "#ID#abc".
        return ((id != null) && id.trim().equalsIgnoreCase(_id));
    }
}
