package com.garrefen.server;

import com.garrefen.object.ObjectCache;
import com.garrefen.object.Subject;
import com.garrefen.object.WSUser;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

/**
 * The authorization cache of each subject, by subject name.
 */
public class AuthCache {

    public static final String code_id =
        "$Id: AuthCache.java,v 1.1 2026/12/17 devuser Exp $";

    AccessPolicy _policy;
    ObjectCache _cache;
    Map _caches = new HashMap();

    public AuthCache(AccessPolicy policy, ObjectCache cache) {
        _policy = policy;
        _cache = cache;
    }

    /** The subject's cache; one is made when the subject has none yet. */
    public synchronized SubjectAuthCache getCache(Subject subject) throws GarrefenException {
        SubjectAuthCache sac = (SubjectAuthCache)_caches.get(subject.getName());
        if (sac == null) {
            sac = new SubjectAuthCache(_policy, _cache);
            sac.setSubject(subject);
            _caches.put(subject.getName(), sac);
        }
        return sac;
    }

    public synchronized SubjectAuthCache getCache(WSUser user) throws GarrefenException {
        SubjectAuthCache sac = (SubjectAuthCache)_caches.get(user.getName());
        return (sac != null) ? sac : getCache(LoginModule.getSubject(_cache, user));
    }

    public synchronized void setCache(Subject subject, SubjectAuthCache cache) {
        _caches.put(subject.getName(), cache);
    }

    /** Forgets every cache (the administrators changed). */
    public synchronized void clear() {
        _caches.clear();
    }

    /** Forgets the subject's cache (its rights changed, or it logged out). */
    public synchronized void removeCache(Subject subject) {
        _caches.remove(subject.getName());
    }
}
