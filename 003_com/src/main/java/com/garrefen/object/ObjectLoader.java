package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ObjectLoader interface is used by an object cache to load objects.
 */

public interface ObjectLoader extends CacheConsistencyNumberLoader {

    /**
     * Load the object.
     * 
     * @param type
     *            (in) The object type.
     * @param id
     *            (in) The object name or ID.
     * @param tolerateMissing
     *            (in) if true, then return null instead of throwing exception
     *            if object is not found.
     * @param tolerateAuthzFailure
     *            (in) whether an authorization failure is tolerated.
     * @param options
     *            (in) Controls object cache and loading settings (see loader
     *            class for specific options).
     * 
     * @return The loaded object, possibly null depending on the value of the
     *         tolerateMissing flag.
     */
    public PersistentObject loadObject(Type type, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options) throws GarrefenException;

    /**
     * Load a set of objects matched by a set of conditions.
     * 
     * @param attrConds
     *            (in) see AttributeCondition.
     */
    public ArrayList loadObjects(Type type, AttributeCondition attrConds[]) throws GarrefenException;

    /**
     * Return the count of objects within this result.
     * 
     * @param repoResult (in) the repository result to be counted.
     */
    public int countObjects(RepositoryResult repoResult) throws GarrefenException;

    /**
     * Move forward in the repository result by one block.
     * 
     * @param repoResult (in) the repository result to move.
     */
    public void nextBlock(RepositoryResult repoResult) throws GarrefenException;

    /**
     * Move backwards in the repository result by one block.
     * 
     * @param repoResult (in) the repository result to move.
     */
    public void previousBlock(RepositoryResult repoResult) throws GarrefenException;
}
