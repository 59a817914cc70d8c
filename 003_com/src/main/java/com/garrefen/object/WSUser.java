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
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import com.garrefen.msgcat.Message;
import com.garrefen.util.CryptoUtil;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.garrefen.util.InvalidArgument;
import java.util.Collections;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;
import org.w3c.dom.Node;
import java.text.ParseException;
import org.w3c.dom.NodeList;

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
                    Role role = roleInfo.getRole();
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
            String accountType = info.getAccountType();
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
            // Only application refs are resolved; other refs are skipped.
            ObjectRef ref = (ObjectRef) it.next();
            Object s = Type.APPLICATION.equals(ref.getType()) ? resolve(ref) : null;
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
            // Delegates are keyed by work item type, so adding a second delegate of the same type
            // replaces the first.
            _workItemDelegates.put(workItemDelegate.getWorkItemType(), workItemDelegate);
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
        // Stored under its work item type, so getApproverDelegate finds it only when that
        // type is "approval".
        _workItemDelegates.put(approverDelegate.getWorkItemType(), approverDelegate);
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
            WSAttribute attr = _attributes.get(attrId);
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
        WSAttribute attr = _attributes.get(Attribute.PASSWORD);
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
                WSAttribute attr = _attributes.get("password");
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
            // Removing the password counts as a change only when there was one.
            WSAttribute attr = _attributes.get("password");
            if (attr != null) {
                _passwordChanged = true;
                _attributes.remove("password");
            }
        }
        else {
            _passwordChanged = true;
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
            attr = _attributes.get(attrId);
        }
        return (attr);
    }


  /**
   * Use this method to add attributes to the user.  The accountId and
   * name attributes are not stored in the attribute map; they set the
   * name of the user instead.
   * @return the attribute that was replaced, or null
   * @param attr new attribute
   */
  public WSAttribute setWSAttribute(WSAttribute attr) {
    WSAttribute old = null;

    String attname = attr.getName();
    // A null attribute name throws here. accountId and name never enter the attribute map; they
    // only set the user name, so this branch returns null even when a name was already set.
    if (attname.equals("accountId") || Attribute.NAME.equals(attname)) {
      String value = attr.getValueAsString();
      setName(value);

      // Only an explicit accountId turns _nullAccountId off. Setting name leaves the flag alone,
      // so getWSAttributes() may still drop accountId.
      if (attname.equals("accountId"))
        _nullAccountId = false;
    } else {
      old = _attributes.put(attr);
    }
    return old;
  }

  /**
   * convenience method
   * Attributes can be sent in as single values or an ArrayList of values
   * @return boolean returns true if the attribute was put successfully
   * @param attrId the attribute name
   * @param value the attribute value
   */
  public boolean setWSAttribute(String attrId, Object value)
  throws GarrefenException
  {
    WSAttribute attr = null;
    Syntax      syntax = null;

    // A null value or null attrId builds no attribute, and the method returns false.
    if ( (value != null) && (attrId != null) ) {
      // Only an ArrayList is treated as multi-valued. Any other collection goes to the
      // single-value branch and needs a known syntax of its own.
      if (value instanceof ArrayList) {
        ArrayList al = (ArrayList)value;
        if (al != null) {
          AttributeValues attrvals = new AttributeValues();
          for (int j = 0; j < al.size(); j++) {
            Object obj = al.get(j);
            // Null elements are skipped. An element with unknown syntax is stored as STRING
            // instead of failing, unlike a single value.
            if (obj != null) {
              syntax = Syntax.getSyntaxOfObject(obj);
              if (syntax == null) {
                syntax = Syntax.STRING;
              }
              attrvals.add(syntax, obj);
            }
          }
          // The attribute takes the syntax of the last non-null element. An empty list, or one
          // holding only nulls, gives a STRING attribute with no values.
          attr = new WSAttribute(attrvals, attrId, (syntax == null ? Syntax.STRING : syntax));
        }
      } else {
        syntax = Syntax.getSyntaxOfObject(value);
        if (syntax == null) {
          StringBuffer sb = new StringBuffer();
          sb.append("Attempting to set unknown attribute syntax (");
          sb.append(value.getClass().getName());
          sb.append(") on user in WSUser setAttribute().");
          throw new GarrefenException(sb.toString());
        }
        // An empty string is stored as a null value rather than as "".
        attr = new WSAttribute(attrId, (value.equals("") ? null : value), syntax);
      }
    }

    boolean rc = true;
    if (attr != null) {
      // This goes through setWSAttribute(WSAttribute), so accountId and name still set the user
      // name and are not stored.
      putAttribute(attr);
    } else {
      rc = false;
    }
    return rc;
  }

  public WSAttribute putAttribute(WSAttribute attr) {
    return setWSAttribute(attr);
  }

  public WSAttributes getWSAttributes() {
    WSAttributes atts = null;
    // In this mode the caller gets a copy. Changing it does not change the user.
    if (_nullAccountId)     {
        // return a copy of the map without the accountId attribute
        if (_attributes != null) {
            // When _attributes is null this branch returns null.
            atts = new WSAttributes(_attributes.getAll());
            atts.remove("accountId");
        }
    } else {
        // keep the accountId attribute in step with the user name
        WSAttribute attr = new WSAttribute("accountId", getName(), "string");
        // This writes into the live map, which is then returned. Callers that change the result
        // change this user's attributes.
        _attributes.put(attr);
        atts = _attributes;
    }
    return atts;
  }

  public void setWSAttributes(WSAttributes attrs) {
    /** Create a copy so the one passed in is not modified */
    WSAttributes copyAttrs = new WSAttributes(attrs.getAll());

    /** Remove this one since it must always remain tied to the accountId */
    WSAttribute attr = copyAttrs.remove("accountId");
    if (attr != null) {
        // The name attribute is not stripped here the way accountId is, so it stays in the stored
        // copy.
        setName(attr.getValueAsString());
    }
    // The passed-in map is never kept, and later changes to it do not reach this user.
    _attributes = copyAttrs;
  }

  public void clearWSAttributes() {
    // The user name is unaffected, so getWSAttributes() still yields accountId afterwards unless
    // _nullAccountId is set.
    _attributes = new WSAttributes();
  }

  public WSAttribute removeAttribute(String attrId) {
    return _attributes.remove(attrId);
  }

  /**
   * Normalizes the resource info objects and sets the template instance ids
   * before serialization.
   */
  @Override
  public void prepareForSerialization() throws GarrefenException {
        
      final String METHOD = "prepareForSerialization";
      TRACE.entry1(METHOD);
      TRACE.variable3(METHOD, "_cache", _cache);
        
      // Normalization runs first so that instance ids are set on the resource infos left after
      // cleanup.
      if (_cache != null) {
          /* Attempt to clean up any duplicate/incomplete resource info objects */
          normalizeResourceInfos();

          // Set the instance Id from templates
          setResourceInfoInstances();
      } else {
          // Without a cache nothing is normalized. At trace level 3 a stack trace is logged to
          // show who asked for serialization.
          if (TRACE.level3(METHOD))
              TRACE.info3(METHOD, Util.stackToString(new Throwable()));
      }
        
      TRACE.exit1(METHOD);
  }


    /**
     * Create an attribute that represents a summary of the provisioning level of
     * this user.
     * @see Attribute#SUMMARY_PROVISIONING_LEVEL
     */
    private WSAttribute getSummaryProvisioningLevel() {
        // 0 is only a working value; the attribute always ends up "1" or "2".
        int level = 0;   // 1=Partially provisioned, 2=Fully provisioned

        // If there are no resource info objects
        if ((_resourceInfo == null) || (_resourceInfo.length <= 0)) {
            // A user with no resource infos counts as fully provisioned.
            level = 2;

        } else {
            // Look for a resource that has not been fully provisioned
            for (int j = 0; j < _resourceInfo.length; j++) {
                ResourceInfo info = _resourceInfo[j];
                // A resource counts as not fully provisioned if its account is not created, or if
                // a password or attribute changes are still pending. For example, three infos
                // where only the second has a pending password give "1".
                if (!info.isAccountCreated() || (info.getPassword() != null ||
                                                 info.getResourceAttributeChanges() != null)) {
                    level = 1;
                    break;
                }
            }

            // If an unprovisioned resource was not found, then we are fully provisioned
            if (level == 0) {
                level = 2;
            }
        }

        return new WSAttribute(Attribute.SUMMARY_PROVISIONING_LEVEL.toString(),
                               Integer.toString(level).intern());
    }

    /**
     * Set the instance Id for resources that were provisioned through a template
     */

    private void setResourceInfoInstances() throws GarrefenException {

        ResourceInfo[] resInfos = getResourceInfo();
        if (resInfos != null) {
            for (int i = 0; i < resInfos.length; i++) {
                ResourceInfo resInfo = resInfos[i];
                if (resInfo != null) {
                    Map params = resInfo.getTemplateParameters();
                    // Only infos from a template that have no instance id yet are filled, so an
                    // existing id is never overwritten.
                    if (params != null && resInfo.getInstanceId() == null) {
                        Resource template = resInfo.getResource();
                        // The template id and the instance identifier are joined with no
                        // separator.
                        String instance = template.getId() +
                            template.getInstanceIdentifier(params);
                        resInfo.setInstanceId(instance);
                    }
                }
            }
        }
    }

    /**
     * Add the given account ID and resource ID pair to the given list of resource accounts.
     * The pair is converted to an account name with Account.getName() before checking
     * and adding to the final list.
     */
    private void addResAcctIdAttrValue(String resAcctId, String resoId, WSAttribute resourceAcctIds) {
        String value = null;

        // Both ids must be non-empty, or nothing is added.
        if (Util.length(resAcctId) > 0 && Util.length(resoId) > 0) {
            value = Account.getName(resoId, resAcctId);
        }

        // The duplicate check ignores case, so "ABC" is not added next to "abc". The first
        // spelling seen is kept.
        if ((value != null) && !resourceAcctIds.containsIgnoreCase(value)) {
            resourceAcctIds.add(value);
        }
    }
    
  //-------------------------------------------------------------------------
  //
  // Queryable attributes
  //
  //-------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
    public List listQueryableAttributes() {
		final String METHOD = "listQueryableAttributes";
        TRACE.entry1(METHOD);

        // The superclass list is extended in place and returned.
        List qattrs = super.listQueryableAttributes();
        TRACE.variable3(METHOD, "superclass qattrs", qattrs);

		// Add common attributes for User
        addUniquely(qattrs, Attribute.RESOURCE_ACCOUNT_IDS);
        addUniquely(qattrs, Attribute.RESOURCE_ACCOUNT_GUIDS);
        addUniquely(qattrs, Attribute.USER_RESOURCES);
        addUniquely(qattrs, Attribute.USER_RESOURCE_ASSIGNMENTS);
        addUniquely(qattrs, Attribute.ASSIGNED_ROLES);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_CREATE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_UPDATE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_DELETE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_ENABLE);
        addUniquely(qattrs, Attribute.RESOURCES_PENDING_MANUAL_DISABLE);

		// Add attributes from the User objectClass definition
        TRACE.info3(METHOD, "checking User ObjectClass...");
		List<IDMObjectClassAttribute> queryableAttrs = 
            IDMSchema.getQueryableAttributes(getPrimaryObjectClass());
		for (IDMObjectClassAttribute qAttrDef : queryableAttrs) {
			String attrName = qAttrDef.getName();

			// Convert the attribute name to a predefined Attribute or add the
			// name as we recieved it
			Attribute attr = Attribute.findAttribute(attrName);
			// Schema names that match a predefined Attribute are added as Attribute objects,
			// others as plain strings. The list therefore mixes both types, and contains() only
			// matches the same type.
			if (attr != null) {
				// Add the predefined attribute if not added already
                if (!qattrs.contains(attr)) {
                    TRACE.variable4(METHOD, "adding attr", attr);
                    addUniquely(qattrs, attr);
				}

				// Add the auxiliary attribute for missing manager if we 
				// found the IDMManager attribute
				if ((attr == Attribute.IDM_MANAGER) &&
						!qattrs.contains(Attribute.QUERY_MISSING_IDM_MANAGER)) {
                    TRACE.variable4(METHOD, "adding attr", Attribute.QUERY_MISSING_IDM_MANAGER);
					// Only QUERY_MISSING_IDM_MANAGER is checked. If it is already present,
					// IDM_MANAGER_NAME_NOT_FOUND is not added here either.
					addUniquely(qattrs, Attribute.QUERY_MISSING_IDM_MANAGER);
					addUniquely(qattrs, Attribute.IDM_MANAGER_NAME_NOT_FOUND);
				}
                
                // Add the auxiliary Lighthouse user disabled attribute if we
                // found the summary disabled attribute
                if ((attr == Attribute.SUMMARY_DISABLED) &&
                        !qattrs.contains(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED)) {
                    TRACE.variable4(METHOD, "adding attr", Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED);
                    addUniquely(qattrs, Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED);
                }
                
                // Add the auxiliary Lighthouse user locked attribute if we
                // found the locked attribute
                if ((attr == Attribute.LOCKED) &&
                        !qattrs.contains(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED)) {
                    TRACE.variable4(METHOD, "adding attr", Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED);
                    addUniquely(qattrs, Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED);
                }
			} else if (!qattrs.contains(attrName)) {
                TRACE.variable4(METHOD, "adding attrName", attrName);
				addUniquely(qattrs, attrName);
			}
		}

        TRACE.exit1(METHOD, qattrs);
        return qattrs;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List listQueryableReferenceAttributes() {
        final String METHOD = "listQueryableReferenceAttributes";
		TRACE.entry1(METHOD);

        List qrefattrs = super.listQueryableReferenceAttributes();
		
        addUniquely(qrefattrs, Attribute.USER_RESOURCES);
        addUniquely(qrefattrs, Attribute.USER_RESOURCE_ASSIGNMENTS);
        addUniquely(qrefattrs, Attribute.RESOURCE_ACCOUNT_IDS);
        addUniquely(qrefattrs, Attribute.RESOURCE_ACCOUNT_GUIDS);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_CREATE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_UPDATE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_DELETE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_ENABLE);
        addUniquely(qrefattrs, Attribute.RESOURCES_PENDING_MANUAL_DISABLE);
        addUniquely(qrefattrs, Attribute.ROLE);
        addUniquely(qrefattrs, Attribute.ASSIGNED_ROLES);
        addUniquely(qrefattrs, Attribute.IDM_MANAGER);

        TRACE.exit1(METHOD, qrefattrs);
		return qrefattrs;
	}

	
	//-------------------------------------------------------------------------
	//
	// Summary attributes
	//
	//-------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	@Override
    public List listSummaryAttributes() {
		final String METHOD = "listSummaryAttributes";
        TRACE.entry1(METHOD);

        List sattrs = super.listSummaryAttributes();
        TRACE.variable3(METHOD, "superclass sattrs", sattrs);

       	// Add attributes from the User objectClass definition
        TRACE.info3(METHOD, "checking User ObjectClass...");
        List<IDMObjectClassAttribute> summaryAttributes = 
            IDMSchema.getSummaryAttributes(getPrimaryObjectClass());
		for (IDMObjectClassAttribute sAttrDef : summaryAttributes) {
			String attrName = sAttrDef.getName();
			// Convert the attribute name to a predefined Attribute or add the
			// name as we recieved it
			Attribute attr = Attribute.findAttribute(attrName);
			// Same mapping as in listQueryableAttributes(): a predefined Attribute when one
			// matches, otherwise the raw name.
			if (attr != null) {
				// Add the predefined attribute if not added already
                if (!sattrs.contains(attr)) {
                    TRACE.variable4(METHOD, "adding attr", attr);
                    addUniquely(sattrs, attr);
				}
			} else if (!sattrs.contains(attrName)) {
                TRACE.variable4(METHOD, "adding attrName", attrName);
				addUniquely(sattrs, attrName);
			}
		}

        TRACE.exit1(METHOD, sattrs);
		return sattrs;
	}


    /**
     * Removes the memberObjectGroups attribute unless it is single valued, and
     * truncates summary resources, roles and assigned roles to the limit given
     * by UserUIConfig.
     * 
     * @see Principal#getSummaryAttributes()
     */
    @Override
    @SuppressWarnings("unchecked")
    public WSAttributes getSummaryAttributes() {
        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);

        WSAttributes result = super.getSummaryAttributes();
        TRACE.variable3(METHOD, "superclass result", result);

        // keep memberObjectGroups only when it holds exactly one value
        WSAttribute wsaMOG = result.get(Attribute.MEMBER_OBJECT_GROUPS);
        TRACE.variable4(METHOD, "wsaMOG", wsaMOG);
        // A missing attribute is left alone. Zero values or more than one value remove it.
        if ((wsaMOG != null) && (wsaMOG.size() != 1)) {
            result.remove(Attribute.MEMBER_OBJECT_GROUPS);
            TRACE.variable3(METHOD, "removed wsaMOG", wsaMOG);
        }

        // fix up summaryResources, roles, and assignedRoles by truncating them
        int maxValues = 3;
        try {
            UserUIConfig uiconf = UserUIConfig.getUIConfig();
            if (uiconf != null) {
                maxValues = uiconf.getSummaryAttributeResourceLimit();
            }
        } catch (GarrefenException ex) {
            TRACE.caught3(METHOD, ex);
        }
        TRACE.variable3(METHOD, "maxValues", maxValues);

        WSAttribute wsaSR = result.get(Attribute.SUMMARY_RESOURCES);
        if (wsaSR != null) {
            // truncate() returns how many values were dropped. For example, five values with a
            // limit of 3 keep three and report 2.
            int numRemoved = wsaSR.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD,
                    "Truncation removed {0} values from {1}", new Integer(numRemoved), wsaSR);
            }
        }
        WSAttribute wsaR  = result.get(Attribute.ROLE);
        if (wsaR != null) {
            int numRemoved = wsaR.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD,
                    "Truncation removed {0} values from {1}", new Integer(numRemoved), wsaR);
            }
        }
        WSAttribute wsaAR = result.get(Attribute.ASSIGNED_ROLES);
        if (wsaAR != null) {
            int numRemoved = wsaAR.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD,
                    "Truncation removed {0} values from {1}", new Integer(numRemoved), wsaAR);
            }
        }

        TRACE.exit1(METHOD, result);
        return result;
    }


    // ACCESSORS

    /**
     * Gets the collection of values for the attribute having the given name.
     * You would use this method over getAttributeValue if the values are likely
     * to be of a non-scalar type.
     */
    @Override
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(Attribute)";

        WSAttribute wsa = null;

        if (attrName != null) {
            // TODO: Figure out how to not hard-code these.
            if (Attribute.CORRELATION_KEY.equals(attrName)) {
                // A null or empty correlation key yields no attribute.
                if (Util.length(_correlationKey) > 0) {
                    wsa = new WSAttribute(Attribute.CORRELATION_KEY, _correlationKey);
                }

            } else if (Attribute.ROLE.equals(attrName)) {
                try {
                    List ids = getRoleIds();
                    if (Util.size(ids) > 0) {
                        wsa = new WSAttribute(Attribute.ROLE.getName(), ids, Syntax.STRING);
                    }
                } catch (GarrefenException ex) {
                    // A failed role id lookup is traced and treated as no role attribute.
                    TRACE.caught1(METHOD, ex);
                }

            } else if (Attribute.ASSIGNED_ROLES.equals(attrName)) {
                List ids = getAssignedRoleIds();
                if (Util.size(ids) > 0) {
                    wsa = new WSAttribute(Attribute.ASSIGNED_ROLES.getName(), ids, Syntax.STRING);
                }

            } else if (Attribute.SUMMARY_DISABLED.equals(attrName)) {
                int level = getDisabledLevel(this);
                // The level is always one of "0", "1" or "2", and the attribute is present even at
                // level 0.
                String pszDisabledLevel = Util.itoa(level).intern();

                wsa = new WSAttribute(Attribute.SUMMARY_DISABLED, pszDisabledLevel);

            } else if (Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED.equals(attrName)) {
                wsa = new WSAttribute(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED, Boolean.valueOf(isDisabled()));

            } else if (Attribute.DISABLED.equals(attrName)) {
                wsa = new WSAttribute(Attribute.DISABLED, Boolean.valueOf(isDisabled()));

            } else if (Attribute.LOCKED.equals(attrName)) {
                // True when either the password lock or the question lock is set.
                wsa = new WSAttribute(Attribute.LOCKED, Boolean.valueOf(isLocked() || isQuestionLocked()));

            } else if (Attribute.QUESTION_LOCKED.equals(attrName)) {
                wsa = new WSAttribute(Attribute.QUESTION_LOCKED, Boolean.valueOf(isQuestionLocked()));

            } else if (Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED.equals(attrName)) {
                Date d = null;
                String summaryLocked = "false";

                // Picks the later of the two unexpired lock expiries. For example, a password lock
                // expiring at 10:00 and a question lock expiring at 12:00 give 12:00.
                if (isLocked() && !isLockExpired()) {
                    d = getLockExpiry();
                }
                if (isQuestionLocked() && !isQuestionLockExpired()) {
                    // An unexpired question lock with a null expiry does not replace a date
                    // already taken from the password lock.
                    if ((d == null) || Util.dateAfter(getQuestionLockExpiry(), d)) {
                        d = getQuestionLockExpiry();
                    }
                }

                // A dated unexpired lock wins over an unlimited one, so the value is a date
                // string, "true" for a lock with no expiry, or "false" otherwise.
                if (d != null) {
                    summaryLocked = Util.getCanonicalDateString(d);
                }
                else if ((isLocked() && (getLockExpiry() == null)) ||
                        (isQuestionLocked() && (getQuestionLockExpiry() == null))) {
                    // Indicates unlimited lock
                    summaryLocked = "true";
                }
                wsa = new WSAttribute(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED.toString(), summaryLocked);

            } else if (Attribute.FAILED_PASSWORD_LOGIN_ATTEMPTS_COUNT.equals(attrName)) {
                wsa = new WSAttribute(Attribute.FAILED_PASSWORD_LOGIN_ATTEMPTS_COUNT, Integer.valueOf(
                        getFailedPasswordLoginAttemptsCount()));

            } else if (Attribute.FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN.equals(attrName)) {
                wsa = new WSAttribute(Attribute.FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN, Integer.valueOf(
                        getFailedPasswordLoginAttemptsSinceLastGoodLogin()));

            } else if (Attribute.FAILED_QUESTION_LOGIN_ATTEMPTS_COUNT.equals(attrName)) {
                wsa = new WSAttribute(Attribute.FAILED_QUESTION_LOGIN_ATTEMPTS_COUNT, Integer.valueOf(
                        getFailedQuestionLoginAttemptsCount()));

            } else if (Attribute.FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN.equals(attrName)) {
                wsa = new WSAttribute(Attribute.FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN, Integer.valueOf(
                        getFailedQuestionLoginAttemptsSinceLastGoodLogin()));

            } else if (Attribute.LAST_PASSWORD_UPDATE.equals(attrName)) {
                // Always present; a stored value of 0 yields the epoch date rather than no
                // attribute.
                wsa = new WSAttribute(Attribute.LAST_PASSWORD_UPDATE, new Date(getLastPasswordUpdate()));

            } else if (Attribute.LAST_AUDITOR_SCAN.equals(attrName)) {
                Date lastAuditorScan = getLastAuditorScan();
                if (lastAuditorScan != null) {
                    wsa = new WSAttribute(Attribute.LAST_AUDITOR_SCAN, getLastAuditorScan());
                }

            } else if (Attribute.SUMMARY_PROVISIONING_LEVEL.equals(attrName)) {
                wsa = getSummaryProvisioningLevel();

            } else if (Attribute.SUMMARY_RESOURCES.equals(attrName)) {
                int numResourceInfos = Util.length(_resourceInfo);
                for (int i = 0; i < numResourceInfos; i++) {
                    ResourceInfo resourceInfo = _resourceInfo[i];
                    // Only resource infos whose account is created count, so forceProvisioned
                    // changes what this summary lists.
                    if (resourceInfo.isAccountCreated()) {
                        ObjectRef resoRef = resourceInfo.getResourceRef();
                        if (resoRef != null) {
                            String resoId = resoRef.getId();
                            // Duplicates are skipped ignoring case. wsa is created lazily, so null
                            // is returned when no created account has a resource id.
                            if ((Util.length(resoId) > 0) && ((wsa == null) || !(wsa.containsIgnoreCase(resoId)))) {
                                if (wsa == null) {
                                    wsa = new WSAttribute(Attribute.SUMMARY_RESOURCES);
                                }
                                wsa.add(resoId.intern());
                            }
                        }
                    }
                }

            } else if (Attribute.USER_RESOURCES.equals(attrName) ||
                    Attribute.RESOURCE_ACCOUNT_IDS.equals(attrName) ||
                    Attribute.RESOURCE_ACCOUNT_GUIDS.equals(attrName) || Attribute.USER_RESOURCE_ASSIGNMENTS.equals(attrName) ||
                    Attribute.RESOURCES_PENDING_MANUAL_CREATE.equals(attrName) ||
                    Attribute.RESOURCES_PENDING_MANUAL_DELETE.equals(attrName) ||
                    Attribute.RESOURCES_PENDING_MANUAL_UPDATE.equals(attrName) ||
                    Attribute.RESOURCES_PENDING_MANUAL_ENABLE.equals(attrName) ||
                    Attribute.RESOURCES_PENDING_MANUAL_DISABLE.equals(attrName)) {
                // Synthesized from the user's resource infos
                wsa = new WSAttribute(attrName);
                ResourceInfo[] resInfos = getResourceInfo();
                int numResInfos = Util.length(resInfos);
                for (int i = 0; i < numResInfos; i++) {
                    ResourceInfo resInfo = resInfos[i];
                    if (resInfo != null) {
                        // Falls back to loading the Resource when the reference does not hold a
                        // usable id.
                        String resoId = getResourceId(resInfo);
                        if (Util.length(resoId) > 0) {
                            if (Attribute.USER_RESOURCE_ASSIGNMENTS.equals(attrName)) {
                                // Values and duplicate checks use the assignment name, so one
                                // resource with different account types can yield several values.
                                resoId = ResourceAssignment.getName(resoId, resInfo.getAccountType());
                            }
                            resoId = resoId.intern();
                            String instanceId = resInfo.getInstanceId(); // Resource Instance Id or null
                            if ((Attribute.USER_RESOURCES.equals(attrName) || Attribute.USER_RESOURCE_ASSIGNMENTS.equals(attrName)) &&
                                    !wsa.containsIgnoreCase(resoId)) {
                                wsa.add(resoId);
                                TRACE.variable4(METHOD, "added resoId", resoId);
                            }
                            if (Attribute.RESOURCE_ACCOUNT_IDS.equals(attrName) ||
                                Attribute.RESOURCE_ACCOUNT_GUIDS.equals(attrName)) {
                                // Values are qualified by the resource instance id when present,
                                // otherwise by the resource id.
                                String qualifier = instanceId != null ?
                                        instanceId : resoId;
                                // RESOURCE_ACCOUNT_IDS adds both the account id and the GUID.
                                // RESOURCE_ACCOUNT_GUIDS adds only the GUID.
                                if (Attribute.RESOURCE_ACCOUNT_IDS.equals(attrName)) {
                                    String accountID = resInfo.getAccountID();
                                    addResAcctIdAttrValue(accountID, qualifier, wsa);
                                }

                                String guid = resInfo.getAccountGUID();
                                addResAcctIdAttrValue(guid, qualifier, wsa);
                            }
                            if (Attribute.RESOURCES_PENDING_MANUAL_CREATE.equals(attrName) &&
                                    "Create".equalsIgnoreCase(resInfo.getPendingManualAction()) &&
                                    !wsa.containsIgnoreCase(resoId)) {
                                // If this user has any pending Create Manual Action on the resource's user account, indicate it.
                                wsa.add(resoId);
                                TRACE.variable4(METHOD, "added resoId", resoId);
                            }
                            if (Attribute.RESOURCES_PENDING_MANUAL_DELETE.equals(attrName) &&
                                    "Delete".equalsIgnoreCase(resInfo.getPendingManualAction()) &&
                                    !wsa.containsIgnoreCase(resoId)) {
                                // If this user has any pending Delete Manual Action on the resource's user account, indicate it.
                                wsa.add(resoId);
                                TRACE.variable4(METHOD, "added resoId", resoId);
                            }
                            if (Attribute.RESOURCES_PENDING_MANUAL_UPDATE.equals(attrName) &&
                                    "Update".equalsIgnoreCase(resInfo.getPendingManualAction()) &&
                                    !wsa.containsIgnoreCase(resoId)) {
                                // If this user has any pending Update Manual Action on the resource's user account, indicate it.
                                wsa.add(resoId);
                                TRACE.variable4(METHOD, "added resoId", resoId);
                            }
                            if (Attribute.RESOURCES_PENDING_MANUAL_ENABLE.equals(attrName) &&
                                    "Enable".equalsIgnoreCase(resInfo.getPendingManualAction()) &&
                                    !wsa.containsIgnoreCase(resoId)) {
                                // If this user has any pending Enable Manual Action on the resource's user account, indicate it.
                                wsa.add(resoId);
                                TRACE.variable4(METHOD, "added resoId", resoId);
                            }
                            if (Attribute.RESOURCES_PENDING_MANUAL_DISABLE.equals(attrName) &&
                                    "Disable".equalsIgnoreCase(resInfo.getPendingManualAction()) &&
                                    !wsa.containsIgnoreCase(resoId)) {
                                // If this user has any pending Disable Manual Action on the resource's user account, indicate it.
                                wsa.add(resoId);
                                TRACE.variable4(METHOD, "added resoId", resoId);
                            }
                        }
                    }
                }
                // An empty result is reported as null, matching the other branches where an absent
                // value gives no attribute.
                if (wsa.size() == 0) {
                    wsa = null;
                }

            } else if (Attribute.IDM_MANAGER.equals(attrName)) {
                String id = getIdmManagerId();
                if (id != null) {
                    wsa = new WSAttribute(Attribute.IDM_MANAGER.getName(), id, Syntax.STRING);
                }

            } else if (Attribute.QUERY_MISSING_IDM_MANAGER.equals(attrName)) {
                String id = getIdmManagerId();
                if (id == null) {
                    id = getIdmManagerName();
                    if (id != null) {
                        // Set only when a manager name exists but no manager id. The "Missing:"
                        // prefix keeps these values apart from real ids.
                        id = "Missing:" + id;
                        wsa = new WSAttribute(Attribute.QUERY_MISSING_IDM_MANAGER.getName(), id, Syntax.STRING);
                    }
                }
            } else if (Attribute.IDM_MANAGER_NAME_NOT_FOUND.equals(attrName)) {
                String name = getIdmManagerName();
                String id = getIdmManagerId();
                // Same condition as the missing-manager query, but the value is the bare name.
                if ((id == null) && (name != null)) {
                    wsa = new WSAttribute(Attribute.IDM_MANAGER_NAME_NOT_FOUND, name);
                }
            } else if (Attribute.ACCOUNT_ID.equals(attrName)) {
                String id = getAccountId();
                if (id != null) {
                    wsa = new WSAttribute(Attribute.ACCOUNT_ID.getName(), id, Syntax.STRING);
                }

            } else {
                // Look in the extended attributes first (returning a copy),
                // then fall back to the superclass.
                WSAttribute extAttr = _attributes.get(attrName);
                // Extended attributes shadow superclass attributes of the same name.
                if (extAttr != null) {
                    wsa = new WSAttribute(extAttr);
                }

                if (wsa == null) {
                    wsa = super.getAttributeValues(attrName);
                }
            }
        }

        return wsa;
    }

    // Adds the user's password, password history, security answers and
    // resource passwords to the encrypted values collected by the superclass.
    @Override
    public List getEncryptedValues() {

        // Start with the encrypted values collected by the superclass.

        List evals = super.getEncryptedValues();
        EncryptedData eval = null;

        // Password and password history
        eval = getPassword();
        if (eval != null) {
            evals.add(eval);
        }

        List pwdhis = this.getPasswordHistory();
        if (pwdhis != null) {
            evals.addAll(pwdhis);
        }

        // answers
        Answer[] answers = this.getAnswers();
        for ( int i=0; (answers != null) && (i < answers.length); i++ ) {
            evals.add(answers[i].getAnswer());
        }

        // resource passwords
        ResourceInfo ri[] = this.getResourceInfo();
        for ( int i=0; (ri != null) && (i < ri.length); i++ ) {
            evals.add(ri[i].getPassword());
        }

        return evals;
    }

    /**
     * Builds an array of conditions for finding users by a particular resource.
     * @param r the resource
     *
     * @return an array of conditions
     */
    public static AttributeCondition[] withResource(Resource r) {
        // One equality condition on the user resources attribute; r must be non-null.
        return new AttributeCondition[] { new AttributeCondition(Attribute.USER_RESOURCES,
                AttributeCondition.Operator.EQ, r.getId()) };
    }

    /**
     * Builds an array of conditions for finding users having any of the
     * resources in a given list.
     *
     * @param resoIdList
     *            the list of resource IDs (String) or resources
     *
     * @return an array of conditions
     *
     * @throws InvalidArgument
     *             if not given a list or the items of the list are neither
     *             resource ID strings nor resources.
     */
    public static AttributeCondition[] withAnyListedResource(List resoIdList) throws InvalidArgument {

        // The list could be anything. Ensure that the list only contains IDs.
        AttributeCondition[] attrConds = null;

        // A null or empty list is rejected rather than producing a condition that matches nothing.
        if (resoIdList == null || resoIdList.size() == 0) {
            throw new InvalidArgument("Input list is required");
        }

        // See if it's already a list of IDs.
        boolean containsIds = true;
        for ( int i = 0; i < resoIdList.size(); i++ ) {
            Object o = resoIdList.get(i);
            // The whole list is checked. If every item is already an id string, the caller's list
            // is used unchanged.
            if ( !(( o instanceof String ) && isId((String)o)) ) {
                containsIds = false;
            }
        }
        if (!containsIds) {
            // Copied before items are replaced, so the caller's list is never modified.
            resoIdList = new ArrayList(resoIdList);
            for ( int i = 0; i < resoIdList.size(); i++ ) {
                Object o = resoIdList.get(i);
                String id = null;

                // Resources contribute their id. Any other item is turned into a string and must
                // pass isId, or the call fails naming its index.
                if (o instanceof Resource)
                    id = ((Resource)o).getId();
                else {
                    // Try to make it a string ID.
                    id = Util.toString(o);
                    if (!isId(id)) {
                        throw new InvalidArgument("Cannot coerce item "
                                + i + " to an ID.");
                    }
                }
                resoIdList.set(i, id);
            }
        }
        attrConds = new AttributeCondition[] { new AttributeCondition(Attribute.USER_RESOURCES,
                AttributeCondition.Operator.IN, resoIdList) };
        return attrConds;
    }

    private String getResourceId(ResourceInfo resInfo) {
        // Assumes resInfo is not null
        String resoId = null;
        ObjectRef resoRef = resInfo.getResourceRef();
        if (resoRef != null) {
            resoId = resoRef.getId();
        }
        // If the reference id is not an id and loading fails, the failure is printed and the
        // reference id is returned as it was, possibly null.
        if (!isId(resoId)) {
            try {
                Resource resource = resInfo.getResource();
                if (resource != null) {
                    resoId = resource.getId();
                }
            } catch (GarrefenException ex) {
                println(ex);
                // The stack trace is printed only when tracing is on.
                if (_trace) {
                    println( Util.stackToString(ex) );
                }
            }
        }
        return resoId;
    }

    /**
     * Reads the user's resource info array directly rather than through getResourceInfo.
     */
    protected static int getDisabledLevel(WSUser user) {
        int level = 0;
        int resDisabledCnt = 0;

        // Determine the appropriate summary disabled level: 2 if all resources are
        // disabled, otherwise 1 if one or more of the resources is disabled, else 0.

        if ((user._resourceInfo != null) && (user._resourceInfo.length > 0)) {
            for (int j = 0; j < user._resourceInfo.length; j++) {
                if (user._resourceInfo[j].isDisabled()) {
                    level = 1;
                    resDisabledCnt++;
                }
            }
        }

        // Level 2 only when every entry is disabled. For example, 1 of 3 disabled gives 1, 3 of 3
        // gives 2, and none or an empty array gives 0. Every array entry must be non-null, since
        // isDisabled is called on each.
        if ((resDisabledCnt > 0) && (user._resourceInfo != null) && (user._resourceInfo.length == resDisabledCnt)) {
            level = 2;
        }

        return level;
    }

    public static void resolveSummaryAttributes(ObjectCache cache, WSAttributes attrs) throws GarrefenException {
        PersistentObject.resolveSummaryAttributes(cache, attrs);
        // The superclass summary attributes are resolved first, then the id-valued attributes of a
        // user are turned into names using the matching object type.
        resolveIdsToNames(cache, Attribute.ROLE.toString(), Type.ROLE, attrs);
        resolveIdsToNames(cache, Attribute.ASSIGNED_ROLES.toString(), Type.ROLE, attrs);
        resolveIdsToNames(cache, Attribute.SUMMARY_RESOURCES.toString(), Type.RESOURCE, attrs);
        resolveIdsToNames(cache, Attribute.IDM_MANAGER.toString(), Type.USER, attrs);
        resolveIdsToNames(cache, Attribute.ADMIN_ROLES.toString(), Type.ADMIN_ROLE, attrs);
    }

    public static Type[] getSummaryAttributeTypes() {
        return _referencedTypes;
    }

    @SuppressWarnings("deprecation")
    public final void forceProvisioned(boolean on) {
        if (_resourceInfo != null) {
            for (int j = 0; j < _resourceInfo.length; j++) {
                // Sets the account-created flag on every resource info; entries must be non-null.
                _resourceInfo[j].setAccountCreated(on);
            }
        }
    }

    /**
     * Returns the accounts answers for the resources for which this account
     * object was/is a member of.
     *
     * @return all the accounts answers.
     */
    public Answer[] getAnswers() {
        return this._answers;
    }

    /**
     * Returns the accounts answers for the resources for which this account
     * object was/is a member of, and the answers have a corresponding supplied
     * question.
     *
     * @return the accounts answers for the resources for which this account
     *         object was/is a member of.
     */
    public Answer[] getSuppliedQuestionAnswers() {
        // Returns an empty array, never null, unlike getAnswers(String), which returns null when
        // nothing matches.
        Answer[] suppliedQuestionAnswers = new Answer[0];
        Answer[] answers = this.getAnswers();
        if (answers != null) {
            List suppliedQuestionList = new ArrayList();
            for ( int i = 0; i < answers.length; i++ ) {
                Answer answer = answers[i];
                if (answer.getSuppliedQuestion() != null) {
                    suppliedQuestionList.add(answer);
                }
            }
            suppliedQuestionAnswers = (Answer[]) suppliedQuestionList.toArray(suppliedQuestionAnswers);
        }
        return suppliedQuestionAnswers;
    }

    /**
     * Method used to set all the accounts answers for the resources for which
     * this account object was/is a member of.
     *
     * @param answers the answers
     *
     */
    @SuppressWarnings("deprecation")
    public void setAnswers(Answer[] answers) {
        this._answers = answers;
    }

    /**
     * Returns the accounts answers for the resources for which this account
     * object was/is a member of, and the answers are for the specified login
     * interface.
     *
     * @param loginInterface
     *            the login interface
     *
     * @return the accounts answers for the login interface, or null if none.
     */
    public Answer[] getAnswers(String loginInterface) {
        Answer[] loginInterfaceAnswers = null;
        List loginInterfaceAnswerList = null;
        Answer[] answers = this.getAnswers();
        if ((answers != null) && (answers.length > 0)) {
            for ( int i = 0; i < answers.length; i++ ) {
                Answer answer = answers[i];
                // loginInterface must be non-null. Answers are matched by exact, case-sensitive
                // equality.
                if (loginInterface.equals(answer.getLoginInterface())) {
                    if (loginInterfaceAnswerList == null) {
                        // Create list only if there are answers for the
                        // login interface.
                        loginInterfaceAnswerList = new ArrayList();
                    }
                    loginInterfaceAnswerList.add(answer);
                } else if (answer.getLoginInterface() == null) {
                    // Answers stored without a login interface are returned
                    // for the all-interfaces display name.
                    if (loginInterface.equals("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES")) {
                        if (loginInterfaceAnswerList == null) {
                            // Create list only if there are answers for the
                            // login interface.
                            loginInterfaceAnswerList = new ArrayList();
                        }
                        loginInterfaceAnswerList.add(answer);
                    }
                }
            }
        }
        // Callers get null rather than an empty array when no answer matches.
        if ((loginInterfaceAnswerList != null) && (loginInterfaceAnswerList.size() > 0)) {
            loginInterfaceAnswers = (Answer[]) loginInterfaceAnswerList.toArray(new Answer[loginInterfaceAnswerList.size()]);
        }
        return loginInterfaceAnswers;
    }

    /**
     * Returns the accounts answers for the resources for which this account
     * object was/is a member of, and the answers are for the specified login
     * interface and the answers have a corresponding supplied question.
     *
     * @param loginInterface
     *            the login interface
     *
     * @return the accounts answers for the resources for which this account
     *         object was/is a member of.
     */
    public Answer[] getSuppliedQuestionAnswers(String loginInterface) {
        Answer[] suppliedQuestionAnswers = new Answer[0];
        Answer[] allAnswers = this.getAnswers(loginInterface);
        if (allAnswers != null) {
            // Sized for the case where every answer has a supplied question.
            List suppliedQuestions = new ArrayList(allAnswers.length);
            for ( int i = 0; i < allAnswers.length; i++ ) {
                Answer answer = allAnswers[i];
                if (answer.getSuppliedQuestion() != null) {
                    suppliedQuestions.add(answer);
                }
            }
            suppliedQuestionAnswers = (Answer[]) suppliedQuestions.toArray(suppliedQuestionAnswers);
        }
        return suppliedQuestionAnswers;
    }

    /**
     * Clears all the accounts answers for the resources for which this account
     * object was/is a member of.
     */
    public void clearAnswers() {
        this._answers = null;
    }

    /**
     * Clears all accounts answers for the specified interface for which this
     * account object was/is a member of. Answers without a supplied question
     * are removed; answers with a supplied question keep the question and
     * have only their answer cleared. Note that this method can only be used
     * to clear answers that have a corresponding interface; use
     * "clearAnswers()" to clear all answers.
     *
     * @param loginInterface
     *            the login interface
     */
    public void clearAnswers(String loginInterface) {
        Answer[] answers = this.getAnswers();
        if ((answers != null) && (answers.length > 0)) {
            for ( int i = 0; i < answers.length; i++ ) {
                Answer answer = answers[i];
                // removeAnswer swaps _answers for a new array, but this loop walks the local
                // snapshot, so removals do not shift the iteration.
                if (loginInterface.equals(answer.getLoginInterface())) {
                    // Answers without a supplied question are dropped entirely. Those with one
                    // keep their entry and lose only the answer value.
                    if (answer.getSuppliedQuestion() == null) {
                        this.removeAnswer(answer.getQuestionId());
                    } else {
                        answer.setAnswer(null);
                    }
                }
            }
        }
    }

    public Answer getAnswer(String id) {
        Answer a = null;
        if (_answers != null) {
            for ( int i = 0; i < _answers.length; i++ ) {
                // The first answer with this question id wins. A null id never matches, and every
                // stored answer needs a non-null question id.
                if (_answers[i].getQuestionId().equals(id)) {
                    a = _answers[i];
                    break;
                }
            }
        }
        return a;
    }

    // The answer text is stored upper-cased and encrypted.
    public void setAnswer(String id, String text, String questionInterface) {
        EncryptedData eda = null;
        if (text != null) {
            // The upper-casing uses the default locale. A null text stores a null answer, clearing
            // any existing one.
            eda = new EncryptedData(text.toUpperCase());
        }

        Answer a = getAnswer(id);
        // For an existing answer only the value changes, and questionInterface is ignored.
        if (a != null) {
            a.setAnswer(eda);
        } else {
            // questionInterface is recorded only when the answer is first created.
            a = new Answer(id, eda, questionInterface);
            addAnswer(a);
        }
    }

    public void setAnswer(String id, EncryptedData eval, String questionInterface) {
        Answer a = getAnswer(id);
        if (a != null) {
            // The encrypted value is stored as given, without the upper-casing done by the text
            // variant.
            a.setAnswer(eval);
        } else {
            a = new Answer(id, eval, questionInterface);
            addAnswer(a);
        }
    }

    /**
     * Remove the Answer object with the given questionId
     * @param  questionId - questionId of Answer to be removed
     * @return Answer object with the given id
     */
    public Answer removeAnswer(String questionId) {

        Answer answer = null;

        // A null id or no answers returns null and leaves _answers untouched.
        if (questionId == null  || _answers == null) {
            return answer;
        }

        ArrayList al = new ArrayList();
        al.addAll(Arrays.asList(_answers));

        int max = al.size();
        for (int i = 0; i < max; i++) {
            Answer a = (Answer) al.get(i);
            if (a.getQuestionId().equals(questionId)) {
                answer = a;
                // Only the first matching answer is removed.
                al.remove(i);
                break;
            }
        }
        // The array is rebuilt even when nothing matched, so _answers is a new array after any
        // non-null call.
        _answers = new Answer[al.size()];
        _answers = (Answer[]) al.toArray(_answers);

        return answer;
    }


    // Add Challenge Response answer to list
    private void addAnswer(Answer answer) {
        // Copy-on-write: a fresh array with the answer appended. A null answer leaves _answers
        // untouched.
        if (answer != null) {
            ArrayList al = new ArrayList();
            if (_answers != null) {
                al.addAll(Arrays.asList(_answers));
            }
            al.add(answer);
            _answers =
                    (Answer[]) al.toArray(new Answer[al.size()]);
        }
    }

    /**
     * Find the ResourceInfo object matching the given one on the same
     * resource, by GUID, accountId or tempId. If there is no exact match,
     * a looser alternate match is returned; if the given one has none of
     * these ids, the primary (or first) ResourceInfo for the resource.
     */

    public synchronized ResourceInfo getResourceInfo(ResourceInfo src,
                                                     boolean caseInsensitive) {

        // Matching order: the very same object wins at once, then other resources are skipped,
        // then the source's GUID, else its accountId, else its tempId picks the rule. An exact
        // match ends the search. A looser match only becomes the alternate, and a later alternate
        // overwrites an earlier one. A destination whose GUID differs from a set source GUID is
        // never matched.
        ResourceInfo found = null;

        if ((_resourceInfo != null) && (src != null)) {

            ResourceInfo alternate = null;
            ResourceInfo primary = null;

            String srcGUID = src.getAccountGUID();
            String srcAccountId = src.getAccountId();
            String srcTempId = src.getTempId();

            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];

                // Fast case: compare memory addresses.
                if (info == src) {
                    found = info;
                    break;
                }

                if (!src.isResourceEqual(info)) {
                    // Not for this resource.
                    continue;
                }

                // If the source has a GUID, a matching GUID is a match.
                // A destination without a GUID can only be an alternate.
                if (srcGUID != null) {
                    String destGUID = info.getAccountGUID();
                    if (srcGUID.equals(destGUID)) {
                        found = info;
                        break;
                    } else if (destGUID == null) {

                        // if this object doesnt have an AccountGUID,
                        // check the accountId
                        String destAccountId = info.getAccountId();
                        // If this object doesnt have an AccountID, look
                        // for the tempID
                        if (destAccountId == null) {
                            String destTempId = info.getTempId();

                            if (destTempId != null) {
                                if (destTempId.equals(srcTempId)) {
                                    alternate = info;
                                }
                            }
                        }
                        // Found AccountID, check 'em
                        else {
                            if (destAccountId.equals(srcAccountId)) {
                                alternate = info;
                            }
                        }
                    }
                } else if (srcAccountId != null) {
                    String destAccountId = info.getAccountId();

                    // caseInsensitive affects only this accountId comparison, and only when the
                    // source has no GUID.
                    if (caseInsensitive) {
                        if (srcAccountId.equalsIgnoreCase(destAccountId)) {
                            found = info;
                            break;
                        }
                    } else {
                        if (srcAccountId.equals(destAccountId)) {
                            found = info;
                            break;
                        }
                    }
                    // A destination that has an accountId or GUID not matching the source is
                    // ignored. Only one with neither can match loosely, by tempId.
                    if ((destAccountId == null) &&
                         (info.getAccountGUID() == null)) {
                        String destTempId = info.getTempId();

                            /**
                             * if the destination has NO AccoutID and NO GUID,
                             *   search for a Temp ID
                             */

                        if (destTempId != null) {
                            if (destTempId.equals(srcTempId)) {
                                alternate = info;
                            }
                        }
                    }
                } else if (srcTempId != null) {

                    // No AccountID, check for a tempID
                    String destTempId = info.getTempId();

                    if (srcTempId.equals(destTempId)) {
                        found = info;
                        break;
                    }


                } else {
                    // The source carries no ids at all. The first info on the resource is kept
                    // unless a later one is primary, so the last primary one wins.
                    // getPrimaryResourceInfo instead returns the first primary.
                    if ((primary == null) || info.isPrimary()) {
                        primary = info;
                    }
                }
            }

            // Precedence is exact match, then the last alternate, then the primary. Null is
            // returned when the array or src is null, or when nothing on the resource qualifies.
            if (found == null) {
                if (alternate != null) {
                    found = alternate;
                } else {
                    found = primary;
                }
            }
        }

        return found;
    }

    public synchronized ResourceInfo getResourceInfo(ResourceInfo src) {
        return getResourceInfo(src, false);
    }

    public synchronized List getResourceInfos(String resName) {
        // Returns null, not an empty list, when nothing matches. PersistentObject.isId decides
        // whether resName is compared against the ref's id or its name.
        List infos = null;
         if (_resourceInfo != null) {
             for (int i = 0; i < _resourceInfo.length; i++) {
                 ResourceInfo info = _resourceInfo[i];
                 ObjectRef ref = info.getResourceRef();
                 String id = null;
                 if (ref != null) {
                     if (PersistentObject.isId(resName)) {
                         id = ref.getId();
                     } else {
                         id = ref.getName();
                     }

                     if (id == null) {
                        System.out.println("WARNING: ResourceInfo object " +
                                "with no id.");
                     } else if (id.equals(resName)) {
                        if (infos == null) infos = new ArrayList();
                        infos.add(info);
                     }
                 }
             }
         }
         return infos;
    }


    public synchronized List getResourceInfos(Resource res) {
        List infos = null;
        if (_resourceInfo != null) {
            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];
                ObjectRef ref = info.getResourceRef();
                if (ref != null) {
                    // Ids are compared when both sides have one, else names when both have one. A
                    // ref that has an id while res has none falls through to the name test. res
                    // must not be null.
                    if (res.getId() != null && ref.getId() != null) {
                        if (res.getId().equals(ref.getId())) {
                            if (infos == null) infos = new ArrayList();
                            infos.add(info);
                        }
                    } else if (res.getName() != null && ref.getName() != null){
                        if (res.getName().equals(ref.getName())) {
                            if (infos == null) infos = new ArrayList();
                            infos.add(info);
                        }
                    } else {
                        System.out.println("WARNING: Incomparable " +
                                "combination of Resource and ResourceInfo.");
                    }
                }
            }
        }
        return infos;
    }


    public ResourceInfo getResourceInfo(String resName) {
        List infos = getResourceInfos(resName);
        return getPrimaryResourceInfo(infos);
    }


    // Of all the ResourceInfos known for a given Resource,
    // return the primary one.
    private ResourceInfo getPrimaryResourceInfo(List infos) {
        // Returns the first primary entry, else the first entry, else null for a null or empty
        // list.
        ResourceInfo primary = null;

            // look for a primary one.  If not, then we will return
            // the first one we find
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ResourceInfo info = (ResourceInfo)infos.get(i);
                if (primary == null) {
                    primary = info;
                }
                if (info.isPrimary()) {
                    return info;
                }
            }
        }
        return primary;
    }

    public synchronized ResourceInfo getResourceInfo(Resource res) {
        List infos = getResourceInfos(res);
        return getPrimaryResourceInfo(infos);
    }


    private ResourceInfo getResourceInfo(List infos, String accountId) {

        ResourceInfo found = null;

        // A null accountId means "the primary one". Otherwise the accountId comparison is exact
        // and case sensitive, and null is returned when nothing matches.
        if (accountId == null) {
            found = getPrimaryResourceInfo(infos);
        } else if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ResourceInfo info = (ResourceInfo)infos.get(i);
                info.getAccountId();
                if (accountId.equals(info.getAccountId())) {
                    found = info;
                    break;
                }
            }
        }
        return found;
    }

    public ResourceInfo getResourceInfo(String resname, String accountId) {
        return getResourceInfo(getResourceInfos(resname), accountId);
    }

    public ResourceInfo getResourceInfo(Resource resource,
                                        String accountId) {
        return getResourceInfo(getResourceInfos(resource), accountId);
    }


    public String getAccountId(Resource r) {

        String accountId = null;
        ResourceInfo resoInfo = null;

        if (r != null) {
            resoInfo = getResourceInfo(r);
        }

        if (resoInfo != null) {
            accountId = resoInfo.getAccountID();
        }

        return accountId;
    }

    public ResourceInfo[] getResourceInfo() {
        // This returns the internal array itself, so writes to its elements change this user.
        return _resourceInfo;
    }

    public synchronized List<ResourceInfo> getResourceInfos() {
        if (_resourceInfo != null) {
            // Arrays.asList gives a fixed-size view backed by the internal array. set() writes
            // through, while add and remove throw UnsupportedOperationException.
            return Arrays.asList(_resourceInfo);
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Add a ResourceInfo object to the set already present for this user.
     * An existing ResourceInfo with the same identity (as defined by
     * ResourceInfo.isIdentityEqual()) is replaced.
     */
    public synchronized void addResourceInfo(ResourceInfo info) {

        // The owner must be set before the call below, because the guard checks the owner's cache.
        // A GarrefenException from the lookup does not stop the add.
        info.setOwner(this);
        try {
            if (info.getOwner() != null && info.getOwner().getCache() != null) {
                info.getResource();
            }
        } catch (GarrefenException e) {
        }
        ArrayList al = new ArrayList();

        if (_resourceInfo != null) {
            al.addAll(Arrays.asList(_resourceInfo));

            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo oldinfo = _resourceInfo[i];
                if (info.isIdentityEqual(oldinfo)) {

                    // replaced by the new one added below
                    al.remove(i);
                    break;
                }
            }
        }
        al.add(info);
        // A new array is always built, so an array returned earlier by getResourceInfo() is not
        // changed by later adds or removes.
        _resourceInfo = (ResourceInfo[]) al.toArray(new ResourceInfo[al.size()]);
    }

    public synchronized void removeResourceInfo(ResourceInfo info) {

        if (info != null) {
            ArrayList al = new ArrayList();

            if (_resourceInfo != null) {
                al.addAll(Arrays.asList(_resourceInfo));
            }

            // Lookup is by equals(). When nothing matches, only a message is printed and the
            // remaining entries are kept.
            int index = al.indexOf(info);

            if (index == -1) {
                System.out.println("equals() doesn't work on ResourceInfo!");
            } else {
                al.remove(index);
            }

            if (al.size() > 0) {
                _resourceInfo = (ResourceInfo[]) al.toArray(new ResourceInfo[al.size()]);
            } else {
                // With no entries left the field goes back to null, the "none" state all getters
                // test for.
                _resourceInfo = null;
            }
        }
    }
    /**
     * Remove ResourceInfo (if any) giving the Resource name or id.
     */
    public synchronized void removeResourceInfo(String id) {
        List infos = getResourceInfos(id);
        if (infos != null) {
            // infos is a separate list, so removing from the internal array while looping over it
            // does not skip entries.
            for (int i = 0; i < infos.size(); i++) {
                ResourceInfo info = (ResourceInfo)infos.get(i);
                removeResourceInfo(info);
            }
        }
    }

    public void setResourceInfo(ResourceInfo[] infos) {
        // The array is adopted as given, not copied, and each element gets this user as owner. A
        // null element would throw here.
        _resourceInfo = infos;
        if (_resourceInfo != null) {
            for (int i = 0; i < _resourceInfo.length; i++) {
                _resourceInfo[i].setOwner(this);
            }
        }
    }


    public void clearResourceInfo() {
        setResourceInfo(null);
    }

    public boolean generateTemporaryIds() {
        boolean changes = false;

        if (_resourceInfo != null) {
            // There is no early exit, so every entry gets the chance to generate its temp id. The
            // result is true if any of them did.
            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];
                if (info.generateTempId()) {
                    changes = true;
                }
            }
        }

        return changes;
    }


    //
    // Resource Identities
    //

    public ResourceIdentity[] getResourceIdentities() {
        return _resourceIdentities;
    }

    public void clearResourceIdentities() {
        _resourceIdentities = null;
    }

    public ResourceIdentity getResourceIdentity(String name) {
        ResourceIdentity rid = null;
        if (_resourceIdentities != null) {
            // The first identity whose ref id or name equals name is returned.
            // PersistentObject.isId picks which of the two is compared.
            for (int i = 0; i < _resourceIdentities.length; i++) {
                ObjectRef ref = _resourceIdentities[i].getResourceRef();
                String id = null;

                if (ref != null) {
                    if (PersistentObject.isId(name)) {
                        id = ref.getId();
                    }
                    else {
                        id = ref.getName();
                    }

                    if (id != null) {
                        if (id.equals(name)) {
                            rid = _resourceIdentities[i];
                            break;
                        }
                    }
                }
            }
        }
        return rid;
    }

    public ResourceIdentity getResourceIdentity(Resource res) {
        ResourceIdentity rid = null;
        if (_resourceIdentities != null) {
            for (int i = 0; i < _resourceIdentities.length; i++) {
                ObjectRef ref = _resourceIdentities[i].getResourceRef();
                if (ref != null) {
                    // Same comparison rule as getResourceInfos(Resource), but the first match is
                    // returned. res must not be null.
                    if (res.getId() != null && ref.getId() != null) {
                        if (res.getId().equals(ref.getId())) {
                            rid = _resourceIdentities[i];
                            break;
                        }
                    } else if (res.getName() != null &&
                                                   ref.getName() != null) {
                        if (res.getName().equals(ref.getName())) {
                            rid = _resourceIdentities[i];
                            break;
                        }
                    }
                }
            }
        }
        return rid;
    }

    public void addResourceIdentity(ResourceIdentity rid) {

        ArrayList al = new ArrayList();

        if (_resourceIdentities != null) {
            al.addAll(Arrays.asList(_resourceIdentities));
        }

        // No duplicate check is made, and a null rid is appended as it is.
        al.add(rid);
        _resourceIdentities =
                (ResourceIdentity[]) al.toArray(new ResourceIdentity[al.size()]);
    }

    public void removeResourceIdentity(ResourceIdentity rid) {
        if (rid != null) {
            ArrayList al = new ArrayList();

            if (_resourceIdentities != null) {
                al.addAll(Arrays.asList(_resourceIdentities));
            }

            int index = al.indexOf(rid);

            if (index != -1) {
                al.remove(index);
            }
            // Unlike removeResourceInfo, this leaves an empty array rather than null when the last
            // identity is removed.
            _resourceIdentities =
                    (ResourceIdentity[]) al.toArray(new ResourceIdentity[al.size()]);
        }
    }

    /**
     * Get the attributes of this user as a regular HashMap.
     * @param convertAttrValuesToStrings if true, then the values of non-inbuilt
     *      attributes are converted to Strings via Util.convertValueToString().
     *      WARNING!  Use of this option should be confined almost exclusively
     *      to reports, CSV file generation, etc.
     * @return the attributes of this user as a regular HashMap
     * @throws GarrefenException if the role names cannot be read
     */
    public HashMap toHashMap(boolean convertAttrValuesToStrings) throws GarrefenException {
        HashMap map = new HashMap();

        WSAttributes wsAttrs = getWSAttributes();
        if ( wsAttrs != null ) {
            WSAttribute attrs[] = wsAttrs.getAll();
            for (int i = 0; i < attrs.length; i++) {
                WSAttribute attr = attrs[i];
                if ( attr != null ) {
                    String attrName = attr.getName();
                    if ( attrName != null ) {
                        AttributeValues attrVals = attr.getAttrValues();
                        Object attrVal = null;
                        int numVals = 0;
                    
                        if ( attrVals != null ) {
                            numVals = attrVals.size();
                        }
                        // Several values become an ArrayList and one value becomes a scalar. An
                        // attribute with no values is left out of the map.
                        if ( numVals > 1 ) { 
                            ArrayList al = new ArrayList();
                            for (int j = 0; j < numVals; j++) {
                                if ( convertAttrValuesToStrings ) {
                                    al.add( Util.convertValueToString(attr.getValue(j)) );
                                }
                                else {
                                    al.add( attr.getValue(j) );
                                }
                            }
                            attrVal = al;
                        }
                        else if (numVals == 1) {
                            if ( convertAttrValuesToStrings ) {
                                attrVal = Util.convertValueToString(attr.getValue());
                            }
                            else {
                                attrVal = attr.getValue();
                            }
                        }
                        if ( attrVal != null )
                            map.put(attrName,  attrVal);
                    }
                }
            }
        }

        // The entries below are put after the attributes, so they overwrite any attribute with the
        // same key.
        String value = getName();
        if (value != null) {
            map.put("accountId", value);
        }

        // idmManager: prefer the id, fall back to the name
        String idmManager = getIdmManagerId();
        if (idmManager == null) {
            idmManager = getIdmManagerName();
        }
        if (idmManager != null) {
            map.put(Attribute.IDM_MANAGER.getName(), idmManager);
        }

        EncryptedData passValue = getPassword();
        if (passValue != null) {
            // Both keys hold the same EncryptedData object.
            map.put("password", passValue);
            map.put("confirmpassword", passValue);
        }

        value = getEmail();
        if (value != null) {
            map.put("email", value);
        }

        // Add a 'role' entry for a single role and a 'roles' entry
        // with all roles.
        List names = getRoleNames();
        if (names != null && names.size() > 0) {
            // 'role' is added only when there is exactly one role, while 'roles' always holds the
            // whole list. With two roles only 'roles' is present.
            if (names.size() == 1)
                map.put(ROLE, names.get(0));    // map.roles returns a List
            map.put(ROLES, names);
        }

        names = getPolicyRefs();
        if ((names != null) && (names.size() > 0)) {
            map.put("policies", ObjectRef.getObjectNames(names));
        }

        value = null;
        ObjectGroup[] oGroups = null;
        try {
            // The organization is the first member group, and only when a cache is present. Any
            // error while reading the groups leaves it out.
            if (_cache != null)
                oGroups = getMemberObjectGroups();
        }
        catch (Throwable th) { /* Ignore */ }
        ObjectGroup oGroup = null;

        if ((oGroups != null) && (oGroups.length > 0))
            oGroup = oGroups[0];
        if (oGroup != null)
            value = oGroup.getName();
        if (value != null) {
            map.put("organization", value);
        }

        //correlation key
        value = getCorrelationKey();
        if (value != null) {
            map.put(CORRELATION_KEY, value);
        }

        value = null;
        Date passwordExpiry = getPasswordExpiry();
        if (passwordExpiry != null) {
            value = passwordExpiry.toString();
        }
        if (value != null) {
            map.put("passwordExpiration", value);
        }

        // put private resource and application names in the map
        List services = getPrivateServiceRefs();
        if (services != null) {
            ArrayList privResList = new ArrayList();
            ArrayList privAppList = new ArrayList();
            for (int i = 0; i < services.size(); i++) {
                ObjectRef ref = (ObjectRef)services.get(i);
                if (ref != null) {
                    if (ref.getType() == Type.RESOURCE) {
                        String name = ref.getName();
                        if (name != null) {
                            privResList.add(name);
                        }
                    }
                    else
                    if (ref.getType() == Type.APPLICATION) {
                        String name = ref.getName();
                        if (name != null) {
                            privAppList.add(name);
                        }
                    }
                }
            }
            // Each list is added only when it is non-empty.
            if ( privResList.size() > 0 )
                map.put( "resources", privResList );
            if ( privAppList.size() > 0 )
                map.put( "applications", privAppList );
        }
        Answer[] answers = getAnswers();
        if ( answers != null ) {
            for (int i = 0; i < answers.length; i++) {
                String questionId = answers[i].getQuestionId();
                EncryptedData answer = answers[i].getAnswer();
                // Answers are keyed by question id, so a later answer with the same id replaces an
                // earlier one. A null answer is still put.
                if ( questionId != null )
                    map.put( questionId, answer );
            }
         }
        return map;
    }


    public void fromMap(Map map, boolean checkRequiredAttributes)
            throws GarrefenException {
        // A null or empty map returns without changing anything, even when checkRequiredAttributes
        // is true.
        if (map == null || map.isEmpty())
            return;

        // inbuilt attributes
        Attribute[] userAttrDefs = getInbuiltAttrs();
        if (userAttrDefs != null) {
            for (int i = 0; i < userAttrDefs.length; i++) {
                Attribute def = userAttrDefs[i];
                String name = def.getName();
                String type = def.getType();

                Object value = map.get(name);
                if (value == null && checkRequiredAttributes) {
                    // accountId, password and email are not required here
                    if (!Attribute.ACCOUNT_ID.equals(name)
                            && !Attribute.PASSWORD.equals(name)
                            && !Attribute.EMAIL.equals(name)) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("Required user attribute '");
                        sb.append(name);
                        sb.append("' not found.");
                        throw new GarrefenException(sb.toString());
                    }
                }
                if (value != null) {
                    if (Attribute.ACCOUNT_ID.equals(name))
                        setName(value.toString());
                    else if (Attribute.PASSWORD.equals(name)) {
                        // An EncryptedData is kept as it is. Any other value is set through its
                        // string form.
                        if (value instanceof EncryptedData)
                            setPassword((EncryptedData) value);
                        else
                            setPassword(value.toString());
                    } else {
                        WSAttribute att = new WSAttribute(name, value,
                                                                 type);
                        putAttribute(att);
                    }
                }
            }
        }

        // The organization defaults to "Top".
        String groupName = (String) map.get("organization");
        // This needs _cache to be set. The member groups are replaced by this single group.
        if (groupName == null) groupName = "Top";
        ObjectGroup group = (ObjectGroup)
                _cache.getObject(Type.OBJECT_GROUP,
                                           groupName);

        setMemberObjectGroupRefs(null);
        addMemberObjectGroup(group);

        // Assign roles; a single 'role' entry overrides a single-element
        // 'roles' list.
        List roleNames = (List) map.get(ROLES);

        // The 'roles' entry must be a List and 'role' a String. When both are present and 'roles'
        // has one element, set(0) changes the caller's list in place.
        if (roleNames == null || roleNames.size() == 1) {
            String roleName = (String) map.get(ROLE);

            if (roleName != null) {
                if (roleNames == null) {
                    roleNames = new ArrayList(1);
                    roleNames.add(roleName);
                } else
                    roleNames.set(0, roleName);
            }
        }

        // remember the roles and the resources we processed
        Role[] roles = null;
        Resource[] resources = null;

        if (roleNames != null && roleNames.size() > 0) {
            roles = new Role[roleNames.size()];

            List resourceList = new ArrayList();

            // Add each role and collect the resources of all roles
            for (int i = 0; i < roleNames.size(); i++) {
                roles[i] = (Role) _cache.getObject(Type.ROLE,
                                                   (String) roleNames.get(i));
                // An unknown role throws, but roles earlier in the list have already been added to
                // this user.
                if (roles[i] == null) {
                    String msg = "Unknown role name " +
                                (String) roleNames.get(i) + ".";
                    throw new GarrefenException(msg);
                }
                addRole(roles[i]);

                // get all the resources for the role and add to accumulator
                Resource[] roleRes = roles[i].getResources();

                if (roleRes != null)
                    resourceList.addAll(Arrays.asList(roleRes));
            }

            // A resource shared by several roles is handled once in the account attribute loop
            // below.
            Util.removeDuplicates(resourceList);
            resources = (Resource[]) resourceList.toArray(new Resource[0]);
        }

        // restore private resources of this account.  note that the restored
        // resources may or may not be those assigned via role
        _privateServices = null;
        restorePrivateServices(map.get("resources"), Type.RESOURCE);
        restorePrivateServices(map.get("applications"), Type.APPLICATION);

        // setup account attributes of the role resources if not already
        // present, using the map value or the default
        if (resources != null) {
            for (int i = 0; i < resources.length; i++) {
                Resource r = resources[i];
                AccountAttributeType[] types = r.getAccountAttributeTypes();

                if (types != null) {
                    for (int j = 0; j < types.length; j++) {
                        AccountAttributeType t = types[j];
                        String name = t.getName();
                        t.getSyntax();

                        // An attribute already set, for example by the inbuilt loop above, is
                        // kept. Otherwise the map value wins over the type's default, and the
                        // required check applies only when both are null.
                        if (name != null && getAttribute(name) == null) {
                            Object dflt = t.getValue();
                            Object value = map.get(name);
                            if (value == null && dflt != null)
                                value = dflt;

                            if (value == null && checkRequiredAttributes &&
                                t.getRequired()) {
                                String msg = "Account attribute " +
                                        name + " is required by resource " + 
                                        r.getName() + " but not found.";
                                throw new GarrefenException(msg);
                            }

                            if ( value != null ) {
                                setWSAttribute( name, value );
                            }
                        }
                    }
                }
            }
        }

        // Add any leftover non-null values on the map that are not yet
        // set as attributes.
        Iterator i = map.entrySet().iterator();
        java.util.Map.Entry entry = null;
        WSAttribute attr = null;
        // This pass does not skip keys handled above, such as organization, roles or resources.
        // Only an existing attribute of the same name stops a key from being stored.
        while (i.hasNext()) {
            entry = (java.util.Map.Entry) i.next();
            if (getAttribute(entry.getKey().toString()) == null) {
                if (entry.getValue() != null) {
                    setWSAttribute( entry.getKey().toString(), 
                                    entry.getValue() );
                }
            }
        }
    }

    private void restorePrivateServices(Object o, Type type) {
        if (o != null) {
            List list = null;
            // A single value is treated as a one-element list. Elements that are not Strings are
            // skipped.
            if (o instanceof List)
                list = (List)o;
            else {
                list = new ArrayList();
                list.add(o);
            }
            for (int i = 0; i < list.size(); i++) {
                o = list.get(i);
                if (o instanceof String) {
                    String name = (String)o;
                    PersistentObject obj = null;
                    try {
                        obj = _cache.getObject(type, name);
                     }
                     catch (Throwable th) { /*ignore */ }

                     // Lookup failures and objects that are not Services are silently skipped.
                     if (obj instanceof Service) {
                        addPrivateService((Service)obj);
                     }
                }
            }
        }
    }

    /**
     * Get the expanded controlled object group references.
     * @return the expanded controlled object group references.
     */
    public List getExpandedControlledObjectGroupRefs() {
        return _expandedControlledObjectGroupRefs;
    }

    protected void setExpandedControlledObjectGroupRefs(List expandedControlledObjectGroupRefs) {
        _expandedControlledObjectGroupRefs = expandedControlledObjectGroupRefs;
    }

    /**
     * Get the expanded administrative group references.
     * @return the expanded administrative group references.
     */
    public List getExpandedAdminGroupRefs() {
        return _expandedAdminGroupRefs;
    }

    protected void setExpandedAdminGroupRefs(List expandedAdminGroupRefs) {
        _expandedAdminGroupRefs = expandedAdminGroupRefs;
    }

    /**
     * Get the date and time of completion of last processing of this user by
     * the Auditor.
     * @return the date and time of completion of last processing of this user
     * by the Auditor.
     */
    public Date getLastAuditorScan() {
        return _lastAuditorScan;
    }

    /**
     * Set the date and time of completion of last processing of this user by
     * the Auditor.
     * @param lastScan the date and time of completion of last processing of
     * this user by the Auditor.
     */
    public void setLastAuditorScan(Date lastScan) {
        _lastAuditorScan = lastScan;
    }

    /**
     * Set the AuditPolicy references from a list of references.
     * @param auditPolicies the list of AuditPolicy references.
     */
    public void setAuditPolicyRefs(List auditPolicies) {
        _auditPolicies = auditPolicies;
    }

    /**
     * Set a single AuditPolicy reference, or clear them if null.
     * @param ref the audit policy.
     */
    public void setAuditPolicyRef(ObjectRef ref) {
        // A non-null ref replaces any existing list with a new one-element list.
        if (ref == null) {
            _auditPolicies = null;
        } else {
            _auditPolicies = new ArrayList();
            _auditPolicies.add(ref);
        }
    }

    
    /**
     * Refs are compared with equals, so adding the same ref twice keeps one entry. The list is
     * created on first use.
     */
    public void addAuditPolicyRef(ObjectRef ref) {
        if (_auditPolicies == null) {
            _auditPolicies = new ArrayList();
        }

        if (!(_auditPolicies.contains(ref))) {
            _auditPolicies.add(ref);
        }
    }

    public List getAuditPolicyRefs() {
        return _auditPolicies;
    }

    /**
     * Returns null, not an empty list, when no audit policy refs exist. The refs are resolved
     * first so getObject returns loaded objects, in the same order as the refs.
     */
    public List getPrivateAuditPolicies() throws GarrefenException {
        List list = getAuditPolicyRefs();
        if (list != null) {
            resolve(list);
            List objects = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                objects.add(((ObjectRef) list.get(i)).getObject());
            }
            return objects;
        }

        return null;
    }

    //--------------------------------------------------------------------------
    //
    // XML Serialization
    //
    //--------------------------------------------------------------------------

    /**
     * Adds the inbuilt attributes (except accountId) and the user's state
     * flags and counters as XML attributes.
     */
    @Override
    protected void addSubclassAttributes(StringBuffer buf) {

        Attribute[] userAttrDefs = getInbuiltAttrs();

        for (int i = 0; i < userAttrDefs.length; i++) {

            String userAttrDefName = userAttrDefs[i].getName();

            /* accountId attribute is skipped here. */
            if (!Attribute.ACCOUNT_ID.equals(userAttrDefName)) {

                WSAttribute attr = _attributes.get(userAttrDefName);

                if (attr != null) {
                    // The password is written only when its first value is an EncryptedData. Any
                    // other value type leaves no password in the XML.
                    if (Attribute.PASSWORD.equals(userAttrDefName)) {
                        Object o = attr.getAttrValues().get(0);
                        if (o instanceof EncryptedData) {
                            EncryptedData pwd = (EncryptedData) o;
                            XmlUtil
                                    .addAttribute(buf, userAttrDefName, pwd
                                            .toString());
                        }
                    } else {
                        XmlUtil.addAttribute(buf, userAttrDefName, attr
                                .getValueAsString());
                    }
                }
            }
        }

        Attribute.addAttribute(buf, Attribute.CORRELATION_KEY, _correlationKey);
        XmlUtil.addAttribute(buf, "external", _external);
        XmlUtil.addAttribute(buf, "passwordChanged", _passwordChanged);
        Attribute.addAttribute(buf, Attribute.DISABLED, _disabled);
        Attribute.addAttribute(buf, Attribute.LOCKED, _locked);
        Attribute.addAttribute(buf, Attribute.QUESTION_LOCKED, _questionLocked);

        // Login failure counters are written only when non-zero, so a fresh user adds no counter
        // attributes.
        if (_failedPasswordLoginAttemptsCount != 0) {
            XmlUtil.addAttribute(buf, "failedPasswordLoginAttemptsCount", 
                                 _failedPasswordLoginAttemptsCount);
        }

        if (_failedPasswordLoginAttemptsSinceLastGoodLogin != 0) {
            XmlUtil.addAttribute(buf, "failedPasswordLoginAttemptsSinceLastGoodLogin", 
                                 _failedPasswordLoginAttemptsSinceLastGoodLogin);
        }

        if (_failedQuestionLoginAttemptsCount != 0) {
            XmlUtil.addAttribute(buf, "failedQuestionLoginAttemptsCount", 
                                 _failedQuestionLoginAttemptsCount);
        }

        if (_failedQuestionLoginAttemptsSinceLastGoodLogin != 0) {
            XmlUtil.addAttribute(buf, "failedQuestionLoginAttemptsSinceLastGoodLogin", 
                                 _failedQuestionLoginAttemptsSinceLastGoodLogin);
        }

        XmlUtil.addAttribute(buf, "nullAccountId", _nullAccountId);
        
        // Zero or negative means no update was recorded, and nothing is written.
        if (_lastPasswordUpdate > 0) {
            XmlUtil.addAttribute(buf, "lastPasswordUpdate", _lastPasswordUpdate);
        }

        if (_lastAuditorScan != null) {
            // Written in the DateToMillis form and read back with Util.stringToDate.
            XmlUtil.addAttribute(buf, "lastAuditorScan", Util.dateToString(_lastAuditorScan, "DateToMillis"));
        }
    }

    /**
     * Add subclass-specific elements to XML output.
     */
    @Override
    protected void addSubclassElements(StringBuffer buf) {
        String METHOD = "addSubclassElements";
        TRACE.entry2("addSubclassElements");

        Iterator it;
        // Empty role, policy, audit policy, reset history and logged-in lists are omitted
        // entirely.
        if (_roleInfos != null && _roleInfos.size() > 0) {
            XmlUtil.addStartTag(buf, 2, "RoleInfoList", true);
            for (RoleInfo roleInfo : _roleInfos) {
                roleInfo.toXml(buf, 4);
            }
            XmlUtil.addEndTag(buf, 2, "RoleInfoList");
        }
        if (_policies != null && _policies.size() > 0) {
            ObjectRef.toXmlList(buf, 2, "Policies", _policies);
        }

        if (_auditPolicies != null && _auditPolicies.size() > 0) {
            ObjectRef.toXmlList(buf, 2, "AuditPolicies", _auditPolicies);
        }

        // Services, exclusions, delegates and delegate history are written even when empty. A null
        // list and an empty list therefore round-trip differently.
        if (_privateServices != null) {
            ObjectRef.toXmlList(buf, 2, "Services", _privateServices);
        }

        if (_exclusions != null) {
            ObjectRef.toXmlList(buf, 2, "Exclusions", _exclusions);
        }

        if (_forwardAdmin != null) {
            _forwardAdmin.toXml(buf, 2, "Forward");
        }

        if (_workItemDelegates != null) {
            XmlUtil.addStartTag(buf, 2, "Delegates", true);
            Delegate delegate;
            // Only the Delegate values are written; the map keys are not part of the XML.
            it = _workItemDelegates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                delegate = (Delegate) entry.getValue();
                delegate.toXml(buf, 4);
            }
            XmlUtil.addEndTag(buf, 2, "Delegates");
        }
        
        if (_workItemDelegateHistory != null) {
            XmlUtil.addStartTag(buf, 2, "DelegateHistory", true);
            Delegate delegate;
            for (int i = 0; i < _workItemDelegateHistory.size(); i++) {
                delegate = (Delegate) _workItemDelegateHistory.get(i);
                delegate.toXml(buf, 4);
            }
            XmlUtil.addEndTag(buf, 2, "DelegateHistory");
        }

        if (_idmManager != null) {
            _idmManager.toXml(buf, 2, "IdmManager");
        }

        if (_passwordExpiry != null) {
            // The two leading spaces match indent level 2 used by the other elements.
            buf.append("  <PasswordExpiration>");
            buf.append(Util.getCanonicalDateString(_passwordExpiry));
            buf.append("</PasswordExpiration>\n");
        }
        if (_passwordExpiryWarning != null) {
            buf.append("  <PasswordExpirationWarning>");
            buf.append(Util.getCanonicalDateString(_passwordExpiryWarning));
            buf.append("</PasswordExpirationWarning>\n");
        }

        if (_lockExpiry != null) {
            // The end tag uses indent 0 so the date and closing tag stay on the start tag's line.
            XmlUtil.addStartTag(buf, 2, "LockExpiration", false);
            buf.append(Util.getCanonicalDateString(_lockExpiry));
            XmlUtil.addEndTag(buf, 0, "LockExpiration");
        }
        if (_questionLockExpiry != null) {
            XmlUtil.addStartTag(buf, 2, "QuestionLockExpiration", false);
            buf.append(Util.getCanonicalDateString(_questionLockExpiry));
            XmlUtil.addEndTag(buf, 0, "QuestionLockExpiration");
        }

        // Transient only excludes fields from Java serialization. These arrays, the role infos,
        // answers and keychain are still written to and read from XML.
        if (_resourceInfo != null) {
            buf.append("  <ResourceInfoList>\n");
            for (int i = 0; i < _resourceInfo.length; i++) {
                _resourceInfo[i].toXml(buf, 4);
            }
            buf.append("  </ResourceInfoList>\n");
        }

        if (_resourceIdentities != null) {
            buf.append("  <ResourceIdentityList>\n");
            for (int i = 0; i < _resourceIdentities.length; i++) {
                _resourceIdentities[i].toXml(buf, 4);
            }
            buf.append("  </ResourceIdentityList>\n");
        }

        // Write out the answers as a collection of XmlSerializable objects.
        if (_answers != null) {
            buf.append("  <Answers>\n");
            for (int i = 0; i < _answers.length; i++) {
                _answers[i].toXml(buf, 4);
            }
            buf.append("  </Answers>\n");
        }

        if (_passwordHistory != null) {
            XmlObjectFactory.toXml(buf, 2, "PasswordHistory", _passwordHistory);
        }

        if (_resetHistory != null && _resetHistory.size() > 0) {
            buf.append("  <PasswordResetHistory>\n");
            for (int i = 0; i < _resetHistory.size(); i++) {
                buf.append("    <Timestamp>");
                buf.append(Util.getCanonicalDateString((Date) _resetHistory
                        .get(i)));
                buf.append("</Timestamp>\n");
            }
            buf.append("  </PasswordResetHistory>\n");
        }

        if (_loggedIn != null && _loggedIn.size() > 0) {
            XmlObjectFactory.toXml(buf, 2, "LoggedInTo", _loggedIn);
        }

        if (_keychain != null) {
            _keychain.toXml(buf, 2);
        }

        if (_expandedAdminGroupRefs != null) {
            ObjectRef.toXmlList(buf, 2, "ExpandedAdminGroups", _expandedAdminGroupRefs);
        }

        if (_expandedControlledObjectGroupRefs != null) {
            ObjectRef.toXmlList(buf, 2, "ExpandedControlledObjectGroups", _expandedControlledObjectGroupRefs);
        }

        // Taken before the schema lookup so every stored attribute is checked against the current
        // extended set.
        WSAttribute atts[] = _attributes.getAll();
        /* Extended attributes which aren't in the schema are *not* 
         * written out, so attributes removed from the object class are
         * dropped from the WSUser as well.
         */

        Set<String> extendedAttributes = getExtendedAttributeNames();

        if (atts != null) {
            for (int i = 0; i < atts.length; i++) {

                WSAttribute att = atts[i];
                String attrName = att.getName();
                boolean dropAttribute = false;
                
                // Unknown extended attributes are dropped only when the schema reports at least
                // one extended attribute. If the set is empty, every non-inbuilt attribute is
                // kept, so an empty schema never strips a user's data.
                if (!isInbuiltAttribute(attrName) && extendedAttributes != null && extendedAttributes.size() > 0) {
                    if (!extendedAttributes.contains(attrName)) {
                        dropAttribute = true;
                        TRACE.info4(
                            METHOD,
                            "Dropping extended attribute {0} from {1}",
                            attrName,
                            getId());
                    }
                }
                // Inbuilt attributes are already written as XML attributes by
                // addSubclassAttributes, so writing them here as elements would duplicate them.
                if (!isInbuiltAttribute(attrName) && !dropAttribute) {
                    att.toXml(buf);
                }
            }
        }
        
        // Common principal elements follow all user-specific elements.
        addCommonPrincipalElements(buf);
        TRACE.exit2("addSubclassElements");
    }

    /**
     * Builds a new set on every call. It is empty, never null, when the User object class has no
     * extended attributes.
     */
    private static synchronized Set<String> getExtendedAttributeNames() {
        
        IDMObjectClass userOC = IDMSchema.getObjectClass("User");
        List<IDMObjectClassAttribute> extendedAttrDefs = IDMSchema.getExtendedAttributes(userOC);
        Set<String> extendedAttrNames = new HashSet<String>();
        if (extendedAttrDefs != null) {
            for (IDMObjectClassAttribute attrDef : extendedAttrDefs) {
                extendedAttrNames.add(attrDef.getName());
            }
        }
        
        return extendedAttrNames;
    }

    public static synchronized void clearExtendedAttributes() {
    }
    
    /**
     * Returns TRUE since this class stores {@link EncryptedData} in
     * some of its fields.
     * 
     * @return TRUE.
     */
    public static boolean hasEncryptedData() {
        // Static and always true for this class.
        return true;
    }
    
    /**
     * Re-encrypts the encrypted attribute values and answers in memory.
     * 
     * @throws GarrefenException
     *             If decrypting or encrypting fails
     */
    @Override
    protected void reEncryptSubclassAttributes() throws GarrefenException {
        // Operates on the live attribute values and answers, replacing them in place.
        WSAttributes attrs = getWSAttributes();
        WSAttribute[] wsAttrs = attrs.getAll();
        // Every EncryptedData value is decrypted and encrypted again as a new object, then stored
        // with Syntax.ENCRYPTED. Values of other types are left as they are.
        for (int i=0; i< wsAttrs.length; i++) {
            AttributeValues attrValues = wsAttrs[i].getAttrValues();
            for (int x=0; x < attrValues.size(); x++) {
                Object obj = attrValues.get(x);
                if (obj instanceof EncryptedData) {
                    String decrypted = ((EncryptedData)obj).decryptToString();
                    attrValues.set(x, Syntax.ENCRYPTED, new EncryptedData(decrypted));
                }
            }
        }
        
        Answer[] answers = getAnswers();
        if (answers != null) {
            for (int i=0; i < answers.length; i++ ) {
                EncryptedData answer = answers[i].getAnswer();
                // The instanceof check also skips answers whose value is null.
                if (answer instanceof EncryptedData) {
                    String decrypted = answer.decryptToString();
                    EncryptedData encrypted = new EncryptedData(decrypted);
                    answers[i].setAnswer(encrypted);
                }
            }
        }
    }

    @Override
    protected void parseSubclassAttributes(Element e) throws GarrefenException {

        // Flags and counters missing from the element are read with the XmlUtil and Attribute
        // defaults.
        _correlationKey = Attribute.getAttribute(e, Attribute.CORRELATION_KEY);
        _external = XmlUtil.getBooleanAttribute(e, "external");
        _disabled = Attribute.getBooleanAttribute(e, Attribute.DISABLED);
        _locked = Attribute.getBooleanAttribute(e, Attribute.LOCKED);
        _questionLocked = Attribute.getBooleanAttribute(e, Attribute.QUESTION_LOCKED);
        
        _failedPasswordLoginAttemptsCount = 
            XmlUtil.getIntAttribute(e, "failedPasswordLoginAttemptsCount");
        
        _failedPasswordLoginAttemptsSinceLastGoodLogin = 
            XmlUtil.getIntAttribute(e, "failedPasswordLoginAttemptsSinceLastGoodLogin");
        
        _failedQuestionLoginAttemptsCount = 
            XmlUtil.getIntAttribute(e, "failedQuestionLoginAttemptsCount");
        
        _failedQuestionLoginAttemptsSinceLastGoodLogin = 
            XmlUtil.getIntAttribute(e, "failedQuestionLoginAttemptsSinceLastGoodLogin");

        _passwordChanged = XmlUtil.getBooleanAttribute(e, "passwordChanged");
        _nullAccountId = XmlUtil.getBooleanAttribute(e, "nullAccountId");
        _lastPasswordUpdate = XmlUtil.getLongAttribute(e, "lastPasswordUpdate");

        // Any failure while reading the scan date is swallowed, and _lastAuditorScan keeps its
        // previous value.
        try {
            String strdate = XmlUtil.getAttribute(e, "lastAuditorScan");
            if (strdate != null) {
                _lastAuditorScan = Util.stringToDate(strdate);
            }
        } catch (Exception pe) {
            // ignored, the scan date stays unset
        }

        Attribute[] userAttrDefs = getInbuiltAttrs();
        for (int i = 0; i < userAttrDefs.length; i++) {

            // Inbuilt definitions are matched here by reference. The writer matches accountId by
            // name.
            if (userAttrDefs[i] != Attribute.ACCOUNT_ID) {

                String userAttrDefName = userAttrDefs[i].getName();

                WSAttribute att = null;

                if (userAttrDefs[i] == Attribute.PASSWORD) {

                    EncryptedData epwd = null;

                    String encodedPassword = XmlUtil.getAttribute(e, userAttrDefName);
                    // An empty encoded password counts as absent. Only then is the ascii-password
                    // attribute tried.
                    if (encodedPassword != null && !encodedPassword.equals("")) {
                        try {
                            epwd = new EncryptedData();
                            epwd.fromString(encodedPassword);
                        } catch (java.lang.IllegalStateException ex) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("Error decrypting password for ");
                            sb.append(this);
                            // A malformed encoded password is reported as an InternalError that
                            // names this object, not as a GarrefenException.
                            throw new com.garrefen.util.InternalError(sb.toString(), ex);
                        }
                        att = new WSAttribute(userAttrDefName, epwd, userAttrDefs[i].getType());
                        _attributes.put(att);                        
                    } else {
                        // check for ascii-password
                        encodedPassword = Attribute.getAttribute(e, Attribute.ASCII_PASSWORD);
                        if (encodedPassword != null && !encodedPassword.equals("")) {
                            // The ascii password is passed to the EncryptedData constructor as a
                            // string, the same way re-encryption builds a value from decrypted
                            // text.
                            epwd = new EncryptedData(encodedPassword);
                            att = new WSAttribute(Attribute.PASSWORD, epwd);
                            _attributes.put(att);
                        }
                    }

                } else {
                    String value = XmlUtil.getAttribute(e, userAttrDefName);
                    if (value != null) {
                        att = new WSAttribute(userAttrDefName, value, userAttrDefs[i].getType());
                        _attributes.put(att);
                    }
                }
            }
        }
    }

    @Override
    protected void parseSubclassElements(Element e) throws GarrefenException {

        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {

            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element child = (Element) node;
            String tag = child.getTagName();
            // A single UserRole ref and a Roles list are both added with addRoleInfoDirect.
            // RoleInfoList entries go through addRoleInfo.
            if (tag.equals("UserRole")) {
                Element ref = XmlUtil.findElement(child, "ObjectRef");
                if (ref != null) {
                    ObjectRef roleRef = new ObjectRef(ref);
                    addRoleInfoDirect(new RoleInfo(roleRef));
                }
            } else if (tag.equals("Roles")) {
                List<RoleInfo> roleInfos = parseRoleInfosFromRoles(child);
                for (RoleInfo roleInfo : roleInfos) {
                    addRoleInfoDirect(roleInfo);
                }
            } else if (tag.equals("RoleInfoList")) {
                List<RoleInfo> roleInfos = parseRoleInfos(child);
                for (RoleInfo roleInfo : roleInfos) {
                    addRoleInfo(roleInfo);
                }
            } else if (tag.equals("Policies")) {
                _policies = ObjectRef.parseXmlList(child);
            } else if (tag.equals("AuditPolicies")) {
                _auditPolicies = ObjectRef.parseXmlList(child);
            } else if (tag.equals("Services") || tag.equals("Resources")) {
                // Both "Services" and "Resources" hold the private services.
                _privateServices = ObjectRef.parseXmlList(child);
            } else if (tag.equals("Exclusions")) {
                _exclusions = ObjectRef.parseXmlList(child);
            } else if (tag.equals("Forward")) {
                // Forward and IdmManager each hold a single wrapped ObjectRef.
                _forwardAdmin = ObjectRef.parseXmlWrapper(child);
            } else if (tag.equals("Delegates")) {
                _workItemDelegates = parseWorkItemDelegates(child);
            } else if (tag.equals("DelegateHistory")) {
                _workItemDelegateHistory = parseWorkItemDelegateHistory(child);
            } else if (tag.equals("IdmManager")) {
                setIdmManager(ObjectRef.parseXmlWrapper(child));
            } else if (tag.equals("PasswordExpiration")) {
                String s = XmlUtil.getContent(child);
                // An unparsable date leaves the field at its previous value, which is null on a
                // freshly built object.
                try {
                    _passwordExpiry = Util.stringToDate(s);
                } catch (java.text.ParseException pe) {
                    // ignore
                }
            } else if (tag.equals("PasswordExpirationWarning")) {
                String s = XmlUtil.getContent(child);
                try {
                    _passwordExpiryWarning = Util.stringToDate(s);
                } catch (java.text.ParseException pe) {
                    // ignore
                }
            } else if (tag.equals("LockExpiration")) {
                String s = XmlUtil.getContent(child);
                try {
                    _lockExpiry = Util.stringToDate(s);
                } catch (java.text.ParseException pe) {
                    // ignore
                }
            } else if (tag.equals("QuestionLockExpiration")) {
                String s = XmlUtil.getContent(child);
                try {
                    _questionLockExpiry = Util.stringToDate(s);
                } catch (java.text.ParseException pe) {
                    // ignore
                }
            } else if (tag.equals("ResourceInfoList")) {
                // Each parsed ResourceInfo is given this user as its owner.
                _resourceInfo = ResourceInfo.parseXmlArray(child, this);
            } else if (tag.equals("ResourceIdentityList")) {
                _resourceIdentities = ResourceIdentity.parseXmlArray(child);
            } else if (tag.equals("Answers")) {
                _answers = parseAnswers(child);
            } else if (tag.equals("PasswordHistory")) {
                // We expect a List as a child of the PasswordHistory element.
                Element listel = XmlUtil.getChildElement(child);
                // The first child element is expected to hold a serialized List.
                Object obj = XmlObjectFactory.create(listel);
                // If the child is missing or does not build a List, the history keeps its previous
                // value.
                if (obj instanceof List) {
                    _passwordHistory = (List) obj;
                }
            } else if (tag.equals("LoggedInTo")) {
                // We expect a List as a child of the LoggedInTo element.
                Element listel = XmlUtil.getChildElement(child);
                Object obj = XmlObjectFactory.create(listel);
                // Same rule as PasswordHistory: anything that is not a List is ignored.
                if (obj instanceof List) {
                    _loggedIn = (List) obj;
                }
            } else if (tag.equals("Attribute")) {
                WSAttribute att = new WSAttribute(child);
                // A single-valued objectclass attribute is renamed to the
                // SPML2 object class attribute before it is put in the map.
                if (att.getName().equalsIgnoreCase(Attribute.OBJECT_CLASS.getName()) &&
                    !att.getMultiValued()) {
                    att.setName(Attribute.SPML2_OBJECT_CLASS.getName());
                    _attributes.put(att);
                } else {
                    // An attribute named "accountId" is not added.
                    if (!att.getName().equals("accountId")) {
                        _attributes.put(att);
                    }
                }
            } else if (tag.equals("PasswordResetHistory")) {
                _resetHistory = parseResetHistory(child);
            } else if (tag.equals("PrivateKeys")) {
                // create a new Keychain from the Xml definition
                _keychain = new Keychain(child);
            } else if (tag.equals("ExpandedAdminGroups")) {
                setExpandedAdminGroupRefs(ObjectRef.parseXmlList(child));
            } else if (tag.equals("ExpandedControlledObjectGroups")) {
                setExpandedControlledObjectGroupRefs(ObjectRef.parseXmlList(child));
            }
        }

        // Common principal elements are parsed after all subclass children. The policyRefs
        // property is read only after that.
        parseCommonPrincipalElements(e);

        // A policyRefs property is moved into the policy refs when no
        // policies were parsed.
        Object prefs = getProperty("policyRefs");
        if (prefs != null) {
            // Remove policyRefs from the properties.
            removeProperty("policyRefs");
            // The property is removed in every case. It becomes the policy refs only when it is a
            // List and no Policies element was parsed; otherwise it is discarded.
            if (prefs instanceof List && _policies == null) {
                setPolicyRefs((List) prefs);
            }
        }
    }


    /**
     * Returns dates in document order, or null when no Timestamp yields a date. Unparseable
     * timestamps are skipped. getElementsByTagName matches nested elements at any depth.
     */
    private ArrayList parseResetHistory(Element e) {

        ArrayList list = null;
        NodeList nodes = e.getElementsByTagName("Timestamp");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element te = (Element) nodes.item(i);
            String datestr = XmlUtil.getContent(te);
            try {
                Date d = Util.stringToDate(datestr);
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(d);
            } catch (ParseException ex) {
            }
        }

        return list;
    }

    /**
     * Returns null, not an empty array, when there are no Answer elements. Auditor-interface
     * answers are migrated before the array is built.
     */
    private Answer[] parseAnswers(Element e) throws GarrefenException {

        Answer[] answers = null;
        ArrayList list = null;

        NodeList nodes = e.getElementsByTagName("Answer");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element ae = (Element) nodes.item(i);
            Answer a = new Answer(ae);
            if (list == null) {
                list = new ArrayList();
            }
            list.add(a);
        }

        // Migrate answers for the auditor login interface into the
        // admin interface
        if (list != null) {
            final String AUDITOR_LOGIN_INTERFACE =
                    "UI_LOGIN_CONFIG_DISPLAY_NAME_AUDITOR";
            final String ADMIN_LOGIN_INTERFACE =
                    "UI_LOGIN_CONFIG_DISPLAY_NAME_ADMIN_INTERFACE";
            final String ALL_INTERFACES =
                    "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";
            boolean hasAuditorEntries = false;
            boolean hasAdminEntries = false;
            boolean hasDefaultEntries = false;

            // Check for the login interfaces
            for (int i = 0; i < list.size(); i++) {
                Answer answer = (Answer) list.get(i);
                if (AUDITOR_LOGIN_INTERFACE.equals(answer.getLoginInterface())) {
                    hasAuditorEntries = true;
                } else if (ADMIN_LOGIN_INTERFACE.equals(answer
                        .getLoginInterface())) {
                    hasAdminEntries = true;
                } else if (ALL_INTERFACES.equals(answer.getLoginInterface())) {
                    hasDefaultEntries = true;
                }
            }

            // Auditor-interface answers are folded into the admin interface. If any admin or
            // all-interfaces answers exist, the auditor ones are dropped. Otherwise they are
            // relabelled as admin so the answers stay usable.
            if (hasAuditorEntries) {
                if (hasAdminEntries || hasDefaultEntries) {
                    // The auditor entries are not needed as there is
                    // admin or default entries so remove them
                    for (int i = 0; i < list.size(); i++) {
                        Answer answer = (Answer) list.get(i);
                        if (AUDITOR_LOGIN_INTERFACE.equals(answer
                                .getLoginInterface())) {
                            // Removing shifts later answers down one slot, so the index steps back
                            // to recheck the same position. For example, with [auditor, admin,
                            // auditor], removal at index 0 makes i -1, then 0 again, which now
                            // holds admin.
                            list.remove(answer);
                            i--;
                        }
                    }
                } else {
                    // No default or admin entries so change the auditor
                    // entries to admin
                    for (int i = 0; i < list.size(); i++) {
                        Answer answer = (Answer) list.get(i);
                        if (AUDITOR_LOGIN_INTERFACE.equals(answer
                                .getLoginInterface())) {
                            answer.setLoginInterface(ADMIN_LOGIN_INTERFACE);
                        }
                    }
                }
            }
        }

        if (list != null) {
            // Only built when answers were found, so callers see null for none.
            answers = (Answer[]) list.toArray(new Answer[list.size()]);
        }

        return answers;
    }

    /**
     * Keyed by work item type, so a later Delegate with the same type replaces an earlier one.
     * Returns null when none are present.
     */
    private Map parseWorkItemDelegates(Element e) throws GarrefenException {

        Map delegates = null;

        NodeList nodes = e.getElementsByTagName("Delegate");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element ae = (Element) nodes.item(i);
            Delegate d = new Delegate(ae);
            if (delegates == null) {
                delegates = new HashMap();
            }
            delegates.put(d.getWorkItemType(), d);
        }

        return delegates;
    }

    /**
     * Unlike the map form, every Delegate is kept in document order, including repeated work item
     * types. Returns null when none exist.
     */
    private List parseWorkItemDelegateHistory(Element e) throws GarrefenException {

        List delegates = null;

        NodeList nodes = e.getElementsByTagName("Delegate");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element ae = (Element) nodes.item(i);
            Delegate d = new Delegate(ae);
            if (delegates == null) {
                delegates = new ArrayList();
            }
            delegates.add(d);
        }

        return delegates;
    }

    /**
     * A null element or no RoleInfo children yields null.
     */
    private List<RoleInfo> parseRoleInfos(Element e) throws GarrefenException {

        List<RoleInfo> roleInfo = null;

        if (e != null) {
            NodeList nodes = e.getElementsByTagName("RoleInfo");
            int len = nodes.getLength();

            for (int i = 0; i < len; i++) {
                Element ae = (Element) nodes.item(i);
                RoleInfo ri = new RoleInfo(ae);
                if (roleInfo == null) {
                    roleInfo = new ArrayList<RoleInfo>();
                }
                roleInfo.add(ri);
            }
        }

        return roleInfo;
    }

    /**
     * Builds one RoleInfo per object reference in the element. Returns null for a null element or
     * an empty reference list.
     */
    private List<RoleInfo> parseRoleInfosFromRoles(Element e)
            throws GarrefenException {

        List<RoleInfo> roleInfos = null;

        if (e != null) {
            List<ObjectRef> roleRefs = ObjectRef.parseXmlList(e);

            if (roleRefs != null) {
                for (ObjectRef roleRef : roleRefs) {
                    RoleInfo ri = new RoleInfo(roleRef);
                    if (roleInfos == null) {
                        roleInfos = new ArrayList<RoleInfo>();
                    }
                    roleInfos.add(ri);
                }
            }
        }

        return roleInfos;
    }

    /**
     * args[0] is the path of a user XML file. The user read from it is printed, followed by its
     * XML form.
     */
    static void test(String[] args) throws Exception, GarrefenException {
        String xml = Util.readFile(args[0]);

        WSUser user = new WSUser(xml);

        System.out.println(user);
        System.out.print(user.toXml());
    }

    // //////////////////////////////////////////////////////////////////////
    // //
    // Inner Classes //
    // //
    // //////////////////////////////////////////////////////////////////////

    public static class Delegate {
        /**
         * Work item delegation for one work item type: who receives it, and the optional start and
         * end dates.
         */
        private static String EL_DELEGATE = "Delegate";

        private static String ATT_WORKITEM_TYPE = "workItemType";

        private static String EL_WORKITEM_TYPE_OBJECTS = "WorkItemTypeObjects";

        private static String EL_ADMINGROUPS = "AdminGroups";

        private static String EL_DELEGATE_TO = "DelegateTo";

        private static String ATT_DELEGATE_TYPE = "type";

        private static String EL_START_DELEGATION_ON = "StartDelegationOn";

        private static String EL_END_DELEGATION_ON = "EndDelegationOn";

        public static String MANAGER_TYPE = "manager";

        public static String DELEGATE_WORKITEMS_RULE_TYPE =
                "delegateWorkItemsRule";

        public static String SELECTED_USERS_TYPE = "selectedUsers";

        String _workItemType;

        List _workItemTypeObjectRefs;

        String _delegateType;

        List _delegateToRefs;

        Date _startDate;

        Date _endDate;

        /**
         * Every field starts null. isActive is false until both dates are set.
         */
        public Delegate() {
            _workItemType = null;
            _workItemTypeObjectRefs = null;
            _delegateType = null;
            _delegateToRefs = null;
            _startDate = null;
            _endDate = null;
        }

        /**
         * The work item type object list is shared with this delegate, not copied. Delegate-to
         * refs pass through setDelegateToRefs, which may swap user references for weak copies.
         */
        private Delegate cloneDelegate() {
            Delegate d = new Delegate();
            d.setWorkItemType(this.getWorkItemType());
            d.setWorkItemTypeObjectRefs(this.getWorkItemTypeObjectRefs());
            d.setDelegateType(this.getDelegateType());
            d.setDelegateToRefs(this.getDelegateToRefs());
            d.setStartDate(this.getStartDate());
            d.setEndDate(this.getEndDate());
            return d;
        }

        /**
         * Two null reference lists compare equal, and exactly one null compares unequal. The
         * remaining fields are compared with equals, treating two nulls as equal.
         */
        public boolean equals(Object o) {
            if (!(o instanceof Delegate)) {
                return (false);
            }
            Delegate other = (Delegate) o;

            if ((!nullSafeEquals(_workItemType, other._workItemType)) ||
            // Only one is null
                ((_workItemTypeObjectRefs == null && other._workItemTypeObjectRefs != null) || (_workItemTypeObjectRefs != null && !_workItemTypeObjectRefs
                    .equals(other._workItemTypeObjectRefs))) ||
                    (!nullSafeEquals(_endDate, other._endDate)) ||
                    (!nullSafeEquals(_startDate, other._startDate)) ||
                    (!nullSafeEquals(_delegateType, other._delegateType)) ||
                    (((_delegateToRefs == null) ? true : false) != ((other._delegateToRefs == null) ? true
                            : false)) ||
                    (_delegateToRefs != null && !_delegateToRefs
                            .equals(other._delegateToRefs))) {
                return (false);
            }
            return (true);
        }

        private static boolean nullSafeEquals(Object a, Object b) {
            return (a == null) ? (b == null) : a.equals(b);
        }

        public Delegate(Element e) throws GarrefenException {
            parseXml(e);
        }

        public String getWorkItemType() {
            return _workItemType;
        }

        public void setWorkItemType(String workItemType) {
            _workItemType = workItemType;
        }

        public List getWorkItemTypeObjectRefs() {
            return _workItemTypeObjectRefs;
        }

        public void setWorkItemTypeObjectRefs(List workItemTypeObjectRefs) {
            _workItemTypeObjectRefs = workItemTypeObjectRefs;
        }

        public String getDelegateType() {
            return _delegateType;
        }

        public void setDelegateType(String delegateType) {
            _delegateType = delegateType;
        }

        @SuppressWarnings("unchecked")
        public List getDelegateToRefs() {
            return _delegateToRefs;
        }

        @SuppressWarnings("unchecked")
        public void setDelegateToRefs(List delegateToRefs) {
            List delegateToWeakRefs = null;
            // Assigned first so that null, empty and non-user lists are kept exactly as given.
            _delegateToRefs = delegateToRefs;

            // References to users are stored as weak user references.
            if (delegateToRefs != null && delegateToRefs.size() > 0) {
                // The first element's type decides for the whole list. A user-typed list must hold
                // ObjectRefs and be an ArrayList, or the casts throw.
                Type refType = ((ObjectRef) delegateToRefs.get(0)).getType();
                if (Type.USER.equals(refType)) {
                    //Convert them to weak user references, use a copy
                    //to avoid changing the source object.
                    delegateToWeakRefs =
                            ObjectRef.copyReferences((ArrayList) delegateToRefs);
                    for (int i = 0; i < delegateToWeakRefs.size(); i++) {
                        ObjectRef objRef =
                                (ObjectRef) delegateToWeakRefs.get(i);
                        objRef.setIsWeak(true);
                    }

                    _delegateToRefs = delegateToWeakRefs;
                }
            }
        }

        public Date getStartDate() {
            return _startDate;
        }

        public void setStartDate(Date startDate) {
            _startDate = startDate;
        }

        public Date getEndDate() {
            return _endDate;
        }

        public void setEndDate(Date endDate) {
            _endDate = endDate;
        }

        /**
         * True only while a start date exists and lies ahead of now.
         */
        public boolean isPending() {
            return (_startDate != null && Util.dateAfter(_startDate,
                            new Date()));
        }

        /**
         * True only once an end date exists and now is past it.
         */
        public boolean isEnded() {
            return (_endDate != null && Util.dateAfter(new Date(), _endDate));
        }

        /**
         * A delegate with either date missing is never active. isPending and isEnded, by contrast,
         * treat a missing date as open-ended.
         */
        public boolean isActive() {
            Date curDate = new Date();

            if ((_startDate != null && Util.dateAfter(curDate, _startDate))
                    && (_endDate != null && Util.dateAfter(_endDate, curDate))) {
                return true;
            }
            return false;
        }

        /**
         * Children are written in the order parseXml reads them. DelegateTo is written only when a
         * delegate type is set, so refs without a type are not written.
         */
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, EL_DELEGATE);
            XmlUtil.addAttribute(b, ATT_WORKITEM_TYPE, _workItemType);
            XmlUtil.closeStartTag(b);

            if (_workItemTypeObjectRefs != null) {
                XmlUtil.addStartTag(b, indent + 2, 
                                EL_WORKITEM_TYPE_OBJECTS, true);
                for (int i = 0; i < _workItemTypeObjectRefs.size(); i++) {
                    ObjectRef oref = (ObjectRef) _workItemTypeObjectRefs.get(i);
                    oref.toXml(b, indent + 4);
                }
                XmlUtil.addEndTag(b, indent + 2, EL_WORKITEM_TYPE_OBJECTS);
            }

            if (_delegateType != null) {
                XmlUtil.addOpenStartTag(b, indent + 2, EL_DELEGATE_TO);
                XmlUtil.addAttribute(b, ATT_DELEGATE_TYPE, _delegateType);
                // With no refs, the DelegateTo element is closed empty, keeping only the type
                // attribute.
                if (_delegateToRefs == null) {
                    XmlUtil.closeStartTagAndEndElement(b);
                } else {
                    XmlUtil.closeStartTag(b);
                    for (int i = 0; i < _delegateToRefs.size(); i++) {
                        ObjectRef oref = (ObjectRef) _delegateToRefs.get(i);
                        oref.toXml(b, indent + 4);
                    }
                    XmlUtil.addEndTag(b, indent + 2, EL_DELEGATE_TO);
                }
            }

            if (_startDate != null) {
                XmlUtil.addStartTag(b, indent + 2,
                                EL_START_DELEGATION_ON, false);
                XmlUtil.addContent(b, Util.getCanonicalDateString(_startDate));
                // Indent 0 keeps the end tag on the date's line, since the start tag was added
                // without a line break.
                XmlUtil.addEndTag(b, 0, EL_START_DELEGATION_ON);
            }

            if (_endDate != null) {
                XmlUtil.addStartTag(b, indent + 2,
                                EL_END_DELEGATION_ON, false); 
                XmlUtil.addContent(b, Util.getCanonicalDateString(_endDate));
                XmlUtil.addEndTag(b, 0, EL_END_DELEGATION_ON);
            }

            XmlUtil.addEndTag(b, indent, EL_DELEGATE);
        }

        /**
         * Only direct element children are examined, and unknown tags are ignored. An unparseable
         * date leaves that field unchanged, which is null on a new instance.
         */
        public void parseXml(Element e) throws GarrefenException {
            final String METHOD = "parseXml";
            TRACE.entryMsg2(METHOD, "e={0}", e);
            if (e != null) {
                _workItemType = XmlUtil.getAttribute(e, ATT_WORKITEM_TYPE);
                for (Node node = e.getFirstChild(); node != null;
                        node = node.getNextSibling()) {
                    if (node.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    Element child = (Element) node;
                    String tag = child.getTagName();
                    if (tag.equals(EL_ADMINGROUPS)) {
                        //Convert AdminGroups to workItem
                        List adminGroupRefs = ObjectRef.parseXmlList(child);
                        if (adminGroupRefs != null) {
                            ObjectRef oldRef =
                                    new ObjectRef(Type.ADMIN_GROUP,
                                            "#ID#Approver", "Approver");
                            ObjectRef newRef =
                                    new ObjectRef(Type.ADMIN_GROUP,
                                            "#ID#Approver Administrator",
                                            "Approver Administrator");
                            if (adminGroupRefs.contains(oldRef) ||
                                    adminGroupRefs.contains(newRef)) {
                                // A legacy AdminGroups child naming either Approver group forces
                                // the work item type to "workItem". This overrides the attribute
                                // read above. Matching relies on ObjectRef.equals.
                                _workItemType = "workItem";
                            }
                        }
                    } else if (tag.equals(EL_WORKITEM_TYPE_OBJECTS)) {
                        _workItemTypeObjectRefs = ObjectRef.parseXmlList(child);
                    } else if (tag.equals(EL_DELEGATE_TO)) {
                        _delegateType =
                                XmlUtil.getAttribute(child, ATT_DELEGATE_TYPE);
                        // Goes through the setter so user references are stored as weak
                        // references.
                        setDelegateToRefs(ObjectRef.parseXmlList(child));
                    } else if (tag.equals(EL_START_DELEGATION_ON)) {
                        String s = XmlUtil.getContent(child);

                        try {
                            _startDate = Util.stringToDate(s);
                        } catch (ParseException pe) {
                        }
                    } else if (tag.equals(EL_END_DELEGATION_ON)) {
                        String s = XmlUtil.getContent(child);
                        try {
                            _endDate = Util.stringToDate(s);
                        } catch (ParseException pe) {
                        }
                    }
                }
            }
        }
    } // end Delegate

    // //////////////////////////////////////////////////////////////////////
    // //
    // Inbuilt User Attributes //
    // //
    // //////////////////////////////////////////////////////////////////////

    private static Attribute[] _inbuiltAttrs = { Attribute.ACCOUNT_ID,
            Attribute.PASSWORD, Attribute.EMAIL };

    /**
     * Linear scan by name. name must be non-null, since equals is called on it.
     */
    public static Attribute getInbuiltAttr(String name) {
        for (int i = 0; i < _inbuiltAttrs.length; i++) {
            if (name.equals(_inbuiltAttrs[i].getName())) {
                return (_inbuiltAttrs[i]);
            }
        }

        return (null);
    }

    /**
     * Returns the live static array, so changes by a caller affect every lookup.
     */
    public static Attribute[] getInbuiltAttrs() {
        return (_inbuiltAttrs);
    }

    /**
     * Replaces the table shared by all WSUser instances.
     */
    public static void setInbuiltAttrs(Attribute[] userAttrs) {
        _inbuiltAttrs = userAttrs;
    }

    public static boolean isInbuiltAttribute(String name) {
        return (getInbuiltAttr(name) != null);
    }

    // //////////////////////////////////////////////////////////////////////
    // //
    // Debugging //
    // //
    // //////////////////////////////////////////////////////////////////////

    /**
     * For debugging only.
     */
    public void dumpSummary(String file) {
        // Any failure is printed to standard error and never propagates.
        try {
            Util.writeFile(file, toVerboseString());
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    /**
     * For debugging only.
     */
    public String toIdentityString() {
        // Based on object identity, so equal users print different values.
        return "WSUser@" + System.identityHashCode(this);
    }

    /**
     * For debugging only.
     */
    public String toVerboseString() {
        return toVerboseString("");
    }

    private String attributesToString(String indent) {
        StringBuffer buffer = new StringBuffer();
        String names[] = _attributes.getNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // For now we always output string attributes as strings
            String value = _attributes.getValueAsString(name);
            // TODO: indicate type of attribute
            buffer.append(indent + name + "=" + value + "\n");
        }
        return buffer.toString();
    }

    /**
     * For debugging only.
     */
    public String toVerboseString(String indent) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent).append(toIdentityString()).append(" accountId=")
                .append(getAccountId()).append("\n");
        buffer.append(indent).append("  attributes=\n");
        buffer.append(attributesToString(indent + "    "));

        String extraIndent = indent + "    ";

        buffer.append(indent).append("  resourceInfo=\n");
        // Each loop guards its own null array or list before reading the length.
        for (int i = 0; (_resourceInfo != null) && (i < _resourceInfo.length); ++i) {
            ResourceInfo resourceInfo = _resourceInfo[i];
            buffer.append(resourceInfo.toVerboseString(extraIndent));
        }

        // Resource identities follow the resourceInfo entries without a separate heading.
        for (int i = 0; (_resourceIdentities != null)	&& (i < _resourceIdentities.length); ++i) {
        	ResourceIdentity resourceIdentity = _resourceIdentities[i];
        	buffer.append(resourceIdentity.toVerboseString(extraIndent));
        }
        
        if (_roleInfos == null) {
            buffer.append(indent).append("  roleInfo=null\n");
        } else {
            buffer.append(indent).append("  roleInfo=\n");
            for (RoleInfo roleInfo : _roleInfos) {
                buffer.append(roleInfo.toVerboseString(extraIndent));
            }
        }

        buffer.append(indent).append("  Services:\n");
        for (int i = 0; (_privateServices != null)
                && (i < _privateServices.size()); ++i) {
            ObjectRef serviceRef = (ObjectRef) _privateServices.get(i);
            // Services whose reference resolves to null are omitted from the dump.
            Service service = (Service) serviceRef.getObject();
            if (service != null) {
                buffer.append(service.toVerboseString(extraIndent));
            }
        }

        return buffer.toString();
    }
}
