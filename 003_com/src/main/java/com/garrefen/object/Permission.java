/*
 * Models an access permission: a type (held both as a name and as the Type resolved from it), a
 * set of rights, references to objects and object groups, and a day/time string. setType,
 * setRights, addRight and the constructors that use them reject any right missing from the type's
 * own right list; the constructors taking a boolean or a String type name and Right array assign
 * fields directly with no such check. Object and object group references are resolved lazily
 * through the cache of a Principal, which must be attached with setPrincipal before getObjects or
 * getObjectGroups is called. merge folds another permission in (rights widened by what they
 * imply), equals and contains compare permissions, and toXml and getAttributeValues export the
 * fields.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permission implements AttributeBag {

    public static final String code_id = "$Id: Permission.java,v 1.5 2008/11/05 21:58:49 builduser Exp $";

    /**
     * Null means no rights at all. setRights and the direct-assigning constructors store the
     * caller's array reference itself, while addRight and merge always build a new array.
     */
    private Right[] _rights = null;
    private String _typeName;
    /**
     * Kept in step with _typeName by setType and setTypeName; when set from a name it is whatever
     * Type.findType returns for that name.
     */
    private Type _type = null; // resolved type object
    private ObjectRef[] _objectGroupRefs = null;
    /**
     * Filled on the first successful getObjectGroups call from _objectGroupRefs and returned as-is
     * on later calls.
     */
    private ObjectGroup[] _objectGroups = null;
    private ObjectRef[] _objectRefs = null;
    /**
     * Filled on the first successful getObjects call from _objectRefs and returned as-is on later
     * calls.
     */
    private PersistentObject[] _objects = null;
    private String _daytime = null;
    private Principal _principal = null; // required to resolve _objectGroupRefs or _objectRefs
    
    /**
     * Leaves every field null, so empty() is true and validation is skipped until a type is set.
     */
    public Permission() {

    }
    
    /**
     * setType runs while _rights is still null, so it cannot fail; addRight then throws
     * GarrefenException if the right is not among type.getRights().
     */
    public Permission(Type type, Right right) throws GarrefenException {
        setType(type);
        addRight(right);
    }
        
    public Permission(Type type, Right[] rights) throws GarrefenException {
        setType(type);
        setRights(rights);
    }
    
    /**
     * The object is wrapped in a new ObjectRef and appended as this permission's only object
     * reference.
     */
    public Permission(Type type, Right right, PersistentObject object) throws GarrefenException {
        setType(type);
        addRight(right);
        addObjectRef(new ObjectRef(object));
    }
    
    public Permission(Type type, Right[] rights, PersistentObject object) throws GarrefenException {
        setType(type);
        setRights(rights);
        addObjectRef(new ObjectRef(object));
    }
    
    public Permission(Type type, Right right, ObjectRef objectRef) throws GarrefenException {
        setType(type);
        addRight(right);
        addObjectRef(objectRef);
    }
    
    public Permission(Type type, Right[] rights, ObjectRef objectRef) throws GarrefenException {
        setType(type);
        setRights(rights);
        addObjectRef(objectRef);
    }
    
    /**
     * setTypeName resolves the Type from the name, so setRights validates only when Type.findType
     * returns a non-null type.
     */
    public Permission(String type, Right[] rights, ObjectRef objectRef) throws GarrefenException {
        setTypeName(type);
        setRights(rights);
        addObjectRef(objectRef);
    }
        
    /**
     * The object reference is built from the type and the id rather than from a loaded object.
     */
    public Permission(Type type, Right right, String id) throws GarrefenException {
        setType(type);
        addRight(right);
        addObjectRef(new ObjectRef(type, id));
    }
        
    public Permission(Type type, Right[] rights, String id) throws GarrefenException {
        setType(type);
        setRights(rights);
        addObjectRef(new ObjectRef(type, id));
    }
    
    /**
     * Assigns the type, its name and a one-element rights array directly, with no check that the
     * right belongs to the type and no exception path.
     */
    public Permission(Type type, Right right, boolean init) 
    {
        _type = type;
        _typeName = type.getName();
        _rights = new Right[1];
        _rights[0] = right;
    }
    
    public Permission(Type type, Right[] rights, boolean init) 
    {
        _type = type;
        _typeName = type.getName();
        _rights = rights;
    }
        
    /**
     * The type is resolved by Type.findType and the right is stored without validation.
     */
    public Permission(String type, Right right, boolean init) 
    {
        _typeName = type;
        _type = Type.findType(type);
        _rights = new Right[1];
        _rights[0] = right;
    }
    
    public Permission(String type, Right[] rights, boolean init) 
    {
        _typeName = type;
        _type = Type.findType(type);
        _rights = rights;
    }

    
    /**
     * Type.findType runs first so that addRight can validate the right against the found type; if
     * no type is found the right is accepted as is.
     */
    public Permission(String type, Right right) throws GarrefenException 
    {
        _typeName = type;
        _type = Type.findType(type);
        addRight(right);
    }
    
    /**
     * Stores the rights array unchecked, even when a type is found for the name.
     */
    public Permission(String type, Right[] rights) 
    {
        _typeName = type;
        _type = Type.findType(type);
        _rights = rights;
    }
    
	/**
	 * Only the type name, a non-empty rights array and non-empty object refs appear; object group
	 * refs and day/time are left out.
	 */
	public String toString() {
        StringBuffer sb = new StringBuffer("Permission:");
        sb.append("type=" + getTypeName());
        if (_rights != null && _rights.length > 0) {
            sb.append(",rights=" + Util.arrayToString(_rights));
        }
        if (_objectRefs != null && _objectRefs.length > 0) {
            sb.append(",objectRefs=" + Util.arrayToString(_objectRefs));
        }
        return sb.toString();
    }

	public String getTypeName() {
        return _typeName;
    }
    
    public Type getType()
    {
        return _type;
    }
    
    public Right[] getRights() {
        return _rights;
    }
    
    /**
     * Get the references to the object groups of this permission.
     * 
     * @return the object group refs, or null if none are set
     */
    public ObjectRef[] getObjectGroupRefs() {
        return _objectGroupRefs;
    }
    
    /**
     * Get the object groups of this permission, resolved through the
     * cache of the owning principal.
     * The principal must be associated with the permission for this to work.
     * 
     * @return the resolved object groups
     * @exception GarrefenException
     */
    public ObjectGroup[] getObjectGroups() throws GarrefenException {
        ArrayList oglist = new ArrayList();
        ObjectGroup og = null;
        
        // Resolution runs only while no resolved array is cached and refs exist; with null refs
        // the method returns null without needing a principal.
        if (_objectGroups == null && _objectGroupRefs != null) {
            
            // The principal is checked before its cache so that each missing piece gets its own
            // message.
            if (_principal == null) {
                Message msg = new Message("PL_NO_OWNING_PRINCIPAL", null);
                throw new GarrefenException(msg);
            }
            
            if (_principal.getCache() == null) {
                Message msg = new Message("PL_PRINCIPAL_NO_CACHE", null);
                throw new GarrefenException(msg);
            }
            
            // Refs are resolved in order, so the result has one entry per ref at the same index.
            for (int i = 0; i < _objectGroupRefs.length; i++) {
                og = getObjectGroup(_objectGroupRefs[i]);
                oglist.add(og);
            }
            
            int size = oglist.size();
            _objectGroups = (ObjectGroup[])oglist.toArray(new ObjectGroup[size]);
        }
        
        return _objectGroups;
    }
    
    /**
     * The return of resolve is not used; the group is read back from the ref afterwards, and the
     * cast throws ClassCastException if the ref holds an object that is not an ObjectGroup.
     */
    private ObjectGroup getObjectGroup(ObjectRef oref) throws GarrefenException {
        
        // resolve the ref through the principal's cache
        _principal.getCache().resolve(oref);
        
        return (ObjectGroup)oref.getObject();
    }
    
    public ObjectRef[] getObjectRefs() {
        return _objectRefs;
    }
    
    /**
     * Get the objects of this permission, resolved through the
     * cache of the owning principal.
     * The principal must be associated with the permission for this to work.
     * 
     * @return the resolved objects
     * @exception GarrefenException
     */
    public PersistentObject[] getObjects() throws GarrefenException {
        // Same flow as getObjectGroups, applied to _objectRefs and caching into _objects.
        ArrayList olist = new ArrayList();
        PersistentObject o = null;
        
        
        if (_objects == null && _objectRefs != null) {
            
            if (_principal == null) {
                Message msg = new Message("PL_NO_OWNING_PRINCIPAL", null);
                throw new GarrefenException(msg);
            }
            
            if (_principal.getCache() == null) {
                Message msg = new Message("PL_PRINCIPAL_NO_CACHE", null);
                throw new GarrefenException(msg);
            }
            
            for (int i = 0; i < _objectRefs.length; i++) {
                o = getObject(_objectRefs[i]);
                olist.add(o);
            }
            
            int size = olist.size();
            _objects = (PersistentObject[])olist.toArray(new PersistentObject[size]);
        }
        
        return _objects;
    }
    
    /**
     * As in getObjectGroup, the object is read from the ref after the cache's resolve call, with
     * no cast needed.
     */
    private PersistentObject getObject(ObjectRef oref) throws GarrefenException {
        
        // resolve the ref through the principal's cache
        _principal.getCache().resolve(oref);
        
        return oref.getObject();
    }
    
    public String getDayTime() {
        return _daytime;
    }
    
    /**
     * A null right counts as granted. Otherwise the result is true when any held right implies r,
     * so a permission with no rights grants nothing but the null right.
     */
    public boolean hasEffectiveRight(Right r) throws GarrefenException {
        
        boolean allowed = false;
        
        if (r == null) {
            return true;
        }
        
        // are there even any rights?
        if (_rights != null) {
            
            // check if one of the rights implies the one passed in        
            for (int j = 0; j < _rights.length; j++) {
                if (_rights[j].implies(r)) {
                    allowed = true;
                    break;
                }
            }
        }
        
        return allowed;
    }
    
    /**
     * When rights are already held, each must appear in the new type's right list; otherwise
     * GarrefenException is thrown and the type, name and rights stay unchanged. A null type clears
     * the type and name but keeps the rights.
     */
    public void setType(Type type) throws GarrefenException {
        
        boolean validRights = true;
        Right[] rights = getRights();
        
        if (type != null) {
            
            // if there are rights check if they will still be valid with new type
            if (rights != null) {
                
                for (int i = 0; i < rights.length; i++) {
                    if (!validRight(type, rights[i])) {
                        validRights = false;
                        break;
                    }
                }
                
                if (!validRights) {
                    Object[] args = { type.toString() };
                    Message msg = new Message("AN_INVALID_TYPE_FOR_RIGHT", args);
                    throw new GarrefenException(msg);
                }
                
                _type = type;   
            
            } else {
                _type = type;
            }
            
        } else {
            _type = null;            
        }
        
        // set type name
        if (_type == null) {
            _typeName = null;
        } else {
            _typeName = _type.getName();
        }
        
    }
    
    /**
     * Unlike setType, the existing rights are not checked against the resolved type.
     */
    public void setTypeName(String name) {
        
        if (name == null) {
            _typeName = null;
            _type = null;
        } else {
            _typeName = name;
            _type = Type.findType(name);
        }
    }
    
    /**
     * With a type set, every given right must be in type.getRights() or GarrefenException is
     * thrown and _rights is kept. An empty array passes because the loop never runs. Without a
     * type any array, null included, is stored.
     */
    public void setRights(Right[] rights) throws GarrefenException {
       
        boolean validRights = true;
        Type type = getType();
        
        // if no type then any rights are fine
        if (type != null) {
            
            // if no rights then all is fine too 
            if (rights != null) {
                
                for (int i = 0; i < rights.length; i++) {

                    if (!validRight(type, rights[i])) {
                        validRights = false;
                        break;
                    }
                }

                if (validRights) {
                    _rights = rights;
                } else {
                    Object[] args = { type.toString() };
                    Message msg = new Message("AN_INVALID_RIGHTS_FOR_TYPE", args);
                    throw new GarrefenException(msg);
                }
                
            } else {
                _rights = null;
            }
        
        } else {
            _rights = rights;
        }
    }
    
    public void setObjectGroupRefs(ObjectRef[] objectGroupRefs) {
        _objectGroupRefs = objectGroupRefs;
    }
    
    public void setObjectRefs(ObjectRef[] objectRefs) {
        _objectRefs = objectRefs;
    }
    
    public void setDayTime(String daytime) {
        _daytime = daytime;
    }
    
    public void setPrincipal(Principal principal) {
        _principal = principal;
    }
                
    /**
     * With a type, the right is validated first and skipped if already present by equals. Without
     * a type it is appended unchecked, even when an equal right is already held. Either way a
     * fresh array replaces _rights.
     */
    public void addRight(Right right) throws GarrefenException {
        
        ArrayList al = new ArrayList();
        Type type = getType();
        
        if (type != null) {
            
            if (!validRight(type, right)) {
                Object[] args = { right, type };
                Message msg = new Message("AN_INVALID_RIGHTS_FOR_TYPE_2", args);
                throw new GarrefenException(msg);
            }
            
            if (_rights != null) {
                
                al.addAll(Arrays.asList(_rights));
                
                if (!al.contains(right)) {
                    al.add(right);
                }
                
            } else {
                al.add(right);
            }
        
        } else {
            
            if (_rights != null) {
                al.addAll(Arrays.asList(_rights));
            }
            
            al.add(right);
        }
        
        _rights = new Right[al.size()];
        al.toArray(_rights);
    } 
    
    /**
     * Linear search by equals through the type's right list; a type whose right list is null
     * accepts no right.
     */
    private boolean validRight(Type type, Right right) {
        
        boolean valid = false;
        Right[] rights = type.getRights();
        
        for (int i = 0; rights != null && i < rights.length; i++) {
            if (rights[i].equals(right)) {
                valid = true;
                break;
            }
        }
        
        return valid;
    }
             
    /**
     * Appends without a duplicate check, building a new array each time.
     */
    public void addObjectGroupRef(ObjectRef objectGroup) {
        
        ArrayList al = new ArrayList();
        
        if (_objectGroupRefs != null) {
            al.addAll(Arrays.asList(_objectGroupRefs));
        }
        
        al.add(objectGroup);
        
        _objectGroupRefs = (ObjectRef[])al.toArray(new ObjectRef[al.size()]);
    }
    
    /**
     * Appends without a duplicate check, building a new array each time.
     */
    public void addObjectRef(ObjectRef object) {
        
        ArrayList al = new ArrayList();
        
        if (_objectRefs != null) {
            al.addAll(Arrays.asList(_objectRefs));
        }
        
        al.add(object);
        
        _objectRefs = (ObjectRef[])al.toArray(new ObjectRef[al.size()]);
    }
    
    public void clear() {
        
        // setType(null) runs first so setRights(null) takes the branch with no type and cannot
        // throw; the catch only satisfies the checked exception.
        try { 
            setType(null);
            setRights(null);
        } catch (GarrefenException we) { }
        
        // The principal and the resolved _objects and _objectGroups arrays are left as they are.
        setObjectGroupRefs(null);
        setObjectRefs(null);
        setDayTime(null);
    }
    
    /**
     * The clone shares the same arrays as this permission, and no principal is copied, so its
     * getObjects and getObjectGroups throw while refs are set. Rights are set before the type, so
     * the unchecked branch stores them and setType then validates them; it throws if this
     * permission holds rights foreign to its type. setTypeName finally re-resolves the type from
     * the name.
     */
    public Permission clonePermission() throws GarrefenException {
        Permission clone = new Permission();
        clone.setDayTime(getDayTime());
        clone.setObjectGroupRefs(getObjectGroupRefs());
        clone.setObjectRefs(getObjectRefs());
        clone.setRights(getRights());
        clone.setType(getType());
        clone.setTypeName(getTypeName());
        return clone;
    }
        
    /**
     * Only the type name is tested, not the resolved type; the principal and the resolved arrays
     * are ignored.
     */
    public boolean empty() {
        
        boolean clear = false;
        
        if (getTypeName()          == null &&
            getRights()            == null &&
            getObjectRefs()        == null &&
            getObjectGroupRefs()   == null &&
            getDayTime()           == null) {
            
            clear = true;
        }
        
        return clear;
    }
    
    // Merges the rights (with the rights they imply) and the object/object group refs of the given permission
    public void merge(Permission perm) throws GarrefenException {
        
        ArrayList rightslist = new ArrayList();
        ArrayList objectlist = new ArrayList();
        ArrayList objectgrouplist = new ArrayList();
        
        // A null argument leaves this permission unchanged, and day/time is never merged.
        if (perm != null) {
            
            // this permission has no type set, take it from the other one
            if (getTypeName() == null) {
                // Merging needs a type from at least one side; this side's type is kept when
                // present, even if the other's differs.
                if (perm.getTypeName() == null) {
                    throw new GarrefenException(new Message("AN_TYPE_MERGE_FAILED", null));
                } else {
                    setTypeName(perm.getTypeName());
                }
            }
            
            if (getRights() != null) {
                rightslist.addAll(Arrays.asList(getRights()));
            }
            
            // The incoming rights are widened to include everything they imply before being
            // unioned in. For example, with own rights [A] and incoming [C] where C implies D, the
            // result is [A, C, D].
            Right[] mergerights = resolvePermissionRights(perm.getRights());
            if (mergerights != null) {
                for (int i = 0; i < mergerights.length; i++) {
                    if (!rightslist.contains(mergerights[i])) {
                        rightslist.add(mergerights[i]);
                    }
                }
            }
            
            if (rightslist.size() > 0) {
                // setRights validates against the type, so an implied right missing from the
                // type's list makes the merge throw here, before any refs are merged.
                setRights((Right[])rightslist.toArray(new Right[rightslist.size()]));
            }
            
            if (getObjectRefs() != null) {
                objectlist.addAll(Arrays.asList(getObjectRefs()));
            }
            
            // Refs are unioned by equals, keeping own refs first and then new incoming ones in
            // their order.
            ObjectRef[] mergeobjects = perm.getObjectRefs();
            if (mergeobjects != null) {
                for (int i = 0; i < mergeobjects.length; i++) {
                    if (!objectlist.contains(mergeobjects[i])) {
                        objectlist.add(mergeobjects[i]);
                    }
                }
            }
            
            if (objectlist.size() > 0) {
                setObjectRefs((ObjectRef[])objectlist.toArray(new ObjectRef[objectlist.size()]));
            }
            
            if (getObjectGroupRefs() != null) {
                objectgrouplist.addAll(Arrays.asList(getObjectGroupRefs()));
            }
            
            ObjectRef[] mergeobjectgroups = perm.getObjectGroupRefs();
            if (mergeobjectgroups != null) {
                for (int i = 0; i < mergeobjectgroups.length; i++) {
                    if (!objectgrouplist.contains(mergeobjectgroups[i])) {
                        objectgrouplist.add(mergeobjectgroups[i]);
                    }
                }
            }
            
            if (objectgrouplist.size() > 0) {
                setObjectGroupRefs((ObjectRef[])objectgrouplist.toArray(new ObjectRef[objectgrouplist.size()]));    
            }
        }
    }
    
    /**
     * Each right is followed by its implied rights, duplicates dropped by equals, preserving
     * first-seen order. For example, rights [A, C] where A implies B give [A, B, C]. Returns null,
     * not an empty array, when nothing is collected.
     */
    private Right[] resolvePermissionRights(Right[] rights) {
        
        ArrayList al = new ArrayList();
        Right[] impliedRightSet = null;
        Right[] impliedRights = null;
        
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                
                if (!al.contains(rights[i])) {
                    al.add(rights[i]);
                }
                
                impliedRightSet = resolveImpliedRights(rights[i]);
                if (impliedRightSet != null) {
                    for (int j = 0; j < impliedRightSet.length; j++) {
                        if (!al.contains(impliedRightSet[j])) {
                            al.add(impliedRightSet[j]);
                        }
                    }
                }
            }
        }

        if (al.size() > 0) {
            impliedRights = (Right[])al.toArray(new Right[al.size()]);
        }
        
        return impliedRights;
    }
    
    /**
     * Expands depth-first through Right.getImplies by name: direct implications come first, then
     * those reached from each of them. For example, A implies [B] and B implies [C] gives [B, C]
     * for A. Each implied right is expanded again without tracking visited ones, so implication
     * chains must not loop back. Returns null for a null right or one implying nothing.
     */
    private Right[] resolveImpliedRights(Right right) {
        
        ArrayList al = new ArrayList();
        Right[] impliedRights = null;
        Right[] irs = null;
        Right[] iirs = null;
        
        if (right != null) {
            
            irs = Right.getImplies(right.getName());
            if (irs != null) {
                
                for (int i = 0; i < irs.length; i++) {
                    if (!al.contains(irs[i])) {
                        al.add(irs[i]);
                    }
                }
                
                for (int i = 0; i < irs.length; i++) {
                    iirs = resolveImpliedRights(irs[i]);
                    if (iirs != null) {
                        for (int j = 0; j < iirs.length; j++) {
                            if (!al.contains(iirs[j])) {
                                al.add(iirs[j]);
                            }
                        }
                    }
                }
            }
        }
        
        if (al.size() > 0) {
            impliedRights = (Right[])al.toArray(new Right[al.size()]);
        }
        
        return impliedRights;
    }
    
    /** 
     * Override Object.equals. Compare two instances of Permission.  This assumes
     * that the rights set, object group set and object ref set are the same set
     * but are not necessarily in the same order.
     * 
     */
    public boolean equals(Object obj) {
                
        // Type names, rights, group refs and object refs are compared as unordered arrays, and
        // day/time through equalDayTime, which treats an empty own value like null.
        if (obj instanceof Permission &&
            Util.equalStrings(getTypeName(), ((Permission)obj).getTypeName()) && 
            equalRights(((Permission)obj).getRights()) &&
            equalObjectGroupRefs(((Permission)obj).getObjectGroupRefs()) &&
            equalObjectRefs(((Permission)obj).getObjectRefs()) &&
            equalDayTime(((Permission)obj).getDayTime())) {
            
            return true;
        }
        
        return false;
    }
    
    /**
     * With equal lengths, each own right must be found somewhere in the other array; duplicates
     * are not counted, so [X, X] matches [X, Y]. Two empty arrays do not match because the loop
     * never sets match.
     */
    private boolean equalRights(Right[] permrights) {
        
        boolean match = false;
        Right[] rights = getRights();
        
        if (rights == null && permrights == null) {
            
            match = true;
            
        } else if (rights != null && permrights != null && rights.length == permrights.length) {
            
            for (int i = 0; i < rights.length; i++) {
                
                match = false;
                
                for (int j = 0; j < permrights.length; j++) {
                    
                    if (rights[i].equals(permrights[j])) {
                        match = true;
                        break;
                    }
                }
                
                if (!match) {
                    break;
                }
            }
        }
        
        return match;
    }
    
    /**
     * Same rule as equalRights: equal lengths, each own group ref found in the other array, and
     * empty arrays do not match.
     */
    private boolean equalObjectGroupRefs(ObjectRef[] permogrefs) {
        
        boolean match = false;
        ObjectRef[] objectGroupRefs = getObjectGroupRefs();
        
        if (objectGroupRefs == null && permogrefs == null) {
            
            match = true;
            
        } else if (objectGroupRefs != null && permogrefs != null && objectGroupRefs.length == permogrefs.length) {
            
            for (int i = 0; i < objectGroupRefs.length; i++) {
                
                match = false;
                
                for (int j = 0; j < permogrefs.length; j++) {
                    
                    if (objectGroupRefs[i].equals(permogrefs[j])) {
                        match = true;
                        break;
                    }
                }
                
                if (!match) {
                    break;
                }
            }
        }
        
        return match;
    }
    
    /**
     * Same rule as equalRights, applied to object refs.
     */
    private boolean equalObjectRefs(ObjectRef[] permorefs) {
        
        boolean match = false;
        ObjectRef[] objectRefs = getObjectRefs();
        
        if (objectRefs == null && permorefs == null) {
            
            match = true;
            
        } else if (objectRefs != null && permorefs != null && objectRefs.length == permorefs.length) {
            
            for (int i = 0; i < objectRefs.length; i++) {
                
                match = false;
                
                for (int j = 0; j < permorefs.length; j++) {
                    
                    if (objectRefs[i].equals(permorefs[j])) {
                        match = true;
                        break;
                    }
                }
                
                if (!match) {
                    break;
                }
            }
        }
        
        return match;
    }
    
    /**
     * An own value of null or "" matches a null argument, but an own null does not match an
     * argument of "". Otherwise the strings must be equal.
     */
    private boolean equalDayTime(String daytime) {
        
        boolean match = false;
        String dt = getDayTime();
        
        if ((dt == null || dt.equals("")) && daytime == null) {
            
            match = true;
            
        } else if (dt != null && dt.equals(daytime)) {
            match = true;
        }
        
        return match;
    }
    
    /** 
     * Determine if the passed in permission is contained in this permission
     * 
     * Checks both to see if rights are implied and object groups/objects are found
     * and make sure day/time attributes match
     */
    public boolean contains(Object obj) {
        
        try {
            // A non-Permission argument is caught as ClassCastException and yields false; a null
            // argument passes the cast and then throws NullPointerException at getTypeName.
            Permission perm = (Permission)obj;
            
            // Type names and day/time must be equal, while rights and refs need only be covered: a
            // subset, or for rights, implied.
            if (!Util.equalStrings(getTypeName(), ((Permission)obj).getTypeName()) || 
                !containsRights(((Permission)obj).getRights()) ||
                !containsObjectGroupRefs(((Permission)obj).getObjectGroupRefs()) ||
                !containsObjectRefs(((Permission)obj).getObjectRefs()) ||
                !equalDayTime(((Permission)obj).getDayTime())) {
                
                return false;
            }
            
        } catch (ClassCastException cce) {
            return false;
        }
       
        return true;
    }
    
    /**
     * Each requested right must be implied by at least one own right. A null on only one side
     * fails, and an empty requested array fails because match stays false.
     */
    private boolean containsRights(Right[] permrights) {
        
        boolean match = false;
        Right[] rights = getRights();
        
        if (rights == null && permrights == null) {
            
            match = true;
            
        } else if (rights != null && permrights != null) {
            
            for (int i = 0; i < permrights.length; i++) {
                
                match = false;
                
                for (int j = 0; j < rights.length; j++) {
                    
                    if (rights[j].implies(permrights[i])) {
                        match = true;
                        break;
                    }
                }
                
                if (!match) {
                    break;
                }
            }
        }
        
        return match;
    }
    
    /**
     * Each requested group ref must equal one of this permission's group refs; an empty requested
     * array or a null on only one side fails.
     */
    private boolean containsObjectGroupRefs(ObjectRef[] permogrefs) {
        
        boolean match = false;
        ObjectRef[] objectGroupRefs = getObjectGroupRefs();
        
        if (objectGroupRefs == null && permogrefs == null) {
            
            match = true;
            
        } else if (objectGroupRefs != null && permogrefs != null) {
            
            for (int i = 0; i < permogrefs.length; i++) {
                
                match = false;
                
                for (int j = 0; j < objectGroupRefs.length; j++) {
                    
                    if (permogrefs[i].equals(objectGroupRefs[j])) {
                        match = true;
                        break;
                    }
                }
                
                if (!match) {
                    break;
                }
            }
        }
        
        return match;
    }
    
    /**
     * Same subset rule as containsObjectGroupRefs, applied to object refs.
     */
    private boolean containsObjectRefs(ObjectRef[] permorefs) {
        
        boolean match = false;
        ObjectRef[] objectRefs = getObjectRefs();
        
        if (objectRefs == null && permorefs == null) {
            
            match = true;
            
        } else if (objectRefs != null && permorefs != null) {
            
            for (int i = 0; i < permorefs.length; i++) {
                
                match = false;
                
                for (int j = 0; j < objectRefs.length; j++) {
                    
                    if (permorefs[i].equals(objectRefs[j])) {
                        match = true;
                        break;
                    }
                }
                
                if (!match) {
                    break;
                }
            }
        }
        
        return match;
    }
            
    public void toXml(StringBuffer b, int indent) { 
        
        // j runs one ahead of i, so a comma follows every right except the last: rights [a, b, c]
        // give "a,b,c".
        int j = 1;
        StringBuffer rightsStr = null;
        
        XmlUtil.addOpenStartTag(b, indent, "Permission");
        
        XmlUtil.addAttribute(b, "type", getTypeName());
        
        if (_rights != null) {
            
            rightsStr = new StringBuffer();
        	
            for (int i = 0; i < _rights.length; i++) {            		
                if (j++ < _rights.length) {
                    // Rights are written by toString here, whereas getAttributeValues uses
                    // getName.
                    rightsStr.append(_rights[i].toString() + ",");
                } else {
                    rightsStr.append(_rights[i].toString());
                }
            }
            
            XmlUtil.addAttribute(b, "rights", rightsStr.toString());
        }
        
        XmlUtil.addAttribute(b, "daytime", _daytime);
        
        // Without any refs the element closes itself; otherwise group refs, then object refs, are
        // written as child lists indented two more than the element.
        if (_objectGroupRefs == null && _objectRefs == null) {
            
            b.append("/>\n");
        
        } else {
        
            b.append(">\n");
            
            if (_objectGroupRefs != null) {
                ObjectRef.toXmlList(b, indent + 2, "ObjectGroups", _objectGroupRefs);
            }
            if (_objectRefs != null) {
                ObjectRef.toXmlList(b, indent + 2, "Objects", _objectRefs);
            }
            XmlUtil.addEndTag(b, indent, "Permission");
        }
    }

    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef) {
        return getAttributeValues(attrDef.getName());
    }

    /**
     * Maps one attribute name to a WSAttribute and returns null for a null name, an unknown
     * attribute, or a missing value.
     */
    private WSAttribute getAttributeValues(String attrName) {
        WSAttribute wsa = null;
        
        if (attrName != null) {
            
            // findAttribute's result is compared with equals called on the constants, so a null
            // result matches none of the branches.
            Attribute attr = Attribute.findAttribute(attrName);

            // The type name is published under the resource attribute name, not under the
            // applies-to name.
            if (Attribute.APPLIES_TO.equals(attr)) {
                String value = getTypeName();
                if (value != null) {
                    wsa = new WSAttribute(Attribute.RESOURCE_ATTRIBUTE_NAME, value);
                }
            } else if (Attribute.DAYTIME.equals(attr)) {
                String value = getDayTime();
                if (value != null) {
                    wsa = new WSAttribute(Attribute.DAYTIME, value);
                }
            } else if (Attribute.RIGHTS.equals(attr)) {
                Right[] rights = getRights();
                if (rights != null) {
                        // Rights are exported as their names, preserving array order.
                        List<String> values = new ArrayList<String>(rights.length);
                        for (Right right : rights) {
                            values.add(right.getName());
                        }
                        wsa = new WSAttribute(Attribute.RIGHTS, values);
                }
            } else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr)) {
                // Both object class branches look up the schema class by the fixed name
                // "Permission"; the object class branch exports the whole class hierarchy as
                // strings.
                IDMObjectClass primaryObjectClass = IDMSchema.getObjectClass("Permission");
                if (primaryObjectClass != null) {
                            wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, primaryObjectClass);
                        }
                    } else if (Attribute.OBJECT_CLASS.equals(attr)) {
                IDMObjectClass primaryObjectClass = IDMSchema.getObjectClass("Permission");
                if (primaryObjectClass != null) {
                            wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(), IDMSchema.getObjectClassHierarchy(primaryObjectClass), Syntax.STRING);
                        }
                    }
            
        }
        
        return wsa;
    }
}
