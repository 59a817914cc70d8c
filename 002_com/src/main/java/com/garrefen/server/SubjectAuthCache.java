/*
 * Answers authorization questions for the one subject given to setSubject, passing each to the
 * AccessPolicy, while the ObjectCache supplies the subject's principal, the object groups and the
 * objects of result rows that lack them. testPermission is the base test: the policy's
 * WSAuthorizationException becomes false. checkPermission and both list filters build on it. The
 * subject is state held between calls, so setSubject has to come before any check.
 */
package com.garrefen.server;

import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Principal;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSAuthorizationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What one subject may do, through the access policy: checks and tests
 * on objects and types, and lists filtered down to the objects the
 * subject may see.
 */
public class SubjectAuthCache {

    public static final String code_id =
        "$Id: SubjectAuthCache.java,v 1.1 2026/12/17 devuser Exp $";

    AccessPolicy _policy;
    ObjectCache _cache;
    /**
     * Null until setSubject; getPrincipal then returns null and every group and admin-group test
     * answers false or empty.
     */
    Subject _subject;

    public SubjectAuthCache(AccessPolicy policy, ObjectCache cache) {
        _policy = policy;
        _cache = cache;
    }

    public void setSubject(Subject subject) {
        _subject = subject;
    }

    /**
     * A null object is never permitted. The permission is built from the object's own type and the
     * right. Only an authorization failure turns into false; any other GarrefenException from the
     * policy propagates.
     */
    public boolean testPermission(PersistentObject obj, Right right) throws GarrefenException {
        if (obj == null)
            return false;
        try {
            _policy.checkPermission(_subject, new com.garrefen.object.Permission(obj.getType(), right),
                                    obj.getType(), obj.getId());
            return true;
        }
        catch (WSAuthorizationException e) {
            return false;
        }
    }

    /** WSAuthorizationException when the subject lacks the right on the object. */
    public void checkPermission(PersistentObject obj, Right right) throws GarrefenException {
        // The exception itself is built by the policy from the subject, object and right.
        if (!testPermission(obj, right))
            _policy.throwAuthorizationException(_subject, obj, right);
    }

    public boolean subjectHasRight(String typeName, Right right) throws GarrefenException {
        return _policy.hasRight(_subject, Type.findType(typeName), right);
    }

    public boolean subjectHasRightToAnyAuthTypeSubType(Type type, Right right) throws GarrefenException {
        return _policy.hasRight(_subject, type, right);
    }

    public boolean subjectHasRightToAnyAuthTypeSubType(String typeName, Right right) throws GarrefenException {
        return subjectHasRight(typeName, right);
    }

    public Right[] getEffectiveTypeRights(String typeName) throws GarrefenException {
        Principal p = getPrincipal();
        // Without a principal (no subject, or its user not found through the cache) the rights are
        // all or nothing: VIEW on the type yields every right the type has, otherwise an empty
        // array.
        if (p == null)
            return _policy.hasRight(_subject, Type.findType(typeName), Right.VIEW)
                ? Type.findType(typeName).getRights() : new Right[0];
        return _policy.getEffectiveTypeRights(p, typeName);
    }

    Principal getPrincipal() throws GarrefenException {
        return (_subject != null) ? _subject.getUser(_cache) : null;
    }

    public ObjectGroup[] getTopControlledObjectGroups() throws GarrefenException {
        return _policy.getTopControlledObjectGroups(getPrincipal());
    }

    /**
     * The options are ignored.
     */
    public ObjectGroup[] getTopControlledObjectGroups(Map options) throws GarrefenException {
        return getTopControlledObjectGroups();
    }

    /** The groups the subject controls and every group below them. */
    public ObjectGroup[] getControlledObjectGroups(Map options) throws GarrefenException {
        Principal p = getPrincipal();
        List groups = new ArrayList();
        List all = _cache.getObjects(Type.OBJECT_GROUP, (List)null);
        // The loop condition stops at once when there is no principal or no group list, giving an
        // empty array. Otherwise every cached object group is tested with controls.
        for (int i = 0; p != null && all != null && i < all.size(); i++) {
            ObjectGroup og = (ObjectGroup)all.get(i);
            if (_policy.controls(p, og))
                groups.add(og);
        }
        return (ObjectGroup[])groups.toArray(new ObjectGroup[groups.size()]);
    }

    /** Whether the subject controls one of the object groups (ObjectRefs or names). */
    public boolean controlsObjectGroup(List groups) throws GarrefenException {
        Principal p = getPrincipal();
        for (int i = 0; p != null && groups != null && i < groups.size(); i++) {
            Object o = groups.get(i);
            // An ObjectRef is matched by its id or name, anything else by its string form. Groups
            // not found in the cache are skipped.
            String key = (o instanceof ObjectRef) ? ((ObjectRef)o).getIdOrName() : String.valueOf(o);
            ObjectGroup og = (ObjectGroup)_cache.getObjectIfExists(Type.OBJECT_GROUP, key);
            if (og != null && _policy.controls(p, og))
                return true;
        }
        return false;
    }

    /** Whether the subject is in one of the admin groups (ObjectRefs or names). */
    public boolean isAssignedAdminGroups(List adminGroups) throws GarrefenException {
        Principal p = getPrincipal();
        List mine = (p != null) ? p.getAdminGroupRefs() : null;
        for (int i = 0; mine != null && adminGroups != null && i < adminGroups.size(); i++) {
            Object o = adminGroups.get(i);
            String key = (o instanceof ObjectRef) ? ((ObjectRef)o).getIdOrName() : String.valueOf(o);
            for (Iterator it = mine.iterator(); it.hasNext(); ) {
                ObjectRef ref = (ObjectRef)it.next();
                // A key matches a ref by id or by name, so "Auditors" matches a ref named
                // "Auditors" whatever its id.
                if (key.equals(ref.getId()) || key.equals(ref.getName()))
                    return true;
            }
        }
        return false;
    }

    /** Removes from the list the objects the subject may not see. */
    public void getAuthorizedList(List objects) throws GarrefenException {
        // Filters in place through the iterator, so the list must allow removal. A null list is
        // left alone. A null element is removed, because testPermission refuses null.
        for (Iterator it = (objects != null) ? objects.iterator() : null; it != null && it.hasNext(); ) {
            if (!testPermission((PersistentObject)it.next(), Right.VIEW))
                it.remove();
        }
    }

    /**
     * The rows of a result the subject may list; rows without their
     * object are looked up in the cache.
     */
    public RepositoryResult getAuthorizedResult(RepositoryResult rr, boolean list, Map options) throws GarrefenException {
        if (rr == null)
            return null;
        // Listing asks for the LIST right; otherwise the caller must be able to VIEW each row.
        Right right = list ? Right.LIST : Right.VIEW;
        RepositoryResult out = new RepositoryResult();
        // The filtered result keeps the target type of the input.
        RepositoryProxy.setTargetType(out, rr.getTargetType());
        RepositoryResult.Row[] rows = rr.getRows();
        for (int i = 0; rows != null && i < rows.length; i++) {
            PersistentObject obj = rows[i].getObject();
            // A row with neither an object nor an id stays null and is dropped, as is a row whose
            // object is missing from the cache.
            if (obj == null && rows[i].getId() != null)
                obj = _cache.getObjectIfExists(rows[i].getType(), rows[i].getId());
            if (testPermission(obj, right))
                out.add(rows[i]);
        }
        return out;
    }
}
