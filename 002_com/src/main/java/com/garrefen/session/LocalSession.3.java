package com.garrefen.session;
import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.repository.Repository;
import com.garrefen.security.authn.LoginConfigInfo;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.WSMaxPasswordLoginsExceededException;
import com.garrefen.util.WSMaxQuestionLoginsExceededException;
import com.garrefen.util.WSPasswordExpiredException;
import com.garrefen.util.WSUserLockedException;
import com.garrefen.util.WSUserQuestionAnswerPolicyException;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a staged login over several login modules, each with a control flag. State is kept in
 * fields between calls so a login can pause for more input and resume.
 */
public class LocalSession
    implements com.garrefen.session.Session
{
    private static final Trace TRACE = TraceManager.getTrace("com.garrefen.session.LocalSession");
        
    String _user;
    Subject _subject;

    LoginInfo _loginInfo;
    LoginModule[] _loginModules;
    /**
     * Index of the next module to try. After the loop it is one past the last module attempted.
     */
    int _loginModuleIndex;
    GarrefenResult   _loginResult = null;

    // Login is done in increments, similar to Java's Pluggable Modules
    // Arrays for saving temporary state during the login operation
    String _loginSucceeded[];
    /**
     * Indexed like _loginModules: _loginSucceeded holds "yes", "no", or null when untried; this
     * array holds the failure text, or null.
     */
    String _loginExceptions[];
    List _loginErrorList;
    boolean _loginPasswordExpired[];
    boolean _loginInProgress;
    LoginModGroup.LoginConfigEntryRef.ControlFlag[] _loginModuleControl;
    boolean _obfuscateLoginErrors;

    ObjectCache _serverCache;
    Repository _repo;
    LoginConfigInfo  _loginConfigInfo;
    AuditLog           _eventlogger;

    com.garrefen.server.InternalSession _internal;    

    /**
     * Login the user
     * @param	tolerateExpiredPassword	Set to true to NOT fail the login if the user's password is expired
     * @exception	WSLoginException	Processing fails
     * @exception	GarrefenException	Repository access fails
     */ 
    public void login( boolean tolerateExpiredPassword )
	throws WSLoginException, GarrefenException
    {
	final String METHOD = "login";
	TRACE.entryMsg1(METHOD, "tolerateExpiredPassword={0}", tolerateExpiredPassword);
	
        int i = 0;
        String acctId;
        Message msg = null;
        WSUser uo = null;
        String lockUser;
        boolean maxPasswordLoginsExceeded = false;
        boolean maxQuestionLoginsExceeded = false;
        boolean accountLocked = false;

	TRACE.variable3(METHOD, "_loginInfo=", _loginInfo);
	TRACE.variable3(METHOD, "_loginInfo.getLoginInfo()=", _loginInfo.getLoginInfo());
        // acctId may be null; the messages and audit fields then use their variants without an
        // account id.
        acctId = (String)_loginInfo.getLoginInfo().get("accountId");

	TRACE.variable3(METHOD, "acctId=", acctId);

        AuditEvent auditEvent = new AuditEvent(Type.USER, "Login");
        auditEvent.setInterface(getAppName());

        // The internal session is looked up first. The repository is used when that yields
        // nothing, including when there is no internal session or no account id.
        if (_internal != null && acctId != null)
        {
            uo = (WSUser) _internal.getObjectIfExists(Type.USER, acctId, null);
        }
        if (uo == null)
        {
            uo = (WSUser) _repo.getIfExists(Type.USER, acctId);
        }
        if (uo != null)
	{
            uo.setCache(_serverCache);
	}

        // _loginModules and _loginModuleControl are indexed in parallel and must have the same
        // length. With no modules, no loop runs, no REQUIRED module is found, and the login fails
        // with an empty exception text.
        int loginModuleCnt = _loginModules.length;
        // The state arrays are rebuilt only when no login is in progress. A resumed call keeps the
        // yes/no results, exception texts and expiry flags from earlier calls.
        if (!_loginInProgress) {
            // First pass
            _loginModuleIndex = 0;
            _loginSucceeded = new String[loginModuleCnt];
            _loginPasswordExpired = new boolean[loginModuleCnt];
            _loginExceptions = new String[loginModuleCnt];
            for (i = 0; i < loginModuleCnt; i++) {
                    _loginSucceeded[i] = null;
                    _loginPasswordExpired[i] = false;
                    _loginExceptions[i] = null;
            }
        }

        // Get list of all login config resources
        List lcResourceNames = null;
        String lcResName = null;

        // Rebuilt on every call from all modules, including ones already tried. It stays null only
        // when there are no modules.
        for (i = 0; i < loginModuleCnt; i++) {
            lcResName = _loginModules[i].getAuthnResourceName();
            if (lcResourceNames == null) {
                lcResourceNames = new ArrayList();
            }
            lcResourceNames.add(lcResName);
        }

        // Starts at _loginModuleIndex, so a call that follows a continue prompt resumes at the
        // module that was prompted for.
        for (i = _loginModuleIndex; i < loginModuleCnt; i++) {
            List commonLcResNames = getListOfCommonLoginConfigResources(_loginModules[i].getAuthnResourceName(), 
                                                                        lcResourceNames);
            boolean alreadyFailedLogin = false;
            // A module that shares a login config resource with a module already at "no" is not
            // tried. Null slots of untried modules never equal "no".
            if (commonLcResNames != null && commonLcResNames.size() > 0) {
                for (int k=0; k < _loginSucceeded.length; k++) {
                    if ("no".equalsIgnoreCase(_loginSucceeded[k]) && 
                                (commonLcResNames.contains(_loginModules[k].getAuthnResourceName()))) {
                        alreadyFailedLogin = true;
                        break;
                    }
                }
            }
            if (!alreadyFailedLogin) {
                try {
                    if ( TRACE.level3(METHOD) )
                    {
                        TRACE.info(0, METHOD, "Attempting login via " + _loginModules[i].getAuthnResourceName());
                    }

                    // true means authenticated. false means the module needs more input, so the
                    // call returns a continue result and leaves _loginModuleIndex unchanged.
                    if ( _loginModules[i].login() )
                    {
                        if ( TRACE.level3(METHOD) )
                        {
                            TRACE.info(0, METHOD, "Login succeeded via " + _loginModules[i].getAuthnResourceName());
                        }

                        _loginSucceeded[i] = "yes";
                        if (uo == null)
                        {
                            // A user supplied by the module is used only when none was found by
                            // account id.
                            uo = _loginModules[i].getUser();
                        }
                        Message expireWarningMsg = (Message)
                                            _loginInfo.getLoginInfo().get("resourcepasswordexpirewarning");
                        if (null != expireWarningMsg)
                        {
                            // +++ Maybe should add this message to the objects audit log.
                            if ( TRACE.level3(METHOD) )
                            {
                                TRACE.info(0, METHOD, "Password expire warning on resource " + _loginModules[i].getAuthnResourceName());
                            }

                            if (_loginResult == null)
                            {
                                // First one
                                _loginResult = new GarrefenResult();
                            }
                            _loginResult.addMessage(expireWarningMsg);
                            // The warning and expiry entries are removed after reading so they are
                            // not attributed to the next module.
                            _loginInfo.getLoginInfo().remove("resourcepasswordexpirewarning");
                        }
                        else
                        {
                            // Warnings accumulate only across successive successes that each carry
                            // one. A success without a warning drops the warnings gathered so far.
                            _loginResult = null;
                        }
                        Boolean passwordExpired = (Boolean)
                                            _loginInfo.getLoginInfo().get("resourcepasswordexpired");
                        _loginPasswordExpired[i] = (passwordExpired != null) ? passwordExpired.booleanValue() : false;
                        if (_loginPasswordExpired[i] && TRACE.level3(METHOD))
                        {
                            TRACE.info(0, METHOD, "Password expired on resource " + _loginModules[i].getAuthnResourceName());
                        }
                        _loginInfo.getLoginInfo().remove("resourcepasswordexpired");

                        // A SUFFICIENT success ends the attempts. i is moved past this module so
                        // it falls below _loginModuleIndex for the evaluation, commit and abort
                        // loops.
                        if (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.SUFFICIENT))
                        {
                            i++;
                            _loginModuleIndex = i;  // index of next login module
                            break;
                        }

                        int nextLmIdx = i+1;
                        // setNextLoginModuleAuthnProperties runs only when a next module exists,
                        // and it runs before the interactive check, so it is also called in
                        // non-interactive mode. When all three conditions hold, the caller is
                        // prompted and the next call starts at nextLmIdx.
                        if ( (nextLmIdx < loginModuleCnt) && 
                                setNextLoginModuleAuthnProperties(nextLmIdx) && 
                                _loginInfo.interactiveLoginMode() )
                        {
                            // Prompt for next CONTINUATION login module
                            setContinueLoginResult();
                            _loginModuleIndex = nextLmIdx;  // index of next CONTINUATION login module
                            return;
                        } 
                    }
                    else
                    {
                        // Request for more information to login via the CONTINUATION module
                        if ( TRACE.level1(METHOD) )
                        {
                            TRACE.info(0, METHOD, "Continue login from resource " + _loginModules[i].getAuthnResourceName());
                        }
                        setContinueLoginResult();
                        return;
                    }
                }
                catch ( WSLoginException e )
                {
                    // These flags are local, so only failures seen during this call decide which
                    // special exception type is thrown at the end.
                    if ( e instanceof WSMaxPasswordLoginsExceededException )
                    {
                        maxPasswordLoginsExceeded = true;
                    }
                    else if ( e instanceof WSMaxQuestionLoginsExceededException )
                    {
                        maxQuestionLoginsExceeded = true;
                    }
                    else if ( e instanceof WSUserLockedException )
                    {
                        accountLocked = true;
                    }

                    if ( TRACE.level3(METHOD) )
                    {
                        TRACE.caught(0, METHOD, e);
                        TRACE.info(0, METHOD, "Login failed via " + _loginModules[i].getAuthnResourceName() + " with the following message: " + e.getLocalizedMessage(getLocale()));
                    }
                    _loginSucceeded[i] = "no";
                    // Texts are stored per module so failure messages can be rebuilt from slot 0
                    // up to the stop point. login never clears _loginErrorList, which only grows.
                    _loginExceptions[i] = e.getLocalizedMessage(getLocale());
                    if (_loginErrorList == null)
                    {
                        _loginErrorList = new ArrayList();
                    }
                    _loginErrorList.add(e.getLoginErrorInfo());

                    // A REQUISITE failure ends the login at once. Neither commit nor abort is
                    // called on this path. The message lists exceptions from module 0 through this
                    // one.
                    if (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUISITE))
                    {
                        StringBuffer ex = new StringBuffer();
                        // i now includes this module. For example, a failure at index 2 gives
                        // exCnt 3 and scans slots 0 to 2.
                        i++;
                        int exCnt = i;
                        for (int j = 0; j < exCnt; j++)
                        {
                            if (_loginExceptions[j] != null)
                            {
                                ex.append(formatExceptionPartOfMessage(j));
                            }
                        }

                        //Error Message
                        auditEvent.setStatus("Failure");
                        if (uo != null) {
                            auditEvent.setPersistentObject(uo);
                        } else {
                            auditEvent.setObjectName(acctId);
                        }
                        auditEvent.setSubjectInfo(_subject);
                        auditEvent.setSubjectName(acctId);
                        auditEvent.setReason("CR");
                        auditEvent.setErrorString(ex.toString());
                        _eventlogger.logEvent(auditEvent);
                        if (acctId != null) {
                            Object args[] = { acctId, ex.toString() };
                            msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_FOR", args );
                        }
                        else {
                            Object args[] = { ex.toString() };
                            msg = new Message( "AN_LOGIN_ATTEMPT_FAILED", args );
                        }
                        WSLoginException exLogin = new WSLoginException( msg, _loginErrorList );
                        TRACE.throwing1(METHOD, exLogin);
                        throw exLogin;
                    }
                    else
                    {
                        if ( TRACE.level3(METHOD) )
                        {
                            TRACE.info(0, METHOD, "Continue attempting authentication via next login module");
                        }
                        int nextLmIdx = i+1;
                        if ( (nextLmIdx < loginModuleCnt) && 
                                setNextLoginModuleAuthnProperties(nextLmIdx) && 
                                _loginInfo.interactiveLoginMode() )
                        {
                            // Prompt for next CONTINUATION login module
                            setContinueLoginResult();
                            _loginModuleIndex = nextLmIdx;  // index of next CONTINUATION login module
                            return;
                        }
                    }
                }
            } else {
                // For a skipped module, every module sharing its resource is marked "no" so the
                // evaluation below treats them all as failed.
                for (int l=0; l < _loginSucceeded.length; l++) {
                    if (commonLcResNames.contains(_loginModules[l].getAuthnResourceName())) {
                        _loginSucceeded[l] = "no";
                    }
                }
                int nextLmIdx = i+1;
                if ( (nextLmIdx < loginModuleCnt) && 
                        setNextLoginModuleAuthnProperties(nextLmIdx) && 
                        _loginInfo.interactiveLoginMode() )
                {
                    // Prompt for next CONTINUATION login module
                    setContinueLoginResult();
                    _loginModuleIndex = nextLmIdx;  // index of next CONTINUATION login module
                    return;
                }

            }
        }

        _loginModuleIndex = i;
        //Now, having looped through all of the LoginModules,
        //see if overall authentication was successful
        boolean atleastone = false;
        // Only modules below _loginModuleIndex count, so modules after a SUFFICIENT success were
        // never tried and are ignored. With no REQUIRED or REQUISITE module among them, success
        // needs one SUFFICIENT or OPTIONAL module at "yes". For example, [OPTIONAL no, SUFFICIENT
        // yes] passes and [OPTIONAL no, SUFFICIENT no] fails.
        for (i = 0; i < _loginModuleIndex; i++)
        {
            if (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED) ||
                _loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUISITE))
            {
                atleastone = true;
                break;
            }
        }
        boolean overallAuthnSucceeded = true;

        if (!atleastone)
        {
            overallAuthnSucceeded = false;
            for (i = 0; i < _loginModuleIndex; i++)
            {
                // equalsIgnoreCase is called on the slot itself, so every slot below
                // _loginModuleIndex is expected to hold "yes" or "no" by this point.
                if (_loginSucceeded[i].equalsIgnoreCase("yes") &&
                    (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.SUFFICIENT) ||
                    _loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.OPTIONAL)))
                {
                    overallAuthnSucceeded = true;
                    break;
                }
            }
        }
        else
        {
            // When a REQUIRED or REQUISITE module is present, any one of them at "no" fails the
            // login, and OPTIONAL or SUFFICIENT results no longer matter. For example, [REQUIRED
            // yes, OPTIONAL no] passes. A REQUIRED module that was skipped because its resource
            // already failed was marked "no", so it counts as a failure.
            for (i = 0; i < _loginModuleIndex; i++)
            {
                if (_loginSucceeded[i].equalsIgnoreCase("no") &&
                    (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED) ||
                    _loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUISITE)))
                {
                    overallAuthnSucceeded = false;
                }
            }
        }

        //If overall authentication succeeded, call commit on each LoginModule
        if (overallAuthnSucceeded)
        {
            TRACE.info3(METHOD, "Overall authentication succeeded");
            for (i = 0; i < _loginModuleIndex; i++)
            {
                try
                {
                    if (_loginModules[i].commit())
                    {
                    }
                }
                catch (WSLoginException e)
                {
                    TRACE.caught3(METHOD, e);                  
                    // A commit failure in any module turns the login into a failure. The loop
                    // still commits the remaining modules, and abort below then runs on every
                    // attempted module, including ones already committed.
                    overallAuthnSucceeded = false;
                }
            }
        }

        //If overall authentication failed, call abort on each LoginModule
        if (!overallAuthnSucceeded)
        {
            if ( TRACE.level3(METHOD) )
            {
                TRACE.info(0, METHOD, "Overall authentication failed");
            }

            for (i = 0; i < _loginModuleIndex; i++)
            {
                try
                {
                    if (_loginModules[i].abort())
                    {
                    }
                }
                catch (WSLoginException e)
                {
                    TRACE.caught3(METHOD, e);                  
                }
            }

            StringBuffer ex = new StringBuffer();
            for (i = 0; i < _loginModuleIndex; i++)
            {
                if (_loginExceptions[i] != null)
                {
                    ex.append(formatExceptionPartOfMessage(i));
                }
            }

            auditEvent.setStatus("Failure");
            auditEvent.setReason("CR");
            auditEvent.setErrorString(ex.toString());
            if (uo != null) {
                auditEvent.setPersistentObject(uo);
                auditEvent.setMemberObjectGroupRefs(uo.getMemberObjectGroupRefs());
            }
            else {
                auditEvent.setObjectName(acctId);
            }
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setSubjectName(acctId);
            _eventlogger.logEvent(auditEvent);

            // Only the message returned to the caller hides details. The audit event above always
            // records the full exception text.
            if (_obfuscateLoginErrors) {
                // Use a message that hides the failure details
                if (acctId != null) {
                    Object args[] = {acctId};
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_FOR_OBFUSCATE", args );
                }
                else {
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_OBFUSCATE" );
                }
            }
            else {
                if (acctId != null) {
                    Object args[] = { acctId, ex.toString() };
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_FOR", args );
                }
                else {
                    Object args[] = { ex.toString() };
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED", args );
                }
            }

            // When several apply, the order is password-limit, then question-limit, then locked;
            // otherwise a plain login failure carrying the error list is thrown.
            GarrefenException exLogin = null;
            if (maxPasswordLoginsExceeded) {
                exLogin = new WSMaxPasswordLoginsExceededException( msg );
            }
            else if (maxQuestionLoginsExceeded) {
                exLogin = new WSMaxQuestionLoginsExceededException( msg );
            }
            else if (accountLocked) {
                exLogin =  new WSUserLockedException( msg );
            }
            else {
                exLogin =  new WSLoginException( msg, _loginErrorList );
            }
            TRACE.throwing1(METHOD, exLogin);
            throw exLogin;
        }

        if (uo != null)
        {
            // The since-last-good counters are copied onto the session before they are zeroed
            // below.
            int fails = uo.getFailedPasswordLoginAttemptsSinceLastGoodLogin();
            if (fails != 0)
            {
                //it's a failed persistent login
                setFailedPasswordLoginAttempts(fails);
            }
            fails = uo.getFailedQuestionLoginAttemptsSinceLastGoodLogin();
            if (fails != 0)
            {
                //it's a failed persistent login
                setFailedQuestionLoginAttempts(fails);
            }
        }

	/* Check if valid app to log into. */
	checkIfValidAppToLogInto(uo);
  
        // The counter reset and the expiry check run only if these checks return normally.
        checkIfUserDisabled(uo, auditEvent, getLocale());
        checkIfUserLocked(uo, auditEvent, getLocale());
        checkIfUserQuestionLocked(uo, auditEvent, getLocale());
        if (uo != null)
        {
            if ((uo.getFailedPasswordLoginAttemptsCount() != 0) ||
                (uo.getFailedPasswordLoginAttemptsSinceLastGoodLogin() != 0) ||
                (uo.getFailedQuestionLoginAttemptsCount() != 0) ||
                (uo.getFailedQuestionLoginAttemptsSinceLastGoodLogin() != 0))
            {
                // The user is locked under "login" and checked in with the same owner. This runs
                // before the expiry check, so a login that then fails on an expired password still
                // clears the counts.
                _repo.lock(Type.USER, uo.getIdOrName(), "login");
                uo.setFailedPasswordLoginAttemptsCount(0);
                uo.setFailedPasswordLoginAttemptsSinceLastGoodLogin(0);
                uo.setFailedQuestionLoginAttemptsCount(0);
                uo.setFailedQuestionLoginAttemptsSinceLastGoodLogin(0);
                _repo.checkin(uo, "login");
            }
        }

        //Check for expired passwords. If expirecnt is 1, the password for one resource
        //in the authentication series has expired; if expirecnt > 1, multiple passwords
        //have expired. In both cases a WSPasswordExpiredException is thrown.
        if (!tolerateExpiredPassword && !getAppName().equals("Secondary Authentication Interface"))
        {
            // Expired resources are joined with ", ". Two expired resources give "first, second"
            // and the multi-account message; one gives the single-account message. The whole check
            // is skipped for tolerateExpiredPassword and for the "Secondary Authentication
            // Interface" app.
            StringBuffer pwdexpirebuf = new StringBuffer();
            int expirecnt = 0;
            for (i = 0; i < _loginModuleIndex; i++)
            {
                if (_loginPasswordExpired[i])
                {
                    if (expirecnt > 0)
                    {
                        pwdexpirebuf.append(", ");
                    }
                    pwdexpirebuf.append(formatAuthnResTypeAndName(i));
                    expirecnt++;
                }
            }
            if (expirecnt == 1)
            {
                //The password for exactly one resource has expired
                msg = new Message("AN_PASSWORD_EXPIRED_ONE_ACCOUNT", acctId, pwdexpirebuf.toString());
                TRACE.info1(METHOD, msg.toString(getLocale()));

                WSPasswordExpiredException wspee = new WSPasswordExpiredException(msg);
                TRACE.throwing1(METHOD, wspee);
                throw wspee;
            }
            else if (expirecnt > 1)
            {
                //The passwords for multiple resources have expired
                msg = new Message("AN_PASSWORD_EXPIRED_MULTI_ACCOUNTS", acctId, pwdexpirebuf.toString());
                TRACE.info1(METHOD, msg.toString(getLocale()));

                WSPasswordExpiredException wspee = new WSPasswordExpiredException(msg);
                TRACE.throwing1(METHOD, wspee);
                throw wspee;
            }

        }

	assignSubject(_subject, true);  // we are just logging in so create properties if there
        if (singleLoginSessionPerApp(uo)) {
            // if loggedin already... terminate
            if (uo.isLoggedInToApp(getAppName()))
            {
               // Already logged in to app; now terminate their session
               uo.terminateLoggedIn(getAppName());
            }
            // The same lockUser is passed to both lock and checkin so the owners match.
            lockUser = "login";
            LockInfo lockInfo = _repo.getLockInfo(Type.USER, uo.getIdOrName());
            if (lockInfo != null)
            {
                if (lockInfo.isLockedBy(uo.getName()))
                {
                    // Lock user using user's name instead of internal id if user locked their own object
                    lockUser = uo.getName();
                }
            }
            _repo.lock(Type.USER, uo.getIdOrName(), lockUser);
            uo.setLoggedIn(_subject, true);
            _repo.checkin(uo, lockUser);
        }

        auditEvent.setSubjectInfo(_subject);
        if (uo != null) {
            auditEvent.setPersistentObject(uo);          
        }
        else {
            auditEvent.setObjectName(_user);
        }
        
        // Don't log an audit event if this is the reset-administrator process
        if (!isResetAdministrator())
        {
            _eventlogger.logEvent(auditEvent);
        }

        if (null != uo)
        {
            // Runs after the success audit. Question policy problems do not fail the login; they
            // are added to _loginResult.
            this.checkAuthQuestionPolicyForAllLoginApps(uo);
        }

	TRACE.exit1( METHOD );
    }
    
    /**
     * Check questions policy for all login interfaces.
     *
     * @param user The user
     * @throws GarrefenException problem accessing repo or checking policy.
     */
    public void checkAuthQuestionPolicyForAllLoginApps(WSUser user) throws
        GarrefenException {
        // Every interface that fails the policy is collected and reported together, rather than
        // stopping at the first.
        List problemInterfaces = new ArrayList();
        List appsList = this.getAllLoginApps();
        String currentLoginAppDisplayName = this.getCurrLoginAppDisplayName();
        
        for (Iterator it = appsList.iterator(); it.hasNext(); ) {
            LoginApp app = (LoginApp) it.next();
            // Only apps flagged as login interfaces are checked, and the Administrator Interface
            // is checked only for administrators.
            if (app.isLoginInterface()) {
                // Don't check the administrator interface if not an 
                // administrator.
                if (this._subject.isAdministrator() ||
                    !app.getName().equals("Administrator Interface")) {
                    
                    try {
                        this.checkAuthQuestionPolicy(user, app, currentLoginAppDisplayName);
                    }
                    catch (WSUserQuestionAnswerPolicyException ex) {
                        problemInterfaces.add(ex.getLoginInterface());
                    }
                }
            }
        }
        
        // Add problem interfaces to list to pass back
        if (!problemInterfaces.isEmpty()) {
            // This may already hold password-expiry warnings from login, so it is reused rather
            // than replaced.
            if (this._loginResult == null)
                this._loginResult = new GarrefenResult();

            this._loginResult.addNamedResult(
                "answersRequired",
                "answersRequired",
                problemInterfaces);
        }
    }
    
    /**
     * Get a list of all the login apps including the default login app.
     *
     * @return The list of all login apps.
     * @throws GarrefenException problem accessing repo or checking policy.
     */
    private List getAllLoginApps() throws GarrefenException {
        // Get all login interfaces
        LoginApp[] apps = this._loginConfigInfo.getLoginApps();

        // Add default with generic interface description
        LoginApp defaultInterface = new LoginApp();
        defaultInterface.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES");
        defaultInterface.setName("Default");

        List appsList = new ArrayList();
        if (null != apps) {
            for (int i = 0; i < apps.length; i++)
                appsList.add(apps[i]);
        }
        // The synthetic "Default" entry goes last, so it is checked after the configured apps.
        // With no configured apps, the list holds only this entry.
        appsList.add(defaultInterface);

        return appsList;
    }
    
    /**
     * Get the display name of the current login application in use.
     * 
     * @return The display name of the current login application.
     * @throws GarrefenException problem accessing repo.
     */
    private String getCurrLoginAppDisplayName() throws GarrefenException {
        String displayName = null;

        // Get current interface.
        String currentLoginApp = this.getAppName();

        // Get current interface's display name
        LoginApp[] apps = this._loginConfigInfo.getLoginApps();

        if (null != apps) {
            for (int i = 0; i < apps.length; i++) {
                // The last match wins. The result is null when the current app is not among the
                // configured apps or there are none.
                if (apps[i].getName().equals(currentLoginApp)) {
                    displayName = apps[i].getDisplayName();
                }
            }
        }

        return displayName;
    }
    
}
