package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WSUser extends Principal
{
    public static final String code_id = "$Id: WSUser.java,v 1.134.2.3 2009/08/20 11:54:17 builder Exp $";

    private static final String CLASS = "com.garrefen.object.WSUser";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static final long serialVersionUID = 9032145299482505595L;

    public static final String ROLE = Attribute.ROLE.getName();
    /**
     * The plural name is formed by appending "s" to the role attribute name.
     */
    public static final String ROLES = Attribute.ROLE.getName() + "s";

    public static final String POLICIES = "policies";

    public static final String CORRELATION_KEY = Attribute.CORRELATION_KEY.getName();
    public static final String PASSWORD_EXPIRATION = "passwordExpiration";

    private static final Type[] _referencedTypes = new Type[] {
        Type.ROLE, Type.RESOURCE, Type.OBJECT_GROUP, Type.POLICY,
        Type.ADMIN_GROUP, Type.ADMIN_ROLE, Type.USER
    };

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    private transient WSAttributes       _attributes = new WSAttributes();

    /**
     * Transient, so Java serialization drops this cache and it is null after deserialization.
     */
    private transient List<RoleInfo>     _roleInfos;             // cache of role info objects
    private List                         _policies;
    private List                         _privateServices;     // this user's objects that are private to them, but accessible by others
    List                                 _exclusions;
    private Date                         _passwordExpiry;
    private Date                         _passwordExpiryWarning;
    private List                         _resetHistory;
    /**
     * Transient, so resource info does not survive Java serialization. getReferences and
     * countProvisionedAccounts then see null and skip it.
     */
    private transient ResourceInfo[]     _resourceInfo;
    /**
     * Transient cache, so it is not kept through Java serialization.
     */
    private transient ResourceIdentity[] _resourceIdentities;     // cache resolved resource identities
    private String                       _correlationKey;
    boolean                       _external;

    /**
     * This is a cached copy of the answers half of the
     * resetHistory.
     */
    transient Answer[]                   _answers;

    /**
     * This flag is set to true whenever the user's password
     * was changed.
     */
    private boolean                      _passwordChanged = false;

    /**
     * List of recent encrypted passwords.
     */
    private List                         _passwordHistory;

    /**
     * Previous password.
     */
    private transient EncryptedData      _previousPassword;

    private transient Keychain           _keychain;

    /**
     * Indicates if user is disabled.
     */
    private boolean                      _disabled;

    /**
     * Indicates if user is locked.
     */
    private boolean                      _locked;

    /**
     * Indicates when a user's lock expires.
     */
    private Date                         _lockExpiry;

    /**
     * Indicates if user is locked out of question authentication.
     */
    private boolean                      _questionLocked;

    /**
     * Indicates when a user's question lock expires.
     */
    private Date                         _questionLockExpiry;

    /**
     * Indicates the total count of the number of failed login attempts
     * using their password from this user.
     */
    private int                          _failedPasswordLoginAttemptsCount = 0;
    
    /**
     * Indicates the number of failed login attempts since the last good login
     * using the user's password.
     */
    private int                          _failedPasswordLoginAttemptsSinceLastGoodLogin = 0;
    
    /**
     * Indicates the total count of the number of failed login attempts
     * using question/answer authentication for this user.
     */
    private int                          _failedQuestionLoginAttemptsCount = 0;
    
    /**
     * Indicates the number of failed question/answer login attempts since the last
     * good login.
     */
    private int                          _failedQuestionLoginAttemptsSinceLastGoodLogin = 0;
    
    /**
     * Indicates the list of applications a user was successfully logged into.
     */
    private List                         _loggedIn;

    /**
     * Indicates if the user has a purely virtual account id, one for which
     * no real account exists.
     */
    private boolean                      _nullAccountId;

    /**
     * Time of the last password update, in milliseconds.
     */
    long                          _lastPasswordUpdate;

    /**
     * Stays null until the expanded admin groups are set.
     */
    List                          _expandedAdminGroupRefs = null;

    /**
     * Stays null until the expanded controlled object groups are set.
     */
    List                          _expandedControlledObjectGroupRefs = null;

    /**
     * The last time the auditor scanned this object.
     */
    Date _lastAuditorScan;

    /**
     * The list of audit policies for this object
     */
    List _auditPolicies;

    /**
     * Transient, so the manager ref is not carried by Java serialization.
     */
    transient ObjectRef           _idmManager;

    /**
     * Transient, so the forward admin ref is not carried by Java serialization.
     */
    transient ObjectRef           _forwardAdmin;

    Map _workItemDelegates;

    List _workItemDelegateHistory;

    public static final String ALL_INTERFACES = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";

    private static final String EL_RESOURCES = "Resources";
    private static final String EL_SERVICES = "Services";
    private static final String EL_ROLES = "Roles";
    private static final String EL_ROLE_INFO_LIST = "RoleInfoList";
    private static final String EL_POLICIES = "Policies";
    private static final String EL_EXCLUSIONS = "Exclusions";
    private static final String ATT_PASSCHANGE = "passwordChanged";
    private static final String ATT_EXTERNAL = "external";
    private static final String EL_FORWARD = "Forward";
    private static final String EL_DELEGATES = "Delegates";
    private static final String EL_DELEGATE_HISTORY = "DelegateHistory";
    private static final String EL_PASSWORD_HISTORY = "PasswordHistory";
    private static final String ATT_NULL_ACCOUNT_ID = "nullAccountId";
    private static final String EL_LOCK_EXPIRATION = "LockExpiration";
    private static final String EL_QUESTION_LOCK_EXPIRATION = "QuestionLockExpiration";
    private static final String ATT_FAILED_PASSWORD_LOGIN_ATTEMPTS_COUNT = "failedPasswordLoginAttemptsCount";
    private static final String ATT_FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN = "failedPasswordLoginAttemptsSinceLastGoodLogin";
    private static final String ATT_FAILED_QUESTION_LOGIN_ATTEMPTS_COUNT = "failedQuestionLoginAttemptsCount";
    private static final String ATT_FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN = "failedQuestionLoginAttemptsSinceLastGoodLogin";
    private static final String ATT_LAST_PASSWORD_UPDATE = "lastPasswordUpdate";
    private static final String ATT_LAST_AUDITOR_SCAN = "lastAuditorScan";
    private static final String EL_EXPANDED_ADMIN_GROUPS = "ExpandedAdminGroups";
    private static final String EL_EXPANDED_CONTROLLED_OBJECT_GROUPS = "ExpandedControlledObjectGroups";
    private static final String EL_COMPLIANCE_VIOLATIONS = "ComplianceViolations";
    private static final String EL_AUDIT_POLICIES = "AuditPolicies";
    private static final String EL_IDM_MANAGER = "IdmManager";
    private static final String POLICY_REF_PROPERTY = "policyRefs";

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public WSUser()
    {
        super(IDMSchema.getObjectClass("User"));
    }

    public WSUser(String xml)
        throws GarrefenException
    {
        // Runs the no-argument constructor first, so the User object class is set before the XML
        // fills in the fields.
        this();
        parseXml(xml);
    }

    public WSUser(Element e)
        throws GarrefenException
    {
        // Same order as the String form: the object class is set first, then the element is
        // parsed.
        this();
        parseXml(e);
    }

    /**
     * Copy constructor.
     */
    public WSUser(WSUser user)
        throws GarrefenException
    {
        super(user);
        setName(user.getName());
        setPassword(user.getPassword());

        // The confirm password is copied only when the source has one. Otherwise the copy has no
        // such attribute.
        Object cpwd = user.getWSAttribute("confirmpassword");
        if (cpwd != null) {
            // Passes the attribute object itself to setWSAttribute, not just its value.
            setWSAttribute(user.getWSAttribute("confirmpassword"));
        }
        // Ref lists go through cloneObjectRefList, so the new user does not hold the source's own
        // lists.
        setRoleRefs(ObjectRef.cloneObjectRefList(user.getRoleRefs()));
        setPrivateServiceRefs(ObjectRef.cloneObjectRefList(user.getPrivateServiceRefs()));
        setMemberObjectGroupRefs(ObjectRef.cloneObjectRefList(user.getMemberObjectGroupRefs()));
    }

    /**
     * The second argument is never read. It only separates this constructor from the one that
     * parses a String as XML.
     */
    public WSUser(String name, String noop)
    {
        this();
        setName(name);
    }

    @Override
    public void visit(Visitor v) throws GarrefenException
    {
        v.visitUser(this);
    }

    public int countProvisionedAccounts()
    {
        int count = 0;
        // A null resource info array counts as zero accounts. Only entries reporting that an
        // account was created are counted.
        for (int i = 0; _resourceInfo != null && i < _resourceInfo.length; i++) {
            if (_resourceInfo[i].isAccountCreated()) {
                count++;
            }
        }
        return count;
    }

    //--------------------------------------------------------------------------
    //
    // Clone
    //
    //--------------------------------------------------------------------------

    /**
     * Build a copy of the given user.
     */
    public static WSUser xcloneObject(WSUser src)
        throws GarrefenException
    {
        MethodTimer mt = new MethodTimer( "cloneObject( WSUser )", src.getClass() );

        WSUser clone = new WSUser(src);
        // The source's cache is attached while the fields are copied. It is cleared again before
        // the clone is returned, so the caller gets a clone with no cache.
        clone.setCache(src.getCache());
        clone.setCorrelationKey(src.getCorrelationKey());
        clone.setExternal(src.getExternal());
        clone.setDisabled(src.isDisabled());
        clone.setLocked(src.isLocked());
        clone.setLockExpiry(src.getLockExpiry());
        clone.setQuestionLocked(src.isQuestionLocked());
        clone.setQuestionLockExpiry(src.getQuestionLockExpiry());
        clone.setFailedQuestionLoginAttemptsCount(src.getFailedQuestionLoginAttemptsCount());
        clone.setPasswordChanged(src.isPasswordChanged());
        clone.setNullAccountId(src.isNullAccountId());

        // copy all of the attributes
        clone._attributes.putAll(src.getWSAttributes());

        clone.setRoleRefs(ObjectRef.cloneObjectRefList(src.getRoleRefs()));
        if (src._roleInfos != null) {
            clone.setRoleInfos(src.getRoleInfos());
        }
        // Passes the source list directly, without cloneObjectRefList, which replaces the cloned
        // list the copy constructor set.
        clone.setPrivateServiceRefs(src.getPrivateServiceRefs());

        if (src.getForwardAdminRef() != null) {
            clone.setForwardAdmin(new ObjectRef(src.getForwardAdminRef()));
        }
        if (src.getIdmManager() != null) {
            clone.setIdmManager(new ObjectRef(src.getIdmManagerRef()));
        }

        clone.setPasswordExpiry(src.getPasswordExpiry());
        clone.setPasswordExpiryWarning(src.getPasswordExpiryWarning());

        if (src._resourceInfo != null) {
            clone.setResourceInfo(src.getResourceInfo());
        }
        // Copies the array reference, so the clone and the source share one resolved-identity
        // array rather than two copies.
        clone._resourceIdentities = src._resourceIdentities;

        clone.setAnswers(src.getAnswers());
        clone.setPasswordHistory(src.getPasswordHistory());
        clone.setResetHistory(src.getResetHistory());

        clone.setKeychain(src.getKeychain());
        clone.setDisabled(src._disabled);
        clone.setFailedQuestionLoginAttemptsCount(src.getFailedQuestionLoginAttemptsCount());
        clone.setNullAccountId(src._nullAccountId);
        clone.setLastPasswordChange(src.getLastPasswordUpdate());

        // WorkItem delegate information
        clone.setWorkItemDelegates(src.getWorkItemDelegates());
        clone.setWorkItemDelegateHistory(src.getWorkItemDelegateHistory());

        // Clears the cache that was attached at the start of copying.
        clone.setCache( null );

        mt.exit( false );

        return clone;
    }

    //--------------------------------------------------------------------------
    //
    // CONSTRUCTORS
    //
    //--------------------------------------------------------------------------

    public WSUser(Administrator admin)
        throws GarrefenException
    {
        // The cast picks the constructor overload that takes an object class, since a bare null
        // could also match the copy constructor. This leaves the object class null, unlike the
        // no-argument constructor. getPrimaryObjectClass still reports User.
        super((IDMObjectClass)null);

        setCache(admin.getCache());
        setId(admin.getId());
        setName(admin.getName());
        setPassword(admin.getPassword());
        setEmail(admin.getEmail());
        setMemberObjectGroups(admin.getMemberObjectGroups());
        setPermissions(admin.getPermissions());
        setAdminGroupRefs(admin.getAdminGroupRefs());
        setControlledObjectGroupRefs(admin.getControlledObjectGroupRefs());
        setUserFormRef(admin.getUserFormRef());
        setViewUserFormRef(admin.getViewUserFormRef());
        setForwardAdmin(admin.getForwardAdminRef());
    }

    public void convertAdminInfo(Administrator admin, String option)
        throws GarrefenException
    {
        // Option names are compared ignoring case, and only these three are accepted. A null
        // option throws NullPointerException before the check can report it.
        if (!option.equalsIgnoreCase("updateExisting")
            && !option.equalsIgnoreCase("updateExistingWithAdminInfo")
            && !option.equalsIgnoreCase("updateAll")) {
            throw new GarrefenException( "Invalid option specified for converting Administrators to Users : " + option );
        }

        setCache(admin.getCache());

        // With updateExistingWithAdminInfo, the user's own name, password, email and member groups
        // are kept. Everything below is taken from the administrator for every accepted option,
        // including the id.
        if (option.equalsIgnoreCase("updateExisting")
            || option.equalsIgnoreCase("updateAll") ) {
            setName(admin.getName());
            setPassword(admin.getPassword());
            setEmail(admin.getEmail());
            setMemberObjectGroups(admin.getMemberObjectGroups());
        }

        setId(admin.getId());
        setPermissions(admin.getPermissions());
        setAdminGroupRefs(admin.getAdminGroupRefs());
        setControlledObjectGroupRefs(admin.getControlledObjectGroupRefs());
        setUserFormRef(admin.getUserFormRef());
        setViewUserFormRef(admin.getViewUserFormRef());
        setForwardAdmin(admin.getForwardAdminRef());
    }

    @Override
    public IDMObjectClass getPrimaryObjectClass()
    {
        return IDMSchema.getObjectClass("User");
    }

    //--------------------------------------------------------------------------
    //
    //  TYPE
    //
    //--------------------------------------------------------------------------

    @Override
    public Type getType()
    {
        return Type.USER;
    }

    //--------------------------------------------------------------------------
    //
    //  REFERENCES & XML
    //
    //--------------------------------------------------------------------------

    @Override
    public ArrayList getReferences()
    {
        // Get a set of authorization references appropriate for rights, rules etc.
        ArrayList refs = getAuthReferences();

        // gather back the rest of the references
        if (_resourceInfo != null) {
            // Adds each resource's own ref plus the resource ref of every deferred attribute. Null
            // refs are skipped.
            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];
                ObjectRef ref = info.getResourceRef();
                if (ref != null) {
                    refs.add(ref);
                }
                // A deferred attribute list may be absent, and null means nothing to add.
                List deferred = info.getDeferredAttributes();
                if (deferred != null) {
                    for (int j = 0; j < deferred.size(); j++) {
                        AttributeRef ar = (AttributeRef)deferred.get(j);
                        ref = ar.getResourceRef();
                        if (ref != null) {
                            refs.add(ref);
                        }
                    }
                }
            }
        }

        if (_roleInfos != null) {
            for (RoleInfo roleInfo : _roleInfos) {
                ObjectRef roleref = roleInfo.getRoleRef();
                // Only roles that are not directly assigned are added here, together with the refs
                // in their assignedBy list. Direct role refs come in through getAuthReferences via
                // getRoleInfoRefs("direct"), so adding them here as well would list them twice.
                if (!roleInfo.isDirectlyAssigned()) {
                    refs.add(roleref);
                    List assignedByRefs = roleInfo.getAssignedBy();
                    if (assignedByRefs != null) {
                        refs.addAll(assignedByRefs);
                    }
                }
            }
        }

        if (_idmManager != null) {
            refs.add(_idmManager);
        }

        if (_workItemDelegates != null) {
            Iterator it = _workItemDelegates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Delegate d = (Delegate)entry.getValue();
                List witrefs = d.getWorkItemTypeObjectRefs();
                if (witrefs != null) {
                    for (int i = 0; i < witrefs.size(); i++) {
                        ObjectRef witref = (ObjectRef)witrefs.get(i);
                        // Only work item type refs are checked against the list before adding.
                        // Refs from the other sources in this method and in getAuthReferences can
                        // still appear more than once.
                        if (!refs.contains(witref)) {
                            refs.add(witref);
                        }
                    }
                }
            }
        }

        return refs;
    }

    //--------------------------------------------------------------------------
    //
    //  AUTHORIZATION
    //
    //--------------------------------------------------------------------------

    @Override
    public ArrayList getAuthReferences()
    {
        // Calls the superclass getReferences on purpose. This class's getReferences starts by
        // calling getAuthReferences, so calling the overridden version here would recurse without
        // end.
        ArrayList refs = super.getReferences(); // NOTE: bypassing WSUser implementation

        List directRoleInfos = getRoleInfoRefs("direct");
        if (directRoleInfos != null) refs.addAll(directRoleInfos);
        if (_privateServices != null) refs.addAll(_privateServices);
        if (_exclusions != null) refs.addAll(_exclusions);

        if (_forwardAdmin != null) {
            refs.add(_forwardAdmin);
        }

        // Audit policies are only added when the list holds at least one entry.
        if (_auditPolicies != null && _auditPolicies.size() > 0) {
            refs.addAll(_auditPolicies);
        }

        if (_workItemDelegates != null) {
            Iterator it = _workItemDelegates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Delegate d = (Delegate)entry.getValue();
                List delrefs = d.getDelegateToRefs();
                if (delrefs != null) {
                    for (int i = 0; i < delrefs.size(); i++) {
                        ObjectRef delref = (ObjectRef)delrefs.get(i);
                        // Delegate targets are added only if not already present. The other lists
                        // are added with addAll, which keeps any duplicates.
                        if (!refs.contains(delref)) {
                            refs.add(delref);
                        }
                    }
                }
            }
        }

        return refs;
    }

    //--------------------------------------------------------------------------
    // POLICIES
    //--------------------------------------------------------------------------

    public void setPolicyRefs(List policies)
    {
        // Stores the caller's list itself, so later changes to that list show up in this user.
        _policies = policies;
    }

    public void setPolicyRef(ObjectRef ref)
    {
        // A null ref clears the policies. Otherwise any existing list is replaced by a new list
        // holding only this ref.
        if (ref == null)
            _policies = null;
        else {
            _policies = new ArrayList();
            _policies.add(ref);
        }
    }

    public void addPolicyRef(ObjectRef ref)
    {
        // The list is created on first use. A ref already present, as judged by equals, is not
        // added a second time.
        if (_policies == null)
            _policies = new ArrayList();
        if (!_policies.contains(ref))
            _policies.add(ref);
    }

    public List getPolicyRefs()
    {
        return _policies;
    }

    /**
     * Return the list of policies directly attached to this user.
     * If there are none this will return null.
     */
    public List getPrivatePolicies()
        throws GarrefenException
    {
        List list = getPolicyRefs();
        if (list != null) {
            // Refs must be resolved before getObject is read from each one. The result keeps the
            // order of the refs.
            resolve(list);
            List objects = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                objects.add(((ObjectRef)list.get(i)).getObject());
            }
            return objects;
        }
        // Returns null rather than an empty list when no policy list is set. An empty list gives
        // an empty result.
        return null;
    }

    //--------------------------------------------------------------------------
    // PASSWORDS
    //--------------------------------------------------------------------------

    /**
     * Get the date the password expires.
     */
    public Date getPasswordExpiry()
    {
        return _passwordExpiry;
    }

    /**
     * Set the password expiration date.
     */
    public void setPasswordExpiry(Date d)
    {
        _passwordExpiry = d;
    }

    /**
     * Expire the user's password immediately.
     */
    public void expirePassword() {
        // Set the date to yesterday
        Calendar cal = Calendar.getInstance();
        // Sets the expiry one calendar day before the current time. That puts it in the past, so
        // isPasswordExpired reports true right away.
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -1);
        _passwordExpiry = cal.getTime();
    }

    /**
     * Is the password expired?
     * @return True if the password expiry date has been set and is in the past OR
     *         False if password expiry date has not been set or if it is in the
     *               future
     */
    public boolean isPasswordExpired() {
        // A null expiry means the password never expires.
        if (_passwordExpiry != null) {
            Date now = new Date();
            if (Util.dateAfter(now, _passwordExpiry))
                return true;
        }
        return false;
    }

    /**
     * Get the date when warnings about password expiration are issued
     * during login.
     */
    public Date getPasswordExpiryWarning()
    {
        return _passwordExpiryWarning;
    }

    /**
     * Set the date when warnings about password expiration are issued
     * during login.
     */
    public void setPasswordExpiryWarning(Date d)
    {
        _passwordExpiryWarning = d;
    }

    //--------------------------------------------------------------------------
    // LOCKS
    //--------------------------------------------------------------------------

    /**
     * Get the date the lock expires (if ever).
     */
    public Date getLockExpiry()
    {
        return _lockExpiry;
    }

    /**
     * Set the lock expiration date.
     */
    public void setLockExpiry(Date d)
    {
        _lockExpiry = d;
    }

    /**
     * Is the user's lock expired?
     * @return True if the lock expiration date has been set and is in the past OR
     *         False if the lock expiration date has not been set OR
     *               if the lock expiration date has been set and is in the future
     */
    public boolean isLockExpired() {
        // A null lock expiry never counts as expired, so a lock with no expiry date stays until
        // unlock is called.
        if (_lockExpiry != null) {
            Date now = new Date();
            if (Util.dateAfter(now, _lockExpiry))
                return true;
        }
        return false;
    }

    /**
     * Get the date the question lock expires (if ever).
     */
    public Date getQuestionLockExpiry()
    {
        return _questionLockExpiry;
    }

    /**
     * Set the question lock expiration date.
     */
    public void setQuestionLockExpiry(Date d)
    {
        _questionLockExpiry = d;
    }

    /**
     * Is the user's question lock expired?
     * @return True if the question lock expiration date has been set and is in the past OR
     *         False if the question lock expiration date has not been set OR
     *               if the question lock expiration date has been set and is in the future
     */
    public boolean isQuestionLockExpired() {
        // Same rule as isLockExpired: no date means the question lock never lapses on its own.
        if (_questionLockExpiry != null) {
            Date now = new Date();
            if (Util.dateAfter(now, _questionLockExpiry))
                return true;
        }
        return false;
    }

    //--------------------------------------------------------------------------
    //
    // CORRELATION KEY
    //
    //--------------------------------------------------------------------------

    public String getCorrelationKey()
    {
        return _correlationKey;
    }

    public void setCorrelationKey(String key)
    {
        _correlationKey = key;
    }

    //--------------------------------------------------------------------------
    //
    // EXTERNAL
    //
    //--------------------------------------------------------------------------

    public boolean isExternal()
    {
        return _external;
    }

    public void setExternal(boolean b)
    {
        _external = b;
    }

    /**
     * Exists so the property is accessible.
     * @see #isExternal
     */
    public boolean getExternal()
    {
        // A get-prefixed twin of isExternal that returns the same field.
        return _external;
    }

    //--------------------------------------------------------------------------
    //
    // Reset History
    //
    //--------------------------------------------------------------------------

    public List getResetHistory()
    {
        return _resetHistory;
    }

    public void setResetHistory(List hist)
    {
        _resetHistory = hist;
    }

    //--------------------------------------------------------------------------
    // Encryption Key Management
    //--------------------------------------------------------------------------

    public Keychain getKeychain()
    {
        return _keychain;
    }

    public void setKeychain(Keychain keys)
    {
        _keychain = keys;
    }

    //--------------------------------------------------------------------------
    // DISABLED
    //--------------------------------------------------------------------------

    public boolean isDisabled()
    {
        return _disabled;
    }

    public void setDisabled(boolean b)
    {
        _disabled = b;
    }

    //--------------------------------------------------------------------------
    // LOCKED
    //--------------------------------------------------------------------------

    public boolean isLocked()
    {
        return _locked;
    }

    public void setLocked(boolean b)
    {
        _locked = b;
    }

    /**
     * Returns the flag telling whether the user is locked out of
     * question / answer authentication.
     */
    public boolean isQuestionLocked()
    {
        return _questionLocked;
    }

    /**
     * Sets whether the user is locked out of question / answer authentication.
     */
    public void setQuestionLocked(boolean b)
    {
        _questionLocked = b;
    }

    /**
     * Unlock the user by resetting <code>locked</code> to false and clearing
     * out the lock expiration date and the failed login attempts count.
     */
    public void unlock()
    {
        // set locked to false
        setLocked(false);
        // clear out the lock expiration date
        setLockExpiry(null);
        // reset the failed login attempts count
        setFailedPasswordLoginAttemptsCount(0);
    }

    /**
     * Unlock the user's question authentication by resetting 
     * <code>questionLocked</code> to false and clearing
     * out the question lock expiration date and the failed question login 
     * attempts count.
     */
    public void questionUnlock()
    {
        // set locked to false
        setQuestionLocked(false);
        // clear out the lock expiration date
        setQuestionLockExpiry(null);
        // reset the failed login attempts count
        setFailedQuestionLoginAttemptsCount(0);
    }
    
    /**
     * Unlock all authentication methods.
     * 
     * @see #unlock()
     * @see #questionUnlock
     */
    public void unlockAll()
    {
        unlock();
        questionUnlock();
    }
    
    /**
     * Get the count of failed password login attempts.
     */
    public int getFailedPasswordLoginAttemptsCount()
    {
        return _failedPasswordLoginAttemptsCount;
    }

    /**
     * Increment the count of the number of failed login attempts
     * using the user's password since the last good login attempt
     * and the total cumulative long term count.
     */
    public int incrementFailedPasswordLoginAttemptsCount()
    {
        // Both counters move together, and the total after the increment is returned. Starting
        // from 2 total and 1 since the last good login gives 3 and 2, and the method returns 3.
        _failedPasswordLoginAttemptsCount++;
        _failedPasswordLoginAttemptsSinceLastGoodLogin++;
        return _failedPasswordLoginAttemptsCount;
    }

    /**
     * Set the count of failed login attempts.
     */
    public void setFailedPasswordLoginAttemptsCount(int failedPasswordLoginAttemptsCount)
    {
        _failedPasswordLoginAttemptsCount = failedPasswordLoginAttemptsCount;
    }
    
    /**
     * Get the number of failed password login attempts since the last good login.
     */
    public int getFailedPasswordLoginAttemptsSinceLastGoodLogin()
    {
        return _failedPasswordLoginAttemptsSinceLastGoodLogin;
    }

    /**
     * Set the count of the number of failed password login attempts since the
     * last good login.
     */
    public void setFailedPasswordLoginAttemptsSinceLastGoodLogin(int failedPasswordLoginAttemptsSinceLastGoodLogin)
    {
        _failedPasswordLoginAttemptsSinceLastGoodLogin = failedPasswordLoginAttemptsSinceLastGoodLogin;
    }
    
    /**
     * Get the count of failed login attempts using question / answer.
     */
    public int getFailedQuestionLoginAttemptsCount()
    {
        return _failedQuestionLoginAttemptsCount;
    }

    /**
     * Increment the count of the number of failed question/answer login attempts
     * since the last good login attempt and the total cumulative long term count.
     */
    public int incrementFailedQuestionLoginAttemptsCount()
    {
        // Both question counters move together, and the new total is returned.
        _failedQuestionLoginAttemptsCount++;
        _failedQuestionLoginAttemptsSinceLastGoodLogin++;
        return _failedQuestionLoginAttemptsCount;
    }

    /**
     * Set the count of failed question/answer login attempts.
     */
    public void setFailedQuestionLoginAttemptsCount(int failedQuestionLoginAttemptsCount)
    {
        _failedQuestionLoginAttemptsCount = failedQuestionLoginAttemptsCount;
    }
    
    /**
     * Get the number of failed question/answer login attempts since the last
     * good login.
     */
    public int getFailedQuestionLoginAttemptsSinceLastGoodLogin()
    {
        return _failedQuestionLoginAttemptsSinceLastGoodLogin;
    }

    /**
     * Set the count of the number of failed question/answer login attempts
     * since the last good login.
     */
    public void setFailedQuestionLoginAttemptsSinceLastGoodLogin(int failedQuestionLoginAttemptsSinceLastGoodLogin)
    {
        _failedQuestionLoginAttemptsSinceLastGoodLogin = failedQuestionLoginAttemptsSinceLastGoodLogin;
    }
    
    // Simple helper that returns a String that you can do an equals check on to see if a loggedIn object matches
    private String getLoggedInKey(Subject subject)
    {
        // Builds "application:session" from two subject options. A missing option is concatenated
        // as the text null, so a subject with no session yields "app:null". An option value that
        // is not a String throws ClassCastException.
        return (String)subject.getOption("loginApplication") + ":" + (String)subject.getOption("Session ID");
    }

    public boolean isLoggedIn(Subject subject)
    {
        boolean loggedIn = false;
        GenericObject liobj = null;

        // Create the String that we'll need to use for comparison
        String loggedInKey = getLoggedInKey(subject);

        // Check to see if we have any logins...
        if (_loggedIn != null) {
            for (int i = 0; i < _loggedIn.size(); i++) {
                liobj = (GenericObject)_loggedIn.get(i);
                // Login entries are matched by their name, so each entry in _loggedIn must be
                // named with the same application:session key format.
                if (loggedInKey.equals(liobj.getName())) {
                    loggedIn = true;
                    break;
                }
            }
        }
        return loggedIn;
    }

    public boolean isLoggedInToApp(String appName)
    {
        boolean loggedInToApp = false;

        if (appName != null) {
            GenericObject liobj = null;

            // Check to see if we have any logins...
            if (_loggedIn != null) {
                for (int i = 0; i < _loggedIn.size(); i++) {
                    // We'll compare the loginApplication
                    liobj = (GenericObject)_loggedIn.get(i);
                    // Matches the entry's loginApplication attribute rather than its name, so any
                    // session in that application counts. A null appName always returns false.
                    if (appName.equals(liobj.getString("loginApplication"))) {
                        loggedInToApp = true;
                        break;
                    }
                }
            }
        }

        return loggedInToApp;
    }

}
