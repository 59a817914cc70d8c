package com.garrefen.session;

import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Policy;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.repository.Repository;
import com.garrefen.security.authn.LoginConfigInfo;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.server.RuleDrivenMembersCaches;
import com.garrefen.server.SubjectAuthCache;
import com.garrefen.server.ViewMaster;
import com.garrefen.util.WSFailedLoginException;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.WSUserDisabledException;
import com.garrefen.util.WSUserLockedException;
import com.garrefen.util.WSUserQuestionAnswerPolicyException;
import com.garrefen.util.GarrefenException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalSession implements Session {

    private static final Trace TRACE = TraceManager.getTrace(LocalSession.class.getName());

    Subject _subject;
    LoginInfo _loginInfo;
    LoginModule[] _loginModules;
    int _loginModuleIndex;
    /**
     * This is created on first use by setContinueLoginResult.
     */
    GarrefenResult _loginResult = null;
    /**
     * This array is indexed in parallel with _loginModules.
     */
    String[] _loginExceptions;
    boolean _loginInProgress;
    ObjectRef _lmgRef;
    ObjectCache _serverCache;
    Repository _repo;
    LoginConfigInfo _loginConfigInfo;
    AuditLog _eventlogger;
    SubjectAuthCache _subjectAuthCache;
    ViewMaster _viewMaster;
    com.garrefen.server.InternalSession _internal;

    //--------------------------------------------------------------------------
    //
    // LOGIN METHODS
    //
    //--------------------------------------------------------------------------
    
    /**
     * <p>
     * We need to add another check to the login and login renewal process to ensure
     * that if the user is logging into the Lighthouse interface, that we confirm
     * that the user has enough answers set.  If the number of useable answers
     * is less than the policies minimum, throw a WSLoginException so that the
     * user is informed.
     * </p>
     * 
     * @param user The user who is logging in or renewing their login.
     * @param loginApp The LoginApp they are using.
     * @param currentLoginAppDisplayName The login display name
     *
     * @throws WSLoginException if the enforce question policy at login
     * 						    is checked and the user config fails
     * 							answer question checks
     */
    public void checkAuthQuestionPolicy(WSUser user, LoginApp loginApp,
    					String currentLoginAppDisplayName)
    	throws WSLoginException
    {
        final String METHOD = "checkAuthQuestionPolicy";

        TRACE.entryMsg1(METHOD, "user={0}, loginApp={1}, currentLoginAppDisplayName={2}",
        				user, loginApp, currentLoginAppDisplayName);

        // The four system accounts skip the question policy check entirely.
        if (!isSystemUser(user.getName())) {
	
	        Policy userPolicy = null;
	        PolicyManager pm = null;
	
	        try {
		        pm = new PolicyManager(_viewMaster);
		
		        userPolicy = pm.getEffectivePolicy(user, "Lighthouse account");
		
		        // only check when an effective policy was found
		        if (pm != null && (userPolicy != null)) {
		        	
		        	// The cast requires the "Lighthouse account" policy implementation to be a
		        	// LighthouseAccountPolicy. Questions are enforced when the policy enables them
		        	// either for this interface or for all interfaces.
		        	LighthouseAccountPolicy lap =
		        		(LighthouseAccountPolicy) pm.getImplementation(userPolicy);
		
			        // if the question policy will be enforced, or the enforce
			        //  for all interfaces is specified
		        	if (lap.getEnforceQuestionPolicyAtLogin(userPolicy, currentLoginAppDisplayName)
		        		||
		        		lap.getEnforceQuestionPolicyAtLogin(userPolicy, "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES"))
		        	{
			        	// attempt to retrieve the login questions which fails if
			            //  the user config does not meet the question policy
			        	lap.getLoginQuestions(userPolicy, loginApp.getDisplayName(), user);
		        	 }
		        }		
	        }
	        catch (GarrefenException we) {

                // Failures from policy lookup and from question retrieval both arrive here, so
                // both are turned into login exceptions.
                TRACE.caught1(METHOD, we);
	    	    // throw a specific exception when the user has not
		        //  supplied and answered enough questions
		  		List msgs = we.getMessages();
				Iterator it = msgs.iterator();
				
				while (it.hasNext()) {
					Message msg = (Message) it.next();
					// Only these two message ids become a WSUserQuestionAnswerPolicyException. The
					// first matching message in the list wins, and any other GarrefenException is
					// wrapped as a plain WSLoginException below.
					if (msg.getId().equals("AN_TOO_FEW_USER_QUESTIONS_ANSWERED_GIVEN_QUESTION_POLICY") ||
						msg.getId().equals("AN_TOO_FEW_USER_QUESTIONS_SUPPLIED_AND_ANSWERED_GIVEN_QUESTION_POLICY"))
					{
				        WSUserQuestionAnswerPolicyException wsuqape = new WSUserQuestionAnswerPolicyException(msg, loginApp.getDisplayName());
                        TRACE.throwing1(METHOD, wsuqape);
				        throw wsuqape;
					}
				}
				
	            // otherwise throw the regular WSLoginException
				WSLoginException wsle = new WSLoginException(we);
                TRACE.throwing1(METHOD, wsle);
				throw wsle;
    	    }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Checks if the username is a known system Lighthouse user
     *
     * @param userName The user's name to check
     * @return true if the name belongs to a system user
     */
    private boolean isSystemUser(String userName) {

        if (userName != null) {
	        // Matching is exact and case-sensitive. A null name is never a system user.
	        if (userName.equals("Configurator") ||
	        	userName.equals("Reset") ||
	        	userName.equals("%STARTUP%Configurator") ||
				userName.equals("#ID###Reset##"))
	        {
	        	return true;
	        }
        }

        return false;
    }


    /**
     * If the system is in startup mode, then we want to allow the
     * Configurator to login to multiple interfaces.
     */
    private boolean singleLoginSessionPerApp(WSUser user)
    	throws GarrefenException
    {
        boolean singleLoginSessionPerApp = false;

        // In startup mode, and for the reset id, the per-app single session rule is never read and
        // false is returned.
        if (!SessionFactory.startupMode() &&
        	(user != null) && 
        	!user.getId().equals("#ID###Reset##"))
        {
	        GenericObject sc = getSystemConfiguration();
	        // The key ends with the app name, so app name X reads
	        // "security.authn.singleLoginSessionPerApp.X".
	        singleLoginSessionPerApp = sc.getBoolean("security.authn.singleLoginSessionPerApp."
	                + getAppName());
        }

        return singleLoginSessionPerApp;
    }

    /**
     * Set the next loginModules properties for authentication.
     * @return true if the next loginModule's authentication properties were set.
     */
    private boolean setNextLoginModuleAuthnProperties(int lmIndex)
    	throws GarrefenException
    {
        final String METHOD = "setNextLoginModuleAuthnProperties";

        TRACE.entry1(METHOD);

        // This is true only when some property value was missing and the prompt list was stored.
        boolean authnPropsSet = false;
        GarrefenResult result = new GarrefenResult();
        LoginModule lm = _loginModules[lmIndex];
        String appName = lm.getAppName();
        String lmName = lm.getLoginModuleName();
        String resName = lm.getAuthnResourceName();
        LoginConfig.LoginConfigEntry.AuthnProperty[] authnProps;
        authnProps = _loginConfigInfo.getAppLoginModuleAuthnProperties(lmIndex, appName, _lmgRef);
        Map loginInfo = _loginInfo.getLoginInfo();

        if ((authnProps != null) && (authnProps.length > 0))
        {
            // Check to see if all the properties for the loginModule
            // are in the loginInfo, and if not, add to the message
            // all the ones that need to be set.
            LoginConfig.LoginConfigEntry.AuthnProperty aprop = null;
            boolean allPropValsFound = true;

            // With a null loginInfo, allPropValsFound stays true, so nothing is requested and
            // false is returned.
            if (loginInfo != null) 
            {
                for (int i=0; i<authnProps.length; i++) 
                {
                    aprop = authnProps[i];
                    if (!loginInfo.containsKey(aprop.getName()))
                    {
                        // If loginInfo does not contain a value for authnProp
                        // with name equal to authnProp.getName(),
                        // check to see if a map exists that allows
                        // a different value in loginInfo to be mapped to 
                        // the authnProp with name equal to authnProp.getName().
                        // Note: this allows an authnProp property name to be 
                        // different from the attrVal name in the loginInfo Map.
                        LoginConfig.LoginConfigEntry lce;
                        lce = _loginConfigInfo.getResLoginConfigEntryByName(resName, lmName);

                        String mapname = _loginConfigInfo.getAppAuthnPropertyMapName(lce, aprop, appName, _lmgRef);

                        // A missing property counts as found only when a map name exists that
                        // differs from the property's own name. Without such a map the scan stops
                        // at the first missing property and the prompt list is built.
                        if (mapname == null || mapname.equals(aprop.getName()))
                        {
                            allPropValsFound = false;
                            break;
                        }

                        // The mapped value is copied under the property's own name into the
                        // loginInfo map itself, so the caller's map is changed by this check.
                        if (loginInfo.containsKey(mapname)) 
                        {
                            Object attrVal = loginInfo.get(mapname);
                            loginInfo.put(aprop.getName(), attrVal);
                        }
                    }
                }
            }

            if (!allPropValsFound)
            {
                String attrDesc;
                String attrName;
                String displayName;
                String displayType;

                // This loop walks every property, not only the missing ones. Each user-sourced
                // property whose map name equals its own name is returned as a prompt.
                for (int i=0; i<authnProps.length; i++)
                {
                    aprop = authnProps[i];
                    LoginModGroup.LoginConfigEntryRef lceref = _loginConfigInfo.getAppLoginConfigEntryRef(lmIndex, 
                            appName, _lmgRef);

                    // Collect the user supplied authnProperties so that
                    // the caller can ask for their values.
                    if ("user".equals(aprop.getDataSource())) 
                    {
                        // Only properties whose mapped name matches
                        // their own name are asked for.
                        String mapName = _loginConfigInfo.getAppLoginModuleAuthnPropertyMapName(lceref, aprop, appName, _lmgRef);

                        if (aprop.getName().equals(mapName))
                        {
                            attrName = aprop.getName();
                            displayType = aprop.getFormFieldType();
                            // Password fields are reported with the field type "secret".
                            if ("password".equalsIgnoreCase(displayType)) 
                            {
                                displayType = "secret";
                            }
                            displayName = aprop.getDisplayName();
                            // For example, a property "accountId" with field type "text", display
                            // name "Account ID" and isId set gives "NONE|accountId|text|Account
                            // ID|isId".
                            attrDesc = "NONE|" + attrName + "|" +displayType + "|" + displayName;
                            if (aprop.isId())
                                attrDesc = attrDesc.concat("|isId");

                            // NONE|attribute name|field type|display name[|isId]

                            result.addResult("CONTINUE_AUTHENTICATION_ATTR", attrDesc);
                        }
                    }
                }

                // The prompts reach the caller through loginInfo under
                // CONTINUE_AUTHENTICATION_INFO. The in-progress name comes from "accountId" in
                // loginInfo and may be null.
                loginInfo.put("CONTINUE_AUTHENTICATION_INFO", result);
                _subject.setLoginInProgressName((String)loginInfo.get("accountId"));
                authnPropsSet = true;
            }
        }

        TRACE.exit1(METHOD, authnPropsSet);

        return authnPropsSet;
    }

    private void setContinueLoginResult() {

        final String METHOD = "setContinueLoginResult";
        TRACE.entry1(METHOD);

        // Create the login result on first use.
        if (_loginResult == null) {
            _loginResult = new GarrefenResult();
        }
        // Each call adds the continueLogin result again and marks the login as in progress.
        _loginResult.addNamedResult("continueLogin", "continueLogin", "continueLogin");
        _loginInProgress = true;
    }


    /**
     * If the user was not logged in for this interface, then create
     * a corresponding log message.
     *
     * @param user the user whom to set as the subject
     * @param reason the audit reason code
     * @param msg the failure message
     */
    private String logMessage(WSUser user, String reason, Message msg)
    {
        // Create an audit event
        AuditEvent auditEvent = new AuditEvent(Type.USER, "Login");
        // The failure event records the app name, the subject and, when known, the user. A null
        // user leaves the object and subject name unset.
        auditEvent.setInterface(getAppName());
        auditEvent.setStatus("Failure");
        auditEvent.setReason(reason);
        String msgText = msg.toString(getLocale());
        auditEvent.setErrorString(msgText);
        auditEvent.setSubjectInfo(_subject);

        if (user != null) {
            auditEvent.setPersistentObject(user);
            auditEvent.setObjectName(user);
            auditEvent.setSubjectName(user.getName());
        }
        _eventlogger.logEvent(auditEvent);

        return msgText;
    }

    /**
     * Check if the user is allowed to login to the Admin interface.
     *
     * @param user the user whom to set as the subject
     *
     */
    private void checkIfValidAppToLogInto(WSUser user)
    	throws GarrefenException
    {
        String accountId = null;
        String ex = null;
        Message msg = null;
        Locale locale = getLocale();

        //
        // User exists. Check if user is allowed to log in to Admin interface.
        // - user must have at least one capability
        //
        if (user != null) {
            accountId = user.getName();
        }

        // These checks apply only to the "Admin" app type. "Reset" is exempt, as is any user where
        // either the user or the subject has admin role refs.
        if ((accountId != null) && "Admin".equals(_loginInfo.getAppType()))
        {
            if (!"Reset".equals(accountId) && (user.getAdminRoleRefs() == null) && (_subject.getAdminRoleRefs() == null))
            {
                // DO NOT allow login if no control orgs
                // and no capabilities are assigned.
                if ((user.getControlledObjectGroupRefs() == null) && (user.getAdminGroupRefs() == null))
                {
                    ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_NO_ORGS_NO_CAPS");
                    Object [] args = {accountId, ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);
                    // The failure is audited before the exception is thrown, so every rejected
                    // attempt leaves an audit record.
                    logMessage(user, "IP", msg);
                    throw new WSFailedLoginException(msg, "Lighthouse", accountId,
                            120);
                }
                // DO NOT allow login if no control orgs assigned.
                else if (user.getControlledObjectGroupRefs() == null) {
                    ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_NO_ORGS");
                    Object[] args = {accountId, ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);
                    logMessage(user, "IP", msg);
                    throw new WSFailedLoginException(msg, "Lighthouse", accountId,
                            120);
                }
                // DO NOT allow login if no capabilities were assigned.
                else if (user.getAdminGroupRefs() == null) {
                    ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_NO_CAPS");
                    Object[] args = {accountId, ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);
                    logMessage(user, "IP", msg);
                    throw new WSFailedLoginException(msg, "Lighthouse", accountId,
                            120);
                }
            }
        }
    }

    /**
     * Check if the user is disabled. If so, do not allow a login.
     *
     * @param user the user whom to set as the subject
     *
     */
    private void checkIfUserDisabled(WSUser user, AuditEvent auditEvent, Locale locale)
   		 throws WSUserDisabledException
    {
        final String METHOD = "checkIfUserDisabled";
        TRACE.entryMsg1(METHOD, "user={0}, auditEvent={1}, locale={2}", user, auditEvent, locale);
        Message msg = null;

        // The cache is attached even when the user is not disabled, so later calls on the user see
        // the server cache.
        if (user != null) {
            user.setCache(_serverCache);
        }

        if ((user != null) && user.isDisabled())
        {
            String ex = "-" + Constants.PRODUCT_NAME + " : " +
                Catalog.format(locale, "AN_EX_ACCOUNT_DISABLED");

            Object [] args = {user.getName(), ex};
            msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
            msg.setParameters(args);

            // Log the audit event
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DI");
            // This text uses msg.toString() with no locale, unlike logMessage, which formats with
            // getLocale().
            String text = msg.toString();
            auditEvent.setErrorString(text);
            auditEvent.setPersistentObject(user);
            auditEvent.setObjectName(user);
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setSubjectName(user.getName());

            _eventlogger.logEvent(auditEvent);
            TRACE.info1(METHOD, text);

            WSUserDisabledException wsude = new WSUserDisabledException(msg, "Lighthouse", user.getName(),
                    140);

            TRACE.throwing1(METHOD, wsude);
            throw wsude;
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Check if the user is locked. If so, don't allow the user to log in.
     * If the user is locked but the lock has expired, unlock the user and
     * allow the user to log in.
     *
     * @param user the user whom to set as the subject
     * @param auditEvent
     * @param locale
     */
    private void checkIfUserLocked(WSUser user, AuditEvent auditEvent, Locale locale)
    	throws WSUserLockedException, GarrefenException
    {
        final String METHOD = "checkIfUserLocked";
        TRACE.entryMsg1(METHOD, "user={0}, auditEvent={1}, locale={2}", user, auditEvent, locale);
        Message msg = null;

        if (user != null) {
            user.setCache(_serverCache);

            if (user.isLocked())
            {
                // An unexpired lock is audited and rejected. An expired lock is removed and login
                // continues with no audit event.
                if (user.isLockExpired() == false)
                {
                    String ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_ACCOUNT_LOCKED");
                    Object [] args = {user.getName(), ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);

                    // Log the audit event

                    auditEvent.setStatus("Failure");
                    auditEvent.setReason("LK");
                    String text = msg.toString();
                    auditEvent.setErrorString(text);
                    auditEvent.setPersistentObject(user);
                    auditEvent.setObjectName(user);
                    auditEvent.setSubjectInfo(_subject);
                    auditEvent.setSubjectName(user.getName());

                    _eventlogger.logEvent(auditEvent);
                    TRACE.info1(METHOD, text);

                    WSUserLockedException wsule = new WSUserLockedException(msg, "Lighthouse", user.getName(),
                            180);

                    TRACE.throwing1(METHOD, wsule);
                    throw wsule;
                } else {
                    // The lock has expired, so unlock the user.
                    _internal.unlockUser(user, "login");
                }
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Check if the user is question locked. If so, don't allow the user to log 
     * in through the Secondary Authentication Interface.
     * If the user is locked but the lock has expired, unlock the user and
     * allow the user to log in.
     *
     * @param user the user whom to set as the subject
     * @param auditEvent
     * @param locale
     */
    private void checkIfUserQuestionLocked(WSUser user, AuditEvent auditEvent, Locale locale)
      throws WSUserLockedException, GarrefenException
    {
        final String METHOD = "checkIfUserQuestionLocked";
        TRACE.entryMsg1(METHOD, "user={0}, auditEvent={1}, locale={2}", user, auditEvent, locale);
        Message msg = null;

        // The question lock is checked only for the Secondary Authentication Interface. For other
        // apps a question-locked user passes this check.
        if ("Secondary Authentication Interface".equals(getAppName()) &&
            user != null && user.isQuestionLocked())
        {
            user.setCache(_serverCache);

            if (user.isQuestionLockExpired() == false)
            {
                String ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_ACCOUNT_QUESTION_LOCKED");
                Object [] args = {user.getName(), ex};
                msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                msg.setParameters(args);

                // Log the audit event

                auditEvent.setStatus("Failure");
                auditEvent.setReason("QL");
                String text = msg.toString();
                auditEvent.setErrorString(text);
                auditEvent.setPersistentObject(user);
                auditEvent.setObjectName(user);
                auditEvent.setSubjectInfo(_subject);
                auditEvent.setSubjectName(user.getName());

                _eventlogger.logEvent(auditEvent);
                TRACE.info1(METHOD, text);

                WSUserLockedException wsule = new WSUserLockedException(msg, "Lighthouse", user.getName(),
                        180);

                TRACE.throwing1(METHOD, wsule);
                throw wsule;
            } else {
                // The question lock has expired, so remove it.
                _internal.unlockUserLocks(user, "login", false, true);
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * The exception message supplied by ObjectManager becomes part
     * of the message customized to the type of exception.
     *
     * @param index the index of the login module
     */
    private String formatExceptionPartOfMessage(int index)
    {
        final String METHOD = "formatExceptionPartOfMessage";
        TRACE.entryMsg2(METHOD, "index={0}", Integer.valueOf(index));

        // If the catalog has no entry for the stored text, the raw text is used. The result looks
        // like "- Res1 (LDAP):bad password".
        String msg = Catalog.format(_loginExceptions[index], getLocale());

        StringBuffer exbuf = new StringBuffer();

        if (msg != null) {
            exbuf.append("- ");
            exbuf.append(formatAuthnResTypeAndName(index));
            exbuf.append(":");
            exbuf.append(msg);
        } else {
            exbuf.append("- ");
            exbuf.append(formatAuthnResTypeAndName(index));
            exbuf.append(":");
            exbuf.append(_loginExceptions[index]);
        }

        String epom = exbuf.toString();
        TRACE.exit2(METHOD, epom);
        return epom;
    }

    private String formatAuthnResTypeAndName(int index)
    {
        final String METHOD = "formatAuthnResTypeAndName";
        TRACE.entryMsg2(METHOD, "index={0}", Integer.valueOf(index));

        StringBuffer resTypeAndName = new StringBuffer();

        // Display name and type fall back to the resource name and type. Either way the value is
        // then localized as a message key.
        String displayNameKey = _loginModules[index].getAuthnResourceDisplayName();

        if (displayNameKey == null) {
            displayNameKey = _loginModules[index].getAuthnResourceName();
        }

        String displayTypeKey = _loginModules[index].getAuthnResourceDisplayType();

        if (displayTypeKey == null) {
            displayTypeKey = _loginModules[index].getAuthnResourceType();
        }

        String name = new Message(displayNameKey).toString(getLocale());
        String type = new Message(displayTypeKey).toString(getLocale());
        resTypeAndName.append(name);
        resTypeAndName.append(" (").append(type).append(")");
        String rtan = resTypeAndName.toString();

        TRACE.exit2(METHOD, rtan);
        return rtan;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // LOGOUT METHOD
    //
    /////////////////////////////////////////////////////////////////////////////

    public void logout() throws GarrefenException
    {
    	final String METHOD = "logout";
        TRACE.entry1(METHOD);

        // The logout event is built from the subject before the subject is cleared at the end.
        AuditEvent auditEvent = new AuditEvent(Type.USER, "Logout");
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName(_subject.getName());
        auditEvent.setInterface(getAppName());

        // Get current WSUser in Cache
        WSUser subjectUser = (WSUser)_serverCache.getObjectIfExists(Type.USER, _subject.getName());

        if (subjectUser != null)
            auditEvent.setMemberObjectGroupRefs(subjectUser.getMemberObjectGroupRefs());

        // The logout of the reset administrator is not audited.
        if (!isResetAdministrator())
            _eventlogger.logEvent(auditEvent);

        // Mark the user as logged out in the repository.
        if (subjectUser != null)
        {
            if (subjectUser.isLoggedIn(_subject)) {
                LockInfo lockInfo = getLockInfo(Type.USER, subjectUser.getIdOrName());
                // When another name holds the lock, the logged-in flag is left unchanged. When
                // this user holds it, the lock is broken and taken again under "login" so the
                // checkin can go through.
                if (lockInfo != null) {
                    // Only logout if this subject has the lock
                    if (lockInfo.isLockedBy(subjectUser.getName())) {
                        breakLock(Type.USER, subjectUser.getIdOrName());
                        _repo.lock(Type.USER, subjectUser.getIdOrName(), "login");
                        subjectUser.setLoggedIn(_subject, false);
                        _repo.checkin(subjectUser, "login");
                    }
                } else {
                    _repo.lock( Type.USER, subjectUser.getIdOrName(), "login");
                    subjectUser.setLoggedIn(_subject, false);
                    _repo.checkin(subjectUser, "login");
                }
            }
        }

        // Be sure to remove any/all rules and rule driven members caches
        RuleDrivenMembersCaches.removeCache(_subject);

        // Only modules below _loginModuleIndex are logged out, so this value acts as the count of
        // modules reached during login. The first WSLoginException aborts the loop, leaving later
        // modules not logged out and _subject still set.
        for (int i=0; i<_loginModuleIndex; ++i) {
            try {
                if (_loginModules[i].logout()) {
                }
            }
            catch (WSLoginException e) {
                TRACE.caught1(METHOD, e);
                GarrefenException wsex = new GarrefenException(e.toString());
                TRACE.throwing1(METHOD, wsex);
                throw wsex;
            }
        }

        // These are cleared only after every reached module has logged out.
        _subject = null;
        _subjectAuthCache = null;

        TRACE.exit1(METHOD);
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // SET / CLEAR SUBJECT METHODS
    //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Set any options gathered during login/renew on the subject.
     *
     * @param map the map of options to set
     */
    public void setSubjectOptions(Map map) {

        if (_subject != null) {
            _subject.setOptions(map);
        }
    }

    public void clearSubject() throws GarrefenException
    {
        // Be sure to remove any/all rules and rule driven members caches
        RuleDrivenMembersCaches.removeCache(_subject);

        // This requires a current subject. Once logout has set _subject to null, this line throws
        // NullPointerException.
        _subject.clear();
        _subject = null;
        _internal.setSubject(null);
        _subjectAuthCache = null;
    }

    private boolean isAdminSubject()
    {
        boolean admin = false;

        if (_subject != null) {
            admin = _subject.isAdministrator();
        }

        return admin;
    }

    private String getAdminSubjectId()
    {
        // This requires a non-null subject, unlike isAdminSubject, which returns false when there
        // is none.
        return _subject.getName();
    }

};
