package com.garrefen.object;

import com.garrefen.util.GarrefenException;

/**
 * Supplies the cache consistency number for an object type.
 */
public interface CacheConsistencyNumberLoader {
static public final String code_id = "$Id: CacheConsistencyNumberLoader.java,v 1.6 2008/11/05 21:58:49 devuser Exp $";

    /**
     * Get the consistency number for a Type.
     * @param type object type
     * @return consistency number for the type
     */
    public long getCacheConsistencyNumber(Type type)
    throws GarrefenException;
}
