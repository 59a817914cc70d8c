/*
 * Keeps one rule-driven members cache per subject name in a static map shared across the process,
 * made on first getCache and dropped by removeCache or clear. Each cache answers two questions.
 * The first is which object groups an object belongs to, worked out on every call from the
 * object's direct group refs plus, for nested lookups, each group's path of ancestor ids. The
 * second is which objects a rule selects, worked out once per type and rule name and then reused.
 */
package com.garrefen.server;

import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Rule;
import com.garrefen.object.RuleDrivenMembersCache;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One RuleDrivenMembersCache per subject: the object groups an object
 * belongs to (with the groups above them when nested ones are asked
 * for), and the members a rule selects, kept until the subject's cache
 * is removed.
 */
public class RuleDrivenMembersCaches {

    public static final String code_id =
        "$Id: RuleDrivenMembersCaches.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * A null subject is stored under the null key, which HashMap allows, so all callers without a
     * subject share one cache.
     */
    private static final Map _caches = new HashMap();

    static class SubjectCache implements RuleDrivenMembersCache {

        /** rule name + type -> members */
        Map _members = new HashMap();

        public List getMemberObjectGroupRefs(PersistentObject obj, ObjectCache cache, boolean includeNested)
            throws GarrefenException {
            List refs = new ArrayList();
            List direct = obj.getMemberObjectGroupRefs();
            for (int i = 0; direct != null && i < direct.size(); i++) {
                ObjectRef ref = (ObjectRef)direct.get(i);
                // Refs already present are skipped by equals, so a group reached both directly and
                // as an ancestor appears once, in first-met order.
                if (!refs.contains(ref))
                    refs.add(ref);
                // A group the cache cannot find adds no ancestors, but its direct ref is still
                // listed.
                ObjectGroup og = includeNested
                    ? (ObjectGroup)cache.getObjectIfExists(Type.OBJECT_GROUP, ref.getIdOrName()) : null;
                String[] path = (og != null) ? og.getPathAsIDs() : null;
                for (int j = 0; path != null && j < path.length; j++) {
                    ObjectRef up = new ObjectRef(Type.OBJECT_GROUP, path[j]);
                    if (!refs.contains(up))
                        refs.add(up);
                }
            }
            return refs;
        }

        /**
         * The objects whose names the rule returns (a name or a list of
         * names), looked up in the cache given by the OBJECT_CACHE option
         * or the server cache.
         */
        public synchronized RepositoryResult getMembers(Type type, String ruleName, Map options) throws GarrefenException {
            // The key ignores the options, so the members found on the first call are reused by
            // later calls for that type and rule, whatever options those calls pass.
            String key = type.getName() + ":" + ruleName;
            RepositoryResult rr = (RepositoryResult)_members.get(key);
            if (rr == null) {
                ObjectCache cache = (options != null && options.get(OBJECT_CACHE) != null)
                    ? (ObjectCache)options.get(OBJECT_CACHE) : Server.getServer().getCache();
                Rule rule = (Rule)cache.getObject(Type.RULE, ruleName);
                Object result = rule.eval(options);
                // A List result is taken as the names and a String as one name; any other result
                // selects nothing, and names with no matching object are skipped.
                List names = (result instanceof List) ? (List)result : new ArrayList();
                if (result instanceof String)
                    names.add(result);
                List objs = new ArrayList();
                for (int i = 0; i < names.size(); i++) {
                    PersistentObject po = cache.getObjectIfExists(type, String.valueOf(names.get(i)));
                    if (po != null)
                        objs.add(po);
                }
                rr = new RepositoryResult(objs, true, true);
                _members.put(key, rr);
            }
            return new RepositoryResult(rr);
        }
    }

    public static synchronized RuleDrivenMembersCache getCache(Subject subject) {
        String key = (subject != null) ? subject.getName() : null;
        RuleDrivenMembersCache cache = (RuleDrivenMembersCache)_caches.get(key);
        if (cache == null) {
            cache = new SubjectCache();
            _caches.put(key, cache);
        }
        return cache;
    }

    public static synchronized void removeCache(Subject subject) {
        _caches.remove((subject != null) ? subject.getName() : null);
    }

    static synchronized void clear() {
        _caches.clear();
    }
}
