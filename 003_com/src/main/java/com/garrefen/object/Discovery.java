package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A Discovery describes the metadata necessary to populate Garrefen with data discovered on a resource.
 * 
 */
public class Discovery extends PersistentObject {

    /** @ignore CVS ID */
    public static final String code_id = "$Id: Discovery.java,v 1.8 2008/11/05 21:58:49 builder Exp $";

    /**
     * {@inheritDoc}
     */
    @Override
    public Type getType() {
        return Type.DISCOVERY;
    }

    /** Discovery name. */
    public static final String DISCOVERY_NAME = "discoveryName";

    /** Which steps to perform. */
    public static final String WHICH_STEPS = "whichSteps";

    /** The type of Objects to discover. */
    public static final String OBJECT_TYPE = "objectType";

    /** File to which to download Objects. */
    public static final String DOWNLOAD_TO_FILE = "downloadToFile";

    /** File from which to upload Objects. */
    public static final String UPLOAD_FROM_FILE = "uploadFromFile";

    /** Resource from which Discovery is importing Objects. */
    public static final String FROM_RESOURCE = "fromResource";

    /**
     * Default Role assigned to users during discovery.
     */
    public static final String FIXED_ROLE = "userRole";

    /**
     * Default Organization assigned to users during discovery.
     */
    public static final String FIXED_ORG = "userOrganization";

    /**
     * Reference to the user form for every user that is discovered
     * 
     */
    public static final String USER_FORM = "userForm";

    /**
     * Rule used to correlate discovered accounts with existing Users.
     * 
     */
    public static final String CORRELATION_RULE = "correlation.correlationRule";

    /**
     * Rule used to confirm whether a discovered account and a User
     * actually correlate.
     * 
     */
    public static final String CONFIRMATION_RULE = "correlation.confirmationRule";

    /**
     * Overrides the default correlation key for the selected
     * resource.
     * 
     */
    public static final String CORRELATION_KEY = "correlationKey";

    /**
     * Set if correlation is required.
     * 
     */
    public static final String CORRELATION_REQUIRED = "correlationRequired";

    /** Set if provisioning should be done. */
    public static final String DO_PROVISION = "doProvision";

    /**
     * Set if re-provisioning should be done.
     */
    public static final String RE_PROVISION = "reProvision";

    /**
     * Set if attributes should be updated from the discovered resources.
     */
    public static final String UPDATE_ATTRIBUTES = "updateAttributes";

    /**
     * Comma separated list of user attributes to merge from the
     * discovered resources.
     */
    public static final String MERGE_ATTRIBUTES = "mergeAttributes";

    /** Results detail level */
    public static final String RESULT_LEVEL = "resultLevel";

    /**
     * Estimate amount of data in bytes that will be transmitted.
     * 
     */
    public static final String ESTIMATED_BYTES = "estimatedBytes";

    /**
     * Estimate the number of accounts.
     * 
     */
    public static final String ESTIMATED_ACCOUNTS = "estimatedAccounts";

    /**
     * Set to notify when the launch is complete.
     * 
     */
    public static final String NOTIFY_WHEN_LAUNCH_COMPLETE = "notifyWhenLaunchComplete";

    /**
     * Identifies a particular client applet instance.
     * 
     */
    public static final String APPLET_GUID = "appletGUID";

    /**
     * Calculation of the provisioned role for each user during
     * Discovery.
     * 
     */
    public static final String ROLE_RULE = "roleRule";

    /**
     * Calculation of the provisioned Organization for each user during
     * Discovery.
     */
    public static final String ORG_RULE = "orgRule";

    /**
     * A maximum number of Accounts.
     * 
     */
    public static final String MAX_ACCOUNTS = "maxAccounts";

    /**
     * A maximum number of errors.
     * 
     */
    public static final String MAX_ERRORS = "maxErrors";

    /**
     * Prefix for account names.
     * 
     */
    public static final String ACCOUNT_PREFIX = "accountPrefix";

    /**
     * Set to "true" to allow external users.
     * 
     */
    public static final String EXTERNAL_USERS = "externalUsers";

    /**
     * File in which to store the log of the discovery.
     * 
     */
    public static final String LOG_FILE = "logFile";

    /**
     * An in-memory stream in which to store the log of the discovery.
     * 
     */
    public static final String LOG_STREAM = "logStream";

    /**
     * File from which to import data.
     * 
     */
    public static final String INPUT_FILE = "inputFile";

    /**
     * An in-memory stream from which to import data.
     * 
     */
    public static final String INPUT_STREAM = "inputStream";

    /**
     * File in which to store the output.
     * 
     */
    public static final String OUTPUT_FILE = "outputFile";

    /**
     * An in-memory stream in which to store the output.
     * 
     */
    public static final String OUTPUT_STREAM = "outputStream";

    /**
     * Format of the output.
     */
    public static final String OUTPUT_FORMAT = "outputFormat";

    /**
     * XML format of the output.
     */
    public static final String XML = "XML";

    /**
     * Comma-separated-values format of the output.
     */
    public static final String CSV = "CSV";

    /** Steps value indicating Extract step. */
    public static final String EXTRACT_ONLY = "Extract only";

    /** Steps value indicating Load step. */
    public static final String LOAD_ONLY = "Load only";

    /** Steps value indicating both Extract and Load steps. */
    public static final String EXTRACT_AND_LOAD = "Extract and Load automatically";

    /**
     * When the default correlation mechanism is used, this
     * is the default attribute against
     * which accounts are matched.
     * 
     */
    public static final String CORRELATION_KEY_DEFAULT = Attribute.ACCOUNT_ID.getName();

    /** Possible values for objectType. */
    public static final String USERS_ONLY = "Users only";
    /**
     * Other allowed objectType values, alongside USERS_ONLY.
     */
    public static final String ORGS_ONLY = "Organizations only";
    public static final String USERS_AND_ORGS = "Both users and organizations";

    /**
     * Holds nearly every setting, keyed by the constants above; only what is stored here is
     * written to and read back from XML.
     */
    private GenericObject _geo = new GenericObject();

    /**
     * Reads the same objectType key as getObjectType, so both accessors always agree.
     */
    public String getDiscoveryType() {
        return (String) _geo.get(OBJECT_TYPE);
    }

    public void setDiscoveryType(String discoveryType) {
        _geo.put(OBJECT_TYPE, discoveryType);
    }

    /** ObjectRef to a Resource. */

    public ObjectRef getResourceRef() {
        return (ObjectRef) _geo.get(FROM_RESOURCE);
    }

    public Resource getResource() throws GarrefenException {
        return (Resource) resolve(getResourceRef());
    }

    public void setResourceRef(ObjectRef ref) {
        _geo.put(FROM_RESOURCE, ref);
    }

    public void setResource(Resource res) {
        // Wraps the given resource in a new reference; only the reference is stored.
        setResourceRef(new ObjectRef(res));
    }

    /** Rule controlling role during Discovery */

    public ObjectRef getRoleRuleRef() {
        return (ObjectRef) _geo.get(ROLE_RULE);
    }

    public Rule getRoleRule() throws GarrefenException {
        return (Rule) resolve(getRoleRuleRef());
    }

    public void setRoleRuleRef(ObjectRef ref) {
        _geo.put(ROLE_RULE, ref);
    }

    public void setRoleRule(Rule rule) {
        setRoleRuleRef(new ObjectRef(rule));
    }

    /** ObjectRef to a Role. */

    public ObjectRef getRoleRef() {
        return (ObjectRef) _geo.get(FIXED_ROLE);
    }

    public Role getRole() throws GarrefenException {
        return (Role) resolve(getRoleRef());
    }

    public void setRoleRef(ObjectRef ref) {
        _geo.put(FIXED_ROLE, ref);
    }

    public void setRole(Role role) {
        setRoleRef(new ObjectRef(role));
    }

    /** Rule controlling group during Discovery */

    public ObjectRef getGroupRuleRef() {
        return (ObjectRef) _geo.get(ORG_RULE);
    }

    public Rule getGroupRule() throws GarrefenException {
        return (Rule) resolve(getGroupRuleRef());
    }

    public void setGroupRuleRef(ObjectRef ref) {
        _geo.put(ORG_RULE, ref);
    }

    public void setGroupRule(Rule rule) {
        setGroupRuleRef(new ObjectRef(rule));
    }

    /** ObjectRef to a ObjectGroup. */

    public ObjectRef getGroupRef() {
        return (ObjectRef) _geo.get(FIXED_ORG);
    }

    public ObjectGroup getGroup() throws GarrefenException {
        return (ObjectGroup) resolve(getGroupRef());
    }

    public void setGroupRef(ObjectRef ref) {
        _geo.put(FIXED_ORG, ref);
    }

    public void setGroup(ObjectGroup group) {
        setGroupRef(new ObjectRef(group));
    }

    /** ObjectRef to a "Form" configuration. */

    public ObjectRef getUserFormRef() {
        return (ObjectRef) _geo.get(USER_FORM);
    }

    public Configuration getUserForm() throws GarrefenException {
        return (Configuration) resolve(getUserFormRef());
    }

    public void setUserFormRef(ObjectRef ref) {
        _geo.put(USER_FORM, ref);
    }

    public void setUserForm(Configuration userForm) {
        setUserFormRef(new ObjectRef(userForm));
    }

    /** ObjectRef to a Rule object. */

    public ObjectRef getCorrelationRuleRef() {
        return (ObjectRef) _geo.get(CORRELATION_RULE);
    }

    public Rule getCorrelationRule() throws GarrefenException {
        return (Rule) resolve(getCorrelationRuleRef());
    }

    public void setCorrelationRuleRef(ObjectRef ref) {
        _geo.put(CORRELATION_RULE, ref);
    }

    public void setCorrelationRule(Rule rule) {
        setCorrelationRuleRef(new ObjectRef(rule));
    }

    /** ObjectRef to a Rule object. */

    public ObjectRef getConfirmationRuleRef() {
        return (ObjectRef) _geo.get(CONFIRMATION_RULE);
    }

    public Rule getConfirmationRule() throws GarrefenException {
        return (Rule) resolve(getConfirmationRuleRef());
    }

    public void setConfirmationRuleRef(ObjectRef ref) {
        _geo.put(CONFIRMATION_RULE, ref);
    }

    public void setConfirmationRule(Rule rule) {
        setConfirmationRuleRef(new ObjectRef(rule));
    }

    public String getCorrelationKey() {
        return (String) _geo.get(CORRELATION_KEY);
    }

    public void setCorrelationKey(String key) {
        _geo.put(CORRELATION_KEY, key);
    }

    public String getLogFile() {
        return (String) _geo.get(LOG_FILE);
    }

    public void setLogFile(String path) {
        _geo.put(LOG_FILE, path);
    }

    /** An in-memory stream in which to store Discovery log. */
    private OutputStream _logStream;

    /**
     * The log stream lives in a field, not in _geo, so it is neither serialized nor included in
     * getTaskArgs.
     */
    public OutputStream getLogStream() {
        return _logStream;
    }

    public void setLogStream(OutputStream s) {
        _logStream = s;
    }

    public String getOutputFile() {
        return (String) _geo.get(OUTPUT_FILE);
    }

    public void setOutputFile(String path) {
        _geo.put(OUTPUT_FILE, path);
    }

    /** An in-memory stream in which to store Discovery output. */
    private OutputStream _outputStream;

    /**
     * Like the log stream, the output stream is kept outside _geo and is not persisted.
     */
    public OutputStream getOutputStream() {
        return _outputStream;
    }

    public void setOutputStream(OutputStream s) {
        _outputStream = s;
    }

    public String getAccountPrefix() {
        return (String) _geo.get(ACCOUNT_PREFIX);
    }

    public void setAccountPrefix(String pre) {
        _geo.put(ACCOUNT_PREFIX, pre);
    }

    public int getMaxErrors() {
        return _geo.getInt(MAX_ERRORS);
    }

    public void setMaxErrors(int n) {
        _geo.put(MAX_ERRORS, n);
    }

    public int getMaxAccounts() {
        return _geo.getInt(MAX_ACCOUNTS);
    }

    public void setMaxAccounts(int n) {
        _geo.put(MAX_ACCOUNTS, n);
    }

    /** Set if external users are allowed. */
    private boolean _externalUsers;

    public boolean getExternalUsers() {
        return _geo.getBoolean(EXTERNAL_USERS);
    }

    public void setExternalUsers(boolean b) {
        _geo.put(EXTERNAL_USERS, b);
    }

    /** Type of objects to discover. */
    private String _objectType;

    public String getObjectType() {
        return (String) _geo.get(OBJECT_TYPE);
    }

    public void setObjectType(String target) {
        _geo.put(OBJECT_TYPE, target);
    }

    /** Set if correlation is required. */
    private boolean _correlationRequired;

    public boolean getCorrelationRequired() {
        return _geo.getBoolean(CORRELATION_REQUIRED);
    }

    public void setCorrelationRequired(boolean b) {
        _geo.put(CORRELATION_REQUIRED, b);
    }

    /** Set if attributes should be updated. */
    private boolean _updateAttributes;

    public boolean getUpdateAttributes() {
        return _geo.getBoolean(UPDATE_ATTRIBUTES);
    }

    public void setUpdateAttributes(boolean b) {
        _geo.put(UPDATE_ATTRIBUTES, b);
    }

    /** Set if provisioning should be done. */
    private boolean _doProvision;

    public boolean getDoProvision() {
        return _geo.getBoolean(DO_PROVISION);
    }

    public void setDoProvision(boolean b) {
        _geo.put(DO_PROVISION, b);
    }

    /** attributes to merge. */
    private String _mergeAttributes;

    public String getMergeAttributes() {
        // Unlike the reference getters, this returns the stored value converted to a string.
        return _geo.getString(MERGE_ATTRIBUTES);
    }

    public void setMergeAttributes(String attrList) {
        _geo.put(MERGE_ATTRIBUTES, attrList);
    }

    /**
     * Allowed resultLevel values, from least to most individual detail.
     */
    public static final String NO_INDIVIDUAL_RESULTS = "fatal";
    public static final String ERRORS_ONLY = "error";
    public static final String WARNINGS_AND_ERRORS = "warning";
    public static final String INFORMATIONAL_AND_ABOVE = "informational";
    private String _resultLevel;

    public String getResultLevel() {
        return _geo.getString(RESULT_LEVEL);
    }

    public void setResultLevel(String resultLevel) {
        _geo.put(RESULT_LEVEL, resultLevel);
    }

    public Discovery() {
        super((IDMObjectClass) null);
    }

    public Discovery(Element e) throws GarrefenException {
        super((IDMObjectClass) null);
        // All settings are filled from the element by the inherited parsing, which calls back into
        // the subclass parse methods.
        parseXml(e);
    }

    //
    // Keeps the generic object's name in sync with this object's name
    //

    /**
     * @ignore
     * @param newName
     */
    @Override
    public void setName(String newName) {
        super.setName(newName);
        // Keeps the generic object's name equal to this object's name so both agree after a
        // rename.
        _geo.setName(newName);
    }

    /** @ignore Class name. */
    private static final String CLASS = "com.garrefen.object.Discovery";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Returns a value as a string; the discovery name comes from this
     * object, everything else from the generic object.
     * @ignore
     */
    public String get(String name) {
        String value = null;

        // The discovery name comes from this object's name, not from the generic object, so it is
        // current even before getTaskArgs copies it.
        if (DISCOVERY_NAME.equals(name)) {
            value = getName();
        } else {
            value = _geo.getString(name);
        }

        if (_trace) {
            println("Discovery.get(): returning " + name + "=\"" + value
                + "\"");
        }

        return (value);
    }

    /**
     * @ignore
     * @param name
     * @return
     */
    public Object getObject(String name) {
        Object value = null;

        // Same name handling as get, but other values are returned uncoverted from the generic
        // object.
        if (DISCOVERY_NAME.equals(name)) {
            value = getName();
        } else {
            value = _geo.get(name);
        }

        if (_trace) {
            println("Discovery.getObject(): returning " + name + "=\"" + value
                + "\"");
        }

        return (value);
    }

    public Map getTaskArgs() {
        // Writes the current name into the generic object before copying it, so the returned map
        // carries discoveryName; the key then stays in _geo and is written to XML by later
        // serialization.
        _geo.put(DISCOVERY_NAME, getName());
        return (_geo.toMap());
    }

    /**
     * Load configuration key.
     * 
     */
    public static final String LOAD_CONFIG = "loadConfig";

    /**
     * Load style:  creates a LoadConfig from a request parameter map.
@param parameterMap the parameter map
@return the load configuration
     */
    public static LoadConfig getLoadConfig(Map parameterMap) {
        // The map must not be null, since every parameter is read from it without a check, unlike
        // getExtractConfig.
        final String METHOD = "getLoadConfig";
        TRACE.entry1(METHOD);
        if (TRACE.level4(METHOD))
            TRACE.info2(METHOD, "parameterMap=" + parameterMap);

        LoadConfig lc = new LoadConfig();
        lc.setAccountPrefix(getParameter(parameterMap, ACCOUNT_PREFIX));
        lc.setCorrelationRuleRef(getObjectRef(parameterMap,
            CORRELATION_RULE, Type.RULE));
        // A rule named CORRELATION_RULE_NONE, in any case, is a sentinel meaning no rule, so the
        // reference is cleared.
        if ((lc.getCorrelationRuleRef() != null)
            && ("CORRELATION_RULE_NONE".equalsIgnoreCase(lc
                .getCorrelationRuleRef().getName())))
            lc.setCorrelationRuleRef(null);
        lc.setConfirmationRuleRef(getObjectRef(parameterMap,
            CONFIRMATION_RULE, Type.RULE));
        // Same sentinel handling for the confirmation rule, matched case-insensitively against
        // CONFIRMATION_RULE_NONE.
        if ((lc.getConfirmationRuleRef() != null)
            && ("CONFIRMATION_RULE_NONE".equalsIgnoreCase(lc
                .getConfirmationRuleRef().getName())))
            lc.setConfirmationRuleRef(null);
        lc.setCorrelationKey(getParameter(parameterMap, CORRELATION_KEY));
        // A key equal to the default is stored as null, so the load uses the default correlation
        // rather than an explicit key.
        if (CORRELATION_KEY_DEFAULT.equals(lc.getCorrelationKey()))
            lc.setCorrelationKey(null);
        lc.setCorrelationRequired(XmlUtil
            .getBooleanValue(getParameter(parameterMap,
                CORRELATION_REQUIRED)));
        lc.setDoProvision(XmlUtil.getBooleanValue(getParameter(parameterMap,
            DO_PROVISION)));
        // Loads built from a parameter map never carry a default password.
        lc.setDefaultPassword(null);
        lc.setExternalUsers(XmlUtil.getBooleanValue(getParameter(parameterMap,
            EXTERNAL_USERS)));
        lc.setGroupRef(getObjectRef(parameterMap, FIXED_ORG, Type.OBJECT_GROUP));
        lc.setGroupRuleRef(getObjectRef(parameterMap, ORG_RULE, Type.RULE));
        lc.setInFile(getParameter(parameterMap, INPUT_FILE));
        // Streams are taken only when the map holds actual stream objects; strings or other values
        // under these keys are ignored.
        Object is = parameterMap.get(INPUT_STREAM);
        if (is instanceof InputStream) {
            lc.setInStream((InputStream) is);
        }
        lc.setLogFile(getParameter(parameterMap, LOG_FILE));
        Object ls = parameterMap.get(LOG_STREAM);
        if (ls instanceof OutputStream) {
            lc.setLogStream((OutputStream) ls);
        }
        lc.setMaxErrors(Util.atoi(getParameter(parameterMap, MAX_ERRORS)));
        String mergeAttributes = getParameter(parameterMap, MERGE_ATTRIBUTES);
        List mergeAttrs = Util.commaDelimitedStringToList(mergeAttributes);
        // The cast needs the returned list to be an ArrayList; any other List type throws
        // ClassCastException here.
        lc.setMergeAttributes((ArrayList) mergeAttrs);
        lc
            .setOutFile(getParameter(parameterMap, OUTPUT_FILE));
        Object os = parameterMap.get(OUTPUT_STREAM);
        if (os instanceof OutputStream) {
            lc.setOutStream((OutputStream) os);
        }
        boolean doProvision = XmlUtil
            .getBooleanValue(getParameter(parameterMap,
                DO_PROVISION));
        boolean reProvision = XmlUtil
            .getBooleanValue(getParameter(parameterMap,
                RE_PROVISION));
        // Re-provisioning is on when either flag is set; doProvision=true with reProvision=false
        // still gives true.
        lc.setReProvision( doProvision || reProvision );
        lc.setRoleRef(getObjectRef(parameterMap, FIXED_ROLE, Type.ROLE));
        lc.setRoleRuleRef(getObjectRef(parameterMap, ROLE_RULE, Type.RULE));
        ObjectRef orReso = getObjectRef(parameterMap, FROM_RESOURCE, Type.RESOURCE);
        // Resource reference and source are set only when a resource is given; otherwise the
        // LoadConfig keeps its own values for both.
        if (orReso != null) {
            lc.setResourceRef( orReso );
            lc.setSource( orReso.getNameOrId() );
        }
        lc
            .setUpdateAttributes(XmlUtil
                .getBooleanValue(getParameter(parameterMap,
                    UPDATE_ATTRIBUTES)));
        lc.setFormRef(getObjectRef(parameterMap, USER_FORM, Type.USER_FORM));
        TRACE.exit1(METHOD, lc);
        return (lc);
    }

    /**
     * Extract style:  creates an Extract object from request parameter map.
     * Returns null if no resource is given.
     * 
     */
    public static Extract getExtractConfig(Map parameterMap) {
        final String METHOD = "getExtractConfig";
        TRACE.entry1(METHOD);
        if (TRACE.level4(METHOD))
            TRACE.info2(METHOD, "parameterMap=" + parameterMap);

        Extract extract = null;

        ObjectRef resourceRef = null;
        // A null map is tolerated and leads to a null result, because no resource reference can be
        // found.
        if (parameterMap != null)
            resourceRef = getObjectRef(parameterMap, FROM_RESOURCE, Type.RESOURCE);
        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "resourceRef=" + resourceRef);
        // Without a resource nothing else is read and null is returned.
        if (resourceRef != null) {
            extract = new Extract();
            extract.setResourceRef(resourceRef);
            extract.setRoleRef(getObjectRef(parameterMap, FIXED_ROLE, Type.ROLE));
            extract.setGroupRef(getObjectRef(parameterMap, FIXED_ORG, Type.OBJECT_GROUP));
            extract.setGroupRuleRef(getObjectRef(parameterMap, ORG_RULE, Type.RULE));
            extract.setRoleRuleRef(getObjectRef(parameterMap, ROLE_RULE, Type.RULE));
            extract.setCorrelationKey(getParameter(parameterMap, CORRELATION_KEY));
            // A key equal to the default is stored as null, as in getLoadConfig.
            if (CORRELATION_KEY_DEFAULT.equals(extract.getCorrelationKey()))
                extract.setCorrelationKey(null);
            extract.setLogFile(getParameter(parameterMap, LOG_FILE));
            // In-memory streams are always cleared for extracts; stream values in the map are
            // never used, only file paths.
            extract.setLogStream(null);
            extract.setOutputFile(getParameter(parameterMap, OUTPUT_FILE));
            extract.setOutputStream(null);
            extract.setAccountPrefix(getParameter(parameterMap, ACCOUNT_PREFIX));
            extract.setMaxErrors(Util.atoi(getParameter(parameterMap, MAX_ERRORS)));
            extract.setMaxAccounts(Util.atoi(getParameter(parameterMap, MAX_ACCOUNTS)));
            extract.setExternalUsers(XmlUtil.getBooleanValue(getParameter(parameterMap, EXTERNAL_USERS)));
            String outputFormat = getParameter( parameterMap, OUTPUT_FORMAT );
            // Output format is set only when given, so an absent parameter leaves the Extract's
            // own format in place.
            if ( null != outputFormat ) {
                extract.setOutputFormat( outputFormat );
            }
        }
        TRACE.exit1(METHOD, extract);
        return (extract);
    }

    /** @ignore Get a string value from a name->[] map. */
    private static String getParameter(Map parameterMap, String name) {
        String psz = null;

        Object o = parameterMap.get(name);
        // Request-style values arrive as String[] and only the first element is used; an empty
        // array falls through to Util.toString instead of giving null.
        if (o instanceof String[] && ((String[]) o).length > 0)
            psz = ((String[]) o)[0];
        else if (o != null)
            psz = Util.toString(o);

        return (psz);
    }

    /**
     * @ignore Extract an ObjectRef from a basic string value in a name->[] map.
     @param map as present in parameterMap
@param key to read from map
@param type of ObjectRef
@return the object reference
     */
    public static ObjectRef getObjectRef(Map map, String key, Type type) {
        final String METHOD = "getObjectRef";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, "key=" + key + ", type=" + type);

        ObjectRef or = null;

        Object o = map.get(key);
        if (TRACE.level3(METHOD))
            TRACE.info4(METHOD, "map=" + map);
        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "o=" + o);
        // An ObjectRef value passes through unchanged, without the ':' trimming; any other
        // non-null value is read as a string, and an empty string yields null.
        if (o instanceof ObjectRef) {
            or = (ObjectRef) o;
        }
        else if (o != null) {
            String psz = getParameter(map, key);
            if (TRACE.level3(METHOD))
                TRACE.info3(METHOD, "psz=" + psz);
            if ((psz != null) && (psz.length() > 0)) {
                if (Type.OBJECT_GROUP == type) {
                    // keep only the part after the last ':'
                    int index = psz.lastIndexOf( ":" );
                    // For group references only the text after the last ':' is kept, so
                    // "Top:Sales" becomes "Sales"; with no ':' lastIndexOf gives -1 and
                    // substring(0) keeps the whole string.
                    psz = psz.substring( index + 1 );
                }
                or = new ObjectRef(type, psz);
            }
        }

        TRACE.exit1(METHOD, or);
        return (or);
    }

    /** @ignore Add Discovery-specific attributes to the PersistentObject XML. */
    @Override
    protected void addSubclassAttributes(StringBuffer b) {
    }

    /** @ignore Add Discovery-specific elements to the PersistentObject XML. */
    @Override
    protected void addSubclassElements(StringBuffer b) {
        // Settings are written as one nested generic object element, which parseSubclassElements
        // reads back under the Object tag.
        if (_geo != null)
            _geo.toXml(b, 2);
    }

    /** @ignore Parse the Discovery attributes from the PersistentObject XML. */
    @Override
    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        // No Discovery-specific attributes are read; all state comes from child elements.
        String s = null;
    }

    /** @ignore Parse the Discovery elements from the PersistentObject XML. */
    @Override
    protected void parseSubclassElements(Element e) throws GarrefenException {
        if (e != null) {
            // Only children tagged Object fill the generic object; every other child goes to the
            // common PersistentObject parsing.
            for (Element el = XmlUtil.getChildElement(e); el != null; el = XmlUtil
                .getNextElement(el)) {
                String tag = el.getTagName();
                if (tag.equals("Object"))
                    _geo.parseXml(el);
                else
                    parseCommonElement(el);
            }
        }
    }

    // just for testing
    public static void main(String[] args) throws Exception {

        Discovery disco = new Discovery();
        disco.setName("sucks!");
        disco.setDoProvision(false);
        disco.setGroupRef(new ObjectRef(Type.OBJECT_GROUP, "big ones."));

        // Round-trip check: the XML must be identical after re-creating the object; output appears
        // only on mismatch.
        String discoXml = disco.toXml();
        Discovery disco2 = (Discovery) PersistentObject.create(discoXml);
        String disco2Xml = disco2.toXml();

        if (!discoXml.equals(disco2Xml)) {
            println("XML roundtrip failed:");
            println("discoXml=" + discoXml);
            println("disco2Xml=" + disco2Xml);
        }
    }
}
