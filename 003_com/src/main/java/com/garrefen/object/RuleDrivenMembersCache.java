package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * Implementations find the members of object groups and the members selected by rules. Failures
 * surface as GarrefenException.
 */
public interface RuleDrivenMembersCache {

    public static final String code_id =
        "$Id: RuleDrivenMembersCache.java,v 1.6 2008/11/05 21:58:49 dev2 Exp $";

    public static final String OBJECT_CACHE = "objectCache";

    public List getMemberObjectGroupRefs(PersistentObject objectGroup, ObjectCache objectCache, boolean includeNested)
        throws GarrefenException;

    public RepositoryResult getMembers(Type type, String ruleName, Map options) 
        throws GarrefenException;

}
