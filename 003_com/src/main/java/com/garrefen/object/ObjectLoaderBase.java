package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ObjectLoaderBase class is a default ObjectLoader that loads nothing;
 * subclasses override the methods they support.
 */

public abstract class ObjectLoaderBase implements ObjectLoader {

    public static final String code_id = "$Id: ObjectLoaderBase.java,v 1.6 2008/11/05 21:58:49 kd229373 Exp $";

    /**
     * Return the cache consistency number; always 0 here.
     * 
     * @throws GarrefenException
     */
    public long getCacheConsistencyNumber(Type type) throws GarrefenException {
        // Subclasses without consistency tracking inherit this constant.
        return 0;
    }

    /**
     * Load an object. This default finds no object.
     * 
     * @param type
     *            (in): The type of object.
     * @param id
     *            (in): The name or ID of the object.
     * @param tolerateMissing
     *            (in): Whether it is okay to return a null result, or to throw
     *            an exception if an object is unknown.
     * @param tolerateAuthzFailure
     *            (in): Whether an authorization failure is tolerated.
     * @param options
     *            (in): Options on how to load the object.
     * 
     * @return null if allowed.
     * 
     * @throws GarrefenException if tolerateMissing is false.
     */
    public PersistentObject loadObject(Type type, String id,
            boolean tolerateMissing, boolean tolerateAuthzFailure, Map options)
            throws GarrefenException {
        // The authorization flag and options are not consulted here.
        if (!tolerateMissing) {
            throw new GarrefenException("Unknown object");
        }

        return null;
    }

    /**
     * Load a set of objects matched by a set of conditions. This default
     * returns null.
     * 
     * @param type
     *            (in): The object type to load.
     * @param attrConds
     *            (in) see AttributeCondition.
     */
    public ArrayList loadObjects(Type type, AttributeCondition attrConds[])
            throws GarrefenException {
        // Callers get null rather than an empty list and must check for it.
        return null;
    }

    /**
     * Return the count within this result; -1 means the count is unknown.
     */
    public int countObjects(RepositoryResult repoResult) {
        // A count of -1 means unknown, not empty.
        return -1;
    }

    /**
     * Move forward by one block. Does nothing by default.
     */
    public void nextBlock(RepositoryResult previousResult)
            throws GarrefenException {
    }

    /**
     * Move backwards by one block. Does nothing by default.
     */
    public void previousBlock(RepositoryResult previousResult)
            throws GarrefenException {
    }
}
