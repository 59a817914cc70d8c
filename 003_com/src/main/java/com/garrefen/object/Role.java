/*
 * Represents a role that groups services (resources, applications and other roles), super roles,
 * approvers, owners, notifyees, role attributes, exclusions and a set of password policy settings,
 * and converts all of it to and from XML. Role refs in the service list are mirrored by
 * ContainedRole wrappers, and the add, remove and set methods keep the two lists in step. When
 * written out, only the non-role service refs go under Services and the wrappers go under
 * ContainedRoles; parsing puts the role refs back into the service list. Attribute queries and
 * summaries are answered from these fields. Extended attributes are kept apart and filtered
 * against the names that the primary object class declares in the schema.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.impl.IDMObjectClassImpl;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Role is a collection of Applications, Resources, and other Roles
 * and some policies.
 *
 * @see Resource
 */
public class Role extends Service implements Comparable {

    // Public Constants
    public static final String code_id = "$Id: Role.java,v 1.46 2008/11/05 21:58:49 builder Exp $";

    // Private Constants
    private static final String CLASS = "com.garrefen.object.Role";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Keep into account of all extended attributes.
    private transient WSAttributes _extendedAttributes;

    // Fields
    private String _description;
    /**
     * Holds refs to every assigned service of any type, role refs included. Each role ref here has
     * a matching wrapper in _containedRoles, and setServiceRefs, addContainedRole,
     * removeContainedRole and clearContainedRoles keep the two lists in step. Null means no
     * services have been set.
     */
    private List _serviceRefs;
    /**
     * Holds one wrapper per distinct role ref, found and compared through ContainedRole equality
     * with indexOf and contains, so equal wrappers are never added twice. Null means none, and the
     * serialized form writes these under ContainedRoles rather than Services.
     */
    private List<ContainedRole> _containedRoles;
    private List _superRoleRefs;
    /**
     * Filled lazily by getResourceRefs the first time it is called while service refs exist. Later
     * calls return this same list for as long as it stays non-null.
     */
    List _resourceRefs;
    Resource[] _resources;
    boolean _opaque;
    boolean _ordered;
    ObjectRef _authenticator;
    List<RoleAttribute> _roleAttributes;
    List _roleExclusions;
    private List _owners;
    private ObjectRef _ownersRuleRef;
    private List _approvers;
    private ObjectRef _approversRuleRef;
    private List _notifyees;
    private ObjectRef _notifyeesRuleRef;
    private boolean _disabled;
    /**
     * Set to null whenever the approver list is replaced or gains an entry: in clearApprovers,
     * both addApprover overloads and the Approvers branch of the parser.
     */
    private WSUser[] _approverCache;

    /* property fields */
    private SourceOption _idSource;
    /**
     * Together with _idSource above, these fields form the password policy carried by a role. They
     * are written as attributes and child elements by addSubclassAttributes and
     * addSubclassElements, and exported by getPolicyUpgradeMap.
     */
    private SourceOption _passwordSource;
    private Util.TimePeriod _passwordExpiry;
    private Util.TimePeriod _passwordExpiryWarning;
    private boolean _accountLockOption;
    private ResetOption _resetOption;
    private Util.TimePeriod _tempPasswordExpiry;
    private ResetCheck _resetCheck;
    private Util.TimePeriod _resetLimitPeriod;
    /**
     * Written as the count attribute of the ResetLimit element and read back with Util.atoi. The
     * element always appears in the XML, so a zero count survives a round trip.
     */
    private int _resetLimit;
    private Question[] _questions;
    private QuestionPolicy _questionPolicy;
    /**
     * Kept at one or more by setRandomQuestionCount, and raised to one by setQuestionPolicy when
     * the policy becomes RANDOM. It is written out only when the policy is RANDOM.
     */
    private int _randomQuestionCount;
    /**
     * Kept below the current question count by setRoundRobinQuestionIndex; a value at or past that
     * count becomes 0. It is written out only when the policy is ROUND_ROBIN.
     */
    private int _roundRobinQuestionIndex;

    // Constants for Element names
    public static final String EL_SERVICES = "Services";
    public static final String EL_SUPERROLES = "SuperRoles";
    public static final String EL_RESOURCES = "Resources";
    public static final String EL_AUTHENTICATOR = "Authenticator";
    public static final String EL_ROLEATTRIBUTES = "RoleAttributes";
    public static final String EL_ROLEEXCLUSIONREFS = "RoleExclusionRefs";
    /**
     * Wraps the role entries of the service list when written, while Services carries only the
     * non-role refs.
     */
    private static final String EL_CONTAINED_ROLES = "ContainedRoles";

    private static final String EL_DESCRIPTION = "Description";
    private static final String EL_APPROVERS = "Approvers";
    private static final String EL_APPROVERS_RULE = "ApproversRule";
    private static final String EL_NOTIFYEES = "Notifyees";
    private static final String EL_NOTIFYEES_RULE = "NotifyeesRule";
    private static final String EL_OWNERS = "Owners";
    private static final String EL_OWNERS_RULE = "OwnersRule";

    // Constants for Attribute names
    private static final String ATT_ACCOUNT_LOCK = "accountLock";
    private static final String ATT_ADMINISTRATOR = "administrator";
    private static final String ATT_ID_SOURCE = "idSource";
    private static final String ATT_PASSWORD_SOURCE = "passwordSource";
    private static final String ATT_QUESTION_POLICY = "questionPolicy";
    private static final String ATT_RANDOM_QUESTION_COUNT = "randomQuestionCount";
    private static final String ATT_RESET_CHECK = "resetCheck";
    private static final String ATT_RESET_OPTION = "resetOption";
    private static final String ATT_ROUND_ROBIN_QUESTION_INDEX = "roundRobinQuestionIndex";

    /**
     * Accepted by the parser as another tag for the approver list but never written, so a role
     * read with this tag is written back under Approvers.
     */
    private static final String EL_APPROVAL_ADMINISTRATOR = "ApprovalAdministrator";
    private static final String EL_AUTHENTICATION_QUESTIONS = "AuthenticationQuestions";
    private static final String EL_PASSWORD_EXPIRY = "PasswordExpiry";
    private static final String EL_PASSWORD_EXPIRY_WARNING = "PasswordExpiryWarning";
    private static final String EL_TEMP_PASSWORD_EXPIRY = "TempPasswordExpiry";

    /**
     * Construct a new, empty role to be filled with data.
     */
    public Role() {
        // With a null object class, getPrimaryObjectClass falls back to the schema's ITRole class.
        super(null);
        _extendedAttributes = new WSAttributes();
        _idSource = SourceOption.USER;
        _passwordSource = SourceOption.USER;
        _questionPolicy = QuestionPolicy.ALL;
        _resetOption = ResetOption.PERMANENT;
        _resetCheck = ResetCheck.IMMEDIATE;
        _roundRobinQuestionIndex = 0;
        // The two constructors that pass a null object class set the auth type to ITRole;
        // getAuthType reports the same value while none is set.
        setAuthType("ITRole");
    }

    public Role(IDMObjectClass objectClass) {
        // Sets the same policy defaults as the other constructors but leaves the auth type unset,
        // so getAuthType reports ITRole through its null fallback.
        super(objectClass);
        _extendedAttributes = new WSAttributes();
        _idSource = SourceOption.USER;
        _passwordSource = SourceOption.USER;
        _questionPolicy = QuestionPolicy.ALL;
        _resetOption = ResetOption.PERMANENT;
        _resetCheck = ResetCheck.IMMEDIATE;
        _roundRobinQuestionIndex = 0;
    }

    /**
     * Construct a role from XML.
     *
     * @throws com.garrefen.util.GarrefenException on parse error
     */
    public Role(Element e) throws GarrefenException {
        super(null);
        _extendedAttributes = new WSAttributes();
        _idSource = SourceOption.USER;
        _passwordSource = SourceOption.USER;
        _questionPolicy = QuestionPolicy.ALL;
        _resetOption = ResetOption.PERMANENT;
        _resetCheck = ResetCheck.IMMEDIATE;
        _roundRobinQuestionIndex = 0;
        setAuthType("ITRole");
        // The defaults are assigned first so they are in place before the inherited parseXml fills
        // the fields from the element.
        parseXml(e);
    }

    public void visit(Visitor v) throws GarrefenException {
        // Calls back the role-specific method of the visitor with this instance.
        v.visitRole(this);
    }

    /**
     * Overridden to provide a default for brand new objects.
     */
    @Override
    public IDMObjectClass getPrimaryObjectClass() {
        // The class is looked up in the schema on every call that finds none set; the result is
        // not stored on the role.
        IDMObjectClass result = super.getPrimaryObjectClass();
        if (result == null) {
            result = IDMSchema.getObjectClass("ITRole");
        }
        return result;
    }

    /**
     * @return The name of the account attribute that holds access info,
     *         defaulting to "ITRole" when none is set
     */
    @Override
    public String getAuthType() {
        return _authType == null ? "ITRole" : _authType;
    }

    /** Get the type for this persistent object. */
    public Type getType() {
        return Type.ROLE;
    }

    /**
     * This extends the default behavior by adding the service refs,
     * super role refs, approvers and notifyees to return to the caller
     */
    public ArrayList getReferences() {
        // Each list is appended whole to the superclass's list, so a user who is both approver and
        // notifyee appears twice. Role refs reach the result through _serviceRefs.
        ArrayList refs = super.getReferences();
        if (null != _serviceRefs) {
            refs.addAll(_serviceRefs);
        }
        if (null != _superRoleRefs) {
            refs.addAll(_superRoleRefs);
        }
        if (null != _approvers) {
            refs.addAll(_approvers);
        }
        if (null != _notifyees) {
            refs.addAll(_notifyees);
        }
        return refs;
    }

    /**
     * Return true if this is an ordered role.
     * The services of an ordered role are processed in order.
     */
    public boolean isOrdered() {
        return _ordered;
    }

    /**
     * Set whether this is an ordered role.
     */
    public void setOrdered(boolean b) {
        _ordered = b;
    }

    /**
     * Return true if this role should be ignored (not assgned).
     */
    public boolean isDisabled() {
        return _disabled;
    }

    /**
     * Set whether this role should be ignored (not assigned).
     */
    public void setDisabled(boolean b) {
        _disabled = b;
    }

    /**
     * Return the description.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Set the description
     * @param description
     */
    public void setDescription(String description) {
        this._description = description;
    }

    public List getApproverRefs() {
        return _approvers;
    }

    public WSUser[] getApprovers() throws GarrefenException {
        // Resolves every approver ref through resolveArrayByFetching and casts the result to an
        // array of users.
        return (WSUser[]) resolveArrayByFetching(_approvers, null, WSUser.class);
    }

    public ObjectRef getApproversRuleRef() {
        return _approversRuleRef;
    }

    public void setApproversRuleRef(ObjectRef ruleRef) {
        _approversRuleRef = ruleRef;
    }

    public List getNotificationRefs() {
        return _notifyees;
    }

    public void setNotificationRefs(List refs) {
        _notifyees = refs;
    }

    /**
     * Resolve the notification refs.
     * 
     * @throws GarrefenException
     */
    public WSUser[] getNotifications() throws GarrefenException {
        return (WSUser[]) resolveArrayByFetching(_notifyees, _approverCache, WSUser.class);
    }

    public ObjectRef getNotificationsRuleRef() {
        return _notifyeesRuleRef;
    }

    public void setNotificationsRuleRef(ObjectRef ruleRef) {
        _notifyeesRuleRef = ruleRef;
    }

    public List getOwnerRefs() {
        return _owners;
    }

    public void setOwnerRefs(List owners) {
        _owners = owners;
    }

    public ObjectRef getOwnersRuleRef() {
        return _ownersRuleRef;
    }

    public void setOwnersRuleRef(ObjectRef ruleRef) {
        _ownersRuleRef = ruleRef;
    }

    public WSUser[] getOwners() throws GarrefenException {
        // Resolves the owner refs the same way as getApprovers, with no cache array passed.
        return (WSUser[]) resolveArrayByFetching(_owners, null, WSUser.class);
    }

    /**
     * @ldt.exclude
     */
    public void clearApprovers() {
        // The cache is dropped together with the list so it cannot outlive the refs it was
        // resolved from.
        _approvers = null;
        _approverCache = null;
    }

    /**
     * Add an approver by UserObjectRef
     * @ldt.exclude
     */
    public void addApprover(ObjectRef ref) {
        // A null ref is ignored and the list is created on first use. A ref equal to one already
        // present is skipped and leaves the cache as it is; a real addition clears the cache.
        if (null != ref) {
            if (_approvers == null) {
                _approvers = new ArrayList<ObjectRef>();
            }
            if (_approvers.contains(ref) == false) {
                _approvers.add(ref);
                _approverCache = null;
            }
        }
    }

    /**
     * Add an approver
     * @ldt.exclude
     */
    public void addApprover(WSUser admin) {
        if (admin != null) {
            // Builds a ref from the user, ignoring users for which ObjectRef.create returns null.
            // Duplicates are detected with the user's isReferencedIn check against the list, not
            // with ref equality as in the other overload.
            ObjectRef ref = ObjectRef.create(admin);
            if (null != ref) {
                if (_approvers == null) {
                    _approvers = new ArrayList<ObjectRef>();
                }
                if (admin.isReferencedIn(_approvers) == false) {
                    _approvers.add(ref);
                    _approverCache = null;
                }
            }
        }
    }

    /**
     * Remove an approver
     * @ldt.exclude
     */
    public void removeApprover(ObjectRef ref) {
        if (null != ref && null != _approvers) {
            // Removes only the first entry equal to ref. It returns straight after the removal, so
            // the loop never goes on over a list whose indexes have shifted.
            for (int i = 0; i < _approvers.size(); i++) {
                ObjectRef approver = (ObjectRef) _approvers.get(i);
                if (approver.equals(ref)) {
                    _approvers.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void removeApprover(WSUser admin) {
        if (admin != null) {
            // Builds a ref from the user and removes the first equal entry, following the same
            // steps as the ObjectRef overload.
            ObjectRef ref = ObjectRef.create(admin);
            if (null != ref && null != _approvers) {
                for (int i = 0; i < _approvers.size(); i++) {
                    ObjectRef approver = (ObjectRef) _approvers.get(i);
                    if (approver.equals(ref)) {
                        _approvers.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Set the approver refs explicitly.
     */
    public void setApprovers(List approvers) {
        // Stores the caller's list itself, so later addApprover and removeApprover calls change
        // that same list. The approver cache is left untouched.
        _approvers = approvers;
    }

    /**
     * @ldt.exclude
     */
    public List getServiceRefs() {
        if (_serviceRefs != null && _serviceRefs.size() > 1) {
        }
        return _serviceRefs;
    }

    /**
     * @ldt.exclude
     */
    public List getSuperRoleRefs() {
        if (_superRoleRefs != null && _superRoleRefs.size() > 1) {
        }
        return _superRoleRefs;
    }

    /**
     * Replaces the service list and rebuilds _containedRoles from the role refs in it. A wrapper
     * already present for an equal role is reused so its settings survive; otherwise a new wrapper
     * owned by this role is made. For example, old wrappers A and B with new refs A, R1 (a
     * resource) and C give wrappers A (the old one) and C (new), and B is dropped. Non-role refs
     * live only in _serviceRefs.
     */
    private void setServiceRefs(List refs) {

        if (refs == null) {
            _serviceRefs = null;
            _containedRoles = null;
            return;
        }

        _serviceRefs = refs;
        // The old wrapper list is held aside because indexOf on it is the only way to find an
        // existing wrapper once the field has been replaced.
        List<ContainedRole> currentRoles = _containedRoles;
        _containedRoles = new ArrayList<ContainedRole>();
        Iterator itr = refs.iterator();
        while (itr.hasNext()) {
            ObjectRef ref = (ObjectRef) itr.next();
            if (Type.ROLE.equals(ref.getType())) {
                ContainedRole containedRole = new ContainedRole(ref);
                // Owner is set before the lookup because this new wrapper is the one kept whenever
                // no earlier wrapper matches.
                containedRole.setOwner(this);
                if (currentRoles != null) {
                    int idx = currentRoles.indexOf(containedRole);
                    if (idx >= 0) {
                        containedRole = currentRoles.get(idx);
                    }
                }
                // Duplicate role refs in the input produce a single wrapper.
                if (!_containedRoles.contains(containedRole)) {
                    _containedRoles.add(containedRole);
                }
            }
        }
    }

    private void setSuperRoleRefs(ArrayList refs) {
        // Used only by the parser; stores the parsed list as given, with no duplicate check.
        _superRoleRefs = refs;
    }

    /**
     * Resolve ServiceRefs
     * @ldt.exclude
     */
    public Service[] getServices() throws GarrefenException {
        // Resolves every service ref, of any type, through the inherited resolveArray helper with
        // no cache array.
        return (Service[]) resolveArray(_serviceRefs, null, Service.class);
    }

    /**
     * Resolve SuperRolesRefs
     * @ldt.exclude
     */
    public Role[] getSuperRoles() throws GarrefenException {
        return (Role[]) resolveArray(_superRoleRefs, null, Role.class);
    }

    /**
     * Resolve SuperRolesRefs to a List
     * @ldt.exclude
     */
    public List getSuperRoleList() throws GarrefenException {

        // A null array yields an empty list, so callers of this method never need a null check.
        Role[] superRoleArray = getSuperRoles();
        List result = new ArrayList();
        if (superRoleArray == null) {
            return result;
        }

        for (int i = 0; i < superRoleArray.length; i++) {
            result.add(superRoleArray[i]);
        }
        return result;
    }

    /**
     * @ldt.exclude
     */
    public void addService(ObjectRef r) {
        // Role refs are routed through addContainedRole, which also appends the ref to
        // _serviceRefs, so both lists stay in step. Other refs are added once, by equality. The
        // ref must not be null, because its type is read straight away.
        if (_serviceRefs == null) {
            _serviceRefs = new ArrayList<ObjectRef>();
        }

        // If this is a role, add it to the contained role list.
        if (Type.ROLE.equals(r.getType())) {
            addContainedRole(new ContainedRole(r));
        } else {
            if (!_serviceRefs.contains(r)) {
                _serviceRefs.add(r);
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void removeService(Service s) {
        if (null != s && null != _serviceRefs) {
            // A service for which no ref can be created is ignored.
            ObjectRef ref = ObjectRef.create(s);

            if (ref == null) {
                return;
            }

            // A role is removed through a probe wrapper built from its ref, so the matching
            // ContainedRole and the service ref are removed together.
            if (Type.ROLE.equals(ref.getType())) {
                removeContainedRole(new ContainedRole(ref));
            } else {
                _serviceRefs.remove(ref);
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void addSuperRole(ObjectRef r) {
        if (_superRoleRefs == null) {
            _superRoleRefs = new ArrayList<ObjectRef>();
        }
        // Skips a ref equal to one already present, keeping the list free of duplicates.
        if (!_superRoleRefs.contains(r)) {
            _superRoleRefs.add(r);
        }
    }

    /**
     * @ldt.exclude
     */
    public void removeSuperRole(Role s) {
        if (null != s && null != _superRoleRefs) {
            // Builds a ref from the role and removes the first equal entry, if there is one.
            ObjectRef ref = ObjectRef.create(s);
            if (null != ref) {
                _superRoleRefs.remove(ref);
            }
        }
    }

    public Resource[] getResources() throws GarrefenException {
        Resource[] resources = null;
        // The inherited getFlatResources receives the service refs, the object cache and an empty
        // LinkedHashSet. The set keeps first-seen order and drops repeats. An empty result becomes
        // null rather than an empty array.
        Set reslist = getFlatResources(_serviceRefs, _cache, new LinkedHashSet());
        if (!reslist.isEmpty()) {
            resources = (Resource[]) reslist.toArray(new Resource[reslist.size()]);
        }
        return resources;
    }

    public Set getResourceAssignments()
            throws GarrefenException {

        // Follows the same pattern as getResources, but collects resource assignments and returns
        // null instead of an empty set.
        Set assignments = 
            getFlatResourceAssignments(_serviceRefs, _cache, new LinkedHashSet());
        if (assignments.isEmpty()) {
            assignments = null;
        }

        return assignments;
    }

    /**
     * Considers only the directly listed services that resolve to Application instances. Returns
     * null, not an empty array, when there are none.
     */
    public Application[] getApplications() throws GarrefenException {
        Application[] apps = null;
        List applist = new ArrayList();
        Service[] services = getServices();
        if (null != services && services.length > 0) {
            for (int i = 0; i < services.length; i++) {
                if (services[i] instanceof Application) {
                    applist.add(services[i]);
                }
            }
        }
        if (applist.size() > 0) {
            apps = (Application[]) applist.toArray(new Application[applist.size()]);
        }

        return (apps);
    }

    public Role[] getRoles() throws GarrefenException {
        // Built from the contained role wrappers; returns null when there are none.
        Role[] roles = null;
        List rolelist = getSubRoleList();
        if (rolelist.size() > 0) {
            roles = (Role[]) rolelist.toArray(new Role[rolelist.size()]);
        }
        return (roles);
    }

    public List getSubRoleList() throws GarrefenException {
        // Reads the wrappers rather than _serviceRefs, adding whatever each wrapper's getRole
        // returns, in wrapper order.
        List rolelist = new ArrayList();
        if (_containedRoles != null) {
            for (ContainedRole containedRole : _containedRoles) {
                rolelist.add(containedRole.getRole());
            }
        }
        return rolelist;
    }

    public List getSubRoleNameList() throws GarrefenException {

        List roleNameList = new ArrayList();

        if (_containedRoles != null) {
            for (ContainedRole containedRole : _containedRoles) {
                roleNameList.add(containedRole.getName());
            }
        }

        return roleNameList;
    }

    /**
     * Wrappers without a ref are skipped. When the ref carries no id, the id is taken from the
     * role the wrapper returns, and that role must then be non-null.
     */
    public List getSubRoleIdList() throws GarrefenException {

        List roleIdList = new ArrayList();

        if (_containedRoles != null) {
            for (ContainedRole containedRole : _containedRoles) {
                ObjectRef ref = containedRole.getRoleRef();
                String id = null;
                if (ref == null) {
                    continue;
                }

                id = ref.getId();
                if (id == null) {
                    Role role = containedRole.getRole();
                    id = role.getId();
                }

                roleIdList.add(id);
            }
        }

        return roleIdList;
    }

    /**
     * Keeps only refs whose type is identical to Type.ROLE. Their id is added even when it is
     * null.
     */
    public List getSuperRoleIdList() throws GarrefenException {

        List roleIdList = new ArrayList();

        List superRoleRefs = getSuperRoleRefs();
        if (null != superRoleRefs) {
            Iterator it = superRoleRefs.iterator();
            while (it.hasNext()) {
                ObjectRef ref = (ObjectRef) it.next();
                if (ref.getType() == Type.ROLE) {
                    roleIdList.add(ref.getId());
                }
            }
        }

        return roleIdList;
    }

    /**
     * Returns the live list. Changing it directly bypasses the sync with _serviceRefs that
     * addContainedRole and removeContainedRole keep.
     */
    public List<ContainedRole> getContainedRoles() {
        return _containedRoles;
    }

    public ContainedRole getContainedRole(String roleName) {
        if (_containedRoles == null) {
            return null;
        }

        // A probe wrapper built from a role ref with only the given name locates the stored
        // wrapper through ContainedRole equality. Returns null when nothing matches or when no
        // wrappers exist.
        ObjectRef ref = ObjectRef.create(Type.ROLE, roleName);
        ContainedRole crole = new ContainedRole(ref);

        int idx = _containedRoles.indexOf(crole);
        if (idx >= 0) {
            return _containedRoles.get(idx);
        }

        return null;
    }

    /**
     * @ldt.exclude
     */
    public void addContainedRole(ContainedRole containedRole) {
        // Ownership is set even when an equal wrapper is already stored and this one is not added.
        // The wrapper's role ref is then appended to _serviceRefs if absent, so a role added here
        // also shows in getAssignedRoleRefs and in the summary attributes.
        containedRole.setOwner(this);

        if (_containedRoles == null) {
            _containedRoles = new ArrayList<ContainedRole>();
        }

        if (!_containedRoles.contains(containedRole)) {
            _containedRoles.add(containedRole);
        }

        // Keep the service refs in sync.
        if (_serviceRefs == null) {
            _serviceRefs = new ArrayList<ObjectRef>();
        }
        ObjectRef r = containedRole.getRoleRef();
        if (!_serviceRefs.contains(r)) {
            _serviceRefs.add(r);
        }
    }

    /**
     * @ldt.exclude
     */
    public void removeContainedRole(ContainedRole containedRole) {
        if (null != _containedRoles && null != containedRole) {
            // Removal uses wrapper equality, so a probe built from just a ref removes the stored
            // wrapper. The same ref is then taken out of the service list.
            _containedRoles.remove(containedRole);

            // Keep the service refs in sync.
            ObjectRef r = containedRole.getRoleRef();
            if (null != _serviceRefs && null != r) {
                _serviceRefs.remove(r);
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void clearContainedRoles() {
        if (_containedRoles == null) {
            return;
        }

        // Remove any references to contained roles in the service refs.
        for (ContainedRole crole : _containedRoles) {
            ObjectRef ref = crole.getRoleRef();
            if (null != _serviceRefs && null != ref) {
                _serviceRefs.remove(ref);
            }
        }

        _containedRoles = null;
    }

    /**
     * @ldt.exclude
     */
    public void clearServices() {
        // Drops only the service list; contained role wrappers are cleared separately by
        // clearContainedRoles. clearResources also comes here.
        _serviceRefs = null;
    }

    /**
     * @ldt.exclude
     */
    public void clearSuperRoles() {
        _superRoleRefs = null;
    }

    /**
     * @ldt.exclude
     */
    public void setServices(Service[] sarray) {
        // Converts each service to a ref and hands the list to setServiceRefs, which rebuilds the
        // wrappers. A null array changes nothing, while an empty array leaves an empty service
        // list and no contained roles.
        if (sarray != null) {
            List srefs = new ArrayList();
            for (int i = 0; i < sarray.length; i++) {
                ObjectRef ref = ObjectRef.create(sarray[i]);
                if (ref != null) {
                    srefs.add(ref);
                }
            }
            setServiceRefs(srefs);
        }
    }

    /**
     * @ldt.exclude
     */
    public void setSuperRoles(Service[] sarray) {
        // Clears first, so a null array leaves no super roles. Refs are added with no duplicate
        // check, so repeats in the array are all kept.
        clearSuperRoles();
        if (sarray != null) {
            _superRoleRefs = new ArrayList<ObjectRef>();
            for (int i = 0; i < sarray.length; i++) {
                ObjectRef ref = ObjectRef.create(sarray[i]);
                if (ref != null) {
                    _superRoleRefs.add(ref);
                }
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void addService(Service s) {
        // A null service, or one for which no ref can be created, is ignored; otherwise the
        // ObjectRef overload decides between contained role and plain service.
        if (null != s) {
            ObjectRef ref = ObjectRef.create(s);
            if (null != ref) {
                addService(ref);
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void addSuperRole(Role s) {
        if (null != s) {
            // Duplicates are detected with the role's isReferencedIn check against the list, like
            // the WSUser overload of addApprover.
            ObjectRef ref = ObjectRef.create(s);
            if (null != ref) {
                if (_superRoleRefs == null) {
                    _superRoleRefs = new ArrayList<ObjectRef>();
                }
                if (s.isReferencedIn(_superRoleRefs) == false) {
                    _superRoleRefs.add(ref);
                }
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void removeService(ObjectRef ref) {
        // Role refs go through removeContainedRole so the wrapper and the service ref leave
        // together; other refs are removed from the service list directly.
        if (null != ref && null != _serviceRefs) {
            if (Type.ROLE.equals(ref.getType())) {
                removeContainedRole(new ContainedRole(ref));
            } else {
                _serviceRefs.remove(ref);
            }
        }
    }

    /**
     * @ldt.exclude
     */
    public void removeSuperRole(ObjectRef ref) {
        if (null != ref && null != _superRoleRefs) {
            _superRoleRefs.remove(ref);
        }
    }

    public List getResourceRefs() throws GarrefenException {
        // Computed once through findResources into a new list kept in _resourceRefs. With no
        // service refs the result stays null.
        if (_resourceRefs == null && _serviceRefs != null) {
            _resourceRefs = new ArrayList();
            findResources(_resourceRefs);
        }
        return _resourceRefs;
    }

    public Set getResourceAssignmentRefs()
            throws GarrefenException {

            // findResourceAssignments fills the given set; its result is copied into a fresh
            // LinkedHashSet, which keeps the same order.
            return new LinkedHashSet(findResourceAssignments(new LinkedHashSet()));
    }

    public List getAssignedRefs(Type type) {
        // Picks the refs in _serviceRefs whose type equals the argument, in list order. Returns
        // null when the service list is null or empty, and an empty list when nothing matches.
        // Each ref must have a non-null type.
        if (_serviceRefs != null && _serviceRefs.size() > 0) {
            List list = new ArrayList();
            Iterator it = _serviceRefs.iterator();
            while (it.hasNext()) {
                ObjectRef or = (ObjectRef) it.next();
                if (or.getType().equals(type))
                    list.add(or);
            }
            if (null != list) {
                return list;
            }
        }
        return null;
    }

    public List getAssignedRoleRefs() {
        return getAssignedRefs(Type.ROLE);
    }

    public List getAssignedApplicationRefs() {
        return getAssignedRefs(Type.APPLICATION);
    }

    /**
     * This method should return only the resources included in this role. It should
     * not contain any account type.
     */
    public List getAssignedResourceRefs() {
        // Qualified refs are reduced to their type and id, so several assignments on one resource
        // give a single entry. For example, R1 qualified by T1, R1 qualified by T2, and R2 give R1
        // and R2, if equal type and id make equal refs. The LinkedHashSet keeps first-seen order.
        List assigns = getAssignmentRefs();
        if (assigns != null) {
            Set resources = new LinkedHashSet();
            Iterator iter = assigns.iterator();
            while (iter.hasNext()) {
                ObjectRef ref = (ObjectRef) iter.next();
                if (ref.isQualified()) {
                    ref = new ObjectRef(ref.getType(), ref.getId());
                }
                resources.add(ref);
            }
            assigns = new ArrayList(resources);
        }
        return assigns;
    }

    /**
     * Return the resource and account type refs assigned directly to this role.
     */
    public List getAssignmentRefs() {
        // Covers both plain resource refs and qualified ones; getAssignedResourceRefs strips the
        // qualifiers from this result.
        return getAssignedRefs(Type.RESOURCE);
    }

    public List getApplicationRefs() throws GarrefenException {
        List list = new ArrayList();
        // findApplications fills the given list, which is returned even when empty.
        findApplications(list);
        return list;
    }

    public List getRoleRefs() throws GarrefenException {
        List list = new ArrayList();
        // findRoles fills the given list, which is returned even when empty.
        findRoles(list);
        return list;
    }

    public List listSummaryAttributes() {

        // Adds the resource and application lists to the superclass's summary attributes, each
        // only once.
        List sattrs = super.listSummaryAttributes();

        addUniquely(sattrs, Attribute.RESOURCES);
        addUniquely(sattrs, Attribute.APPLICATIONS);

        return sattrs;
    }

    /**
     * Resolve resource, application, approver and owner ids into names.
     */
    public static void resolveSummaryAttributes(ObjectCache cache, WSAttributes attrs) throws GarrefenException {

        // Runs the base resolution first, then maps ids to names in four attributes: resources and
        // applications by their own types, approvers and owners as users.
        PersistentObject.resolveSummaryAttributes(cache, attrs);
        resolveIdsToNames(cache, Attribute.RESOURCES.toString(), Type.RESOURCE, attrs);
        resolveIdsToNames(cache, Attribute.APPLICATIONS.toString(), Type.APPLICATION, attrs);
        resolveIdsToNames(cache, Attribute.APPROVERS.toString(), Type.USER, attrs);
        resolveIdsToNames(cache, Attribute.OWNERS.toString(), Type.USER, attrs);
    }

    /**
     * Overridden to add Approvers
     */
    public List listQueryableAttributes() {
        // Extends the superclass list; addUniquely keeps each name from appearing twice.
        List qattrs = super.listQueryableAttributes();
        addUniquely(qattrs, Attribute.RESOURCES);
        addUniquely(qattrs, Attribute.APPROVERS);
        addUniquely(qattrs, Attribute.OWNERS);
        addUniquely(qattrs, Attribute.ACCOUNT_TYPE_ASSIGNMENTS);
        addUniquely(qattrs, Attribute.DISABLED);
        addUniquely(qattrs, Attribute.SUB_ROLES);
        return qattrs;
    }

    public List listQueryableReferenceAttributes() {
        final String METHOD = "listQueryableReferenceAttributes";
        TRACE.entry1(METHOD);

        // Lists the subset of queryable attributes whose values are object ids. Disabled is absent
        // because it holds a flag rather than refs.
        List qrefattrs = super.listQueryableReferenceAttributes();
        addUniquely(qrefattrs, Attribute.RESOURCES);
        addUniquely(qrefattrs, Attribute.APPROVERS);
        addUniquely(qrefattrs, Attribute.OWNERS);
        addUniquely(qrefattrs, Attribute.ACCOUNT_TYPE_ASSIGNMENTS);
        addUniquely(qrefattrs, Attribute.SUB_ROLES);
        TRACE.exit1(METHOD, qrefattrs);
        return qrefattrs;
    }

    public WSAttributes getSummaryAttributes() {

        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);

        // The superclass values for resources and applications are removed, cleared and then
        // rebuilt from this role's service refs. The removed attribute objects are reused, and new
        // ones are created only when the superclass supplied none.
        WSAttributes attrs = super.getSummaryAttributes();

        TRACE.variable3(METHOD, "superclass attrs", attrs);

        // If there are too many values, only the first maxValues will be
        // returned.
        final int maxValues = 6;

        TRACE.variable3(METHOD, "maxValues", maxValues);

        WSAttribute wsaResources = attrs.remove(Attribute.RESOURCES);
        if (wsaResources != null)
            wsaResources.clear();

        WSAttribute wsaApplications = attrs.remove(Attribute.APPLICATIONS);
        if (wsaApplications != null)
            wsaApplications.clear();

        List serviceRefs = getServiceRefs();
        int numServiceRefs = Util.size(serviceRefs);
        for (int i = 0; i < numServiceRefs; i++) {

            ObjectRef serviceRef = (ObjectRef) serviceRefs.get(i);
            Type serviceRefType = serviceRef.getType();
            String serviceId = serviceRef.getId();

            // Refs without an id are skipped. Types other than resource and application, roles
            // included, are not summarized here.
            if ((null != serviceId) && (Util.length(serviceId) > 0)) {
                if (Type.RESOURCE.equals(serviceRefType)) {
                    if (wsaResources == null) {
                        wsaResources = new WSAttribute(Attribute.RESOURCES);
                    }
                    wsaResources.add(serviceId, maxValues, null);
                } else if (Type.APPLICATION.equals(serviceRefType)) {
                    if (wsaApplications == null) {
                        wsaApplications = new WSAttribute(Attribute.APPLICATIONS);
                    }
                    wsaApplications.add(serviceId, maxValues, null);
                }
            }
        }

        // Only attributes that ended up with values are put back, so a role with no resources has
        // no Resources entry in the summary.
        if (wsaResources != null && wsaResources.size() > 0) {
            attrs.put(wsaResources);
        }

        if (wsaApplications != null && wsaApplications.size() > 0) {
            attrs.put(wsaApplications);
        }

        WSAttribute wsaApprovers = attrs.get(Attribute.APPROVERS);
        if (wsaApprovers != null) {
            // Approvers and owners are truncated in place to maxValues; the removed count is used
            // only for tracing.
            int numRemoved = wsaApprovers.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD, "Truncation removed {0} values from {1}", Integer.valueOf(numRemoved), wsaApprovers);
            }
        }

        WSAttribute wsaOwners = attrs.get(Attribute.OWNERS);
        if (wsaOwners != null) {
            int numRemoved = wsaOwners.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD, "Truncation removed {0} values from {1}", Integer.valueOf(numRemoved), wsaOwners);
            }
        }

        TRACE.exit1(METHOD, attrs);
        return attrs;

    }

    @Override
    protected WSAttribute getAttributeValues(String attributeName) {

        final String METHOD = "getAttributeValues(String)";  
        TRACE.entryMsg2(METHOD, "attributeName={0}", attributeName);
    
        // Each known attribute name is answered from this role's fields, and null means no value.
        // Names that are not handled here are looked up among the extended attributes first, then
        // passed to the superclass.
        WSAttribute wsa = null;
        if (attributeName != null) {
            if (Attribute.APPLICATIONS.equals(attributeName)) {
                List serviceRefs = getServiceRefs();
                int numServiceRefs = Util.size(serviceRefs);
                for (int i = 0; i < numServiceRefs; i++) {
                    ObjectRef serviceRef = (ObjectRef) serviceRefs.get(i);
                    Type serviceType = serviceRef.getType();
                    if (Type.APPLICATION.equals(serviceType)) {
                        String appId = serviceRef.getId();
                        if ((null != appId) && (Util.length(appId) > 0)) {
                            // Ids are compared ignoring case, so refs APP1 and app1 give one
                            // value. The attribute is created only at the first kept id, so a role
                            // with no application ids returns null.
                            if ((wsa == null) || !wsa.containsIgnoreCase(appId)) {
                                if (null == wsa) {
                                    wsa = new WSAttribute(Attribute.APPLICATIONS);
                                }
                                wsa.add(appId);
                            }
                        }
                    }
                }
            } else if (Attribute.DESCRIPTION.equals(attributeName)) {
                String description = getDescription();
                if ((null != description) && (Util.length(description) > 0)) {
                    wsa = new WSAttribute(Attribute.DESCRIPTION, description);
                }
            } else if (Attribute.OWNERS.equals(attributeName)) {
                List ownerRefs = getOwnerRefs();
                // Owners follow the same pattern as applications: skip empty ids, drop
                // case-insensitive repeats, and create the attribute lazily.
                int numApproverRefs = Util.size(ownerRefs);
                for (int i = 0; i < numApproverRefs; i++) {
                    ObjectRef ownerRef = (ObjectRef) ownerRefs.get(i);
                    String ownerId = ownerRef.getId();
                    if ((null != ownerId) && (Util.length(ownerId) > 0)) {
                        if ((wsa == null) || !wsa.containsIgnoreCase(ownerId)) {
                            if (null == wsa) {
                                wsa = new WSAttribute(Attribute.OWNERS);
                            }
                            wsa.add(ownerId);
                        }
                    }
                }
            } else if (Attribute.APPROVERS.equals(attributeName)) {
                // Approver ids are collected the same way as owners, so duplicate approvers
                // differing only in case count once.
                List approverRefs = getApproverRefs();
                int numApproverRefs = Util.size(approverRefs);
                for (int i = 0; i < numApproverRefs; i++) {
                    ObjectRef approverRef = (ObjectRef) approverRefs.get(i);
                    String approverId = approverRef.getId();
                    if ((null != approverId) && (Util.length(approverId) > 0)) {
                        if ((wsa == null) || !wsa.containsIgnoreCase(approverId)) {
                            if (null == wsa) {
                                wsa = new WSAttribute(Attribute.APPROVERS);
                            }
                            wsa.add(approverId);
                        }
                    }
                }

            } else if (Attribute.RESOURCES.equals(attributeName)) {
                // Only resource-typed service refs count here; application and role refs are
                // ignored.
                List serviceRefs = getServiceRefs();
                int numServiceRefs = Util.size(serviceRefs);
                for (int i = 0; i < numServiceRefs; i++) {
                    ObjectRef serviceRef = (ObjectRef) serviceRefs.get(i);
                    String resId = serviceRef.getId();
                    Type serviceType = serviceRef.getType();
                    if ((null != resId) && (Util.length(resId) > 0) && Type.RESOURCE.equals(serviceType)) {
                        if ((wsa == null) || !wsa.containsIgnoreCase(resId)) {
                            if (null == wsa) {
                                wsa = new WSAttribute(Attribute.RESOURCES);
                            }
                            wsa.add(resId);
                        }
                    }
                }
            } else if (Attribute.ACCOUNT_TYPE_ASSIGNMENTS.equals(attributeName)) {
                // Only qualified refs count. Each becomes a name built by
                // ResourceAssignment.getName from the resource id and the qualifier; unqualified
                // refs are skipped, and an empty result leaves the attribute null.
                List refs = getAssignmentRefs();
                if (refs != null) {
                    List<String> idList = new ArrayList<String>(refs.size());
                    Iterator iter = refs.iterator();
                    while (iter.hasNext()) {
                        ObjectRef ref = (ObjectRef) iter.next();
                        if (ref.isQualified()) {
                            idList.add(ResourceAssignment.getName(ref.getId(), ref.getQualifier()));
                        }
                    }
                    if (idList.size() > 0) {
                        wsa = new WSAttribute(Attribute.ACCOUNT_TYPE_ASSIGNMENTS.getName(), idList);
                    }
                }
            } else if (Attribute.DISABLED.equals(attributeName)) {
                // The three flags always produce a value, even when false, unlike the list
                // attributes.
                wsa = new WSAttribute(Attribute.DISABLED, Boolean.valueOf(isDisabled()));
            } else if (Attribute.OPAQUE.equals(attributeName)) {
                wsa = new WSAttribute(Attribute.OPAQUE, Boolean.valueOf(isOpaque()));
            } else if (Attribute.IS_ORDERED.equals(attributeName)) {
                wsa = new WSAttribute(Attribute.IS_ORDERED, Boolean.valueOf(isOrdered()));
            } else if (Attribute.ROLE_APPROVERS_RULE.equals(attributeName)) {
                //The <ApproversRule> element is made up of a ObjectRef which contains a ruleRef.
                ObjectRef approversRuleRef = getApproversRuleRef();
                //Only assign a value if there is a valid identifier within the ObjectRef
                if ((null != approversRuleRef) && (null != approversRuleRef.getId())) {
                    wsa = new WSAttribute(Attribute.ROLE_APPROVERS_RULE, approversRuleRef.getId());
                }
            } else if (Attribute.OWNERS_RULE.equals(attributeName)) {
                //The <OwnersRule> element is made up of a ObjectRef which contains a ruleRef.
                ObjectRef ownersRuleRef = getOwnersRuleRef();
                //Only assign a value if there is a valid identifier within the ObjectRef
                if ((null != ownersRuleRef) && (null != ownersRuleRef.getId())) {
                    wsa = new WSAttribute(Attribute.OWNERS_RULE, ownersRuleRef.getId());
                }
            } else if (Attribute.ROLE_EXCLUSION_REFS.equals(attributeName)) {
                // Unlike owners and approvers, a non-null list always yields an attribute, which
                // may be empty. Entries that are not ObjectRefs or carry no id are skipped.
                List roleExclusionRefs = getRoleExclusionRefs();
                if (roleExclusionRefs != null) {
                    List<String> ids = new ArrayList<String>(roleExclusionRefs.size());
                    for (Object roleExclusion : roleExclusionRefs) {
                        if (roleExclusion instanceof ObjectRef) {
                            String id = ((ObjectRef) roleExclusion).getId();
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                    }
                    wsa = new WSAttribute(Attribute.ROLE_EXCLUSION_REFS.getName(), ids);
                }
            } else if (Attribute.NOTIFYEES.equals(attributeName)) {
                // Follows the same rule as role exclusions: a non-null list gives an attribute
                // even if no usable ids remain.
                List notifyees = getNotificationRefs();
                if (notifyees != null) {
                    List<String> ids = new ArrayList<String>(notifyees.size());
                    for (Object notifyee : notifyees) {
                        if (notifyee instanceof ObjectRef) {
                            String id = ((ObjectRef) notifyee).getId();
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                    }
                    wsa = new WSAttribute(Attribute.NOTIFYEES.getName(), ids);
                }
            } else if (Attribute.NOTIFYEES_RULE.equals(attributeName)) {
                //The <NotifyeesRule> element is made up of a ObjectRef which contains a ruleRef.
                ObjectRef ruleRef = getNotificationsRuleRef();
                //Only assign a value if there is a valid identifier within the ObjectRef
                if ((null != ruleRef) && (null != ruleRef.getId())) {
                    wsa = new WSAttribute(Attribute.NOTIFYEES_RULE, ruleRef.getId());
                }
            } else if (Attribute.SUPER_ROLES.equals(attributeName)) {
                // An empty or null super role list yields no attribute at all, unlike notifyees.
                List superRoles = getSuperRoleRefs();
                if (superRoles != null && superRoles.size() > 0) {
                    List<String> ids = new ArrayList<String>(superRoles.size());
                    for (Object superRole : superRoles) {
                        if (superRole instanceof ObjectRef) {
                            String id = ((ObjectRef) superRole).getId();
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                    }
                    wsa = new WSAttribute(Attribute.SUPER_ROLES.getName(), ids);
                }
            } else if (Attribute.SUB_ROLES.equals(attributeName)) {
                // Ids come from each wrapper's ref; wrappers with no ref or no id are left out.
                List<ContainedRole> containedRoles = getContainedRoles();
                if (containedRoles != null && containedRoles.size() > 0) {
                    List<String> ids = new ArrayList<String>(containedRoles.size());
                    for (ContainedRole crole : containedRoles) {
                        ObjectRef ref = crole.getRoleRef();
                        if (ref == null || ref.getId() == null) {
                            continue;
                        }
                        ids.add(ref.getId());
                    }
                    wsa = new WSAttribute(Attribute.SUB_ROLES.getName(), ids);
                }
            } else {
                //Extended attributes are kept into the object as WSAttibute. 
                wsa = _extendedAttributes.get(attributeName);
                if (null != wsa) {
                    //Make a copy.
                    wsa = new WSAttribute(wsa);
                } else {
                    // Reached only for names that are neither handled above nor stored as extended
                    // attributes.
                    wsa = super.getAttributeValues(attributeName);
                }
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    /**
     * Set Role fields equal to legacy password policy values.
     * @ldt.exclude
     */ 
    public GenericObject getPolicyUpgradeMap() {

        // Builds a map of the password policy using the same keys as the XML attributes and
        // elements. The question count and round-robin index appear only for the matching policy,
        // the lock flag and reset limit always, and time periods only when set. The source options
        // come through the getters, so a null field reads as user.
        GenericObject geo = new GenericObject();
        geo.put("name", getName());
        if (getIdSource() != null)
            geo.put(ATT_ID_SOURCE, getIdSource().toString());
        if (getPasswordSource() != null)
            geo.put(ATT_PASSWORD_SOURCE, getPasswordSource().toString());
        if (_questionPolicy != null) {
            geo.put(ATT_QUESTION_POLICY, _questionPolicy.toString());
            if (_questionPolicy == QuestionPolicy.RANDOM) {
                geo.put(ATT_RANDOM_QUESTION_COUNT, _randomQuestionCount);
            }
            if (_questionPolicy == QuestionPolicy.ROUND_ROBIN) {
                geo.put(ATT_ROUND_ROBIN_QUESTION_INDEX, _roundRobinQuestionIndex);
            }
        }
        geo.put(ATT_ACCOUNT_LOCK, _accountLockOption);
        if (_resetOption != null)
            geo.put(ATT_RESET_OPTION, _resetOption.toString());
        if (_resetCheck != null)
            geo.put(ATT_RESET_CHECK, _resetCheck.toString());
        if (_passwordExpiry != null)
            geo.put(EL_PASSWORD_EXPIRY, _passwordExpiry);
        if (_passwordExpiryWarning != null)
            geo.put(EL_PASSWORD_EXPIRY_WARNING, _passwordExpiryWarning);
        if (_tempPasswordExpiry != null)
            geo.put(EL_TEMP_PASSWORD_EXPIRY, _tempPasswordExpiry);
        if (_questions != null) {
            // Each question becomes a map of its id and text.
            List list = new ArrayList(_questions.length);
            for (int i = 0; i < _questions.length; i++)
                list.add(_questions[i].toMap());
            geo.put(EL_AUTHENTICATION_QUESTIONS, list);
        }
        geo.put("ResetLimit", _resetLimit);
        
        if (_resetLimitPeriod != null) {
            geo.put("resetLimitPeriod", _resetLimitPeriod);
        }
        return geo;
    }

    // Attribute names
    private static final String ATT_OPAQUE = Attribute.OPAQUE.getName();
    private static final String ATT_ORDERED = Attribute.IS_ORDERED.getName();
    private static final String ATT_DISABLED = Attribute.DISABLED.getName();

    protected void addSubclassAttributes(StringBuffer b) {
        // Writes the flags and policy options as attributes of the role element;
        // parseSubclassAttributes reads the same names back. The source and reset options are
        // handed to XmlUtil as objects rather than strings.
        super.addSubclassAttributes(b);
        XmlUtil.addAttribute(b, ATT_OPAQUE, _opaque);
        XmlUtil.addAttribute(b, ATT_ORDERED, _ordered);
        XmlUtil.addAttribute(b, ATT_DISABLED, _disabled);
        XmlUtil.addAttribute(b, ATT_ID_SOURCE, _idSource);
        XmlUtil.addAttribute(b, ATT_PASSWORD_SOURCE, _passwordSource);
        if (_questionPolicy != null) {
            XmlUtil.addAttribute(b, ATT_QUESTION_POLICY, _questionPolicy.toString());
            if (_questionPolicy == QuestionPolicy.RANDOM) {
                // The random count and round-robin index are written only for their own policy, so
                // the other value is not preserved across a round trip.
                XmlUtil.addAttribute(b, ATT_RANDOM_QUESTION_COUNT, _randomQuestionCount);
            }
            if (_questionPolicy == QuestionPolicy.ROUND_ROBIN) {
                XmlUtil.addAttribute(b, ATT_ROUND_ROBIN_QUESTION_INDEX, _roundRobinQuestionIndex);
            }
        }
        XmlUtil.addAttribute(b, ATT_ACCOUNT_LOCK, _accountLockOption);
        XmlUtil.addAttribute(b, ATT_RESET_OPTION, _resetOption);
        XmlUtil.addAttribute(b, ATT_RESET_CHECK, _resetCheck);
    }

    /**
     * Writes the child elements in a fixed order: the time periods, questions, description,
     * approver, notifyee and owner lists and rules, ResetLimit, non-role services, contained
     * roles, super roles, authenticator, role attributes, exclusions and extended attributes. The
     * parser dispatches on tag names, so it does not depend on this order.
     */
    protected void addSubclassElements(StringBuffer b) {
        final String METHOD = "addSubclassElements";
        if (_passwordExpiry != null) {
            b.append("  <").append(EL_PASSWORD_EXPIRY).append(">\n    ");
            _passwordExpiry.toXml(b);
            b.append("\n  </").append(EL_PASSWORD_EXPIRY).append(">\n");
        }
        if (_passwordExpiryWarning != null) {
            b.append("  <").append(EL_PASSWORD_EXPIRY_WARNING).append(">\n    ");
            _passwordExpiryWarning.toXml(b);
            b.append("\n  </").append(EL_PASSWORD_EXPIRY_WARNING).append(">\n");
        }
        if (_tempPasswordExpiry != null) {
            b.append("  <").append(EL_TEMP_PASSWORD_EXPIRY).append(">\n    ");
            _tempPasswordExpiry.toXml(b);
            b.append("\n  </").append(EL_TEMP_PASSWORD_EXPIRY).append(">\n");
        }
        if (_questions != null) {
            b.append("  <").append(EL_AUTHENTICATION_QUESTIONS).append(">\n");
            for (int i = 0; i < _questions.length; i++)
                _questions[i].toXml(b, 4);
            b.append("  </").append(EL_AUTHENTICATION_QUESTIONS).append(">\n");
        }
        if (_description != null) {
            XmlUtil.addElement(b, 2, EL_DESCRIPTION, _description);
        }
        // list of approver refs in Approvers list
        if (_approvers != null) {
            ObjectRef.toXmlList(b, 2, EL_APPROVERS, _approvers);
        }
        //the <ApproversRule> element is made up of a ObjectRef which contains a ruleRef.
        if (_approversRuleRef != null) {
            XmlUtil.addObject(b, 2, EL_APPROVERS_RULE, _approversRuleRef);
        }
        if (_notifyees != null) {
            ObjectRef.toXmlList(b, 2, EL_NOTIFYEES, _notifyees);
        }
        if (_notifyeesRuleRef != null) {
            XmlUtil.addObject(b, 2, EL_NOTIFYEES_RULE, _notifyeesRuleRef);
        }
        if (_owners != null) {
            ObjectRef.toXmlList(b, 2, EL_OWNERS, _owners);
        }
        if (_ownersRuleRef != null) {
            XmlUtil.addObject(b, 2, EL_OWNERS_RULE, _ownersRuleRef);
        }

        // Always written, even with a zero count and no period, so a reparsed role gets the same
        // count back.
        b.append("  <ResetLimit count='").append(Util.itoa(_resetLimit)).append("'>\n    ");
        if (_resetLimitPeriod != null) {
            _resetLimitPeriod.toXml(b);
            b.append("\n");
        }
        b.append("  </ResetLimit>\n");

        // Role refs are left out of Services because ContainedRoles carries them. On parsing,
        // addContainedRole puts them back into _serviceRefs.
        if (_serviceRefs != null) {
            // filter out role refs here.
            List nonRoleRefs = new ArrayList();
            Iterator itr = _serviceRefs.iterator();
            while (itr.hasNext()) {
                ObjectRef ref = (ObjectRef) itr.next();
                if (!Type.ROLE.equals(ref.getType())) {
                    nonRoleRefs.add(ref);
                }
            }

            if (nonRoleRefs.size() > 0) {
                ObjectRef.toXmlList(b, 2, EL_SERVICES, nonRoleRefs);
            }
        }

        if (_containedRoles != null) {
            // A non-null but empty wrapper list still produces an empty ContainedRoles element.
            XmlUtil.addStartTag(b, 2, EL_CONTAINED_ROLES, true);
            for (ContainedRole containedRole : _containedRoles) {
                containedRole.toXml(b, 4);
            }
            XmlUtil.addEndTag(b, 2, EL_CONTAINED_ROLES);
        }

        if (_superRoleRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_SUPERROLES, _superRoleRefs);
        }

        if (_authenticator != null) {
            _authenticator.toXml(b, 2, EL_AUTHENTICATOR);
        }

        if (_roleAttributes != null && _roleAttributes.size() > 0) {
            XmlUtil.addStartTag(b, 2, EL_ROLEATTRIBUTES, true);
            for (RoleAttribute ra : _roleAttributes) {
                ra.toXml(b, 4);
            }
            XmlUtil.addEndTag(b, 2, EL_ROLEATTRIBUTES);
        }

        if (_roleExclusions != null && _roleExclusions.size() > 0) {
            ObjectRef.toXmlList(b, 2, EL_ROLEEXCLUSIONREFS, _roleExclusions);
        }

        // Extended attributes not allowed by the object class are dropped.
        List<String> allowedAttributeNames = getAllowedAttributeNames();
        // When the allowed names are null, because the configured schema is not loaded or there is
        // no object class, every extended attribute is written.
        WSAttribute[] atts = _extendedAttributes.getAll();
        if (atts != null) {
            for (WSAttribute attribute : atts) {
                if (allowedAttributeNames != null && !allowedAttributeNames.contains(attribute.getName())) {
                    TRACE.info4(METHOD, "Dropping extended attribute {0} from {1}", attribute.getName(), getId());
                } else {
                    attribute.toXml(b);
                }
            }
        }
    }

    /**
     * Returns every attribute name of the primary object class, built-in and extended alike, or
     * null to switch off the filter in addSubclassElements.
     */
    private List<String> getAllowedAttributeNames() {
        if (!IDMSchema.isConfiguredSchemaLoaded()) {
            // Working with traditional roles
            return null;
        }

        List<String> result;
        IDMObjectClass objectClass = getPrimaryObjectClass();
        if (objectClass == null) {
            result = null;
        } else {
            List<IDMObjectClassAttribute> ocAttributes = objectClass.getObjectClassAttributes();
            result = new ArrayList<String>(ocAttributes.size());
            for (IDMObjectClassAttribute ocAttr : ocAttributes) {
                result.add(ocAttr.getName());
            }
        }

        return result;
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        if (e != null) { //assume we should do nothing with null
            // DOM getAttribute returns an empty string for an absent attribute, and fromString
            // maps that to null. These fields therefore become null when the XML omits them; the
            // getters fall back to user, permanent and immediate.
            String a = e.getAttribute(ATT_ID_SOURCE);
            setIdSource(SourceOption.fromString(a));
            a = e.getAttribute(ATT_PASSWORD_SOURCE);
            setPasswordSource(SourceOption.fromString(a));
            a = e.getAttribute(ATT_QUESTION_POLICY);
            // setQuestionPolicy turns a missing or unknown value into All.
            setQuestionPolicy(QuestionPolicy.fromString(a));
            int c = XmlUtil.getIntAttribute(e, ATT_RANDOM_QUESTION_COUNT);
            // A missing or non-positive count becomes 1 through setRandomQuestionCount.
            setRandomQuestionCount(c);
            int idx = XmlUtil.getIntAttribute(e, ATT_ROUND_ROBIN_QUESTION_INDEX);
            // The index is checked against whatever _questions holds at this moment; with no
            // questions yet, any value at or above zero becomes 0.
            setRoundRobinQuestionIndex(idx);
            boolean b = XmlUtil.getBooleanAttribute(e, ATT_ACCOUNT_LOCK);
            setAccountLockOption(b);
            a = e.getAttribute(ATT_RESET_OPTION);
            setResetOption(ResetOption.fromString(a));
            a = e.getAttribute(ATT_RESET_CHECK);
            setResetCheck(ResetCheck.fromString(a));
            // a legacy administrator attribute becomes an approver
            a = XmlUtil.getAttribute(e, ATT_ADMINISTRATOR);
            if (a != null) {
                // The attribute's value becomes a user ref that is added as an approver, and an
                // equal ref already in the list is not added twice.
                ObjectRef ref = new ObjectRef(Type.USER, null, a);
                addApprover(ref);
            }

            // These three flags are assigned directly rather than through setters.
            _opaque = XmlUtil.getBooleanAttribute(e, ATT_OPAQUE);
            _ordered = XmlUtil.getBooleanAttribute(e, ATT_ORDERED);
            _disabled = XmlUtil.getBooleanAttribute(e, ATT_DISABLED);
        }
    }

    protected void parseSubclassElements(Element e) throws GarrefenException {
        // Walks only the direct children and dispatches on the tag; unknown tags go to
        // parseCommonElement. A repeated list tag replaces the earlier value, while ContainedRoles
        // entries and Attribute elements add to what is already there.
        boolean foundPolicyAttributes = false;

        if (null != e) {
            for (Node node = e.getFirstChild(); null != node; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element child = (Element) node;
                    String tag = child.getTagName();

                    if (tag.equals(EL_PASSWORD_EXPIRY)) {
                        setPasswordExpiry(parseTimePeriod(child));
                    } else if (tag.equals(EL_DESCRIPTION)) {
                        setDescription(XmlUtil.getContent(child));
                    } else if (tag.equals(EL_PASSWORD_EXPIRY_WARNING)) {
                        setPasswordExpiryWarning(parseTimePeriod(child));
                    } else if (tag.equals(EL_TEMP_PASSWORD_EXPIRY)) {
                        setTempPasswordExpiry(parseTimePeriod(child));
                    } else if (tag.equals(EL_AUTHENTICATION_QUESTIONS)) {
                        _questions = parseQuestions(child);
                    } else if (tag.equals(EL_APPROVERS) || tag.equals(EL_APPROVAL_ADMINISTRATOR)) {
                        // Both the current tag and the alternative tag fill the approver list, and
                        // the resolved cache is dropped.
                        _approvers = ObjectRef.parseXmlList(child);
                        _approverCache = null;
                    } else if (tag.equals(EL_APPROVERS_RULE)) {
                        //The <ApproversRule> element is made up of a ObjectRef which contains a ruleRef.
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _approversRuleRef = new ObjectRef(ref);
                        }
                    } else if (tag.equals("ResetLimit")) {
                        // The count comes from Util.atoi; the period is the nested TimePeriod, or
                        // null when there is none.
                        int limit = Util.atoi(child.getAttribute("count"));
                        setResetLimit(limit);
                        setResetLimitPeriod(parseTimePeriod(child));
                    } else if (tag.equals(EL_SERVICES)) {
                        // Services goes through setServiceRefs, so any role refs in it get
                        // wrappers, reusing existing ones.
                        setServiceRefs(ObjectRef.parseXmlList(child));
                    } else if (tag.equals(EL_CONTAINED_ROLES)) {
                        List<ContainedRole> croles = parseContainedRoles(child);
                        for (ContainedRole crole : croles) {
                            // Each parsed wrapper goes through addContainedRole, which also
                            // appends its ref to _serviceRefs. This restores the role refs that
                            // addSubclassElements leaves out of Services.
                            addContainedRole(crole);
                        }
                    } else if (tag.equals(EL_SUPERROLES)) {
                        setSuperRoleRefs(ObjectRef.parseXmlList(child));
                    } else if (tag.equals(EL_NOTIFYEES)) {
                        _notifyees = ObjectRef.parseXmlList(child);
                    } else if (tag.equals(EL_NOTIFYEES_RULE)) {
                        //The <NotifyeesRule> element is made up of a ObjectRef which contains a ruleRef.
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _notifyeesRuleRef = new ObjectRef(ref);
                        }
                    } else if (tag.equals(EL_OWNERS)) {
                        _owners = ObjectRef.parseXmlList(child);               
                    } else if (tag.equals(EL_OWNERS_RULE)) {
                        //The <OwnersRule> element is made up of a ObjectRef which contains a ruleRef.
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _ownersRuleRef = new ObjectRef(ref);
                        }
                    } else if (tag.equals(EL_AUTHENTICATOR)) {
                        _authenticator = ObjectRef.parseXmlWrapper(child);
                    } else if (tag.equals(EL_ROLEATTRIBUTES)) {
                        _roleAttributes = RoleAttribute.parseXmlList(child);
                    } else if (tag.equals(EL_ROLEEXCLUSIONREFS)) {
                        _roleExclusions = ObjectRef.parseXmlList(child);
                    } else if (tag.equals("Attribute")) {
                        // The schema check in setExtendedAttribute is not applied here. Attributes
                        // the object class does not allow are dropped later, when
                        // addSubclassElements writes the role.
                        WSAttribute att = new WSAttribute(child);
                        _extendedAttributes.put(att);
                    } else {
                        parseCommonElement(child);
                    }
                }
            }
        }
    }

    private List<ContainedRole> parseContainedRoles(Element e) throws GarrefenException {
        List<ContainedRole> result = new ArrayList<ContainedRole>();
        if (e != null) {
            // DOM getElementsByTagName matches descendants at any depth, in document order.
            NodeList nodes = e.getElementsByTagName("ContainedRole");
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element ae = (Element) nodes.item(i);
                result.add(new ContainedRole(ae));
            }
        }
        return result;
    }

    private Util.TimePeriod parseTimePeriod(Element e) {
        Util.TimePeriod tp = null;
        // Returns null when the element has no TimePeriod child.
        Element tpe = XmlUtil.findElement(e, "TimePeriod");
        if (tpe != null)
            tp = new Util.TimePeriod(tpe);
        return tp;
    }

    private Question[] parseQuestions(Element e) {
        Question[] questions = null;
        ArrayList list = null;
        // Returns null rather than an empty array when no Question elements are found, so
        // addSubclassElements then writes no AuthenticationQuestions element.
        NodeList nodes = e.getElementsByTagName("Question");
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Element qe = (Element) nodes.item(i);
            Question q = new Question(qe);
            if (list == null)
                list = new ArrayList();
            list.add(q);
        }

        if (list != null)
            questions = (Question[]) list.toArray(new Question[list.size()]);

        return questions;
    }

    /**
     * A fixed set of named instances compared by identity. fromString is case-sensitive and
     * returns null for any name it does not know, including an empty one.
     */
    private static class SourceOption {
        public static final SourceOption USER = new SourceOption("user");

        public static final SourceOption GENERATED = new SourceOption("generated");

        public static final SourceOption[] ITEMS = new SourceOption[] { USER, GENERATED };

        private String _name;

        private SourceOption(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

        public static SourceOption fromString(String name) {
            if (name == null)
                return null;
            if (name.equals("user"))
                return USER;
            else if (name.equals("generated"))
                return GENERATED;
            else
                return null;
        }
    }

    /**
     * Follows the same identity-compared pattern; the getter falls back to PERMANENT when the
     * field is null.
     */
    private static class ResetOption {
        public static final ResetOption TEMPORARY = new ResetOption("temporary");

        public static final ResetOption PERMANENT = new ResetOption("permanent");

        public static final ResetOption[] ITEMS = new ResetOption[] { TEMPORARY, PERMANENT };

        private String _name;

        private ResetOption(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

        public static ResetOption fromString(String name) {
            if (name == null)
                return null;
            if (name.equals("temporary"))
                return TEMPORARY;
            else if (name.equals("permanent"))
                return PERMANENT;
            else
                return null;
        }
    }

    /**
     * fromString accepts three names, and the getter falls back to IMMEDIATE when the field is
     * null.
     */
    private static class ResetCheck {
        public static final ResetCheck IMMEDIATE = new ResetCheck("immediate");

        public static final ResetCheck EMAIL = new ResetCheck("email");

        public static final ResetCheck ADMINISTRATOR = new ResetCheck("administrator");

        public static final ResetCheck[] ITEMS = { IMMEDIATE, EMAIL };

        private String _name;

        private ResetCheck(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

        public static ResetCheck fromString(String name) {
            if (name == null)
                return null;
            if (name.equals("immediate"))
                return IMMEDIATE;
            else if (name.equals("email"))
                return EMAIL;
            else if (name.equals("administrator"))
                return ADMINISTRATOR;
            else
                return null;
        }
    }

    /**
     * The Round Robin name contains a space and is written and matched exactly as spelled.
     */
    private static class QuestionPolicy {
        public static final QuestionPolicy ALL = new QuestionPolicy("All");

        public static final QuestionPolicy ANY = new QuestionPolicy("Any");

        public static final QuestionPolicy RANDOM = new QuestionPolicy("Random");

        public static final QuestionPolicy ROUND_ROBIN = new QuestionPolicy("Round Robin");

        public static final QuestionPolicy[] ITEMS = new QuestionPolicy[] { ALL, ANY, RANDOM, ROUND_ROBIN };

        private String _name;

        private QuestionPolicy(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

        public static QuestionPolicy fromString(String name) {
            if (name == null)
                return null;
            if (name.equals("All"))
                return ALL;
            else if (name.equals("Any"))
                return ANY;
            else if (name.equals("Random"))
                return RANDOM;
            else if (name.equals("Round Robin"))
                return ROUND_ROBIN;
            else
                return null;
        }
    }

    /**
     * Pairs a question text with an id. Each constructor that leaves the id null generates one
     * from the string form of a new VMID.
     */
    private static class Question {
        String _id;

        String _question;

        public Question(String id, String question) {
            _id = id;
            _question = question;
            if (_id == null)
                generateId();
        }

        public Question(Element e) {
            // When the element yields no id, a fresh one is generated, so such a question gets a
            // different id each time the same XML is parsed.
            parseXml(e);
            if (_id == null)
                generateId();
        }

        public Question(String question) {
            _question = question;
            generateId();
        }

        public String getId() {
            return _id;
        }

        public String getQuestion() {
            return _question;
        }

        public void setQuestion(String q) {
            _question = q;
        }

        protected void generateId() {
            // Never replaces an id that is already set.
            if (_id == null) {
                VMID vmid = new VMID();
                _id = vmid.toString();
            }
        }

        /**
         * Writes the id as an attribute and the text as element content, which parseXml reads
         * back.
         */
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addIndent(b, indent);
            b.append("<Question");
            XmlUtil.addAttribute(b, "id", _id);
            b.append(">");
            XmlUtil.addContent(b, _question);
            b.append("</Question>\n");
        }

        public GenericObject toMap() {
            GenericObject geo = new GenericObject();
            geo.put("id", _id);
            geo.put("question", _question);
            return geo;
        }

        public void parseXml(Element e) {
            if (e != null) {
                _id = XmlUtil.getAttribute(e, "id");
                _question = XmlUtil.getContent(e);
            }
        }
    }

    private void setQuestionPolicy(QuestionPolicy p) {
        // A null policy becomes All. Switching to RANDOM guarantees a count of at least one,
        // because the count is otherwise written only for RANDOM.
        if (p == null)
            p = QuestionPolicy.ALL;
        _questionPolicy = p;
        if (p == QuestionPolicy.RANDOM && _randomQuestionCount <= 0)
            _randomQuestionCount = 1;
    }

    @SuppressWarnings("unused")
    private int getRandomQuestionCount() {
        return _randomQuestionCount;
    }

    private void setRandomQuestionCount(int n) {
        // For example, 0 or -3 becomes 1, and 4 stays 4.
        _randomQuestionCount = n > 0 ? n : 1;
    }

    @SuppressWarnings("unused")
    private int getRoundRobinQuestionIndex() {
        return _roundRobinQuestionIndex;
    }

    private void setRoundRobinQuestionIndex(int n) {
        // With three questions, 2 stays 2 while 3 and 5 both become 0; with no questions every
        // such value becomes 0.
        int len = 0;
        if (_questions != null)
            len = _questions.length;
        _roundRobinQuestionIndex = n < len ? n : 0;
    }

    public WSUser getAdministrator() throws GarrefenException {
        WSUser admin = null;
        // Resolves all approvers and returns the first one, or null when there are none.
        WSUser[] admins = getApprovers();
        if (admins != null && admins.length > 0)
            admin = admins[0];
        return admin;
    }

    public void setAdministrator(WSUser a) {
        // Replaces every approver with the given user; a null user leaves no approvers.
        clearApprovers();
        addApprover(a);
    }

    public WSAttribute getExtendedAttribute(String attributeName) {
        WSAttribute result = null;
        // Only names declared as extended in the schema are looked up, and the value is returned
        // as a copy so the caller cannot change the stored one.
        if (getExtendedAttributeNames().contains(attributeName)) {
            result = _extendedAttributes.get(attributeName);
            if (result != null) {
                result = new WSAttribute(result);
            }
        }
        return result;
    }

    public WSAttributes getExtendedAttributes() {

        WSAttributes attributes = new WSAttributes();
        // Each attribute is copied, so changes to the returned set do not reach the role.
        for (WSAttribute attribute : _extendedAttributes.getAll()) {
            attributes.put(new WSAttribute(attribute));
        }
        return attributes;
    }

    public void setExtendedAttribute(WSAttribute attribute) {
        // Only attributes defined as extended attributes in the schema are kept.
        if (attribute != null) {
        	String attributeName = attribute.getName();
            // Names not declared as extended in the schema are ignored without error, and the
            // stored value is a copy of the argument.
            if (getExtendedAttributeNames().contains(attributeName)) {
                _extendedAttributes.put(new WSAttribute(attribute));
            }
        }
    }

    public void setExtendedAttributes(WSAttributes extendedAttributes) {

        // Replaces the whole set. A null argument, or one with no declared names, leaves no
        // extended attributes at all.
        WSAttributes newExtendedAttrs = new WSAttributes();
        if (null != extendedAttributes) {
            Set<String> extendedAttrNames = getExtendedAttributeNames(); 
            for (WSAttribute wsAttr : extendedAttributes.getAll()) {
                if (extendedAttrNames.contains(wsAttr.getName())) {
                    newExtendedAttrs.put(wsAttr);
                }
            }
        } 
        _extendedAttributes = newExtendedAttrs;
    }

    public void removeExtendedAttribute(String attributeName) {
        if (null != attributeName) {
            // Removes by name without consulting the schema.
            _extendedAttributes.remove(attributeName);
        }
    }

    /**
     * Convenience API to add a resource to a role
     */
    public void addResource(Resource r) {
        // Delegates to addService, so a role passed as a resource would become a contained role.
        addService(r);
    }
        
    public void addResource(ObjectRef r) {
        addService(r);
    }

    public void removeResource(Resource r) {
        removeService(r);
    }

    public void removeResource(ObjectRef ref) {
        removeService(ref);
    }

    public void clearResources() {
        clearServices();
    }

    /**
     * @ldt.exclude
     */
    public boolean isOpaque() {
        return _opaque;
    }

    /**
     * @ldt.exclude
     */
    public void setOpaque(boolean b) {
        _opaque = b;
    }

    /**
     * @ldt.exclude
     */
    public ObjectRef getAuthenticatorRef() {
        return _authenticator;
    }

    /**
     * @ldt.exclude
     */
    public void setAuthenticator(ObjectRef ref) {
        _authenticator = ref;
    }

    /**
     * @ldt.exclude
     */
    public List<RoleAttribute> getRoleAttributes() {

        // Each call prepares the attributes for the caller: it sets the role's cache on each one,
        // resolves its resource ref, and labels it with the type name and role name separated by a
        // space.
        if (_roleAttributes != null) {
            for (RoleAttribute ra : _roleAttributes) {
                ra.setCache(getCache());
                ra.resolveResourceRef();
                ra.setContainerName(getType().getName() + " " + getName());
            }
        }

        // The live list is returned, not a read-only copy.
        return _roleAttributes;
    }

    /**
     * @ldt.exclude
     */
    public void setRoleAttributes(List<RoleAttribute> list) {
        _roleAttributes = list;
    }

    /**
     * @ldt.exclude
     */
    public void clearRoleAttributes() {
        _roleAttributes = null;
    }

    /**
     * @ldt.exclude
     */
    public void addRoleAttribute(RoleAttribute ra) {
        if (_roleAttributes == null) {
            _roleAttributes = new ArrayList<RoleAttribute>();
        }
        // Duplicates are judged by RoleAttribute equality; a null argument is not rejected.
        if (_roleAttributes.contains(ra) == false) {
            _roleAttributes.add(ra);
        }
    }

    /**
     * @ldt.exclude
     */
    public List getRoleExclusionRefs() {
        return _roleExclusions;
    }

    /**
     * @ldt.exclude
     */
    public void setRoleExclusionRefs(List list) {
        _roleExclusions = list;
    }

    /**
     * @ldt.exclude
     */
    public void clearRoleExclusionRefs() {
        _roleExclusions = null;
    }

    /**
     * @ldt.exclude
     */
    public void addRoleExclusionRef(ObjectRef or) {
        if (_roleExclusions == null) {
            _roleExclusions = new ArrayList();
        }
        // Skips a ref equal to one already present.
        if (_roleExclusions.contains(or) == false) {
            _roleExclusions.add(or);
        }
    }

    private SourceOption getIdSource() {
        // Returns USER when the field is null, which happens after parsing XML that lacks the
        // attribute.
        return _idSource != null ? _idSource : SourceOption.USER;
    }

    private void setIdSource(SourceOption op) {
        _idSource = op;
    }

    private SourceOption getPasswordSource() {
        // Follows the same null fallback to USER as getIdSource.
        return _passwordSource != null ? _passwordSource : SourceOption.USER;
    }

    private void setPasswordSource(SourceOption op) {
        _passwordSource = op;
    }

    private Util.TimePeriod getPasswordExpiry() {
        return _passwordExpiry;
    }

    private void setPasswordExpiry(Util.TimePeriod p) {
        _passwordExpiry = p;
    }

    private Util.TimePeriod getPasswordExpiryWarning() {
        return _passwordExpiryWarning;
    }

    private void setPasswordExpiryWarning(Util.TimePeriod p) {
        _passwordExpiryWarning = p;
    }

    private boolean getAccountLockOption() {
        return _accountLockOption;
    }

    private void setAccountLockOption(boolean o) {
        _accountLockOption = o;
    }

    private ResetOption getResetOption() {
        // Returns PERMANENT when the field is null.
        return _resetOption != null ? _resetOption : ResetOption.PERMANENT;
    }

    private void setResetOption(ResetOption o) {
        _resetOption = o;
    }

    private Util.TimePeriod getTempPasswordExpiry() {
        return _tempPasswordExpiry;
    }

    private void setTempPasswordExpiry(Util.TimePeriod p) {
        _tempPasswordExpiry = p;
    }

    private ResetCheck getResetCheck() {
        // Returns IMMEDIATE when the field is null.
        return _resetCheck != null ? _resetCheck : ResetCheck.IMMEDIATE;
    }

    private void setResetCheck(ResetCheck c) {
        _resetCheck = c;
    }

    private Util.TimePeriod getResetLimitPeriod() {
        return _resetLimitPeriod;
    }

    private void setResetLimitPeriod(Util.TimePeriod p) {
        _resetLimitPeriod = p;
    }

    private int getResetLimit() {
        return _resetLimit;
    }

    private void setResetLimit(int l) {
        _resetLimit = l;
    }

    private Set<String> getExtendedAttributeNames() {
        // Asked of the schema on every call. An empty set is returned when the schema gives no
        // extended attributes, and every extended attribute filter then rejects all names.
        List<IDMObjectClassAttribute> extendedOCAttrs = IDMSchema.getExtendedAttributes(getPrimaryObjectClass());
        Set<String> result = new HashSet<String>();
        if (extendedOCAttrs != null) {
            for (IDMObjectClassAttribute ocAttr : extendedOCAttrs) {
                result.add(ocAttr.getName());
            }
        }
        return result;
    }

    private Set<String> getBuiltInAttributeNames() {
        // Takes all attribute names of the primary object class and removes the extended ones,
        // leaving the built-in names.
        List<IDMObjectClassAttribute> allOCAttrs = getPrimaryObjectClass().getObjectClassAttributes();
        Set<String> result = new HashSet<String>();
        if (allOCAttrs != null) {
            for (IDMObjectClassAttribute ocAttr : allOCAttrs) {
                result.add(ocAttr.getName());
            }
        }
        result.removeAll(getExtendedAttributeNames());
        return result;
    }

    private static IDMObjectClass createEmtpyObjectClass(String name) {
        //Empty object class
        List<IDMObjectClassAttribute> attrConfigs = new ArrayList<IDMObjectClassAttribute>();
        // Builds an object class with the given name, a description derived from it, and no
        // attributes.
        return new IDMObjectClassImpl(name, "Empty " + name + " ObjectClass", "Created by Role.createEmtpyObjectClass", null, attrConfigs);
    }

    /**
     * Falls back to an empty object class when none is found and the
     * configured schema is not loaded.
     */
    @Override
    protected IDMObjectClass getObjectClass(String primaryObjectClass) {

        // The empty class is used only when the configured schema is not loaded; otherwise a
        // missing class is returned as null.
        IDMObjectClass oc = super.getObjectClass(primaryObjectClass);
        if (oc == null) {
            if (!IDMSchema.isConfiguredSchemaLoaded()) {
                oc = createEmtpyObjectClass(primaryObjectClass);
            }
        }
        return oc;
    }
}
