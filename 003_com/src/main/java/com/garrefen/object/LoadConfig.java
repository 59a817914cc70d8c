/*
 * Holds the settings for one account load: input, output and log file names or streams, source and
 * correlation strings, account prefix, provisioning and update flags, password, role and group
 * options, error and size limits, and references to rules, a fixed role and group, a resource and
 * a form. Referenced objects are kept as ObjectRef values and turned into objects only when a
 * getter calls resolve. The add methods write the scalar fields as XML attributes and the
 * references, merge list and default password as child elements, and the parse methods read the
 * same names back. The streams have no XML form and must be set in code after parsing. main checks
 * that toXml, parsing that text and toXml again give identical strings.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A LoadConfig instance represents a load configuration.
 */
public class LoadConfig extends PersistentObject {
    /**
     * The version id.
     */
    public static final String code_id =  "$Id: LoadConfig.java,v 1.7 2008/11/05 21:58:49 builder Exp $";

    private String _inFile;
    /**
     * No attribute or element carries the streams, so a config rebuilt from XML has them null even
     * if the original had them set.
     */
    private InputStream _inStream;
    private String _logFile;
    private OutputStream _logStream;
    private String _outFile;
    private OutputStream _outStream;
    private String _source;
    /**
     * Written and read under the attribute name "correlation", not under a name that matches this
     * field.
     */
    private String _correlationKey;
    private String _accountPrefix;
    /**
     * Rule references, unlike _role and _group, are also reported by getReferences.
     */
    private ObjectRef _roleRule;
    /**
     * Fixed role and group refs are written as FixedRole and FixedGroup elements, beside the rule
     * refs.
     */
    private ObjectRef _role;
    private ObjectRef _groupRule;
    private ObjectRef _userNameGenerationRule;
    private ObjectRef _userAccountConfirmationRule;
    private boolean _doProvision;
    private ObjectRef _group;
    private boolean _reProvision;
    /**
     * Stays 0 on a new instance until set or parsed; the class itself applies no range check.
     */
    private int _maxErrors;
    private int _estimatedAccounts;
    
    /**
     * Set the estimated number of accounts to load.
     * 
     * @param num
     *            The estimated number of accounts to load.
     */
    public void setEstimatedAccounts(int num) {
    	// Stored as given; zero or negative values are accepted and written back out unchanged.
    	this._estimatedAccounts = num;
    }
    
    /**
     * Return the estimated number of accounts to load.
     * 
     * @return The estimated number of accounts to load.
     */
    public int getEstimatedAccounts() {
    	return this._estimatedAccounts;
    }
    
    //Password handling options
    private boolean _ignorePasswords = false;
    /**
     * Like the other password flags, this starts false and is replaced by whatever the
     * generatePasswords attribute parses to.
     */
    private boolean _generatePasswords = false;
    /**
     * Null means no DefaultPassword element is written; parsing sets it only when that element has
     * a child element.
     */
    private EncryptedData _defaultPassword = null;
    
    private boolean _ignoreRoles = false;
    private boolean _ignoreGroups = false;
    private boolean _testMode = false;

    /**
     * These fields have package access, so other classes in com.garrefen.object can set them
     * directly. _eventLoad has no setter in this class and is otherwise set only from the
     * eventLoad attribute.
     */
    boolean _externalUsers;
    boolean _correlationRequired;
    boolean _updateAttributes;
    /**
     * May be null; getMergeAttributes hides that from callers by returning an empty list instead.
     */
    ArrayList _mergeAttributes;
    boolean _updateRoles;
    boolean _updateGroups;
    /**
     * The only way this turns true in this class is parseSubclassAttributes reading the eventLoad
     * attribute.
     */
    boolean _eventLoad;
    /**
     * Written as the EventResource element and included in getReferences.
     */
    ObjectRef _resource;
    /**
     * getForm expects this to resolve to a Configuration whose extension is a Form; any other
     * target yields null.
     */
    private ObjectRef _form;

    /**
     * These strings are the XML names on disk; changing one makes existing stored configs lose
     * that value on parse.
     */
    public static final String ATT_INFILE = "inFile";
    public static final String ATT_LOGFILE = "logFile";
    public static final String ATT_OUTFILE = "outFile";
    public static final String ATT_SOURCE = "source";
    public static final String ATT_CORRELATION = "correlation";
    public static final String ATT_PREFIX = "prefix";
    public static final String ATT_PROVISION = "provision";
    public static final String ATT_REPROVISION = "reProvision";
    public static final String ATT_EXTERNAL = "external";
    public static final String ATT_IGNORE_PASSWORDS = "ignorePasswords";
    public static final String ATT_GENERATE_PASSWORDS = "generatePasswords";
    public static final String ATT_IGNORE_ROLES = "ignoreRoles";
    public static final String ATT_IGNORE_GROUPS = "ignoreGroups";
    public static final String ATT_CORRELATION_REQ = "correlationRequired";
    /**
     * Only read, never written: it is a fallback source for _updateAttributes when
     * updateAttributes is false.
     */
    public static final String ATT_UPDATE_EXISTING = "updateExisting";
    public static final String ATT_UPDATE_ATTRIBUTES = "updateAttributes";
    public static final String ATT_TEST = "testMode";
    public static final String ATT_MAX_ERRORS = "maxErrors";
    public static final String ATT_UPDATE_GROUPS = "updateGroups";
    public static final String ATT_UPDATE_ROLES = "updateRoles";
    public static final String ATT_EVENT = "eventLoad";
    public static final String ATT_ESTIMATED_ACCOUNTS = "estimatedAccounts";
    /**
     * Child element names used by both addSubclassElements and parseSubclassElements; the two must
     * stay in step.
     */
    public static final String EL_ROLE_RULE = "RoleRule";
    public static final String EL_FIXED_ROLE = "FixedRole";
    public static final String EL_GROUP_RULE = "GroupRule";
    public static final String EL_USER_NAME_GENERATION_RULE = "UserNameGenerationRule";
    public static final String EL_USER_ACCOUNT_CONFIRMATION_RULE = "UserAccountConfirmationRule";
    public static final String EL_FIXED_GROUP = "FixedGroup";
    public static final String EL_CORKEYS = "CorrelationKeys";
    public static final String EL_EVENT_RESOURCE = "EventResource";
    public static final String EL_MERGE_ATTRIBUTES = "MergeAttributes";
    public static final String EL_DEFAULT_PASSWORD = "DefaultPassword";
    public static final String EL_FORM_REF = "FormRef";

    /**
     * Leaves every field at its Java default until setters are called, as main does.
     */
    public LoadConfig() {
        super((IDMObjectClass) null);
    }

    /**
     * Builds the config from an already parsed element. Parsing failures surface as
     * GarrefenException.
     */
    public LoadConfig(Element e)
    throws GarrefenException {
        // Parsing runs inside the constructor, so a failure means no instance is returned.
        super((IDMObjectClass) null);
        parseXml(e);
    }

    public LoadConfig(String xml)
    throws GarrefenException {
        super((IDMObjectClass) null);
        // This is the path main uses to rebuild a config from the text that toXml produced.
        parseXml(xml);
    }

    public Type getType() {
        return Type.LOAD_CONFIG;
    }

    /**
     * Appends to the list from the superclass only the references that are set. For example, with
     * just a role rule and a form set, two refs are added. The fixed role and group refs are not
     * appended here.
     */
    public ArrayList getReferences() {
        ArrayList refs = super.getReferences();
        if (_roleRule != null) {
            refs.add(_roleRule);
        }
        if (_groupRule != null) {
            refs.add(_groupRule);
        }
        if (_resource != null) {
            refs.add(_resource);
        }
        if (_userNameGenerationRule != null) {
            refs.add(_userNameGenerationRule);
        }
        if (_userAccountConfirmationRule != null) {
            refs.add(_userAccountConfirmationRule);
        }
        if (_form != null) {
            refs.add(_form);
        }
        return refs;
    }

    public String getInFile() {
        return _inFile;
    }

    public void setInFile(String s) {
        _inFile = s;
    }

    /**
     * Whatever stream was last set is returned as is; this class neither opens nor closes it.
     */
    public InputStream getInStream() {
        return _inStream;
    }

    public void setInStream(InputStream is) {
        _inStream = is;
    }

    public String getLogFile() {
        return _logFile;
    }

    public void setLogFile(String s) {
        _logFile = s;
    }

    public OutputStream getLogStream() {
        return _logStream;
    }

    public void setLogStream(OutputStream os) {
        _logStream = os;
    }

    public String getOutFile() {
        return _outFile;
    }

    public void setOutFile(String s) {
        _outFile = s;
    }

    public OutputStream getOutStream() {
        return _outStream;
    }

    public void setOutStream(OutputStream os) {
        _outStream = os;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String s) {
        _source = s;
    }

    public String getCorrelationKey() {
        return _correlationKey;
    }

    public void setCorrelationKey(String s) {
        _correlationKey = s;
    }

    public String getAccountPrefix() {
        return _accountPrefix;
    }

    public void setAccountPrefix(String s) {
        _accountPrefix = s;
    }

    public ObjectRef getRoleRef() {
        return _role;
    }

    public Role getRole()
    throws GarrefenException {
        // No null guard here, unlike getRoleRule, so an unset fixed role goes straight to resolve.
        return (Role)resolve(_role);
    }

    public void setRoleRef(ObjectRef ref) {
        _role = ref;
    }

    public void setRole(Role role) {
        // Replaces any earlier role reference, including one set by setRoleRef.
        _role = new ObjectRef(role);
    }

    public ObjectRef getRoleRuleRef() {
        return _roleRule;
    }

    public void setRoleRuleRef(ObjectRef ref) {
        _roleRule = ref;
    }

    public void setRoleRule(String name) {
        // Builds a RULE reference from the name alone with a null middle argument; nothing checks
        // that such a rule exists until getRoleRule resolves it.
        _roleRule = new ObjectRef(Type.RULE, null, name);
    }

    public void setRoleRule(Rule rule) {
        _roleRule = new ObjectRef(rule);
    }

    public Rule getRoleRule()
    throws GarrefenException {
        // Returns null without calling resolve when no role rule is set.
        return (_roleRule != null) ? (Rule)resolve(_roleRule) : null;
    }

    public ObjectRef getGroupRef() {
        return _group;
    }

    public ObjectGroup getGroup()
    throws GarrefenException {
        // Like getRole, this has no null guard; getGroupRule is the guarded counterpart.
        return (ObjectGroup)resolve(_group);
    }

    public void setGroupRef(ObjectRef ref) {
        _group = ref;
    }

    public void setGroup(ObjectGroup group) {
        _group = new ObjectRef(group);
    }

    public ObjectRef getGroupRuleRef() {
        return _groupRule;
    }

    public void setGroupRuleRef(ObjectRef ref) {
        _groupRule = ref;
    }

    public void setGroupRule(String name) {
        // Same pattern as setRoleRule(String): a name-only RULE reference, resolved later.
        _groupRule = new ObjectRef(Type.RULE, null, name);
    }

    public void setGroupRule(Rule rule) {
        _groupRule = new ObjectRef(rule);
    }

    public Rule getGroupRule()
    throws GarrefenException {
        return (_groupRule != null) ? (Rule)resolve(_groupRule) : null;
    }

    public Rule getCorrelationRule()
    throws GarrefenException {
        // The correlation rule methods share the user name generation rule field, so setting
        // either name changes what both getters return.
        return getUserNameGenerationRule();
    }

    public ObjectRef getCorrelationRuleRef() {
        return getUserNameGenerationRuleRef();
    }

    public void setCorrelationRuleRef(ObjectRef ref) {
        // Goes through the ObjectRef overload, so the reference is stored without being wrapped
        // again.
        setUserNameGenerationRule(ref);
    }

    public void setCorrelationRule(Rule rule) {
        setUserNameGenerationRule(rule);
    }

    public Rule getUserNameGenerationRule()
            throws GarrefenException {
        return (_userNameGenerationRule != null) ? (Rule)resolve(_userNameGenerationRule) 
            : null;
    }

    public ObjectRef getUserNameGenerationRuleRef() {
        return _userNameGenerationRule;
    }

    public void setUserNameGenerationRule(ObjectRef ref) {
        _userNameGenerationRule = ref;
    }

    public void setUserNameGenerationRule(Rule rule) {
        _userNameGenerationRule = new ObjectRef(rule);
    }

    public Rule getConfirmationRule()
    throws GarrefenException {
        // The confirmation rule methods are aliases for the user account confirmation rule field
        // and share its state.
        return getUserAccountConfirmationRule();
    }

    public ObjectRef getConfirmationRuleRef() {
        return getUserAccountConfirmationRuleRef();
    }

    public void setConfirmationRuleRef(ObjectRef ref) {
        setUserAccountConfirmationRule(ref);
    }

    public void setConfirmationRule(Rule rule) {
        setUserAccountConfirmationRule(rule);
    }

    public Rule getUserAccountConfirmationRule()
            throws GarrefenException {
        // As with the other rule getters, an unset reference gives null without calling resolve.
        return (_userAccountConfirmationRule != null) ? (Rule)resolve(_userAccountConfirmationRule) 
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

    public boolean getDoProvision() {
        return _doProvision;
    }

    public void setDoProvision(boolean b) {
        _doProvision = b;
    }

    public boolean getReProvision() {
        return _reProvision;
    }

    public void setReProvision(boolean b) {
        _reProvision = b;
    }

    public int getMaxErrors() {
        return _maxErrors;
    }

    public void setMaxErrors(int i) {
        _maxErrors = i;
    }
    
    public boolean isExternalUsers() {
        return _externalUsers;
    }
    
    public void setExternalUsers(boolean b) {
        _externalUsers = b;
    }
    
    public boolean isCorrelationRequired() {
        return _correlationRequired;
    }
    
    public void setCorrelationRequired(boolean b) {
        _correlationRequired = b;
    }
    
    public boolean isUpdateAttributes() {
        return _updateAttributes;
    }
    
    public void setUpdateAttributes(boolean b) {
        _updateAttributes = b;
    }
    
    public ArrayList getMergeAttributes() {
        // A fresh empty list is made on every call, but it is returned only when no merge list is
        // set. Anything added to that empty list is not kept.
        ArrayList emptyList = new ArrayList();
        if (_mergeAttributes == null) {
            return emptyList;
        }
        else {
            // Returns the stored list itself, so changes the caller makes to it change this config
            // and its next XML output.
            return _mergeAttributes;
        }
    }
    
    public void setMergeAttributes(ArrayList l) {
        // Accepts null, which getMergeAttributes then reports as an empty list.
        _mergeAttributes = l;
    }
    
    public boolean isUpdateGroups() {
        return _updateGroups;
    }
    
    public void setUpdateGroups(boolean b) {
        _updateGroups = b;
    }
    
    public boolean isUpdateRoles() {
        return _updateRoles;
    }
    
    public void setUpdateRoles(boolean b) {
        _updateRoles = b;
    }
    
    public boolean isIgnorePasswords() {
    	return _ignorePasswords;
    }
    
    public boolean isGeneratePasswords() {
    	return _generatePasswords;
    }

    /**
     * Returns the default password.
     * @return The default password (as Encrypted data already).
     */
    public EncryptedData getDefaultPassword() {
    	return _defaultPassword;
    }
    
    public boolean isIgnoreGroups() {
    	return _ignoreGroups;
    }
    
    public boolean isIgnoreRoles() {
    	return _ignoreRoles;
    }

    public void setIgnorePasswords(boolean bIgnorePasswords) {
    	this._ignorePasswords = bIgnorePasswords;
    }

    public void setGeneratePasswords(boolean bGeneratePasswords) {
    	this._generatePasswords = bGeneratePasswords;
    }

    /**
     * Takes data that is already an EncryptedData; this class does no encryption itself.
     */
    public void setDefaultPassword(EncryptedData defaultPassword) {
    	this._defaultPassword = defaultPassword;
    }

    public void setIgnoreRoles(boolean bIgnoreRoles) {
    	this._ignoreRoles = bIgnoreRoles;
    }
    
    public void setIgnoreGroups(boolean bIgnoreGroups) {
    	this._ignoreGroups = bIgnoreGroups;
    }

    public boolean isTestMode() {
    	return this._testMode;
    }
    
    public void setTestMode(boolean bTestMode) {
    	this._testMode = bTestMode;
    }
    
    public boolean isEventLoad() {
        // No setter exists, so code outside this package gets a true value here only by parsing
        // XML.
        return _eventLoad;
    }
    
    public ObjectRef getResourceRef() {
        return _resource;
    }
    
    public void setResourceRef(ObjectRef ref) {
        _resource = ref;
    }
    
    public Resource getResource()
    throws GarrefenException {
        // No null guard; an unset resource reference is passed to resolve as is.
        return (Resource)resolve(_resource);
    }
    
    public ObjectRef getFormRef() {
        return _form;
    }
    
    public void setFormRef(ObjectRef ref) {
        _form = ref;
    }
    
    public Form getForm() throws GarrefenException {
        Form form = null;
        // resolve can hand back any persistent object, so the two instanceof checks below decide
        // the result. For example, a Configuration whose extension is not a Form gives null.
        PersistentObject obj = resolve(_form);
        if (obj instanceof Configuration) {
            Object ext = ((Configuration)obj).getExtension();
            if (ext instanceof Form) {
                form = (Form)ext;
            }
        }
        return form;
    }

    protected void addSubclassAttributes(StringBuffer b) {
        // Every scalar field is passed to addAttribute, including the booleans and ints. The
        // matching parse calls in parseSubclassAttributes must use the same names for the round
        // trip in main to match.
        XmlUtil.addAttribute(b, ATT_INFILE, _inFile);
        XmlUtil.addAttribute(b, ATT_LOGFILE, _logFile);
        XmlUtil.addAttribute(b, ATT_OUTFILE, _outFile);
        XmlUtil.addAttribute(b, ATT_SOURCE, _source);
        XmlUtil.addAttribute(b, ATT_CORRELATION, _correlationKey);
        XmlUtil.addAttribute(b, ATT_PREFIX, _accountPrefix);
        XmlUtil.addAttribute(b, ATT_PROVISION, _doProvision);
        XmlUtil.addAttribute(b, ATT_REPROVISION, _reProvision);
        XmlUtil.addAttribute(b, ATT_EXTERNAL, _externalUsers);
        XmlUtil.addAttribute(b, ATT_IGNORE_PASSWORDS, _ignorePasswords);
        XmlUtil.addAttribute(b, ATT_GENERATE_PASSWORDS, _generatePasswords);
        XmlUtil.addAttribute(b, ATT_IGNORE_ROLES, _ignoreRoles);
        XmlUtil.addAttribute(b, ATT_IGNORE_GROUPS, _ignoreGroups);
        XmlUtil.addAttribute(b, ATT_CORRELATION_REQ, _correlationRequired);
        XmlUtil.addAttribute(b, ATT_UPDATE_ATTRIBUTES, _updateAttributes);
        XmlUtil.addAttribute(b, ATT_TEST, _testMode);
        XmlUtil.addAttribute(b, ATT_MAX_ERRORS, _maxErrors);
        XmlUtil.addAttribute(b, ATT_UPDATE_GROUPS, _updateGroups);
        XmlUtil.addAttribute(b, ATT_UPDATE_ROLES, _updateRoles);
        // _eventLoad is written here even though only parsing can change it, so a parsed true
        // value survives re-serialization.
        XmlUtil.addAttribute(b, ATT_EVENT, _eventLoad);
        XmlUtil.addAttribute(b, ATT_ESTIMATED_ACCOUNTS, _estimatedAccounts);
    }

    protected void addSubclassElements(StringBuffer b) {
        // Each reference is written at indent 2 under its own element name, and only when set.
        // parseSubclassElements maps each name back to the same field.
        if (_roleRule != null) {
            _roleRule.toXml(b, 2, EL_ROLE_RULE);
        }
        if (_role != null) {
            _role.toXml(b, 2, EL_FIXED_ROLE);
        }
        if (_groupRule != null) {
            _groupRule.toXml(b, 2, EL_GROUP_RULE);
        }
        if (_userNameGenerationRule != null) {
            _userNameGenerationRule.toXml(b, 2, EL_USER_NAME_GENERATION_RULE);
        }
        if (_userAccountConfirmationRule != null) {
            _userAccountConfirmationRule.toXml(b, 2, EL_USER_ACCOUNT_CONFIRMATION_RULE);
        }
        if (_group != null) {
            _group.toXml(b, 2, EL_FIXED_GROUP);
        }
        if (_resource != null) {
            _resource.toXml(b, 2, EL_EVENT_RESOURCE);
        }
        // An empty list is skipped, so after a round trip the field is null rather than empty.
        // getMergeAttributes returns an empty list in both cases.
        if ((_mergeAttributes != null) && (_mergeAttributes.size() > 0)) {
            XmlObjectFactory.toXml(b, 2, EL_MERGE_ATTRIBUTES, _mergeAttributes);
        }
        if(_form != null) {
            _form.toXml(b, 2, EL_FORM_REF);
        }
        //Only include default password if not null
        if (_defaultPassword != null) {
        	// The default password is wrapped in its own element, with the EncryptedData content
        	// nested one level deeper at indent 4. parseSubclassElements reads that first child
        	// element back.
        	XmlUtil.addStartTag(b, 2, EL_DEFAULT_PASSWORD, true);
        	//Dump default password
        	_defaultPassword.toXml(b,4);
        	XmlUtil.addEndTag(b, 2, EL_DEFAULT_PASSWORD);
        }
    }

    protected void parseSubclassAttributes(Element e)
    throws GarrefenException {
        // A null element leaves every field unchanged instead of failing.
        if (e != null) {
            _inFile = XmlUtil.getAttribute(e, ATT_INFILE);
            _outFile = XmlUtil.getAttribute(e, ATT_OUTFILE);
            _logFile = XmlUtil.getAttribute(e, ATT_LOGFILE);
            _source = XmlUtil.getAttribute(e, ATT_SOURCE);
            _correlationKey = XmlUtil.getAttribute(e, ATT_CORRELATION);
            _accountPrefix = XmlUtil.getAttribute(e, ATT_PREFIX);
            // Each boolean is reassigned from its attribute, so parsing into an existing instance
            // overwrites values set earlier by setters.
            _doProvision = XmlUtil.getBooleanAttribute(e, ATT_PROVISION);
            _reProvision = XmlUtil.getBooleanAttribute(e, ATT_REPROVISION);
            _externalUsers = XmlUtil.getBooleanAttribute(e, ATT_EXTERNAL);
            _ignorePasswords = XmlUtil.getBooleanAttribute(e, ATT_IGNORE_PASSWORDS);
            _generatePasswords = XmlUtil.getBooleanAttribute(e, ATT_GENERATE_PASSWORDS);
            _ignoreRoles = XmlUtil.getBooleanAttribute(e, ATT_IGNORE_ROLES);
            _ignoreGroups = XmlUtil.getBooleanAttribute(e, ATT_IGNORE_GROUPS);
            _correlationRequired = XmlUtil.getBooleanAttribute(e, 
                                                                ATT_CORRELATION_REQ);
            _testMode = XmlUtil.getBooleanAttribute(e, ATT_TEST);
            _maxErrors = XmlUtil.getIntAttribute(e, ATT_MAX_ERRORS);
            _updateGroups = XmlUtil.getBooleanAttribute(e, ATT_UPDATE_GROUPS);
            _updateRoles = XmlUtil.getBooleanAttribute(e, ATT_UPDATE_ROLES);
            // If updateAttributes parses true, the updateExisting attribute is not read. If it
            // parses false, updateExisting decides: updateAttributes false with updateExisting
            // true ends with the field true.
            _updateAttributes = XmlUtil.getBooleanAttribute(e, ATT_UPDATE_ATTRIBUTES);
            
            // if updateAttributes is not set, then check for
            // ATT_UPDATE_EXISTING
            if ( !_updateAttributes )
                _updateAttributes = XmlUtil.getBooleanAttribute( e, ATT_UPDATE_EXISTING );
            //Parse estimated number of accounts to load
            this._estimatedAccounts = XmlUtil.getIntAttribute(e, ATT_ESTIMATED_ACCOUNTS);
            // eventLoad is read last, after the estimated account count; order does not matter
            // here since each attribute sets its own field.
            _eventLoad = XmlUtil.getBooleanAttribute(e, ATT_EVENT);
        }
    }

    protected void parseSubclassElements(Element e)
    throws GarrefenException {
        // A null element leaves every reference and list unchanged.
        if (e != null) {
            // Walks the direct child elements in document order. If a tag repeats, the later
            // element overwrites the earlier value.
            for (Element child = XmlUtil.getChildElement(e); child != null;
            child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(EL_ROLE_RULE)) {
                    // parseXmlWrapper reads the reference held in the wrapper element, mirroring
                    // how toXml wrote it under that wrapper name.
                    _roleRule = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_GROUP_RULE)) {
                    _groupRule = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_USER_NAME_GENERATION_RULE)) {
                    _userNameGenerationRule = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_USER_ACCOUNT_CONFIRMATION_RULE)) {
                    _userAccountConfirmationRule = 
                    ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_FIXED_ROLE)) {
                    _role = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_FIXED_GROUP)) {
                    _group = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_EVENT_RESOURCE)) {
                    _resource = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_FORM_REF)) {
                    _form = ObjectRef.parseXmlWrapper(child);
                }
                //Get the default password
                else if (tag.equals(EL_DEFAULT_PASSWORD)) {
                	// Only the first child element is used; a DefaultPassword element with no
                	// child leaves _defaultPassword as it was.
                	Element ede = XmlUtil.getChildElement(child);
                	if (ede != null) {
                		_defaultPassword = new EncryptedData(ede);
                	}
                }
                else if (tag.equals(EL_MERGE_ATTRIBUTES)) {
                    // The list is built from the first child element by XmlObjectFactory, the same
                    // factory addSubclassElements used to write it.
                    Element list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        Object mergeAttrs = XmlObjectFactory.create(list);
                        if (mergeAttrs instanceof ArrayList) {
                            _mergeAttributes = (ArrayList)mergeAttrs;
                        }
                        else {
                            // A result that is not an ArrayList is stored as a one-item list of
                            // its string form. For example, a single string value "email" becomes
                            // the list ["email"].
                            _mergeAttributes = new ArrayList();
                            _mergeAttributes.add(mergeAttrs.toString());
                        }
                    }
                }
                else {
                    // Any tag not named above goes to parseCommonElement, so shared
                    // PersistentObject elements are handled there instead of being dropped.
                    parseCommonElement(child);
                }
            }
        }
    }

    /**
     * Test program.
     */
    public static void main(String[] args) throws Exception {
        // Fills most fields, serializes, parses the text back, serializes again and throws if the
        // two strings differ. Rule, resource and form references and eventLoad are not set, so
        // their paths go untested here.
        LoadConfig lc = new LoadConfig();
        lc.setName("test");
        lc.setInFile("in.file");
        lc.setLogFile("log.file");
        lc.setOutFile("out.file");
        lc.setSource("the.source");
        lc.setCorrelationKey("correlation.key");
        lc.setAccountPrefix("account.prefix");
        lc.setRoleRef(new ObjectRef(Type.ROLE, "Garrefen"));
        lc.setGroupRef(new ObjectRef(Type.OBJECT_GROUP, "Garrefen"));
        lc.setDoProvision(true);
        lc.setReProvision(true);
        lc.setMaxErrors(2);
        lc.setExternalUsers(true);
        lc.setCorrelationRequired(true);
        lc.setUpdateAttributes(true);
        // The cast assumes commaDelimitedStringToList returns an ArrayList; here it supplies the
        // two merge attribute names.
        lc.setMergeAttributes((ArrayList)Util.commaDelimitedStringToList("accountId,email"));
        lc.setUpdateGroups(true);
        lc.setUpdateRoles(true);
        
        lc.setIgnoreGroups(true);
        lc.setIgnorePasswords(true);
        lc.setIgnoreRoles(true);
        lc.setGeneratePasswords(true);
        
        // Gives the round trip a non-null default password, which exercises the nested
        // DefaultPassword element.
        lc.setDefaultPassword(new EncryptedData("ted"));
        
        lc.setTestMode(true);
        
        String lcXml = lc.toXml();
        Util.println("lcXml=" + lcXml);
        LoadConfig lc2 = new LoadConfig(lcXml);
        String lc2Xml = lc2.toXml();
        Util.println("lc2Xml=" + lc2Xml);
        // The check is plain string equality, so any field that is written but not read back, or
        // read into a different field, makes the second text differ and raises the exception.
        if (!lcXml.equals(lc2Xml)) {
            String msg = "XML Roundtrip failed";
            throw new Exception(msg);
        }
    }

}
