package com.garrefen.session;

import com.garrefen.object.PersistentObject;
import com.garrefen.util.GarrefenException;

/**
 * Some result objects, after having been imported to the server,
 * require merging with one or more existing repository objects.
 * This interface allows specific merges to be customized per-object.
 */

public interface ImportMerger {
    
    /**
     * Merges the imported resultObj with the existing repository object reposObj.
     */
    public void merge (PersistentObject resultObj, PersistentObject reposObj)
        throws GarrefenException;

}
