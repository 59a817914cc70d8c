package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WSUser extends Principal {

    //--------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------

    /** The trace used by this object **/
    private static final Trace TRACE = TraceManager.getTrace("com.garrefen.object.WSUser");

    //--------------------------------------------
    //
    // Member variables
    //
    //--------------------------------------------

    /** The set of extended attributes that are beyond the built-in fields stored on the user. **/
    private transient WSAttributes _attributes = new WSAttributes();

    /** The current resource information associated with this object. **/
    private transient ResourceInfo[] _resourceInfo;

    // Correlation key.
    private String _correlationKey;

    // Security question answers.
    transient Answer[] _answers;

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

    /**
     * Returned directly, not copied, so callers must not modify it.
     */
    private static final Type[] _referencedTypes = { Type.ROLE, Type.RESOURCE, Type.OBJECT_GROUP, Type.POLICY,
            Type.ADMIN_GROUP, Type.ADMIN_ROLE, Type.USER };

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
}
