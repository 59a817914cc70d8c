package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.util.CryptoUtil;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user account holding its attributes, password and password history, role and private service
 * assignments, resource infos, manager and forward administrator references, and work item
 * delegates.
 */
public class WSUser extends Principal {

    /**
     * Collect the resource assignments that this user account should have
     * based upon the assigned roles.
     *
     * @param  cache  {@link ObjectCache} for resolving role and resource
     *                references
     * @param  resourceAssignments  Running set of resource assignments
     * @throws GarrefenException  No resolver to get referenced objects
     */
    private void getFlatRoleResourceAssignments(ObjectCache cache,
                                                Set resourceAssignments)
            throws GarrefenException {
        // Without a cache nothing is added from roles, even when roles are present.
        if (cache != null && _roleInfos != null) {
            for (Iterator i = _roleInfos.iterator(); i.hasNext(); ) {
                RoleInfo roleInfo = (RoleInfo) i.next();
                if (roleInfoAssigned(roleInfo)) {
                    Role role = (Role) roleInfo.getRole();
                    // Roles that do not resolve contribute nothing.
                    if (role == null) {
                        continue;
                    }
                    Service.getFlatResourceAssignmentsNoRoles(role.getServiceRefs(),
                                                   cache, resourceAssignments);
                }
            }
        }
    }

    /**
     * Is this roleInfo assigned.
     */
    private boolean roleInfoAssigned(RoleInfo roleInfo) {
        // Any other state, including null, counts as assigned.
        return ! "pendingApproval".equals(roleInfo.getState())
            && ! "pendingSaveAndApproval".equals(roleInfo.getState())
            && ! "pendingActivationDate".equals(roleInfo.getState());
    }

    public List getAssignedResourceList() throws GarrefenException {
        final String METHOD = "getAssignmentList";
        TRACE.entry1(METHOD);
        // Private services come first, then roles. The set keeps the first occurrence of each
        // resource in that order.
        Set assignments = new LinkedHashSet();
        if (_privateServices != null) {
            Service.getFlatResources(_privateServices, _cache, assignments);
        }

        // Generate the list of assigned resources from roles
        if (_roleInfos != null) {
            getFlatRoleResources(_cache, assignments);
        }
        // Exclusions run after both sources are merged, so they also remove resources granted by
        // roles.
        applyExclusions(assignments);
        List list = null;
        // An empty result is returned as null, not as an empty list. Callers in this class test
        // for null.
        if (! assignments.isEmpty()) {
            list = new ArrayList(assignments);
        }
        TRACE.exit1(METHOD, list);
        return list;
    }

    /**
     * Use a {@link LinkedHashSet} to remove duplicates, keeping the list in
     * the order that the roles are processed in.
     * @see LinkedHashSet
     */
    public List getAssignmentList() throws GarrefenException {
        final String METHOD = "getAssignmentList";
        TRACE.entry1(METHOD);
        // Private services come first, then roles, and duplicate assignments keep their first
        // position.
        Set assignments = new LinkedHashSet();
        if (_privateServices != null) {
            Service.getFlatResourceAssignments(_privateServices, _cache, assignments);
        }

        // Generate the list of assigned resources from roles
        if (_roleInfos != null) {
            getFlatRoleResourceAssignments(_cache, assignments);
        }
        // Applied after both sources, so role-granted assignments can be excluded too.
        applyAssignmentExclusions(assignments);
        List list = null;
        // No assignments gives null rather than an empty list.
        if (! assignments.isEmpty()) {
            list = new ArrayList(assignments);
        }
        TRACE.exit1(METHOD, list);
        return list;
    }

    /**
     * Get an array of assigned resources.
     *
     * @return  Array of resources assigned to this user account
     */
    public Resource[] getAssignedResources() throws GarrefenException {
        Resource[] resarray = null;
        List reslist = getAssignedResourceList();
        if (reslist != null) {
            // Returns null, not an empty array, when nothing is assigned.
            resarray = (Resource[])reslist.toArray(new Resource[reslist.size()]);
        }
        return resarray;
    }

    /**
     * Get the assigned resource with the given name/ID.
     *
     * @param  resNameOrId  ID of the resource that is assigned to this user.
     */
    public Resource getAssignedResource(String resNameOrId) throws GarrefenException {
        Resource res = null;
        if (resNameOrId != null) {
            List assignedResources = getAssignedResourceList();
            if (assignedResources != null) {
                for (Iterator iter = assignedResources.iterator(); iter.hasNext(); ) {
                    Resource r = (Resource)iter.next();
                    // Matches on name or id. The first match in assignment order wins.
                    if (resNameOrId.equals(r.getName()) || resNameOrId.equals(r.getId())) {
                        res = r;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Test if a resource is assigned to the user.
     *
     * @param  r  Resource to test
     */
    public boolean hasAssignedResource(Resource r) throws GarrefenException {
        List assignedResources = getAssignedResourceList();
        // Containment uses Resource equality on the list built from private services and roles.
        return ((assignedResources != null) && assignedResources.contains(r));
    }


    // ResourceInfo Functions -------------------------------------------------


    /**
     * Make sure the resource info list only contains resources that are
     * currently on the account assignment list.  Resource infos whose account
     * has not been created and that are not on the assignment list are
     * removed.  Missing resources are added with no account created.
     *
     * @param  assigned  List of assigned resources
     */
    public void normalizeResourceInfos(List assigned)
            throws GarrefenException {
        final String METHOD = "normalizeResourceInfos";
        TRACE.entryMsg1(METHOD, "assigned={0}", assigned);
        // Create a list of the currently assigned resources
        Set resAssigned = getResourceIdSet(assigned);
        Set resMissing = new HashSet(resAssigned);

        // Scan the current ResourceInfo assignment objects
        ResourceInfo[] infos = getResourceInfo();
        TRACE.variable3(METHOD, "original infos=", infos);
        for (int i = 0; i < Util.length(infos); i++) {
            ResourceInfo info = infos[i];
            Resource res = info.getResource();
            if (res == null) {
                removeResourceInfo(info);
                TRACE.variable4(METHOD, "removed info", info);
                continue;
            }
            // An info is kept while its account exists, even if the resource is no longer
            // assigned. It matches by id or by name because the assigned set can hold either form.
            if (! (info.isAccountCreated()
                   || resAssigned.contains(res.getId())
                   || resAssigned.contains(res.getName()))) {
                removeResourceInfo(info);
                continue;
            }
            else {
                // Both forms are removed so that whichever one the assigned list used counts as
                // present.
                resMissing.remove(res.getId());
                resMissing.remove(res.getName());
            }
        }

        // For any remaining entries in resMissing, add a new ResourceInfo
        TRACE.variable3(METHOD, "missing resources", resMissing);
        for (Iterator iter = resMissing.iterator(); iter.hasNext(); ) {
            String resId = (String)iter.next();
            ResourceInfo info = new ResourceInfo();
            // The key may be an id or a name, depending on what the assigned list held, and it is
            // stored as the resource name either way.
            info.setResourceName(resId);
            info.setAccountCreated(false);
            addResourceInfo(info);
            TRACE.variable4(METHOD, "added info", info);
        }
        if (TRACE.level3(METHOD)) {
            infos = getResourceInfo();
            TRACE.variable3(METHOD, "normalized infos", infos);
        }
        TRACE.exit1(METHOD);
    }

    public void normalizeAssignments(List assigned)
            throws GarrefenException {
        final String METHOD = "normalizeAssignments";
        TRACE.entry1(METHOD, assigned);
        // Create a list of the currently assigned resources
        Collection resAssigned = ResourceAssignment.getNames(assigned, new HashSet());
        Set resMissing = new HashSet(resAssigned);

        // Scan the current ResourceInfo assignment objects
        ResourceInfo[] infos = getResourceInfo();
        TRACE.variable3(METHOD, "original infos=", infos);
        for (int i = 0; i < Util.length(infos); i++) {
            ResourceInfo info = infos[i];
            Resource res = info.getResource();
            TRACE.variable4(METHOD, "resource", res);
            if (res == null) {
                removeResourceInfo(info);
                TRACE.variable4(METHOD, "removed info", info);
                continue;
            }
            String accountType = (String)info.getAccountType();
            String resKey = ResourceAssignment.getName(res, accountType);
            TRACE.variable4(METHOD, "resourceKey", resKey);
            // This is the same keep rule as in normalizeResourceInfos(List), except the key
            // combines the resource and the account type. That lets one resource carry several
            // typed infos.
            if (! (info.isAccountCreated() || resAssigned.contains(resKey))) {
                removeResourceInfo(info);
                TRACE.variable4(METHOD, "removed info", info);
                continue;
            }
            else {
                // A false result here for a key that is on the assigned list means an earlier info
                // already took this key. For a typed account that is an error, but untyped
                // duplicates are tolerated. Infos removed earlier in this loop stay removed when
                // the exception is thrown.
                boolean removed = resMissing.remove(resKey);
                // A typed account assigned more than once on the same resource
                if ((accountType != null) && !removed
                    && resAssigned.contains(resKey)) {
                    Message msg = new Message("RESOURCE_ACCOUNT_TYPE_MULTIPLE_ASSIGNS",
                                               accountType, res.getDisplayableName());
                    GarrefenException ex = new GarrefenException(msg);
                    TRACE.throwing1(METHOD, ex);
                    throw ex;
                }
            }
        }

        // For any remaining entries in resMissing, add a new ResourceInfo
        TRACE.variable3(METHOD, "missing resources", resMissing);
        for (Iterator iter = resMissing.iterator(); iter.hasNext(); ) {
            String resKey = (String)iter.next();
            // The key is split back into resource name and account type, mirroring
            // ResourceAssignment.getName above.
            String[] keyPieces = ResourceAssignment.parseNameComponents(resKey);
            ResourceInfo info = new ResourceInfo();
            info.setResourceName(keyPieces[0]);
            info.setAccountType(keyPieces[1]);
            info.setAccountCreated(false);
            addResourceInfo(info);
            TRACE.variable4(METHOD, "added info", info);
        }
        if (TRACE.level3(METHOD)) {
            TRACE.variable3(METHOD, "normalized infos", getResourceInfo());
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Get a List containing the name of resources that are in the passed-in
     * list.  The resources can be specified as Resource objects, ObjectRefs,
     * or Resource names.
     *
     * @param refs  List of Resources, ObjectRefs, or Strings
     */
    public List getResourceIds(List refs) {
        List ids = null;
        // Returns null for a null or empty list, unlike getResourceIdSet, which returns an empty
        // set. Null elements are skipped.
        if ((refs != null) && (refs.size() > 0)) {
            int i;
            ids = new ArrayList();
            for (i = 0; i < refs.size(); i++) {
                Object o = refs.get(i);
                if (o instanceof Resource) {
                    ids.add(((Resource)o).getId());
                }
                else if (o instanceof ObjectRef) {
                    ids.add(((ObjectRef)o).getId());
                }
                else if (o != null) {
                    ids.add(o.toString());
                }
            }
        }
        return ids;
    }

    /**
     * Get a Set containing the name of resources that are in the passed-in
     * List.  The resources can be specified as Resource objects, ObjectRefs, or
     * resource names.
     *
     * @param refs  List of Resources, ObjectRefs, or Strings
     */
    private Set getResourceIdSet(List refs) {
        // Always returns a set, empty for a null list. Strings and other objects are taken by
        // toString.
        Set ids = new HashSet();
        if (refs != null) {
            for (Iterator iter = refs.iterator(); iter.hasNext(); ) {
                Object o = iter.next();
                if (o instanceof Resource) {
                    ids.add(((Resource)o).getId());
                }
                else if (o instanceof ObjectRef) {
                    ids.add(((ObjectRef)o).getId());
                }
                else if (o != null) {
                    ids.add(o.toString());
                }
            }
        }
        return ids;
    }

    /**
     * Normalize the resource infos against the current assignment list and
     * generate temporary ids.
     *
     * @see #normalizeAssignments(List)
     */
    public boolean normalizeResourceInfos()
            throws GarrefenException {
        List assigned = getAssignmentList();
        normalizeAssignments(assigned);
        // Runs after normalization, so it sees the infos that were added there. Its result is
        // returned unchanged.
        return generateTemporaryIds();
    }


    /**
     * Get all the Service references for a user which includes resources and applications.
     *
     * @return List - Services referenced from the user
     */
    public List getCurrentServiceRefs() throws GarrefenException {
        List serviceRefs = new ArrayList();
        // Add role based services
        List roleServiceRefs = getRoleServiceRefs();
        // Role refs are copied as they are, so duplicates among them remain. Only the private refs
        // are checked against what is already present.
        if ((roleServiceRefs != null) && (roleServiceRefs.size() > 0)) {
            for (int i = 0; i < roleServiceRefs.size(); i++) {
                serviceRefs.add(roleServiceRefs.get(i));
            }
        }
        // Add private services
        List privateResources = getPrivateResourceAssignmentRefs();
        if ((privateResources != null) && (privateResources.size() > 0)) {
            for (int i = 0; i < privateResources.size(); i++) {
                if (!serviceRefs.contains(privateResources.get(i))) {
                    serviceRefs.add(privateResources.get(i));
                }
            }
        }
        List privateApplications = getPrivateApplicationRefs();
        if ((privateApplications != null) && (privateApplications.size() > 0)) {
            for (int i = 0; i < privateApplications.size(); i++) {
                if (!serviceRefs.contains(privateApplications.get(i))) {
                    serviceRefs.add(privateApplications.get(i));
                }
            }
        }
        return serviceRefs;
    }

    /**
     * Gets all the RoleAttributes from all the Applications the user
     * references directly or roles.
     *
     * @return List of RoleAttribute objects
     */
    public List getRoleAttributeRefs() throws GarrefenException {
        List refs = new ArrayList();
        for (Iterator it = getCurrentServiceRefs().iterator(); it.hasNext();) {
            // Every ref is cast to Service, so any other element type throws ClassCastException.
            Service s = (Service) it.next();
            if (s instanceof Application) {
                refs.addAll(((Application) s).getRoleAttributes());
            }
        }
        // A role attribute shared by several applications is listed once.
        Util.removeDuplicates(refs);
        return refs;
    }

    /**
     * Get the object reference of the current forward administrator.
     *
     * @return  Object reference of the current forward administrator.
     */
    public ObjectRef getForwardAdminRef() {
        return _forwardAdmin;
    }

    /**
     * Get the current forward administrator.
     *
     * @return  Current forward administrator
     */
    public WSUser getForwardAdmin() throws GarrefenException {
        // The reference is resolved on every call. Null is returned when no administrator is set.
        return _forwardAdmin != null ? (WSUser)resolve(_forwardAdmin) : null;
    }

    /**
     * Set the current forward administrator.
     *
     * @param  admin  Current forward administrator
     */
    public void setForwardAdmin(WSUser admin) {
        _forwardAdmin = ObjectRef.create(admin);
    }

    /**
     * Set the object reference of the current forward administrator.
     *
     * @param  ref  Object reference of the current forward administrator
     */
    public void setForwardAdmin(ObjectRef ref) {
        _forwardAdmin = ref;
    }

    /**
     * Get the object reference of the user's idm manager.
     *
     * @return  Object reference of the user's idm manager
     */
    public ObjectRef getIdmManagerRef() {
        return _idmManager;
    }

    /**
     * Get the user's idm manager.
     *
     * @return  User's idm manager
     */
    public WSUser getIdmManager() throws GarrefenException {
        return _idmManager != null ? (WSUser)resolve(_idmManager) : null;
    }

    /**
     * Get the name of the user's idm manager
     *
     * @return  The name of the user's idm manager
     */
    public String getIdmManagerName() {
        return _idmManager != null ?
                _idmManager.getName() :
                null;
    }

    /**
     * Get the id of the user's idm manager.  If a cache is available, the
     * reference is resolved first.
     *
     * @return  The id of the user's idm manager
     */
    public String getIdmManagerId() {
        try {
            // Resolution is attempted only when a cache is present. On failure the trace is
            // printed and the id is still read from the stored reference.
            if (_idmManager != null && _cache != null) {
                resolve(_idmManager);
            }
        } catch (GarrefenException e) {
            e.printStackTrace();
        }
        return _idmManager != null ?
                _idmManager.getId() :
                null;
    }

    /**
     * Set the user's idm manager.  It can also be set by name so that an
     * object reference is not needed.
     *
     * @param  idmManager  User's idm manager.
     */
    public void setIdmManager(Object idmManager) {
        if (idmManager != null) {
            if (idmManager instanceof WSUser) {
                _idmManager = new ObjectRef((WSUser) idmManager);
            }
            else if ((idmManager instanceof ObjectRef)) {
                // Rebuild refs with unresolved ids from the name in parentheses.
                ObjectRef srcRef = (ObjectRef) idmManager;
                String srcId = srcRef.getId();
                String srcName = srcRef.getName();
                // Only a reference whose id is unresolved and whose name is wrapped in parentheses
                // is rebuilt by name. For example, the name "(jdoe)" becomes a user reference
                // named "jdoe". Any other reference is copied as it is.
                if ((srcId != null) && (srcName != null) && (srcId.startsWith("#ID#UNRESOLVED")) && (srcName.startsWith("(")) && (srcName.endsWith(")"))) {
                    _idmManager = new ObjectRef(Type.USER, srcName.substring(1, srcName.length() - 1));
                }
                else {
                    _idmManager = new ObjectRef(srcRef);
                }
            }
            else if (idmManager instanceof String) {
                _idmManager = new ObjectRef(Type.USER, (String) idmManager);
            }
            // Every reference built above is marked weak.
            _idmManager.setIsWeak(true);
        }
        else {
            _idmManager = null;
        }
    }

    /**
     * Get the map of all work item delegates assigned to the user.
     *
     * @return  Map of all work item delegates assigned to the user
     */
    public Map getWorkItemDelegates() {
        return _workItemDelegates;
    }

    /**
     * Get the work item delegate by work item type.
     *
     * @return  Work item delegate defined for the specified work item type
     */
    public Delegate getWorkItemDelegate(String workItemType) {
        return _workItemDelegates != null && workItemType != null ?
                (Delegate)_workItemDelegates.get(workItemType) : null;
    }

    /**
     * Add a work item delegate for the specified work item type.
     *
     * @param workItemDelegate The work item delegate
     */
    public void addWorkItemDelegate(Delegate workItemDelegate) {
        if (workItemDelegate != null) {
            if (_workItemDelegates == null) {
                _workItemDelegates = new HashMap();
            }
            // Delegates are keyed by delegate type, so adding a second delegate of the same type
            // replaces the first.
            _workItemDelegates.put(workItemDelegate.getDelegateType(), workItemDelegate);
        }
    }

    /**
     * Removes the work item delegate for the specified work item type.
     *
     * @param workItemType The work item type
     */
    public void removeWorkItemDelegate(String workItemType) {
        if (workItemType != null && _workItemDelegates != null) {
            _workItemDelegates.remove(workItemType);
        }
    }

    /**
     * Set the work item delegates for the user.
     *
     * @param workItemDelegates The work item delegates
     */
    public void setWorkItemDelegates(Map workItemDelegates) {
        _workItemDelegates = workItemDelegates;
    }

    /**
     * Get the approver delegate (the delegate for work items of type "approval").
     *
     * @return  The approver delegate
     */
    public Delegate getApproverDelegate() {
        return _workItemDelegates != null ?
               (Delegate)_workItemDelegates.get("approval") : null;
    }

    /**
     * Set the approver delegate.
     *
     * @param approverDelegate The approver delegate
     */
    public void setApproverDelegate(Delegate approverDelegate) {
        if (_workItemDelegates == null) {
            _workItemDelegates = new HashMap();
        }
        // Stored under the delegate's own type, so getApproverDelegate finds it only when that
        // type is "approval".
        _workItemDelegates.put(approverDelegate.getDelegateType(), approverDelegate);
    }

    /**
     * Get the work item delegate history.
     *
     * @return  The work item delegate history
     */
    public List getWorkItemDelegateHistory() {
        return _workItemDelegateHistory;
    }

    /**
     * Set the work item delegate history.
     *
     * @param  workItemDelegateHistory  The work item delegate history.
     */
    public void setWorkItemDelegateHistory(List workItemDelegateHistory) {
        _workItemDelegateHistory = workItemDelegateHistory;
    }

    /**
     * Get the delegate history.
     *
     * @return The delegate history
     */
    public List getDelegateHistory() {
        // Reads the same field as getWorkItemDelegateHistory, so both pairs of accessors share one
        // list.
        return _workItemDelegateHistory;
    }

    /**
     * Set the delegate history
     *
     * @param delegateHistory The collection of delegates
     */
    public void setDelegateHistory(List delegateHistory) {
        _workItemDelegateHistory = delegateHistory;
    }

    /**
     * Get a user attribute value.
     *
     * @param  attrId  Id of the attribute to retrieve
     * @return  Attribute value
     */
    @Override
    public String getAttribute(String attrId) {
        String value = null;
        // attrId must not be null. The account id reads as null while the null-account flag is
        // set, even though the name is stored.
        if (attrId.equals("accountId")) {
            if (!_nullAccountId) value = getName();
        }
        else if (Attribute.NAME.equals(attrId)) {
            value = getName();
        }
        else if (Attribute.LAST_MOD_DATE.equals(attrId)) {
            Date date = getLastModDate();
            if (date != null) {
                value = Util.getCanonicalDateString(date);
            }
        }
        else if (Attribute.CREATE_DATE.equals(attrId)) {
            Date date = getCreateDate();
            if (date != null) {
                value = Util.getCanonicalDateString(date);
            }
        }
        else if (Attribute.LAST_MODIFIER.equals(attrId)) {
            value = getLastModifier();
        }
        else if (Attribute.CREATOR.equals(attrId)) {
            value = getCreator();
        }
        else if (Attribute.IDM_MANAGER.equals(attrId)) {
            value = getIdmManagerName();
        }
        else {
            // Every other id is looked up in the backing attributes.
            WSAttribute attr = (WSAttribute)_attributes.get(attrId);
            if (attr != null) {
                value = attr.getValueAsString();
            }
        }
        return value;
    }

    /**
     * Set a user attribute value.
     *
     * @param  attrId  Id of the attribute to set
     * @param  value   Attribute value
     */
    public void setAttribute(String attrId, String value) {
        final String METHOD = "setAttribute";
        TRACE.entryMsg1(METHOD, "attrId={0}, value={1}", attrId, value);
        // A null id is ignored.
        if (attrId != null) {
            if (attrId.equals("accountId")) {
                setAccountId(value);
            }
            else if (Attribute.NAME.equals(attrId)) {
                setName(value);
            }
            else if (attrId.equals("password")) {
                setPassword(value);
            }
            else if (Attribute.IDM_MANAGER.equals(attrId)) {
                setIdmManager(value);
            }
            else if (Attribute.PRIVATE_RESOURCES.equals(attrId) || Attribute.PRIVATE_APPLICATIONS.equals(attrId)
                    || Attribute.RESOURCE.equals(attrId)) {
                // Private resources, private applications and the resource attribute are all added
                // as resource references by name, with no id.
                addPrivateService(new ObjectRef(Type.RESOURCE, null, value));
            }
            else {
                // A null value removes a generic attribute instead of storing it.
                if (value != null) {
                    _attributes.put(new WSAttribute(attrId, value));
                }
                else {
                    _attributes.remove(attrId);
                }
            }
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Get account id.
     *
     * @return  Account id
     */
    public String getAccountId() {
        String accountId = null;
        if (!_nullAccountId) {
            accountId = getName();
        }
        return accountId;
    }


    /**
     * Set account id.
     * @param s The new accountId value
     */
    public void setAccountId(String s) {
        setName(s);
        // Setting an account id clears the null flag, even when s is null.
        _nullAccountId = false;
    }

    /**
     * Get user's password.
     *
     * A password stored as a String is replaced by its encrypted form.
     *
     * @return  User's password.
     */
    public EncryptedData getPassword() {
        EncryptedData pwd = null;
        WSAttribute attr = (WSAttribute)_attributes.get(Attribute.PASSWORD);
        if (attr != null) {
            // Only the first value is read. A String value is replaced in the attributes by its
            // encrypted form, so later reads find EncryptedData. Any other type removes the
            // attribute and yields null.
            Object o = attr.getAttrValues().get(0);
            if (o instanceof EncryptedData) {
                pwd = (EncryptedData)o;
            }
            else if (o instanceof String) {
                pwd = new EncryptedData((String)o);
                WSAttribute a = new WSAttribute(Attribute.PASSWORD, pwd);
                _attributes.put(a);
            }
            else _attributes.remove(Attribute.PASSWORD);
        }
        return pwd;
    }

    public void setPassword(String p) {
        // An empty string clears the password, the same as null.
        if ((p == null) || p.equals("")) setPassword((EncryptedData) null);
        else setPassword(new EncryptedData(p));
    }

    public void setPassword(com.garrefen.util.EncryptedData p) {
        // Keep a copy of the old password for the password history.
        try {
            // Only the value before the first change is captured. Later changes keep that first
            // captured value.
            if (_previousPassword == null) {
                WSAttribute attr = (WSAttribute)_attributes.get("password");
                if (attr != null) {
                    if (attr.getValue() != null) {
                        _previousPassword =
                            (EncryptedData)
                            ((EncryptedData) attr.getValue()).cloneObject();
                    }
                }
            }
        }
        catch (GarrefenException e)
        {
            // Ignore any problems cloning the old password value.
        }

        // Set a new value for the password attribute
        if (p == null) {
            // The changed flag is set only when an existing password is removed. Storing a new
            // value does not set it here.
            WSAttribute attr = (WSAttribute)_attributes.get("password");
            if (attr != null) {
                _passwordChanged = true;
                _attributes.remove("password");
            }
        }
        else {
            _attributes.put(new WSAttribute(Attribute.PASSWORD, p));
        }

        // Need to manually update password-change time as well
        setLastPasswordChange(System.currentTimeMillis());
    }

    /**
     * Has the password been changed since loading the account.
     *
     * @return true if the password has been changed
     */
    public boolean isPasswordChanged() {
        return _passwordChanged;
    }

    /**
     * Change the flag indicating password change.
     *
     * @param passwordChanged The new changed status for password
     */
    public void setPasswordChanged(boolean passwordChanged) {
        _passwordChanged = passwordChanged;
    }


    /**
     * Get the password history attribute.
     * @return List - The list of EncryptedData
     */
    public List getPasswordHistory() {
        return this._passwordHistory;
    }

    /**
     * Set the password history to a new value.
     *
     * @param passwordHistory A list of EncryptedData
     */
    private void setPasswordHistory(List passwordHistory) {
        this._passwordHistory = passwordHistory;
    }


    /**
     * Adds the specified password to the password history for the user.
     * This gets the Password Reuse Policy information to decide whether the
     * password should be added.  Checks for the number of passwords
     * that should be kept and then places the new password in the list.  The
     * new password is added only if it differs from the password in the
     * first position of the list.
     * @param  newPassword The password
     * @param  pwdpol The Password Reuse Policy
     * @throws GarrefenException
     */
    public void addPasswordToPasswordHistory(byte[] newPassword, Policy pwdpol) throws GarrefenException {
        // Default to UTF-8 and call the more complicated method
        addPasswordToPasswordHistory(newPassword, "UTF-8", pwdpol);
    }
    
    /**
     * Adds the specified password to the password history for the user.
     * The newPassword parameter holds the password bytes in the given
     * character encoding (normally UTF-8), which is used to convert the
     * bytes into a String.  This method gets the Password Reuse Policy
     * information to decide whether the password should be added.  Checks
     * for the number of passwords that should be kept and then places the
     * new password in the list.  The new password is added only if it
     * differs from the password in the first position of the list.
     * @param  newPassword The password
     * @param  enc The String character-encoding
     * @param  pwdpol The Password Reuse Policy
     * @throws GarrefenException
     */
    public void addPasswordToPasswordHistory(byte[] newPassword, String enc, Policy pwdpol) throws GarrefenException {
        // A null password leaves the history untouched, even when the policy depth is zero.
        if (newPassword != null) {
            // The number of passwords to keep in the user's prevPasswords
            // attribute equals the Number of Previous Passwords that Cannot be
            // Reused attribute of the password policy.
            int depth = 0;

            if (pwdpol != null) {
                Integer historyDepth =
                    (Integer) pwdpol.getPolicyAttribute("Number of Previous Passwords that Cannot be Reused");
                if (historyDepth != null) {
                    depth = historyDepth.intValue();
                }
            }

            if (depth > 0) {
                String firstMD5Pwd = null;
                com.garrefen.util.EncryptedData firstCryptPwd = null;
                // The first time history is kept, it is seeded with the password captured by
                // setPassword before its first change. If there is none, it is seeded with a copy
                // of the current password.
                if (_passwordHistory == null) {
                    // Start the history with the previous password, or else
                    // with the current one.
                    _passwordHistory = new ArrayList();
                    if (_previousPassword != null) {
                        _passwordHistory.add(0, _previousPassword);
                    } else if (getPassword() != null) {
                        _passwordHistory.add(0, (EncryptedData)getPassword().cloneObject());
                    }
                }
                else {
                    if (_passwordHistory.size() > 0) {
                        // History entries are either MD5 hash strings or
                        // EncryptedData values.
                        Object firstPwdObj = _passwordHistory.get(0);
                        if (firstPwdObj instanceof String)
                        {
                            firstMD5Pwd = (String) firstPwdObj;
                        }
                        else if (firstPwdObj instanceof EncryptedData)
                        {
                            firstCryptPwd = (EncryptedData) firstPwdObj;
                        }
                    }
                    // Else password history is empty and so will have no
                    // first element
                }

                // Encrypt the new password
                EncryptedData newCryptPwd = null;
                String newPasswordStr = null;
                try {
                    newPasswordStr = new String(newPassword, enc);
                    newCryptPwd = new EncryptedData(newPasswordStr);
                } catch (UnsupportedEncodingException e) { }

                // Compare the new password with the first history entry,
                // by MD5 hash or by encrypted value.
                boolean different = false;
                // MD5 entries are compared against the raw bytes passed in, not against the
                // decoded string.
                if (firstMD5Pwd != null) {
                    byte[] firstbytes =
                        CryptoUtil.stringToMD5Hash(firstMD5Pwd);
                    byte[] newbytes =
                        CryptoUtil.generateMD5Hash(newPassword);
                    // Are they different?
                    if (!CryptoUtil.isMD5HashEqual(firstbytes, newbytes)) {
                        different = true;
                    }
                }
                else if (firstCryptPwd != null)
                {
                    // Encrypted entries are compared through EncryptedData.equals with the newly
                    // encrypted password.
                    if (!newCryptPwd.equals(firstCryptPwd))
                    {
                        different = true;
                    }
                }
                else
                {
                    // An empty history always takes the new password
                    if (_passwordHistory.size() == 0)
                    {
                        different = true;
                    }
                }

                if (different) {
                    // The newest entry goes first and the oldest is dropped from the end. For
                    // example, with a depth of 3 and 5 entries after the add, indices 4 and 3 are
                    // removed, leaving 3.
                    _passwordHistory.add(0, newCryptPwd);
                    // Trim excess previous passwords from the end of the list.
                    if (_passwordHistory.size() > depth) {
                        for (int i = _passwordHistory.size()-1; i >= depth; i--) {
                            _passwordHistory.remove(i);
                        }
                    }
                }
            }
            else if (depth == 0) {
                setPasswordHistory(null);
            }
        }
    }
    
    /**
     * Get user's email address.
     *
     * @return  User's email address.
     */
    public String getEmail() {
        return getAttribute("email");
    }


    /**
     * Set user's email address.
     */
    public void setEmail(String s) {
        setAttribute("email", s);
    }

    /** 
     * Get a user attribute as a WSAttribute.
     */
    public WSAttribute getWSAttribute(String attrId) {
        WSAttribute attr = null;
        // Account Id
        if (attrId.equals("accountId")) {
            if (!_nullAccountId) attr = new WSAttribute("accountId", getName(), "string");
        }
        else if (Attribute.NAME.equals(attrId)) {
            attr = new WSAttribute("accountId", getName(), "string");
        }
        // Standard attribute
        else {
            attr = (WSAttribute)_attributes.get(attrId);
        }
        return (attr);
    }

    private static final Trace TRACE = TraceManager.getTrace(WSUser.class.getName());


    // Backing WSAttributes object
    private transient WSAttributes _attributes = new WSAttributes();

    /** Roles assigned to the user. */
    private transient List<RoleInfo> _roleInfos;

    /** 
     * List of services declared directly on the user. 
     */
    private List _privateServices;


    /**
     * Set when an existing password is removed, or through setPasswordChanged.
     */
    private boolean _passwordChanged = false;

    /** Previous passwords of the user. */
    private List _passwordHistory;

    /** For implementing password history */
    private transient EncryptedData _previousPassword;
    /**
     * While true, the account id reads as null although the name is kept.
     */
    private boolean _nullAccountId;
    

    /** Manager for the user.   */
    transient ObjectRef _idmManager;

    /** Forward administrator for this user. */
    transient ObjectRef _forwardAdmin;

    /** Work item delegates as a map keyed by WorkItem type. */
    Map _workItemDelegates;
    
    /** Entries in the user's delegate history. */
    List _workItemDelegateHistory;
}
