package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class representing a Garrefen organization (ObjectGroup).
 */
public class ObjectGroup extends PersistentObject {

    //////////////////////////////////////////////////////////////////////
    //
    // Class Data Members
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String code_id = "$Id: ObjectGroup.java,v 1.44 2009/03/09 18:05:46 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.object.ObjectGroup";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    private static InitialInstance [] _instances = null;

    // Well-known organizations
    public static ObjectGroup Top = new ObjectGroup("Top");
    public static ObjectGroup All;
    
    private static final String ATTR_ORG_USER_MEMBERS_RULE_CACHE_TIMEOUT = "orgUserMembersRuleCacheTimeout";
    
    static {

        // The well-known organizations get fixed IDs, so references to them resolve the same way
        // in every repository.
        Top.setId("#ID#Top");
        Top.setName("Top");

        All = new ObjectGroup("All");
        All.setId("#ID#All");
        All.setName("All");
    }

    public static final PersistentObject.InitialInstance[] getInitialInstances()
    {
        // The array is built on first call and the same array is returned to every caller
        // afterwards.
        if (_instances == null)
        {
            ArrayList al = new ArrayList();
            
            PersistentObject.InitialInstance ii = new PersistentObject.InitialInstance(Top,
                    true, true, true);
            if (ii != null)
                al.add(ii);
           
            ii = new PersistentObject.InitialInstance(All,
                    true, true, true);
            if (ii != null)
                al.add(ii);
            
            if (al.size() > 0)
            {
                _instances = new PersistentObject.InitialInstance[al.size()];
                al.toArray(_instances);
            }
        }
        
        return _instances;
    }    

    //////////////////////////////////////////////////////////////////////
    //
    // Instance Data Members
    //
    //////////////////////////////////////////////////////////////////////
    
    private List _policies;
    ArrayList _approvers;
    WSUser[] _approverCache;
    protected Map/*<String, ObjectRef>*/ _userForms = new HashMap();
    
    /**
     * Path representing the organization.  Each element will be a name.
     */
    protected String [] _path = null;
    
    /**
     * Path representing the organization from top (highest up in the chain)
     * to bottom (immediate parent).  Each element will be an ID.
     */
    protected String[] _pathAsIDs = null;
    
    /**
     * Flag which is true if this group was normalized using 
     * useOrganizationDisplayNames = true.
     */
    protected boolean _useOrgDisplayNames = false;
    
    // Directory junction information.
    protected ResourceContainerInfo _resourceContainerInfo = null;
    
    // Dynamic group information.
    protected ObjectRef _userMembersRuleRef = null;
    protected String _userMembersRuleCacheTimeout = null;
    
    protected List/*<ObjectRef>*/ _auditPolicies = null;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Key used to store the user form in Map.
     */
    protected static final String USER_FORM_NAME = "userForm";
    
    /**
     * Key used to store the view user form in Map.
     */
    protected static final String VIEW_USER_FORM_NAME = "viewUserForm";
    
    private static final String EL_APPROVERS = "Approvers";
    private static final String EL_USER_FORM = "UserForm";
    private static final String EL_VIEW_USER_FORM = "ViewUserForm";
    
    private static final String EL_RESOURCE_CONTAINER_INFO = "ResourceContainerInfo";
    private static final String EL_USER_MEMBERS_RULE = "UserMembersRule";
    private static final String EL_POLICIES = "Policies";

    private static final String EL_PATH_FROM_TOP = "PathFromTop";
    
    private static final String EL_AUDIT_POLICIES = "AuditPolicies";
    
    private static final String ATTR_CACHE_TIMEOUT = "cacheTimeout";
    
    // Form support    
    private static final String EL_CUSTOM_FORMS = "CustomForms";

    // Property under which policy references may be stored
    private static final String POLICY_REF_PROPERTY = "policyRefs";

    //////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Container for junction information.
     */
    public static class ResourceContainerInfo
    {
        
        //////////////////////////////////////////////////////////////////////
        //
        // Instance Data Members
        //
        //////////////////////////////////////////////////////////////////////

        // Does the organization represent a resource junction?
        protected boolean _junction = false;
        // The resource reference.
        protected ObjectRef _resourceRef = null;
        // The container ID.
        protected String _containerId = null;
        // The container type.
        protected String _containerType = null;
        
        //////////////////////////////////////////////////////////////////////
        //
        // Constants
        //
        //////////////////////////////////////////////////////////////////////
        
        private static final String ATT_RESOURCE_CONTAINER_INFO = "ResourceContainerInfo";
        private static final String ATT_CONTAINER_JUNCTION = "junction";
        private static final String ATT_CONTAINER_ID = "containerId";
        private static final String ATT_CONTAINER_TYPE = "containerType";
        
        public ResourceContainerInfo() {        	
        }
        
        public ResourceContainerInfo(Element e) throws GarrefenException {
            parseXml(e);
        }
        
        public ResourceContainerInfo(ResourceContainerInfo src) throws GarrefenException {
            // Copy the junction attribute.
            setJunction(src.isJunction());
            
            // Copy the resource reference.
            ObjectRef or = src.getResourceRef();
            // The resource reference is copied as a new ObjectRef. The string fields are shared,
            // which is harmless because strings cannot change.
            if (or != null) {
                setResourceRef(new ObjectRef(or));
            }
            
            // Copy the container ID.
            setContainerId(src.getContainerId());
            setContainerType(src.getContainerType());
        }
        
        /**
         * @return Whether the organization is a resource junction.
         */
        public boolean isJunction() {
            return _junction;
        }

        /**
         * @param junction Whether the organization is a resource junction.
         */
        public void setJunction(boolean junction) {
            _junction = junction;
        }
        
        /**
         * @return The resource reference.
         */
        public ObjectRef getResourceRef() {
            return _resourceRef;
        }
        
        /**
         * @return The resourceName used to calculate the resourceRef.
         */
        public String getResourceName() {
            String resourceName = null;
            if (_resourceRef != null) {
                resourceName = _resourceRef.getName();
            }
            
            return resourceName;
        }

        /**
         * @param resourceRef The resource reference.
         */
        public void setResourceRef(ObjectRef resourceRef) {
            _resourceRef = resourceRef;
        }
        
        /**
         * Convenience method to set the resource reference.
         * @param resource The Resource.
         */
        public void setResource(Resource resource) {
            _resourceRef = ObjectRef.create(resource);
        }

        /**
         * @return The container ID.
         */
        public String getContainerId() {
            return _containerId;
        }

        /**
         * @param containerId The container ID.
         */
        public void setContainerId(String containerId) {
            _containerId = containerId;
        }
        
        /**
         * @return The container type.
         */
        public String getContainerType() {
            return _containerType;
        }

        /**
         * @param containerType The container type.
         */
        public void setContainerType(String containerType) {
            _containerType = containerType;
        }

        //////////////////////////////////////////////////////////////////////
        //
        // Xml methods
        //
        //////////////////////////////////////////////////////////////////////

        // Dump this object to xml, as a child element of b.
        public void toXml(StringBuffer b) {
            // Nothing is written without a resource reference, so resource container information
            // that has no ref is lost on save. Without a container ID, the junction flag and
            // container type are not written either, and they read back as unset.
            if (_resourceRef != null) {
                if (_containerId != null) {
                    XmlUtil.addOpenStartTag(b, 4, ATT_RESOURCE_CONTAINER_INFO);
                    XmlUtil.addAttribute(b, ATT_CONTAINER_JUNCTION, _junction);
                    XmlUtil.addAttribute(b, ATT_CONTAINER_ID, _containerId);
                    XmlUtil.addAttribute(b, ATT_CONTAINER_TYPE, _containerType);
                    XmlUtil.closeStartTag(b);
                } else {
                    XmlUtil.addStartTag(b, 4, ATT_RESOURCE_CONTAINER_INFO, true);
                }
                _resourceRef.toXml(b, 6);
                XmlUtil.addEndTag(b, 4, ATT_RESOURCE_CONTAINER_INFO);
            }
        }

        // Parse the <ResourceContainerInfo/> xml element.
        private void parseXml(Element attel) throws GarrefenException {
            setJunction(XmlUtil.getBooleanAttribute(attel, ATT_CONTAINER_JUNCTION));
            setContainerId(XmlUtil.getAttribute(attel, ATT_CONTAINER_ID));
            setContainerType(XmlUtil.getAttribute(attel, ATT_CONTAINER_TYPE));

            Element ref = XmlUtil.findElement(attel, "ObjectRef");
            if (ref != null)
                setResourceRef(new ObjectRef(ref));
        }

    }

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public ObjectGroup() {
        super(IDMSchema.getObjectClass("ObjectGroup"));
    }

    public ObjectGroup(Element e) throws GarrefenException {
        this();
        parseXml(e);
        
        // No DisplayName, set it to Name.
        if ( getDisplayName() == null ) {
        	setDisplayName(getName());
        }
        // Must run after the name is known, which is after parsing here and after the superclass
        // constructor in the name constructor.
        checkForInitInstances();
    }

    public ObjectGroup(String name) {
        super(IDMSchema.getObjectClass("ObjectGroup"), name);
        setDisplayName(name);
        checkForInitInstances();
    }

    // Copy
    public ObjectGroup(ObjectGroup src) throws GarrefenException {
        // ObjectRefs are copied one by one, so changing a reference on the clone does not change
        // the source. The fetched approver array is not copied and is fetched again when first
        // needed.
        super(src);

        ObjectRef uf = src.getUserFormRef();
        if (uf != null) {
            setUserFormRef(new ObjectRef(uf));
        } else {
        	setUserFormRef(null);
        }
        
        ObjectRef vuf = src.getViewUserFormRef();
        if (vuf != null) {
            setViewUserFormRef(new ObjectRef(vuf));
        } else {
        	setViewUserFormRef(null);
        }    
        
        if (src._userForms != null) {
            
            // Iterate through the entries, setting them to be cloned and
            // reassigned.
            Iterator iter = src._userForms.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                ObjectRef ref = (ObjectRef) entry.getValue();
                
                setCustomForm(key, new ObjectRef(ref));
            }
        }
        
        // The rule cache timeout is copied only together with a rule reference.
        ObjectRef ur = src.getUserMembersRuleRef();
        if (ur != null) {
            setUserMembersRuleRef(new ObjectRef(ur));
            setUserMembersRuleCacheTimeout(src.getUserMembersRuleCacheTimeout());
        } else {
        	setUserMembersRuleRef(null);
        }

        ArrayList list = src.getApproverRefs();        
        if ( list != null ) {
	        ArrayList newApprovers = new ArrayList(list);
	        for ( int i = 0; i < newApprovers.size(); i++ ) {
	            ObjectRef or = (ObjectRef)newApprovers.get(i);
	            newApprovers.set(i, new ObjectRef(or));
	        }
	        _approvers = newApprovers;
        }
        
        List policyList = src.getPolicyRefs();
        if ( policyList != null ) {
	        ArrayList newPolicies = new ArrayList(policyList);
	        for ( int i = 0; i < newPolicies.size(); i++ ) {
	            ObjectRef or = (ObjectRef)newPolicies.get(i);
	            newPolicies.set(i, new ObjectRef(or));
	        }
	        _policies = newPolicies;
        }
        
        ResourceContainerInfo rci = src.getResourceContainerInfo();
        if (rci != null) {
        	setResourceContainerInfo(new ResourceContainerInfo(rci));
        }

        // Clone the path.
        if (src.getPath() != null) {
            String[] curpath = src.getPath();
            _path = new String[curpath.length];
            System.arraycopy(curpath, 0, _path, 0, curpath.length);
        }
        if (src.getPath(true) != null) {
            String[] curpath = src.getPath(true);
            _pathAsIDs = new String[curpath.length];
            System.arraycopy(curpath, 0, _pathAsIDs, 0, curpath.length);
        }
        
        List auditPolicyList = src.getAuditPolicyRefs();
        if ( auditPolicyList != null ) {
	        ArrayList newPolicies = new ArrayList(auditPolicyList);
	        for ( int i = 0; i < newPolicies.size(); i++ ) {
	            ObjectRef or = (ObjectRef)newPolicies.get(i);
	            newPolicies.set(i, new ObjectRef(or));
	        }
	        _auditPolicies = newPolicies;
        }
        
        // Copy flag directly.
        _useOrgDisplayNames = src._useOrgDisplayNames;
        _pathAsIDs = src._pathAsIDs;
    }
    
    public String getName() {

        String name = super.getName();
        
        return (name);
    }
    
    /**
     * Which form is shown depends on the flag captured at the last normalization. Before any
     * normalization, this is the path string.
     */
    public String getDisplayableName() {
        if (_useOrgDisplayNames) {
            return super.getDisplayableName();
        } else {
            return getPathString();
        }
    }
    
    public void setUseOrgDisplayNames(boolean val) {
        _useOrgDisplayNames = val;
    }
    
    private void checkForInitInstances() {
        String name = getName();
        
        // Top and All are forced to have no parent organizations, which makes them roots where
        // every path climb ends. A GarrefenException while clearing them is ignored.
        if ( (name != null) && (getName().equals("Top") || getName().equals("All")) ) {
            try {
                setMemberObjectGroupRefs(null);
                setMemberObjectGroups(null);
            }  catch (GarrefenException we) {
            }
        }
    }
    
    public IDMObjectClass getPrimaryObjectClass() {
        return IDMSchema.getObjectClass("ObjectGroup");
    }
    
    public Type getType() {
        return Type.OBJECT_GROUP;
    }
    
    public ArrayList getReferences() {
        ArrayList refs = super.getReferences();

        if (_approvers != null)
            refs.addAll(_approvers);
        
        if (_userForms != null) {
            
            // Iterator through the values and add them to the set.
            refs.addAll(_userForms.values());
        }
        
        List policies = getPolicyRefs();
        if ( policies != null && policies.size()>0 )
            refs.addAll(policies);
        
        if (_resourceContainerInfo != null) {
            refs.add(_resourceContainerInfo.getResourceRef());
        }

        if (_userMembersRuleRef != null) {
            refs.add(_userMembersRuleRef);
        }
        
        if (_auditPolicies != null && _auditPolicies.size()>0)
            refs.addAll(_auditPolicies);

        return refs;
    }
    

    public void setCache(ObjectCache c) {

        // Paths were computed against the previous cache's parent objects, so they are dropped
        // when the object moves from one cache to another. A first-time attach, where _cache is
        // null, keeps any path that was parsed from XML.
        if (_cache != c) {
            if (_cache != null) {
                _path = null;
                _pathAsIDs = null;
            }
            // _cache is cleared here, before the superclass stores the new cache.
            _cache = null;
        }
        
        super.setCache(c);
    }
    
    public void setPath(String[] path) {
        _path = path;
    }
    
    public void setPathAsIDs(String[] IDPath) {
        _pathAsIDs = IDPath;
    }

    public String[] getPathAsIDs() {
        return _pathAsIDs;
    }
    
    public String[] getPath() throws GarrefenException {
        return _path;
    }
    
    public String[] getPath(boolean returnIDs) throws GarrefenException {
        if (returnIDs) {
            return getPathAsIDs();
        } else {
            return _path;
        }
    }
    
    public String getPathString() {
        StringBuffer b = new StringBuffer();

        String[] pathArray = _path;
        
        // Aliases and groups that have not been normalized show only their own name. Otherwise the
        // names are joined with colons, so [Top, Sales, Eng] gives "Top:Sales:Eng".
        if (!isAlias() && pathArray != null) {

            for (int i = 0; i < pathArray.length; i++) {
                b.append(pathArray[i]);
                if (i < pathArray.length - 1) {
                    b.append(':');
                }
            }
        } else {
            b.append(getName());
        }

        return b.toString();
    }
    
    public static String stripPath(String path) {
        String name = null;
        if (path != null) {
            // Keeps the text after the last colon: "Top:Sales:Eng" gives "Eng", and a string with
            // no colon is returned whole. Null input gives null.
            int colon = path.lastIndexOf(":");
            if (colon < 0) {
                name = path;
            } else {
                name = path.substring(colon + 1);
            }
        }
        return name;
    }
    
    public void getChildObjectGroupNames(List childognamelist)
        throws GarrefenException
    {
        if (getId() != null) {
            List allogs = _cache.getObjects(Type.OBJECT_GROUP);
            
            if (allogs != null) {
                
                // Scans every organization in the cache and keeps those that contain this one at
                // any depth. The cost grows with the total number of organizations, not with the
                // number of children. Returns without adding anything when this group has no ID.
                for (int i = 0; i < allogs.size(); i++) {
                    ObjectGroup cog = (ObjectGroup) allogs.get(i);
                    
                    // A child could potentially be an object group that has
                    // this current object group as a member.  Provided this
                    // is not the same org, test to see if this org belongs
                    // to it.  If so, include it in the result.
                    if (!getId().equals(cog.getId()) && cog.objectGroupMember(this)) {
                        childognamelist.add(cog.getName());
                    }
                }
            }
        }
    }

    public void getChildObjectGroupNamesWithUserMemberRule(List childognamelist)
        throws GarrefenException
    {
        if (getId() != null) {
            List allogs = _cache.getObjects(Type.OBJECT_GROUP);
            
            if (allogs != null) {
                
                for (int i = 0; i < allogs.size(); i++) {
                    ObjectGroup cog = (ObjectGroup) allogs.get(i);
                    
                    // A child could potentially be an object group that has
                    // this current object group as a member.  Provided this
                    // is not the same org, test to see if this org belongs
                    // to it.  If so, include it in the result.
                    if (!getId().equals(cog.getId()) &&
                        ( cog.getUserMembersRuleRef() != null ) &&
                        cog.objectGroupMember(this)) {
                        childognamelist.add(cog.getName());
                    }
                }
            }
        }
    }

    public void getChildObjectGroupPathNames(List childogpathnamelist)
	    throws GarrefenException
    {
	    if (getId() != null) {
	        List allogs = _cache.getObjects(Type.OBJECT_GROUP);
	        
	        if (allogs != null) {
	            
	            for (int i = 0; i < allogs.size(); i++) {
	                ObjectGroup cog = (ObjectGroup) allogs.get(i);
	                
	                // A child could potentially be an object group that has
	                // this current object group as a member.  Provided this
	                // is not the same org, test to see if this org belongs
	                // to it.  If so, include it in the result.
	                if (!getId().equals(cog.getId()) &&
	                    cog.objectGroupMember(this)) {
	                    
	                    // Each child is normalized before its path string is read, which sets the
	                    // path fields on the cached child object. Requires _cache to be set.
	                    normalizeObjectGroupInternal(_cache, cog);
	                    
	                    childogpathnamelist.add(cog.getPathString());
	                }
	            }
	        }
	    }
	}

    public void getChildObjectGroupPathNamesWithUserMemberRule(List childogpathnamelist)
	    throws GarrefenException
    {
	    if (getId() != null) {
	        List allogs = _cache.getObjects(Type.OBJECT_GROUP);
	        
	        if (allogs != null) {
	            
	            for (int i = 0; i < allogs.size(); i++) {
	                ObjectGroup cog = (ObjectGroup) allogs.get(i);
	                
	                // A child could potentially be an object group that has
	                // this current object group as a member.  Provided this
	                // is not the same org, test to see if this org belongs
	                // to it.  If so, include it in the result.
	                if (!getId().equals(cog.getId()) &&
	                    ( cog.getUserMembersRuleRef() != null ) &&
	                    cog.objectGroupMember(this)) {
	                    // The child's path string is read as it is, without normalizing the child
	                    // first.
	                    childogpathnamelist.add(cog.getPathString());                    
	                }
	            }
	        }
	    }
	}

    public void getChildObjectGroupIds(List childogidlist)
        throws GarrefenException
    {
        if (getId() != null) {
            List allogs = _cache.getObjects(Type.OBJECT_GROUP);
            
            if (allogs != null) {
                
                for (int i = 0; i < allogs.size(); i++) {
                    ObjectGroup cog = (ObjectGroup) allogs.get(i);
                    
                    // A child could potentially be an object group that has
                    // this current object group as a member.  Provided this
                    // is not the same org, test to see if this org belongs
                    // to it.  If so, include it in the result.
                    if (!getId().equals(cog.getId()) && cog.objectGroupMember(this)) {
                        childogidlist.add(cog.getId());
                    }
                }
            }
        }
    }

    public void getChildObjectGroupIdsWithUserMemberRule(List childogidlist)
        throws GarrefenException
    {
        if (getId() != null) {
            List allogs = _cache.getObjects(Type.OBJECT_GROUP);
            
            if (allogs != null) {
                
                for (int i = 0; i < allogs.size(); i++) {
                    ObjectGroup cog = (ObjectGroup) allogs.get(i);
                    
                    // A child could potentially be an object group that has
                    // this current object group as a member.  Provided this
                    // is not the same org, test to see if this org belongs
                    // to it.  If so, include it in the result.
                    if (!getId().equals(cog.getId()) &&
                        ( cog.getUserMembersRuleRef() != null ) &&
                        cog.objectGroupMember(this)) {
                        childogidlist.add(cog.getId());
                    }
                }
            }
        }
    }

    public void getChildObjectGroups(List childoglist)
        throws GarrefenException
    {
        if (getId() != null) {
            List allogs = _cache.getObjects(Type.OBJECT_GROUP);
            
            if (allogs != null) {
                
                for (int i = 0; i < allogs.size(); i++) {
                    ObjectGroup cog = (ObjectGroup) allogs.get(i);
                    
                    // A child could potentially be an object group that has
                    // this current object group as a member.  Provided this
                    // is not the same org, test to see if this org belongs
                    // to it.  If so, include it in the result.
                    if (!getId().equals(cog.getId()) && cog.objectGroupMember(this)) {
                        childoglist.add(cog);
                    }
                }
            }
        }
    }

    public void getChildObjectGroupsWithUserMemberRule(List childoglist)
        throws GarrefenException
    {
        if (getId() != null) {
            List allogs = _cache.getObjects(Type.OBJECT_GROUP);
            
            if (allogs != null) {
                
                for (int i = 0; i < allogs.size(); i++) {
                    ObjectGroup cog = (ObjectGroup) allogs.get(i);
                    
                    // A child could potentially be an object group that has
                    // this current object group as a member.  Provided this
                    // is not the same org, test to see if this org belongs
                    // to it.  If so, include it in the result.
                    if (!getId().equals(cog.getId()) &&
                        ( cog.getUserMembersRuleRef() != null ) &&
                        cog.objectGroupMember(this)) {
                        childoglist.add(cog);
                    }
                }
            }
        }
    }

    public void getDirectChildObjectGroupIds(List childogidlist)
    throws GarrefenException
	{
	    if (getId() != null) {
	        List allogs = _cache.getObjects(Type.OBJECT_GROUP);
	        
	        if (allogs != null) {
	            
	            // Uses directObjectGroupMember, so only organizations that contain this one
	            // directly are collected, unlike the methods above.
	            for (int i = 0; i < allogs.size(); i++) {
	                ObjectGroup cog = (ObjectGroup) allogs.get(i);
	                
	                // A child could potentially be an object group that has
	                // this current object group as a member.  Provided this
	                // is not the same org, test to see if this org belongs
	                // to it.  If so, include it in the result.
	                if (!getId().equals(cog.getId()) && cog.directObjectGroupMember(this)) {
	                    childogidlist.add(cog.getId());
	                }
	            }
	        }
	    }
	}
    
    public void getDirectChildObjectGroupIdsWithUserMemberRule(List childogidlist)
        throws GarrefenException
	{
	    if (getId() != null) {
	        List allogs = _cache.getObjects(Type.OBJECT_GROUP);
	        
	        if (allogs != null) {
	            
	            for (int i = 0; i < allogs.size(); i++) {
	                ObjectGroup cog = (ObjectGroup) allogs.get(i);
	                
	                // A child could potentially be an object group that has
	                // this current object group as a member.  Provided this
	                // is not the same org, test to see if this org belongs
	                // to it.  If so, include it in the result.
	                if (!getId().equals(cog.getId()) &&
	                    ( cog.getUserMembersRuleRef() != null ) &&
	                    cog.directObjectGroupMember(this)) {
	                    childogidlist.add(cog.getId());
	                }
	            }
	        }
	    }
	}
    
    public void prepareForSerialization() throws GarrefenException {
        String METHOD = "prepareForSerialization";
        TRACE.entry1(METHOD);
        TRACE.variable3(METHOD, "_cache", _cache);
    	// Normalizing before serialization makes the ID path go out with the object as
    	// PathFromTop. With no cache, the path fields are left as they are, and at trace level 3
    	// the calling stack is logged to show where the uncached object came from.
    	if (_cache != null)
    		
    		// We normalize the path of this object so that
    		// it can be efficiently transferred.
    		normalizeObjectGroupInternal(_cache, this);
    	else
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, Util.stackToString(new Throwable()));
            }
    	TRACE.exit1(METHOD);
	}
    
    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        listQueryableSummaryAttributes(qattrs);
        // The contains checks keep these two attributes from appearing twice if the superclass
        // already lists them. Approvers are added every time.
        if ( ! qattrs.contains(Attribute.CONTAINED_BY_OBJECT_GROUP ) )
            qattrs.add(Attribute.CONTAINED_BY_OBJECT_GROUP);
        if ( ! qattrs.contains(Attribute.DISPLAY_NAME) )
            qattrs.add(Attribute.DISPLAY_NAME);
        qattrs.add(Attribute.ORGANIZATION_APPROVERS);
        return qattrs;
    }

    /**
     * @see PersistentObject#listSummaryAttributes()
     */
    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        listQueryableSummaryAttributes(sattrs);
        return sattrs;
    }

    /**
     * Adds the queryable summary attributes to the list passed in
     * @param attrs to add to
     */
    protected void listQueryableSummaryAttributes(List attrs) {
        attrs.add(Attribute.DIRECTORY_JUNCTION);
        attrs.add(Attribute.USER_MEMBERS_RULE);
    }

    /**
     * Adds the ORGANIZATION_APPROVERS attribute to the default attribute values
     */
    protected WSAttribute getAttributeValues(String attrName) {
        String METHOD = "getAttributeValues(String)";
        WSAttribute wsa = null;
        if ( attrName != null ) {
            Attribute attr = Attribute.findAttribute(attrName);
            if ( Attribute.ORGANIZATION_APPROVERS.equals(attr) ) {
                List approverRefs = getApproverRefs();
                int numApproverRefs = Util.size(approverRefs);
                List approverList = null;
                for ( int i = 0; i < numApproverRefs; i++ ) {
                    ObjectRef approverRef = (ObjectRef)approverRefs.get(i);
                    String approverId = approverRef.getId();
                    // Approver IDs that are empty, or equal to one already added when case is
                    // ignored, are skipped. When no approver qualifies, the result is null rather
                    // than an empty attribute.
                    if ( (Util.length(approverId) > 0) && 
                         ((wsa == null) || (! wsa.containsIgnoreCase(approverId))) ) {
                        // We have at least one approver
                        if ( wsa == null )
                            wsa = new WSAttribute(Attribute.ORGANIZATION_APPROVERS);
                        wsa.add(approverId);
                    }
                }
            }
            else {
                // The junction attribute exists only for organizations that have resource
                // container information. Ordinary organizations get null instead of "false".
                if ( Attribute.DIRECTORY_JUNCTION.equals(attr) ) {
                    if ( isVirtual() )
                        wsa = new WSAttribute(Attribute.DIRECTORY_JUNCTION,
                                              ((isJunction()) ? "true" : "false"));
                } else if ( Attribute.USER_MEMBERS_RULE.equals(attr) ) {
                    if ( getUserMembersRuleRef() != null )
                        wsa = new WSAttribute(Attribute.USER_MEMBERS_RULE, getUserMembersRuleRef().getId());
                } else if ( Attribute.CONTAINED_BY_OBJECT_GROUP.equals(attr) ) {
                    // _pathAsIDs holds all ancestors followed by this group; only the
                    // ancestors are wanted, so the last element is skipped
                    int numPathTokens = Util.length(_pathAsIDs);
                    TRACE.variable3(METHOD, "numPathTokens", numPathTokens);
                    // With three IDs, for example [#ID#Top, A, B], the attribute holds #ID#Top and
                    // A. A group whose path has one ID or none gets no attribute, and the method
                    // returns null.
                    if ( numPathTokens > 1 ) {
                        wsa = new WSAttribute(Attribute.CONTAINED_BY_OBJECT_GROUP);
                        for ( int i = 0; i < (numPathTokens-1); i++ )
                            wsa.add(_pathAsIDs[i]);
                    }
                } else if ( Attribute.OBJECT_GROUP_PATH_NAME.equals(attr) ) {
                    wsa = new WSAttribute(Attribute.OBJECT_GROUP_PATH_NAME, getPathString());
                } else if ( wsa == null )
                    wsa = super.getAttributeValues(attrName);
            }
        }
        return wsa;
    }

    public ArrayList getApproverRefs() {
        return _approvers;
    }

    public WSUser[] getApprovers() throws GarrefenException {
        // The fetched array is kept in _approverCache. Every method that changes _approvers resets
        // it to null so the next call fetches again.
        _approverCache = (WSUser[])resolveArrayByFetching(_approvers, _approverCache, WSUser.class);
        return _approverCache;
    }
    
    public void clearApprovers() {
        _approvers = null;
        _approverCache = null;
    }
    
    public void addApprover(ObjectRef ref) {
        if (ref != null) {
            if (_approvers == null)
                _approvers = new ArrayList();
            // Duplicates are detected with ObjectRef equality. The fetched approver array is reset
            // only when the list actually changes.
            if (!_approvers.contains(ref)) {
                _approvers.add(ref);
                _approverCache = null;
            }
        }
    }

    public void addApprover(WSUser admin) {
        if (admin != null) {
            ObjectRef ref = ObjectRef.create(admin);
            if (ref != null) {
                if (_approvers == null)
                    _approvers = new ArrayList();
                // A user already present in the list, checked through its reference, is not added
                // a second time.
                if (!admin.isReferencedIn(_approvers)) {
                    _approvers.add(ref);
                    _approverCache = null;
                }
            }
        }
    }

    public void visit(Visitor v) throws GarrefenException {
        v.visitObjectGroup(this);
    }
    
    public List getCustomFormKeys() {
        List list = new ArrayList();
        list.addAll(_userForms.keySet());
        return(list);
    }

    public void setCustomForm(String key, ObjectRef form) {
        
        // A null key is ignored. A null form removes the entry, so the map never holds null
        // values.
        if (key == null) {
            return;
        }
        
        if (form == null) {
            _userForms.remove(key);
        }
        else {
            _userForms.put(key, form);
        }
    }

    public ObjectRef getCustomForm(String key) {
        
        if (key == null) {
            return null;
        }
        
        return (ObjectRef) _userForms.get(key);
    }

    /**
     * User Form support.
     */    

    public ObjectRef getUserFormRef() {
        return getCustomForm(USER_FORM_NAME);
    }

    public Configuration getUserForm() throws GarrefenException {
        ObjectRef ref = getUserFormRef();
        return (ref != null ? (Configuration)resolve(ref) : null);
    }

    public String getUserFormId() {
        String id = null;
        ObjectRef ref = getUserFormRef();
        // Gives the ID when the reference has one, otherwise its name.
        if (ref != null)
            id = ref.getIdOrName();
        return id;
    }

    public void setUserFormRef(ObjectRef userFormRef) {
        setCustomForm(USER_FORM_NAME, userFormRef);
    }

    public void setUserForm(Configuration userForm) {
        setCustomForm(USER_FORM_NAME, ObjectRef.create(userForm));
    }

    /**
     * View User Form support.
     */    

    public ObjectRef getViewUserFormRef() {
        // Reads the map directly, which gives the same result as getCustomForm with a non-null
        // key.
        return (ObjectRef)_userForms.get(VIEW_USER_FORM_NAME);
    }

    public Configuration getViewUserForm() throws GarrefenException {
        ObjectRef ref = getViewUserFormRef();
        return (ref != null ? (Configuration)resolve(ref) : null);
    }

    public String getViewUserFormId() {
        String id = null;
        ObjectRef ref = getViewUserFormRef();
        if (ref != null)
            id = ref.getIdOrName();
        return id;
    }

    public void setViewUserFormRef(ObjectRef viewUserFormRef) {
        setCustomForm(VIEW_USER_FORM_NAME, viewUserFormRef);
    }

    public void setViewUserForm(Configuration viewUserForm) {
        setCustomForm(VIEW_USER_FORM_NAME, ObjectRef.create(viewUserForm));
    }

    /**
     * Checks whether another organization under the same single parent
     * has the same display name (ignoring case).
     * @return true if such a duplicate exists
     */
    public boolean dupOrgInParent() throws GarrefenException {
    	boolean duplicate = false;
    	List parentRefs = getMemberObjectGroupRefs();
    	// Only a group with exactly one parent is checked. A group with no parents or with several
    	// parents is reported as having no duplicate.
    	if (parentRefs.size() != 1) return duplicate;
    	
    	ObjectGroup parentOrg = (ObjectGroup)_cache.resolve((ObjectRef)parentRefs.get(0));
    	if (parentOrg != null) {
	    	WSAttributes attrs = new WSAttributes();
	    	attrs.put(new WSAttribute(Attribute.MEMBER_OBJECT_GROUPS, parentOrg.getId()));
	    	ArrayList subOrgList = _cache.getObjects(Type.OBJECT_GROUP, attrs);
	    	
	    	if (subOrgList != null && subOrgList.size()>0) {
		    	for (int i=0; i<subOrgList.size(); i++) {
		    		ObjectGroup og = (ObjectGroup)subOrgList.get(i);
		    		// Excludes this group, so its own display name does not count as a duplicate.
		    		// The match ignores case.
		    		if (!og.equals(this)) {
		    			String orgDisplayName = og.getDisplayName();
		    			if (orgDisplayName != null && orgDisplayName.equalsIgnoreCase(getDisplayName())) {
		    				duplicate = true;
		    				break;
		    			}
		    		}
		    	}
	    	}
    	}
    	
    	return duplicate;
    }
    
    /**
     * Policy list support.
     */    

    public void setPolicyRefs(List policies) {
        _policies = policies;
    }

    public void setPolicyRef(ObjectRef ref) {
        // Replaces the whole list with a single reference. A null reference clears all policies.
        if (ref == null) {
            _policies = null;
        } else {
            _policies = new ArrayList();
            _policies.add(ref);
        }
    }

    public void addPolicyRef(ObjectRef ref) {
        if (_policies == null)
            _policies = new ArrayList();
        if (!_policies.contains(ref))
            _policies.add(ref);
    }

    public List getPolicyRefs() {
        return _policies;
    }

    public List getPolicies() throws GarrefenException {
        List list = getPolicyRefs();
        if (list != null) {
            // References are resolved first, and the objects are returned in the same order as the
            // references. Returns null, not an empty list, when no references are set.
            resolve(list);
            List objects = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++)
                objects.add(((ObjectRef)list.get(i)).getObject());
            return objects;
        }
        return null;
    }
    
    /**
     * @return The resourceContainerInfo.
     */
    public ResourceContainerInfo getResourceContainerInfo() {
        return _resourceContainerInfo;
    }

    /**
     * @param resourceContainerInfo The resourceContainerInfo to set.
     */
    public void setResourceContainerInfo(ResourceContainerInfo resourceContainerInfo) {
        _resourceContainerInfo = resourceContainerInfo;
    }
    
    /**
     * @return Whether this organization has resource container information.
     */
    public boolean isVirtual() {
        return _resourceContainerInfo != null;
    }

    /**
     * @return Whether this organization represents a resource junction.
     */
    public boolean isJunction() {
        // A group without resource container information is never a junction.
        return isVirtual() && _resourceContainerInfo._junction;
    }
    
    public ObjectRef getUserMembersRuleRef() {
        return _userMembersRuleRef;
    }

    public void setUserMembersRuleRef(ObjectRef userMembersRuleRef) {
        _userMembersRuleRef = userMembersRuleRef;
    }
    
    public void setAuditPolicyRefs(List policies) {
        _auditPolicies = policies;
    }

    public void setAuditPolicyRef(ObjectRef ref) {
        if (ref == null) {
            _auditPolicies = null;
        } else {
            _auditPolicies = new ArrayList();
            _auditPolicies.add(ref);
        }
    }

    public void addAuditPolicyRef(ObjectRef ref) {
        if (_auditPolicies  == null)
            _auditPolicies = new ArrayList();
        if (!_auditPolicies.contains(ref))
            _auditPolicies.add(ref);
    }

    public List getAuditPolicyRefs() {
        return _auditPolicies;
    }
    
    public List getAuditPolicies() throws GarrefenException {
        List list = getAuditPolicyRefs();
        if (list != null) {
            resolve(list);
            List objects = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++)
                objects.add(((ObjectRef)list.get(i)).getObject());
            return objects;
        }
        return null;
    }

    public String getUserMembersRuleCacheTimeout() {
        return _userMembersRuleCacheTimeout;
    }

    public void setUserMembersRuleCacheTimeout(String userMembersRuleCacheTimeout) {
        _userMembersRuleCacheTimeout = userMembersRuleCacheTimeout;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // PersistentObject API
    //
    ////////////////////////////////////////////////////////////////////////
    
    protected void addSubclassElements(StringBuffer b) {

        String METHOD = "addSubclassElements";
        TRACE.entryMsg2(METHOD, "b={0}", b);

        if (_approvers != null)
            ObjectRef.toXmlList(b, 2, EL_APPROVERS, _approvers);

        if (_policies != null)
            ObjectRef.toXmlList(b, 2, EL_POLICIES, _policies);

        if (_auditPolicies != null)
            ObjectRef.toXmlList(b, 2, EL_AUDIT_POLICIES, _auditPolicies);

        // Forms are written only when the map has entries, so an empty map writes no CustomForms
        // element.
        if (_userForms != null && _userForms.size()>0) {
            XmlUtil.addStartTag(b, 2, EL_CUSTOM_FORMS, true);
            XmlObjectFactory.toXml(b, 4, _userForms);
            XmlUtil.addEndTag(b, 2, EL_CUSTOM_FORMS);
        }

        if (_resourceContainerInfo != null) {
            _resourceContainerInfo.toXml(b);
        }

        if (_userMembersRuleRef != null) {
            XmlUtil.addOpenStartTag(b, 2, EL_USER_MEMBERS_RULE);
            // The timeout attribute is written as it is, including when it is null.
            XmlUtil.addAttribute(b, ATTR_CACHE_TIMEOUT, _userMembersRuleCacheTimeout);
            XmlUtil.closeStartTag(b);
            _userMembersRuleRef.toXml(b, 4);
            XmlUtil.addEndTag(b, 2, EL_USER_MEMBERS_RULE);
        }
        
        TRACE.variable3(METHOD, "_pathAsIDs", _pathAsIDs);
        // Only the ID path is persisted. The name path is not written, so after parsing, _path
        // stays null until the group is normalized again, and getPathString falls back to the
        // plain name.
        if ( Util.length(_pathAsIDs) > 0 ) {
            ArrayList pathList = new ArrayList(Arrays.asList(_pathAsIDs));
            XmlObjectFactory.toXml(b, 2, EL_PATH_FROM_TOP, pathList);
        }
        TRACE.exit2(METHOD);
    }
    
    protected void parseSubclassElements(Element e) throws GarrefenException {
        String METHOD = "parseSubclassElements";
        TRACE.entryMsg2(METHOD, "e={0}", e);

        if (e != null) {

            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                // Node type 1 is the DOM element node. Text, whitespace and comment nodes between
                // the child elements are skipped.
                if (node.getNodeType() != 1)
                    continue;

                Element child = (Element)node;
                String tag = child.getTagName();

                if (tag.equals(EL_APPROVERS)) {
                    _approvers = ObjectRef.parseXmlList(child);
                    _approverCache = null;
                }
                else if ( tag.equals(EL_PATH_FROM_TOP) ) {
                    TRACE.variable3(METHOD, "Found tag", EL_PATH_FROM_TOP);
                    Element elList = XmlUtil.getChildElement(child);
                    if ( elList != null ) {
                        // The list read back becomes _pathAsIDs in the order it was written, from
                        // top to this group.
                        List pathList = (ArrayList)XmlObjectFactory.create(elList);
                        int numPathTokens = Util.size(pathList);
                        _pathAsIDs = new String[numPathTokens];
                        pathList.toArray(_pathAsIDs);
                    }
                }
                else if (tag.equals(EL_POLICIES)) {
                    _policies = ObjectRef.parseXmlList(child);
                }
                else if (tag.equals(EL_USER_FORM)) {
                    // The standalone UserForm and ViewUserForm elements feed the same form map as
                    // CustomForms. They are written back out only inside CustomForms.
                    Element ref = XmlUtil.findElement(child, "ObjectRef");
                    if (ref != null)
                        setCustomForm(USER_FORM_NAME, new ObjectRef(ref));
                }
                else if (tag.equals(EL_VIEW_USER_FORM)) {
                    Element ref = XmlUtil.findElement(child, "ObjectRef");
                    if (ref != null)
                        setCustomForm(VIEW_USER_FORM_NAME, new ObjectRef(ref));
                }
                else if (tag.equals(EL_RESOURCE_CONTAINER_INFO)) {
                	setResourceContainerInfo(new ResourceContainerInfo(child));
                }
                else if (tag.equals(EL_AUDIT_POLICIES)) {
                    _auditPolicies = ObjectRef.parseXmlList(child);
                }
                else if (tag.equals(EL_USER_MEMBERS_RULE)) {
                    // The cache timeout is read even when the element has no ObjectRef. In that
                    // case the timeout is kept while the rule reference stays unset.
                    setUserMembersRuleCacheTimeout(XmlUtil.getAttribute(child, ATTR_CACHE_TIMEOUT));
                    Element ref = XmlUtil.findElement(child, "ObjectRef");
                    if (ref != null)
                        _userMembersRuleRef = new ObjectRef(ref);
                }
                else if (tag.equals(EL_CUSTOM_FORMS)) {
                    Element map = XmlUtil.getChildElement(child);
                    if (map != null) {
                        // Entries from CustomForms are merged into the map and overwrite a key
                        // already set by an earlier UserForm or ViewUserForm element. The element
                        // that comes later in the document wins.
                        HashMap tmp = (HashMap)XmlObjectFactory.create(map); 
                        _userForms.putAll(tmp);
                    }
                }
            }
        }

        // If policy references were stored as a property, move them
        // into the first class policyRefs field.
        Object prefs = getProperty(POLICY_REF_PROPERTY);
        // The policyRefs property is always removed once found. Its list is adopted only when no
        // Policies element already set the policies, and a value that is not a List is discarded.
        if (prefs != null) {
            removeProperty(POLICY_REF_PROPERTY);

            if (prefs instanceof List) {
                if (_policies == null) {
                    setPolicyRefs((List)prefs);
                }
            }
        }

        TRACE.exit2(METHOD);
    }

    public PersistentObject cloneObject() throws GarrefenException {
        
        // The copy is timed under the type name for method timing.
        MethodTimer mt = new MethodTimer( "cloneObject( "+ getType().getName() +" )",
                this.getClass() );
        
        ObjectGroup obj = new ObjectGroup(this);
        
        mt.exit(false);
        
        return (obj);
        
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Helper methods
    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Is the System Configuration property useOrganizationDisplayNames true or false?
     * @param objSrc ObjectSource to search
     * @return True if it is found and true; otherwise, return false
     * @throws GarrefenException
     * @see ObjectGroup#useOrgDisplayNamesInternal(Object)
     */
    public static boolean useOrgDisplayNames(ObjectSource objSrc)
    	throws
    		GarrefenException {
        return useOrgDisplayNamesInternal(objSrc);
    }

    /**
     * Is the System Configuration property useOrganizationDisplayNames true or false?
     * @param src - ObjectCache or ObjectSource object to search
     * @return True if it is found and true; otherwise, return false
     * @throws GarrefenException
     */
    private static boolean useOrgDisplayNamesInternal(Object src)
    	throws
    		GarrefenException {
        boolean bUseDisplayNames = false;
        Object o = null;
        if ( src instanceof ObjectSource ) {
            ObjectSource objSrc = (ObjectSource)src;
            o = SystemConfiguration.getProperty(objSrc, "useOrganizationDisplayNames") ;
        }
        else if ( src instanceof ObjectCache ) {
            ObjectCache cache = (ObjectCache)src;
            o = SystemConfiguration.getProperty(cache, "useOrganizationDisplayNames") ;
        }
        // Only a Boolean property value counts. A string such as "true", a missing property, or a
        // source that is neither an ObjectSource nor an ObjectCache all give false.
        if ( (o != null) && (o instanceof Boolean) )
            bUseDisplayNames = ((Boolean)o).booleanValue();
        return bUseDisplayNames;
    }

    /**
     * normalize organization object: both the name path and the ID path
     * 
     * @param objSrc
     * @param org
     */
    public static void normalizeObjectGroup(ObjectSource objSrc, ObjectGroup org)
    throws GarrefenException
    {
        normalizeObjectGroupInternal(objSrc, org);
    }
    
    /**
     * Normalize organization object: both the name path and the ID path
     * 
     * @param cache Cache, used to retrieve parent groups
     * @param org Organization to normalize
     */
    public static void normalizeObjectGroup(ObjectCache cache, ObjectGroup org)
	    throws GarrefenException
	{
	    normalizeObjectGroupInternal(cache, org);
	}

    /**
     * normalize organization object: both the name path and the ID path
     * 
     * @param src ObjectSource to search
     * @param org The organization object
     * @throws GarrefenException
     */
    private static void normalizeObjectGroupInternal(Object src, ObjectGroup org)
    throws GarrefenException
    {
        // Both paths are rebuilt from the current parent chain in src, and the display-name flag
        // is refreshed from the same source. getPathString, getDisplayableName and the
        // CONTAINED_BY_OBJECT_GROUP attribute all read the fields set here.
        List path = getOrganizationPathListInternal(src, org, false);
        // The name path holds display names where they are set, not the unique names.
        // "Top:Sales:Eng" is made of whatever display names those groups carry.
        org.setPath((String[])path.toArray(new String[0]));
        path = getOrganizationPathListInternal(src, org, true);
        org.setPathAsIDs((String[])path.toArray(new String[0]));
        org.setUseOrgDisplayNames(useOrgDisplayNamesInternal(src));
    }
    
    /**
     * Return the full path with the ordered display names or IDs
     * 
     * @param objSrc ObjectSource //ObjectCache
     * @param group Object Group to get the list for
     * @param returnIDs boolean value if this list should be IDS (true) or display names (false)
     * @throws GarrefenException
     */
    public static List getOrganizationPathList(ObjectSource objSrc, ObjectGroup group, boolean returnIDs)
	    throws GarrefenException
	{
	    return getOrganizationPathListInternal(objSrc, group, returnIDs);
	}

    /**
     * Return the full path with the ordered names or IDs
     * 
     * @param src ObjectSource //ObjectCache
     * @param group Object Group to get the list for
     * @param returnIDs boolean value if this list should be IDS (true) or names (false)
     * @throws GarrefenException
     */
    private static List getOrganizationPathListInternal(Object src, ObjectGroup group, boolean returnIDs)
    throws GarrefenException
    {
        // retrieve the initial group name
        List path = new ArrayList();
        // The first element is this group's own entry, so the last element of the final list is
        // always the group itself. With returnIDs false, the display name is used and the plain
        // name is the fallback when there is no display name.
        if ( returnIDs )
            path.add(group.getId());
        else {
            String shortName = group.getDisplayName();
            if ( shortName == null ) 
                shortName = group.getName();
            path.add(shortName);
        }
        
        // retrive the parent groups
        List parents = group.getMemberObjectGroupRefs();
        // Climbs the chain by following only the first parent reference at each level. An
        // organization with several parents therefore gets one path, through its first parent. The
        // climb stops at a group whose parent list is null or empty, as Top and All are. Every
        // parent on the way is fetched from src, so a broken link in the chain stops the whole
        // path.
        while ((parents!=null)&&(parents.size()>0)) {
            // retrieve the first one in the list
            ObjectRef ref = (ObjectRef)parents.get(0);
            
            // retrieve the corresponding object from cache
            ObjectGroup parent = null;
            // Only an ObjectCache or an ObjectSource can resolve parents. For any other src,
            // parent stays null.
            if ( src instanceof ObjectCache ) {
                ObjectCache cache = (ObjectCache)src;
                parent = (ObjectGroup)cache.getObject(Type.OBJECT_GROUP, ref.getIdOrName());
            } else if ( src instanceof ObjectSource ) {
                ObjectSource objSrc = (ObjectSource)src;
                parent = (ObjectGroup)objSrc.getObject(Type.OBJECT_GROUP, ref.getIdOrName());
            }
            
            if ( returnIDs )
                path.add(parent.getId());
            else {
                String shortName = parent.getDisplayName();
                if ( shortName == null )
                    shortName = parent.getName();
                path.add(shortName);
            }
            
            // step up to the next level
            parents = parent.getMemberObjectGroupRefs();
        }
        
        // reverse the list element to present from top to bottom
        List revpath = null;
        int numTokens = Util.size(path);
        // Names are collected from the group upward and then reversed so the list reads from top
        // to bottom. For example, "Eng" under "Sales" under "Top" is collected as [Eng, Sales,
        // Top] and returned as [Top, Sales, Eng]. A one-element list is returned as it is, since
        // reversing it changes nothing.
        if ( numTokens > 1 ) {
            revpath = new ArrayList(numTokens);
            for ( int i = numTokens-1; i >= 0; i-- ) {
                revpath.add(path.get(i));
            }
        } else
            revpath = path;
        return revpath;
    }
    
    /**
     * get path string based on normalized path
     * @param objSrc
     * @param group
     */
    public static String getOrganizationPath(ObjectSource objSrc, ObjectGroup group)
    throws GarrefenException
    {
        String path = null;
        List names = getOrganizationPathList(objSrc, group, false);
        if ( names != null ) {
            StringBuffer b = new StringBuffer();
            for ( int i = 0; i < names.size(); i++ ) {
                b.append(names.get(i));
                if (i < names.size() - 1) {
                    b.append(':');
                }
            }
            // The list is never empty because it always holds the group itself. Null is returned
            // only when the joined text is empty.
            if ( b.length() > 0 )
                path = b.toString();
        }
        return path;
    }

    public static List getTopControlledObjectGroups(LighthouseContext lc, Subject subject) 
    throws GarrefenException
    {
        List groups = null;
        if ( subject != null ) {
            ObjectGroup [] orgs = lc.getTopControlledObjectGroups(subject);
            int numOrgs = Util.length(orgs);
            // Returns null, not an empty list, when there is no subject or the subject controls no
            // organizations.
            if ( numOrgs > 0 ) {
                groups = new ArrayList(numOrgs);
                for ( int i = 0; i < numOrgs; i++ )
                    groups.add(orgs[i]);
            }
        }
        return groups;	
    }
    	
    public static List getMemberObjectGroupNames(ObjectSource objSrc, PersistentObject po)
    throws GarrefenException
    {
        List list = null;
        ObjectGroup[] groups = po.getMemberObjectGroups();
        int numOrgs = Util.length(groups);
        // Returns null when the object belongs to no organizations.
        if ( numOrgs > 0 ) {
            list = new ArrayList(numOrgs);
            for ( int i = 0; i < numOrgs; i++ )
                list.add(groups[i].getName());
        }
        return list;
    }
    
    public static List getMemberObjectGroupDisplayNames(ObjectSource objSrc, PersistentObject po)
    throws GarrefenException
    {
        List list = null;
        ObjectGroup[] groups = po.getMemberObjectGroups();
        int numOrgs = Util.length(groups);
        if ( numOrgs > 0 ) {
            list = new ArrayList(numOrgs);
            for ( int i = 0; i < numOrgs; i++ )
                list.add(groups[i].getDisplayName());
        }
        return list;
    }
    
    public static List getMemberObjectGroupPaths(ObjectSource objSrc, PersistentObject po)
    throws GarrefenException
    {
        List list = null;
        ObjectGroup[] groups = po.getMemberObjectGroups();
        int numOrgs = Util.length(groups);
        if ( numOrgs > 0 ) {
            list = new ArrayList(numOrgs);
            for ( int i = 0; i < numOrgs; i++ )
                list.add(groups[i].getPathString());
        }
        return list;
    }
    
    public static String getObjectGroupHandle(ObjectSource objSrc, ObjectRef ref)
    	throws GarrefenException 
    {
	    String path = null;
	    if ( ref != null ) {
	        // Looks the organization up by name first, then by ID. The returned text depends on
	        // whether that organization has been normalized.
	        ObjectGroup org = (ObjectGroup)objSrc.getObjectIfExists(Type.OBJECT_GROUP, ref.getNameOrId());
	        if ( org != null )
	            path = org.getDisplayableName();
	    }
	    return path;
	}
    
    /**
     * Get a List<String> containing the displayable names of the
     * organizations referenced by the given refs.
     * @param objSrc
     * @param objectRefs
     * @return list
     * @throws GarrefenException
     */
    public static List getObjectGroupHandles(ObjectSource objSrc, List objectRefs)
    	throws GarrefenException 
    {
	    List list = new ArrayList();
	    if ( objectRefs != null ) {
	        Iterator it = objectRefs.iterator();
	        while ( it.hasNext() ) {
	            ObjectRef ref = (ObjectRef)it.next();
	            String path = getObjectGroupHandle(objSrc, ref);
	            // Organizations that cannot be found are left out, so the result can be shorter
	            // than the input. It is never null.
	            if ( path != null )
	                list.add(path);
	        }
	    }
	    return list;
	}
    
    /**
     * Return an Object Group ObjectRef for the passed in handle.
     * @param objSrc
     * @param orgHandle
     * @return Object Group
     * @throws GarrefenException
     */
    public static ObjectRef getObjectGroupRef(ObjectSource objSrc, String orgHandle)
    	throws GarrefenException 
    {
	    ObjectRef ref = null;
	    ObjectGroup org = (ObjectGroup)objSrc.getObjectIfExists(Type.OBJECT_GROUP, orgHandle);
	    // Builds a fresh reference carrying the ID, name and display name, so callers get all
	    // three without resolving the organization again.
	    if ( org != null )
	        ref = new ObjectRef(Type.OBJECT_GROUP, org.getId(), org.getName(), org.getDisplayName());
	    return ref;
	}
    
    public static List getObjectGroupRefs(ObjectSource objSrc, List orgList)
    	throws GarrefenException 
    {
	    List refList = null;
	    int numOrgs = Util.size(orgList);
	    if ( numOrgs > 0 ) {
	        refList = new ArrayList(numOrgs);
	        for ( int i = 0; i < numOrgs; i++ ) {
	            String orgHandle = (String)orgList.get(i);
	            ObjectRef ref = getObjectGroupRef(objSrc, orgHandle);
	            // Handles that do not resolve are skipped. Null or empty input gives null.
	            if ( ref != null )
	                refList.add(ref);
	        }
	    }
	    return refList;
	}
    
}
