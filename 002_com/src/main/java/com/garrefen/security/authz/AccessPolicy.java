/*
 * Decides whether a subject may use a right, on a type or on one object. The startup subject
 * passes every check. Otherwise the first user principal of the subject is read from the cache.
 * Its permissions are merged with those of its admin groups, followed recursively, and of the End
 * User group into a map from type name to rights. A right is granted when a held right implies it
 * and, for an object, when the principal controls one of the object's object groups. The check
 * methods throw WSAuthorizationException; the rest return booleans or effective permissions. Each
 * call recomputes from the cache, the only state kept.
 */
package com.garrefen.security.authz;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AdminGroup;
import com.garrefen.object.Constants;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Principal;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItem;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSAuthorizationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rights of a subject over objects. A principal (a user) holds the
 * permissions (type and rights) it has itself and those of its admin
 * groups, groups within groups included, and of the End User admin
 * group; it may use them on the objects
 * of the object groups it controls and of the groups below them. Top
 * controls every object. The startup subject holds every right.
 */
public class AccessPolicy {

    public static final String code_id =
        "$Id: AccessPolicy.java,v 1.1 2026/12/17 devuser Exp $";

    ObjectCache _cache;

    public AccessPolicy(ObjectCache cache) {
        _cache = cache;
    }

    static boolean isStartup(Subject subject) {
        return subject != null && Constants.STARTUP_CONFIGURATOR_ID.equalsIgnoreCase(subject.getName());
    }

    /** The user behind a subject; null for a subject without one. */
    Principal getPrincipal(Subject subject) throws GarrefenException {
        // Only the first user reference counts; the groups are read again from the user object
        // itself, not from the subject's other principals.
        ObjectRef[] refs = (subject != null) ? subject.getPrincipalRefs(Type.USER) : null;
        if (refs == null || refs.length == 0)
            return null;
        return (Principal)_cache.getObjectIfExists(Type.USER, refs[0].getIdOrName());
    }

    void addGroups(List refs, Set seen, List groups) throws GarrefenException {
        for (int i = 0; refs != null && i < refs.size(); i++) {
            ObjectRef ref = (ObjectRef)refs.get(i);
            AdminGroup ag = (AdminGroup)_cache.getObjectIfExists(Type.ADMIN_GROUP, ref.getIdOrName());
            // The seen set, keyed by id, stops cycles and repeats: with A→B and A→C→B, B is added
            // once, and A→B→A ends. A group missing from the cache is skipped together with
            // everything below it.
            if (ag != null && seen.add(ag.getId())) {
                groups.add(ag);
                addGroups(ag.getAdminGroupRefs(), seen, groups);
            }
        }
    }

    /** Rights per type (type name to set of rights) of a principal. */
    Map getTypeRights(Principal p) throws GarrefenException {
        Map rights = new LinkedHashMap();
        if (p == null)
            return rights;
        List holders = new ArrayList();
        holders.add(p);
        addGroups(p.getAdminGroupRefs(), new HashSet(), holders);
        // every user holds the end user's capability
        addGroups(Collections.singletonList(new ObjectRef(Type.ADMIN_GROUP, Constants.END_USER)), new HashSet(), holders);
        // The End User walk uses a fresh seen set, so a user already in End User lists that group
        // twice; the rights still go into sets, so nothing is counted double.
        for (int h = 0; h < holders.size(); h++) {
            Permission[] perms = ((Principal)holders.get(h)).getPermissions();
            for (int i = 0; perms != null && i < perms.length; i++) {
                // Rights of all holders are a union per type name: if the user holds USER with
                // VIEW and a group holds USER with MODIFY, the result is USER → {VIEW, MODIFY}. A
                // holder can add rights but never take them away.
                Set set = (Set)rights.get(perms[i].getTypeName());
                if (set == null) {
                    set = new HashSet();
                    rights.put(perms[i].getTypeName(), set);
                }
                Right[] r = perms[i].getRights();
                for (int j = 0; r != null && j < r.length; j++)
                    set.add(r[j]);
            }
        }
        return rights;
    }

    static boolean implies(Set rights, Right right) {
        // A type the principal holds no permission for has no set here, so nothing is granted.
        if (rights == null)
            return false;
        for (Object o : rights) {
            if (((Right)o).implies(right))
                return true;
        }
        return false;
    }

    boolean principalHasRight(Principal p, String typeName, Right right) throws GarrefenException {
        return implies((Set)getTypeRights(p).get(typeName), right);
    }

    public boolean hasRight(Subject subject, Type type, Right right) throws GarrefenException {
        if (isStartup(subject))
            return true;
        // A null type is refused. A subject without a user yields a null principal and so an empty
        // rights map, which is also refused.
        return type != null && principalHasRight(getPrincipal(subject), type.getName(), right);
    }

    /** The object groups a principal controls, as given (not expanded). */
    public ObjectGroup[] getTopControlledObjectGroups(Principal p) throws GarrefenException {
        List groups = new ArrayList();
        List refs = (p != null) ? p.getControlledObjectGroupRefs() : null;
        for (int i = 0; refs != null && i < refs.size(); i++) {
            ObjectRef ref = (ObjectRef)refs.get(i);
            ObjectGroup og = (ObjectGroup)_cache.getObjectIfExists(Type.OBJECT_GROUP, ref.getIdOrName());
            if (og != null)
                groups.add(og);
        }
        return (ObjectGroup[])groups.toArray(new ObjectGroup[groups.size()]);
    }

    /** True when a principal controls the group or a group above it. */
    public boolean controls(Principal p, ObjectGroup og) throws GarrefenException {
        ObjectGroup[] top = getTopControlledObjectGroups(p);
        for (int i = 0; i < top.length; i++) {
            String id = top[i].getId();
            // Controlling Top grants every group. Otherwise the group itself or any id on its path
            // of ancestors must be controlled: a principal controlling group X controls every
            // group whose path contains X's id.
            if (Constants.TOP.equals(top[i].getName()) || id.equals(og.getId()))
                return true;
            String[] path = og.getPathAsIDs();
            for (int j = 0; path != null && j < path.length; j++) {
                if (id.equals(path[j]))
                    return true;
            }
        }
        return false;
    }

    /**
     * True when a principal controls one of the object's groups; an
     * object in no group belongs to Top.
     */
    boolean controlsObject(Principal p, PersistentObject obj) throws GarrefenException {
        List refs = (obj != null) ? obj.getMemberObjectGroupRefs() : null;
        // An object in no group is treated as a member of Top, so only a principal that controls
        // Top, or ObjectGroup.Top by id, passes.
        if (refs == null || refs.size() == 0)
            return controls(p, ObjectGroup.Top);
        for (int i = 0; i < refs.size(); i++) {
            ObjectRef ref = (ObjectRef)refs.get(i);
            ObjectGroup og = (ObjectGroup)_cache.getObjectIfExists(Type.OBJECT_GROUP, ref.getIdOrName());
            // If Top cannot be found in the cache, a reference named Top still resolves to the
            // static ObjectGroup.Top.
            if (og == null && Constants.TOP.equals(ref.getNameOrId()))
                og = ObjectGroup.Top;
            if (og != null && controls(p, og))
                return true;
        }
        return false;
    }

    boolean allowed(Subject subject, Type type, Right right, PersistentObject obj) throws GarrefenException {
        if (isStartup(subject))
            return true;
        Principal p = getPrincipal(subject);
        if (p == null)
            return false;
        // everyone may see and change the own user
        if (obj != null && Type.USER.equals(obj.getType()) && p.getId().equals(obj.getId())
            && (Right.VIEW.implies(right) || Right.MODIFY.implies(right) || Right.CHANGE_PASSWORD.equals(right)))
            return true;
        // This line is reached only when the self-user exception above did not apply; that
        // exception lets a user view or modify its own user object without any USER rights. With
        // no object, only the type right is checked.
        return principalHasRight(p, type.getName(), right) && (obj == null || controlsObject(p, obj));
    }

    public void throwAuthorizationException(Subject subject, PersistentObject obj, Right right)
        throws WSAuthorizationException {
        // The failing object is reported as type:name, or as an empty string when there is none.
        String what = (obj != null) ? obj.getType().getName() + ":" + obj.getNameOrId() : "";
        throw new WSAuthorizationException(new Message("AN_INVALID_RIGHTS_FOR_TYPE",
            (subject != null) ? subject.getName() : null, right, what));
    }

    void check(Subject subject, Permission perm, PersistentObject obj, ObjectGroup og) throws GarrefenException {
        Right[] rights = perm.getRights();
        for (int i = 0; rights != null && i < rights.length; i++) {
            boolean ok = allowed(subject, perm.getType(), rights[i], obj);
            // A group-scoped check also needs control of that group, on top of the type right.
            // Rights are checked in order and the first failure throws; a permission with no
            // rights passes.
            if (ok && og != null && !isStartup(subject))
                ok = controls(getPrincipal(subject), og);
            if (!ok)
                throwAuthorizationException(subject, obj, rights[i]);
        }
    }

    public void checkSystemPermission(Subject subject, Permission perm) throws GarrefenException {
        check(subject, perm, null, null);
    }

    public void checkPermission(Subject subject, Permission perm, ObjectGroup og) throws GarrefenException {
        check(subject, perm, null, og);
    }

    public void checkPermission(Subject subject, Permission perm, ObjectRef ref) throws GarrefenException {
        // If the referenced object is not in the cache, obj is null and only the type rights are
        // checked, with no group control.
        PersistentObject obj = (ref != null) ? _cache.getObjectIfExists(ref.getType(), ref.getIdOrName()) : null;
        check(subject, perm, obj, null);
    }

    public void checkPermission(Subject subject, Permission perm, Type type, String id) throws GarrefenException {
        PersistentObject obj = (id != null) ? _cache.getObjectIfExists(type, id) : null;
        check(subject, perm, obj, null);
    }

    /** Whether a subject may act on a work item: its owner may, else whoever holds the rights. */
    public boolean accessAllowed(Subject subject, Permission perm, WorkItem item) throws GarrefenException {
        // The owner passes on an exact, case-sensitive name match, without any rights. Anyone else
        // needs every right of the permission, and this method returns false instead of throwing.
        if (item != null && subject != null && subject.getName() != null && subject.getName().equals(item.getOwner()))
            return true;
        Right[] rights = perm.getRights();
        for (int i = 0; rights != null && i < rights.length; i++) {
            if (!allowed(subject, perm.getType(), rights[i], item))
                return false;
        }
        return true;
    }

    /**
     * Object groups added to or removed from an object must be
     * controlled by the subject.
     */
    public void checkPermissionsOnModifiedObjectReferences(Subject subject, ArrayList oldRefs, ArrayList newRefs,
                                                           PersistentObject obj) throws GarrefenException {
        if (isStartup(subject))
            return;
        Principal p = getPrincipal(subject);
        List changed = new ArrayList();
        for (int i = 0; newRefs != null && i < newRefs.size(); i++) {
            // The changed list is the symmetric difference of the two reference lists: old [A,B]
            // and new [B,C] give [C,A].
            if (oldRefs == null || !oldRefs.contains(newRefs.get(i)))
                changed.add(newRefs.get(i));
        }
        for (int i = 0; oldRefs != null && i < oldRefs.size(); i++) {
            if (newRefs == null || !newRefs.contains(oldRefs.get(i)))
                changed.add(oldRefs.get(i));
        }
        for (int i = 0; i < changed.size(); i++) {
            ObjectRef ref = (ObjectRef)changed.get(i);
            if (!Type.OBJECT_GROUP.equals(ref.getType()))
                continue;
            ObjectGroup og = (ObjectGroup)_cache.getObjectIfExists(Type.OBJECT_GROUP, ref.getIdOrName());
            // References to other types are ignored, as are groups missing from the cache. A
            // subject without a user fails on any changed group that exists.
            if (og != null && (p == null || !controls(p, og)))
                throwAuthorizationException(subject, obj, Right.MODIFY);
        }
    }

    public Permission getEffectivePermission(Subject subject, PersistentObject obj, Map options) throws GarrefenException {
        if (isStartup(subject))
            return new Permission(obj.getType(), obj.getType().getRights());
        return getEffectivePermission(getPrincipal(subject), obj, options);
    }

    /** The rights a principal has over one object (none outside its groups). */
    public Permission getEffectivePermission(Principal p, PersistentObject obj, Map options) throws GarrefenException {
        Permission perm = new Permission(obj.getType(), new Right[0]);
        // Outside the principal's groups the permission carries an empty rights array instead of
        // null.
        if (p != null && controlsObject(p, obj))
            perm.setRights(getEffectiveTypeRights(p, obj.getType().getName()));
        return perm;
    }

    public Right[] getEffectiveTypeRights(Principal p, String typeName) throws GarrefenException {
        Set set = (Set)getTypeRights(p).get(typeName);
        // The order of the rights follows the HashSet and is unspecified.
        return (set != null) ? (Right[])set.toArray(new Right[set.size()]) : new Right[0];
    }

    public Type[] getEffectiveTypes(Subject subject) throws GarrefenException {
        if (isStartup(subject))
            return Type.getTypesWithRights();
        return getEffectiveTypes(getPrincipal(subject));
    }

    public Type[] getEffectiveTypes(Principal p) throws GarrefenException {
        List types = new ArrayList();
        // The LinkedHashMap keeps the order in which types were first seen: the user's own, then
        // its groups', then End User's. Type names that Type.findType does not know are dropped.
        for (Object name : getTypeRights(p).keySet()) {
            Type t = Type.findType((String)name);
            if (t != null)
                types.add(t);
        }
        return (Type[])types.toArray(new Type[types.size()]);
    }

    /** Whether a principal may approve work items. */
    public boolean hasApproverRights(Principal p) throws GarrefenException {
        // Only the APPROVE right on the work item type is checked, with no object group control.
        return principalHasRight(p, Type.WORK_ITEM.getName(), Right.APPROVE);
    }
}
