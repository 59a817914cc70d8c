package com.garrefen.session;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.exception.PolicyViolation;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Principal;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.policy.PolicyManager;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.ViewMaster;
import com.garrefen.util.ListUtil;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.view.WorkItemUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalSession implements Session {

    private static final Trace TRACE = TraceManager.getTrace(LocalSession.class.getName());

    
    // Fields
    
    String _user;
    ObjectCache _cache;
    ObjectCache _serverCache;
    Repository _repo;
    AccessPolicy _accessPolicy;
    ViewMaster _viewMaster;
    
    com.garrefen.server.InternalSession _internal;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Locking
    //
    ////////////////////////////////////////////////////////////////////////////
    
    // Wrappers
    
    public LockInfo lockObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, GarrefenException {
        // A null options map gives the default locking behaviour.
        return lockObject(type, id, null);
    }

    public LockInfo getLockInfo(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, GarrefenException { 
        return getLock(type, id); 
    }

    public void breakLock(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        breakLock(type, id, null);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Checkout/Checkin
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public void createObject(PersistentObject obj) 
        throws WSAuthorizationException, AlreadyExists, GarrefenException {
        
        // Clear the id so that the check-in creates a new object.
        obj.clearId(); 
        checkinObject(obj, (Map)null);
    }
    
    /**
     * Type and id must both be non-null; otherwise SES_INVALID_ARGUMENTS_TO_METHOD names the
     * calling method.
     */
    private void checkArgs(String method, Type type, String id) 
        throws GarrefenException {
        if (type == null || id == null)
            throw new GarrefenException(new Message(
                "SES_INVALID_ARGUMENTS_TO_METHOD", 
                new Object[] { method }));
    }

    private void checkArgs(String method, PersistentObject obj) 
        throws GarrefenException {
        if (obj == null)
            throw new GarrefenException(new Message(
                "SES_INVALID_ARGUMENTS_TO_METHOD", 
                new Object[] { method }));
    }

    public PersistentObject checkoutObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, GarrefenException {
        return checkoutObject(type, id, (Map)null);
    }

    public GarrefenResult checkinObject(PersistentObject obj) 
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        
        boolean keepLock = false;
        return checkinObject(obj, keepLock);
    }

    protected GarrefenResult checkinObject(PersistentObject obj, boolean keepLock) 
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        // The options map is built only when the lock is kept, so a normal checkin passes null
        // options.
        return checkinObject(obj, (keepLock ? ListUtil.map("keepLock", Boolean.TRUE) : null));
    }
    
    public void unlockObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        unlockObject(type, id, null);
    }
    
    public void deleteObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother,  GarrefenException { 
        deleteObject(type, id, false);
    }

    public void deleteObject(Type type, String id, boolean force) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother,  GarrefenException { 
        // As with keepLock, the options map carries force only when it is true.
        deleteObject(type, id, (force ? ListUtil.map("force", Boolean.TRUE) : null));
    }

    public void deleteObjects(Type type, String objectGroupName, Scope scope) 
        throws PolicyViolation, GarrefenException {
        deleteObjects(type, objectGroupName, scope, false);
    }

    /**
     * Each object is deleted separately and a failure does not stop the rest. Failures are
     * gathered into one exception, thrown only after every object has been tried. An empty or null
     * name list deletes nothing and throws nothing.
     */
    public void deleteObjects(Type type, String objectGroupName, Scope scope, boolean force)
        throws PolicyViolation, GarrefenException {
        
        GarrefenException ex = null;
        String[] objects = getObjectNamesInObjectGroup(objectGroupName, type, 
            scope);
        
        // If objects not null and length > 0, then delete each individually.
        if (null != objects && objects.length > 0) {
            for (int i = 0; i < objects.length; i++) {
                try {
                    deleteObject(type, objects[i], force);
                } catch (GarrefenException e) {
                    if (null == ex) {
                        ex = new GarrefenException("Could not delete the following "
                            + type.getName() + "(s)");
                    }
                    ex.addException(e);
                }
            }
            if (null != ex) {
                throw(ex);
            }
        } 
    }

    public long getDeleteDestroyInterval(Type type) 
        throws GarrefenException {
        return _repo.getDeleteDestroyInterval(type);
    }

    public void setDeleteDestroyInterval(Type type, long deleteDestroyInterval) 
        throws GarrefenException {
        _repo.setDeleteDestroyInterval(type, deleteDestroyInterval, _user);
    }
    
    public void renameObject(Type type, String id, String newName)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, AlreadyExists,
            GarrefenException {
        
        renameObject(type, id, newName, null);
    }
    
    public void cacheObject(PersistentObject obj) throws GarrefenException {
        _cache.addObject(obj);
    }
    
    public void setCache(PersistentObject obj) throws GarrefenException {
        obj.setCache(_cache);
    }
    
    public void decacheObject(Type type, String id) throws GarrefenException {
        _cache.decacheObject(type, id);
    }
        
    public ObjectCache getCache() {
        return _cache;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Administrators
    //
    ////////////////////////////////////////////////////////////////////////////

    public QueryResult getAdministrators(Map options)
        throws GarrefenException {
        
        if (options != null) {
            Object scope = options.get("scope");
            if ("current".equals(scope)) {
                options.remove("scope");
                options.put("subject", getUser());
            }
        }
        return WorkItemUtil.getAdministrators(_viewMaster, options);
    }

    /**
     * An approver counts as similar when it has approver rights and its top controlled groups
     * reach every top group of adminName. adminName itself is dropped from the answer. If the only
     * match is adminName, an empty array comes back; if nothing matches, null.
     */
    public String[] listSimilarApprovers(String adminName) throws GarrefenException {
        if (adminName == null)
            return( null );

        // Make sure subject is allowed to view the admin object
        if (!getSubject().getName().equals(adminName) && getObject(Type.USER, adminName) == null)
            throw new WSAuthorizationException(new Message("SES_NO_ACCESS_TO_ADMIN",
                                                           new Object[] { adminName }));
        // The server cache is read only after the check above, which requires the subject to be
        // adminName or to be able to see that user.
        ObjectGroup[] ogs = _accessPolicy.getTopControlledObjectGroups((Principal)_serverCache.getObject(Type.USER, adminName));
        if( ogs == null )
            return( null );

        List admins = getAdmins();
        ArrayList similar = null;
        if( admins == null )
            return( null );
        for( int i = 0; i < admins.size(); i++ ) {
            Principal test = (Principal)admins.get(i);
            if( _accessPolicy.hasApproverRights(test) ) {
                ObjectGroup[] testOGs = _accessPolicy.getTopControlledObjectGroups(test);
                int numControlled = 0;
                // If adminName controls no groups (length 0), the threshold is 0 and every
                // approver qualifies.
                for( int j = 0; testOGs != null && j < testOGs.length; j++ ) {
                    for( int k = 0; k < ogs.length; k++ ) {
                        if( ogs[k].objectGroupMember(testOGs[j]) )
                            numControlled++;
                    }
                    // Stops scanning once enough matches are found to cover all of adminName's
                    // groups.
                    if( numControlled >= ogs.length )
                        break;
                }
                if( numControlled >= ogs.length ) {
                    if( similar == null )
                        similar = new ArrayList();
                    similar.add(test);
                }
            }
        }
        if( similar != null ) {
            ArrayList names = new ArrayList( similar.size() );
            for( int i = 0; i < similar.size(); i++ ) {
                String name = ((PersistentObject)similar.get(i)).getName();
                if( !adminName.equals(name) )
                    names.add(name);
            }
            return((String[] )names.toArray( new String[0] ));
        }
        return( null );
    }
    
    /**
     * Returns null rather than an empty array when no administrator has approver rights. The timer
     * is not exited if an exception is thrown.
     */
    public String[] listControlledApprovers() throws GarrefenException {
        ArrayList subApprovers = null;
        MethodTimer mt = new MethodTimer("listControlledApprovers",
                                         "com.garrefen.session.LocalSession");
        List subAdmins = getAdmins();
        // The return value is not used; the admin list passed in is the one read afterwards.
        getSubjectAuthCache().getAuthorizedList(subAdmins);
        if (subAdmins != null && subAdmins.size() > 0) {
            for (int i = 0; i < subAdmins.size(); i++) {
                Principal admin = (Principal) subAdmins.get(i);
                boolean hasright = _accessPolicy.hasApproverRights(admin);
                if (hasright) {
                    if (subApprovers == null)
                        subApprovers = new ArrayList();
                    subApprovers.add(admin.getName());
                }
            }
        }
        
        mt.exit(false);
        if (subApprovers != null)
            return ((String[]) subApprovers.toArray(new String[0]));

        return (null);
    }

    /**
     * Same filtering as listControlledApprovers, but returns null when the list of admins itself
     * is null.
     */
    public String[] listApprovers() throws GarrefenException {
        MethodTimer mt = new MethodTimer("listApprovers",
                                         "com.garrefen.session.LocalSession");
        ArrayList al = new ArrayList(); 
        String[] approvers = null;
        Principal admin = null;

        List admins = getAdmins();
        getSubjectAuthCache().getAuthorizedList(admins);
        
        if (admins != null) {
            for (Iterator it = admins.iterator(); it.hasNext();) {
                admin = (Principal)it.next();
                if ( _accessPolicy.hasApproverRights( admin ) ) {

                    al.add( admin.getName() );    
                }
            }
        }
        
        if (al.size() > 0) {                
            approvers = (String[]) al.toArray(new String[al.size()]);
        }
        
        mt.exit(false);
        return approvers;
    }
    
    /**
     * Returns null when the admin does not exist or has no forwarding reference. The ref is read
     * from a clone, not from the server cache's instance.
     */
    public String getAdminApprovalForwardRef(String adminName) throws GarrefenException {
        if (!getSubject().getName().equals(adminName) && getObject(Type.USER, adminName) == null)
            throw new WSAuthorizationException(new Message("SES_NO_ACCESS_TO_ADMIN",
                                                           new Object[] { adminName }));
        WSUser admin = (WSUser)_serverCache.getObjectIfExists(Type.USER, adminName);
        if (admin != null) {
            admin = (WSUser)admin.cloneObject();
            ObjectRef ref = admin.getForwardAdminRef();
            if (ref != null)
                return( ref.getName() );
        }
        return( null );
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public Attribute[] getAttributeArray(List src) throws GarrefenException {
        Attribute[] array = null;
        
        if (src != null) {
            List list = new ArrayList();
            for (int i = 0; i < src.size(); i++) {
                Object o = src.get(i);
                if (o instanceof Attribute) {
                    list.add(o);
                } else {
                    if (o != null) {
                        String name = o.toString();
                        Attribute att = Attribute.findAttribute(name);
                        if (att == null) {
                            throw new GarrefenException(
                                new Message("SES_INVALID_ATTRIBUTE",
                                new Object[] { name } ));
                        }
                        list.add(att);
                    }
                }
            }
            array = (Attribute[])list.toArray(new Attribute[list.size()]);
        }
        return array;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // List
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public RepositoryResult listObjects(Type type, List conditions,  List orderBy, boolean bufferResult)
        throws GarrefenException {
        return listObjects(type, conditions, orderBy, bufferResult, 0);
    }

    public RepositoryResult listObjects(Type type, AttributeCondition[] attrConds)
        throws GarrefenException {
        return listObjects(type, attrConds, null, 0);
    }

    public RepositoryResult listObjects(Type type, AttributeCondition[] attrConds, Attribute[] orderBy) 
        throws GarrefenException {
        return listObjects(type, attrConds, orderBy, 0);
    }
    
    public RepositoryResult listObjects(Type type, AttributeCondition[] attrConds, Attribute[] orderBy, int blockSize)
        throws GarrefenException {
        
        List conds = null;
        if (attrConds != null)
            conds = Arrays.asList(attrConds);
            
        List order = null;
        if (orderBy != null)
            order = Arrays.asList(orderBy);
    
        // Results are buffered only when an ordering is requested.
        boolean buffer = (orderBy != null);
            
        return listObjects(type, conds, order, buffer, blockSize);
    }

    public RepositoryResult listObjects(Type type) 
        throws GarrefenException {
        // Listing a whole type is buffered; listing by attributes below is not.
        return listObjects(type, (List)null, (List)null, true);
    }

    public RepositoryResult listObjects(Type type, WSAttributes atts)
        throws GarrefenException {
        
        List conds = AttributeCondition.toList(atts);
        return listObjects(type, conds, null, false);
    }
    
    /**
     * A null type is only allowed with no conditions and no ordering, and then means every
     * listable type; conditions without a type throw SES_MISSING_OBJECT_TYPE.
     */
    protected RepositoryResult listObjects(Type type, List conditions,  List orderBy, boolean bufferResult, int blockSize)
        throws GarrefenException {
        
        RepositoryResult result = null;
        
        if (type == null) {
            if (conditions != null || orderBy != null)
                throw new GarrefenException(
                    new Message("SES_MISSING_OBJECT_TYPE", null));
            
            result = listObjects();
        }

        if (result == null) {
            QueryOptions options = new QueryOptions();
            options.addConditions(conditions);
            options.setOrderBy(orderBy);
            options.setBuffered(bufferResult);
            options.setBlockSize(blockSize);
            
            QueryResult qr = listObjects(type, options);
            result = _internal.getRepositoryResult(qr);
        }
        
        return result;
    }

    /**
     * Suppressed types and the NOTIFY_CONFIG, RESOURCE_OBJECT and SYSTEM types are left out. Later
     * results are appended into the first non-null result, and null is returned when no type
     * yields a result.
     */
    public RepositoryResult listObjects()
        throws GarrefenException {

        RepositoryResult result = null;

        Type[] alltypes = Type.getTypes();
        for (int i = 0; ((alltypes != null) && (i < alltypes.length)); i++) {
            if (_serverCache.isSuppressedType(alltypes[i])
                || (Type.NOTIFY_CONFIG == alltypes[i])
                || (Type.RESOURCE_OBJECT == alltypes[i])
                || (Type.SYSTEM == alltypes[i])) {
                continue;
            }

            RepositoryResult res = listObjects(alltypes[i], (List) null, (List) null, true);
            if (res != null) {
                if (result == null) {
                    result = res;
                } else {
                    result.append(res);
                }
            }
        }

        return(result);
    }
    
    public int countObjects(RepositoryResult rr) 
        throws GarrefenException {

        final String METHOD = "countObjects";
        TRACE.entryMsg1(METHOD, "rr={0}", rr);
        
        int count = -1;
        
        if (rr != null) {
            // Counting straight in the repository ignores per-object authorization, so it is only
            // used when the subject may view every object of the type and controls the top group.
            if (subjectHasRight(rr.getTargetType(), Right.VIEW) && controlsTop()) {
                
                // A quicker way to count for superadmin.
                count = _repo.count(rr.getTargetType(), rr.getAttributeConditions());
                
            } else {
                
                // This is expensive since it requires loading the entire list.
                RepositoryResult clone = new RepositoryResult(rr);
                
                // Clear the lists so we don't double-count. 
                RepositoryProxy.setStartAfter(clone, (RepositoryResult.Row)null);
                RepositoryProxy.setEndBefore(clone, (RepositoryResult.Row)null);
                RepositoryProxy.setCurrentRowList(clone, new ArrayList());
                
                // Run through the list one block at a time adding the sizes up.
                int currentSize = 0;
                // Reset from -1, so -1 is returned only when rr is null.
                count = 0;
                do {
                    
                    nextBlock(clone);
                    currentSize = RepositoryProxy.getCurrentSize(clone);
                    count += currentSize;
                    
                    TRACE.variable4(METHOD, "clone", clone);
                    TRACE.variable4(METHOD, "currentSize", currentSize);
                    TRACE.variable4(METHOD, "count", count);
                    
                } while ((clone != null) && (currentSize > 0));
            }
        }
        
        TRACE.exit1(METHOD, count);
        
        return count;
    }
    
    public void nextBlock(RepositoryResult result) 
        throws GarrefenException {
        
        boolean rawResultHasNext = true;

        // Keep fetching blocks until one holds authorized rows or the
        // repository has no more rows.
        boolean filteredResultHasNext = false;
        
        while ((rawResultHasNext) && (! filteredResultHasNext)) {
            
            _repo.nextBlock(result);
            // Measured before authorization filtering, so the loop ends on a raw empty block even
            // if earlier blocks were entirely filtered away.
            rawResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));

            result = getSubjectAuthCache().getAuthorizedResult(result, true, null);
            filteredResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));
        }

        // Make sure the objectLoader is set.
        if ((result != null)) {
            // Attaches this session as the object loader, so rows in the result load their objects
            // through this session.
            RepositoryProxy.setObjectLoader(result, this);
        }    
    }
    
    public void previousBlock(RepositoryResult result) 
        throws GarrefenException {
        
        boolean rawResultHasNext = true;
        
        // Keep fetching blocks until one holds authorized rows or the
        // repository has no more rows.
        boolean filteredResultHasNext = false;
        
        while ((rawResultHasNext) && (! filteredResultHasNext)) {
        
            // Same scheme as nextBlock, walking backwards.
            _repo.previousBlock(result);
            rawResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));

            result = getSubjectAuthCache().getAuthorizedResult(result, true, null);
            filteredResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));
        }
            
        // Make sure the objectLoader is set.
        if ((result != null)) {
            RepositoryProxy.setObjectLoader(result, this);
        }    
    }    
    
    /**
     * A null ref gives null. A ref to anything but an object group throws
     * SES_OBJECT_REF_INCORRECT. The group is normalized before its displayable name is read.
     */
    public String getObjectGroupHandle(ObjectRef oref) throws GarrefenException { 
        String path = null;
        if (oref != null) {
            if (!oref.getType().equals(Type.OBJECT_GROUP)) {
                throw new GarrefenException(new Message(
                    "SES_OBJECT_REF_INCORRECT", null));
            }
            ObjectGroup og = (ObjectGroup)_serverCache.resolve(oref);
            normalizeObjectGroup(og);
            path = og.getDisplayableName();
        }
        return path;
    }

    
    // Load the objects of the given type matching the conditions
    public List getObjects(Type type, List conditions) 
        throws GarrefenException { 
        // Object groups are normalized before they are returned. Every getObjects overload does
        // this.
        List objs = _cache.getObjects(type, conditions);
    	if( Type.OBJECT_GROUP.equals(type) )
    		normalizeObjectGroups(objs);
        return( objs );
    }

    // Load the objects of the given type matching the attributes
    public ArrayList getObjects(Type type, WSAttributes atts) 
        throws GarrefenException { 
        ArrayList objs = _cache.getObjects(type, atts);
    	if( Type.OBJECT_GROUP.equals(type) )
    		normalizeObjectGroups(objs);
        return( objs );
    }
    
    public ArrayList getObjects(Type type)
        throws GarrefenException {
        ArrayList objs = _cache.getObjects(type);
        if( Type.OBJECT_GROUP.equals(type) )
            normalizeObjectGroups(objs);
        return( objs );
    }
    
    /**
     * Scope.ALL adds the ids of child object groups to the search. Names are de-duplicated in
     * first-seen order. Null is returned, not an empty array, when nothing matches.
     */
    public String[] getObjectNamesInObjectGroup(
            String objectGroupName, Type type, Scope scope) 
        throws GarrefenException {
        ArrayList<String> al = new ArrayList<String>();
        
        String[] objects = null;
        QueryResultRow row = null;
        ObjectGroup og = (ObjectGroup) 
            _serverCache.getObject(Type.OBJECT_GROUP, objectGroupName);
        normalizeObjectGroup(og);

        List ids = new ArrayList();
        ids.add(og.getId());

        if (scope.equals(Scope.ALL) ) {
            og.getChildObjectGroupIds(ids);
        }

        AttributeCondition cond = new AttributeCondition(
            Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition.Operator.IN, ids);
        QueryOptions ops = new QueryOptions();
        ops.addCondition(cond);
        // Only names are needed, so full objects are not loaded.
        ops.setOnlyNames(true);
        QueryResult result = listObjects(type, ops);
        
        while ((null != result) && result.hasNext()) {
            row = result.next();
            // A linear contains check, so de-duplication costs time quadratic in the number of
            // rows.
            if (!al.contains(row.getName())) {
                al.add(row.getName());
            }
            
        }

        if (al.size() > 0) {                
            objects = (String[]) al.toArray(new String[al.size()]);
        } 
        

        return objects;
    }

    public ArrayList getObjects(Type type, AttributeCondition[] attrConds) 
        throws GarrefenException {
            
        final String METHOD = "getObjects(attrConds)";
        TRACE.entryMsg1(METHOD, "type={0}, attrConds={1}", type, attrConds);
        
        ArrayList objs =  _cache.getObjects(type, attrConds);

        if( Type.OBJECT_GROUP.equals(type) )
            normalizeObjectGroups(objs);
        
        TRACE.exit1(METHOD, objs);
        return objs;
    }
    
    public Policy[] getPolicyTypes() throws GarrefenException {
    	PolicyManager pm = new PolicyManager(this);
    	return( pm.getPolicyTypes() );
    }

    public Resource[] getResourceTypes() throws GarrefenException {
        return( null );
    }

    /**
     * Resource type strings are de-duplicated ignoring case, and the first spelling seen is kept,
     * e.g. "LDAP" then "ldap" gives ["LDAP"]. Null comes back when there are no resources. If
     * there are resources but none has a type string, an empty list comes back.
     */
    public List getResourceTypeNames()
        throws GarrefenException {
        List resTypes = null;

        RepositoryResult res = listObjects(Type.RESOURCE);
        if (res != null) {
            while (res.hasNext()) {
                RepositoryResult.Row row = res.next();
                if (row != null) {
                    if (resTypes == null)
                        resTypes = new ArrayList();
                    String resType = (String)row.getAttribute(Attribute.TYPE_STRING);
                    if (resType != null) {
                        boolean found = false;
                        for (int i = 0; i < resTypes.size(); i++) {
                            String containsResType = (String)resTypes.get(i);
                            if (resType.equalsIgnoreCase(containsResType)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            resTypes.add(resType);
                    }
                }
            }
        }
        return( resTypes );
    }

}
