/*
 * Holds one recorded compliance violation: references to the audit policy, rule, remediator, user
 * and resources, plus state, dates, count, severity, priority, tracking ids and a map of extended
 * results. The XML hooks write these as attributes and child elements and read them back, and the
 * Element constructor fills a new instance through the inherited parseXml. getAttributeValues
 * answers lookups by attribute name. It folds each *_REF alias into the matching id attribute and
 * hands names it does not know to the superclass. Severity and priority are clamped only when set
 * through their setters, and the violation state falls back to PENDING whenever it is read while
 * unset.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A recorded violation of a compliance audit policy.
 */
public class ComplianceViolation extends PersistentObject {

    
    //////////////////////////////////////////////////////////////////////
    //
    // Class Members
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String code_id =
            "$Id: ComplianceViolation.java,v 1.26 2008/11/05 21:58:49 devuser Exp $";
    
    /**
     * Class name that the Trace instance is looked up under, so trace output from this class is
     * grouped under it.
     */
    private static final String CLASS = "com.garrefen.object.ComplianceViolation";
    private static final Trace TRACE =
            TraceManager.getTrace(CLASS);

    /**
     * State names for _violationState; getViolationState fills in PENDING when no state has been
     * set.
     */
    public static final String PENDING = "PENDING";
    public static final String REMEDIATED = "REMEDIATED";
    public static final String MITIGATED = "MITIGATED";
    public static final String EXEMPTED = "EXEMPTED";
    public static final String RECURRING = "RECURRING";
    public static final String PRIORITIZE = "PRIORITIZE";

    //////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////

    String _comment;
    /**
     * Each reference is written as its own child element by addSubclassElements, and
     * getAttributeValues exposes only its id.
     */
    ObjectRef _policy;
    ObjectRef _rule;
    ObjectRef _remediator;
    Date _expirationDate;
    Date _remediationDate;
    String _violationState;
    /**
     * Only a count above zero is written to XML or returned from getAttributeValues; zero and
     * negatives are treated as absent.
     */
    int _violationCount;
    String _description;
    ObjectRef _userRef;
    /**
     * List of ObjectRef; the first entry is what getResourceRef and the RESOURCE_ID attribute
     * report.
     */
    List _resourceRefs;
    /**
     * Serialized through XmlObjectFactory under an extendedResults element and read back from its
     * nested Map element.
     */
    private Map _extendedResults;
    String _trackingId;
    String _userEntitlementId;
    /**
     * Default of 3 stays in place unless a setter or an XML severity/priority attribute replaces
     * it.
     */
    int _severity = 3;
    int _priority = 3;
    /**
     * Public, non-final instance fields, so setSeverity and setPriority clamp against whatever
     * values these hold at the time of the call.
     */
    public int SEVERITY_MIN = 1;
    public int SEVERITY_MAX = 100;
    public int PRIORITY_MIN = 1;
    public int PRIORITY_MAX = 100;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Public Methods
    //
    //////////////////////////////////////////////////////////////////////

    public ComplianceViolation() {
        // No object class is given to the base; getPrimaryObjectClass looks one up from the schema
        // by name.
        super((IDMObjectClass) null);
    }

    /**
     * Builds the violation from an XML element by running the inherited parseXml, which reaches
     * the parse hooks below.
     */
    public ComplianceViolation(Element o) throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(o);
    }

    public Type getType() {
        return Type.COMPLIANCE_VIOLATION;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String s) {
        _comment = s;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public ObjectRef getResourceRef() {
        // Returns null both when no list exists and when the list is empty, so callers get one
        // null check for either case.
        return ((_resourceRefs != null) && (_resourceRefs.size() >= 1)) ? ((ObjectRef)_resourceRefs.get(0)) : null;
    }

    public List getResourceRefs() {
        return _resourceRefs;
    }

    /**
     * Appends rather than replaces: the list is created on first use, and a ref already contained
     * (by equals) is not added twice.
     */
    public void setResourceRef(ObjectRef ref) {
        if (_resourceRefs == null) {
            _resourceRefs = new ArrayList();
        }
        if (!_resourceRefs.contains(ref)) {
            _resourceRefs.add(ref);
        }
    }

    /**
     * Stores the given list itself and does no duplicate check; passing null clears all resource
     * refs.
     */
    public void setResourceRefs(List refs) {
        _resourceRefs = refs;
    }

    public ObjectRef getUserRef() {
        return _userRef;
    }

    public void setUserRef(ObjectRef ref) {
        _userRef = ref;
    }

    public String getViolationState() {
        // Writes PENDING into the field on first read, so this getter never returns null and the
        // ViolationState element is always serialized.
        if (_violationState == null) {
            _violationState = PENDING;
        }
        return _violationState;
    }

    public void setViolationState(String violationState) {
        _violationState = violationState;
    }

    public ObjectRef getRemediatorRef() {
        return _remediator;
    }

    public void setRemediatorRef(ObjectRef ref) {
        _remediator = ref;
    }

    public ObjectRef getAuditPolicyRef() {
        return _policy;
    }

    public void setAuditPolicyRef(ObjectRef ref) {
        _policy = ref;
    }

    public Date getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(Date expiration) {
        _expirationDate = expiration;
    }

    public Date getRemediationDate() {
        return _remediationDate;
    }

    public void setRemediationDate(Date remediationDate) {
        _remediationDate = remediationDate;
    }

    public ObjectRef getRuleRef() {
        return _rule;
    }

    public void setRuleRef(ObjectRef ref) {
        _rule = ref;
    }

    public int getViolationCount() {
        return _violationCount;
    }

    public void setViolationCount(int count) {
        _violationCount = count;
    }

    public Map getExtendedResults() {
        return _extendedResults;
    }

    /**
     * Null either when no results map is set or when the key is absent from it.
     */
    public Object getExtendedResult(String key) {
        if (_extendedResults != null) {
            return _extendedResults.get(key);
        }
        return null;
    }

    public void setTrackingId(String id) {
        _trackingId = id;
    }

    public String getTrackingId() {
        return _trackingId;
    }

    public void setUserEntitlementId(String id) {
        _userEntitlementId = id;
    }
    
    public String getUserEntitlementId() {
        return _userEntitlementId;
    }

    public void setExtendedResults(Map results) {
        _extendedResults = results;
    }

    public int getSeverity() {
        return _severity;
    }

    /**
     * Clamps into SEVERITY_MIN..SEVERITY_MAX: with the defaults 1..100, an input of 0 stores 1,
     * 250 stores 100, and 50 is kept.
     */
    public void setSeverity(int s) {
        if (s < SEVERITY_MIN) {
            s = SEVERITY_MIN;
        }
        if (s > SEVERITY_MAX) {
            s = SEVERITY_MAX;
        }
        _severity = s;
    }

    public int getPriority() {
        return _priority;
    }

    /**
     * Same clamping as setSeverity, against PRIORITY_MIN..PRIORITY_MAX; for example -5 stores 1.
     */
    public void setPriority(int p) {
        if (p < PRIORITY_MIN) {
            p = PRIORITY_MIN;
        }
        if (p > PRIORITY_MAX) {
            p = PRIORITY_MAX;
        }
        _priority = p;
    }

    /**
     * Walks the attribute entries and resolves each ObjectRef value in place through the inherited
     * resolve. setValue writes the same ref object back, and a ref that fails to resolve is left
     * as it was.
     */
    private void resolveObjectRefs(GenericObject attrs) {
        if (attrs != null) {
            Iterator it = attrs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Object value = entry.getValue();
                if (value instanceof ObjectRef) {
                    try {
                        resolve((ObjectRef)value);
                        entry.setValue(value);
                    }
                    catch (GarrefenException ex) {
                        // Ignore unresolvable object refs.
                    }
                }
            }
        }
    }

    /**
     * Starts from the superclass list, adds the user, state and policy attributes shared with the
     * summary list, then adds the violation-specific ones.
     */
    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        listQueryableSummaryAttributes(qattrs);
        qattrs.add(Attribute.RULE_ID);
        qattrs.add(Attribute.RESOURCE_ID);
        qattrs.add(Attribute.REMEDIATOR_ID);
        qattrs.add(Attribute.VIOLATION_COUNT);
        qattrs.add(Attribute.EXTENDED_RESULTS);
        qattrs.add(Attribute.TRACKINGID);
        qattrs.add(Attribute.USER_ENTITLEMENT_ID);
        qattrs.add(Attribute.RESOURCE_ID_LIST);
        qattrs.add(Attribute.SEVERITY);
        qattrs.add(Attribute.PRIORITY);
        return qattrs;
    }

    
    /**
     * Summary attributes are the superclass set plus user id, violation state and audit policy id.
     */
    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        listQueryableSummaryAttributes(sattrs);
        return sattrs;
    }

    /**
     * A null list is left alone, so a superclass that returns null yields null here.
     */
    private void listQueryableSummaryAttributes(List attrs) {
        if (attrs != null) {
            attrs.add(Attribute.USERID);
            attrs.add(Attribute.VIOLATION_STATE);
            attrs.add(Attribute.AUDIT_POLICY_ID);
        }
    }

    /**
     * Maps an attribute name to a WSAttribute built from this violation's fields. It returns null
     * when the name is null, or when the matching field is unset and the branch requires a value.
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;

        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            // RULE_ID and RULE_REF both answer with the rule's id under RULE_ID; the same aliasing
            // applies to user, remediator, policy and entitlement below.
            if (Attribute.RULE_ID.equals(attr) ||
                Attribute.RULE_REF.equals(attr)) {
                ObjectRef ruleRef = getRuleRef();
                if (ruleRef != null) {
                    wsa = new WSAttribute(Attribute.RULE_ID, ruleRef.getId());
                }
            } else if (Attribute.USERID.equals(attr) ||
                       Attribute.USER_REF.equals(attr)) {
                ObjectRef userRef = getUserRef();
                if (userRef != null) {
                    wsa = new WSAttribute(Attribute.USERID, userRef.getId());
                }
            } else if (Attribute.RESOURCE_ID.equals(attr)) {
                // Reports only the first resource ref; RESOURCE_ID_LIST gives all of them.
                ObjectRef resourceRef = getResourceRef();
                if (resourceRef != null) {
                    wsa = new WSAttribute(Attribute.RESOURCE_ID, resourceRef.getId());
                }
            } else if (Attribute.RESOURCE_ID_LIST.equals(attr) ||
                       Attribute.RESOURCE_REF.equals(attr)) {
                // A non-null but empty list still yields an attribute whose value is an empty id
                // list.
                List resourceRefs = getResourceRefs();
                if (resourceRefs != null) {
                    List idList = new ArrayList();
                    for (int i = 0; i < resourceRefs.size(); i++) {
                        ObjectRef ref = (ObjectRef)resourceRefs.get(i);
                        idList.add(ref.getId());
                    }
                    wsa = new WSAttribute(Attribute.RESOURCE_ID_LIST, idList);
                }
            } else if (Attribute.REMEDIATOR_ID.equals(attr) ||
                       Attribute.REMEDIATOR_REF.equals(attr)) {
                ObjectRef remediator = getRemediatorRef();
                if (remediator != null) {
                    wsa = new WSAttribute(Attribute.REMEDIATOR_ID, remediator.getId());
                }
            } else if (Attribute.VIOLATION_COUNT.equals(attr)) {
                int vc = getViolationCount();
                if (vc > 0) {
                    wsa = new WSAttribute(Attribute.VIOLATION_COUNT, Long.toString(vc));
                }
            } else if (Attribute.VIOLATION_STATE.equals(attr)) {
                // getViolationState defaults to PENDING, so when no state has been set this branch
                // reports PENDING.
                String state = getViolationState();
                if (Util.length(state) > 0) {
                    wsa = new WSAttribute(Attribute.VIOLATION_STATE, state);
                }
            } else if (Attribute.AUDIT_POLICY_ID.equals(attr) ||
                       Attribute.AUDIT_POLICY_REF.equals(attr)) {
                ObjectRef policy = getAuditPolicyRef();
                if (policy != null) {
                    wsa = new WSAttribute(Attribute.AUDIT_POLICY_ID, policy.getId());
                }
            } else if (Attribute.EXTENDED_RESULTS.equals(attr)) {
                Map xresults = getExtendedResults();
                if (xresults != null) {
                    wsa = new WSAttribute(Attribute.EXTENDED_RESULTS, xresults);
                }
            } else if (Attribute.TRACKINGID.equals(attr)) {
                if (_trackingId != null) {
                    wsa = new WSAttribute(Attribute.TRACKINGID, _trackingId);
                }
            } else if (Attribute.USER_ENTITLEMENT_ID.equals(attr) ||
                       Attribute.USER_ENTITLEMENT_REF.equals(attr)) {
                if (_userEntitlementId != null) {
                    wsa = new WSAttribute(Attribute.USER_ENTITLEMENT_ID, _userEntitlementId);
                }
            } else if (Attribute.SEVERITY.equals(attr)) {
                // Severity and priority are always reported, falling back to the default 3 when
                // never set.
                wsa = new WSAttribute(Attribute.SEVERITY, Integer.toString(_severity));
            } else if (Attribute.PRIORITY.equals(attr)) {
                wsa = new WSAttribute(Attribute.PRIORITY, Integer.toString(_priority));
            } else if (Attribute.EXPIRATION_DATE.equals(attr)) {
                if (getExpirationDate() != null) {
                    // Dates are exposed as canonical date strings here, while the XML form writes
                    // them as milliseconds.
                    wsa = new WSAttribute(Attribute.EXPIRATION_DATE, Util.getCanonicalDateString(getExpirationDate()));
                }
            } else if (Attribute.REMEDIATION_DATE.equals(attr)) {
                if (getRemediationDate() != null) {
                    wsa = new WSAttribute(Attribute.REMEDIATION_DATE, Util.getCanonicalDateString(getRemediationDate()));
                }
            } else if (Attribute.DESCRIPTION.equals(attr)) {
                  // Unlike the branches above, description and comment produce an attribute even
                  // when the value is null.
                  wsa = new WSAttribute(Attribute.DESCRIPTION, getDescription());
              } else if (Attribute.COMMENT.equals(attr)) {
                  wsa = new WSAttribute(Attribute.COMMENT, getComment());
              } else {
                  // Any name not handled above, including common persistent attributes, is
                  // answered by the superclass.
                  wsa = super.getAttributeValues(attrName);
              }
        }
        TRACE.exit2(METHOD, wsa);
        return wsa;
    } // getAttributeValues(String)

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////
    
    private String EL_COMMENTS = "Comments";
    /**
     * XML child element names; parseSubclassElements matches these exact strings, so renaming one
     * breaks reading of existing documents.
     */
    private String EL_VIOLATION_STATE = "ViolationState";
    private String EL_DESCRIPTION = "Description";
    private String EL_REMEDIATOR_REF = "RemediatorRef";
    private String EL_RULE_REF = "RuleRef";
    private String EL_AUDIT_POLICY_REF = "AuditPolicyRef";
    private String EL_RESOURCE_REF = "ResourceRef";
    private String EL_USER_REF = "UserRef";
    private String EL_EXTENDED_RESULTS = "extendedResults";
    
    /**
     * XML attribute names on the object's own element, shared by the write and parse hooks.
     */
    private String ATT_REMEDIATION_DATE = "remediationDate";
    private String ATT_EXPIRATION = "expirationDate";
    private String ATT_VIOLATION_COUNT = "violationCount";
    private String ATT_SEVERITY = "severity";
    private String ATT_PRIORITY = "priority";
    

    /**
     * Writes scalar fields as XML attributes; absent dates and ids are skipped. Severity and
     * priority are always written, so for example the defaults produce severity="3" and
     * priority="3".
     */
    protected void addSubclassAttributes(StringBuffer b) {
        if (_expirationDate != null) {
            // Dates are written as milliseconds.
            XmlUtil.addAttribute(b, ATT_EXPIRATION, Util.dateToString(_expirationDate, "DateToMillis"));
        }
        if (_remediationDate != null) {
            XmlUtil.addAttribute(b, ATT_REMEDIATION_DATE, Util.dateToString(_remediationDate, "DateToMillis"));
        }
        if (_trackingId != null) {
            Attribute.addAttribute(b, Attribute.TRACKINGID, _trackingId);
        }
        if (_userEntitlementId != null) {
            Attribute.addAttribute(b, Attribute.USER_ENTITLEMENT_ID, _userEntitlementId);
        }
        if (_violationCount > 0) {
            XmlUtil.addAttribute(b, ATT_VIOLATION_COUNT, Util.itoa(_violationCount));
        }
        XmlUtil.addAttribute(b, ATT_SEVERITY, Util.itoa(_severity));
        XmlUtil.addAttribute(b, ATT_PRIORITY, Util.itoa(_priority));
    }

    /**
     * Emits child elements at indent 2 in a fixed order: comments, description, the single refs,
     * resource list, state, then extended results.
     */
    protected void addSubclassElements(StringBuffer b) {
        if (_comment != null) {
            XmlUtil.addStartTag(b, 2, EL_COMMENTS, false);
            XmlUtil.addContent(b, _comment);
            XmlUtil.addEndTag(b, 0, EL_COMMENTS);
        }
            
        if (_description != null) {
            XmlUtil.addStartTag(b, 2, EL_DESCRIPTION, false);
            XmlUtil.addContent(b, _description);
            XmlUtil.addEndTag(b, 0, EL_DESCRIPTION);
        }

        if (_rule != null) {
            _rule.toXml(b, 2, EL_RULE_REF);
        }
        if (_remediator != null) {
            _remediator.toXml(b, 2, EL_REMEDIATOR_REF);
        }
        if (_policy != null) {
            _policy.toXml(b, 2, EL_AUDIT_POLICY_REF);
        }
        if (_userRef != null) {
            _userRef.toXml(b, 2, EL_USER_REF);
        }
        if (_resourceRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_RESOURCE_REF, _resourceRefs);
        }

        // Always true because the getter defaults to PENDING, so every serialized violation
        // carries a ViolationState element.
        if (getViolationState() != null) {
            XmlUtil.addStartTag(b, 2, EL_VIOLATION_STATE, false);
            XmlUtil.addContent(b, getViolationState());
            XmlUtil.addEndTag(b, 0, EL_VIOLATION_STATE);
        }

        if (_extendedResults != null) {
            // The map contents are nested one level deeper, at indent 4, inside the
            // extendedResults element.
            XmlUtil.addStartTag(b, 2, EL_EXTENDED_RESULTS, true);
            XmlObjectFactory.toXml(b, 4, _extendedResults);
            XmlUtil.addEndTag(b, 2, EL_EXTENDED_RESULTS);
        }
    }

    
    /**
     * Reads the scalar attributes back. A date string that fails to parse is silently ignored and
     * leaves the current field value in place.
     */
    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        String expiration = XmlUtil.getAttribute(e, ATT_EXPIRATION);
        if (expiration != null) {
            try {
                Date date = Util.stringToDate(expiration);
                _expirationDate = date;
            }
            catch (Exception de) {}
        }

        String remediationDate = XmlUtil.getAttribute(e, ATT_REMEDIATION_DATE);
        if (remediationDate != null) {
            try {
                Date date = Util.stringToDate(remediationDate);
                _remediationDate = date;
            }
            catch (Exception de) {}
        }
        // Read unconditionally, so any earlier count is replaced by whatever getIntAttribute
        // yields for this element.
        _violationCount = XmlUtil.getIntAttribute(e, ATT_VIOLATION_COUNT);
        _trackingId = Attribute.getAttribute(e, Attribute.TRACKINGID);
        _userEntitlementId = Attribute.getAttribute(e, Attribute.USER_ENTITLEMENT_ID);
        // Priority and severity are only overwritten when present, keeping the default 3
        // otherwise. They are assigned directly, without the setters' clamping.
        if (XmlUtil.getAttribute(e, ATT_PRIORITY) != null) {
            _priority = XmlUtil.getIntAttribute(e, ATT_PRIORITY);
        }
        if (XmlUtil.getAttribute(e, ATT_SEVERITY) != null) {
            _severity = XmlUtil.getIntAttribute(e, ATT_SEVERITY);
        }
    }


    /**
     * Dispatches each element child by tag name; text and other non-element nodes are skipped, and
     * unknown tags go to parseCommonElement.
     */
    protected void parseSubclassElements(Element e) throws GarrefenException {
        if (e == null) {
            return;
        }

        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)node;
                String tag = child.getTagName();

                if (tag.equals(EL_COMMENTS)) {
                    _comment = XmlUtil.getContent(child);
                } 
                else if (tag.equals(EL_DESCRIPTION)) {
                    _description = XmlUtil.getContent(child);
                }
                else if (tag.equals(EL_REMEDIATOR_REF)) {
                    _remediator = ObjectRef.parseXmlWrapper(child);
                } 
                else if (tag.equals(EL_RULE_REF)) {
                    _rule = ObjectRef.parseXmlWrapper(child);
                } 
                else if (tag.equals(EL_VIOLATION_STATE)) {
                    _violationState = XmlUtil.getContent(child);
                }
                else if (tag.equals(EL_USER_REF)) {
                    _userRef = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_RESOURCE_REF)) {
                    // First tries the list form; if that throws for any reason, the element is
                    // read as a single wrapped ref and appended through setResourceRef.
                    try {
                        setResourceRefs(ObjectRef.parseXmlList(child));
                    }
                    catch (Exception ex) {
                        setResourceRef(ObjectRef.parseXmlWrapper(child));
                    }
                }
                else if (tag.equals(EL_EXTENDED_RESULTS)) {
                    // Extended results are taken from the nested Map element; if there is none,
                    // the field keeps its prior value.
                    Element ref = XmlUtil.findElement(child,"Map");                
                    if (ref != null) {
                        _extendedResults = (HashMap)XmlObjectFactory.create(ref);
                    }
                } 
                else if (tag.equals(EL_AUDIT_POLICY_REF)) {
                    _policy = ObjectRef.parseXmlWrapper(child);
                }
                else {                    
                    parseCommonElement(child);
                }
            }
        }
    } // parseSubclassElements(Element)


    /**
     * Double dispatch: lets a visitor run its violation-specific handler on this object.
     */
    public void visit(Visitor v) throws GarrefenException {
        v.visitComplianceViolation(this);
    }

	/**
	 * Resolves the schema object class by the fixed name ComplianceViolation on each call.
	 */
	public IDMObjectClass getPrimaryObjectClass() {
		return IDMSchema.getObjectClass("ComplianceViolation");
	}    
    
}
