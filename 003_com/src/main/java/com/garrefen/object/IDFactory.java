package com.garrefen.object;

import com.garrefen.util.InvalidArgument;

/**
 * The ID factory allows you to create a valid Garrefen ID using the
 * default generated ID method (which provides a VMID based id).
 * It also provides a way to get a fake garrefen id that can be used
 * with non-garrefen objects as well as a way to check whether a string
 * looks like a garrefen id.
 * 
 * 
 */
public final class IDFactory {
    public static final String code_id = "$Id: IDFactory.java,v 1.5 2008/11/05 21:58:49 devuser Exp $";

    /**
     * Returns a unique GarrefenID.
     * 
     * @return A unique GarrefenID.
     */
    public static ID generateID() {
        // Every call builds a new VMID-based id, so two calls never return the same object.
        return new GeneratedID();
    }
    
    /**
     * Given a type and a name, returns a GarrefenID that can be used to
     * identify a GarrefenObject (this should only be used for cases
     * where you do not have a GarrefenID and cannot get one, but you
     * know the unique name or id of an object).
     * 
     * @param type The type of object (user, role, etc.)
     * @param name The object name or id
     * 
     * @return A GarrefenID made from the given parameters
     */
    public static ID fakeID(Type type, String name) throws InvalidArgument {
        // Any InvalidArgument for a bad type or name comes from the FakeID constructor.
        return new FakeID(type, name);
    }

    /**
     * Returns true if the parameter is a valid GarrefenID (i.e. looks like the kind
     * of id that a GarrefenID uses).
     * 
     * @param nameOrId The ID or name to validate.
     * @return Returns true if the parameter is a valid GarrefenID (i.e. looks like the kind
     *         of id that a GarrefenID uses).
     */
    public static boolean isValidID(String nameOrId) {
        // Only the prefix is checked, and case matters. A plain name beginning with "#ID#" passes,
        // while "#id#..." fails, even though GeneratedID.equals ignores case.
        return (nameOrId != null) && nameOrId.startsWith("#ID#");
    }
}
