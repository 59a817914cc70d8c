package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * User principal. Inbuilt attributes and state flags are stored as XML attributes; roles, refs,
 * histories and extended attributes are stored as child elements.
 */
public class WSUser extends Principal {

    private static final Trace TRACE =
            TraceManager.getTrace("com.garrefen.object.WSUser");
    
    /**
     * Holds both inbuilt and extended attributes, keyed by name.
     */
    private transient WSAttributes _attributes = new WSAttributes();

    /**
     * Objects in this list are of class RoleInfo.
     */
    private transient List<RoleInfo> _roleInfos;

    private List _policies; // List of ObjectRef

    private List _privateServices; // List of ObjectRef

    List _exclusions; // List of ObjectRef

    private Date _passwordExpiry;

    private Date _passwordExpiryWarning;

    private List _resetHistory;

    /**
     * The resource object for each account in this WSUser.
     */
    private transient ResourceInfo _resourceInfo[];

    /**
     * The resource identity for each account in this WSUser.
     */
    private transient ResourceIdentity _resourceIdentities[];

    private String _correlationKey;

    /**
     * Written and read as the "external" XML attribute.
     */
    boolean _external;

    transient Answer[] _answers;

    private boolean _passwordChanged = false;

    /**
     * Password history entries.
     */
    private List _passwordHistory;

    /**
     * XML serializable keychain of the user's private keys.
     * 
     * If this field is null, then a keychain does not exist.
     */
    private transient Keychain _keychain;

    private boolean _disabled;

    private boolean _locked;

    private Date _lockExpiry;

    private boolean _questionLocked;

    private Date _questionLockExpiry;

    private int _failedPasswordLoginAttemptsCount = 0;

    private int _failedPasswordLoginAttemptsSinceLastGoodLogin = 0;

    private int _failedQuestionLoginAttemptsCount = 0;

    private int _failedQuestionLoginAttemptsSinceLastGoodLogin = 0;

    private List _loggedIn;
    
    /**
     * Indicates that the WSUser.ACCOUNT_ID attribute value for this user is null.
     */
    private boolean _nullAccountId;

    /**
     * Milliseconds since the epoch; zero means never set.
     */
    long _lastPasswordUpdate; // ms since the epoch

    // Group refs that have been expanded into Administrator.
    List _expandedAdminGroupRefs = null;

    // This is a list of ObjectRef's which represent the groups that have been
    // expanded into the controlled object groups of this WSUser.
    List _expandedControlledObjectGroupRefs = null;

    Date _lastAuditorScan;

    List _auditPolicies;

    /**
     * A reference to the IdmManager of this user.
     */
    transient ObjectRef _idmManager;

    /**
     * Reference to another user's account to forward tasks
     * that are assigned to the account.
     */
    transient ObjectRef _forwardAdmin;

    /**
     * This is Map that tracks the personal delegation of work items specific
     * to this user. If this field is null, there are no work item delegates
     * for the user.
     * 
     * The value in the map is a Delegate object.
     */
    Map _workItemDelegates;
    
    /**
     * <p>
     * List containing history of delegated work items performed by this user.
     * Each element is a {@link Delegate}.
     * </p>
     * 
     * <p>
     * If this list is <code>null</code>, then there is no delegation history
     * for this user.
     * </p>
     */
    List _workItemDelegateHistory;
    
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
                    EncryptedData encrypted = new EncryptedData(decrypted);
                    attrValues.set(x, Syntax.ENCRYPTED, encrypted);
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

}
