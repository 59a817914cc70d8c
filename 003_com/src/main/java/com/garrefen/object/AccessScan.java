package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an Access Scan.
 */
public class AccessScan extends PersistentObject {
    public static final String code_id = "$Id: AccessScan.java,v 1.29 2008/11/05 21:58:49 builder Exp $";

    /**
     * Class name passed to TraceManager; getAttributeValues traces its entry and exit under it.
     */
    private static final String CLASS = "com.garrefen.object.AccessScan";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private String _description;
    private ObjectRef _approvalWorkflowRef;
    private ObjectRef _reviewProcessOwnerRef;

    // Review Data Section
    private List _auditPolicies;
    /**
     * While this is null, addSubclassElements writes no UserScope element. The recursive flag and
     * the scope refs are then left out of the XML too.
     */
    private String _userScopeType;
    private boolean _userScopeRecursive;
    private List _userScopeObjectRefs;

    // Reviewer Configuration
    private ObjectRef _requiresReviewRuleRef;
    private ObjectRef _attestorRuleRef;
    private ObjectRef _remediatorRuleRef;
    private ObjectRef _attestorEscalationRuleRef;
    /**
     * Escalation timeout and count are always serialized, including the default 0.
     */
    private int _escalationTimeout;
    private int _escalationCount;
    private int _violationLimit;
    private boolean _violationRemediation;
    private boolean _allowDynamic;
    private String _escalationUnit;
    private boolean _useDelegation;

    // notification configuration
    private ObjectRef _bulkNotificationWorkflowRef;

    // Remediation Configuration
    private String _policyMode;

    /**
     * Determine if resource restriction is on
     */
    boolean _resourceRestriction;

    /**
     * List of resource ObjectRef's
     */
    List _resourceRefs;

    // UserForm data
    private ObjectRef _userFormRuleRef;
    /**
     * Persisted as the containsAll attribute and read back in parseSubclassAttributes.
     */
    private boolean _containsAll = false;

    // Element Names
    private static final String EL_DESCRIPTION = "Description";
    private static final String EL_APPROVAL_WORKFLOW_REF = "ApprovalWorkflowRef";

    private static final String EL_AUDIT_POLICIES = "AuditPolicies";
    private static final String EL_USER_SCOPE = "UserScope";
    private static final String EL_REQ_REVIEW_RULE = "ReviewRequiredRule";
    private static final String EL_ATTESTOR_RULE_REF = "AttestorRuleRef";
    private static final String EL_REMEDIATOR_RULE_REF = "RemediatorRuleRef";
    private static final String EL_BULK_NOTIFICATION_WORKFLOW_REF = "BulkNotificationWorkflowRef";
    private static final String EL_REVIEW_PROCESS_OWNER_REF = "ReviewProcessOwnerRef";
    private static final String EL_ATTESTOR_ESCALATION_RULE_REF = "AttestorEscalationRuleRef";
    private static final String EL_ATTESTOR_ESCALATION_TIMEOUT = "AttestorEscalationTimeout";
    private static final String EL_ATTESTOR_ESCALATION_COUNT = "AttestorEscalationCount";
    private static final String EL_ATTESTOR_ESCALATION_UNIT = "AttestorEscalationUnit";

    private static final String EL_RESOURCES = "Resources";

    // Attribute Names

    /**
     * Refers to just the resource restrictions, not general access policies
     */
    private static final String ATT_RESTRICTED = "restrictResources";

    private static final String ATT_USE_DELEGATION = "useDelegation";
    private static final String ATT_ALLOW_DYNAMIC = "allowDynamic";
    private static final String ATT_POLICY_MODE = "policyMode";
    private static final String ATT_VIOLATION_LIMIT = "violationLimit";
    private static final String ATT_VIOLATION_REMEDIATION = "violationRemediation";

    private static final String ATT_CONTAINS_ALL = "containsAll";

    // Element Names
    private static final String EL_USER_FORM_RULE_REF = "UserFormRuleRef";

    /**
     * Constructor.
     */
    public AccessScan() {
        // The cast picks the superclass constructor that takes an IDMObjectClass; a bare null
        // would not choose between overloads on its own.
        super((IDMObjectClass) null);
    }

    /**
     * Constructor w/XML element.
     */
    public AccessScan(Element e) throws GarrefenException {
        // Field initializers such as _containsAll = false run after this super call returns. They
        // are already done before parseXml below, so parsed values are not overwritten.
        super((IDMObjectClass) null);
        // Parsing must stay after the super call so the values read from the element are the final
        // field values.
        parseXml(e);
    }

    @Override
    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        // DESCRIPTION is appended after the attributes the superclass lists.
        sattrs.add(Attribute.DESCRIPTION);

        return sattrs;
    }

    @Override
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(attrName)";

        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;
        // A null name skips every lookup, and the trace records a null result.
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);

            // Description is reported only when it has at least one character. A null or empty
            // description falls through to the superclass lookup, as any other attribute does.
            if (Attribute.DESCRIPTION.equals(attr)) {
                if ((Util.length(_description) > 0))
                    wsa = new WSAttribute(Attribute.DESCRIPTION,
                            _description);
            }

            if (wsa == null) {
                wsa = super.getAttributeValues(attrName);
            }

        }

        // result should be a WSAttribute for the specified attribute
        TRACE.exit2(METHOD, wsa);

        return wsa;

    }

    /**
     * Get AccessScan description.
     *
     * @return Returns the description.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * set the description of the AccessScan.
     *
     * @param description the description to set
     */
    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * get the reference to the approval workflow used in this scan.
     *
     * @return Returns the approvalWorkflowRef.
     */
    public ObjectRef getApprovalWorkflowRef() {
        return _approvalWorkflowRef;
    }

    /**
     * set the approval workflow used in the scan.
     *
     * @param approvalWorkflowRef the approvalWorkflowRef to set
     */
    public void setApprovalWorkflowRef(ObjectRef approvalWorkflowRef) {
        this._approvalWorkflowRef = approvalWorkflowRef;
    }

    /**
     * Set a list of one or more AuditPolicies for the AccessScan. Normally there
     * is only one element in the list.
     *
     * @param auditPolicies List of ObjectRef's to the audit policies
     */
    public void setAuditPolicyRefs(List auditPolicies) {
        // The caller's list is stored as given. Later addAuditPolicyRef calls add to that same
        // list.
        this._auditPolicies = auditPolicies;

    }

    /**
     * Set one audit policy
     *
     * @param ref ObjectRef to the audit policy
     */
    public void setAuditPolicyRef(ObjectRef ref) {
        // Null clears the policies rather than storing a one-element list holding null.
        if (ref == null) {
            _auditPolicies = null;
        } else {
            _auditPolicies = new ArrayList<ObjectRef>();
            _auditPolicies.add(ref);
        }

    }

    /**
     * @return Returns the _userScopeType.
     */
    public String getUserScopeType() {
        return _userScopeType;
    }

    /**
     * @param userScopeType The _userScopeType to set.
     */
    public void setUserScopeType(String userScopeType) {
        this._userScopeType = userScopeType;
    }

    /**
     * Creates the list on first use. A ref already in the list, by equals, is not added twice.
     */
    public void addUserScopeRef(ObjectRef ref) {
        if (_userScopeObjectRefs == null) {
            _userScopeObjectRefs = new ArrayList<ObjectRef>();
        }
        if (!_userScopeObjectRefs.contains(ref)) {
            _userScopeObjectRefs.add(ref);
        }
    }

    /**
     * @return Returns the _userScopeObjectRefs.
     */
    public List getUserScopeObjectRefs() {
        return _userScopeObjectRefs;
    }

    /**
     * @param userScopeObjectRefs The _userScopeObjectRefs to set.
     */
    public void setUserScopeObjectRefs(List userScopeObjectRefs) {
        // The caller's list is stored as given. addUserScopeRef then mutates it, and
        // parseUserScope replaces it.
        this._userScopeObjectRefs = userScopeObjectRefs;
    }

    /**
     * Returns null when no scope refs are set, and an empty list when the ref list is empty.
     * Otherwise the objects come back in ref order, one per ref. All refs are resolved in one call
     * first; any GarrefenException from resolve or getObject propagates.
     */
    public List getUserScopeObjects() throws GarrefenException {
        List list = getUserScopeObjectRefs();
        if (list != null) {
            // Resolve all the references before fetching their objects
            resolve(list);
            List objects = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                objects.add(((ObjectRef) list.get(i)).getObject());
            }
            return objects;
        }
        return null;
    }

    /**
     * Add an audit policy if it is not already present.
     *
     * @param ref ObjectRef to the audit policy
     */
    public void addAuditPolicyRef(ObjectRef ref) {
        // Creates the list on first use. Duplicates, by equals, are skipped, so repeated adds keep
        // one entry.
        if (_auditPolicies == null) {
            _auditPolicies = new ArrayList<ObjectRef>();
        }
        if (!_auditPolicies.contains(ref)) {
            _auditPolicies.add(ref);
        }
    }

    /**
     * Get the list of ObjectRef's to the audit policies
     */
    public List getAuditPolicyRefs() {
        return _auditPolicies;

    }

    /**
     * Same contract as getUserScopeObjects: null when no refs are set, otherwise one object per
     * ref in order, after resolving the whole list.
     */
    public List getAuditPolicies() throws GarrefenException {
        List list = getAuditPolicyRefs();
        if (list != null) {
            // Resolve all the references before fetching their objects
            resolve(list);
            List objects = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                objects.add(((ObjectRef) list.get(i)).getObject());
            }
            return objects;
        }
        return null;
    }

    public boolean getUseDelegation() {
        return _useDelegation;
    }

    public void setUseDelegation(boolean state) {
        _useDelegation = state;
    }

    public boolean getViolationRemediation() {
        return _violationRemediation;
    }

    public void setViolationRemediation(boolean state) {
        _violationRemediation = state;
    }

    public String getPolicyMode() {
        return _policyMode;
    }

    public void setPolicyMode(String mode) {
        _policyMode = mode;
    }

    /**
     * @return Returns the requiresReviewRuleRef.
     */
    public ObjectRef getRequiresReviewRuleRef() {
        return _requiresReviewRuleRef;
    }

    /**
     * @param requiresReviewRuleRef The requiresReviewRuleRef to set.
     */
    public void setRequiresReviewRuleRef(ObjectRef requiresReviewRuleRef) {
        this._requiresReviewRuleRef = requiresReviewRuleRef;
    }

    /**
     * Fetch the Attestor Rule object reference. Could be null if the rule was
     * not set.
     *
     * @return ObjectRef to the Attestor rule
     */
    public ObjectRef getAttestorRuleRef() {
        return _attestorRuleRef;
    }

    /**
     * Show the Attestor Rule Name
     */
    public String getAttestorRuleName() {
        if (_attestorRuleRef != null) {
            return _attestorRuleRef.getName();
        } else {
            return null;
        }
    }

    /**
     * Set the attestor rule name
     *
     * @param attestorRule Either String or ObjectRef
     */
    public void setAttestorRuleRef(Object attestorRule) {
        // Only an ObjectRef or a String changes the rule. Null or any other type leaves the
        // current reference as it was. A String becomes a RULE ref by name.
        if (attestorRule instanceof ObjectRef) {
            _attestorRuleRef = (ObjectRef) attestorRule;
        } else if (attestorRule instanceof String) {
            _attestorRuleRef = new ObjectRef(Type.RULE, (String) attestorRule);
        }
    }

    /**
     * Fetch the Remediator Rule object reference. Could be null if the rule was
     * not set.
     *
     * @return ObjectRef to the Remediator rule
     */
    public ObjectRef getRemediatorRuleRef() {
        return _remediatorRuleRef;
    }

    /**
     * Show the Remediator Rule Name
     */
    public String getRemediatorRuleName() {
        if (_remediatorRuleRef != null) {
            return _remediatorRuleRef.getName();
        } else {
            return null;
        }
    }

    /**
     * Set the remediator rule name
     *
     * @param remediatorRule The rule object to set. May be either an
     * ObjectRef or else a String.
     */
    public void setRemediatorRuleRef(Object remediatorRule) {
        // As with the attestor rule, null or another type leaves the current reference unchanged.
        // A String becomes a RULE ref by name.
        if (remediatorRule instanceof ObjectRef) {
            _remediatorRuleRef = (ObjectRef) remediatorRule;
        } else if (remediatorRule instanceof String) {
            _remediatorRuleRef = new ObjectRef(Type.RULE,
                    (String) remediatorRule);
        }
    }

    public String getBulkNotificationWorkflowName() {
        if (_bulkNotificationWorkflowRef != null) {
            return _bulkNotificationWorkflowRef.getName();
        } else {
            return null;
        }
    }

    public ObjectRef getBulkNotificationWorkflowRef() {
        return _bulkNotificationWorkflowRef;
    }

    public void setBulkNotificationWorkflowRef(ObjectRef ref) {
        this._bulkNotificationWorkflowRef = ref;
    }

    public String getReviewProcessOwnerName() {
        String ownerName = null;
        if (_reviewProcessOwnerRef != null) {
            ownerName = _reviewProcessOwnerRef.getName();
        }

        return ownerName;
    }

    /**
     * Get an ObjectRef referencing the Review Process Owner for this Access
     * Scan.
     *
     * @return ObjectRef to the Review Process Owner
     */
    public ObjectRef getReviewProcessOwnerRef() {
        return _reviewProcessOwnerRef;
    }

    /**
     * Set the Review Process Owner for the Access Scan
     *
     * @param reviewProcessOwnerRef an object or a string of the user to be set
     * as the Review Process Owner for the Access Scan
     */
    public void setReviewProcessOwnerRef(Object reviewProcessOwnerRef) {
        // Null clears the owner. A String is taken as a USER name. Any other type leaves the
        // current owner unchanged.
        if (reviewProcessOwnerRef == null)
            this._reviewProcessOwnerRef = null;
        else if (reviewProcessOwnerRef instanceof ObjectRef)
            this._reviewProcessOwnerRef = (ObjectRef) reviewProcessOwnerRef;
        else if (reviewProcessOwnerRef instanceof String) {
            this._reviewProcessOwnerRef = new ObjectRef(Type.USER,
                    (String) reviewProcessOwnerRef);
        }

    }

    /**
     * Fetch the Attestor Escalation Rule object reference. Could be null if the
     * rule was not set.
     *
     * @return ObjectRef to the Attestor Escalation rule
     */
    public ObjectRef getAttestorEscalationRuleRef() {
        return _attestorEscalationRuleRef;
    }

    /**
     * Show the Attestor Escalation Rule Name
     */
    public String getAttestorEscalationRuleName() {
        if (_attestorEscalationRuleRef != null) {
            return _attestorEscalationRuleRef.getName();
        } else {
            return null;
        }
    }

    /**
     * Set the attestor escalation rule name
     *
     * @param attestorEscalationRule The rule object to set. May be either an
     * ObjectRef or else a String.
     */
    public void setAttestorEscalationRuleRef(Object attestorEscalationRule) {
        // Null clears the rule. A String becomes a RULE ref by name. Other types are ignored.
        if (attestorEscalationRule == null)
            this._attestorEscalationRuleRef = null;
        else if (attestorEscalationRule instanceof ObjectRef)
            this._attestorEscalationRuleRef = (ObjectRef) attestorEscalationRule;
        else if (attestorEscalationRule instanceof String) {
            this._attestorEscalationRuleRef = new ObjectRef(Type.RULE,
                    (String) attestorEscalationRule);
        }
    }

    /**
     * Get the attestor escalation timeout
     *
     * @return the _escalationTimeout
     */
    public int getEscalationTimeout() {
        return _escalationTimeout;
    }

    /**
     *
     * @param timeout The _escalationTimeout to set.
     */
    public void setEscalationTimeout(int timeout) {
        this._escalationTimeout = timeout;
    }

    /**
     * Get the attestor escalation count
     *
     * @return the _escalationCount
     */
    public int getEscalationCount() {
        return _escalationCount;
    }

    /**
     *
     * @param count The _escalationCount to set.
     */
    public void setEscalationCount(int count) {
        this._escalationCount = count;
    }

    /**
     * Get the violation limit
     *
     * @return the violation limit
     */
    public int getViolationLimit() {
        return _violationLimit;
    }

    /**
     *
     * @param limit -
     * Set the Violation Limit
     */
    public void setViolationLimit(int limit) {
        this._violationLimit = limit;
    }

    public String getEscalationUnit() {
        return _escalationUnit;
    }

    public void setEscalationUnit(String unit) {
        this._escalationUnit = unit;
    }

    /**
     * @return Returns the refs.
     */
    @Override
    public ArrayList getReferences() {
        // Extends the superclass list with every non-null ref and every non-empty ref list.
        // Entries are not de-duplicated, so a ref held in two fields appears twice.
        ArrayList refs = super.getReferences();

        // Add the workflow
        if (_approvalWorkflowRef != null)
            refs.add(_approvalWorkflowRef);

        if (_reviewProcessOwnerRef != null)
            refs.add(_reviewProcessOwnerRef);

        if (_auditPolicies != null && _auditPolicies.size() > 0)
            refs.addAll(_auditPolicies);

        if (_userScopeObjectRefs != null && _userScopeObjectRefs.size() > 0) {
            refs.addAll(_userScopeObjectRefs);
        }

        if (_requiresReviewRuleRef != null)
            refs.add(_requiresReviewRuleRef);

        if (_attestorRuleRef != null)
            refs.add(_attestorRuleRef);

        if (_remediatorRuleRef != null)
            refs.add(_remediatorRuleRef);

        if (_attestorEscalationRuleRef != null)
            refs.add(_attestorEscalationRuleRef);

        if (_bulkNotificationWorkflowRef != null)
            refs.add(_bulkNotificationWorkflowRef);

        // Resources
        if (_resourceRefs != null && _resourceRefs.size() > 0) {
            refs.addAll(_resourceRefs);
        }

        // User Form
        if (_userFormRuleRef != null)
            refs.add(_userFormRuleRef);

        return refs;
    }

    /**
     * This method returns Type object representing the type of this object
     */
    @Override
    public Type getType() {
        return Type.ACCESS_SCAN;
    }

    /**
     * Query method to determine if recursive user scope is on
     *
     * @return true if scope is recursive, false otherwise
     */
    public boolean isUserScopeRecursive() {
        return _userScopeRecursive;
    }

    /**
     * Set method to determine if recursive user scope is on
     *
     * @param userScopeRecursive - true or false
     */
    public void setUserScopeRecursive(boolean userScopeRecursive) {
        this._userScopeRecursive = userScopeRecursive;
    }

    /**
     * Get the resource restriction flag
     *
     * @return The _resourceRestriction.
     */
    public boolean isResourceRestriction() {
        return _resourceRestriction;
    }

    /**
     * @param resourceRestriction the _resourceRestriction to set
     */
    public void setResourceRestriction(boolean resourceRestriction) {
        this._resourceRestriction = resourceRestriction;
    }

    /**
     * Get the Resource List
     *
     * @return The _resourceRefs.
     */
    public List getResourceRefs() {
        return _resourceRefs;
    }

    /**
     * Set up resource list
     *
     * @param resourceRefs the _resourceRefs to set
     */
    public void setResourceRefs(List resourceRefs) {
        this._resourceRefs = resourceRefs;
    }

    /**
     * Get dynamic retry flag
     *
     * @return - true if allowDynamic is enabled, false otherwise
     */
    public boolean isAllowDynamic() {
        return _allowDynamic;
    }

    /**
     * Set dynamic retry flag
     *
     * @param allowDynamic - set allowDynamic
     */
    public void setAllowRetry(boolean allowDynamic) {
        this._allowDynamic = allowDynamic;
    }

    public ObjectRef getUserFormRuleRef() {
        return _userFormRuleRef;
    }

    /**
     * Returns the ref's id, which a ref built from a name alone may not carry; getUserFormRuleName
     * gives the name.
     */
    public String getUserFormRuleId() {
        if (_userFormRuleRef != null) {
            return _userFormRuleRef.getId();
        } else {
            return null;
        }
    }

    public String getUserFormRuleName() {
        if (_userFormRuleRef != null) {
            return _userFormRuleRef.getName();
        } else {
            return null;
        }
    }

    /**
     * Null clears the rule. A String becomes a RULE ref by name. Other types are ignored.
     */
    public void setUserFormRuleRef(Object userFormRule) {
        if (userFormRule == null)
            this._userFormRuleRef = null;
        else if (userFormRule instanceof ObjectRef)
            this._userFormRuleRef = (ObjectRef) userFormRule;
        else if (userFormRule instanceof String) {
            this._userFormRuleRef = new ObjectRef(Type.RULE,
                    (String) userFormRule);
        }
    }

    public void setObjectScopeContainsAll(boolean containsAll) {
        this._containsAll = containsAll;
    }

    public boolean getObjectScopeContainsAll() {
        return _containsAll;
    }

    /**
     * Add the AccessScan XML attributes.
     */
    @Override
    protected void addSubclassAttributes(StringBuffer b) {
        // These attribute names must match those read in parseSubclassAttributes, or the values do
        // not survive a save and reload.
        XmlUtil.addAttribute(b, ATT_RESTRICTED, _resourceRestriction);
        XmlUtil.addAttribute(b, ATT_USE_DELEGATION, _useDelegation);
        XmlUtil.addAttribute(b, ATT_ALLOW_DYNAMIC, _allowDynamic);
        XmlUtil.addAttribute(b, ATT_POLICY_MODE, _policyMode);
        XmlUtil.addAttribute(b, ATT_VIOLATION_LIMIT, _violationLimit);
        XmlUtil.addAttribute(b, ATT_VIOLATION_REMEDIATION,
                _violationRemediation);
        XmlUtil.addAttribute(b, ATT_CONTAINS_ALL, _containsAll);

    }

    /**
     * Add the subclass XML elements; Description, Resource, AuditPolicies
     */
    @Override
    protected void addSubclassElements(StringBuffer b) {
        // Start adding stuff
        if (_description != null) {
            // The end tag is written with indent 0, straight after the content.
            XmlUtil.addStartTag(b, 2, EL_DESCRIPTION, false);
            XmlUtil.addContent(b, _description);
            XmlUtil.addEndTag(b, 0, EL_DESCRIPTION);
        }

        // Approval Workflow
        if (_approvalWorkflowRef != null)
            _approvalWorkflowRef.toXml(b, 2, EL_APPROVAL_WORKFLOW_REF);
        if (_reviewProcessOwnerRef != null)
            _reviewProcessOwnerRef.toXml(b, 2, EL_REVIEW_PROCESS_OWNER_REF);

        if (_requiresReviewRuleRef != null)
            _requiresReviewRuleRef.toXml(b, 2, EL_REQ_REVIEW_RULE);

        // An empty list is still written as an AuditPolicies element. Only null omits it.
        if (_auditPolicies != null)
            ObjectRef.toXmlList(b, 2, EL_AUDIT_POLICIES, _auditPolicies);

        // Update the User Scope data
        if (_userScopeType != null) {
            // The type and recursive flag are attributes on the UserScope start tag, so they are
            // added before the tag is closed.
            XmlUtil.addOpenStartTag(b, 2, EL_USER_SCOPE);
            XmlUtil.addAttribute(b, "type", _userScopeType);
            XmlUtil.addAttribute(b, "recursive", _userScopeRecursive);

            XmlUtil.closeStartTag(b);

            // Scope refs are written as plain nested ObjectRef elements with no wrapper name.
            // parseUserScope finds them by the ObjectRef tag, so the two must agree.
            if (_userScopeObjectRefs != null) {
                for (int i = 0; i < _userScopeObjectRefs.size(); i++) {
                    ObjectRef objRef = (ObjectRef) _userScopeObjectRefs.get(i);
                    objRef.toXml(b, 3);
                }
            }

            XmlUtil.addEndTag(b, 2, EL_USER_SCOPE);

        }

        // Attestor rule
        if (_attestorRuleRef != null)
            _attestorRuleRef.toXml(b, 2, EL_ATTESTOR_RULE_REF);

        // Remediator rule
        if (_remediatorRuleRef != null)
            _remediatorRuleRef.toXml(b, 2, EL_REMEDIATOR_RULE_REF);

        // Attestation Escalation
        if (_attestorEscalationRuleRef != null) {
            _attestorEscalationRuleRef
                    .toXml(b, 2, EL_ATTESTOR_ESCALATION_RULE_REF);
        }

        // Notification Workflow
        if (_bulkNotificationWorkflowRef != null) {
            _bulkNotificationWorkflowRef.toXml(b, 2,
                    EL_BULK_NOTIFICATION_WORKFLOW_REF);
        }

        // Timeout, count and unit are written on every save, whatever their values. On reload, the
        // timeout and count text must parse as a decimal integer.
        XmlUtil.addStartTag(b, 2, EL_ATTESTOR_ESCALATION_TIMEOUT, false);
        XmlUtil.addContent(b, new Integer(_escalationTimeout));
        XmlUtil.addEndTag(b, 0, EL_ATTESTOR_ESCALATION_TIMEOUT);

        XmlUtil.addStartTag(b, 2, EL_ATTESTOR_ESCALATION_COUNT, false);
        XmlUtil.addContent(b, new Integer(_escalationCount));
        XmlUtil.addEndTag(b, 0, EL_ATTESTOR_ESCALATION_COUNT);

        XmlUtil.addStartTag(b, 2, EL_ATTESTOR_ESCALATION_UNIT, false);
        // The unit is written even when null; parsing reads back whatever content this produces.
        XmlUtil.addContent(b, _escalationUnit);
        XmlUtil.addEndTag(b, 0, EL_ATTESTOR_ESCALATION_UNIT);

        // Resources
        if (_resourceRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_RESOURCES, _resourceRefs);
        }

        // User Form
        if (_userFormRuleRef != null) {
            _userFormRuleRef.toXml(b, 2, EL_USER_FORM_RULE_REF);
        }

    }

    @Override
    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        // Each attribute is read on every parse. A value from an earlier parse or a setter is
        // replaced by whatever the element carries.
        _resourceRestriction = XmlUtil.getBooleanAttribute(e, ATT_RESTRICTED);

        _useDelegation = XmlUtil.getBooleanAttribute(e, ATT_USE_DELEGATION);

        _allowDynamic = XmlUtil.getBooleanAttribute(e, ATT_ALLOW_DYNAMIC);

        _policyMode = XmlUtil.getAttribute(e, ATT_POLICY_MODE);

        _violationLimit = XmlUtil.getIntAttribute(e, ATT_VIOLATION_LIMIT);

        _violationRemediation = XmlUtil.getBooleanAttribute(e,
                ATT_VIOLATION_REMEDIATION);

        _containsAll = XmlUtil.getBooleanAttribute(e, ATT_CONTAINS_ALL);

    }

    @Override
    protected void parseSubclassElements(Element e) throws GarrefenException {
        // A null element leaves every field as it was.
        if (e != null) {
            // Only direct children are visited. If a tag repeats, the last occurrence wins for
            // single-valued fields and lists.
            for (Node node = e.getFirstChild(); node != null; node = node
                    .getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) node;
                    String tag = child.getTagName();

                    // Description
                    if (tag.equals(EL_DESCRIPTION)) {
                        // Tags not matched here go to parseCommonElement at the end of the chain,
                        // so a new tag must be tested before that else.
                        _description = XmlUtil.getContent(child);
                    } else if (tag.equals(EL_USER_SCOPE)) {
                        // Replaces the scope type, recursive flag and scope refs as a unit.
                        parseUserScope(child);
                    }

                    // Approval Name
                    else if (tag.equals(EL_APPROVAL_WORKFLOW_REF))
                        _approvalWorkflowRef = ObjectRef.parseXmlWrapper(child);
                    else if (tag.equals(EL_REVIEW_PROCESS_OWNER_REF))
                        _reviewProcessOwnerRef = ObjectRef
                                .parseXmlWrapper(child);

                    // Requires Review Rule
                    else if (tag.equals(EL_REQ_REVIEW_RULE))
                        _requiresReviewRuleRef = ObjectRef.parseXmlWrapper(child);

                    else if (tag.equals(EL_RESOURCES))
                        _resourceRefs = ObjectRef.parseXmlList(child);

                    else if (tag.equals(EL_AUDIT_POLICIES))
                        _auditPolicies = ObjectRef.parseXmlList(child);
                    else if (tag.equals(EL_ATTESTOR_RULE_REF))
                        _attestorRuleRef = ObjectRef.parseXmlWrapper(child);
                    else if (tag.equals(EL_REMEDIATOR_RULE_REF))
                        _remediatorRuleRef = ObjectRef.parseXmlWrapper(child);
                    else if (tag.equals(EL_ATTESTOR_ESCALATION_RULE_REF))
                        _attestorEscalationRuleRef = ObjectRef
                                .parseXmlWrapper(child);
                    else if (tag.equals(EL_BULK_NOTIFICATION_WORKFLOW_REF))
                        _bulkNotificationWorkflowRef = ObjectRef
                                .parseXmlWrapper(child);
                    else if (tag.equals(EL_ATTESTOR_ESCALATION_TIMEOUT))
                        _escalationTimeout = new Integer(XmlUtil
                                .getContent(child)).intValue();
                    else if (tag.equals(EL_ATTESTOR_ESCALATION_COUNT))
                        _escalationCount = new Integer(XmlUtil
                                .getContent(child)).intValue();
                    else if (tag.equals(EL_ATTESTOR_ESCALATION_UNIT))
                        _escalationUnit = XmlUtil.getContent(child);

                    else if (tag.equals(EL_USER_FORM_RULE_REF))
                        _userFormRuleRef = ObjectRef.parseXmlWrapper(child);

                    // Delegate to grab other elements
                    else
                        parseCommonElement(child);
                }
            }
        }
    }

    private void parseUserScope(Element e) throws GarrefenException {
        // The type is taken even when absent. addSubclassElements writes the UserScope element
        // only when this value is non-null.
        _userScopeType = XmlUtil.getAttribute(e, "type");
        _userScopeRecursive = XmlUtil.getBooleanAttribute(e, "recursive");

        NodeList nodes = null;
        Element ae = null;
        ObjectRef d = null;
        List objectRefs = null;

        // Parse objectRefs, if any exist
        nodes = e.getElementsByTagName("ObjectRef");
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            ae = (Element) nodes.item(i);
            d = new ObjectRef(ae);

            // The list is created only when at least one ObjectRef is found. With none, the scope
            // refs become null rather than an empty list.
            if (objectRefs == null) {
                objectRefs = new ArrayList();
            }
            objectRefs.add(d);

        }

        // Replaces any refs added earlier through addUserScopeRef; the two are not merged.
        _userScopeObjectRefs = objectRefs;

    }

}
