package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.CryptoUtil;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ResourceInfo holds the data elements that are specific to one account
 * on one resource, for an owning object such as a User.
 * <P>
 * A qualified name built from the resource name and the account id
 * identifies the account among other ResourceInfo objects.
 * </P>
 * @see PersistentObject
 * @see Account
 * @see User
 */

public class ResourceInfo
    extends AbstractXmlObject
    implements AttributeBag
{
    public final static String code_id = "$Id: ResourceInfo.java,v 1.28 2009/01/28 20:24:59 builder Exp $";

    //
    // AttributeBag interface
    //

    /**
     * Part of the attribute bag contract; a ResourceInfo never reports
     * a provisioning error.
     */
    public void setProvisioningError(boolean b) {} 
    public boolean isProvisioningError() { return false; }

    //
    // TRACE
    //

    private static final String CLASS = "com.garrefen.object.ResourceInfo";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
        
    /**
     * Orders ResourceInfo objects by resource name, then account id, then created accounts before
     * uncreated ones, then account GUID. A null account id or a null GUID sorts before a non-null
     * one. Resource names are compared directly, so both objects need a resource name.
     */
    public static class CompareResourceNameAndAccountId
    implements Comparator, Serializable {
        /**
         * Example: two entries for "AD"/"jdoe" where only the first is created give exists1=1 and
         * exists2=0, so r = 0 - 1 = -1 and the created account sorts first.
         */
        public int compare(Object o1, Object o2) {
            ResourceInfo p1 = (ResourceInfo) o1;
            ResourceInfo p2 = (ResourceInfo) o2;
            int r = 0;

            String resourceNamep1 = p1.getResourceName();
            String resourceNamep2 = p2.getResourceName();
            r = resourceNamep1.compareTo(resourceNamep2);
            if (r == 0) {
                String accountIdp1 = p1.getAccountId();
                String accountIdp2 = p2.getAccountId();
                // Two null account ids leave r at 0, so the ordering moves on to the created flag.
                if ((accountIdp1 != null) && (accountIdp2 != null)) {
                    r = accountIdp1.compareTo(accountIdp2);
                } else if (accountIdp2 != null) {
                    r = -1;
                } else if (accountIdp1 != null) {
                    r = 1;
                }
            }

            if (r == 0) {
                int exists1=p1.isAccountCreated() ? 1 : 0;
                int exists2=p2.isAccountCreated() ? 1 : 0;
                // The subtraction is reversed (second minus first) so that created accounts come
                // before uncreated ones.
                r = ( exists2 - exists1 );
            }

            if (r == 0) {
                String accountGuidp1 = p1.getAccountGUID();
                String accountGuidp2 = p2.getAccountGUID();
                
                // Two null GUIDs compare equal here, so such objects are equal under this
                // comparator only if every earlier key also matched.
                if (accountGuidp1 != null) {
                    if (accountGuidp2 == null) {
                        r = 1;
                    } else {
                        r = accountGuidp1.compareTo(accountGuidp2);
                    }
                } else if (accountGuidp2 != null) {
                    r = -1;
                } else {
                    r = 0;
                }
            }

            return r;
        }
        /**
         * The comparator holds no state, so any two instances order the same way and count as
         * equal.
         */
        public boolean equals(Object obj) {
            return obj instanceof CompareResourceNameAndAccountId;
        }
    } 

    /**
     * This is a shared stateless instance, so callers do not need to build their own.
     */
    public static Comparator COMPARE_RESOURCE_NAME_AND_ACCOUNT_ID = new CompareResourceNameAndAccountId();

    // Key in the resource attributes for a list of changes that need to be
    // sent to the resource.
    public static final String RA_PENDING_CHANGES = "pendingChanges";
    
    // Used to escape some characters in the qualified name that may
    // cause a problem or collide with naming.
    public static final String EQUALS = "%_EQ_%";
    /**
     * Each escape token starts with '%'. unescapeQualifiedName decodes only these four tokens and
     * copies any other '%' unchanged.
     */
    public static final String DOT = "%_DT_%";
    public static final String LEFT_BRACKET = "%_LB_%";
    public static final String RIGHT_BRACKET = "%_RB_%";


    /** Pointer to the user that owns the account. */
    private PersistentObject _owner;

    /** Reference to the resource used by this account. */
    private ObjectRef _resourceRef;

    /** The user's account id on the resource. */
    private String _accountId;

    /** The native guid of the account on resource. */
    private String _accountGUID;

    /** The user's accountDisplayName on the resource. */
    private String _accountDisplayName;

    /** An arbitrary account type, defined by the resource adapter */
    private String _accountType;

    /** The fully qualified name for the account. Equivalent to resourceName:accountId. */
    private String _fullName;

    /** User's password on the application. */
    private EncryptedData _password;

    /** Indicates whether the account on the resource has a reset password. */
    private boolean _passwordReset;
    
    /**
     * Newest entry first. Entries are either MD5 hash strings or EncryptedData values, and
     * addPasswordToPasswordHistory compares against whichever kind is at index 0.
     */
    private List _passwordHistory;

    /** Indicates whether the account on the resource has already been created. */
    private boolean _accountCreated;

    /** Indicates whether the account was discovered. */
    boolean _discovered;

    /** Indicates whether the account was created through protective provisioning. */
    private boolean _protected;

    /** Indicates whether the account is referenced by other accounts. */
    private boolean _referenced;

    /** Indicates whether the account is disabled on the resource. */
    private boolean _disabled;
    
    /** Resource-specific account attributes. */
    Map _attributes;

    /**
     * Neither toXml nor parseXml carries this map, the current and result attribute maps, the
     * discovered and referenced flags, the view name, the accountIdAttribute or the result. None
     * of these survive a round trip through XML.
     */
    Map _attributeUpdates;

    /** 
     * Optional field that contains the current attribute values of the
     * account on this resource.
     **/
    Map _currentAttributes;

    Map _resultAttributes;
    
    List _deferredAttributes;

    /** The actual list of attributes on the resource, usually defined by the resource adapter. */
    Map _resourceAttributes;
    
    /** The parameters supplied to a resource template to produce an instance
     *  of the resource. */
    Map _templateParams;

    /** The identifer of the resource that caused this resource to be synchronized. */
    String _dependentResourceId;

    /** The name of the approver if the user has rejected the resource. **/
    String _rejector;
    
    /** Indicates whether provisioning to this resource has been approved yet. */
    boolean _pendingApproval;

    /** Manual action work item if the user has rejected or if the action
     * requires this resource to be updated via a manual process.
     */
    String _pendingManualAction;
    
    /** GarrefenResult from the last action on this resource. */
    GarrefenResult _result;

    /** Indicates whether this account is primary on this resource. */
    boolean _primary;
    
    /** Indicates whether the account is treated as private. */
    boolean _private;
    
    /** Indicates whether the account is to be deleted. */
    boolean _delete;

    /**
     * Gives a not-yet-identified account an identity. generateTempId fills it only while the
     * account id is null, and isIdentityEqual checks it last.
     */
    String _tempId;

    String _viewName;

    /** Contains value for accountIdAttribute specified in resource definition. */
    String _accountIdAttribute;

    /** The time when the password was last changed. */
    long _lastPasswordUpdate;

    /**
     * Properties used to configure or describe this resource.
     * 
     * This is different from resourceAttributes (which contain attributes that were
     * returned by a resource adapter) or templateParams (which provide values that
     * affect the behavior of the process when querying or writing to the resource).
     */
    Map _properties;
    
    /**
     * This can be set to uniquely identify this ResourceInfo object from other ResourceInfo objects
     * in the same User object.
     */
    String _instanceId;
    
    /**
     * Separates resource name and account id in qualified names. escapeQualifiedName does not
     * escape it, so parseQualifiedName splits at its first occurrence.
     */
    public static final String DELIMITER = "|";

    public static final String ELEMENT = "ResourceInfo";
    public static final String ATT_ACCOUNTID = "accountId";
    public static final String ATT_ACCOUNT_GUID = "accountGUID";
    public static final String ATT_TEMPID = "tempId";
    public static final String ATT_ACCOUNT_DISPLAY_NAME = "accountDisplayName";
    public static final String ATT_ACCOUNT_TYPE = "accountType";
    public static final String ATT_PASSWORD = "password";
    public static final String ATT_PASSWORD_RESET = "passwordReset";
    /** The *raw* (unencrypted) password attribute. */
    public static final String ATT_ASCII = "asciipassword";
    public static final String ATT_CREATED = "created";
    public static final String ATT_DISABLED = "disabled";
    public static final String ATT_PROTECTED = "protected";
    public static final String ATT_DEPENDENT = "dependentResourceId";
    public static final String ATT_REJECTOR = "rejector";
    public static final String ATT_PENDING = "pendingApproval";
    public static final String ATT_PENDING_MANUAL_ACTION = "pendingManualAction";
    public static final String ATT_PRIMARY = "primary";
    public static final String ATT_PRIVATE = "private";
    public static final String ATT_DELETE = "delete";
    public static final String ATT_INSTANCEID = "instanceId";
    public static final String ATT_LAST_PASSWORD_CHANGE = "lastPasswordUpdate";

    public static final String EL_ACCOUNT_ATTS           = "AccountAttributeValues";
    public static final String EL_RESOURCE_ATTS          = "ResourceAttributeValues";
    public static final String EL_RESOURCE_PARAMS        = "ResourceInstanceValues";
    public static final String EL_RESOURCE_PROPS         = "ResourcePropertyValues";
    public static final String EL_PASSWORD_HISTORY       = "PasswordHistory";
    public static final String EL_DEFERRED_ATTRIBUTES    = "DeferredAttributes";
    

    public ResourceInfo() {
    }

    /**
     * Does XML parsing since no object factory exists.
     */
    public ResourceInfo(Element element) throws GarrefenException {
        parseXml(element);
    }

    /**
     * Accepts the forms read by parseQualifiedName, e.g. "AD|jdoe", "AD:jdoe", "#ID#..." or a bare
     * resource name.
     */
    public ResourceInfo(String qname) {
        parseQualifiedName(qname);
    }

    /**
     * Returns the XML start tag for this element.
     */
    public String getElementName() { return ELEMENT; }

    /**
     * Sets the user that owns this account.
     */
    public void setOwner(PersistentObject owner) { 
        _owner = owner; 
    }

    /**
     * Gets the user that owns this account.
     */
    public PersistentObject getOwner() { return _owner; }

    /**
     * Gets the reference to the resource associated with this account.
     */
    public ObjectRef getResourceRef() {
        return _resourceRef;
    }

    /**
     * Gets the resource associated with this account.
     * <P>
     * The resource reference is resolved, if necessary.
     * </P>
     */
    public Resource getResource() throws GarrefenException {
        // Returns null when there is no resource reference. Throws only when the reference holds
        // no object and there is no owner to resolve it through.
        Resource r = null;

        // Sync with getResourceName, getResourceInstanceName.
        if (_resourceRef != null) {
            r = (Resource)_resourceRef.getObject();
            if (r == null) {
                if ( _owner == null ) {
                    String msg = "ResourceInfo has no owner, cannot resolve Resource references.";
                    throw new GarrefenException(msg);
                }
                r = (Resource)_owner.resolve(_resourceRef);
            }
        }
        return r;
    }

    /**
     * Sets the resource associated with this account.
     */
    public void setResource(Resource r) {
        _resourceRef = ObjectRef.create(r);
        _fullName = null;
    }

    /**
     * Directly sets the reference to the resource associated with this account.
     */
    public void setResourceRef(ObjectRef ref) {
        _resourceRef = ref;
        _fullName = null;
    }

    /**
     * Gets the unique resource name associated with this account.
     * If the reference carries no name, it is resolved through the owner.
     */
    public String getResourceName() {
        // Returns null when there is no reference, or when the reference has no name and resolving
        // it fails or leaves the name unset. Resolution errors are swallowed here.
        String name = null;
        if (_resourceRef != null) {
            name = _resourceRef.getName();
            if ((name == null) && (_owner != null)) {
                // Attempt to resolve the reference and try again.
                try {
                    _owner.resolve(_resourceRef);
                }
                catch (GarrefenException ex) {
                    // couldn't resolve
                }
                // The name is read again from the same reference, so only a resolve that fills in
                // this reference changes the result.
                name = _resourceRef.getName();
            }
        }
        return name;
    }

    /**
     * Gets the resource display name (or variable name) associated with this account.
     * If the reference carries no display name, it is resolved through the owner.
     */
    public String getResourceDisplayName() {
        String name = null;
        if (_resourceRef != null) {
            name = _resourceRef.getDisplayName();
            if ((name == null) && (_owner != null)) {
                // Attempt to resolve the reference and try again.
                try {
                    _owner.resolve(_resourceRef);
                }
                catch (GarrefenException ex) {
                    // couldn't resolve
                }
                name = _resourceRef.getDisplayName();
            }
        }
        return name;
    }

    /**
     * Sets the unique resource name associated with this account.
     * Typically used when the handling resource is unknown.
     * Use setResourceRef to set both the name and id when known.
     */
    public void setResourceName(String name) {
        // A null name removes the reference entirely rather than keeping a nameless one.
        if (name == null) {
            _resourceRef = null;
        } else {
            _resourceRef = new ObjectRef(Type.RESOURCE, name);
        }
        _fullName = null;
    }

    /**
     * Gets the resource instance name associated with this account.
     * If the resource is a TEMPLATE resource, this will look different
     * from the name of the template.
     */
    public String getResourceInstanceName() {
        // Without template parameters this is just the resource name. With them, a
        // GarrefenException while loading the resource also falls back to the resource name.
        String name = getResourceName();
        Map params = getTemplateParameters();
        if (params != null) {
            try {
                Resource r = getResource();
                name = r.getInstanceName(params);
            }
            catch (GarrefenException ex) {
                // use resource name
            }
        }
        return name;
    }

    /**
     * Gets the resource instance display name associated with this account.
     * If the resource is a TEMPLATE resource, this will look different
     * from the display name of the template.
     */
    public String getResourceInstanceDisplayName() {
        String name = getResourceDisplayName();
        Map params = getTemplateParameters();
        if (params != null) {
            try {
                Resource r = getResource();
                name = r.getInstanceDisplayName(params);
            }
            catch (GarrefenException ex) {
                // use resource name
            }
        }
        return name;
    }

    String getInstanceId() {
        return _instanceId;
    }

    void setInstanceId(String instanceId) {
        this._instanceId = instanceId;
    }

    /**
     * Gets the name of the resource for this account.
     */
    public String getName() {
        return getResourceName();
    }

    /**
     * Gets the resource account id.
     * @see #getAccountId()
     */
    public String getAccountID() {
        return getAccountId();
    }

    /**
     * Sets the id of this account for the resource.
     * @see #setAccountId(String)
     */
    public void setAccountID(String id) {
        setAccountId(id);
    }

    /**
     * Gets the id of this account for the resource.  Note that this is unique
     * only within the resource.  For a unique identifier for the account, use
     * the qualified name by combining the resource name and account id.
     *
     * @see #getQualifiedName
     */
    public String getAccountId() {
        return _accountId;
    }

    /**
     * Sets the id of this account for the resource.
     */
    public void setAccountId(String accountId) {
        setAccountId(accountId, true);
    }

    /**
     * Passing false keeps the cached full name as it is, so getFullName can return the previous
     * account id until another setter clears the cache.
     */
    public void setAccountId(String accountId, boolean clearRelatedFields) {
        if ( clearRelatedFields ) {
            _fullName = null;
        }
        _accountId = Util.normalizeString(accountId);
    }

    /**
     * Gets the nativeGUID of this account on the resource. This value is optional
     * but may be important if the resource id of the account may change.
     */
    public String getAccountGUID() {
        return _accountGUID;
    }

    /**
     * Sets the nativeGUID of this account on the resource.
     */
    public void setAccountGUID(String accountGUID) {
        _accountGUID = accountGUID;
    }

    /**
     * Gets the account type
     *
     */
    public String getAccountType() {
        return _accountType;
    }

    /**
     * Sets the account type
     */
    public void setAccountType(String accountType) {
        _accountType = accountType;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(getAccountId() + "@" + getResourceName());
        sb.append("(accountGUID=" + getAccountGUID());
        sb.append(" exists=" + _accountCreated);
        if ( this._pendingManualAction != null ) {
            sb.append(" pendingManualAction=" + _pendingManualAction + ")");
        } else {
            sb.append(")");
        }
        return sb.toString();
    }
    
    /**
     * Gets the user's display name on the resource.  This value is optional
     * but may be important if the resource requires this to be
     * set.
     */
    public String getAccountDisplayName() {
        return _accountDisplayName;
    }

    /**
     * Sets the user's display name on the resource.
     */
    public void setAccountDisplayName(String name) {
        _accountDisplayName = name;
    }

    /**
     * Gets the user's password on the resource.
     */
    public EncryptedData getPassword() {
        return _password;
    }

    /**
     * Sets the user's password on the resource.
     */
    public void setPassword(String p) {
        // Both overloads stamp the last password change with the current time, even when the
        // password is set to null.
        if (p == null) {
            _password = null;
        } else {
            _password = new EncryptedData(p);
        }

        // update to current time since we are assuming password will get updated 
        setLastPasswordChange(System.currentTimeMillis());
    }
    
    /**
     * Sets the user's password on the resource.
     */
    public void setPassword(EncryptedData p) {
        _password = p;

        // update to current time since we are assuming password will get updated 
        setLastPasswordChange(System.currentTimeMillis());
    }

    /**
     * Checks whether the resource account has a reset password or not.
     */
    public boolean isPasswordReset() {
        return _passwordReset;
    }

    /**
     * Sets whether the resource account has a reset password or not.
     */
    public void setPasswordReset(boolean passwordReset) {
        _passwordReset = passwordReset;
    }
    
    /**
     * Gets the previous passwords of this account on the resource.
     */
    public List getPasswordHistory() {
        return _passwordHistory;
    }

    /**
     * Sets the user's previous passwords on the resource.
     * A new password should be added through
     * addPasswordToPasswordHistory().
     */
    private void setPasswordHistory(List passwordHistory) {
        _passwordHistory = passwordHistory;
    }

    /**
     * Adds the user's previous password on the resource.
     *
     * This method handles adding the current password of the account
     * to the password history.  The depth of the history will be
     * applied to the Number of Previous Password that Cannot be 
     * Reused attribute from the password policy for this resource.
     * 
     * The encoded password is assumed to be utf-8.
     */
    public void addPasswordToPasswordHistory(byte[] newPassword) throws GarrefenException {
        addPasswordToPasswordHistory(newPassword, "UTF-8");
    }
    
    /**
     * Adds the user's previous password on the resource, decoding the
     * password bytes with the given encoding.
     *
     * @param newPassword
     * @param enc
     * @throws GarrefenException
     */
    public void addPasswordToPasswordHistory(byte[] newPassword, String enc) throws GarrefenException {
        // Does nothing for a null password. The depth comes from the resource's password policy
        // and is 0 when there is no resource, no policy or no such policy attribute. A depth of 0
        // clears the history. A negative depth leaves the history untouched.
        if (newPassword != null) {
            // We only do the password history if the password policy
            // for this account is set to do this.
            int depth = 0;
            // This can throw when the reference has not been loaded and there is no owner, so the
            // history then stays unchanged.
            Resource res = getResource();
            if (res != null) {
                Policy pwdpol = res.getPasswordPolicy();
                Integer historyDepth = null;
                if (pwdpol != null) {
                    historyDepth = (Integer) pwdpol.getPolicyAttribute("Number of Previous Passwords that Cannot be Reused");
                    if (historyDepth != null) {
                        depth = historyDepth.intValue();
                    }
                }
            }
            
            // The new password is added only when it differs from the newest entry. Repeating the
            // current password therefore does not push older entries out.
            if (depth > 0) {
                // The history is enabled - we'll eventually add the new password
                // to it.  Before we do, we need to see if the first password
                // is the same.  If it is, we will not bother adding the password
                // to the history.  Keep in mind that the history can contain
                // either MD5 passwords or EncryptedData-based passwords.
                String firstMD5Pwd = null;
                EncryptedData firstCryptPwd = null;
                // A null history becomes an empty list here, so the later steps never see null.
                if (_passwordHistory == null) {
                    // First password to be added -- it will automatically go in.
                    _passwordHistory = new ArrayList();
                }
                else if (_passwordHistory.size() > 0) {
                    // There is at least one password in the history.
                    Object firstPwdObj = _passwordHistory.get(0);
                    // A first entry that is neither a String nor EncryptedData leaves both values
                    // null. With a non-empty history, nothing is then added.
                    if (firstPwdObj instanceof String) {
                        // MD5 hashes are held as strings.
                        firstMD5Pwd = (String)firstPwdObj;
                    }
                    else
                        if (firstPwdObj instanceof EncryptedData) {
                            firstCryptPwd = (EncryptedData)firstPwdObj;
                        }
                }
                
                // The two passwords that will get compared.
                EncryptedData newCryptPwd = null;
                try {
                    // The bytes are decoded with the given charset name before encryption. The MD5
                    // branch hashes the raw bytes instead, so the same bytes feed both
                    // comparisons.
                    String newPasswordStr = new String(newPassword, enc);
                    newCryptPwd = new EncryptedData(newPasswordStr);
                } catch (UnsupportedEncodingException e) { 
                }
                // Assume the passwords match until a comparison shows
                // they differ.
                boolean different = false;
                // MD5 entries are held as strings. They are turned back into hash bytes and
                // compared with the MD5 of the new password's bytes.
                if (firstMD5Pwd != null) {
                    // This is an MD5 comparison - convert the string to bytes
                    // and the new byte array into an MD5 hash.
                    byte[] firstbytes = CryptoUtil.stringToMD5Hash(firstMD5Pwd);
                    byte[] newbytes = CryptoUtil.generateMD5Hash(newPassword);
                    if (!CryptoUtil.isMD5HashEqual(firstbytes, newbytes)) {
                        different = true;
                    }
                }
                else if (firstCryptPwd != null) {
                    // Use the class's equals method so that different
                    // algorithms are handled appropriately.
                    if (!newCryptPwd.equals(firstCryptPwd)) {
                        // EncryptedData.equals does the comparison, so it decides how entries
                        // encrypted in different ways are matched.
                        different = true;
                    }
                }
                else {
                    // The history has no content - make sure to add it.
                    if (_passwordHistory.size() == 0) {
                        different = true;
                    }                    
                }

                // Trimming runs only on this path. If the new password equals the newest entry, an
                // oversized history is not cut down.
                if (different) {
                    // Add to front of list
                    _passwordHistory.add(0, newCryptPwd);
                    
                    // Example: depth 3 and history [p3,p2,p1]. Adding p4 gives [p4,p3,p2,p1]; size
                    // 4 > 3, so index 3 is removed, leaving [p4,p3,p2]. If the depth dropped to 2,
                    // indices 3 and 2 would go.
                    if (_passwordHistory.size() > depth) {
                        // The history has grown too big, e.g. after the
                        // policy was changed to save fewer passwords.
                        for (int i = _passwordHistory.size() - 1; i >= depth; i--) {
                            // Removing from the end backwards keeps the indices still to be
                            // visited valid.
                            _passwordHistory.remove(i);
                        }
                    }
                }
            }
            else if (depth == 0) {
                // Save no history.  This makes sure one does not show up if
                // the policy has changed to decrease history.
                setPasswordHistory(null);
            }
        }
    }

    /**
     * Checks whether the resource account has already been created on the resource.
     */
    public boolean isAccountCreated() {
        return _accountCreated;
    }

    /**
     * Set the flag indicating that the resource account has already been
     * created on the resource.
     */
    public void setAccountCreated(boolean created) {
        _accountCreated = created;
    }

    /**
     * Check whether the account is discovered
     */
    public boolean isDiscovered() {
        return _discovered;
    }

    /**
     * Flag indicating that the account is being discovered
     */
    public void setDiscovered(boolean discovered) {
        _discovered = discovered;
    }

    /**
     * Check whether the resource account is disabled on the resource.
     */
    public boolean isDisabled() {
        return _disabled;
    }

    /**
     * Set the flag indicating that the resource account is disabled on
     * the resource.
     */
    public void setDisabled(boolean disabled) {
        _disabled = disabled;
    }

    /**
     * Checks whether the account was created through protective provisioning.
     */
    public boolean isProtected() {
        return _protected;
    }

    /**
     * Set the flag indicating that the resource account was created
     * through protective provisioning.
     */
    public void setProtected(boolean p) {
        _protected = p;
    }

    /**
     * Check whether this resource is referenced by other accounts
     */
    public boolean isReferenced() {
        return _referenced;
    }

    /**
     * Flag indicating that this resource is referenced by other accounts
     */
    public void setReferenced(boolean referenced) {
        _referenced = referenced;
    }

    /**
     * Gets the resource attributes managed by the resource adapter and
     * resource synchronization.
     */
    public Map getAttributes() {
        return _attributes;
    }

    /**
     * Sets the resource attributes managed by the resource adapter and
     * resource synchronization.
     */
    public void setAttributes(Map atts) {
        _attributes = atts;
    }

    public Map getProperties() {
        return _properties;
    }

    /**
     * Sets the properties managed by the resource adapter or configuration.
     */
    public void setProperties(Map atts) {
        _properties = atts;
    }

    public Map getAttributeUpdates() {
        return _attributeUpdates;
    }

    /**
     * Sets attribute updates currently being applied
     */
    public void setAttributeUpdates(Map atts) {
        _attributeUpdates = atts;
    }

    public Map getCurrentAttributes() {
        return _currentAttributes;
    }

    /**
     * Sets the current attribute values
     */
    public void setCurrentAttributes(Map atts) {
        _currentAttributes = atts;
    }

    public void setResultAttributes(Map map) {
       this._resultAttributes = map; 
    }
    
    public Map getResultAttributes() {
        return this._resultAttributes;
    }
    
    public void setDeferredAttributes(List atts) {
        _deferredAttributes = atts;
    }
    
    public void addDeferredAttribute(AttributeRef ref) {
        if (_deferredAttributes == null) {
            _deferredAttributes = new ArrayList();
        }
        
        _deferredAttributes.add(ref);
    }
    
    public List getDeferredAttributes() {
        return _deferredAttributes;
    }

    public Map getResourceAttributes() {
        return _resourceAttributes;
    }

    public void setResourceAttributes(Map atts) {
        _resourceAttributes = atts;
    }

    public Map getTemplateParameters() {
        return _templateParams;
    }

    public void setTemplateParameters(Map params) {
        _templateParams = params;
    }

    /**
     * The name of the resource that caused this resource to be synchronized.
     */
    public String getDependentResourceId() {
        return _dependentResourceId;
    }

    /**
     * The name of the resource that caused this resource to be synchronized.
     */
    public void setDependentResourceId(String id) {
        _dependentResourceId = id;
    }

    /**
     * Check whether the account is private
     */
    public boolean isPrivate() {
        return _private;
    }

    /**
     * Flag indicating that the account is private
     */
    public void setPrivate(boolean isPrivate) {
        _private = isPrivate;
    }
    
    /**
     * Check whether the account is primary
     */
    public boolean isPrimary() {
        return _primary;
    }

    /**
     * Flag indicating that the account is primary
     */
    public void setPrimary(boolean primary) {
        _primary = primary;
    }

    /**
     * Check whether the account is scheduled for deletion
     */
    public boolean isDelete() {
        return _delete;
    }

    /**
     * Flag indicating that the account is scheduled for deletion
     */
    public void setDelete(boolean delete) {
        _delete = delete;
    }

    public boolean isPendingApproval() {
        return _pendingApproval;
    }

    public void setPendingApproval(boolean pendingApproval) {
        _pendingApproval = pendingApproval;
    }

    public String getPendingManualAction() {
        return _pendingManualAction;
    }

    public void setPendingManualAction(String name) {
        _pendingManualAction = name;
    }

    /**
     * This helps identify a pending manual action that is not just telling WS that a real resouce 
     * action has occurred.
     */
    public boolean isPendingManualAction() {
        // A pending manual action whose name starts with "real" does not count, so only other
        // names make this true.
        return ( ( _pendingManualAction != null ) && ( !_pendingManualAction.startsWith( "real" ) ) );
    }
    
    public String getRejector() {
        return _rejector;
    }

    public void setRejector(String name) {
        _rejector = name;
    }

    public void setResult(GarrefenResult result) {
        _result = result;
    }
    public GarrefenResult getResult() {
        return _result;
    }

    public List getResourceAttributeChanges() {
        List changes = null;
        // An empty pending-change list is reported as null, so callers test only for null.
        if (_resourceAttributes != null) {
            Object o = _resourceAttributes.get(RA_PENDING_CHANGES);
            if (o instanceof List) {
                changes = (List)o;
                if (changes.size() == 0) {
                    changes = null;
                }
            }
        }
        return changes;
    }

    public void setResourceAttributeChanges(List changes) {
        // A null or empty list removes the key instead of storing an empty list. The map is
        // created only when there is something to store.
        if (changes == null || changes.size() == 0) {
            if (_resourceAttributes != null) {
                _resourceAttributes.remove(RA_PENDING_CHANGES);
            }
        } else {
            if (_resourceAttributes == null) {
                _resourceAttributes = new HashMap();
            }
            _resourceAttributes.put(RA_PENDING_CHANGES, changes);
        }
    }

    public void setTempId(String s) {
        _tempId = s;
    }
    public String getTempId() {
        return _tempId;
    }

    /**
     * Generate a temp id for this resource account if it has neither
     * an account id nor a temp id.  Returns true if the resource account was
     * changed.
     */
    public boolean generateTempId() {
        boolean changes = false;
        // Only an account with neither an account id nor a temp id gets one, so calling this again
        // never replaces an existing temp id. The VMID string provides a fresh identifier.
        if ((_accountId == null) && (_tempId == null)) {
            VMID id = new VMID();
            _tempId = id.toString();
            changes = true;
        }
        return changes;
    }

    public void setViewName(String name) {
        _viewName = name;
    }
    public String getViewName() {
        return _viewName;
    }

    public void setAccountIdAttribute(String s) {
        _accountIdAttribute = s;
    }

    public String getAccountIdAttribute() {
        return _accountIdAttribute;
    }

    public String getFullName() {
        // The full name is cached. It is cleared by setResource, setResourceRef, setResourceName,
        // setAccountId and setAccountId(id, true). It stays null while there is no resource
        // reference.
        if (_fullName == null && _resourceRef != null) {
            _fullName = getResourceName();
            // Example: resource "AD" and account id "jdoe" give "AD:jdoe". With no account id the
            // result is just "AD". Unlike the qualified name, this is not escaped.
            if (_accountId != null)
                _fullName = getResourceName() + ":" + _accountId;
        }
        return _fullName;
    }

    /**
     * Gets the time in milliseconds of when the password was last changed either on a 
     * user change password action or during set password. Returns 0 if the resource does
     * not provide this attribute.
     */
    public long getLastPasswordUpdate() {
        return _lastPasswordUpdate;
    }

    /** 
     * Sets the time in milliseconds of when the password was last changed either on a 
     * user change password action or during set password.
     */
    public void setLastPasswordChange(long millis) {
        _lastPasswordUpdate = millis;
    }

    /**
     * Returns a qualified name for this ResourceInfo.
     *
     * The name is created with two parts separated by a delimiter (|).
     *
     * The first part is the name of the resource.  If no resource
     * is referenced then this part is empty.  This enables both
     * readable tokens (e.g MasterTable) and tokens by raw references
     * (e.g. #ID#nnn).
     *
     * The second part is the value of the accountId.  If no account
     * identifier is available, then this part is empty.
     *
     * This method is useful to use one ResourceInfo among a list
     * of ResourceInfo objects.
     */
    public String getQualifiedName() {
        // Example: resource "AD.east" and account id "a=b" give "AD%_DT_%east|a%_EQ_%b". A missing
        // resource gives "|a%_EQ_%b", and a missing account id gives "AD%_DT_%east|".
        StringBuffer b = new StringBuffer();
        String resname = getResourceName();
        if (resname != null)
            b.append(resname);
        b.append(DELIMITER);
        if (_accountId != null)
            b.append(_accountId);
        // Escaping runs over the delimiter too, but '|' is not among the escaped characters, so it
        // stays as the split point.
        return escapeQualifiedName(b).toString();
    }

    /**
     * Escapes token characters in qualified names
     */
    private StringBuffer escapeQualifiedName(StringBuffer b) {
        // Only '.', '=', '[' and ']' are replaced. Every other character, including '%', is copied
        // as it is.
        StringBuffer eb = new StringBuffer();
        for (int j=0; j<b.length(); j++) {
            char c = b.charAt(j);
            String s;
            switch (c) {
            case '.':
                s = DOT;
                break;
            case '=':
                s = EQUALS;
                break;
            case '[':
                s = LEFT_BRACKET;
                break;
            case ']':
                s = RIGHT_BRACKET;
                break;
            default:
                s = c + "";
            }
            eb.append(s);
        }
        return eb;
    }

    /**
     * Clears the resource reference, account id, GUID and temp id before parsing, so a null name
     * leaves the object without any of them.
     */
    public void parseQualifiedName(String qname) {
        _resourceRef = null;
        _accountId = null;
        _accountGUID = null;
        _tempId = null;

        // Unescaping happens before the split. An escaped '|' or ':' therefore does not exist, and
        // the first delimiter in the decoded text decides the split.
        if (qname != null) {
            // Unescape the escaped characters before the parsing.
            qname = unescapeQualifiedName(qname);
            // See if the qualified name is actually splittable by
            // an account Id or is just a raw object reference.
            int bar = qname.indexOf(DELIMITER);
            // A leading '|' means there is no resource part, so only an account id may follow it.
            if (bar > 0) {
                // Form where accountId and the resource reference
                // are encoded within the string.
                split(qname, bar);
            } else if (bar == 0) {
                if (qname.length() > 1)
                    setAccountId(qname.substring(1));
            } else if (qname.startsWith("#ID")) {
                // Then this is a raw resource reference.
                _resourceRef = new ObjectRef(Type.RESOURCE, qname);
            } else {
                // Then this is some combination of resource name and
                // account Id.
                split(qname, qname.indexOf(':'));
            }
        }
    }
    
    /**
     * Unescapes safe characters in qualified names
     */
    private String unescapeQualifiedName(String qname) {
        StringBuffer ueb = new StringBuffer();
        for (int j=0; j<qname.length(); j++) {
            char c = qname.charAt(j);
            
            // Example: in "AD%_DT_%x" the '%' at index 2 matches DOT. c becomes '.' and j moves to
            // 7, so the loop resumes at index 8 after skipping the five remaining token
            // characters.
            if (c == '%') {
                if (qname.startsWith(EQUALS, j)) {
                    c = '=';
                    j = j + EQUALS.length() - 1;
                } else if (qname.startsWith(LEFT_BRACKET, j)) {
                    c = '[';
                    j = j + LEFT_BRACKET.length() - 1;
                } else if (qname.startsWith(RIGHT_BRACKET, j)) {
                    c = ']';
                    j = j + RIGHT_BRACKET.length() - 1;
                } else if (qname.startsWith(DOT, j)) {
                    c = '.';
                    j = j + DOT.length() - 1;
                }
            }

            ueb.append(c);
        }
        return ueb.toString();
    }

    /**
     * Split the qualified name into its resource and account ID parts at
     * the given position.  If no separator was found, the name is a single
     * string to be the resource display/variable name.
     */
    private void split(String qname, int psn) {
        String resname = null;
        // A separator that is missing (-1) or at index 0 means the whole string is the resource
        // name, e.g. "AD" or ":jdoe".
        if (psn <= 0) {
            // This is a single string that is a resource display name.
            resname = qname;
        } else {
            resname = qname.substring(0, psn);
            // The account id is set only when something follows the separator, so "AD|" yields
            // resource "AD" with a null account id. setAccountId also clears the cached full name.
            if (psn+1 < qname.length())
                setAccountId(qname.substring(psn+1));
        }
        // When this runs, resname holds the whole name or the part before the separator.
        if (resname != null) {
            _resourceRef = new ObjectRef(Type.RESOURCE, resname);
        }
    }

    /**
     * Check if this instance refers to the same account held by another instance.
     * Precedence order for comparison is:  nativeId, accountId, tempId.  While 
     * the tempId field may not appear to be needed, it allows identity checks to 
     * be done without populating the nativeId and/or accountId in every case.
     */
    public boolean isIdentityEqual(ResourceInfo info) {
        // Accounts on different resources are never identity-equal. On the same resource, GUIDs
        // decide when both sides have one, even if the account ids differ. Otherwise account ids
        // decide when both have one, then temp ids. If no identifier is present on both sides, the
        // result is false unless the two are the same instance.
        boolean equal = false;

        if ( this == info ) {
            equal = true;
        } else if ( isResourceEqual( info ) ) {
            String guid = info.getAccountGUID();
            if ( ( _accountGUID != null ) && ( guid != null ) ) {
                equal = _accountGUID.equals( guid );
            } else {
                String aid = info.getAccountId();
                if ( ( _accountId != null ) && ( aid != null ) ) {
                    equal = _accountId.equals( aid );
                } else {
                    String tid = info.getTempId();
                    if ( ( _tempId != null ) && ( tid != null ) ) {
                        equal = _tempId.equals( tid );
                    }
                }
            }
        }

        return equal;
    }
    
    /**
     * Check if this instance refers to the same account held by another instance.
     */
    public boolean isTarget(ResourceInfo identity) {
        // An identity with a pending manual action (as defined by isPendingManualAction) never
        // targets anything, not even itself.
        boolean target = false;

        if ( !identity.isPendingManualAction() ) {
            // Just get out on the easy cases.
            if ( this == identity ) {
                target = true;
            } else if ( isResourceEqual( identity ) ) {
                // An identity without any identifiers targets any
                // account on the same resource.
                if ( ( identity.getAccountGUID() == null ) && 
                    ( identity.getAccountId() == null ) &&
                    ( identity.getTempId() == null ) ) {
                    // An identity carrying no GUID, account id or temp id matches every account on
                    // the same resource, template parameters permitting.
                    target = true;
                } else {
                    target = isIdentityEqual(identity);
                }
            }
        }

        return target;
    }

    /**
     * Parameters missing on either side count as a match. Only two non-null maps are compared,
     * using Map.equals.
     */
    private boolean doTemplateParametersMatch(ResourceInfo info) {
        boolean equal = false;
        
        Map params = info.getTemplateParameters();
        
        equal = true;
        
        if ( _templateParams != null && params != null ) {
            equal = _templateParams.equals(params);
        } 
        
        return equal;
    }
    
    /**
     * Check if this instance refers to the same resource held by another instance.
     * 
     * When both instances carry template parameters, the parameters must
     * match as well.
     */
    public boolean isResourceEqual(ResourceInfo info) {
        boolean equal = false;

        if ( this == info ) {
            equal = true;
        } else if ( info != null ) {
            ObjectRef ref = info.getResourceRef();
            if ( ( _resourceRef != null ) && ( ref != null ) ) {
                // The result is unused. The call only lets getResourceName resolve a nameless
                // reference through the owner before the references are compared.
                getName();
                equal = (_resourceRef.isIdentityEqual(ref)) &&
                        ( doTemplateParametersMatch(info) );
            }
        }

        return equal;
    }

    /**
     * The password is written in its encrypted string form. The raw asciipassword attribute is
     * never written.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_ACCOUNTID, _accountId);
        XmlUtil.addAttribute(b, ATT_ACCOUNT_GUID, _accountGUID);
        XmlUtil.addAttribute(b, ATT_TEMPID, _tempId);
        XmlUtil.addAttribute(b, ATT_ACCOUNT_DISPLAY_NAME, _accountDisplayName);
        if ( _accountType != null ) {
            XmlUtil.addAttribute(b, ATT_ACCOUNT_TYPE, _accountType);
        }
        if (_password != null) {
            XmlUtil.addAttribute(b, ATT_PASSWORD, _password.toString());
        }
        XmlUtil.addAttribute(b, ATT_PASSWORD_RESET, _passwordReset);
        XmlUtil.addAttribute(b, ATT_CREATED, _accountCreated);
        XmlUtil.addAttribute(b, ATT_DISABLED, _disabled);
        XmlUtil.addAttribute(b, ATT_PROTECTED, _protected);
        XmlUtil.addAttribute(b, ATT_DEPENDENT, _dependentResourceId);
        XmlUtil.addAttribute(b, ATT_REJECTOR, _rejector);
        XmlUtil.addAttribute(b, ATT_PENDING, _pendingApproval);
        XmlUtil.addAttribute(b, ATT_PENDING_MANUAL_ACTION, _pendingManualAction);
        XmlUtil.addAttribute(b, ATT_PRIMARY, _primary);
        XmlUtil.addAttribute(b, ATT_PRIVATE, _private);
        XmlUtil.addAttribute(b, ATT_DELETE, _delete);
        
        XmlUtil.addAttribute(b, ATT_INSTANCEID, _instanceId);

        // A time of 0 or less is left out, and this attribute is read back by parseXml.
        if ( _lastPasswordUpdate > 0 ) {
            XmlUtil.addAttribute(b, ATT_LAST_PASSWORD_CHANGE, _lastPasswordUpdate);
        }
        b.append(">\n");

        // Child order on output is the reference, resource attributes, template parameters,
        // deferred attributes, properties, account attributes, then password history. parseXml
        // matches children by tag, so the order is not required for reading.
        if (_resourceRef != null)
            _resourceRef.toXml(b, indent+2);

        if (_resourceAttributes != null) {
            XmlObjectFactory.toXml(b, indent+2, EL_RESOURCE_ATTS, _resourceAttributes);
        }

        if (_templateParams != null) {
            XmlObjectFactory.toXml(b, indent+2, EL_RESOURCE_PARAMS, _templateParams);
        }

        // Write out the deferred attributes, if they exist.
        if (_deferredAttributes != null) {
            XmlUtil.addStartTag(b, indent+2, EL_DEFERRED_ATTRIBUTES, true);
            for (int i =0; i<_deferredAttributes.size(); ++i) {
                AttributeRef ref = (AttributeRef) _deferredAttributes.get(i);
                ref.toXml(b, indent+4);
            }
            XmlUtil.addEndTag(b, indent+2, EL_DEFERRED_ATTRIBUTES);            
        }
                
        // Write out the properties, if they exist.
        if (_properties != null) {
            XmlObjectFactory.toXml(b, indent+2, EL_RESOURCE_PROPS, _properties);
        }

        if (_attributes != null) {
            XmlObjectFactory.toXml(b, indent+2, EL_ACCOUNT_ATTS, _attributes);
        }
        
        if (_passwordHistory != null)
        {
        	XmlObjectFactory.toXml(b, indent + 2, EL_PASSWORD_HISTORY, _passwordHistory);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * A null element leaves the object unchanged. Parsing into an existing object appends deferred
     * attributes instead of replacing them.
     */
    public void parseXml(Element element) throws GarrefenException {
        if (element != null) {
            setAccountId(XmlUtil.getAttribute(element, ATT_ACCOUNTID));
            _accountGUID = XmlUtil.getAttribute(element, ATT_ACCOUNT_GUID);
            _tempId = XmlUtil.getAttribute(element, ATT_TEMPID);
            _accountDisplayName = XmlUtil.getAttribute(element, ATT_ACCOUNT_DISPLAY_NAME);
            _accountType = XmlUtil.getAttribute(element, ATT_ACCOUNT_TYPE);

            // Try to get the raw password first and then the encrypted
            // password.
            EncryptedData epwd = null;
            // DOM's getAttribute returns "" for a missing attribute, so an empty value counts as
            // absent. The raw password takes precedence over the encrypted one.
            String pwdValue = element.getAttribute(ATT_ASCII);
            if ( !pwdValue.equals("")) {
                // We have the raw password.  Turn it into EncryptedData.
                epwd = new EncryptedData(pwdValue);
            } else {
                pwdValue = element.getAttribute(ATT_PASSWORD);
                if ( !pwdValue.equals("")) {
                    // It is already encoded.
                    epwd = new EncryptedData();
                    epwd.fromString(pwdValue);
                }
            }
            // setPassword also stamps the current time as the last password change. That stamp is
            // replaced below by the stored value.
            if (epwd != null) setPassword(epwd);

            _passwordReset = XmlUtil.getBooleanAttribute(element, ATT_PASSWORD_RESET);

            _accountCreated = XmlUtil.getBooleanAttribute(element, ATT_CREATED);
            _disabled = XmlUtil.getBooleanAttribute(element, ATT_DISABLED);
            _protected = XmlUtil.getBooleanAttribute(element, ATT_PROTECTED);

            _pendingApproval = XmlUtil.getBooleanAttribute(element, ATT_PENDING);
            _pendingManualAction = XmlUtil.getAttribute(element, ATT_PENDING_MANUAL_ACTION);
            _primary = XmlUtil.getBooleanAttribute(element, ATT_PRIMARY);
            
            _private = XmlUtil.getBooleanAttribute(element, ATT_PRIVATE);

            _delete = XmlUtil.getBooleanAttribute(element, ATT_DELETE);

            _rejector = XmlUtil.getAttribute(element, ATT_REJECTOR);
            _dependentResourceId = XmlUtil.getAttribute(element, ATT_DEPENDENT);

            _instanceId = XmlUtil.getAttribute( element, ATT_INSTANCEID );

            // This must stay after setPassword, or the current time set there would overwrite the
            // stored change time.
            _lastPasswordUpdate = XmlUtil.getLongAttribute( element, ATT_LAST_PASSWORD_CHANGE );

            // Unknown child tags are skipped. When several children fill the same field, the last
            // one wins.
            for (Element child = XmlUtil.getChildElement(element);
                    child != null; child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                // Any ObjectRef child becomes the resource reference. The cached full name is not
                // cleared here.
                if (tag.equals("ObjectRef")) {
                    _resourceRef = new ObjectRef(child);

                } else if (tag.equals(EL_ACCOUNT_ATTS)){
                    Element mapel = XmlUtil.getChildElement(child);
                    Object obj = XmlObjectFactory.create(mapel);
                    if (obj instanceof Map) {
                        _attributes = (Map) obj;
                    }
                } else if (tag.equals(EL_RESOURCE_ATTS)){
                    Element mapel = XmlUtil.getChildElement(child);
                    Object obj = XmlObjectFactory.create(mapel);
                    if (obj instanceof Map) {
                        _resourceAttributes = (Map) obj;
                    }
                } else if (tag.equals(EL_RESOURCE_PARAMS)){
                    Element mapel = XmlUtil.getChildElement(child);
                    Object obj = XmlObjectFactory.create(mapel);
                    if (obj instanceof Map) {
                        _templateParams = (Map) obj;
                    }
                } else if (tag.equals(EL_DEFERRED_ATTRIBUTES)) {
                    Element refel = XmlUtil.getChildElement(child);
                    while (refel != null) {
                        // Goes through addDeferredAttribute, which creates the list on first use.
                        addDeferredAttribute(new AttributeRef(refel));
                        refel = XmlUtil.getNextElement(refel);
                    }
                } else if (tag.equals(EL_RESOURCE_PROPS)) {
                    Element mapel = XmlUtil.getChildElement(child);
                    Object obj = XmlObjectFactory.create(mapel);
                    if (obj instanceof Map) {
                        _properties = (Map) obj;
                    }
                } else if (tag.equals(EL_PASSWORD_HISTORY)){
                    Element listel = XmlUtil.getChildElement(child);
                    Object obj = XmlObjectFactory.create(listel);
                    if (obj instanceof List) {
                        _passwordHistory = (List)obj;
                    }
                } else if ("Map".equals(tag)) {
                    // A bare Map or Object child also fills the account attributes, just as
                    // AccountAttributeValues does.
                    Object obj = XmlObjectFactory.create(child);
                    if (obj instanceof Map) {
                        _attributes = (Map) obj;
                    }
                } else if ("Object".equals(tag)) {
                    GenericObject geo = (GenericObject)XmlObjectFactory.create(child);
                    _attributes = geo.toMap();
                }
            }
        }
    }

    /**
     * Every owner in the array gets the given owner so that later resource lookups can resolve
     * through it.
     */
    public static ResourceInfo[] parseXmlArray(Element e, PersistentObject owner)
        throws GarrefenException {

        ArrayList list = null;
        // getElementsByTagName matches ResourceInfo elements at any depth below e, in document
        // order.
        NodeList nodes = e.getElementsByTagName(ResourceInfo.ELEMENT);
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Element ie = (Element)nodes.item(i);
            ResourceInfo info = new ResourceInfo(ie);
            info.setOwner(owner);
            if (list == null)
                list = new ArrayList();
            list.add(info);
        }

        // Returns null, not an empty array, when no ResourceInfo element is found.
        ResourceInfo[] array = null;
        if (list != null) {
            array = (ResourceInfo[])list.toArray(new ResourceInfo[list.size()]);
        }
        return array;
    }

    /**
     * Write out a textual summary of the object to the named and specified
     * file.
     */
    public void dumpSummary(String file) {
        // Any failure is printed to standard error and not passed to the caller.
        try {
            Util.writeFile(file, toVerboseString());
        }
        catch (Throwable t) {
            System.err.println(t);
        }
    }
    
    private String mapToString(Map map) {
        StringBuffer buf= new StringBuffer();
        
        buf.append("{");
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            buf.append(key).append("=").append(value);
            if (i.hasNext()) {
                buf.append(", ");
            }
        }
        buf.append("}");
        return buf.toString();
    }
    
    private void appendMapIfNotEmpty(StringBuffer buffer, String indent, String name, Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        
        buffer.append(indent).append(name).append("=").append(mapToString(map)).append("\n");
    }

    private String resultToVerboseString(String indentPrefix) {
        GarrefenResult result = getResult();
        if (result == null) {
            return "null";
        }
        return result.toVerboseString(indentPrefix);
    }
    
    public String toIdentityString() {
        return "ResourceInfo@" + System.identityHashCode(this);
    }

    /**
     * Return a verbose string that contains lots of data about this object
     * and recursively calls toString() on child objects.
     */
    public String toVerboseString() {
        return toVerboseString("");
    }

    /**
     * Return a verbose string that contains lots of data about this object
     * and recursively calls toString() on child objects.
     */
    public String toVerboseString(String linePrefix) {
        StringBuffer buffer = new StringBuffer();
        
        String id = toIdentityString();
        if (_resourceRef != null) {
            _resourceRef.getObject();
        }
        String indentPrefix = linePrefix + "    ";
        
        buffer.append(linePrefix).append(id);
        buffer.append("  res='").append(getResourceName()).append("'");
        buffer.append("  accountId=").append(getAccountId()).append("\n");
        
         //_tempId
        buffer.append(linePrefix).append("  tempId=").append(getTempId()).append("\n");
        
        //  _accountCreated
        buffer.append(linePrefix).append("  accountCreated=").append(isAccountCreated()).append("\n");
        
        //    _discovered
        buffer.append(linePrefix).append("  discovered=").append(isDiscovered()).append("\n");
        
        //    _protected
        buffer.append(linePrefix).append("  protected=").append(isProtected()).append("\n");
        
        //    _referenced
        buffer.append(linePrefix).append("  referenced=").append(isReferenced()).append("\n");
        
        //    _disabled
        buffer.append(linePrefix).append("  disabled=").append(isDisabled()).append("\n");
        
        //    _pendingApproval
        buffer.append(linePrefix).append("  pendingApproval=").append(isPendingApproval()).append("\n");
        
        //    _pendingManualAction
        buffer.append(linePrefix).append("  pendingManualAction=").append(getPendingManualAction()).append("\n");
        
        //    _primary
        buffer.append(linePrefix).append("  primary=").append(isPrimary()).append("\n");
        
        //    _private
        buffer.append(linePrefix).append("  private=").append(isPrivate()).append("\n");
        
        //    _delete
        buffer.append(linePrefix).append("  delete=").append(isDelete()).append("\n");
        
        // _properties
        appendMapIfNotEmpty(buffer, indentPrefix, "props", getProperties());
        
        // _attributes
        appendMapIfNotEmpty(buffer, indentPrefix, "attrs", getAttributes());
        
        // _attributeUpdates
        appendMapIfNotEmpty(buffer, indentPrefix, "attrUpdates", getAttributeUpdates());
        
        // _currentAttributes
        appendMapIfNotEmpty(buffer, indentPrefix, "curAttrs", getCurrentAttributes());
        
        // _resultAttributes
        appendMapIfNotEmpty(buffer, indentPrefix, "resultAttrs", getResultAttributes());
        
        // _result
        buffer.append(indentPrefix).append("result=").append(resultToVerboseString(indentPrefix + "    ")).append("\n");
        
        return buffer.toString();
    }
    
    ////////////
    // AttributeBag methods.
    ////////////
    
    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef) {
        return getAttributeValues(attrDef.getName());
    }
    
    /**
     * Returns null for a null name or for an attribute without a value. Only the names handled in
     * the two chains below produce a value.
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
        WSAttribute wsa = null;
        
        if (attrName != null) {
            // Find the matching Attribute instance, if possible.
            Attribute attr = Attribute.findAttribute(attrName);
    
            // The first chain handles account and resource fields. The separate second chain below
            // handles display name and object class.
            if (Attribute.ACCOUNT_ID.equals(attr)) {
                String accountId = getAccountId();
                if (accountId != null) {
                    wsa = new WSAttribute(Attribute.ACCOUNT_ID, accountId);
                }
                
            } else if (Attribute.RESOURCE_ACCOUNT_TYPE.equals(attr)) {
                String accountType = getAccountType();
                if (accountType != null) {
                    wsa = new WSAttribute(Attribute.RESOURCE_ACCOUNT_TYPE, accountType);
                }
                
            } else if (Attribute.DISABLED.equals(attr)) {
                wsa = new WSAttribute(Attribute.DISABLED, Boolean.valueOf(isDisabled()));
                
            } else if (Attribute.NATIVE_GUID.equals(attr)) {
                // Unlike the other cases, this attribute is built even when the GUID is null.
                wsa = new WSAttribute(Attribute.NATIVE_GUID, getAccountGUID());
                
            } else if (Attribute.OWNER.equals(attr)) {
                PersistentObject owner = getOwner();
                if (owner != null) {
                    String ownerId = owner.getId();
                    if (ownerId != null) {
                        wsa = new WSAttribute(Attribute.OWNER, ownerId);
                    }
                }

                // Try the resolved Resource first, then fall back to the resourceRef member.
            } else if (Attribute.RESOURCE_REF.equals(attr)) {
                // Uses the loaded resource's id first, then falls back to the id on the reference
                // when loading fails or gives no id.
                try {
                    Resource resource = getResource();
                    if (resource != null) {
                        String id = resource.getId();
                        if (id != null) {
                            wsa = new WSAttribute(Attribute.RESOURCE_REF, id);
                        }
                    }
                } catch(GarrefenException we) {
                    // we tried - continue
                }
                if (wsa == null) {
                    ObjectRef resourceRef = getResourceRef();
                    if (resourceRef != null) {
                        String id = resourceRef.getId();
                        if (id != null) {
                            wsa = new WSAttribute(Attribute.RESOURCE_REF, id);
                        }
                    }
                }
            } else if (Attribute.RESOURCE.equals(attr)) {
                // Try to get the Resource object.  If it is missing, just
                // use the ref.
                try {
                    Resource resource = getResource();
                    if (resource != null) {
                        String resourceName = resource.getName();
                        if (resourceName != null) {
                            wsa = new WSAttribute(Attribute.RESOURCE, resourceName);
                        }
                    }
                } catch(GarrefenException we) {
                    // we tried - continue
                }
                
                if (wsa == null) {
                    ObjectRef resourceRef = getResourceRef();
                    if (resourceRef != null) {
                        String resourceName = resourceRef.getName();
                        if (resourceName != null) {
                            wsa = new WSAttribute(Attribute.RESOURCE, resourceName);
                        }
                    }
                }
                
           } else if (Attribute.TYPE_STRING.equals(attr)) {
               try {
                   Resource resource = getResource();
                   if (resource != null) {
                       String resourceTypeString = resource.getTypeString();
                       if (resourceTypeString != null) {
                           wsa = new WSAttribute(Attribute.TYPE_STRING, resourceTypeString);
                       }
                   }
               } catch (GarrefenException we) {
                   // We'll leave it null
               }
               
           } else if (Attribute.USERID.equals(attr)) {
               PersistentObject owner = getOwner();
               if (owner != null) {
                   String ownerName = owner.getName();
                   if (ownerName != null) {
                       wsa = new WSAttribute(Attribute.USERID, ownerName);
                   }
               }

           }
            
           // Handle attributes that require special evaluation.
            if (Attribute.DISPLAY_NAME.equals(attr)) {
                String displayName = getAccountDisplayName();
                if (displayName != null) {
                    wsa = new WSAttribute(Attribute.DISPLAY_NAME, displayName);
                }
                
            } else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr)) {
                // The primary object class is always "Account".
                IDMObjectClass primaryObjectClass = IDMSchema.getObjectClass("Account");
                if (primaryObjectClass != null) {
                    wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, primaryObjectClass);
                }
                
            } else if (Attribute.OBJECT_CLASS.equals(attr)) {
                // Use the hierarchy of the "Account" object class.
                IDMObjectClass primaryObjectClass = IDMSchema.getObjectClass("Account");
                if (primaryObjectClass != null) {
                    wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(),
                                          IDMSchema.getObjectClassHierarchy(primaryObjectClass), Syntax.STRING);
                }
                
            } else {
                // This trace message only records that the attribute is not one of the names
                // handled in this chain.
                String msg = "Found no value for attribute: " + attrName;
                TRACE.info3(METHOD, msg);
            }
        }
        
        TRACE.exit2(METHOD, wsa);
        
        return wsa;
    }
}
