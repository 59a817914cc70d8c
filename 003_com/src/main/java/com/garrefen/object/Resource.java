/*
 * Holds one managed resource's configuration as a persistent object: typed resource attributes,
 * account attribute types, policy and rule references, facets, object types, features, action
 * delegates, operation timeouts, pool options and an optional connector reference. Its state is
 * filled from XML by parseSubclassAttributes and parseSubclassElements, and written back by
 * addSubclassAttributes and addSubclassElements, with each nested class reading and writing its
 * own element. References are kept as ObjectRef values and resolved only when a getter asks for
 * the object. Two pairs of fields must stay in step: the comma string _facets with the list
 * _facetList, and _objectTypes with the filtered cache _productObjectTypes. Calculated attributes
 * for queries and summaries come from getAttributeValues.
 */
package com.garrefen.object;

import com.sun.idm.connector.ConnectorUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.Base64;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.identityconnectors.framework.api.APIConfiguration;
import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConnectorInfo;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The resource also serves as its own single service: getServices, getResources, getServiceRefs
 * and getResourceAssignments each hand back collections holding only this object.
 */
public class Resource
extends Service
{
    public static final String code_id = "$Id: Resource.java,v 1.75.6.13 2009/09/05 06:33:25 builder Exp $";

    private static final String CLASS
    = "com.garrefen.object.Resource";
    /**
     * Trace channel named after the class; the heavier methods log entry, exit and intermediate
     * values through it.
     */
    private static final Trace TRACE  = TraceManager.getTrace(CLASS);

    /**
     * Startup type values for sync sources; STARTUP_TYPE_DISABLED is the value filled in when a
     * sync source has none, both when parsing and when writing XML.
     */
    public static final String STARTUP_TYPE_AUTO            = "Automatic";
    public static final String STARTUP_TYPE_AUTO_FAILOVER  = "Automatic with failover";
    public static final String STARTUP_TYPE_MANUAL          = "Manual";
    public static final String STARTUP_TYPE_DISABLED              = "Disabled";

    /**
     * Parallel to STARTUP_TYPES_DISPLAY_NAMES by index, so entry i of one array names the same
     * choice as entry i of the other; change both together.
     */
    public static final String[] STARTUP_TYPES              = {
        // preferred order of types choices in picklists and in schema
        STARTUP_TYPE_AUTO_FAILOVER,
        STARTUP_TYPE_AUTO,
        STARTUP_TYPE_MANUAL,
        STARTUP_TYPE_DISABLED
    };

    /**
     * Message catalog keys, one per entry of STARTUP_TYPES at the same index.
     */
    public static final String[] STARTUP_TYPES_DISPLAY_NAMES = {
        // preferred order of types choices in picklists and in schema
        "UI_ATTR_STARTUPTYPE_AUTO_FAILOVER",
        "UI_ATTR_STARTUPTYPE_AUTO",
        "UI_ATTR_STARTUPTYPE_MANUAL",
        "UI_ATTR_STARTUPTYPE_DISABLED"
    };

    /**
     * Policy name looked up in the ResourcePolicy table when the resource has no resource password
     * policy of its own.
     */
    public static final String RESOURCE_PASSWORD_POLICY = "resourcePasswordPolicy";
    /**
     * Policy name looked up in the ResourcePolicy table when the resource has no excluded-accounts
     * rule of its own.
     */
    public static final String EXCLUDED_RESOURCE_ACCOUNT_POLICY = "excludedResourceAccountPolicy";

    public static final String DEFAULT_ACCOUNT_TYPE = "Default";
    ////////////////
    //
    //   Instance Variables
    //
    ///////////////

    // static information about this resource

    private Vector _resourceAttributes = new Vector();
    /**
     * Account attribute types in insertion order; only the List interface is relied on, since
     * removeAllAccountAttributeTypes swaps in a Vector and setAccountAttributeTypes an ArrayList.
     */
    private List _accountAttributeTypes = new ArrayList();

    /**
     * Counter for account attribute type ids, persisted as the nextId XML attribute; zero means no
     * id handed out yet, and getNextAcctAttrTypeId skips it so ids start at 1.
     */
    private int    _nextAcctAttrTypeId = 0;
    private String _adapterClassName = null;

    /**
     * Persisted as the NO_DELETE attribute on every write.
     */
    private boolean _noDelete;

    /**
     * When present and not empty, makes this a connector resource: it is written as a ConnectorRef
     * element, feeds the connector and bundle calculated attributes, and its host reference joins
     * getReferences.
     */
    private ConnectorRef _connectorRef;

    // dynamic information about this resource

    private String _typeDisplayString;
    /**
     * Raw type string, written as TYPE_STRING and reported for both the TYPE and TYPE_STRING
     * calculated attributes.
     */
    private String _typeString = null;
    /**
     * Starts true, but parseSubclassAttributes overwrites it with whatever the HAS_ID attribute
     * yields.
     */
    private boolean _hasId = true;

    
    /**
     * These three are written to XML only when set (non-null or true); when absent on parse, the
     * two flags become false.
     */
    private String  _baseContextAttrName            = null;
    private boolean _caseInsensitiveAccountid       = false;
    private boolean _accountNameIsUid               = false;
    private boolean _supportsScanning               = false;
    /**
     * Timestamps held as longs; both are always written and read back with getLongAttribute.
     */
    private long _timeLastExamined;
    private long _reconcileTime;

    public long getTimeLastExamined() {
        return _timeLastExamined;
    }
    
    public void setTimeLastExamined(long timestamp) {
        _timeLastExamined = timestamp;
    }
    
    public long getReconcileTime() {
        return _reconcileTime;
    }
    
    public void setReconcileTime(long timestamp) {
        _reconcileTime = timestamp;
    }
    
    /**
     * Written as RECENTACTIVITY only when non-null.
     */
    private String _recentActivity;
    
    public String getMostRecentActivity() {
        return _recentActivity;
    }
    
    public void setMostRecentActivity(String val) {
        this._recentActivity = val;
    }

    /**
     * Written as RECENTACTIVITYDATE only when non-zero, so zero stands for unset.
     */
    private long _recentActivityDate ;
    
    public long getMostRecentActivityDate() {
        return _recentActivityDate;
    }
    
    public void setMostRecentActivityDate(long val) {
        this._recentActivityDate = val;
    }
    
    
    /**
     * Ordered mix of String text pieces, ObjectRef entries and AttributeDefinition entries;
     * parseIdentityTemplate fills it and addIdentityTemplate writes it back in the same order.
     */
    private Vector _identityTemplate = new Vector();
    /**
     * Policy references kept unresolved; each getter resolves its own on demand and getReferences
     * reports every one that is set.
     */
    private ObjectRef _idPolicy;
    private ObjectRef _passwordPolicy;
    private ObjectRef _resourcePasswordPolicy;
    /**
     * Password history keyed by string, each value a List; persisted as a map through
     * XmlObjectFactory inside a ResourcePasswordHistory element.
     */
    private Map _resourcePasswordHistory;
    /**
     * _approvers holds ObjectRef values; _approverCache holds the resolved users, and every change
     * to _approvers sets the cache to null so getApprovers fetches again.
     */
    ArrayList _approvers;
    WSUser[] _approverCache;
    /**
     * Lazily built one-element collections that hold this resource, returned by getServiceRefs and
     * getResources.
     */
    ArrayList _resourceRefs;
    Resource[] _resources;
    String _applicationName;
    /**
     * Maps an account type name to an ObjectRef of its rule, or to null when added without a rule;
     * a null map means account types are off, which hasAccountTypes reports.
     */
    Map _accountTypes;
    /**
     * Comma-separated facet names; setFacets and recalcFacets keep it in step with _facetList, and
     * null means no facets were configured.
     */
    String _facets;
    /**
     * _objectTypes is the full set; _productObjectTypes is the filtered cache built by
     * getObjectTypes and cleared by setObjectTypes.
     */
    ObjectType[] _objectTypes;
    ObjectType[] _productObjectTypes;

    /**
     * Written by its own toXml when present; setLoginConfigEntryType and
     * setLoginConfigEntryDisplayName change it in place.
     */
    LoginConfig.LoginConfigEntry _loginConfigEntry;
    ObjectRef _resourceUserForm;

    boolean _unlockOnPasswordReset;

    /**
     * Sync source flag; getStartupType, the STARTUP_TYPE, SYNC_SOURCE and SYNC_ENABLED attributes
     * and isActiveSync all depend on it.
     */
    boolean _syncSource;

    /**
     * Marks the resource as deprecated.  Only written to XML when set.
     */
    boolean _deprecated = false;

    /**
     * Retry defaults for a fresh object; parseRetries overwrites all five from the Retries
     * element, and addRetries always writes all five.
     */
    String _startupType;
    int _retryMax = 0;
    int _retryDelay = 300;
    int _asynchRetryDelay = 3000;
    String _retryEmail;
    int _retryEmailThreshold = 5;
    /**
     * Filled as LinkedHashMap instances by both the add methods and the parsers, so XML output
     * keeps insertion or parse order.
     */
    Map _features;  // Features map
    Map<String, ActionDelegate> _actionDelegates;  // Action Delegates map
    Map _opTimeouts;
    Map<String, PoolConfigOption>  _poolConfigOptions;
    /**
     * Rule references, each written as its own wrapper element and reported by getReferences when
     * set.
     */
    private ObjectRef   _userNameGenerationRule;
    private ObjectRef   _userAccountConfirmationRule;
    private ObjectRef   _excludedAccountsRule;
    private ObjectRef   _encryptionKey;
    
    /** Returns the Rule that should be used to generate the resource user name
     *
     *  @return     The userNameGenerationRule on this resource
     */
    public Rule getUserNameGenerationRule()
        throws GarrefenException {
        // A null reference yields null without touching the cache; otherwise the reference is
        // resolved through the inherited resolve call and cast to Rule.
        return (_userNameGenerationRule != null) ? (Rule)resolve(_userNameGenerationRule) : null;
    }

    /** Return the userNameGenerationRule as an ObjectRef 
     * 
     * @return The userNameGenerationRule as an ObjectRef 
     */
    public ObjectRef getUserNameGenerationRuleRef() {
        return _userNameGenerationRule;
    }

    /**
     * Sets the user name generation rule reference on the resource
     *
     * @param ref The user name generation rule reference
     */
    public void setUserNameGenerationRule(ObjectRef ref) {
        _userNameGenerationRule = ref;
    }

    /**
     * Sets the user name generation rule on the resource
     *
     * @param rule The user name generation rule
     */
    public void setUserNameGenerationRule(Rule rule) {
        // Wraps the given rule in a new reference, replacing any previous one.
        _userNameGenerationRule = new ObjectRef(rule);
    }

    /** Returns the userAccountConfirmationRule
     *
     *  @return The resource's userAccountConfirmationRule
     */
    public Rule getUserAccountConfirmationRule()
        throws GarrefenException {
        // Same pattern as the other rule getters: null reference gives null, else resolve and
        // cast.
        return (_userAccountConfirmationRule != null)
                ? (Rule)resolve(_userAccountConfirmationRule)
                : null;
    }

    public ObjectRef getUserAccountConfirmationRuleRef() {
        return _userAccountConfirmationRule;
    }

    public void setUserAccountConfirmationRule(ObjectRef ref) {
        _userAccountConfirmationRule = ref;
    }

    public void setUserAccountConfirmationRule(Rule rule) {
        _userAccountConfirmationRule = new ObjectRef(rule);
    }
    

    public Rule getExcludedAccountsRule()
        throws GarrefenException {
        return (_excludedAccountsRule != null)
                ? (Rule)resolve(_excludedAccountsRule)
                : null;
    }

    public ObjectRef getExcludedAccountsRuleRef() {
        return _excludedAccountsRule;
    }

    public void setExcludedAccountsRuleRef(ObjectRef ref) {
        _excludedAccountsRule = ref;
    }

    /**
     * A null rule clears the reference instead of wrapping null.
     */
    public void setExcludedAccountsRule(Rule rule) {
        ObjectRef value = null;
        if (null != rule) {
            value = new ObjectRef(rule);
        }
        _excludedAccountsRule = value;
    }

    /**
     * Returns the resource's own excluded-accounts reference when set; otherwise a ResourcePolicy
     * built from the context is asked for the EXCLUDED_RESOURCE_ACCOUNT_POLICY value, which may be
     * null.
     */
    public ObjectRef getEffectiveExcludedAccountsRuleRef(LighthouseContext context) throws GarrefenException {
        ObjectRef ref = _excludedAccountsRule;
        if (null != _excludedAccountsRule) {
            ref = _excludedAccountsRule;
        } else {
            // Check the ResourcePolicy table for a config object
            ResourcePolicy rp = new ResourcePolicy(context);
            ref = (ObjectRef)rp.getEffectivePolicyValue(EXCLUDED_RESOURCE_ACCOUNT_POLICY, this);
        }
        return ref;
    }

    /**
     * Same lookup order as getEffectiveExcludedAccountsRuleRef, then resolves whichever reference
     * was found; null when neither the resource nor the policy table supplies one.
     */
    public Rule getEffectiveExcludedAccountsRule(LighthouseContext context) throws GarrefenException {
        ObjectRef ref = null;
        if (null != _excludedAccountsRule) {
            ref = _excludedAccountsRule;
        } else {
            // Check the ResourcePolicy table for a config object
            ResourcePolicy rp = new ResourcePolicy(context);
            ref = (ObjectRef)rp.getEffectivePolicyValue(EXCLUDED_RESOURCE_ACCOUNT_POLICY, this);
        }

        return (ref != null) ? (Rule)resolve(ref) : null;
    }

    /**
     * Context-free variant: the fallback uses the object cache this resource belongs to and the
     * static ResourcePolicy lookup instead of building a ResourcePolicy.
     */
    public Rule getEffectiveExcludedAccountsRule()
            throws GarrefenException {

        ObjectRef ref = null;
        if (null != _excludedAccountsRule) {
            ref = _excludedAccountsRule;
        } else {
        	// Check the ResourcePolicy table for a config object
        	ObjectCache cache = getCache();
        	ref = (ObjectRef)ResourcePolicy.getEffectivePolicyValue(cache, EXCLUDED_RESOURCE_ACCOUNT_POLICY, this);
        }

        return (ref != null) ? (Rule)resolve(ref) : null;
    }

    /** Returns the encryption key
     * @return The resource's encryption key for RPC
     */
    public EncryptionKey getEncryptionKey()
        throws GarrefenException {
        // Resolves the key reference on demand; null when none is set.
        return (_encryptionKey != null)
               ? (EncryptionKey)resolve(_encryptionKey)
                : null;
    }

    public ObjectRef getEncryptionKeyRef() {
        return _encryptionKey;
    }

    /**
     * A null key leaves the current reference in place, so this setter cannot clear it.
     */
    public void setEncryptionKey(EncryptionKey key) {
        if (key != null) {
            _encryptionKey = new ObjectRef(key);
        }
    }

    /**
     * Template status comes only from the subtype, compared without regard to case;
     * instantiateTemplate sets "template" or "instance".
     */
    public boolean isTemplate() {
        return "template".equalsIgnoreCase(getSubtype());
    }

    public boolean isTemplateInstance() {
        return "instance".equalsIgnoreCase(getSubtype());
    }

    /**
     * Collects parameterized attributes in resource attribute order; returns null rather than an
     * empty list when there are none.
     */
    public List getParameterizedAttributes() {
        List list = null;
        for (int i = 0; i < _resourceAttributes.size(); i++) {
            ResourceAttribute attr = (ResourceAttribute)_resourceAttributes.elementAt(i);
            if (attr.isParameterized()) {
                if (list == null)
                    list = new ArrayList();
                list.add(attr);
            }
        }
        return list;
    }

    /**
     * Only template instances yield parameters: a map from each parameterized attribute name to
     * its current value, or null for non-instances or when nothing is parameterized.
     */
    public Map getInstanceParameters() {
        Map params = null;
        if (isTemplateInstance()) {
            for (int i = 0; i < _resourceAttributes.size(); i++) {
                ResourceAttribute attr = (ResourceAttribute)_resourceAttributes.elementAt(i);
                if (attr.isParameterized()) {
                    if (params == null)
                        params = new HashMap();
                    params.put(attr.getName(), attr.getValue());
                }
            }
        }
        return params;
    }

    /**
     * Builds an identifier from parameterized attributes in their order, enclosed in angle
     * brackets; for example host h1 and port 389 give "<h1,389>". Returns null when no attribute
     * is parameterized.
     */
    public String getInstanceIdentifier(Map parameters) {
        StringBuffer buffer = null;
        for (int i = 0; i < _resourceAttributes.size(); i++) {
            ResourceAttribute attr = (ResourceAttribute)_resourceAttributes.elementAt(i);
            if (attr.isParameterized()) {
                if (buffer == null)
                    buffer = new StringBuffer("<");
                else
                    buffer.append(",");

                // Always "****" for password fields
                if (parameters != null) {
                    // A missing key yields null, which StringBuffer.append writes as the text
                    // null; with null parameters only the separators are written, so two
                    // parameterized attributes give "<,>".
                    Object value = parameters.get(attr.getName());
                    String upAttrName = attr.getName().toUpperCase();
                    
                    // Masks a value when it is EncryptedData, when the attribute has encrypted
                    // syntax, or when its upper-cased name ends with PASSWORD or equals
                    // CREDENTIALS; for example "adminPassword" shows as ****.
                    if ( (value instanceof EncryptedData) ||
                         Syntax.ENCRYPTED.equals(attr.getAttrType()) ||
                         upAttrName.endsWith("PASSWORD") ||
                         upAttrName.equalsIgnoreCase("CREDENTIALS") ) {
                        buffer.append("****");
                    }
                    else {
                        buffer.append(value);
                    }
                }
            }
        }

        if (buffer != null)
            buffer.append(">");

        return (buffer != null) ? buffer.toString() : null;
    }

    /**
     * Appends the identifier to the name: name "LDAP" with identifier "<h1,389>" gives
     * "LDAP<h1,389>"; without parameterized attributes the plain name is returned.
     */
    public String getInstanceName(Map parameters) {
        String instanceIdentifier = getInstanceIdentifier(parameters);
        return (instanceIdentifier != null) ?
            _name + instanceIdentifier : _name;
    }

    /**
     * Uses the display name, falling back to the object name, and appends the same identifier as
     * getInstanceName.
     */
    public String getInstanceDisplayName(Map parameters) {
        String name = getDisplayName();
        if (name == null)
            name = _name;

        // The identifier is not localized
        String instanceIdentifier = getInstanceIdentifier(parameters);
        return (instanceIdentifier != null) ?
            name + instanceIdentifier : name;
    }

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public Resource() {
        // Binds the new object to the Resource schema class; field initializers have already run
        // by this point.
        super(IDMSchema.getObjectClass("Resource"));
    }

    /**
     * Create an object from an XML string.
     */
    public Resource(String xml)
        throws GarrefenException {
        // Fields get their defaults from the no-argument constructor first, then the inherited
        // parseXml fills them from the string.
        this();
        parseXml(xml);
    }

    /**
     * Create an object from an XML element.
     */
    public Resource(Element e)
        throws GarrefenException {
        this();
        parseXml(e);
    }

    public void visit(Visitor v)
            throws GarrefenException {
        // Double dispatch: the visitor's resource-specific method receives this object.
        v.visitResource(this);
    }

    //--------------------------------------------------------------------------
    //
    // Abstract methods
    //
    //--------------------------------------------------------------------------

    public IDMObjectClass getPrimaryObjectClass() {
        return IDMSchema.getObjectClass("Resource");
    }

    public Type getType() {
        return Type.RESOURCE;
    }
    
    /**
     * Copies the cached product-filtered object types onto the clone so its getObjectTypes can
     * return them without filtering again.
     */
    public PersistentObject cloneObject()
        throws GarrefenException {
        PersistentObject obj = super.cloneObject();
        ((Resource)obj).setProductObjectTypes(getProductObjectTypes());
        return obj;
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Get the IDs of all references in this object.
     */
    public ArrayList getReferences() {
        // Adds every non-null policy, rule, approver and connector host reference to the inherited
        // list; approvers are added as a whole list and no duplicates are removed.
        ArrayList refs = super.getReferences();

        if (_idPolicy != null)
            refs.add(_idPolicy);

        if (_passwordPolicy != null)
            refs.add(_passwordPolicy);

        if (_approvers != null)
            refs.addAll(_approvers);

        if (_resourcePasswordPolicy != null) {
            refs.add(_resourcePasswordPolicy);
        }

        if (_excludedAccountsRule != null) {
            refs.add(_excludedAccountsRule);
        }

        if (_userAccountConfirmationRule != null) {
            refs.add(_userAccountConfirmationRule);
        }

        if (_userNameGenerationRule != null) {
            refs.add(_userNameGenerationRule);
        }
        
        // Only the connector host is a reference; the bundle and connector names are plain
        // strings.
        if (_connectorRef != null) {
            final ObjectRef connectorHostRef = _connectorRef.getConnectorHost();
            if (connectorHostRef != null) {
                refs.add(connectorHostRef);
            }
        }
        
        return refs;
    }

    //----------------------------------------------------------------------
    //
    // Policies
    //
    //----------------------------------------------------------------------

    public ObjectRef getIdPolicyRef() {
        return _idPolicy;
    }

    public void setIdPolicyRef(ObjectRef p) {
        _idPolicy = p;
    }

    public ObjectRef getPasswordPolicyRef() {
        return _passwordPolicy;
    }

    public void setPasswordPolicyRef(ObjectRef p) {
        _passwordPolicy = p;
    }

    public ObjectRef getResourcePasswordPolicyRef() {
        return _resourcePasswordPolicy;
    }

    public void setResourcePasswordPolicyRef(ObjectRef p) {
        _resourcePasswordPolicy = p;
    }

    public Policy getIdPolicy()
        throws GarrefenException {
        return (_idPolicy != null) ? (Policy)resolve(_idPolicy) : null;
    }

    public void setIdPolicy(Policy p) {
        // ObjectRef.create builds the reference; this replaces any existing id policy reference.
        _idPolicy = ObjectRef.create(p);
    }

    public Policy getPasswordPolicy()
        throws GarrefenException {
        return (_passwordPolicy != null) ?
               (Policy)resolve(_passwordPolicy) : null;
    }

    public void setPasswordPolicy(Policy p) {
        _passwordPolicy = ObjectRef.create(p);
    }

    /**
     * Own resource password policy first, then the RESOURCE_PASSWORD_POLICY entry from a
     * ResourcePolicy built from the context; null when neither has one.
     */
    public ObjectRef getEffectiveResourcePasswordPolicyRef(LighthouseContext context) throws GarrefenException {
        ObjectRef ref = _resourcePasswordPolicy;
        if (null != _resourcePasswordPolicy) {
            ref = _resourcePasswordPolicy;
        } else {
            // Check the ResourcePolicy table for a config object
            ResourcePolicy rp = new ResourcePolicy(context);
            ref = (ObjectRef)rp.getEffectivePolicyValue(RESOURCE_PASSWORD_POLICY, this);
        }
        return ref;
    }

    /**
     * Same lookup order as getEffectiveResourcePasswordPolicyRef, then resolves the chosen
     * reference to a Policy.
     */
    public Policy getEffectiveResourcePasswordPolicy(LighthouseContext context) throws GarrefenException {
        ObjectRef ref = null;
        if (null != _resourcePasswordPolicy) {
            ref = _resourcePasswordPolicy;
        } else {
            // Check the ResourcePolicy table for a config object
            ResourcePolicy rp = new ResourcePolicy(context);
            ref = (ObjectRef)rp.getEffectivePolicyValue(RESOURCE_PASSWORD_POLICY, this);
        }

        return (ref != null) ?
              (Policy)resolve(ref) : null;
    }

    public Policy getResourcePasswordPolicy()
    throws GarrefenException {
        return (_resourcePasswordPolicy != null) ?
                (Policy)resolve(_resourcePasswordPolicy) : null;
    } 

    public void setResourcePasswordPolicy(Policy p)
    throws GarrefenException {
        _resourcePasswordPolicy = ObjectRef.create(p);
    }

    //----------------------------------------------------------------------
    //
    // Static Resource Information
    //
    //----------------------------------------------------------------------

    public String getAdapterClassName() {
        return _adapterClassName;
    }

    public void setAdapterClassName(String className) {
        _adapterClassName = className;
    }

    public boolean isNoDelete() {
        return _noDelete;
    }

    public void setNoDelete(boolean b) {
        _noDelete = b;
    }

    
    public boolean isDeprecated() {
        return _deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this._deprecated = deprecated;
    }

    public Map getFeatures() {
        return _features;
    }

    public Map<String, ActionDelegate> getActionDelegates() {
        return _actionDelegates;
    }

    public Map getOperationTimeouts() {
        return _opTimeouts;
    }   
    
    public Map<String, PoolConfigOption> getPoolConfigOptions() {
        return _poolConfigOptions;
    }

    /**
     * Exact-key lookup in the features map; null when the map was never created or the name is
     * absent.
     */
    public Feature getFeature(String featureName) {
        Feature feature = null;

        if (_features != null) {
            feature = (Feature)_features.get(featureName);
        }

        return feature;
    }

    /**
     * The argument is the key under which the delegate was stored, which is the delegate's own
     * name.
     */
    public ActionDelegate getActionDelegate(String resourceName) {
        ActionDelegate actionDelegate = null;

        if (_actionDelegates != null) {
            actionDelegate = _actionDelegates.get(resourceName);
        }

        return actionDelegate;
    }

    /**
     * Scans delegates in map order for a delegated action with this name and returns the name of
     * that delegate's target; a match whose delegate reference is null does not end the search, so
     * a later delegate may still answer. Null when nothing matches.
     */
    public String getActionDelegateResource(String actionName) {
        String actionDelegateResource = null;
        if (_actionDelegates != null) {
            for (ActionDelegate ad : _actionDelegates.values()) {
                List<ActionDelegate.DelegatedAction> actions = ad.getDelegatedActions();
                if (actions != null) {
                    for (ActionDelegate.DelegatedAction delegatedAction : actions) {
                        if (actionName.equals(delegatedAction.getName())) {
                            final ObjectRef delegateRef = ad.getDelegate();
                            // Breaks only the inner loop; the check after it ends the outer loop
                            // once a name was found.
                            if (delegateRef != null) {
                                actionDelegateResource = delegateRef.getName();
                                break;
                            }
                        }
                    }
                    if (actionDelegateResource != null) {
                        break;
                    }
                }
            }
        }
        return actionDelegateResource;
    }

    /**
     * Like getActionDelegateResource but returns the target reference itself; a match with a null
     * target leaves the result null, so the scan moves on to the next delegate.
     */
    public ObjectRef getActionDelegateRef(String actionName) {
        ObjectRef actionDelegateResource = null;
    
        if (_actionDelegates != null) {
            for (ActionDelegate ad : _actionDelegates.values()) {
                List<ActionDelegate.DelegatedAction> actions = ad.getDelegatedActions();
                if (actions != null) {
                    for (ActionDelegate.DelegatedAction delegatedAction : actions) {
                        if (actionName.equals(delegatedAction.getName())) {
                            actionDelegateResource = ad.getDelegate();
                            break;
                        }
                    }
                    if (actionDelegateResource != null) {
                        break;
                    }
                }
            }
        }

        return actionDelegateResource;
    }


    /**
     * A null argument becomes an empty LinkedHashMap, so after this call the field is never null
     * and addSubclassElements writes an empty ActionDelegates element.
     */
    public void setActionDelegates(Map<String, ActionDelegate> actionDelegate) {
        _actionDelegates = actionDelegate;
        if (_actionDelegates == null) {
            _actionDelegates = new LinkedHashMap<String, ActionDelegate>();
        }
    }

    /**
     * Keyed by the feature's name, so a later feature with the same name replaces the earlier one;
     * null is ignored.
     */
    public void addFeature(Feature feature) {

        if (feature != null) {

            if (_features == null) {
                _features = new LinkedHashMap();
            }

            String featureName = feature.getName();
            _features.put(featureName, feature);
        }
    }

    public OperationTimeout getOperationTimeout(String opName) {
        OperationTimeout opTimeout = null;

        if (_opTimeouts != null) {
            opTimeout = (OperationTimeout)_opTimeouts.get(opName);
        }

        return opTimeout;
    }

    /**
     * Keyed by operation name; a later timeout for the same operation replaces the earlier one,
     * and null is ignored.
     */
    public void addOperationTimeout(OperationTimeout opTimeout) {

        if (opTimeout != null) {

            if (_opTimeouts == null) {
                _opTimeouts = new LinkedHashMap();
            }

            String opName = opTimeout.getName();
            _opTimeouts.put(opName, opTimeout);
        }
    }
    
    public PoolConfigOption getPoolConfigOption(String opName) {
        PoolConfigOption poolConfigOption = null;

        if (_poolConfigOptions != null) {
            poolConfigOption = _poolConfigOptions.get(opName);
        }

        return poolConfigOption;
    }    
    
    /**
     * Keyed by the option name; a repeated name replaces the earlier option while keeping its
     * original position in the map.
     */
    public void addPoolConfigOption(PoolConfigOption poolConfigOption) {

        if (poolConfigOption != null) {

            if (_poolConfigOptions == null) {
                _poolConfigOptions = new LinkedHashMap<String, PoolConfigOption>();
            }

            String name = poolConfigOption.getName();
            _poolConfigOptions.put(name, poolConfigOption);
        }
    }

    /**
     * Keyed by the delegate's name; null is ignored and the map is created on first use.
     */
    public void addActionDelegate(ActionDelegate actionDelegate) {
        if (actionDelegate != null) {
            if (_actionDelegates == null) {
                _actionDelegates = new LinkedHashMap<String, ActionDelegate>();
            }
            String name = actionDelegate.getName();
            _actionDelegates.put(name, actionDelegate);
        }
    }

    /**
     * Marks the feature denied, first creating one with default settings when it is absent, so
     * afterwards isFeatureAllowed returns false for it and Feature.toXml writes it out.
     */
    public final void disableFeature(String featureName) {
       
        Feature feature = getFeature(featureName);
        if (feature == null) {

            feature = new Feature();
            feature.setName(featureName);
            addFeature(feature);
        }

        feature.setDenied(true);
    }

    //----------------------------------------------------------------------
    //
    // Service characteristics
    //
    //----------------------------------------------------------------------


    public boolean isActiveSync() {
        // For example facets "provision" with the sync flag true gives false, while no facets at
        // all with the flag true gives true.
        boolean result;
        if (_facets == null) { 
            result = _syncSource; // without facets, the sync source flag decides
        } else {
            // with facets, the activesync facet is required as well
            result = supportsFacet(Resource.USAGE_ACTIVE_SYNC) && _syncSource; 
        }
        return result;
    }

    /**
     * Only edits the facet list; the sync source flag is left alone, so isActiveSync may still be
     * false after enabling.
     */
    public void setActiveSync(boolean enable) {

        if (enable) {
            if (!supportsFacet(Resource.USAGE_ACTIVE_SYNC)) {
               addFacet(Resource.USAGE_ACTIVE_SYNC);
            }

        } else {
            if ( supportsFacet(Resource.USAGE_ACTIVE_SYNC)) {
               removeFacet(Resource.USAGE_ACTIVE_SYNC);
            }
        }
    }

    /**
     * Adds or removes the provision facet only when its presence actually changes.
     */
    public void setProvision(boolean enable) {

        if (enable) {
            if (!supportsFacet(Resource.USAGE_PROVISION)) {
                addFacet(Resource.USAGE_PROVISION);
            }

        } else {
            if ( supportsFacet(Resource.USAGE_PROVISION)) {
                removeFacet(Resource.USAGE_PROVISION);
            }
        }
    }

    /**
     * With no facets string, provisioning is on by default; with facets, the provision entry must
     * be present.
     */
    public boolean isProvision() {
        boolean result;
        if (_facets == null) { 
            result = true;
        } else { 
            result = supportsFacet(Resource.USAGE_PROVISION);
        }
        return result;
    }
    
    /**
     * Case-insensitive match against the parsed facet list; a null or empty list never matches.
     */
    private boolean supportsFacet(String desired) {

        List<String> facetList = getFacetList();

        if ( facetList == null || facetList.size() == 0) {
            return false;
        }

        for ( int i = 0  ; i < facetList.size() ; i++ ) {
            String facet = facetList.get(i);
            if (desired.equalsIgnoreCase(facet)) {
                return true;
            }
        }

        return false;
    }   


    /**
     * The "none" placeholder is removed first, so a list holding only it becomes, for example,
     * just activesync; callers check supportsFacet before adding.
     */
    private void addFacet(String newFacet) {

        _facetList.remove(USAGE_NONE);
        _facetList.add(newFacet);

        recalcFacets();
    }
    
    /**
     * Removing the last facet leaves the placeholder "none", so _facets stays non-null and
     * isProvision then reports false instead of falling back to its no-facets default.
     */
    private void removeFacet(String facet) {

        int startSz = _facetList.size();
        _facetList.remove(facet);

        if (startSz == 1 && _facetList.size() == 0) {
            _facetList.add(USAGE_NONE); // keep an explicit "none" once the last facet is gone
        }

        recalcFacets();
    }

    /**
     * Parsed, trimmed form of _facets; field initializers run before any constructor body, so it
     * exists before parsing fills it.
     */
    private List<String> _facetList = new ArrayList<String>();

    //----------------------------------------------------------------------
    //
    // Xml Elements and Attributes
    //
    //----------------------------------------------------------------------

    public static final String EL_ACCOUNT_ATTRIBUTE_TYPES = "AccountAttributeTypes";
    public static final String EL_APPROVERS = "Approvers";
    public static final String EL_ID_POLICY = "IdPolicy";
    public static final String EL_PASSWORD_POLICY = "PasswordPolicy";
    public static final String EL_RESOURCE_PASSWORD_POLICY = "ResourcePasswordPolicy";
    public static final String EL_RESOURCE_PASSWORD_HISTORY = "ResourcePasswordHistory";
    public static final String EL_RESOURCE_ATTRIBUTES = "ResourceAttributes";
    public static final String EL_RESOURCE_USER_FORM = "ResourceUserForm";
    public static final String EL_USER_NAME_GENERATION_RULE = "UserNameGenerationRule";
    public static final String EL_USER_ACCOUNT_CONFIRMATION_RULE = "UserAccountConfirmationRule";
    public static final String EL_EXCLUDED_ACCOUNTS_RULE = "ExcludedAccountsRule";
    public static final String EL_OBJECT_TYPES = "ObjectTypes";
    public static final String EL_FEATURES = "Features";
    public static final String EL_ACTION_DELEGATES = "ActionDelegates";
    public static final String EL_RETRIES = "Retries";
    public static final String EL_RPC_KEY = "RPCEncryptionKey";
    public static final String EL_ACCOUNT_TYPES = "AccountTypes";
    public static final String EL_OP_TIMEOUTS = "OperationTimeouts";
    public static final String EL_POOL_CONFIG_OPS = "PoolConfigOptions";

    private static final String EL_FEATURE          = "Feature";
    private static final String EL_ACTION_DELEGATE     = "ActionDelegate";
    private static final String EL_ACTION_DELEGATE_REF     = "DelegateRef";
    private static final String EL_OPERATION_TIMEOUT    = "OperationTimeout";
    private static final String EL_POOL_CONFIG_OPTION    = "PoolConfigOption";
    private static final String EL_CONNECTOR_REF = "ConnectorRef";
    private static final String EL_CONNECTORHOST_REF = "ConnectorHostRef";

    public String getFacets() {
        return _facets;
    }

    /**
     * Stores the raw string and splits it on commas with each piece trimmed: " activesync ,
     * provision" gives the list [activesync, provision]. A null string empties the list and leaves
     * _facets null.
     */
    public void setFacets(String facets) {

        _facets = facets;

        _facetList.clear();

        if ( _facets == null ) return;

        StringTokenizer tokenizer = new StringTokenizer(_facets, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            _facetList.add(token.trim());
        }
    }

    

    public List<String> getFacetList() {
        return _facetList;
    }


    /**
     * Adopts the given list object itself, which addFacet and removeFacet later change in place,
     * then rebuilds _facets from it; an empty list makes _facets null.
     */
    public void setFacetList(List<String> facetList) {
        this._facetList = facetList;
        recalcFacets();
    }


    /**
     * Joins the list with commas: [activesync, provision] gives "activesync,provision"; an empty
     * list leaves _facets null, which isProvision and isActiveSync treat as no facets configured.
     */
    private void recalcFacets() {
        _facets          = null;

        StringBuffer buf = new StringBuffer();

        for ( int i=0 ; i < _facetList.size() ; i++) {
            String facet = _facetList.get(i);
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(facet);
        }

        if (buf.length() > 0) {
            _facets = buf.toString();
        }
    }


    /**
     * Setting the map to null turns account types off altogether, not just empties them.
     */
    public void clearAccountTypes() {
        _accountTypes = null;
    }


    public boolean hasAccountTypes() {
        return _accountTypes != null;
    }


    /**
     * Creates the map on first use; a null rule is stored as a null value, so the name is listed
     * by getAccountTypeNames but isAccountTypeDefined reports false for it.
     */
    public void addAccountType(String accountType, Rule idRule) {
        if (_accountTypes == null) {
            _accountTypes = new HashMap();
        }

        ObjectRef ruleRef = (idRule != null) ? new ObjectRef(idRule) : null;
        _accountTypes.put(accountType, ruleRef);
    }

    /**
     * Key order comes from a HashMap and is not stable; null when account types are off.
     */
    public List getAccountTypeNames() {

        List accountTypes = null;
        if (_accountTypes != null) {
            accountTypes = new ArrayList(_accountTypes.keySet());
        }
        return accountTypes;
    }

    public ObjectRef getAccountTypeRule(String accountType) {

        ObjectRef ruleRef = null;
        if (_accountTypes != null) {
            ruleRef = (ObjectRef)_accountTypes.get(accountType);
        }

        return ruleRef;
    }

    /**
     * True only when a non-null rule reference is stored for the name.
     */
    public boolean isAccountTypeDefined(String accountType) {
        return getAccountTypeRule(accountType) != null;
    }

    public void removeAccountType(String accountType) {
        if (_accountTypes != null) {
            _accountTypes.remove(accountType);
        }
    }

    /**
     * The stored display string is a message key formatted for the locale, with the key itself as
     * fallback text; without a key the raw type string is used.
     */
    public String getTypeDisplayString(Locale locale) {
        String type = null;
        String msgkey = getTypeDisplayString();
        if (msgkey != null) {
            type = Catalog.format(locale, msgkey, null, msgkey);
        } else {
            type = getTypeString();
        }
        return type;
    }

    /**
     * Returns the display key unformatted when present, else the raw type string.
     */
    public String getTypeOrDisplayString() {
        String type = getTypeDisplayString();
        if (type == null) {
            type = getTypeString();
        }
        return type;
    }
    
    public String getTypeDisplayString() {
        return _typeDisplayString;
    }

    public void setTypeDisplayString(String s) {
        _typeDisplayString = s;
    }

    public String getTypeString() {
        return _typeString;
    }

    public void setTypeString(String inString) {
        _typeString = inString;
    }

    public Vector getIdentityTemplate() {
        return _identityTemplate;
    }

    public void setIdentityTemplate(Vector idTemplate) {
        // A null template is replaced by an empty Vector, so the field is never null and
        // addIdentityTemplate can check its size directly.
        _identityTemplate = (idTemplate != null) ? idTemplate: new Vector();
    }

    public boolean hasId() {
        return _hasId;
    }

    public void setHasId(boolean b) {
        _hasId = b;
    }

    public boolean supportsScanning() {
        return _supportsScanning;
    }

    public void setSupportsScanning(boolean support) {
        _supportsScanning = support;
    }
    
    /**
     * True when at least one object type is marked as a container.
     */
    public boolean supportsContainerObjectTypes() {
        return getObjectTypeContainerObjectTypes() != null && getObjectTypeContainerObjectTypes().size() > 0;
    }

    //----------------------------------------------------------------------
    //
    // Dynamic Resource Information
    //
    //----------------------------------------------------------------------

    public String getStartupType() {
        // The startup type only counts for sync sources; others get null even when a value is
        // stored.
        if ( _syncSource ) { 
            return _startupType; 
        }
        else {
            return null;
        }
    }

    public void setStartupType(String startupType) {
        _startupType = startupType;
    }

    public boolean getIsSource() {
        return _syncSource;
    }

    public void setIsSource(boolean isSource) {
        _syncSource = isSource;
    }

    public int getAsynchRetryDelay() {
        return _asynchRetryDelay;
    }

    public void setAsynchRetryDelay(int i) {
        _asynchRetryDelay = i;
    }

    public int getRetryMax() {
        return _retryMax;
    }

    public void setRetryMax(int i) {
        _retryMax = i;
    }

    public int getRetryDelay() {
        return _retryDelay;
    }

    public void setRetryDelay(int i) {
        _retryDelay = i;
    }

    public String getRetryEmail() {
        return _retryEmail;
    }

    /**
     * Splits the comma-separated retry email setting through Util.decodeCommaString.
     */
    public List getRetryEmailList() {
        return Util.decodeCommaString(_retryEmail, true);
    }

    public void setRetryEmail(String s) {
        _retryEmail = s;
    }

    public int getRetryEmailThreshold() {
        return _retryEmailThreshold;
    }

    public void setRetryEmailThreshold(int i) {
        _retryEmailThreshold = i;
    }

    public Map getResourcePasswordHistory() {
        return _resourcePasswordHistory;
    }    

    /**
     * Null when no history map exists or the key has no entry.
     */
    public List getResourcePasswordHistory(String key) {
        List history = null;
        if (_resourcePasswordHistory != null) {
            history = (List)_resourcePasswordHistory.get(key);
        }
        return history;
    }

    public void setResourcePasswordHistory(Map history) {
        _resourcePasswordHistory = history;
    }

    /**
     * Creates the history map on first use, then stores or replaces the list for the key.
     */
    public void setResourcePasswordHistory(String key, List history) {
        if (_resourcePasswordHistory == null) {
            _resourcePasswordHistory = new HashMap();
        }
        _resourcePasswordHistory.put(key, history);
    }


    public String getApplicationName() {
        return _applicationName;
    }

    public void setApplicationName(String n) {
        _applicationName = n;
    }

    public ObjectRef getUserFormRef() {
        return _resourceUserForm;
    }

    public void setUserFormRef(ObjectRef objref) {
        _resourceUserForm = objref;
    }

    public boolean unlockOnPasswordReset() {
        return _unlockOnPasswordReset;
    }

    public void setUnlockOnPasswordReset(boolean unlockOnPasswordReset) {
        _unlockOnPasswordReset = unlockOnPasswordReset;
    }
    
    /**
     * A ConnectorRef whose bundle, version and connector names are all empty and which has no host
     * does not count.
     */
    public boolean isConnector() {
        return ((_connectorRef != null) && (!_connectorRef.isEmpty()));
    }

    //----------------------------------------------------------------------
    //
    // XML and Attributes
    //
    //----------------------------------------------------------------------

    public List listQueryableAttributes()
    {
        // Add summary-level attributes plus anything else queryable.
        List qattrs = super.listQueryableAttributes();
        // Summary-level attributes are also queryable; the last three lines add ones that are
        // queryable but not part of the summary.
        listQueryableSummaryAttributes(qattrs);
        qattrs.add(Attribute.ACCOUNT_ATTRIBUTE_TYPES);
        qattrs.add(Attribute.RESOURCE_APPROVERS);
        qattrs.add(Attribute.FACETS);
        return qattrs;
    }

    public List listSummaryAttributes()
    {
        // Add summary-level attributes.
        List sattrs = super.listSummaryAttributes();
        // HOSTNAME is summary-only; it is answered by trying several resource attribute spellings
        // in getAttributeValues.
        listQueryableSummaryAttributes(sattrs);
        sattrs.add(Attribute.HOSTNAME);
        return sattrs;
    }

    /**
     * A null list is ignored; each name added here is answered by getAttributeValues.
     */
    private void listQueryableSummaryAttributes(List attrs)
    {
        if ( attrs != null )
        {
            attrs.add(Attribute.TYPE);
            attrs.add(Attribute.TYPE_STRING);
            attrs.add(Attribute.SUPPORTED_OBJECT_TYPES);
            attrs.add(Attribute.SUPPORTS_SCANNING);
            attrs.add(Attribute.SUPPORTS_CONTAINER_OBJECT_TYPES);
            attrs.add(Attribute.SYNC_SOURCE);
            attrs.add(Attribute.SYNC_ENABLED);
            attrs.add(Attribute.STARTUP_TYPE);
            attrs.add(Attribute.ACCOUNT_TYPES_ENABLED);
            attrs.add(Attribute.CONNECTOR_NAME);
            attrs.add(Attribute.BUNDLE_VERSION);
            attrs.add(Attribute.CONNECTORHOST_NAME);
            attrs.add(Attribute.CONNECTORHOST_ID);
            attrs.add(Attribute.BUNDLE_NAME);
        }
    }

    /**
     * Get values for calculated attributes; other attributes are left to
     * the superclass.
     * @param attrName The attribute name.  If null, null is returned.
     * @return The attribute for the specified attrName, or null if there
     *         is no value.
     */
    protected WSAttribute getAttributeValues(String attrName)
    {
        // Each calculated attribute builds its own WSAttribute; only names not handled below fall
        // through to the inherited lookup.
        final String METHOD = "getAttributeValues(Attribute)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
        WSAttribute wsa = null;

        if ( attrName != null )
        {
            Attribute attr = Attribute.findAttribute(attrName);

            if ( Attribute.RESOURCE_APPROVERS.equals(attr) )
            {
                // Approver ids are collected without duplicates, compared without regard to case;
                // empty ids are skipped, and no approvers gives null.
                List approverRefs = getApproverRefs();
                int numApproverRefs = Util.size(approverRefs);
                for ( int i = 0; i < numApproverRefs; i++ )
                {
                    ObjectRef approverRef = (ObjectRef)approverRefs.get(i);
                    String approverId = approverRef.getId();

                    if ( (Util.length(approverId) > 0) &&
                         ( (wsa == null) || !wsa.containsIgnoreCase(approverId) ) )
                    {
                        if ( wsa == null )
                        {
                            wsa = new WSAttribute(Attribute.RESOURCE_APPROVERS);
                        }
                        wsa.add(approverId);
                    }
                }
            }
            else if ( Attribute.ACCOUNT_ATTRIBUTE_TYPES.equals(attr) )
            {
                // Account attribute type names without duplicates, compared with regard to case;
                // null or empty names are skipped.
                AccountAttributeType[] attrTypes = getAccountAttributeTypes();
                int numAttrTypes = Util.length(attrTypes);
                for ( int i = 0; i < numAttrTypes; i++ )
                {
                    AccountAttributeType aat = attrTypes[i];
                    String aatName = (aat != null) ? aat.getName() : null;

                    if ( (Util.length(aatName) > 0 ) &&
                         ( (wsa == null) || !wsa.contains(aatName) ) )
                    {
                        if ( wsa == null )
                        {
                            wsa = new WSAttribute(Attribute.ACCOUNT_ATTRIBUTE_TYPES);
                        }
                        wsa.add(aatName);
                    }
                }
            }
            else if ( Attribute.HOSTNAME.equals(attr) )
            {
                // The host attribute name varies by resource type,
                // so try the common spellings.
                String hostName = (String)getResourceAttributeVal("Host");
                // The host value is taken from the first of Host, host, Hostname and hostname that
                // has a value; no match leaves the attribute unset.
                if ( hostName == null )
                {
                    hostName = (String)getResourceAttributeVal("host");
                }
                if ( hostName == null )
                {
                    hostName = (String)getResourceAttributeVal("Hostname");
                }
                if ( hostName == null )
                {
                    hostName = (String)getResourceAttributeVal("hostname");
                }

                if ( hostName != null )
                {
                    wsa = new WSAttribute(Attribute.HOSTNAME, hostName);
                }
            }
            else if ( Attribute.STARTUP_TYPE.equals(attr) )
            {
                // Reported only for sync sources that have a non-empty startup type.
                if (_syncSource && Util.length(_startupType) > 0 ) {
                    wsa = new WSAttribute(Attribute.STARTUP_TYPE, _startupType);
                }
            }
            else if ( Attribute.SUPPORTED_OBJECT_TYPES.equals(attr) )
            {
                List objectTypes = getObjectTypeNames();
                int numObjectTypes = Util.size(objectTypes);
                for ( int i = 0; i < numObjectTypes; i++ )
                {
                    String objectType = (String)objectTypes.get(i);

                    if ( (Util.length(objectType) > 0 ) &&
                         ( (wsa == null) || !wsa.contains(objectType) ) )
                    {
                        if ( wsa == null )
                        {
                            wsa = new WSAttribute(Attribute.SUPPORTED_OBJECT_TYPES);
                        }
                        wsa.add(objectType);
                    }
                }
            }
            else if ( Attribute.SUPPORTS_CONTAINER_OBJECT_TYPES.equals(attr) )
            {
                // Boolean attributes such as this one always produce a value, even when false.
                wsa = new WSAttribute(Attribute.SUPPORTS_CONTAINER_OBJECT_TYPES, Boolean.valueOf(supportsContainerObjectTypes()));
            }
            else if ( Attribute.SUPPORTS_SCANNING.equals(attr) )
            {
                wsa = new WSAttribute(Attribute.SUPPORTS_SCANNING, Boolean.valueOf(supportsScanning()));
            }
            else if ( Attribute.SYNC_SOURCE.equals(attr) )
            {
                // Produced only when true, so an absent SYNC_SOURCE means the resource is not a
                // sync source.
                if (_syncSource) {
                    wsa = new WSAttribute(Attribute.SYNC_SOURCE, "true" );
                }
            }
            else if ( Attribute.SYNC_ENABLED.equals(attr) )
            {
                // Reported only for sync sources; the value then reflects the activesync facet as
                // well.
                if (_syncSource) { 
                    Boolean isActiveSync = isActiveSync();
                    wsa = new WSAttribute(Attribute.SYNC_ENABLED, isActiveSync.toString() );
                }
            } else if ( Attribute.TYPE.equals(attr) ) {
                // TYPE and TYPE_STRING both come from the raw type string and are omitted when it
                // is empty.
                if (Util.length(_typeString) > 0 ) {
                    wsa = new WSAttribute(Attribute.TYPE, _typeString);
                }
            } else if ( Attribute.TYPE_STRING.equals(attr) ) {
                if (Util.length(_typeString) > 0 ) {
                    wsa = new WSAttribute(Attribute.TYPE_STRING, _typeString);
                }
            } else if ( Attribute.ACCOUNT_TYPES_ENABLED.equals(attr) ) {
                wsa = new WSAttribute(Attribute.ACCOUNT_TYPES_ENABLED, Boolean.valueOf(hasAccountTypes()));
            } else if ( Attribute.CONNECTOR_NAME.equals(attr) ) {
                
                // The connector-related attributes need a connector reference; the value inside
                // may itself be null.
                if (_connectorRef != null) {
                    wsa = new WSAttribute(Attribute.CONNECTOR_NAME, _connectorRef.getConnectorName());
                }
            } else if ( Attribute.CONNECTORHOST_NAME.equals(attr) ) {
                
                if (_connectorRef != null) {
                    wsa = new WSAttribute(Attribute.CONNECTORHOST_NAME, _connectorRef.getConnectorHostName());
                }
            } else if ( Attribute.CONNECTORHOST_ID.equals(attr) ) {
                
                if (_connectorRef != null) {
                    wsa = new WSAttribute(Attribute.CONNECTORHOST_ID, _connectorRef.getConnectorHostId());
                }
            } else if ( Attribute.BUNDLE_NAME.equals(attr) ) {
                
                if (_connectorRef != null) {
                    wsa = new WSAttribute(Attribute.BUNDLE_NAME, _connectorRef.getBundleName());
                }
            } else if ( Attribute.BUNDLE_VERSION.equals(attr) ) {
                
                if (_connectorRef != null) {
                    wsa = new WSAttribute(Attribute.BUNDLE_VERSION, _connectorRef.getBundleVersion());
                }
            } else if ( Attribute.FACETS.equals(attr) ) {
                // Includes the "none" placeholder when that is what the facet list holds.
                List<String> facets = getFacetList();
                
                if (facets != null) {
                    for (String facet : facets) {
                        if (facet != null) {
                            if (wsa == null) {
                                wsa = new WSAttribute(Attribute.FACETS);
                            }
                            wsa.add(facet);
                        }
                    }
                }
            } 
            else if ( wsa == null )
            {
                // Falls back to the superclass for every attribute not calculated above.
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    public WSAttributes getSummaryAttributes()
    {
        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);
        
        WSAttributes result = super.getSummaryAttributes();
        TRACE.variable3(METHOD, "superclass result", result);

        // Keep the member object groups only if there is exactly one.
        WSAttribute wsaMOG = result.get(Attribute.MEMBER_OBJECT_GROUPS);
        TRACE.variable3(METHOD, "wsaMOG", wsaMOG);
        // A missing entry leaves the result alone; sizes of zero or two and more are both removed.
        if ( (wsaMOG != null) && (wsaMOG.size() != 1) )
        {
            result.remove(Attribute.MEMBER_OBJECT_GROUPS);
            TRACE.variable3(METHOD, "removed wsaMOG", wsaMOG);
        }

        TRACE.exit1(METHOD, result);
        return result;
    }
    
    /**
     * Adds to the inherited list each EncryptedData value, as returned by getValue, of resource
     * attributes with encrypted type and account attribute types with encrypted syntax.
     */
    public List getEncryptedValues() {
        List evals = super.getEncryptedValues();

        EncryptedData eval = null;
        final ResourceAttribute[] rattrs = getResourceAttributes();
        for (int i = 0; (rattrs != null) && (i < rattrs.length); i++) {
            // The syntax name is compared without regard to case with the attribute's type string.
            if (Syntax.ENCRYPTED.getName().equalsIgnoreCase(rattrs[i].getAttrType())) {
                eval = (EncryptedData)rattrs[i].getValue();
                if (eval != null) {
                    evals.add(eval);
                }
            }
        }

        final AccountAttributeType[] aats = getAccountAttributeTypes();
        for (int i = 0; (aats != null) && (i < aats.length); i++) {
            if (aats[i].getSyntax().getName().equalsIgnoreCase(Syntax.ENCRYPTED.getName())) {
                eval = (EncryptedData)aats[i].getValue();
                if (eval != null) {
                    evals.add(eval);
                }
            }
        }

        return evals;
    }

    /**
     * Built once and kept; every later call returns the same list instance.
     */
    public List getServiceRefs() {
        if ( _resourceRefs == null ) {
            _resourceRefs = new ArrayList();
            _resourceRefs.add(new ObjectRef(this));
        }
        return _resourceRefs;
    }

    public Service[] getServices()
    throws GarrefenException {
        Service[] services = new Service[1];
        services[0] = this;
        return services;
    }

    public List getResourceRefs() throws GarrefenException
    {
        return getServiceRefs();
    }

    public Set getResourceAssignmentRefs() throws GarrefenException
    {
        // A fresh set is built on every call from the single-entry reference list.
        return new HashSet(getResourceRefs());
    }

    public Resource[] getResources()
    throws GarrefenException {
        if ( _resources == null ) {
            _resources = new Resource[1];
            _resources[0] = this;
        }
        return _resources;
    }

    /**
     * A new set holding one assignment for this resource is built on every call.
     */
    public Set getResourceAssignments() throws GarrefenException
    {
        Set assignments = new HashSet();
        assignments.add(new ResourceAssignment(this));
        return assignments;
    }

    public ArrayList getApproverRefs()
    {
        return _approvers;
    }

    public WSUser[] getApprovers()
    throws GarrefenException
    {
        // The current cache is passed in and the result stored back, so the resolved users are
        // kept until the approver list changes.
        _approverCache = (WSUser[])resolveArrayByFetching(_approvers, _approverCache, WSUser.class);
        return _approverCache;
    }

    public void clearApprovers()
    {
        // Clears both the references and their resolved cache, so getReferences and the XML output
        // no longer include approvers.
        _approvers = null;
        _approverCache = null;
    }

    public void setApproverRefs(List refs)
    throws GarrefenException
    {
        // Stores a copy of the list and drops the cache before checkReferences runs, so an
        // exception from it still leaves the new list in place.
        _approvers = ( refs != null ) ? new ArrayList(refs) : null;
        _approverCache = null;
        checkReferences(_approvers);
    }

    public void addApprover(ObjectRef ref)
    {
        if ( ref != null )
        {
            if ( _approvers == null )
            {
                _approvers = new ArrayList();
            }

            // Duplicates are detected with ObjectRef.equals, and the cache is dropped only when
            // something was added.
            if ( !_approvers.contains(ref) )
            {
                _approvers.add(ref);
                _approverCache = null;
            }
        }
    }

    public void addApprover(WSUser admin)
    {
        if ( admin != null )
        {
            ObjectRef ref = ObjectRef.create(admin);
            if ( ref != null )
            {
                if ( _approvers == null )
                {
                    _approvers = new ArrayList();
                }

                // The duplicate check goes through the user's isReferencedIn rather than reference
                // equality.
                if ( !admin.isReferencedIn(_approvers) )
                {
                    _approvers.add(ref);
                    _approverCache = null;
                }
            }
        }
    }

    // Resource attribute mgmt

    public ResourceAttribute getResourceAttribute(Attribute attribute)
    {
        return getResourceAttribute(attribute.getName());
    }

    /**
     * Linear scan with an exact, case-sensitive name match; the first match wins and null means
     * not found.
     */
    public ResourceAttribute getResourceAttribute(String attrId) {
        Enumeration e = _resourceAttributes.elements();
        while (e.hasMoreElements()) {
            ResourceAttribute attr = (ResourceAttribute)e.nextElement();
            if (attr.getName() != null && attr.getName().equals(attrId)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Get the resource attribute by matching the native name.
     * 
     * @param nativeName
     */
    public ResourceAttribute getResourceAttributeByNativeName(String nativeName) {
        // Matches the native name, or the plain name when no native name is set; this is how
        // connector property names are tied to attributes.
        Enumeration e = _resourceAttributes.elements();
        while (e.hasMoreElements()) {
            ResourceAttribute attr = (ResourceAttribute)e.nextElement();
            String name = attr.getNativeName();
            
            if (name == null) {
                // Use the name if native is not set. 
                name = attr.getName();
            }
            
            if (name != null && name.equals(nativeName)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Removes the attributes whose name matches exactly.
     */
    public void removeResourceAttribute(String attrId) {
        Enumeration e = _resourceAttributes.elements();
        while (e.hasMoreElements()) {
            ResourceAttribute attr = (ResourceAttribute)e.nextElement();
            if (attr.getName() != null && attr.getName().equals(attrId)) {
                _resourceAttributes.remove(attr);
            }
        }
    }

    public Object getResourceAttributeVal(Attribute attribute)
    {
        return getResourceAttributeVal(attribute.getName());
    }

    /**
     * When no resource attribute matches, a name equal, without regard to case, to the NAME or ID
     * attribute returns the object's own name or id; for example "name" gives getName(). Anything
     * else yields null.
     */
    public Object getResourceAttributeVal(String attrId) {
        final String METHOD = "getResourceAttributeVal";
        ResourceAttribute attr = getResourceAttribute(attrId);
        Object value = null;

        if ( attr != null )
        {
            value = attr.getValue();
        }
        else if ( Attribute.NAME.getName().equalsIgnoreCase(attrId) )
        {
            value = getName();
        }
        else if ( Attribute.ID.getName().equalsIgnoreCase(attrId) )
        {
            value = getId();
        }

        // The message is only built when level-4 tracing is on.
        if ( TRACE.level4(METHOD) )
        {
            TRACE.info4(METHOD, "attr: '" + attrId + "', val: '" + value +"'" );
        }

        return value;
    }

    /**
     * Returns an array copy; changing the array does not change the stored attributes.
     */
    public ResourceAttribute[] getResourceAttributes() {
        return (ResourceAttribute[])_resourceAttributes.toArray(new ResourceAttribute[_resourceAttributes.size()]);
    }

    public Object[] getResourceAttributeVals(Attribute attribute)
    {
        return getResourceAttributeVals(attribute.getName());
    }

    /**
     * Null when the attribute is unknown; otherwise every stored value.
     */
    public Object[] getResourceAttributeVals(String attrId) {
        ResourceAttribute attr = getResourceAttribute(attrId);
        Object[] vals = null;

        if ( attr != null )
        {
            vals = attr.getAllValues();
        }

        return vals;
    }

    /**
     * Add a value to the named ResourceAttribute.  Value should already be an
     * instance of EncryptedData if the ResourceAttribute says it is encrypted,
     * otherwise this method will try to encrypt it.
     *
     * This is useful for adding values to custom type attributes.
     *
     * @param attribute ResourceAttribute name
     * @param value The value to add
     * @return True if the value was set, false if there was no such
     *         ResourceAttribute.
     */
    public boolean addResourceAttributeVal(Attribute attribute, Object value)
        throws GarrefenException
    {
        return addResourceAttributeVal(attribute.getName(), value);
    }
    
    public void addResourceAttribute(ResourceAttribute attribute) {
        // Duplicates are detected through ResourceAttribute.equals; a new attribute goes at the
        // end.
        if ( ! _resourceAttributes.contains( attribute ) ) {
        _resourceAttributes.add( attribute );
    }
    }

    /**
     * Add a value to the named ResourceAttribute.  Value should already be an
     * instance of EncryptedData if the ResourceAttribute says it is encrypted,
     * otherwise this method will try to encrypt it.
     *
     * This is useful for adding values to custom type attributes.
     *
     * @param attrId ResourceAttribute name
     * @param value The value to add
     * @return True if the value was set, false if there was no such
     *         ResourceAttribute.
     */
    public boolean addResourceAttributeVal(String attrId, Object value)
    throws GarrefenException
    {
        // An unknown attribute returns false without error; for an encrypted attribute a String is
        // wrapped in new EncryptedData and any other value that is not already EncryptedData
        // throws.
        ResourceAttribute attr = getResourceAttribute(attrId);
        boolean done = false;

        if ( attr != null )
        {
            // If the value is not encrypted and the attribute says it is, try to encrypt it.
            if ( Syntax.ENCRYPTED.equals(attr.getAttrType()) && !(value instanceof EncryptedData) )
            {
                if ( value instanceof String )
                {
                    EncryptedData evalue = new EncryptedData((String)value);
                    value = evalue;
                }
                else
                {
                    throw new GarrefenException("value must be an instance of a String or EncryptedData.");
                }
            }


            // The value is appended to the attribute's existing values.
            attr.addValue(value);
            done = true;
        }

        return done;
    }

    /**
     * Set a value to the named ResourceAttribute.  Value should already be an
     * instance of EncryptedData if the ResourceAttribute says it is encrypted,
     * otherwise this method will try to encrypt it.
     *
     * This is useful for storing custom type attributes not listed on a form.
     *
     * @param attribute ResourceAttribute name
     * @param value The value to set
     * @return True if the value was set, false if there was no such
     *         ResourceAttribute.
     */
    public boolean setResourceAttributeVal(Attribute attribute, Object value)
        throws GarrefenException
    {
        return setResourceAttributeVal(attribute.getName(), value);
    }

    /**
     * Set a value to the named ResourceAttribute.  Value should already be an
     * instance of EncryptedData if the ResourceAttribute says it is encrypted,
     * otherwise this method will try to encrypt it.
     *
     * This is useful for storing custom type attributes not listed on a form.
     *
     * @param attrId ResourceAttribute name
     * @param value The value to set
     * @return True if the value was set, false if there was no such
     *         ResourceAttribute.
     */
    public boolean setResourceAttributeVal(String attrId, Object value)
    throws GarrefenException
    {
        // Same encryption rules as addResourceAttributeVal, but the value replaces what was there,
        // and a null attribute type skips the encryption check.
        ResourceAttribute attr = getResourceAttribute(attrId);
        boolean done = false;

        if ( attr != null )
        {
            // If the value is not encrypted and the attribute says it is, try to encrypt it.
            if ( (attr.getAttrType() != null) && Syntax.ENCRYPTED.equals(attr.getAttrType()) && !(value instanceof EncryptedData) )
            {
                // A String is encrypted before storing; any other non-EncryptedData value is
                // refused with the attribute name in the message.
                if ( value instanceof String )
                {
                    EncryptedData evalue = new EncryptedData((String)value);
                    value = evalue;
                }
                else
                {
                    throw new GarrefenException("Value of resource attribute '"
                                               + attrId
                                               + "' must be an instance of a String or EncryptedData.");
                }
            }


            attr.setValue(value);
            done = true;
        }

        return done;
    }

    public boolean setResourceAttributeVals(Attribute attribute, Object[] values)
    {
        return setResourceAttributeVals(attribute.getName(), values);
    }

    /**
     * Clears the attribute, then adds each value in order; a null array leaves it cleared and
     * still returns true. Values are stored as given, without the encryption step.
     */
    public boolean setResourceAttributeVals(String attrId, Object[] values)
    {
        ResourceAttribute attr = getResourceAttribute(attrId);
        boolean done = false;

        if ( attr != null )
        {
            attr.setValue(null);

            if ( values != null )
            {
                for ( int i = 0; i < values.length; i++ )
                {
                    attr.addValue(values[i]);
                }
            }

            done = true;
        }

        return done;
    }



    /**
     * These setters look up the resource's own attribute by the given attribute's name and change
     * that copy; an unknown name is silently ignored.
     */
    public void setResourceAttributeDescription(ResourceAttribute attr, String description)
    throws GarrefenException
    {
        ResourceAttribute resAttr = getResourceAttribute(attr.getName());
        if (resAttr != null)
        {
            resAttr.setDescription(description);
        }
    }

    public void setResourceAttributeDisplayName(ResourceAttribute attr, String displayName)
    throws GarrefenException
    {
        ResourceAttribute resAttr = getResourceAttribute(attr.getName());
        if (resAttr != null)
        {
            resAttr.setDisplayName(displayName);
        }
    }

    /**
     * Returns this object unchanged when nothing is parameterized; otherwise a clone whose
     * parameterized attributes get values from params by name.
     */
    public Resource instantiateTemplate(Map params)
    throws GarrefenException {
        Resource instance = this;
        List attrs = getParameterizedAttributes();
        if (attrs != null && attrs.size() > 0) {
            instance = (Resource)cloneObject();
            instance.setSubtype("instance");
            Iterator iter = attrs.iterator();
            while (iter.hasNext()) {
                ResourceAttribute rattr = (ResourceAttribute)iter.next();
                String attrName = rattr.getName();
                // A missing parameter marks the clone as a template again: params with host but no
                // port give a clone with host set and subtype "template".
                if ( params.containsKey(attrName) ) {
                    instance.setResourceAttributeVal(attrName, params.get(attrName));
                } else {
                    instance.setSubtype("template");
                }
            }
        }
        return instance;
    }

    public void setResourceAttributeFacets(ResourceAttribute attr, String facets)
    throws GarrefenException
    {
        ResourceAttribute resAttr = getResourceAttribute(attr.getName());
        if (resAttr != null)
        {
            resAttr.setFacets(facets);
        }
    }

    public void setResourceAttributeMultiValued(ResourceAttribute attr, boolean multi)
    throws GarrefenException
    {
        ResourceAttribute resAttr = getResourceAttribute(attr.getName());
        if (resAttr != null)
        {
            resAttr.setMultiValued(multi);
        }
    }

    public void setResourceAttributeValidationPolicy(ResourceAttribute attr, ObjectRef pol)
    throws GarrefenException
    {
        ResourceAttribute resAttr = getResourceAttribute(attr.getName());
        if (resAttr != null)
        {
            resAttr.setValidationPolicy(pol);
        }
    }


    /**
     * For an existing name only the value is copied, through setResourceAttributeVal with its
     * encryption rules, and other properties of the given attribute are ignored; a new name
     * appends the given object itself.
     */
    public void putResourceAttribute(ResourceAttribute attr)
    throws GarrefenException
    {
        ResourceAttribute resAttr = getResourceAttribute(attr.getName());
        if (resAttr != null)
        {
            setResourceAttributeVal(attr.getName(), attr.getValue());
        } else {
            _resourceAttributes.add(attr);
        }
    }

    /**
     * Returns the type at the index found by getAccountAttributeIndex, whose name and map name
     * rules apply.
     */
    public AccountAttributeType getAccountAttributeType(String name, String mapName)
    throws GarrefenException
    {
        AccountAttributeType aat = null;
        int idx = getAccountAttributeIndex(name, mapName);
        if ( idx >= 0 )
        {
            aat = (AccountAttributeType)_accountAttributeTypes.get(idx);
        }

        return aat;
    }

    /**
     * First type whose name matches exactly; null name or no match gives null.
     */
    public AccountAttributeType getAccountAttributeType(String name)
    throws GarrefenException
    {
        AccountAttributeType type = null;

        if ( (name != null) && (_accountAttributeTypes != null) )
        {
            for ( int i = 0; i < _accountAttributeTypes.size(); i++ )
            {
                AccountAttributeType t = (AccountAttributeType)_accountAttributeTypes.get(i);

                if ( t != null )
                {
                    if (    (t.getName() != null)
                         && (t.getName().equals(name)) )
                    {
                        type = t;
                        break;
                    }
                }
            }
        }

        return type;
    }

    /**
     * Id 0 never matches, because 0 marks a type without an assigned id.
     */
    public AccountAttributeType getAccountAttributeType(int id)
    {
        AccountAttributeType type = null;

        if ( (id != 0) && (_accountAttributeTypes != null) )
        {
            for ( int i = 0; i < _accountAttributeTypes.size(); i++ )
            {
                AccountAttributeType t = (AccountAttributeType)_accountAttributeTypes.get(i);

                if ( t != null )
                {
                    if ( t.getId() == id )
                    {
                        type = t;
                        break;
                    }
                }
            }
        }

        return type;
    }

    /**
     * Replaces the list with an empty Vector; the id counter is left as it was.
     */
    public void removeAllAccountAttributeTypes()
    {
        _accountAttributeTypes = new Vector();
    }

    public AccountAttributeType removeAccountAttributeType(String name, String mapName)
    throws GarrefenException
    {
        // Removes by the same name and map name rules as getAccountAttributeType and returns the
        // removed type, or null.
        int idx = getAccountAttributeIndex(name, mapName);
        if ( idx >= 0 )
        {
            return (AccountAttributeType)_accountAttributeTypes.remove(idx);
        }

        return null;
    }

    /**
     * Convert a list of lighthouse names to map names for this resource.
     * Any attributes that do not exist are removed from the list.
     */
    public String[] lhsToMapName(String[] list)
    {
        // Maps each name to its account attribute type's map name, in order; null and unknown
        // names are dropped, so ["email","bogus"] with email mapped to "mail" gives ["mail"].
        List found;

        if ( (list == null) || (list.length == 0) )
        {
            found = new ArrayList();
        }
        else
        {
            found = new ArrayList(list.length);

            for ( int i = 0; i < list.length; i++ )
            {
                String name = list[i];
                if ( name != null )
                {
                    // A lookup failure is swallowed so that name is simply dropped from the
                    // result.
                    try
                    {
                        AccountAttributeType aat = getAccountAttributeType(name);
                        if ( aat != null )
                        {
                            found.add(aat.getMapName());
                        }
                    }
                    catch (GarrefenException e)
                    {
                    }
                }
            }
        }

        return (String[])found.toArray(new String[found.size()]);
    }

    public AccountAttributeType[] getAccountAttributeTypes() {
        return (AccountAttributeType[])_accountAttributeTypes.toArray(new AccountAttributeType[_accountAttributeTypes.size()]);
    }

    /**
     * Copies the array into a new list, so later changes to the array do not reach this object.
     */
    public void setAccountAttributeTypes(AccountAttributeType[] types) {
        _accountAttributeTypes = new ArrayList(Arrays.asList(types));
    }

    /**
     * Example: a counter of 0 is first bumped to 1, then 1 is returned and the counter becomes 2;
     * the next call returns 2.
     */
    public int getNextAcctAttrTypeId() {
        if ( _nextAcctAttrTypeId == 0 ) {
            _nextAcctAttrTypeId++;
        }
        int nextId = _nextAcctAttrTypeId;
        _nextAcctAttrTypeId++;
        return nextId;
    }

    /**
     * Gathers attribute definitions from the template, resolving ObjectRef entries of the
     * ATTRIBUTE_DEFN type through the cache; text entries, other types and failed resolutions are
     * skipped.
     */
    public AttributeDefinition[] getIdentityAttributeDefinitions() {
        ArrayList attrList = new ArrayList();
        Enumeration e = _identityTemplate.elements();
        while ( e.hasMoreElements() ) {
            Object obj = e.nextElement();
            if ( obj instanceof AttributeDefinition ) {
                attrList.add((AttributeDefinition)obj);
            } else if ( obj instanceof ObjectRef ) {
                Type type = ((ObjectRef)obj).getType();
                if ( (type!=null)&&(type.equals(Type.ATTRIBUTE_DEFN)) ) {
                    AttributeDefinition attrDef = null;
                    try {
                        // Any failure while resolving, including a missing cache, is ignored and
                        // the entry skipped.
                        attrDef = (AttributeDefinition)_cache.resolve((ObjectRef)obj);
                    } catch (Throwable th) {
                        //Ignore.
                    }
                    if ( attrDef != null ) {
                        attrList.add(attrDef);
                    }
                }
            }
        }
        return (AttributeDefinition[])attrList.toArray(new AttributeDefinition[attrList.size()]);
    }

    /**
     * Each type is put in turn, so later entries replace earlier ones with the same name and map
     * name.
     */
    public void putAccountAttributeTypes(AccountAttributeType[] attrTypes)
    throws GarrefenException
    {
        for ( int i = 0; (attrTypes != null) && (i < attrTypes.length); i++ )
        {
            putAccountAttributeType(attrTypes[i]);
        }
    }

    public void putAccountAttributeType(AccountAttributeType attrType)
    throws GarrefenException
    {
        // An existing type with the same name and map name is removed, and the new one is
        // appended, so a replaced type moves to the end.
        if ( (attrType != null) && (_accountAttributeTypes != null) )
        {
            int idx = getAccountAttributeIndex(attrType.getName(), attrType.getMapName());
            if ( idx >= 0 )
            {
                _accountAttributeTypes.remove(idx);
            }

            // Parent is set before adding so the type refers back to this resource.
            attrType.setParent(this);
            _accountAttributeTypes.add(attrType);
        }
    }

    /**
     * Both names given: both must match; one given: only that one is compared; both null: -1. The
     * first match ends the loop, so name "email" with null map name finds the first type named
     * email whatever its map name.
     */
    private int getAccountAttributeIndex(String name, String mapName)
    {
        int index = -1;

        boolean namePresent = false;
        boolean mapNamePresent = false;

        if ( (_accountAttributeTypes != null) &&
             ( (null != name) || (null != mapName)) )
        {
            for ( int i = 0; (index == -1) && (i < _accountAttributeTypes.size()); i++ )
            {
                AccountAttributeType attrType = (AccountAttributeType)_accountAttributeTypes.get(i);

                if (null != attrType)
                {
                    if ((null != name) && (null != mapName))
                    {
                        namePresent = name.equals(attrType.getName());
                        mapNamePresent = mapName.equals(attrType.getMapName());

                        index = ((namePresent) && (mapNamePresent)) ?
                            i : -1 ;
                    }
                    else if ((null != name) && (null == mapName))
                    {
                        namePresent = name.equals(attrType.getName());
                        index = (namePresent) ? i : -1;
                    }
                    else if ((null == name) && (null != mapName))
                    {
                        mapNamePresent = mapName.equals(attrType.getMapName());
                        index = (mapNamePresent) ? i : -1;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Return a Form for a Resource.  This will look at configured AccountAttributeTypes and
     * optional ResourceAttributes to provide a form.  It is not a general method for getting
     * the form of any resource.
     */
    public Form getForm(boolean getAllAttrs)
    throws GarrefenException
    {
        // Builds a form from the account attribute types, optionally all resource attributes, and
        // the non-inbuilt identity template definitions, in that order.
        ArrayList al = new ArrayList();
        Form resForm = new Form();
        Form.Field field = null;
        // Form name is "Resource:" followed by the resource name, for example "Resource:LDAP".
        resForm.setName("Resource:" + getName());

        AccountAttributeType[] attrtypes = getAccountAttributeTypes();
        if ( attrtypes != null ) {
            for ( int i=0; i < attrtypes.length; i++ ) {
                field = new Form.Field();
                field.setName(attrtypes[i].getName());

                // Types without a syntax fall back to string syntax.
                Syntax syntax = attrtypes[i].getSyntax();
                if (syntax == null) {
                    syntax = Syntax.STRING;
                }

                field.setSyntax(syntax);
                field.deriveDisplayFromSyntax();
                field.setDisplayProperty("title", attrtypes[i].getName());
                field.setDisplayProperty("required", String.valueOf(attrtypes[i].isRequired()));
                if (attrtypes[i].isReadOnly()) {
                    field.setDisplayProperty("readOnly", "true");
                }
                // The multiValued hint is left out for fields whose derived display is marked
                // secret.
                if (attrtypes[i].isMulti() && !Boolean.valueOf((String)field.getDisplay().getProperty("secret"))) {
                    field.setDisplayProperty("multiValued", String.valueOf(attrtypes[i].isMulti()));
                }
                // Marks these fields as account attributes, unlike the resource attribute and
                // identity template fields added later.
                field.setResourceAccountAttribute(true);
                al.add(field);
            }
        }

        if (getAllAttrs) {
            ResourceAttribute[] resattrs = getResourceAttributes();
            if (resattrs != null) {
                for (int i = 0; i < resattrs.length; i++) {
                    field = new Form.Field();
                    field.setName(resattrs[i].getName());
                    field.setPrompt(resattrs[i].getName());
                    if (resattrs[i].getValue() != null) {
                       // A default is set only for string values: either the attribute has no type
                       // and holds a String, or its type is string syntax.
                       if ( (resattrs[i].getAttrType() == null &&
                          resattrs[i].getValue() instanceof String) ||
                           (resattrs[i].getAttrType() != null &&
                           Syntax.STRING.equals(resattrs[i].getAttrType())) ) {
                          field.setDefault((String)resattrs[i].getValue());
                       }
                    }
                    String type = resattrs[i].getAttrType();
                    // Syntax.findSyntax is passed the attribute type and true.
                    field.setSyntax(Syntax.findSyntax(type, true));
                    field.deriveDisplayFromSyntax();
                    field.setRequired(false);
                    al.add(field);
                }
            }
        }

        AttributeDefinition[] attrDefs = getIdentityAttributeDefinitions();
        if ( attrDefs != null ) {
            for ( int i=0; i < attrDefs.length; i++ ) {
                AttributeDefinition attrDef = attrDefs[i];
                if ( attrDef != null ) {
                    String name = attrDef.getName();
                    // Inbuilt user attributes are skipped; names already present per Form.Field
                    // equality are not added twice.
                    if ( (name != null)&&(!WSUser.isInbuiltAttribute(name)) ) {
                        field = new Form.Field();
                        field.setName(name);
                        field.setPrompt(name);
                        field.setRequired(true);
                        String type = attrDef.getAttrType();
                        field.setSyntax(Syntax.findSyntax(type, true));
                        field.deriveDisplayFromSyntax();
                        if ( !al.contains(field) ) al.add(field);
                    }
                }
            }
        }

        // With no fields the form keeps whatever field list it was created with.
        if ( al.size() > 0 ) resForm.setFields(al);

        return resForm;
    }

    private ObjectType[] getProductObjectTypes() {
        return _productObjectTypes;
    }

    private void setProductObjectTypes(ObjectType[] productObjectTypes) {
        _productObjectTypes = productObjectTypes;
    }

    /**
     * Only the object types meant for the fixed product name are returned. A type is kept when its
     * products attribute contains that name as a substring, or when it has no products attribute.
     * The filtered result is cached in _productObjectTypes on first use, until setObjectTypes.
     * When no type qualifies, the full _objectTypes array is returned and nothing is cached. The
     * result is null when no object types are set.
     */
    public ObjectType[] getObjectTypes() {
        final String METHOD = "getObjectTypes";
        TRACE.entry1(METHOD);
        
        // Starts from the full set, which is also the result when nothing qualifies or no types
        // exist.
        ObjectType[] productObjectTypes = _objectTypes;
        if ( _objectTypes != null ) {
            if ( _productObjectTypes != null ) {
                productObjectTypes = _productObjectTypes;
            } else {
                ArrayList products = null;
                products = new ArrayList(1);
                products.add("Identity Manager");  // Fixed product list.
                if ( products == null ) {
                    _productObjectTypes = _objectTypes;
                } else {
                    List productObjectTypeList = null;
                    // A type with a products attribute qualifies when that text contains the
                    // product name as a substring; a type without one always qualifies.
                    for ( int i = 0; i < _objectTypes.length; i++ ) {
                        ObjectType ot = _objectTypes[i];
                        String otprods = ot.getProducts();
                        if ( otprods != null ) {
                            for ( int j = 0; j < products.size(); j++ ) {
                                String product = (String)products.get(j);
                                if ( otprods.indexOf(product) >= 0 ) {
                                    if ( productObjectTypeList == null ) {
                                        productObjectTypeList = new ArrayList();
                                    }
                                    productObjectTypeList.add(ot);
                                }
                            }
                        } else {
                            if ( productObjectTypeList == null ) {
                                productObjectTypeList = new ArrayList();
                            }
                            productObjectTypeList.add(ot);
                        }
                    }
                    // When nothing qualifies the cache is left empty, so filtering runs again on
                    // every call.
                    if ( productObjectTypeList != null ) {
                        productObjectTypes = (ObjectType[])productObjectTypeList.toArray(new ObjectType[productObjectTypeList.size()]);
                        _productObjectTypes = productObjectTypes;
                    }
                }
            }
        }

        TRACE.exit1(METHOD, productObjectTypes);
        return productObjectTypes;
    }

    /**
     * Names follow getObjectTypes order; null when there are no object types.
     */
    public List getObjectTypeNames() {
        final String METHOD = "getObjectTypeNames";
        
        TRACE.entry1(METHOD);
        List objTypeNames = null;
        ObjectType[] objTypes = getObjectTypes();
        if ( (objTypes != null) && (objTypes.length > 0) ) {
            objTypeNames = new ArrayList();
            for ( int i=0; i < objTypes.length; i++ ) {
                objTypeNames.add(objTypes[i].getName());
            }
        }

        TRACE.exit1(METHOD);
        return objTypeNames;
    }

    /**
     * Joins the object type names with the delimiter, for example "User,Group" for ","; null when
     * there are none.
     */
    public String getObjectTypesAsString(String delim) {
        String objtypesStr = null;
        ObjectType[] objtypes = getObjectTypes();
        if ( objtypes != null && objtypes.length > 0 ) {
            StringBuffer objtypebuf = new StringBuffer();
            for ( int i= 0; i < objtypes.length; i++ ) {
                if ( i > 0 ) {
                    objtypebuf.append(delim);
                }
                objtypebuf.append(objtypes[i].getName());
            }
            objtypesStr = objtypebuf.toString();
        }
        return objtypesStr;
    }

    /**
     * ObjectFeature equality compares names only, so any feature with this name counts whatever
     * its form or target; returns type names, or null.
     */
    public List getObjectTypesSupportingFeature(String feature) {
        List featureObjTypes = null;
        if ( feature != null ) {
            ObjectType.ObjectFeature of = new ObjectType.ObjectFeature(feature);
            ObjectType[] objtypes = getObjectTypes();
            if ( objtypes != null && objtypes.length > 0 ) {
                for ( int i=0; i < objtypes.length; i++ ) {
                    if ( objtypes[i] != null ) {
                        List otfeatures = objtypes[i].getObjectFeatures();
                        if ( otfeatures != null && otfeatures.contains(of) ) {
                            if ( featureObjTypes == null ) {
                                featureObjTypes = new ArrayList();
                            }
                            featureObjTypes.add(objtypes[i].getName());
                        }
                    }
                }
            }
        }
        return featureObjTypes;
    }

    /**
     * Like getObjectTypesSupportingFeature, but each type is shown by its catalog key formatted
     * for the locale when it has one.
     */
    public List getUINamesOfObjectTypesSupportingFeature(Locale locale, String feature) {
        List featureObjTypes = null;
        if ( feature != null ) {
            ObjectType.ObjectFeature of = new ObjectType.ObjectFeature(feature);
            ObjectType[] objtypes = getObjectTypes();
            if ( objtypes != null && objtypes.length > 0 ) {
                for ( int i=0; i < objtypes.length; i++ ) {
                    if ( objtypes[i] != null ) {
                        List otfeatures = objtypes[i].getObjectFeatures();
                        if ( otfeatures != null && otfeatures.contains(of) ) {
                            if ( featureObjTypes == null ) {
                                featureObjTypes = new ArrayList();
                            }
                            String key = objtypes[i].getNameKey();
                            if (key != null) {
                                featureObjTypes.add(Catalog.format(locale, key));
                            } else {
                                featureObjTypes.add(objtypes[i].getName());
                            }
                        }
                    }
                }
            }
        }
        return featureObjTypes;
    }

    /**
     * Joins the matching type names with the delimiter; null when none match.
     */
    public String getObjectTypesSupportingFeatureAsString(String feature, String delim) {
        String featureObjTypes = null;
        List featureObjTypeList = getObjectTypesSupportingFeature(feature);
        if ( featureObjTypeList != null && featureObjTypeList.size() > 0 ) {
            StringBuffer sb = new StringBuffer();
            for ( int i=0; i < featureObjTypeList.size(); i++ ) {
                if ( i > 0 ) {
                    sb.append(delim);
                }
                sb.append(featureObjTypeList.get(i));
            }
            featureObjTypes = sb.toString();
        }
        return featureObjTypes;
    }

    /**
     * Clearing the cache makes the next getObjectTypes filter the new array.
     */
    public void setObjectTypes(ObjectType[] objectTypes) {
        _objectTypes = objectTypes;
        _productObjectTypes = null;
    }

    /**
     * Replaces, inside the array getObjectTypes returns, the entry whose name matches exactly; a
     * name not found is ignored and nothing is added.
     */
    public void setObjectType(ObjectType objectType) {
        if ( objectType != null ) {
            ObjectType[] objectTypes = getObjectTypes();
            if (( objectTypes != null ) && ( objectTypes.length > 0)) {
                for ( int i=0; i < objectTypes.length;i++ ) {
                    if (( objectType.getName() != null ) && ( objectType.getName().equals(objectTypes[i].getName()) )) {
                        objectTypes[i] = objectType;
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Rebuilds from the types getObjectTypes returns plus the new one, then stores them through
     * setObjectTypes, so the stored set becomes that list.
     */
    public void addObjectType(ObjectType objectType) {

        List otlist = null;

        if ( objectType != null ) {

            otlist = new ArrayList();

            ObjectType[] objectTypes = getObjectTypes();
            if (( objectTypes != null ) && ( objectTypes.length > 0)) {
                for ( int i=0; i < objectTypes.length;i++ ) {
                    otlist.add(objectTypes[i]);
                }
            }

            otlist.add(objectType);

        }

        setObjectTypes((ObjectType[])otlist.toArray(new ObjectType[otlist.size()]));

    }

    /**
     * Case-insensitive name match over the filtered types; first match wins.
     */
    public ObjectType getObjectType(String objectType) {
        ObjectType objtype = null;
        if ( objectType != null ) {
            ObjectType[] otypes = getObjectTypes();
            if (( otypes != null ) && ( otypes.length > 0 )) {
                for ( int i=0; i < otypes.length; i++ ) {
                    ObjectType ot = otypes[i];
                    if ( ot.getName().equalsIgnoreCase(objectType) ) {
                        objtype = ot;
                        break;
                    }
                }
            }
        }
        return objtype;
    }

    /**
     * Keeps every type whose name differs, without regard to case, from the given one.
     */
    public void removeObjectType(String objectType) {

        List otlist = null;

        if ( objectType != null ) {

            ObjectType[] otypes = getObjectTypes();
            if (( otypes != null ) && ( otypes.length > 0 )) {

                otlist = new ArrayList();

                for ( int i=0; i < otypes.length; i++ ) {

                    ObjectType otype = otypes[i];
                    if ( !objectType.equalsIgnoreCase(otype.getName()) ) {
                        otlist.add(otype);
                    }
                }
            }
        }

        // An empty result is not stored, so removing the only remaining type leaves the set
        // unchanged.
        if ( null != otlist && otlist.size() > 0 ) {
            ObjectType[] newOTypes = (ObjectType[])otlist.toArray(new ObjectType[otlist.size()]);
            setObjectTypes(newOTypes);
        }
    }

    public String getObjectTypeIcon(String objectType) {
        String icon = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                icon = objtype.getIcon();
            }
        }
        return icon;
    }

    /**
     * Falls back to one object class named after the object type, so the result is never null:
     * "Group" without classes gives [Group].
     */
    public List getObjectTypeObjectClasses(String objectType) {
        List objClassList = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                objClassList = objtype.getObjectClasses();
            }
        }
        if ( objClassList == null ) {
            objClassList = new ArrayList();
            objClassList.add(new ObjectType.ObjectClass(objectType));
        }
        return objClassList;
    }

    public List getObjectTypeObjectClassNames(String objectType) {
        List objTypeClassNames = null;
        List objTypeClasses = getObjectTypeObjectClasses(objectType);
        if ( objTypeClasses != null && objTypeClasses.size() > 0 ) {
            objTypeClassNames = new ArrayList();
            for ( int i=0; i < objTypeClasses.size(); i++ ) {
                objTypeClassNames.add(((ObjectType.ObjectClass)objTypeClasses.get(i)).getName());
            }
        }
        return objTypeClassNames;
    }

    /**
     * First type in order with an object class whose name matches, without regard to case; null
     * when none.
     */
    public String getObjectTypeWhereObjectClassIs(String objClass) {
        String objTypeName = null;
        if ( objClass != null ) {
            ObjectType[] objTypes = getObjectTypes();
            if ( objTypes != null && objTypes.length > 0 ) {
                for ( int i=0; i < objTypes.length; i++ ) {
                    List oclasslist = objTypes[i].getObjectClassNames();
                    if ( oclasslist != null && oclasslist.size() > 0 ) {
                        boolean found = false;
                        for ( int j=0; j < oclasslist.size(); j++ ) {
                            String oclass = (String)oclasslist.get(j);
                            if ( objClass.equalsIgnoreCase(oclass) ) {
                                found = true;
                                break;
                            }
                        }
                        if ( found ) {
                            objTypeName = objTypes[i].getName();
                            break;
                        }
                    }
                }
            }
        }
        return objTypeName;
    }

    /**
     * The declared primary class, or the name of the first object class when none is declared.
     */
    public String getObjectTypePrimaryObjectClass(String objectType) {
        String primary = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                primary = objtype.getPrimaryObjectClass();
                if ( primary == null ) {
                    List oclasses = objtype.getObjectClasses();
                    if ( oclasses != null ) {
                        primary = ((ObjectType.ObjectClass)oclasses.get(0)).getName();
                    }
                }
            }
        }
        return primary;
    }

    /**
     * Defaults to "&"; a declared AND gives "&" and OR gives "|", any other value keeps the
     * default.
     */
    public String getObjectTypeObjectClassesOperator(String objectType) {
        String oper = "&";
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                String operstr = objtype.getObjectClassOperator();
                if ( operstr != null ) {
                    if ( "AND".equalsIgnoreCase(operstr) ) {
                        oper = "&";
                    } else if ( "OR".equalsIgnoreCase(operstr) ) {
                        oper = "|";
                    }
                }
            }
        }
        return oper;
    }

    /**
     * Builds an LDAP-style filter: classes top and group with operator OR give
     * "(|(objectclass=top)(objectclass=group))"; an unknown type "Group" gives
     * "(&(objectclass=Group))" through the class fallback.
     */
    public String getObjectTypeSearchFilter(String objectType) {
        String filter = null;
        String oper = getObjectTypeObjectClassesOperator(objectType);
        if ( oper == null ) {
            oper = "&";
        }
        List oclasses = getObjectTypeObjectClassNames(objectType);
        if ( oper != null && oclasses != null && oclasses.size() > 0 ) {
            StringBuffer filterbuf = new StringBuffer();
            filterbuf.append("(" + oper);
            for ( int i=0; i < oclasses.size(); i++ ) {
                filterbuf.append("(objectclass=" + (String)oclasses.get(i) + ")");
            }
            filterbuf.append(")");
            filter = filterbuf.toString();
        }
        return filter;
    }

    /**
     * The list returned already contains the id, display name and description attributes, added by
     * ObjectType.getObjectAttributes.
     */
    public List getObjectTypeObjectAttributes(String objectType) {
        List objAttrList = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                objAttrList = objtype.getObjectAttributes();
            }
        }
        return objAttrList;
    }

    public List getObjectTypeObjectAttributeNames(String objectType) {
        List attrNames = null;
        List attrList = getObjectTypeObjectAttributes(objectType);
        if ( attrList != null && attrList.size() > 0 ) {
            attrNames = new ArrayList();
            for ( int i=0; i < attrList.size(); i++ ) {
                attrNames.add(((ObjectType.ObjectAttribute)attrList.get(i)).getName());
            }
        }
        return attrNames;
    }

    /**
     * Later attributes with the same name overwrite earlier ones in the map.
     */
    public Map getObjectTypeObjectAttributeNamesAndTypes(String objectType) {
        Map attrNamesTypes = null;
        List attrList = getObjectTypeObjectAttributes(objectType);
        if ( attrList != null && attrList.size() > 0 ) {
            attrNamesTypes = new HashMap();
            for ( int i=0; i < attrList.size(); i++ ) {
                attrNamesTypes.put(((ObjectType.ObjectAttribute)attrList.get(i)).getName(),
                                   ((ObjectType.ObjectAttribute)attrList.get(i)).getType());
            }
        }
        return attrNamesTypes;
    }

    /**
     * Exact-case name match over the type's attributes; first match wins.
     */
    public ObjectType.ObjectAttribute getObjectTypeObjectAttribute(String objectType,
                                                                   String attrName) {
        ObjectType.ObjectAttribute objAttr = null;
        if ( objectType != null && attrName != null ) {
            List objAttrs = getObjectTypeObjectAttributes(objectType);
            if ( objAttrs != null && objAttrs.size() > 0 ) {
                for ( int i=0; i < objAttrs.size(); i++ ) {
                    ObjectType.ObjectAttribute oa = (ObjectType.ObjectAttribute)objAttrs.get(i);
                    if ( oa.getName().equals(attrName) ) {
                        objAttr = oa;
                        break;
                    }
                }
            }
        }
        return objAttr;
    }

    /**
     * An unknown type or a type without idAttr throws, naming the type and this resource; a null
     * type returns null without error.
     */
    public String getObjectTypeIdAttr(String objectType)
    throws GarrefenException
    {
        String idAttr = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                idAttr = objtype.getObjectIdAttr();
            }
            if ( idAttr == null ) {
                throw new GarrefenException("Missing required attribute 'idAttr' on ObjectAttributes defined within ObjectType '" +
                                           objectType + "' for Resource '" + getName() + "'.");
            }
        }
        return idAttr;
    }

    /**
     * Same rule as getObjectTypeIdAttr, though a type with exactly one attribute can supply its
     * display name attribute through the ObjectType fallback.
     */
    public String getObjectTypeDisplayNameAttr(String objectType)
    throws GarrefenException
    {
        String displayAttr = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                displayAttr = objtype.getObjectDisplayNameAttr();
            }
            if ( displayAttr == null ) {
                throw new GarrefenException("Missing required attribute 'displayNameAttr' on ObjectAttributes defined within ObjectType '"
                                           + objectType + "' for Resource '" + getName() + "'.");
            }
        }
        return displayAttr;
    }

    public String getObjectTypeDescriptionAttr(String objectType) {
        String descAttr = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                descAttr = objtype.getObjectDescriptionAttr();
            }
        }
        return descAttr;
    }

    public String getObjectTypeObjectClassAttr(String objectType) {
        String ocAttr = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                ocAttr = objtype.getObjectClassAttr();
            }
        }
        return ocAttr;
    }

    public boolean objectTypeIsContainer(String objectType) {
        boolean isContainer = false;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                isContainer = objtype.isContainer();
            }
        }
        return isContainer;
    }

    /**
     * Names of container types in order; null when there are none.
     */
    public List getObjectTypeContainerObjectTypes() {
        List containerObjTypes = null;
        ObjectType[] objtypes = getObjectTypes();
        if ( objtypes != null && objtypes.length > 0 ) {
            for ( int i=0; i < objtypes.length; i++ ) {
                if ( objtypes[i] != null && objtypes[i].isContainer() ) {
                    if ( containerObjTypes == null ) {
                        containerObjTypes = new ArrayList();
                    }
                    containerObjTypes.add(objtypes[i].getName());
                }
            }
        }
        return containerObjTypes;
    }

    public String getObjectTypeContainerObjectTypesAsString(String delim) {
        String containerObjTypes = null;
        List containerObjTypeList = getObjectTypeContainerObjectTypes();
        if ( containerObjTypeList != null && containerObjTypeList.size() > 0 ) {
            StringBuffer sb = new StringBuffer();
            for ( int i=0; i < containerObjTypeList.size(); i++ ) {
                if ( i > 0 ) {
                    sb.append(delim);
                }
                sb.append(containerObjTypeList.get(i));
            }
            containerObjTypes = sb.toString();
        }
        return containerObjTypes;
    }

    /**
     * True as soon as one type has at least one object feature.
     */
    public boolean supportsAnyObjectTypeFeatures() {
        boolean supportsAnyFeatures = false;
        ObjectType[] objtypes = getObjectTypes();
        if ( objtypes != null && objtypes.length > 0 ) {
            for ( int i=0; i < objtypes.length; i++ ) {
                List objectFeatures = getObjectTypeFeatures(objtypes[i].getName());
                if ( objectFeatures != null && objectFeatures.size() > 0 ) {
                    supportsAnyFeatures = true;
                    break;
                }
            }
        }
        return supportsAnyFeatures;
    }

    public List getObjectTypeFeatures(String objectType) {
        List objTypeFeatures = null;
        if ( objectType != null ) {
            ObjectType objtype = getObjectType(objectType);
            if ( objtype != null ) {
                objTypeFeatures = objtype.getObjectFeatures();
            }
        }
        return objTypeFeatures;
    }

    /**
     * Exact-case feature name match through objectFeatureIsAllowed; true if any type allows it.
     */
    public boolean isObjectFeatureSupported(String feature) {
        boolean supported = false;
        ObjectType[] objTypes = getObjectTypes();
        if ( objTypes != null && objTypes.length > 0 ) {
            for ( int i=0; i < objTypes.length; i++ ) {
                if ( objTypes[i].objectFeatureIsAllowed(feature) ) {
                    supported = true;
                    break;
                }
            }
        }
        return supported;
    }

    public List getObjectTypeFeatureNames(String objectType) {
        List objTypeFeatureNames = null;
        List objTypeFeatures = getObjectTypeFeatures(objectType);
        if ( objTypeFeatures != null && objTypeFeatures.size() > 0 ) {
            objTypeFeatureNames = new ArrayList();
            for ( int i=0; i < objTypeFeatures.size(); i++ ) {
                objTypeFeatureNames.add(((ObjectType.ObjectFeature)objTypeFeatures.get(i)).getName());
            }
        }
        return objTypeFeatureNames;
    }

    /**
     * Case-insensitive feature name match; returns that feature's default form, or null.
     */
    public String getObjectTypeFeatureForm(String objectType, String featureName) {
        String formName = null;
        if ( featureName != null ) {
            List objTypeFeatures = getObjectTypeFeatures(objectType);
            if ( objTypeFeatures != null && objTypeFeatures.size() > 0 ) {
                for ( int i=0; i < objTypeFeatures.size(); i++ ) {
                    ObjectType.ObjectFeature feature = (ObjectType.ObjectFeature)objTypeFeatures.get(i);
                    if ( feature != null && featureName.equalsIgnoreCase(feature.getName()) ) {
                        formName = feature.getDefaultForm();
                        break;
                    }
                }
            }
        }
        return formName;
    }

    /**
     * Joins the type's feature names with the delimiter; null when it has none.
     */
    public String getObjectTypeFeaturesAsString(String objectType, String delim) {
        String objTypeFeatures = null;
        List objTypeFeatureList = getObjectTypeFeatureNames(objectType);
        if ( objTypeFeatureList != null && objTypeFeatureList.size() > 0 ) {
            StringBuffer sb = new StringBuffer();
            for ( int i=0; i < objTypeFeatureList.size(); i++ ) {
                if ( i > 0 ) {
                    sb.append(delim);
                }
                sb.append(objTypeFeatureList.get(i));
            }
            objTypeFeatures = sb.toString();
        }
        return objTypeFeatures;
    }

    public LoginConfig.LoginConfigEntry getLoginConfigEntry() {
        return _loginConfigEntry;
    }

    public void setLoginConfigEntry(LoginConfig.LoginConfigEntry lcEntry) {
        _loginConfigEntry = lcEntry;
    }

    /**
     * Needs a login config entry already set; a null type is ignored.
     */
    public void setLoginConfigEntryType(String type) {
        if ( type != null ) {
            _loginConfigEntry.setType(type);
        }
    }

    public void setLoginConfigEntryDisplayName(String displayName) {
        if ( displayName != null ) {
            _loginConfigEntry.setDisplayName(displayName);
        }
    }

    /**
     * Does nothing but trace when the object has no cache; with a cache it prepares every account
     * attribute type and, for connector resources, derives display keys and required flags from
     * the connector's configuration properties.
     */
    public void prepareForSerialization()
    throws GarrefenException {
        final String METHOD = "prepareForSerialization";
        TRACE.entry1(METHOD);
        
        ObjectCache oc = getCache();
        TRACE.info3(METHOD, "oc", oc);
        if (oc != null) {
            Iterator it = _accountAttributeTypes.iterator();
            while (it.hasNext()) {
                AccountAttributeType aat = (AccountAttributeType)(it.next());
                aat.prepareForSerialization();
            }

            if (isConnector()) {
                ConnectorRef connectorRef = getConnectorRef();

                // The Base64 form of the resource name goes into every generated catalog key,
                // giving keys such as CONN__{encoded name}:host_DISPLAY for a property named host.
                String hashedResourceName = Base64.encode(getName());
                String hash = hashedResourceName;
                setTypeDisplayString("CONN__{" + hash + "}:connectorDisplayName");
                try {
                    // Looks up the connector described by the reference, using the object cache.
                    ConnectorInfo connectorInfo = ConnectorUtil.getConnectorInfo(oc, connectorRef);
                    // An unavailable connector becomes an error naming bundle, version and
                    // resource, which the catch below rethrows or traces.
                    if (connectorInfo == null) {
                        // Connector is not available.
                        Object[] args = {connectorRef.getBundleName(), connectorRef.getBundleVersion(), getName()};
                        ErrorMessage errMsg = new ErrorMessage(Severity.ERROR, "com.garrefen.adapter.RAMessages:CONN_IS_UNAVAILABLE_ERROR", args);
                        throw new GarrefenException(errMsg);
                    }
                    // A default configuration supplies the connector's property names and their
                    // required flags.
                    APIConfiguration apiConfig = connectorInfo.createDefaultAPIConfiguration();
                    ConfigurationProperties configProps = apiConfig.getConfigurationProperties();
                    List<String>propNames = configProps.getPropertyNames();
                    // Attributes are reordered to follow the connector's property order before
                    // their display data is set.
                    reOrderResourceAttributes(propNames);
                    if (propNames != null) {
                        for (String propName : propNames) {
                            // Attributes are matched by native name, falling back to plain name;
                            // properties with no matching attribute are skipped.
                            ResourceAttribute resAttr = getResourceAttributeByNativeName(propName);
                            if (resAttr != null) {
                                resAttr.setDisplayName("CONN__{" + hash + "}:" + propName + "_DISPLAY");
                                resAttr.setDescription("CONN__{" + hash + "}:" + propName + "_HELP");
                                resAttr.setRequired(configProps.getProperty(propName).isRequired());
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // For a resource without an id, the failure is rethrown, wrapped in a
                    // GarrefenException when needed. For a resource that already has an id, it is
                    // only traced and the method returns normally.
                    if (getId() == null) {
                        GarrefenException we = null;
                        if (e instanceof GarrefenException) {
                            we = (GarrefenException)e;
                        }
                        else {
                            we = new GarrefenException(e);
                        }
    
                        throw we;
                    }
                    else {
                        // The resource already has an id: ignore the exception
                        TRACE.caught1(METHOD, e);
                    }
                }
            }
        }
        else {
            // Without a cache only a stack trace is logged, and only at trace level 3.
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, Util.stackToString(new Throwable()));
            }
        }
    }
    
    /**
     * Re-order the existing resource attributes so that those matching the
     * given property names come first, in that order, followed by the rest.
     * 
     * @param configPropertyNames The ordered list of native attribute names.
     */
    private void reOrderResourceAttributes(List<String>configPropertyNames) {
        // Example: attributes [a, b, c] with property names [c, a] end up as [c, a, b]; names
        // matching no attribute are skipped.
        List<ResourceAttribute> orderedResourceAttributes = new ArrayList<ResourceAttribute>();

        // Add in order specified
        if (configPropertyNames != null) {
            for (String name : configPropertyNames) {
                ResourceAttribute ra = getResourceAttributeByNativeName(name);
                if (ra != null) {
                    orderedResourceAttributes.add(ra);
                }
            }
        }
        
        // Append all resource attributes not processed above.
        ResourceAttribute[] resourceAttributes = getResourceAttributes();
        // Every attribute is removed by name and then re-added from the ordered list, and
        // addResourceAttribute skips entries already present.
        if (resourceAttributes != null) {
            for (ResourceAttribute ra : resourceAttributes) {
                if (ra != null) {
                    if (!orderedResourceAttributes.contains(ra)) {
                        orderedResourceAttributes.add(ra);
                    }
                    // Remove it; it is re-added below in order.
                    removeResourceAttribute(ra.getName());
                }    
            }
        }
        
        for (ResourceAttribute ra : orderedResourceAttributes) {
            addResourceAttribute(ra);
        }        
    }

    //
    // Xml Methods
    //

    protected void addSubclassAttributes(StringBuffer buf) {

        // Always written: class, no-delete, type strings, hasId, application, scanning, timestamps
        // and unlock flag; the rest only when set.
        Attribute.addAttribute(buf, Attribute.CLASS, _adapterClassName);
        Attribute.addAttribute(buf, Attribute.NO_DELETE, _noDelete);

        Attribute.addAttribute(buf, Attribute.TYPE_STRING, _typeString);
        Attribute.addAttribute(buf, Attribute.TYPE_DISPLAY_STRING, _typeDisplayString);

        Attribute.addAttribute(buf, Attribute.HAS_ID, _hasId);

        // Written only when true, so an absent attribute means not deprecated.
        if (_deprecated) {
            Attribute.addAttribute(buf, Attribute.DEPRECATED, _deprecated);
        }

        Attribute.addAttribute(buf, Attribute.APPLICATION, _applicationName);
        
        if (_facets != null) {
            Attribute.addAttribute(buf, Attribute.FACETS, _facets);
        }

        if ( _baseContextAttrName!= null){
            Attribute.addAttribute(buf, Attribute.BASE_CONTEXT_ATTR, _baseContextAttrName);
        }
        
        if ( _caseInsensitiveAccountid){
            Attribute.addAttribute(buf, Attribute.CASE_INSENSITIVE_ACCOUNTID, _caseInsensitiveAccountid);
        }

        if ( _accountNameIsUid){
            Attribute.addAttribute(buf, Attribute.ACCOUNT_NAME_IS_UID, _accountNameIsUid);
        }
        
        Attribute.addAttribute(buf, Attribute.SUPPORTS_SCANNING, _supportsScanning);
        Attribute.addAttribute(buf, Attribute.LAST_EXAMINED, _timeLastExamined);
        Attribute.addAttribute(buf, Attribute.RECONCILE_TIME, _reconcileTime);
        Attribute.addAttribute(buf, Attribute.UNLOCK_ON_PASSWORD_RESET,
                               _unlockOnPasswordReset);

        // Sync source and startup type are written only for sync sources.
        if (_syncSource) {
            Attribute.addAttribute(buf, Attribute.SYNC_SOURCE, _syncSource);
            if ( _startupType == null )
            {
                // Writing has a side effect: a sync source with no startup type gets Disabled
                // stored in the field as well as in the XML.
                _startupType = STARTUP_TYPE_DISABLED; // initialize 
            }
            Attribute.addAttribute(buf, Attribute.STARTUP_TYPE, _startupType);
        }
        
        if (_recentActivity != null) {
            Attribute.addAttribute(buf, Attribute.RECENTACTIVITY, _recentActivity);
        }
        
        // Zero means no activity date, so nothing is written.
        if (_recentActivityDate != 0) {
            Attribute.addAttribute(buf, Attribute.RECENTACTIVITYDATE, _recentActivityDate);
        }

    }

    /**
     * Writes child elements in a fixed order; ResourceAttributes, AccountAttributeTypes and
     * Retries are always written, even when empty, and the rest only when set.
     */
    protected void addSubclassElements(StringBuffer buf)
    {
        if (_connectorRef != null) {
            _connectorRef.toXml(buf, 2);
        }
        
        XmlUtil.addStartTag(buf, 2, EL_RESOURCE_ATTRIBUTES, true);
        Enumeration e = _resourceAttributes.elements();
        while (e.hasMoreElements()) {
            ((ResourceAttribute)e.nextElement()).toXml(buf);
        }
        XmlUtil.addEndTag(buf, 2, EL_RESOURCE_ATTRIBUTES);

        // The nextId attribute keeps the id counter across save and load.
        XmlUtil.addOpenStartTag(buf, 2, EL_ACCOUNT_ATTRIBUTE_TYPES);
        XmlUtil.addAttribute(buf, "nextId", _nextAcctAttrTypeId);
        XmlUtil.closeStartTag(buf);

        Iterator it = _accountAttributeTypes.iterator();
        while (it.hasNext()) {
            ((AccountAttributeType)(it.next())).toXml(buf);
        }
        XmlUtil.addEndTag(buf, 2, EL_ACCOUNT_ATTRIBUTE_TYPES);

        // Writes nothing when the template is empty.
        addIdentityTemplate(buf, 2);
        addRetries(buf, 2);

        if (_idPolicy != null) {
            _idPolicy.toXml(buf, 2, EL_ID_POLICY);
        }

        if (_passwordPolicy != null) {
            _passwordPolicy.toXml(buf, 2, EL_PASSWORD_POLICY);
        }

        if (_resourcePasswordPolicy != null) {
            _resourcePasswordPolicy.toXml(buf, 2, EL_RESOURCE_PASSWORD_POLICY);
        }

        if ((_approvers != null) ) {
            ObjectRef.toXmlList(buf, 2, EL_APPROVERS, _approvers);
        }
        
        if (_objectTypes != null) {
            XmlUtil.addStartTag(buf, 2, EL_OBJECT_TYPES, true);
            for (int i = 0; i < _objectTypes.length; i++) {
                _objectTypes[i].toXml(buf);
            }
            XmlUtil.addEndTag(buf, 2, EL_OBJECT_TYPES);
        }

        if (_loginConfigEntry != null) {
            _loginConfigEntry.toXml(buf);
        }

        // Rule and form references use indent 4, while policy references use indent 2.
        if (_resourceUserForm != null) {
            _resourceUserForm.toXml(buf, 4, EL_RESOURCE_USER_FORM);
        }

        if (_userNameGenerationRule != null) {
            _userNameGenerationRule.toXml(buf, 4,
                                          EL_USER_NAME_GENERATION_RULE);
        }

        if (_userAccountConfirmationRule != null) {
            _userAccountConfirmationRule.toXml(buf, 4,
                                          EL_USER_ACCOUNT_CONFIRMATION_RULE);
        }

        if (_excludedAccountsRule != null) {
            _excludedAccountsRule.toXml(buf, 4,
                                          EL_EXCLUDED_ACCOUNTS_RULE);
        }

        if (_resourcePasswordHistory != null) {
            XmlUtil.addStartTag(buf, 2, EL_RESOURCE_PASSWORD_HISTORY, true);        
            XmlObjectFactory.toXml(buf, 4, _resourcePasswordHistory);
            XmlUtil.addEndTag(buf, 2, EL_RESOURCE_PASSWORD_HISTORY);
        }
        
        if (_encryptionKey != null) {
            _encryptionKey.toXml(buf, 4, EL_RPC_KEY);
        }

        // Features with default settings may write nothing from Feature.toXml, leaving an empty
        // Features element.
        if (_features != null) {
            XmlUtil.addStartTag(buf, 2, EL_FEATURES, true);
            Set keySet = _features.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String featureName = (String)iter.next();
                Feature feature = (Feature)_features.get(featureName);
                feature.toXml(buf);
            }
            XmlUtil.addEndTag(buf, 2, EL_FEATURES);
        }

        if (_actionDelegates != null) {
            XmlUtil.addStartTag(buf, 2, EL_ACTION_DELEGATES, true);
            Set keySet = _actionDelegates.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String actionName = (String)iter.next();
                ActionDelegate actionDelegate = _actionDelegates.get(actionName);
                actionDelegate.toXml(buf, 3);
            }
            XmlUtil.addEndTag(buf, 2, EL_ACTION_DELEGATES);
        }

        if (_opTimeouts != null) {
            XmlUtil.addStartTag(buf, 2, EL_OP_TIMEOUTS, true);
            Set keySet = _opTimeouts.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String opName = (String)iter.next();
                OperationTimeout opTimeout = (OperationTimeout)_opTimeouts.get(opName);
                opTimeout.toXml(buf);
            }
            XmlUtil.addEndTag(buf, 2, EL_OP_TIMEOUTS);
        }
        
        if (_poolConfigOptions != null) {
            XmlUtil.addStartTag(buf, 2, EL_POOL_CONFIG_OPS, true);
            Set keySet = _poolConfigOptions.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String opName = (String)iter.next();
                PoolConfigOption poolConfigOption = _poolConfigOptions.get(opName);
                poolConfigOption.toXml(buf);
            }
            XmlUtil.addEndTag(buf, 2, EL_POOL_CONFIG_OPS);
        }

        // Written as a generic map, so null rule values round-trip through XmlObjectFactory.
        if (_accountTypes != null) {
            XmlUtil.addStartTag(buf, 2, EL_ACCOUNT_TYPES, true);
            XmlObjectFactory.toXml(buf, 4, _accountTypes);
            XmlUtil.addEndTag(buf, 2, EL_ACCOUNT_TYPES);
        }
    }

    /**
     * Reads the XML attributes into fields; missing flags fall back to the defaults of the
     * Attribute helpers.
     */
    protected void parseSubclassAttributes(Element e)
    throws GarrefenException
    {
        _adapterClassName = Attribute.getAttribute(e, Attribute.CLASS);
        setNoDelete(Attribute.getBooleanAttribute(e, Attribute.NO_DELETE));

        _typeString = Attribute.getAttribute(e, Attribute.TYPE_STRING);
        _typeDisplayString = Attribute.getAttribute(e, Attribute.TYPE_DISPLAY_STRING);
        setHasId(Attribute.getBooleanAttribute(e, Attribute.HAS_ID));
        setDeprecated(Attribute.getBooleanAttribute(e, Attribute.DEPRECATED));

        String baseContextAttrName = Attribute.getAttribute(e, Attribute.BASE_CONTEXT_ATTR);
        if ( baseContextAttrName != null){
            setBaseContextAttrName(baseContextAttrName);
        }
        // Both flags default to false when the attribute is missing.
        boolean caseInsensitiveAccountId = Attribute.getBooleanAttribute(e, Attribute.CASE_INSENSITIVE_ACCOUNTID, false);
        _caseInsensitiveAccountid = caseInsensitiveAccountId;
        boolean accountNameIsUid = Attribute.getBooleanAttribute(e, Attribute.ACCOUNT_NAME_IS_UID, false);
        _accountNameIsUid = accountNameIsUid;
        _applicationName = Attribute.getAttribute(e, Attribute.APPLICATION);
        // Goes through setFacets so the parsed facet list is rebuilt with the string.
        setFacets(Attribute.getAttribute(e, Attribute.FACETS));
        setSupportsScanning( Attribute.getBooleanAttribute(e, Attribute.SUPPORTS_SCANNING));
        _timeLastExamined = Attribute.getLongAttribute(e, Attribute.LAST_EXAMINED);
        _reconcileTime = Attribute.getLongAttribute(e, Attribute.RECONCILE_TIME);
        _syncSource = Attribute.getBooleanAttribute(e, Attribute.SYNC_SOURCE );
        // Every parsed resource gets Disabled when no startup type is stored, sync source or not.
        _startupType = Attribute.getAttribute(e, Attribute.STARTUP_TYPE );
        if ( _startupType == null )
        {
            _startupType = STARTUP_TYPE_DISABLED; // initialize 
        }
        _recentActivity = Attribute.getAttribute(e, Attribute.RECENTACTIVITY);
        _recentActivityDate = Attribute.getLongAttribute(e, Attribute.RECENTACTIVITYDATE);
    }

    /**
     * Writes a Template element with each entry in order: ObjectRef entries as references, Strings
     * as text elements, definitions as AttrDef elements; null entries and other types are skipped.
     */
    public void addIdentityTemplate(StringBuffer buf, int indent) {
        if ( _identityTemplate.size() > 0 ) {
            int indent2 = indent + 2;
            XmlUtil.addIndent(buf, indent);
            buf.append("<Template>\n");
            Enumeration e = _identityTemplate.elements();
            while ( e.hasMoreElements() ) {
                Object obj = e.nextElement();
                if ( obj != null ) {
                    XmlUtil.addIndent(buf, indent2);
                    // Each entry starts on its own indented line inside the template element.
                    if ( obj instanceof ObjectRef ) {
                        ((ObjectRef)obj).toXml(buf, 0);
                    } else if ( obj instanceof String ) {
                        buf.append("<text>");
                        XmlUtil.addContent(buf, obj.toString());
                        buf.append("</text>\n");
                        
                    } else if ( obj instanceof AttributeDefinition ) {
                        buf.append("<AttrDef");
                        ((AttributeDefinition)obj).addAttrDefAttrs(buf);
                        buf.append("/>\n");
                    }
                }
            }
            XmlUtil.addIndent(buf, indent);
            buf.append("</Template>\n");
        }
    }

    /**
     * All five retry settings are written as attributes of one empty Retries element.
     */
    protected void addRetries(StringBuffer buf, int indent) {
        XmlUtil.addOpenStartTag(buf, indent, EL_RETRIES);
        XmlUtil.addAttribute(buf, "max", _retryMax);
        XmlUtil.addAttribute(buf, "asynchRetryDelay", _asynchRetryDelay);
        XmlUtil.addAttribute(buf, "delay", _retryDelay);
        XmlUtil.addAttribute(buf, "email", _retryEmail);
        XmlUtil.addAttribute(buf, "emailThreshold", _retryEmailThreshold);
        XmlUtil.closeStartTagAndEndElement(buf);
    }

    /**
     * Always true, so resources are always treated as holding encrypted data.
     */
    public static boolean hasEncryptedData()
    {
        return true;
    }

    /**
     * Every EncryptedData value of every resource attribute is decrypted and replaced, at the same
     * index, by new EncryptedData built from the plain text and marked with encrypted syntax;
     * other values are untouched.
     */
    protected void reEncryptSubclassAttributes() throws GarrefenException {

        ResourceAttribute[] resAttrs = getResourceAttributes();
        for (int i = 0; i < resAttrs.length; i++) {
            AttributeValues attrValues = resAttrs[i].getAttrValues();
            for (int x=0; x < attrValues.size(); x++) {
                Object obj = attrValues.get(x);
                if (obj instanceof EncryptedData) {
                    String decrypted = ((EncryptedData)obj).decryptToString();
                    attrValues.set(x, Syntax.ENCRYPTED, new EncryptedData(decrypted));
                }
            }
        }
    }

    /**
     * Dispatches on the tag of each direct child element; text and comment nodes are skipped.
     */
    protected void parseSubclassElements(Element e)
    throws GarrefenException
    {
        if ( e != null )
        {
            for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() )
            {
                if ( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    Element child = (Element)node;
                    String tag = child.getTagName();

                    if ( tag.equals(EL_RESOURCE_ATTRIBUTES) )
                    {
                        parseResourceAttributes(child);
                    }
                    else if ( tag.equals(EL_CONNECTOR_REF) )
                    {
                        // A repeated ConnectorRef element replaces the earlier one.
                        _connectorRef = new ConnectorRef(child);
                    }
                    else if ( tag.equals(EL_ACCOUNT_ATTRIBUTE_TYPES) )
                    {
                        parseAccountAttributeTypes(child);
                    }
                    else if (tag.equals(EL_ACTION_DELEGATES))
                    {
                        // Replaces the whole delegate map with the parsed one.
                        _actionDelegates = parseActionDelegates(child);
                    }
                    else if ( tag.equals(EL_ID_POLICY) )
                    {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if ( ref != null )
                        {
                            _idPolicy = new ObjectRef(ref);
                        }
                    }
                    else if ( tag.equals(EL_PASSWORD_POLICY) )
                    {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if ( ref != null )
                        {
                            _passwordPolicy = new ObjectRef(ref);
                        }
                    }
                    else if ( tag.equals(EL_RESOURCE_PASSWORD_POLICY) )
                    {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if ( ref != null )
                        {
                            _resourcePasswordPolicy = new ObjectRef(ref);
                        }
                    }
                    else if ( tag.equals("Template") )
                    {
                        parseIdentityTemplate(child);
                    }
                    else if ( tag.equals(EL_RETRIES) )
                    {
                        parseRetries(child);
                    }
                    else if ( tag.equals(EL_APPROVERS) )
                    {
                        // Replaces the approver list wholesale and drops the resolved cache.
                        _approvers = ObjectRef.parseXmlList(child);
                        _approverCache = null;
                    }
                    else if (tag.equals(EL_FEATURES))
                    {
                        _features = parseFeatures(child);
                    }
                    else if (tag.equals(EL_OP_TIMEOUTS))
                    {
                        _opTimeouts = parseOpTimeouts(child);
                    }
                    else if (tag.equals(EL_POOL_CONFIG_OPS))
                    {
                        _poolConfigOptions = parsePoolConfigOptions(child);
                    }
                    else if (tag.equals(EL_OBJECT_TYPES)) {
                        // Stored through setObjectTypes so the product-filtered cache is cleared.
                        setObjectTypes(parseObjectTypes(child));
                    }
                    else if (tag.equals("LoginConfigEntry")) {
                        // Parsed by the static login config entry parser.
                        _loginConfigEntry = LoginConfig.LoginConfigEntry.staticParseLoginConfigEntry(child);
                    }
                    else if ( tag.equals(EL_RESOURCE_USER_FORM) ) {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if ( ref != null ) {
                            _resourceUserForm = new ObjectRef(ref);
                        }
                    }
                    else if ( tag.equals(EL_USER_NAME_GENERATION_RULE) ) {
                        // The three rules are read with ObjectRef.parseXmlWrapper rather than
                        // searched for an ObjectRef child.
                        _userNameGenerationRule = ObjectRef.parseXmlWrapper(child);
                    }
                    else if ( tag.equals(EL_USER_ACCOUNT_CONFIRMATION_RULE) ) {
                        _userAccountConfirmationRule = ObjectRef.parseXmlWrapper(child);
                    }
                    else if ( tag.equals(EL_EXCLUDED_ACCOUNTS_RULE) ) {
                        _excludedAccountsRule = ObjectRef.parseXmlWrapper(child);
                    }
                    else if ( tag.equals(EL_RESOURCE_PASSWORD_HISTORY) ) {
                        Element ref = XmlUtil.findElement(child, "Map");
                        if ( ref != null ) {
                            // Casts the created map to HashMap.
                            _resourcePasswordHistory = (HashMap)XmlObjectFactory.create(ref);
                        }                            
                    }
                    if ( tag.equals(EL_RPC_KEY) ) {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if ( ref != null ) {
                            _encryptionKey = new ObjectRef(ref);
                        }
                    }
                    else if ( tag.equals(EL_ACCOUNT_TYPES ) ) {
                        Element ref = XmlUtil.findElement(child, "Map");
                        if ( ref != null ) {
                            // The stored account type map replaces any existing one.
                            _accountTypes = (Map)XmlObjectFactory.create(ref);
                        }
                    }
                    else {
                        // Tags not handled here go to the inherited common element parser.
                        parseCommonElement(child);
                    }
                }
            }
        }
    }

    private void parseResourceAttributes(Element e)
    throws GarrefenException {
        if ( e != null ) {
            // getElementsByTagName searches all descendants, not just direct children; parsed
            // attributes are appended to those already held.
            NodeList attrs = e.getElementsByTagName("ResourceAttribute");
            int len = attrs.getLength();
            for ( int i=0; i<len; i++ ) {
                Element attr = (Element)attrs.item(i);
                ResourceAttribute resAttr = new ResourceAttribute(attr);
                _resourceAttributes.add(resAttr);
            }
        }
    }

    private void parseAccountAttributeTypes(Element e)
    throws GarrefenException
    {
        if ( e != null ) {
            // Restores the id counter from nextId through Util.atoi.
            _nextAcctAttrTypeId = Util.atoi(XmlUtil.getAttribute(e, "nextId"));
            NodeList attrs = e.getElementsByTagName("AccountAttributeType");
            int len = attrs.getLength();

            for (int i = 0; i < len; i++) {
                Element attr = (Element)attrs.item(i);
                // Each type is created with this resource as parent before parsing its element.
                AccountAttributeType attrType = new AccountAttributeType(this);
                attrType.parseXml(attr);
                _accountAttributeTypes.add(attrType);
            }
        }
    }

    /**
     * Keeps text, ObjectRef and AttrDef children in document order, appending to the current
     * template; other tags are ignored.
     */
    private void parseIdentityTemplate(Element e)
    throws GarrefenException
    {
        for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() ) {
            if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                Element child = (Element)node;
                String tag = child.getTagName();
                if ( tag.equals("text") ) {
                    String text = XmlUtil.getContent(child);
                    _identityTemplate.add(text);
                } else if ( tag.equals("ObjectRef") ) {
                    ObjectRef ref = new ObjectRef(child);
                    _identityTemplate.add(ref);
                } else if ( tag.equals("AttrDef") ) {
                    AttributeDefinition attrDef = new AttributeDefinition(child);
                    _identityTemplate.add(attrDef);
                }
            }
        }
    }

    /**
     * Reads all five retry settings from the Retries element, overwriting the defaults.
     */
    private void parseRetries(Element e) {
        _retryMax = XmlUtil.getIntAttribute(e, "max");
        _retryDelay = XmlUtil.getIntAttribute(e, "delay");
        _asynchRetryDelay = XmlUtil.getIntAttribute(e, "asynchRetryDelay");
        _retryEmail = XmlUtil.getAttribute(e, "email");
        _retryEmailThreshold = XmlUtil.getIntAttribute(e, "emailThreshold");
    }

    /**
     * Builds one Resource per Resource element found anywhere below the element; null rather than
     * an empty array when there are none.
     */
    public static Resource[] parseXmlArray(Element e, PersistentObject owner)
    throws GarrefenException
    {
        ArrayList list = null;

        /*
            <!ELEMENT Resources (Resource*)>
        */

        NodeList nodes = e.getElementsByTagName("Resource");
        int len = nodes.getLength();
        for ( int i=0; i<len; i++ ) {
            Element ie = (Element)nodes.item(i);
            Resource res = new Resource(ie);
            if ( list == null ) list = new ArrayList();
            list.add(res);
        }

        Resource[] array = null;
        if ( list != null ) {
            array = (Resource[])list.toArray(new Resource[list.size()]);
        }

        return array;
    }

    /**
     * The array is sized to the number of ObjectType elements found at any depth; null when there
     * are none.
     */
    private ObjectType[] parseObjectTypes(Element e) {
        ObjectType[] objectTypes = null;
         /*
            <ObjectTypes>
                <ObjectType>
                        ...
            </ObjectTypes>
        */
        if ( e != null ) {
            NodeList nodes = e.getElementsByTagName(ObjectType.EL_OBJECT_TYPE);
            int len = nodes.getLength();

            for ( int i=0; i<len; i++ ) {
                Element attel = (Element)nodes.item(i);

                ObjectType ot = new ObjectType(attel);

                if (objectTypes == null) {
                    objectTypes = new ObjectType[len];
                }
                objectTypes[i] = ot;
            }
        }
        return objectTypes;
    }

    /**
     * A repeated feature name replaces the earlier feature but keeps its original position in the
     * LinkedHashMap.
     */
    private Map parseFeatures(Element e) {

        LinkedHashMap features = new LinkedHashMap();

        if (e != null) {
            NodeList nodes = e.getElementsByTagName(EL_FEATURE);
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element featureEl = (Element)nodes.item(i);
                Feature feature = new Feature(featureEl);
                features.put(feature.getName(), feature);
            }

        }
        return features;
    }

    /**
     * Keyed by delegate name; a repeated name replaces the earlier entry.
     */
    private Map<String, ActionDelegate> parseActionDelegates(Element e) throws GarrefenException {
        LinkedHashMap actionDelegates = new LinkedHashMap();

        if ( e != null ) {
            NodeList nodes = e.getElementsByTagName(EL_ACTION_DELEGATE);
            int len = nodes.getLength();
            for ( int i = 0; i < len; i++ ) {
                Element actionDelegateEl = (Element)nodes.item(i);
                ActionDelegate actionDelegate = new ActionDelegate(actionDelegateEl);
                actionDelegates.put(actionDelegate.getName(), actionDelegate);

            }

        }
        return actionDelegates;
    }

    /**
     * Keyed by operation name, in document order.
     */
    private Map parseOpTimeouts(Element e) {

        LinkedHashMap opTimeouts = new LinkedHashMap();

        if (e != null) {
            NodeList nodes = e.getElementsByTagName(EL_OPERATION_TIMEOUT);
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element timeoutEl = (Element)nodes.item(i);
                OperationTimeout opTimeout = new OperationTimeout(timeoutEl);
                opTimeouts.put(opTimeout.getName(), opTimeout);
            }

        }
        return opTimeouts;
    }
    
    /**
     * Keyed by the option attribute of each PoolConfigOption element, in document order.
     */
    private Map<String, PoolConfigOption> parsePoolConfigOptions(Element e) {

        Map<String, PoolConfigOption> poolConfigOps = new LinkedHashMap<String, PoolConfigOption>();

        if (e != null) {
            NodeList nodes = e.getElementsByTagName(EL_POOL_CONFIG_OPTION);
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element poolConfigOpEl = (Element)nodes.item(i);
                PoolConfigOption poolConfigOption = new PoolConfigOption(poolConfigOpEl);
                poolConfigOps.put(poolConfigOption.getName(), poolConfigOption);
            }

        }
        return poolConfigOps;
    }
    
    /**
     * Reads the XML file named by the first argument, parses it into a Resource and prints the XML
     * written back.
     */
    static void test(String[] args) throws Exception, GarrefenException {
        String xml = Util.readFile(args[0]);
        Resource resource = new Resource(xml);
        System.out.print(resource.toXml());
    }

    /**
     * Facet names compared without regard to case by supportsFacet.
     */
    public static final String USAGE_ACTIVE_SYNC   = "activesync";
    public static final String USAGE_PROVISION     = "provision";

    /**
     * Placeholder that removeFacet leaves behind when the last facet is removed, and addFacet
     * drops when a facet is added.
     */
    public static final String USAGE_NONE          = "none";

    /**
     * Describes one object type: names, icon, container flag, products filter, object classes with
     * primary class and operator, features, and attributes with id, display name, description and
     * class attribute names; it parses and writes its own ObjectType element.
     */
    public static class ObjectType {
        private String _name = null;
        private String _nameCatalogKey = null;
        private String _icon = null;
        private boolean _container = false;
        /**
         * Products text matched by substring in Resource.getObjectTypes; null means the type
         * applies to every product.
         */
        private String _products = null;
        private String _primaryObjectClass = null;
        private String _objectClassOperator = null;
        private List _objectClasses = null;
        private List _objectFeatures = null;
        private String _objectIdAttr = null;
        private String _objectDisplayNameAttr = null;
        private String _objectDescriptionAttr = null;
        private String _objectClassAttr = null;
        private List _objectAttributes = null;

        protected static final String EL_OBJECT_TYPE = "ObjectType";
        protected static final String EL_OBJECT_CLASSES = "ObjectClasses";
        protected static final String EL_OBJECT_CLASS = "ObjectClass";
        protected static final String EL_OBJECT_FEATURES = "ObjectFeatures";
        protected static final String EL_OBJECT_FEATURE = "ObjectFeature";
        protected static final String EL_OBJECT_ATTRIBUTES = "ObjectAttributes";
        protected static final String EL_OBJECT_ATTRIBUTE = "ObjectAttribute";

        public ObjectType() {}

        /**
         * Fills the fields from an ObjectType element; a null element leaves the defaults.
         */
        public ObjectType(Element e) {
            parseObjectType(e);
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public String getNameKey() {
            return _nameCatalogKey;
        }

        public void setNameKey(String nameKey) {
            _nameCatalogKey = nameKey;
        }
        
        public String getIcon() {
            return _icon;
        }

        public void setIcon(String icon) {
            _icon = icon;
        }


        public boolean isContainer() {
            return _container;
        }


        public void setContainer(boolean container) {
            _container = container;
        }


        public String getProducts() {
            return _products;
        }

        public void setProducts(String products) {
            _products = products;
        }

        public String getPrimaryObjectClass() {
            return _primaryObjectClass;
        }

        public void setPrimaryObjectClass(String primaryObjectClass) {
            _primaryObjectClass = primaryObjectClass;
        }

        public String getObjectClassOperator()
        {
            return _objectClassOperator;
        }

        public void setObjectClassOperator(String objectClassOperator) {
            _objectClassOperator = objectClassOperator;
        }

        public List getObjectClasses() {
            return _objectClasses;
        }

        /**
         * Skips classes with null names; null rather than empty when there are no classes.
         */
        public List getObjectClassNames() {
            List objclassnames = null;
            List objclasses = getObjectClasses();
            if ( objclasses != null && objclasses.size() > 0 ) {
                objclassnames = new ArrayList();
                for ( int i=0; i < objclasses.size(); i++ ) {
                    ObjectClass objclass = (ObjectClass)objclasses.get(i);
                    if ( objclass.getName() != null ) {
                        objclassnames.add(objclass.getName());
                    }
                }
            }
            return objclassnames;
        }

        public void setObjectClasses(List objectClasses) {
            _objectClasses = objectClasses;
        }

        public List getObjectFeatures() {
            return _objectFeatures;
        }

        /**
         * Exact-case name compare; null feature or no features gives false.
         */
        public boolean objectFeatureIsAllowed(String feature) {
            boolean allowed = false;
            if ( feature != null )
            {
                List objTypeFeatures = getObjectFeatures();
                if ( objTypeFeatures != null && objTypeFeatures.size() > 0 )
                {
                    for ( int i=0; i < objTypeFeatures.size(); i++ ) {
                        if (feature.equals(((ObjectFeature)objTypeFeatures.get(i)).getName())) {
                            allowed = true;
                            break;
                        }
                    }
                }
            }
            return allowed;
        }

        public void setObjectFeatures(List objectFeatures) {
            _objectFeatures = objectFeatures;
        }

        /**
         * Duplicates are detected by name; a feature with a null name is always appended.
         */
        public void addObjectFeature(ObjectFeature objectFeature) {
            boolean alreadyExists = false;
            if ( _objectFeatures == null ) {
                _objectFeatures = new ArrayList();
            }
            String newFeatureName = objectFeature.getName();
            if ( newFeatureName != null ) {
                for ( int i=0; i < _objectFeatures.size(); i++ ) {
                    String featureName = ((ObjectFeature)_objectFeatures.get(i)).getName();
                    if ( newFeatureName.equals(featureName) ) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if ( !alreadyExists ) {
                _objectFeatures.add(objectFeature);
            }
        }
        
        public void addObjectFeature(String objectFeature) {
            ObjectFeature of = new ObjectFeature(objectFeature);
            addObjectFeature(of);
        }

        public String getObjectIdAttr() {
            return _objectIdAttr;
        }

        public void setObjectIdAttr(String objectIdAttr) {
            _objectIdAttr = objectIdAttr;
        }

        /**
         * Get the displayNameAttr if present or, if not present, and the
         * object has only one configured attribute then return that.
         * @return The object attr for displayName or null
         */
        public String getObjectDisplayNameAttr()
        {
            // For example, with no display name attribute and attributes [cn] the result is "cn";
            // with two attributes it stays null.
            String dispNameAttr = _objectDisplayNameAttr;

            // Without a displayNameAttr, use the attribute if there
            // is only one.
            if ( dispNameAttr == null ) {
                List objattrs = getObjectAttributes();
                if ( objattrs != null && objattrs.size() == 1 ) {
                    dispNameAttr = ((ObjectAttribute)objattrs.get(0)).getName();
                }
            }
            return dispNameAttr;
        }

        public void setObjectDisplayNameAttr(String objectDisplayNameAttr) {
            _objectDisplayNameAttr = objectDisplayNameAttr;
        }


        public String getObjectDescriptionAttr() {
            return _objectDescriptionAttr;
        }

        public void setObjectDescriptionAttr(String objectDescriptionAttr) {
            _objectDescriptionAttr = objectDescriptionAttr;
        }

        /**
         * Get the objectClassAttr if present, or null.
         * @return The objectClassAttr
         */
        public String getObjectClassAttr()
        {
            return _objectClassAttr;
        }

        public void setObjectClassAttr(String objectClassAttr)
        {
            _objectClassAttr = objectClassAttr;
        }

        /**
         * Return the list of all attributes defined, adding the id,
         * display name and description attributes to it if missing.
         */
        public List getObjectAttributes()
        {
            // Adds the id, display name and description attribute names to the stored list when
            // missing, as string-typed attributes, so repeated calls find them by name and do not
            // add them again.
            List objAttrs = _objectAttributes;
            if ( _objectIdAttr != null ) {
                ObjectAttribute idAttr = new ObjectAttribute();
                idAttr.setName(_objectIdAttr);
                idAttr.setType(Syntax.STRING.toString());
                if ( !objAttrs.contains(idAttr) ) {
                    objAttrs.add(idAttr);
                }
            }
            if ( _objectDisplayNameAttr != null ) {
                ObjectAttribute nameAttr = new ObjectAttribute();
                nameAttr.setName(_objectDisplayNameAttr);
                nameAttr.setType(Syntax.STRING.toString());
                if ( !objAttrs.contains(nameAttr) ) {
                    objAttrs.add(nameAttr);
                }
            }
            if ( _objectDescriptionAttr != null ) {
                ObjectAttribute descAttr = new ObjectAttribute();
                descAttr.setName(_objectDescriptionAttr);
                descAttr.setType(Syntax.STRING.toString());
                if ( !objAttrs.contains(descAttr) ) {
                    objAttrs.add(descAttr);
                }
            }
            return objAttrs;
        }

        /**
         * Return the all ObjectAttribute defined in a Map where
         * key=name,value=ObjectAttribute object
         * @return A map containing the attributes.
         */
        public Map getObjectAttributesMap()
        {
            // Keys are attribute names; later attributes with the same name overwrite earlier
            // ones.
            List objAttrs = getObjectAttributes();
            Iterator iter = objAttrs.iterator();
            HashMap map = new HashMap();
            while(iter.hasNext())
            {
                ObjectAttribute objAttr = (ObjectAttribute)iter.next();
                map.put(objAttr.getName(), objAttr);
            }
            return map;
        }

        public void setObjectAttributes(List objectAttributes) {
            _objectAttributes = objectAttributes;
        }

        /**
         * Duplicates are detected by name; an attribute with a null name is always appended.
         */
        public void addObjectAttribute(ObjectAttribute objectAttribute) {
            boolean alreadyExists = false;
            if ( _objectAttributes == null ) {
                _objectAttributes = new ArrayList();
            }
            String newAttributeName = objectAttribute.getName();
            if ( newAttributeName != null ) {
                for ( int i=0; i < _objectAttributes.size(); i++ ) {
                    String attrName = ((ObjectAttribute)_objectAttributes.get(i)).getName();
                    if ( newAttributeName.equals(attrName) ) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if ( !alreadyExists ) {
                _objectAttributes.add(objectAttribute);
            }
        }

        private void parseObjectType(Element attel)
        {
            if (attel != null) {
                /*
                   <ObjectType name="Role">
                */
                setName(XmlUtil.getAttribute(attel, "name"));
                setNameKey(XmlUtil.getAttribute(attel, "nameKey"));
                /*
                    icon="Role.png"
                    container="false"
                    products="Identity Manager,Resource Manager">
                */
                setIcon(XmlUtil.getAttribute(attel, "icon"));
                // The container flag comes from the "container" attribute through
                // XmlUtil.getBooleanAttribute.
                setContainer(XmlUtil.getBooleanAttribute(attel, "container"));
                setProducts(XmlUtil.getAttribute(attel, "products"));

                for ( Node node = attel.getFirstChild(); node != null; node = node.getNextSibling() )
                {
                    if ( node.getNodeType() == Node.ELEMENT_NODE )
                    {
                        Element child = (Element)node;
                        String tag = child.getTagName();

                        if ( tag.equals(EL_OBJECT_CLASSES) )
                        {
                            /*
                            <ObjectClasses primary="IdMRbacSystemRole" operator="AND">
                            */
                            setPrimaryObjectClass(XmlUtil.getAttribute(child, "primary"));
                            setObjectClassOperator(XmlUtil.getAttribute(child, "operator"));
                            setObjectClasses(parseObjectClasses(child));
                        }
                        else if ( tag.equals(EL_OBJECT_FEATURES) )
                        {
                            setObjectFeatures(parseObjectFeatures(child));
                        }
                        else if ( tag.equals(EL_OBJECT_ATTRIBUTES) )
                        {
                            /*
                            <ObjectAttributes idAttr="name" displayNameAttr="name" descriptionAttr="IDMDESC">
                            */
                            setObjectIdAttr(XmlUtil.getAttribute(child, "idAttr"));
                            setObjectDisplayNameAttr(XmlUtil.getAttribute(child, "displayNameAttr"));
                            setObjectDescriptionAttr(XmlUtil.getAttribute(child, "descriptionAttr"));
                            setObjectClassAttr(XmlUtil.getAttribute(child, "objectClassAttr"));
                            setObjectAttributes(parseObjectAttributes(child));
                        }
                    }
                }
            }
        }

        /**
         * Collects ObjectClass elements at any depth, keeping only their names; null when there
         * are none.
         */
        private List parseObjectClasses(Element e)
        {
            List objectClasses = null;
            if (e != null) {
                 /*
                    <ObjectClasses primary="IdMRbacSystemRole" operator="AND">
                        <ObjectClass name="idmrolesystemprops" />
                    </ObjectClasses>
                */
                NodeList nodes = e.getElementsByTagName(EL_OBJECT_CLASS);
                int len = nodes.getLength();
                for ( int i=0; i<len; i++ )
                {
                    ObjectClass oc = new ObjectClass();
                    Element attel = (Element)nodes.item(i);
                    oc.setName(XmlUtil.getAttribute(attel, "name"));
                    if ( objectClasses == null )
                    {
                        objectClasses = new ArrayList();
                    }
                    objectClasses.add(oc);
                }
            }
            return objectClasses;
        }

        /**
         * Each feature takes its name, default form and target from the name, form and target
         * attributes; null when there are none.
         */
        private List parseObjectFeatures(Element e)
        {
            List objectFeatures = null;
            if (e != null) {
                 /*
                    <ObjectFeatures>
                        <ObjectFeature name="SchemaMap" />
                    </ObjectFeatures>
                */
                NodeList nodes = e.getElementsByTagName(EL_OBJECT_FEATURE);
                int len = nodes.getLength();
                for ( int i=0; i<len; i++ )
                {
                    ObjectFeature f = new ObjectFeature();
                    Element attel = (Element)nodes.item(i);
                    f.setName(XmlUtil.getAttribute(attel, "name"));
                    f.setDefaultForm(XmlUtil.getAttribute(attel, "form"));
                    f.setTarget(XmlUtil.getAttribute(attel, "target"));
                    if ( objectFeatures == null )
                    {
                        objectFeatures = new ArrayList();
                    }
                    objectFeatures.add(f);
                }
            }
            return objectFeatures;
        }

        /**
         * Each attribute takes name, type, naming attribute and audit flag; null when there are
         * none.
         */
        private List parseObjectAttributes(Element e)
        {
            List objectAttributes = null;
            if (e != null) {
                 /*
                    <ObjectAttributes idAttr="sAMAccountName" displayNameAttr="sAMAccountName">
                        <ObjectAttribute name="cn" type="string" />
                        <ObjectAttribute name="description" type="string" />
                        <ObjectAttribute name="sAMAccountName" type="string" />
                    </ObjectAttributes>
                */
                NodeList nodes = e.getElementsByTagName(EL_OBJECT_ATTRIBUTE);
                int len = nodes.getLength();
                for ( int i=0; i<len; i++ )
                {
                    ObjectAttribute attr = new ObjectAttribute();
                    Element attel = (Element)nodes.item(i);
                    attr.setName(XmlUtil.getAttribute(attel, "name"));
                    attr.setType(XmlUtil.getAttribute(attel, "type"));
                    attr.setNamingAttr(XmlUtil.getAttribute(attel, "namingAttr"));
                    attr.setAudit(XmlUtil.getBooleanAttribute(attel, "audit"));
                    if ( objectAttributes == null )
                    {
                        objectAttributes = new ArrayList();
                    }
                    objectAttributes.add(attr);
                }
            }
            return objectAttributes;
        }

        /**
         * Indents are fixed at 4 for the type and 6 for its sections; each section is written only
         * when its list is non-null.
         */
        public void toXml(StringBuffer b) {
            int indent = 4;
            int indent2 = indent + 2;
            /*
            <ObjectTypes>
                <ObjectType name="Role">
                    <ObjectClasses primary="IdMRbacSystemRole" operator="AND">
                        <ObjectClass name="idmrolesystemprops" />
                    </ObjectClasses>
                    <ObjectAttributes idAttr="name" displayNameAttr="name" objectClassSequential="true">
                        <ObjectAttribute name="name" type="string" namingAttr="true" />
                        <ObjectAttribute name="appsresources" type="dn" membersAttr="true" objectClassMembersAttr="idmrolesystemprops" />
                        <ObjectAttribute name="idmeffectiverole" type="string" relatedTo="dn" create="true" autoLink="true" read="true" />
                        <ObjectAttribute name="idmeffectiverolename" type="string" relatedTo="name" read="true" />
                        <ObjectAttribute name="idmtasks" type="string" default="Manage Accounts" />
                    </ObjectAttributes>
                    <ObjectFeatures>
                        <ObjectFeature name="AccountLink" target="Link" />
                    </ObjectFeatures>
                    <ObjectViews>
                        <ObjectView main="ResourceManager" button="LinkAccount" label="Role" />
                    </ObjectViews>
                </ObjectType>
            </ObjectTypes>
            */
            XmlUtil.addOpenStartTag(b, indent, EL_OBJECT_TYPE);
            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "nameKey", _nameCatalogKey);
            XmlUtil.addAttribute(b, "icon", _icon);
            XmlUtil.addAttribute(b, "container", _container);
            XmlUtil.addAttribute(b, "products", _products);
            XmlUtil.closeStartTag(b);
            if (_objectClasses != null) {
                XmlUtil.addOpenStartTag(b, indent2, EL_OBJECT_CLASSES);
                XmlUtil.addAttribute(b, "primary", _primaryObjectClass);
                XmlUtil.addAttribute(b, "operator", _objectClassOperator);
                XmlUtil.closeStartTag(b);
                for (int i = 0; i < _objectClasses.size(); i++) {
                    ((ObjectClass)_objectClasses.get(i)).toXml(b);
                }
                XmlUtil.addEndTag(b, indent2, EL_OBJECT_CLASSES);
            }
            if (_objectFeatures != null) {
                XmlUtil.addStartTag(b, indent2, EL_OBJECT_FEATURES, true);
                for (int i = 0; i < _objectFeatures.size(); i++) {
                    ((ObjectFeature)_objectFeatures.get(i)).toXml(b);
                }
                XmlUtil.addEndTag(b, indent2, EL_OBJECT_FEATURES);
            }
            if ( _objectAttributes != null)
            {
                XmlUtil.addOpenStartTag(b, indent2, EL_OBJECT_ATTRIBUTES);
                XmlUtil.addAttribute(b, "idAttr", _objectIdAttr);
                XmlUtil.addAttribute(b, "displayNameAttr", _objectDisplayNameAttr);
                XmlUtil.addAttribute(b, "descriptionAttr", _objectDescriptionAttr);
                XmlUtil.addAttribute(b, "objectClassAttr", _objectClassAttr);
                XmlUtil.closeStartTag(b);
                for ( int i = 0; i < _objectAttributes.size(); i++ )
                {
                    ((ObjectAttribute)_objectAttributes.get(i)).toXml(b);
                }
                XmlUtil.addEndTag(b, indent2, EL_OBJECT_ATTRIBUTES);
            }
            XmlUtil.addEndTag(b, indent, EL_OBJECT_TYPE);
        }

        /**
         * Holds just the object class name and writes itself as an empty ObjectClass element at
         * indent 8.
         */
        public static class ObjectClass {

            private String _name = null;

            public ObjectClass() {}

            public ObjectClass(String name) {
                _name = name;
            }

            public String getName() {
                return _name;
            }

            public void setName(String name) {
                _name = name;
            }

            public void toXml(StringBuffer b)
            {
                int indent = 8;
                /*
                <ObjectClasses primary="IdMRbacSystemRole" operator="AND">
                    <ObjectClass name="idmrolesystemprops" />
                </ObjectClasses>
                */
                XmlUtil.addOpenStartTag(b, indent, EL_OBJECT_CLASS);
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.closeStartTagAndEndElement(b);
            }
        }

        /**
         * Feature of an object type: name, default form and target, written as an empty
         * ObjectFeature element.
         */
        public static class ObjectFeature {
            private String _name = null;
            private String _defaultForm = null;
            private String _target = null;

            public ObjectFeature() {}

            public ObjectFeature(String name) {
                _name = name;
            }

            public String getName() {
                return _name;
            }

            public void setName(String name) {
                _name = name;
            }

            public String getDefaultForm() {
                return _defaultForm;
            }

            public void setDefaultForm(String defaultForm) {
                _defaultForm = defaultForm;
            }

            public String getTarget() {
                return _target;
            }

            public void setTarget(String target) {
                _target = target;
            }

            /**
             * Equality uses the name alone, which is what the contains checks in the feature
             * lookups rely on.
             */
            public boolean equals(Object obj) {
                boolean match = false;
                // If you implement equals, you should implement hashCode
                if ( obj != null && obj instanceof ObjectFeature ) {
                    if ( this.getName().equals(((ObjectFeature)obj).getName()) ) {
                        match = true;
                    }
                }
                return match;
            }

            public void toXml(StringBuffer b)
            {
                int indent = 8;
                /*
                <ObjectFeatures>
                    <ObjectFeature name="AccountLink" target="Link" />
                </ObjectFeatures>
                */
                XmlUtil.addOpenStartTag(b, indent, EL_OBJECT_FEATURE);
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.addAttribute(b, "form", _defaultForm);
                XmlUtil.addAttribute(b, "target", _target);
                XmlUtil.closeStartTagAndEndElement(b);
            }
        }

        /**
         * Attribute of an object type: name, type, naming attribute and audit flag, written as an
         * empty ObjectAttribute element.
         */
        public static class ObjectAttribute
        {
            public static final String STRING = "string";
            public static final String BOOLEAN = "boolean";
            public static final String INT = "int";
            public static final String DN = "distinguishedname";

            private String _name = null;
            private String _type = null;
            private String _namingAttr = null;
            private boolean _audit = false;

            public String getName() {
                return _name;
            }

            public void setName(String name) {
                _name = name;
            }

            public String getType() {
                return _type;
            }

            public void setType(String type) {
                _type = type;
            }

            public String getNamingAttr() {
                return _namingAttr;
            }

            public void setNamingAttr(String namingAttr) {
                _namingAttr = namingAttr;
            }

            public boolean isAuditable() {
                return _audit;
            }

            public void setAudit(boolean audit) {
                _audit = audit;
            }

            /**
             * Equality uses the name alone, which lets getObjectAttributes skip names already
             * present.
             */
            public boolean equals(Object obj) {
                boolean match = false;
                // If you implement equals, you should implement hashCode
                if ( obj != null && obj instanceof ObjectAttribute ) {
                    if ( this.getName().equals( ( (ObjectAttribute) obj).getName() )) {
                        match = true;
                    }
                }
                return match;
            }
            
            /**
             * Accepts only the exact tokens string, boolean, int and distinguishedname; for
             * example "dn" or "String" give false.
             */
            public static boolean isSupportedSyntax(String syntax) {

                boolean result = false;
                if ( syntax != null ) {
                    result =
                             BOOLEAN.equals(syntax)
                          || INT.equals(syntax)
                          || DN.equals(syntax)
                          || STRING.equals(syntax) ;
                }

                return result;
            }
            
            public void toXml(StringBuffer b)
            {
                int indent = 8;
                /*
                <ObjectAttributes idAttr="cn" displayNameAttr="cn" descriptionAttr="description">
                    <ObjectAttribute name="cn" type="string" />
                    <ObjectAttribute name="description" type="string" />
                    <ObjectAttribute name="businesscategory" type="string" />

                </ObjectAttributes>
                */

                XmlUtil.addOpenStartTag(b, indent, EL_OBJECT_ATTRIBUTE);
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.addAttribute(b, "type", _type);
                XmlUtil.addAttribute(b, "namingAttr", _namingAttr);
                XmlUtil.addAttribute(b, "audit", _audit);
                XmlUtil.closeStartTagAndEndElement(b);
            }
        }
    }

    /**
     * Features not listed are allowed; only a listed feature marked denied is not.
     */
    public boolean isFeatureAllowed(String featureName) {
        boolean denied = false;
        if (_features != null) {
            Feature feature = (Feature) _features.get(featureName);
            if (feature != null) {
                denied = feature.isDenied();
            }
        }
        return !denied;
    }

    /**
     * Names of denied features in map order; an empty list, never null.
     */
    public ArrayList getDeniedFeatures() {
        ArrayList deniedList = new ArrayList();
        if (_features != null){
            Set keySet = _features.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String featureName = (String)iter.next();
                Feature feature = (Feature)_features.get(featureName);
                if (feature != null) {
                    boolean denied = feature.isDenied();
                    if (denied) {
                        deniedList.add(featureName);
                    }
                }
            }
        }
        return deniedList;
    }

    /**
     * A per-resource feature switch with a denied flag and an onDeny action.
     */
    public static class Feature {

        private String _name;
        private boolean _denied;
        private String _onDeny;


        /**
         * A feature built in code starts allowed, with onDeny "error".
         */
        public Feature() {
            _denied = false;
            _onDeny = "error";
        }

        public Feature(Element element) {

            parseFeature(element);

        }

        private void parseFeature(Element element) {
            
            if (element != null) {

                setName(XmlUtil.getAttribute(element, "name"));
                // A parsed feature is denied unless its denied attribute says otherwise.
                setDenied(XmlUtil.getBooleanAttribute(element, "denied", true));
                setOnDeny(XmlUtil.getAttribute(element, "onDeny"));
                    
            }
        }

        public void setName(String name) {
            _name = name;
        }

        public void setDenied(boolean denied) {
            _denied = denied;
        }

        public boolean isDenied() {
            return _denied;
        }

        public String getName() {
            return _name;
        }

        public String getOnDeny() {
            return _onDeny;
        }

        public void setOnDeny(String onDeny) {
            _onDeny = onDeny;
        }

        /**
         * Written only when it differs from the default: denied, onDeny other than "error", or the
         * feature named CONTINUE_ON_ERROR, which is always written.
         */
        public void toXml(StringBuffer b) {
            // If the default value then don't add it to RA XML
            if (isDenied() || 
                 (_onDeny != null && !_onDeny.equals("error")) ||
                 "CONTINUE_ON_ERROR".equals(getName())) {
                XmlUtil.addOpenStartTag(b, 3, EL_FEATURE);
                XmlUtil.addAttribute(b, "name", getName());
                XmlUtil.addAttribute(b, "denied", (isDenied() ? "true" : "false"));
                XmlUtil.addAttribute(b, "onDeny", getOnDeny());
                XmlUtil.closeStartTagAndEndElement(b);
            }
        }

     }


    /**
     * Names a delegate object through an ObjectRef and lists the actions delegated to it, each
     * optionally limited to object types.
     */
    public static class ActionDelegate {

        private String _name;
        private ObjectRef _delegate;
        private List<DelegatedAction> _delegatedActions;

        protected static final String EL_DELEGATED_ACTIONS = "DelegatedActions";
        protected static final String EL_DELEGATED_ACTION = "DelegatedAction";

        public ActionDelegate() {
            _name = null;
            _delegate = null;
            _delegatedActions = null;
        }

        public ActionDelegate(Element element)  throws GarrefenException {

            parseActionDelegate(element);

        }
        
        /**
         * Only direct DelegatedAction children are read; null when there are none.
         */
        private List<DelegatedAction> parseDelegatedActions(Element e) {
            List<DelegatedAction> delegatedActions = null;
            if (e != null) {
               /*
                    <DelegatedActions>
                      <DelegatedAction name="create"/>
                      <DelegatedAction name="update">
                         <ObjectTypes>
                             <ObjectType name="Role"/>
                         </ObjectTypes>
                      </DelegatedAction>
                      <DelegatedAction name="delete"/>
                      <DelegatedAction name="rename"/>
                    </DelegatedActions>
                */
                for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() ) {
                    if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                        Element child = (Element)node;
                        String tag = child.getTagName();
                        if ( tag.equals(EL_DELEGATED_ACTION) )
                        {
                            DelegatedAction ot = new DelegatedAction(child);
                            if ( delegatedActions == null ) {
                                delegatedActions = new ArrayList<DelegatedAction>();
                            }
                            delegatedActions.add(ot);
                        }
                    }
                }
            }
            return delegatedActions;
        }

        /**
         * Reads the name, the DelegateRef child's ObjectRef as target, and the DelegatedActions
         * list; other children are ignored.
         */
        private void parseActionDelegate(Element element)  throws GarrefenException {

            if (element != null ) {

                setName(XmlUtil.getAttribute(element, "name"));

                for ( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {

                    if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                        Element child = (Element)node;
                        String tag = child.getTagName();

                        if ( tag.equals(EL_ACTION_DELEGATE_REF) ) {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if ( ref != null ) {
                                 _delegate = new ObjectRef(ref);
                            }
                        }
                        else if (tag.equals(EL_DELEGATED_ACTIONS)) {
                            _delegatedActions = parseDelegatedActions(child);
                        }
                    }
                }
            }
        }

        public void setName(String name) {
            _name = name;
        }


        public String getName() {
            return _name;
        }

        public ObjectRef getDelegate() {
            return _delegate;
        }

        public void setDelegate(ObjectRef delegate) {
            _delegate = delegate;
        }

        public List<DelegatedAction> getDelegatedActions() {
            return _delegatedActions;
        }

        public void setDelegatedActions(List<DelegatedAction> delegatedActions) {
            _delegatedActions = delegatedActions;
        }

        /**
         * Delegate reference and action list sit one indent level deeper than the ActionDelegate
         * element.
         */
        public void toXml(StringBuffer b, int indent) {

            XmlUtil.addOpenStartTag(b, indent, EL_ACTION_DELEGATE);
            XmlUtil.addAttribute(b, "name", getName());
            XmlUtil.closeStartTag(b);

            if (_delegate != null) {
               _delegate.toXml(b, indent+1, EL_ACTION_DELEGATE_REF);
            }

            if (_delegatedActions != null) {
                XmlUtil.addStartTag(b, indent+1, EL_DELEGATED_ACTIONS, true);
                for (int i = 0; i < _delegatedActions.size(); i++) {
                    // Each action offsets its own output from the indent passed in, two levels
                    // deeper.
                    _delegatedActions.get(i).toXml(b, indent);
                }
                XmlUtil.addEndTag(b, indent+1, EL_DELEGATED_ACTIONS);
            }

            XmlUtil.addEndTag(b, indent, EL_ACTION_DELEGATE);
         }

        /**
         * A delegated action name with an optional list of object types it applies to.
         */
        public static class DelegatedAction {
            private String _name = null;
            private List<ObjectType> _objectTypes;

            public DelegatedAction() {}

            /**
             * With a non-null element the object type list is always set, possibly empty; with
             * null it stays null.
             */
            public DelegatedAction(Element element) {
                List<ObjectType> objTypes = new ArrayList<ObjectType>();
                if (element != null) {
                    setName(XmlUtil.getAttribute(element, "name"));

                    // ObjectType elements at any depth are parsed with the full ObjectType parser,
                    // though toXml writes back only their names.
                    NodeList nodes = element.getElementsByTagName(ObjectType.EL_OBJECT_TYPE);
                    int len = nodes.getLength();
                    for ( int i = 0; i < len ; i++ ) {
                        Element featureEl = (Element)nodes.item(i);
                        ObjectType objType = new ObjectType(featureEl);
                        if (objType == null) {
                            objType = new ObjectType();
                        }
                        objTypes.add(objType);
                    }

                    if (objTypes  != null) {
                        _objectTypes = objTypes;
                    }
                }


            }
            public String getName() {
                return _name;
            }

            public void setName(String name) {
                _name = name;
            }

            public List<ObjectType> getObjectTypes() {
                return _objectTypes;
            }

            public void setObjectTypes(List<ObjectType> objectTypes) {
                _objectTypes = objectTypes;
            }

            /**
             * Names must match; when the other action lists object types, the lists must be equal
             * too, and since ObjectType does not override equals that needs the same instances.
             */
            public boolean equals(Object obj) {
                boolean match = false;
                // If you implement equals, you should implement hashCode
                if ( obj != null && obj instanceof DelegatedAction ) {
                    if ( this.getName().equals( ( (DelegatedAction) obj).getName() )) {
                        if (((DelegatedAction)obj).getObjectTypes().size() > 0) {
                            if (this.getObjectTypes().equals(((DelegatedAction)obj).getObjectTypes())) {
                                match = true;
                            }
                        } else {
                            match = true;
                        }
                    }
                }
                return match;
            }

            /**
             * Writes only the name of each object type, not its full definition.
             */
            public void toXml(StringBuffer b, int indent) {

                XmlUtil.addOpenStartTag(b, indent + 2, EL_DELEGATED_ACTION);
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.closeStartTag(b);
                if (_objectTypes != null) {
                    XmlUtil.addStartTag(b, indent+3, EL_OBJECT_TYPES, true);
                    for (int i = 0; i < _objectTypes.size() ; i++ ) {
                        XmlUtil.addOpenStartTag(b, indent+4, ObjectType.EL_OBJECT_TYPE);
                        XmlUtil.addAttribute(b, "name", _objectTypes.get(i).getName());
                        XmlUtil.closeStartTagAndEndElement(b);
                    }
                    XmlUtil.addEndTag(b, indent+3, EL_OBJECT_TYPES);
                }
                XmlUtil.addEndTag(b, indent+2, EL_DELEGATED_ACTION);
            }
        }
    }

    /**
     * Named timeout for one operation; -1 marks a value that is unset or invalid.
     */
    public static class OperationTimeout
    {
        private String _name;
        private int _timeout;

        public OperationTimeout()
        {
            _timeout = -1;
        }

        public OperationTimeout(Element element)
        {
            parseOperationTimeout(element);
        }

        /**
         * A missing or unreadable timeout attribute becomes -1.
         */
        private void parseOperationTimeout(Element element)
        {
            if (element != null)
            {
                setName(XmlUtil.getAttribute(element, "name"));
                // -1 is used to indicate the timeout is invalid
                setTimeout(XmlUtil.getIntAttribute(element, "timeout", -1));
            }
        }

        public void setName(String name)
        {
            _name = name;
        }

        public void setTimeout(int timeout)
        {
            _timeout = timeout;
        }

        public String getName()
        {
            return _name;
        }

        public int getTimeout()
        {
            return _timeout;
        }

        /**
         * Timeouts of -1 are not written.
         */
        public void toXml(StringBuffer b)
        {
            if (getTimeout() != -1)
            {
            XmlUtil.addOpenStartTag(b, 3, EL_OPERATION_TIMEOUT);
            XmlUtil.addAttribute(b, "name", getName());
            XmlUtil.addAttribute(b, "timeout", getTimeout());
            XmlUtil.closeStartTagAndEndElement(b);
            }
        }
    }
    
    /**
     * Named pool setting with a string value, stored under its "option" attribute.
     */
    public static class PoolConfigOption
    {
        private String _name;
        private String _value;

        public PoolConfigOption()
        {
        }

        public PoolConfigOption(Element element)
        {
            parsePoolConfigOption(element);
        }

        private void parsePoolConfigOption(Element element)
        {
            if (element != null)
            {
                setName(XmlUtil.getAttribute(element, "option"));
                setValue(XmlUtil.getAttribute(element, "value"));
            }
        }

        public void setName(String name)
        {
            _name = name;
        }

        public void setValue(String value)
        {
            _value = value;
        }

        public String getName()
        {
            return _name;
        }

        public String getValue()
        {
            return _value;
        }

        /**
         * Options with a null value are not written.
         */
        public void toXml(StringBuffer b)
        {
            if (getValue() != null)
            {
                XmlUtil.addOpenStartTag(b, 3, EL_POOL_CONFIG_OPTION);
                XmlUtil.addAttribute(b, "option", getName());
                XmlUtil.addAttribute(b, "value", getValue());
                XmlUtil.closeStartTagAndEndElement(b);
            }
        }
    }  
    
    /**
     * Identifies a connector by bundle name, bundle version, connector name and an optional host
     * reference.
     */
    public static class ConnectorRef
    {
        private String _bundleName;
        private String _bundleVersion;
        private String _connectorName;
        private ObjectRef _connectorHost;
        
        public ConnectorRef()
        {}
        
        public ConnectorRef(Element element)
        throws GarrefenException
        {
            parseConnectorRef(element);
        }
        
        /**
         * Empty only when all three names are null or empty and there is no host reference.
         */
        public boolean isEmpty() {
            return (Util.length(getBundleName())==0) &&
                   (Util.length(getBundleVersion())==0) &&
                   (Util.length(getConnectorName())==0) &&
                   (getConnectorHost()==null);
        }

        private void parseConnectorRef(Element e)
        throws GarrefenException
        {
            // The three names come from XML attributes; the host from an ObjectRef inside a
            // ConnectorHostRef child.
            _bundleName = Attribute.getAttribute(e, Attribute.BUNDLE_NAME);
            _bundleVersion = Attribute.getAttribute(e, Attribute.BUNDLE_VERSION);
            _connectorName = Attribute.getAttribute(e, Attribute.CONNECTOR_NAME);
            
            for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() )
            {
                if ( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    
                    if ( tag.equals(EL_CONNECTORHOST_REF) )
                    {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if ( ref != null )
                        {
                            _connectorHost = new ObjectRef(ref);
                        }
                    }
                }
            }
        }
        
        public void setBundleName(String bundleName)
        {
            _bundleName = bundleName;
        }
        
        public void setBundleVersion(String bundleVersion)
        {
            _bundleVersion = bundleVersion;
        }
        
        public void setConnectorName(String connectorName)
        {
            _connectorName = connectorName;
        }
        
        public void setConnectorHost(ObjectRef connectorHost)
        {
            _connectorHost = connectorHost;
        }
        
        /**
         * Builds a new connector-host reference holding only the name; an exception from setName
         * is swallowed and the reference is still stored.
         */
        public void setConnectorHostName(String connectorHostName)
        {
            ObjectRef oref = new ObjectRef();
            oref.setType(Type.CONNECTOR_HOST);
            try
            {
                oref.setName(connectorHostName);
            }
            catch(Exception e)
            {
            }
            setConnectorHost(oref);
        }
        
        /**
         * Same as setConnectorHostName but the new reference holds only the id.
         */
        public void setConnectorHostId(String connectorHostId)
        {
            ObjectRef oref = new ObjectRef();
            oref.setType(Type.CONNECTOR_HOST);
            try
            {
                oref.setId(connectorHostId);
            }
            catch(Exception e)
            {
            }
            setConnectorHost(oref);
        }
        
        public String getBundleName()
        {
            return _bundleName;
        }
        
        public String getConnectorName()
        {
            return _connectorName;
        }
        
        public String getBundleVersion()
        {
            return _bundleVersion;
        }
       
        public ObjectRef getConnectorHost()
        {
            return _connectorHost;
        }
        
        public String getConnectorHostId()
        {
            String id = null;
            if (_connectorHost != null)
            {
                id = _connectorHost.getId();
            }
            
            return id;
        }
        
        public String getConnectorHostName()
        {
            String id = null;
            if (_connectorHost != null)
            {
                id = _connectorHost.getName();
            }
            
            return id;
        }

        /**
         * Answer a buffer containing a list of info which uniquely identifies a Connector
         * @return - a key for this connector ref instance
         */
        public StringBuffer key()
        {
            // Concatenates the four parts without separators; null parts appear as the text null
            // and the host through its toString.
            StringBuffer b = new StringBuffer();
            b.append(_bundleName);
            b.append(_bundleVersion);
            b.append(_connectorName);
            b.append(_connectorHost);
            return b;
        }
        
        /**
         * The host reference is written at a fixed indent of 2, whatever indent is passed in.
         */
        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, EL_CONNECTOR_REF);
            XmlUtil.addAttribute(b, "bundleName", getBundleName());
            XmlUtil.addAttribute(b, "bundleVersion", getBundleVersion());
            XmlUtil.addAttribute(b, "connectorName", getConnectorName());
            XmlUtil.closeStartTag(b);
            if (_connectorHost != null)
            {
                _connectorHost.toXml(b, 2, EL_CONNECTORHOST_REF);
            }
            XmlUtil.addEndTag(b, indent, EL_CONNECTOR_REF);
        }     
        
        /**
         * Separator used by toParsableString; StringTokenizer in parse treats each of its
         * characters as a delimiter on its own.
         */
        private static String FIELD_SEP = ";;";
        
        /**
         * Writes bundle name, version, connector name and host id joined by ";;", for example
         * "bundle;;1.0;;conn;;hostid"; a null part appears as the text null.
         */
        public String toParsableString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append(getBundleName());
            buf.append(FIELD_SEP);
            buf.append(getBundleVersion());
            buf.append(FIELD_SEP);
            buf.append(getConnectorName());
            buf.append(FIELD_SEP);
            buf.append(getConnectorHostId());
            
            return buf.toString();
        }
        
        /**
         * Fills bundle name, version, connector name and host id from successive tokens; fewer
         * tokens leave the later fields unset.
         */
        public static ConnectorRef parse(String parsableString)
        {
            ConnectorRef connRef = new ConnectorRef();
            StringTokenizer tokenizer = new StringTokenizer(parsableString, FIELD_SEP);            
            
            if ( tokenizer.hasMoreTokens()) {
                connRef.setBundleName(tokenizer.nextToken());
            }
            
            if ( tokenizer.hasMoreTokens()) {
                connRef.setBundleVersion(tokenizer.nextToken());
            }
            
            if ( tokenizer.hasMoreTokens()) {
                connRef.setConnectorName(tokenizer.nextToken());
            }
            
            if ( tokenizer.hasMoreTokens()) {
                connRef.setConnectorHostId(tokenizer.nextToken());
            }
            
            return connRef;
        }
    }

    public ConnectorRef getConnectorRef() {
        return _connectorRef;
    }

    public void setConnectorRef(ConnectorRef connectorRef) {
        this._connectorRef = connectorRef;
    }

    /**
     * Base context attribute name, written only when non-null.
     */
    public String getBaseContextAttrName() {
        return _baseContextAttrName;
    }

    public void setBaseContextAttrName(String baseContextAttrName) {
        this._baseContextAttrName = baseContextAttrName;
    }

    /**
     * Written only when true; a missing attribute on parse means false.
     */
    public boolean isCaseInsensitiveAccountid() {
        return _caseInsensitiveAccountid;
    }

    public void setCaseInsensitiveAccountid(boolean caseInsensitiveAccountid) {
        this._caseInsensitiveAccountid = caseInsensitiveAccountid;
    }

    /**
     * Written only when true; a missing attribute on parse means false.
     */
    public boolean isAccountNameIsUid() {
        return _accountNameIsUid;
    }

    public void setAccountNameIsUid(boolean accountNameIsUid) {
        this._accountNameIsUid = accountNameIsUid;
    }
}
