package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WSUser extends Principal
{

    /**
     * Being transient, this list is not written by Java serialization and reads back as null.
     * Callers already treat null as "no roles".
     */
    private transient List<RoleInfo> _roleInfos;
    
    private List _privateServices;
    
    List _exclusions;

    private List _loggedIn;
    
    private boolean _nullAccountId;
    
    long _lastPasswordUpdate;
    
    private static final Trace TRACE =
        TraceManager.getTrace(WSUser.class.getName());
    
    
    /**
     * Update the loggedIn state of the user.
     *
     * If the user is logged in, an entry keyed by the subject and holding
     * the subject's options is added to the loggedIn list.
     */
    public void setLoggedIn(Subject subject, boolean loggedIn) {
        GenericObject liobj = null;
        String loggedInKey = getLoggedInKey(subject);
        
        if (_loggedIn == null)
            _loggedIn = new ArrayList();
        
        // Only the first entry with this key is removed. An emptied list goes back to null so that
        // "none logged in" has one representation.
        if (!loggedIn) {
            for(int i = 0; i < _loggedIn.size(); i++) {
                liobj = (GenericObject)_loggedIn.get(i);
                if (loggedInKey.equals(liobj.getName())) {
                    _loggedIn.remove(i);
                    break;
                }
            }
            if (_loggedIn.size() == 0)
                _loggedIn = null;
        } else {
            
            // No check is made for an existing entry with the same key. Logging in twice adds two
            // entries, and each logout removes one.
            liobj = new GenericObject();
            liobj.setName(loggedInKey);
            // The options are copied entry by entry into the new object, so the entry holds the
            // subject's options as they were at login.
            Map options = subject.getOptions();
            if (options != null) {
                Iterator it = options.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    liobj.put(entry.getKey(), entry.getValue());
                }
            }
            _loggedIn.add(liobj);
        }
    }

    /**
     * Remove any loggedIn entries that originated from the specified
     * application name.
     */
    public void terminateLoggedIn(String appName) {
        GenericObject liobj = null;
        // appName must be non-null once any entry exists. Unlike setLoggedIn, an emptied list is
        // left empty here rather than set to null.
        if (_loggedIn != null)
                    for(int i = 0; i < _loggedIn.size(); i++) {
                        liobj = (GenericObject)_loggedIn.get(i); 
                        if (appName.equals(liobj.getString("loginApplication"))) {
                            _loggedIn.remove(i);
                            // stay on this index, the next entry moved into it
                            i--;
                        }
        }
    }
    
    public void setNullAccountId(boolean b) {
        _nullAccountId = b;
    }
    public boolean isNullAccountId() {
        return _nullAccountId;
    }
    
    private List getAuthenticationResources() {
        return null;
    }

    
    public long getLastPasswordUpdate() {
        return _lastPasswordUpdate;
    }

    /**
     * Sets the value that getLastPasswordUpdate reads.
     */
    public void setLastPasswordChange(long millis) 
    {
        _lastPasswordUpdate = millis;
    }

    /**
     * Only infos that are both directly assigned and assigned are returned. The result is null,
     * not empty, when there are none.
     */
    public List<ObjectRef> getRoleRefs() {
        List<ObjectRef> roleRefs = null;
        List<RoleInfo> roleInfos = getRoleInfos();
        if (roleInfos != null) {
            for (RoleInfo roleInfo : roleInfos) {
                if (roleInfo.isDirectlyAssigned() && roleInfo.isAssigned()) {
                    if (roleRefs == null) {
                        roleRefs = new ArrayList<ObjectRef>();
                    }
                    roleRefs.add(roleInfo.getRoleRef());
                }
            }
        }

        return roleRefs;
    }

    /**
     * Add a ref to a role that is assigned directly to this user.
     */
    public void addRoleRef(ObjectRef ref) {
        addRole(ref);
    }

    /**
     * Add a ref to a role that is assigned directly to this user. This will
     * not duplicate items currently in _roleInfos.
     */
    public void addRole(ObjectRef ref) {
        if ( _roleInfos == null ) {
            _roleInfos = new ArrayList<RoleInfo>();
        }
        // The new info is marked direct before it is added. A same-named existing info is updated
        // instead of a second one being added.
        addRoleInfoDirect(new RoleInfo(ref));
    }

    /**
     * Refs whose object is still null after resolve are skipped. The result is null when no direct
     * roles exist, but may be empty when none resolve.
     */
    public List getRoles()
        throws GarrefenException
    {
        List<ObjectRef> roleRefs = getRoleRefs();
        if (roleRefs != null) {
            resolve(roleRefs);
            Iterator it = roleRefs.iterator();
            List objects = new ArrayList(roleRefs.size());
            while(it.hasNext()) {
                ObjectRef or = (ObjectRef)it.next();
                if (or.getObject() != null)
                    objects.add(or.getObject());
            }
            return objects;
        }
        return null;
    }

    public void addRole(Role role)
    {
        ObjectRef roleRef = ObjectRef.create(role);
        addRole(roleRef);
    }

    /**
     * Replaces every role info, indirect ones included. Elements that are neither PersistentObject
     * nor ObjectRef are skipped without notice. A null or empty list leaves _roleInfos null.
     */
    public void setRoles(List roles)
    {
        _roleInfos = null;
        if (roles != null && roles.size() > 0) {
	        for (int i=0; i < roles.size(); i++) {
	            Object o = roles.get(i);
	            ObjectRef or = null;
	            if (o instanceof PersistentObject) {
	                or = new ObjectRef((PersistentObject) o);
	            } else if (o instanceof ObjectRef) {
	                or = (ObjectRef) o;
	            }
	            if (or != null) {
	                addRole(or);
	            }
	        }
        }

    }

    /**
     * Same as {@link #setRoles(List)}.
     */
    public void setRoleRefs(List roles)
    {
        setRoles(roles);
    }

    /**
     * A null ref becomes a one-element list that setRoles skips. The call then just clears every
     * role info.
     */
    public void setRoleRef(ObjectRef ref)
    {
        List refs = new ArrayList(1);
        refs.add(ref);
        setRoles(refs);
    }

    /**
     * The roles array is sized to the refs. Slots left null by resolve are skipped. The result is
     * an empty array when roles exist but none carry resources, and null when there are no direct
     * roles.
     */
    public Resource[] getRoleResources()
        throws GarrefenException
    {
        List<ObjectRef> roleRefs = getRoleRefs();
        if (roleRefs != null) {
            Role[] roles = new Role[roleRefs.size()];
            resolve(roleRefs, roles);
            List netResources = new ArrayList();
            // Add all the resources from each role to the set.
            for (int i=0; i < roles.length; i++) {
                if (roles[i] != null) {
                    Resource[] res = roles[i].getResources();
                    if (res != null && res.length > 0)
                        netResources.addAll(Arrays.asList(res));
                }
            }
            // remove any duplicates...
            Util.removeDuplicates(netResources);

            return (Resource[])netResources.toArray(new Resource[0]);
        }
        return null;
    }

    /**
     * Return a List of duplicate free ObjectRefs describing the assigned
     * Roles and the applications associated with them.
     *
     * Exclusions are not taken into account and will need to be removed
     * elsewhere.  Private services are also not taken into account.
     * @return null if there are no assigned Roles
     * @throws GarrefenException if there is a problem resolving RoleRefs
     */
    public List getRoleServiceRefs()
        throws GarrefenException
    {
        List<ObjectRef> roleServiceRefs = null;
        
        List<RoleInfo> roleInfos = getRoleInfos();
        if (roleInfos != null) {
            for (RoleInfo roleInfo : roleInfos) {

                // Infos whose Role is not loaded are skipped, so the result covers only loaded
                // roles and their application refs.
                if (roleInfoAssigned(roleInfo) &&
                        roleInfo.getRole() != null) {
                    Role role = roleInfo.getRole();
                    if (roleServiceRefs == null) {
                        roleServiceRefs = new ArrayList<ObjectRef>();
                    }
                    // Add ref for the Role.
                    roleServiceRefs.add(new ObjectRef(role));
                    // Add refs for the Applications
                    List<ObjectRef> apprefs = role.getApplicationRefs();
                    if (apprefs != null && apprefs.size() > 0)
                        roleServiceRefs.addAll(apprefs);
                }
            }
        }
        
        Util.removeDuplicates(roleServiceRefs);
        return roleServiceRefs;
    }

    /**
     * Get the ids of the roles directly assigned to this user. If there are
     * no such roles then null is returned.
     */
    public List getRoleIds()
        throws GarrefenException
    {
        List<ObjectRef> roleRefs = getRoleRefs();
        if (roleRefs != null) {
            List list = new ArrayList(roleRefs.size());
            for(int i = 0; i < roleRefs.size(); i++) {
                ObjectRef or = roleRefs.get(i);
                if (or.getId() != null)
                    list.add(or.getId());
            }
            Util.removeDuplicates(list);
            return list;
        }
        return null;
    }
    
    /**
     * Get the names of the roles directly assigned to this user. If there
     * are no such roles then null is returned.
     */
    public List getRoleNames()
        throws GarrefenException
    {
        List<ObjectRef> roleRefs = getRoleRefs();
        if (roleRefs != null) {
            List list = new ArrayList(roleRefs.size());
            for(int i = 0; i < roleRefs.size(); i++) {
                ObjectRef or = roleRefs.get(i);
                if (or != null && or.getName() != null)
                    list.add(or.getName());
            }
            Util.removeDuplicates(list);
            return list;
        }
        return null;
    }



    /**
     * This is the live list, not a copy. Adding to or removing from it changes this user directly.
     */
    public List<RoleInfo> getRoleInfos() {
        return _roleInfos;
    }

    /**
     * A null state or no role infos gives null. If role infos exist but none match, the result is
     * an empty list. Every role info must have a non-null state.
     */
    public List<RoleInfo> getRoleInfos(String state) {
        List<RoleInfo> roleInfos = null;
        if ((_roleInfos != null) && (state != null)) {
            roleInfos = new ArrayList<RoleInfo>();
            for (RoleInfo roleInfo : _roleInfos) {
                String myState = roleInfo.getState();
                if (myState.equals(state)) {
                    roleInfos.add(roleInfo);
                }
            }
        }

        return roleInfos;
    }

    /**
     * type is matched ignoring case. null or "all" returns every ref, so "DIRECT" works like
     * "direct". Any other value matches nothing, and the result is null.
     */
    public List getRoleInfoRefs(String type) {
        List roleInfoRefs = null;
        if (_roleInfos != null) {
            for (RoleInfo roleInfo : _roleInfos) {
                ObjectRef roleref = roleInfo.getRoleRef();
                if (type==null ||
                    "all".equalsIgnoreCase(type) ||
                    ("direct".equalsIgnoreCase(type)
                     && roleInfo.isDirectlyAssigned()) ||
                    ("indirect".equalsIgnoreCase(type)
                     && !roleInfo.isDirectlyAssigned())) {
                    if (roleInfoRefs == null) {
                        roleInfoRefs = new ArrayList();
                    }
                    roleInfoRefs.add(roleref);
                }
            }
        }
        return roleInfoRefs;
    }

    /**
     * Each entry goes through addRoleInfo, so same-named entries merge and each gets this user as
     * owner. The argument list itself is not kept.
     */
    public void setRoleInfos(List<RoleInfo> roleInfos) {
        if ((roleInfos != null) && (roleInfos.size() > 0)) {
            _roleInfos = new ArrayList<RoleInfo>();
            for (RoleInfo roleInfo : roleInfos) {
                addRoleInfo(roleInfo);
            }
        } else {
            _roleInfos = null;
        }
    }

    /**
     * Add a role info DIRECTLY assigned to this user
     */
    public void addRoleInfoDirect(RoleInfo roleInfo) {
        if (roleInfo != null) {
            roleInfo.setDirectlyAssigned(true);
            addRoleInfo(roleInfo);
        }
    }

    /**
     * A RoleInfo whose getName() matches an existing entry is merged into that entry and then
     * dropped, so there is at most one entry per name. The owner is set on the argument even when
     * it is merged. getName() must not be null.
     */
    public void addRoleInfo(RoleInfo roleInfo) {
        if (roleInfo != null) {
            roleInfo.setOwner(this);
            if (_roleInfos == null) {
                _roleInfos = new ArrayList<RoleInfo>();
            }
            // if the roleInfo's roleRef exists, see if this roleInfo's
            // assignedBy list should be added to the current roleInfo's
            // assignedBy list
            boolean found = false;
            for (RoleInfo curRoleInfo : _roleInfos) {
                if (roleInfo.getName().equals(curRoleInfo.getName())) {
                    mergeRoleInfos(curRoleInfo, roleInfo);
                    found = true;
                    break;
                }
            }
            // we could not find this roleInfo, so add it now
            if (!found) {
                _roleInfos.add(roleInfo);
            }
        }
    }

    /**
     * Merges newRoleInfo into curRoleInfo in place; newRoleInfo itself is not kept. Events are
     * replaced, not combined. The direct flag can only turn on, never off.
     */
    private void mergeRoleInfos(RoleInfo curRoleInfo, RoleInfo newRoleInfo) {
        if ((curRoleInfo != null) && (newRoleInfo != null)) {
            curRoleInfo.setEvents(newRoleInfo.getEvents());
            if (newRoleInfo.isDirectlyAssigned()) {
                curRoleInfo.setDirectlyAssigned(true);
            }

            // "required" and "conditional" are never overwritten; any other type takes the new
            // value, even null. For example, current "required" with new "optional" stays
            // "required", but current "optional" with new "required" becomes "required".
            if (!("required".equals(curRoleInfo.getAssignmentType()) || 
                  "conditional".equals(curRoleInfo.getAssignmentType()))) {
                curRoleInfo.setAssignmentType(newRoleInfo.getAssignmentType());
            }
            
            List<ObjectRef> newAssignedBy = newRoleInfo.getAssignedBy();
            List<ObjectRef> curAssignedBy = curRoleInfo.getAssignedBy();

            // assignedBy becomes the union of both lists in first-seen order, with duplicates
            // judged by ObjectRef.equals.
            if (curAssignedBy != null) {
                // add any new items from new assignedBy to old assignedBy
                if (newAssignedBy != null) {
                    for (ObjectRef newObjRef : newAssignedBy) {
                        if (!curAssignedBy.contains(newObjRef)) {
                            curAssignedBy.add(newObjRef);
                        }
                    }
                }
            } else {
                if (newAssignedBy != null) {
                    curRoleInfo.setAssignedBy(newAssignedBy);
                }
            }
        }
    }

    public void removeRoleInfo(RoleInfo roleInfo) {
        if ((roleInfo != null) && (_roleInfos != null)) {
            // Removes only the first element equal to roleInfo.
            _roleInfos.remove(roleInfo);
        }
    }

    /**
     * Covers every role info, direct or not, and keeps each id once in first-seen order. Infos
     * whose ref has no id are left out. The result is null when there are none.
     */
    public List<String> getAssignedRoleIds() {
        List<String> ids = null;
        if ((_roleInfos != null) && (_roleInfos.size() > 0)) {
            for (RoleInfo roleInfo : _roleInfos) {
                ObjectRef roleref = roleInfo.getRoleRef();
                if (roleref.getId() != null) {
                    if (ids == null) {
                        ids = new ArrayList<String>();
                    }
                    if (!ids.contains(roleref.getId())) {
                        ids.add(roleref.getId());
                    }
                }
            }
        }
        return ids;
    }

    
    /** 
     * Get a List of ObjectRefs that refer to the private services that this user has access to. 
     * These are applications or resources
     * that are for just this specific user and are not listed on any role. 
     **/

    public ArrayList getPrivateServiceRefs() {
        // When the stored list is an ArrayList, the same list is returned, so changes made by the
        // caller show up in this user. Any other List type is copied, and changes to the copy are
        // lost.
        if (_privateServices == null) 
            return null;
        
        if ( _privateServices instanceof ArrayList )
            return (ArrayList) _privateServices;
        else
            return new ArrayList(_privateServices); 
    }
    
    
    public synchronized void setPrivateServiceRefs(List refs) {
        _privateServices = refs;
    }

    public List getPrivateApplicationRefs() {
        ArrayList appRefs = null;
        if ( _privateServices != null) {
            for(int i = 0; i < _privateServices.size(); i++) {
                ObjectRef sref = (ObjectRef)_privateServices.get(i);
                if ( sref.getType().equals(Type.APPLICATION) ) {
                    if ( appRefs == null ) {
                        appRefs = new ArrayList();
                    }
                    // Simply add this one, don't copy it
                    appRefs.add(sref);
                }
            }
        }
        
        return appRefs;
    }

    /**
     * Return the private resource refs without qualifiers and without
     * duplicates.
     */
    public ArrayList getPrivateResourceRefs() {
        ArrayList resRefs = null;
        if ( _privateServices != null) {
            Set seenRefs = new LinkedHashSet();
            for(int i = 0; i < _privateServices.size(); i++) {
                ObjectRef sref = (ObjectRef) _privateServices.get(i);
                if ( sref.getType().equals(Type.RESOURCE) ) {
                    // The qualifier is dropped so that every assignment of one resource collapses
                    // to a single ref. For example, r1 with qualifiers A and B yields one ref to
                    // r1. The LinkedHashSet keeps first-seen order and removes the repeats.
                    if (sref.getQualifier() != null) {
                        sref = new ObjectRef(Type.RESOURCE, sref.getIdOrName());
                    }
                    seenRefs.add(sref);
                }
            }
            if ( seenRefs.size() > 0 ) {
                resRefs = new ArrayList(seenRefs);
            }
        }
        return resRefs;
    }


    /**
     * Return a List of ObjectRefs that indicate both the Resource and its
     * Account Attribute Assignment.  It will have duplicate entries if both
     * a Resource and a ResourceAssignment for that Resource already exist
     * in _privateServices.
     * @return The ObjectRefs representing resource account attribute
     *         assignments, or null if there are none.
     */
    public List getPrivateResourceAssignmentRefs() {
        // Qualifiers and repeats are kept, so each resource ref in the list appears once here per
        // occurrence.
        ArrayList resRefs = null;
        if ( _privateServices != null) {
            for(int i = 0; i < _privateServices.size(); i++) {
                ObjectRef sref = (ObjectRef) _privateServices.get(i);
                if ( sref.getType().equals(Type.RESOURCE) ) {
                    if ( resRefs == null )
                        resRefs = new ArrayList();
                    resRefs.add(sref);
                }
            }
        }
        return resRefs;
    }

    public List getPrivateServices() throws GarrefenException {
        List list = null;
        if ( _privateServices != null) {
            // resolve returns a count. Only the first size entries are read here, and a count of
            // zero clears the field to null as a side effect of this getter.
            int size = resolve(_privateServices);
            if ( size == 0 ) {
                _privateServices = null;
            } else {
                list = new ArrayList();
                for(int i = 0; i < size; i++) {
                    ObjectRef ref = (ObjectRef)_privateServices.get(i);
                    list.add(ref.getObject());
                }
            }
        }
        return list;
    }

    /**
     * Returns the List of private Resources. This does not include the
     * qualifiers. This will return null if there are no private Resources.
     */
    public List getPrivateResources() throws GarrefenException {
        List list = null;
        List services = getPrivateServices();
        if (services != null) {
            for(int i = 0; i < services.size(); i++) {
                Object o = services.get(i);
                if ( o instanceof Resource ) {
                    if ( list == null ) {
                        list = new ArrayList();
                    }
                    list.add(o);
                }
            }
        }
        return list;
    }

    /**
     * Get the List of Resource and their account attribute assignments. The
     * same resource will be listed each time it appears in the private
     * resources list.
     * @return A list of ResourceAssignments, or null if there are no
     *         private services.
     */
    public List getPrivateResourceAssignments()
        throws GarrefenException
    {
        List list = null;
        if ( _privateServices != null) {
            int size = resolve(_privateServices);
            if ( size == 0 ) {
                _privateServices = null;
            } else {
                list = new ArrayList();
                Iterator iter = _privateServices.iterator();
                while (iter.hasNext()) {
                    ObjectRef ref = (ObjectRef)iter.next();
                    // Each resource ref becomes one assignment carrying that ref's qualifier, so a
                    // resource listed twice yields two assignments.
                    if (Type.RESOURCE.equals(ref.getType())) {
                        list.add(
                            new ResourceAssignment((Resource)ref.getObject(),
                                                   ref.getQualifier()));
                    }
                }
            }
        }
        return list;
    }
    
    public List getPrivateApplications() throws GarrefenException {
        List list = null;
        List services = getPrivateServices();
        if ( services != null ) {
            for(int i = 0; i < services.size(); i++) {
                Object o = services.get(i);
                if ( o instanceof Application ) {
                    if ( list == null ) {
                        list = new ArrayList();
                    }
                    list.add(o);
                }
            }
        }   
        return list;
    }

    public List getAllPrivateResources() throws GarrefenException {
        List list = null;
        if  (_privateServices != null ) {
            Set privates = Service.getFlatResources(_privateServices, _cache, new LinkedHashSet());
            if ( !privates.isEmpty() ) {
                list = new ArrayList(privates);
            }
        }
        return list;
    }
    
    /**
     * @see Service#getFlatResourceAssignments(Collection, ObjectCache, Set)
     */
    public Set getAllPrivateResourceAssignments()
        throws GarrefenException
    {
        Set privates = null;
        // The result is null when there are no private services, but may be an empty set when they
        // expand to nothing.
        if  (_privateServices != null ) {
            privates =
                Service.getFlatResourceAssignments(_privateServices, _cache,
                                                   new LinkedHashSet());
        }
        
        return privates;
    }
    
    public synchronized void addPrivateService(ObjectRef ref) {
        if ( ref == null)
            return;
        // Types are compared by reference here. Only resource and application refs are stored;
        // other types and refs already present (per ObjectRef.equals) are dropped without notice.
        if ( (ref.getType() == Type.RESOURCE) || (ref.getType() == Type.APPLICATION) ) {
            if ( _privateServices == null ) {
                _privateServices = new ArrayList();
            }
            if ( !_privateServices.contains(ref) ) {
                _privateServices.add(ref);
            }
        }
    }
    
    public void addPrivateService(Service s) {
        if ( s == null) 
            return;
        
        ObjectRef ref = ObjectRef.create(s);
        if ( ref != null ) {
            addPrivateService(ref);
        }
    }
    
    /**
     * Elements that are neither ObjectRef nor Service are ignored.
     */
    public void addPrivateServices(List src) {
        if ( src != null ) {
            for(int i = 0; i < src.size(); i++) {
                Object o = src.get(i);
                if ( o instanceof ObjectRef )
                    addPrivateService((ObjectRef)o);
                else if ( o instanceof Service ) 
                    addPrivateService((Service)o);
            }
        }
    }

    /**
     * Remove services matching the given ObjectRef.
     *
     * This will remove an Application if the ref is just an Application, or
     * will remove all Resources and ResourceAssignments that match the ref.
     * For example, if ref is just {@code resource='resource1'}, this will
     * remove the Resource and all ResourceAssignments for the Resource.  If
     * ref was for a ResourceAssignment, this will remove just the assignment
     * for the Resource.
     *
     * Be careful with the fact that an ObjectRef without a qualifier means
     * "All assignments".
     *
     * NOTE: This should only remove private services directly assigned to
     * this User.  It won't remove role/org assignments.  Maybe we should make
     * this back up to the calling code...
     */
    public synchronized boolean removePrivateService(ObjectRef ref) {
        final String METHOD = "removePrivateService(ObjectRef)";
        boolean modified = false;

        TRACE.entry1(METHOD, "ref={0}", ref);

        if (_privateServices != null) {

            int pos = -1;
            // Every entry equal to ref is removed, not just the first. Each pass rescans from
            // index 0, so k matches mean k scans of the list.
            while((pos = _privateServices.indexOf(ref)) > -1) {
                if (TRACE.level4(METHOD)) {
                    TRACE.info4(METHOD, "removing _privateServices[" 
                                + pos + "]=" + _privateServices.get(pos));
                }
                // pos is an int, so this is List.remove(int) and drops the entry at that index.
                // Passing the ref itself would call remove(Object) instead, which removes only the
                // first equal entry.
                _privateServices.remove(pos);
                modified = true;
                TRACE.variable4(METHOD, "set modified", modified);
            }
        }

        TRACE.exit1(METHOD, modified);

        return modified;
    }

    /**
     * Remove from this user any private services that match the given service
     * per {@link #removePrivateService(ObjectRef)}.
     */
    public boolean removePrivateService(Service service) {
        boolean modified = false;
        if (service != null) {
            ObjectRef ref = ObjectRef.create(service);
            if (ref != null) {
                modified = removePrivateService(ref);
            }
        }
        return modified;
    }

    /**
     * Keeps only refs whose type is not the given one, compared by reference. The field is always
     * replaced by a new ArrayList, even when nothing was removed.
     */
    public void filterPrivateServices(Type type) {
        if ( _privateServices != null ) {
            ArrayList filtered = new ArrayList();
            for(int i = 0; i < _privateServices.size(); i++) {
                ObjectRef ref = (ObjectRef)_privateServices.get(i);
                if ( ref.getType() != type) {
                    filtered.add(ref);
                } 
            }
            _privateServices = filtered;
        }
    }
    
    public void setExclusions(List refs) {
        _exclusions = refs;
    }
    
    public List getExclusionRefs() {
        return _exclusions;
    }
    
    public List getExclusions() throws GarrefenException {
        List list = null;
        if ( _exclusions != null ) {
            // Same pattern as getPrivateServices: only the first size entries are read, and zero
            // clears the field.
            int size = resolve(_exclusions);
            if ( size == 0 ) {
                _exclusions = null;
            } else {
                list = new ArrayList();
                for(int i = 0; i < size; i++) {
                    ObjectRef ref = (ObjectRef)_exclusions.get(i);
                    list.add(ref.getObject());    
                }
            }
        }
        return list;
    }

    /** Return a list of the objects not contained in the current exclusions list **/
    
    public List applyExclusions(List resources) {
        // Called with a List, this picks the List overload. It returns a filtered list and leaves
        // the argument untouched, unlike the Collection overload, which removes entries in place.
        return applyExclusions(resources, _exclusions);
    }
    
    /**
     * @see #applyExclusions(Collection, Collection)
     */
    public void applyExclusions(Collection resources) {
        // This mutates the given collection. If the argument's static type is List, the compiler
        // picks applyExclusions(List) instead, and nothing is removed from the caller's list.
        applyExclusions(resources, _exclusions);
    }
    
    /**
     * @see #applyAssignmentExclusions(Collection, Collection)
     */
    public void applyAssignmentExclusions(Collection assignments) {
        applyAssignmentExclusions(assignments, _exclusions);
    }
    
    /**
     * With null exclusions, the same resources list is returned as is. Otherwise the result is a
     * new list, or null (not empty) when every element is excluded. resources must then be
     * non-null and hold only PersistentObjects.
     */
    public static List applyExclusions(List resources, List exclusions) {
        List filtered = resources;
        if (exclusions != null ) {
            filtered = null;
            for(int i = 0; i < resources.size(); i++) {
                PersistentObject o = (PersistentObject)resources.get(i);
                boolean include = !isExcluded(o, exclusions);
                if ( include ) {
                    if ( filtered == null ) {
                        filtered = new ArrayList();
                    }
                    filtered.add(o);
                }
            }
        }
        return filtered;
    }
    
    /**
     * Check whether the given PersistentObject is listed in the given
     * collection of exclusions.  If it is a reference to an object excluded
     * in {@code exclusions} or it is equivalent to an object excluded in
     * {@code exclusions}, return {@code true}.  Or else, {@code false}.
     * @param o The PersistentObject to check
     * @param exclusions The list of either PersistentObjects or ObjectRefs.
     * @return Whether the object is excluded or not.
     */
    private static boolean isExcluded(PersistentObject o,
                                      Collection exclusions)
    {
        boolean exclude = false;

        Iterator iter = exclusions.iterator();
        // The loop stops at the first match. ObjectRef exclusions match through isReferencing and
        // PersistentObject exclusions through identityEquals; elements of any other type never
        // exclude.
        while (!exclude && iter.hasNext()) {
            Object ex = iter.next();

            if (ex instanceof ObjectRef) {
                exclude = ((ObjectRef)ex).isReferencing(o);
            }
            else if (ex instanceof PersistentObject) {
                // If the IDs are not the same, see if we're trying to
                // reference an equivalent object.
                exclude = ((PersistentObject)ex).identityEquals(o);
            }
        }

        return exclude;
    }

    /**
     * Remove objects from {@code resources} that are referenced by
     * {@code exclusions}.
     * @param resources Objects to filter
     * @param exclusions PersistentObjects or ObjectRefs to exclude
     */
    public static void applyExclusions(Collection resources,
                                       Collection exclusions) {
        final String METHOD = "applyExclusions";
        TRACE.entry1(METHOD, resources, exclusions);

        if (exclusions != null ) {
            // Removal goes through the iterator, so the collection must support Iterator.remove.
            // An unmodifiable collection throws UnsupportedOperationException.
            Iterator iter = resources.iterator();
            while (iter.hasNext()) {
                PersistentObject o = (PersistentObject)iter.next();
                if (isExcluded(o, exclusions)) {
                    iter.remove();
                }
            }
        }

        TRACE.variable3(METHOD, "resources", resources);
        TRACE.exit1(METHOD);
    }

    /**
     * Remove ResourceAssignments referencing Resources that are in the given
     * list of exclusions.
     *
     * The exclusions collection can contain a list of PersistentObjects or
     * a list of ObjectRefs.
     *
     * FIXME: Maybe this method shouldn't be public...
     *
     * @param exclusions List of PersistentObjects to exclude from the
     *                          assignments.
     * @param assignments List of ResourceAssignments
     */
    public static void applyAssignmentExclusions(Collection assignments,
                                                 Collection exclusions)
    {
        final String METHOD = "applyAssignmentExclusions";
        TRACE.entry1(METHOD, assignments, exclusions);

        if (exclusions != null) {
            Iterator iter = assignments.iterator();
            while(iter.hasNext()) {
                ResourceAssignment resAssign =
                    (ResourceAssignment)iter.next();
                Resource r = resAssign.getResource();
                
                TRACE.variable4(METHOD, "resource assignment", r);

                if (isExcluded(r, exclusions)) {
                    iter.remove();
                }
            }
        }

        TRACE.variable3(METHOD, "assignments", assignments);
        TRACE.exit1(METHOD);
    }
    

    /**
     * Retrieves all the Resources specified on all assigned Roles.  If
     * the Resource is being referenced more than once, it will only show
     * up once.
     *
     * @param cache Cache used to resolve the service refs
     * @param resources Set the Resources are added to
     * @throws GarrefenException If one of the RoleRefs cannot be resolved.
     */
    private void getFlatRoleResources(ObjectCache cache, Set resources)
        throws GarrefenException
    {
        if (cache != null && _roleInfos != null) {
            for (RoleInfo roleInfo : _roleInfos) {
                if (roleInfoAssigned(roleInfo)) {
                    Role role = roleInfo.getRole();
                    if ( role == null )
                        continue;
                    Service.getFlatResourcesNoRoles(role.getServiceRefs(), cache, resources);
                }
            }
        }
    }

}
