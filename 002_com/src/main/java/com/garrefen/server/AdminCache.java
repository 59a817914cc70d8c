/*
 * Keeps the users that have at least one admin group reference or controlled object group
 * reference, read from the object cache. The list is built on the first getAdmins call or on each
 * refresh. Both methods are synchronized, so a reader sees either the old list or the new one,
 * never a half-built one.
 */
package com.garrefen.server;

import com.garrefen.object.ObjectCache;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

/**
 * The administrators: users that belong to an admin group or control
 * object groups. Filled by InitAdminCacheThread, again after imports.
 */
public class AdminCache {

    public static final String code_id =
        "$Id: AdminCache.java,v 1.1 2026/12/17 devuser Exp $";

    ObjectCache _cache;
    List _admins;

    public AdminCache(ObjectCache cache) {
        _cache = cache;
    }

    /** Reads the administrators from the users. */
    public synchronized void refresh() throws GarrefenException {
        List admins = new ArrayList();
        List users = _cache.getObjects(Type.USER, (List)null);
        for (int i = 0; users != null && i < users.size(); i++) {
            WSUser user = (WSUser)users.get(i);
            if (isAdmin(user))
                admins.add(user);
        }
        // The field is assigned only after the whole list is built, so a failure partway leaves
        // the previous list in place.
        _admins = admins;
    }

    static boolean isAdmin(WSUser user) {
        List groups = user.getAdminGroupRefs();
        List controlled = user.getControlledObjectGroupRefs();
        // A reference counts even if the group it names no longer exists.
        return (groups != null && groups.size() > 0) || (controlled != null && controlled.size() > 0);
    }

    /** Null when there are none. */
    public synchronized RepositoryResult getAdmins() throws GarrefenException {
        if (_admins == null)
            refresh();
        // Callers get a copy, so a later refresh does not change a result they are iterating; an
        // empty list gives null.
        return _admins.isEmpty() ? null : new RepositoryResult(new ArrayList(_admins), true, true);
    }
}
