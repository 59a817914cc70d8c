/*
 * Runs the web login page and the password, reset and security-answer pages that branch from it.
 * On each request, process reads the application name, type, login mode and login module group
 * through LoginHelper into a loginState map. It then restores or rebuilds the form view, copies
 * posted data into it, and dispatches the submitted command to one handler, which may
 * authenticate, change or reset a password, update security answers, or redirect to a recovery
 * page. The view is a GenericObject cached in _view and carried between requests as XML in the
 * wsLogin request attribute, so handlers replace it through setView and clearView. generate later
 * renders whatever view is current, picking buttons from the view id, the login mode and the
 * forgot/recover flags read in process.
 */
package com.garrefen.ui.web.common;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.ResourceResult;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Subject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.GarrefenResult;
import com.garrefen.server.Server;
import com.garrefen.session.LocalSession;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.FormConverter;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.WSPasswordExpiredException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Page processor whose instance fields carry state from process to generate. process sets the mode
 * flags and may swap the view; generate reads both to build the page.
 */
public class LoginForm extends PageProcessor {

    public static final String code_id = "$Id: LoginForm.java,v 1.51.2.5 2009/12/03 18:50:16 builder Exp $";

    // Constants -----------------------------------------------------------

    private static final String CLASS = "com.garrefen.ui.web.common.LoginForm";

    /**
     * One trace object is shared by the instance and static methods. The level checks around entry
     * calls keep string concatenation and XML serialization from running when tracing is off.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * HTTP session attribute where processChange stores the password-change result when the login
     * mode is "disabled", because no new login session is created in that mode.
     */
    public static final String HTTP_SESSION_PROCESS_RESULTS_ATTRIBUTE = "ProcessResults";

    /**
     * The name of the request attribute holding the XML serialization of the
     * view.
     */
    private static final String ATT_LOGIN = "wsLogin";

    /**
     * Command indicating the user's forgot user ID button has been pressed.
     */
    private static final String CMD_FORGOT_USERID = "forgot_userid";

    /**
     * Command indicating the user's forgot password button has been pressed.
     */
    private static final String CMD_FORGOT_PASSWORD = "forgot_password";

    /**
     * Command indicating the user's login recovery button has been pressed.
     */
    private static final String CMD_RECOVER_LOGIN = "recover_login";

    /**
     * Command indicating the user's login button has been pressed.
     */
    private static final String CMD_LOGIN = "login";

    /**
     * Command indicating the user's change password button has been pressed.
     */
    private static final String CMD_CHANGE = "change";

    /**
     * Command indicating the user's cancel button has been pressed on the
     * change password page.
     */
    private static final String CMD_CHANGE_CANCEL = "change_cancel";

    /**
     * Command indicating the change password page has been popped up from the
     * security question login page.
     */
    public static final String CMD_FROM_QUESTION = "fromQuestion";

    /**
     * Command indicating the user's cancel button has been pressed.
     */
    private static final String CMD_CANCEL = "cancel";

    /**
     * Command indicating reset password button has been pressed.
     */
    private static final String CMD_RESET = "reset";

    /**
     * Command indicatin reset OK button has been pressed.
     */
    private static final String CMD_RESET_OK = "reset_ok";

    /**
     * Command indicating reset cancel button has been pressed.
     */
    private static final String CMD_RESET_CANCEL = "reset_cancel";

    /**
     * Command indicating that user wants to change his/her authentication
     * questions and answers.
     */
    private static final String CMD_CHANGE_ANSWERS = "changeAnswers";
    
    /**
     * Command indicated the user wants to enroll.
     */
    private static final String CMD_ENROLL = "enroll";

    // Fields --------------------------------------------------------------

    /**
     * Flag for whether to display additional form options related to resetting
     * a user's password because he forgot it.
     */
    private boolean _forgotPasswordMode;

    /**
     * Flag for whether to display additional form options related to looking up
     * a user's ID if he has forgotten it.
     */
    private boolean _forgotUserIdMode;

    /**
     * Flag for whether to display additional form options related to
     * recovering a user's login.
     */
    private boolean _recoverLoginMode;

    /**
     * Flag for whether the forgot password command leads to login recovery
     * instead.
     */
    private boolean _forceRecoverMode;

    /**
     * A GenericObject that represents the user's view
     */
    GenericObject _view;

    /**
     * Lazily built converter bound to the current view and its form. setView resets it to null so
     * the next getFormConverter call binds to the replacement view.
     */
    FormConverter _converter;

    // Private Methods -----------------------------------------------------

    private GenericObject getView() throws GarrefenException {
        // The view is resolved in three steps: the cached _view, then the XML stored in the
        // wsLogin request attribute by saveView, and finally a fresh form from getLoginView.
        final String METHOD = "getView";
        TRACE.entry1(METHOD);
        if (_view == null) {
            String xml = getRequestState().getAttribute(ATT_LOGIN);
            // An empty string is treated like a missing attribute, so it falls through to building
            // a new login view.
            if (xml != null && xml.length() > 0)
                _view = new GenericObject(xml);
        }
        
        // Reached on the first request, or after clearView removed both the field and the
        // attribute. The default form built here lists the application's display authentication
        // properties.
        if (_view == null) {
            _view = getLoginView();
        }
        
        // Level 4 only, because toXml serializes the whole view, credentials map included.
        if (TRACE.level4(METHOD))
            TRACE.variable(0L, METHOD, "_view xml=", _view.toXml());
        
        TRACE.exit1(METHOD, _view);
        
        return _view;
    }

    private void setView(GenericObject view) {
        // Only replaces the in-memory view. The request attribute is updated later by saveView,
        // which process and generate call after the handlers run.
        final String METHOD = "setView";
        
        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "view=" + view);
        }
        
        _view = view;
        // The old converter still points at the previous view's form, so it must be dropped here
        // or generate would render the wrong page.
        _converter = null;
        
        TRACE.exit1(METHOD);
    }

    public void saveView() {
        // Persists the view so that getView can rebuild it on the next submit of this page. It
        // does nothing while no view has been loaded.
        final String METHOD = "saveView";
        TRACE.entry1(METHOD);
        if (_view != null) {
        	getRequestState().setAttribute(ATT_LOGIN, _view.toXml());
        }
        TRACE.exit1(METHOD);
        
    }

    private void clearView() {
        // Removes both copies of the view, so the next getView call builds a fresh login form. The
        // cached converter is left in place.
        final String METHOD = "clearView";
        TRACE.entry1(METHOD);
        getRequestState().removeAttribute(ATT_LOGIN);
        _view = null;
        TRACE.exit1(METHOD);
    }

    private FormConverter getFormConverter() throws GarrefenException {
        // The converter is built only once per view. It reads posted parameters from the request
        // state and writes them into the view's form fields.
        final String METHOD = "getFormConverter";
        TRACE.entry1(METHOD);
        
        if (_converter == null) {
            GenericObject view = getView();

            // Built from whatever getView returns, so calling this method can itself trigger the
            // lazy loading of the view.
            _converter = new FormConverter(getRequestState(), view.getForm(),
                    view, null);
        }
        
        TRACE.exit1(METHOD, _converter);
        
        return _converter;
    }

    // Public Methods ------------------------------------------------------

    @Override
    public String process(RequestState state) throws GarrefenException {
        // Entry point for a request. It loads the login settings and any carried messages,
        // restores or resets the view, and clears old passwords. It then copies the posted data
        // in, adds request-derived authentication data, and dispatches on _command. Every handler
        // returns either a next URL or null.
        final String METHOD = "process";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "state=" + state);
        }

        // Stays null unless a handler supplies a URL. It is also null when the app-disabled
        // redirect fires and when a preserved change view is adopted.
        String nextURL = null;
        
        // If we don't call the parent process then _command
        // will never be set.
        super.process(state);

        // Redirect user to logout app disabled page
        if (LoginHelper.redirectIfAppIsDisabled(state))
            return nextURL;

        // The four mode flags are stored in fields because generate, which runs after process,
        // decides from them which forgot/recover buttons or links to show.
        Locale locale = state.getLocale();
        String appName = LoginHelper.getAppName(state);
        String appType = LoginHelper.getAppType(state);
        String loginMode = LoginHelper.getLoginMode(state);
        _forgotUserIdMode = LoginHelper.getForgotUserIdMode(state);
        _forgotPasswordMode = LoginHelper.getForgotPasswordMode(state);
        _recoverLoginMode = LoginHelper.getRecoverLoginMode(state);
        _forceRecoverMode = LoginHelper.getForceRecoverMode(state);
        // The login module group is resolved once here and passed to the handlers through
        // loginState under the key lmgRef.
        ObjectRef lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper
                .getReqStateObj(state));
        // Shared by all handlers, which read the values back with casts under the keys appName,
        // appType, loginMode and lmgRef.
        HashMap loginState = new HashMap();

        loginState.put("appName", appName);
        loginState.put("appType", appType);
        loginState.put("loginMode", loginMode);
        loginState.put("lmgRef", lmgRef);

        // Get rid of old error and informational messages
        clearErrors();
        // Clearing comes first, so that only messages for this request are shown. Messages saved
        // in the HTTP session by a handler on an earlier request, such as processForgotPassword,
        // are loaded back in the next two calls.
        clearMessages();

        // Check to see if a previous process operation added any error
        // or informational
        // messages to the request or session to display at the top of
        // this page.
        LoginHelper.getLoginErrorMessage(state.getHttpSession(),
                this);
        
        // The error and info messages are only read here. generate clears them from the HTTP
        // session after the page is built, so each one is shown once.
        LoginHelper.getLoginInfoMessage(state.getHttpSession(), this);

        // Check to see if there is a preserved login change view
        String lcviewstr = state.getAttribute("loginChangeView");
        // A change view left under loginChangeView is adopted only when no view is cached yet. The
        // attribute is removed so that this happens once. The view is saved and no command is
        // processed on this request.
        if (_view == null && lcviewstr != null) {
            _view = new GenericObject(lcviewstr);
            state.removeAttribute("loginChangeView");
            saveView();
            return nextURL;
        }

        // In startup mode no form data is read. processLogin opens a session without credentials,
        // and the view is not saved on this path.
        if (SessionFactory.startupMode()) {
            nextURL = processLogin(state, locale, loginState);
        } else {

            // Clear the view if we are not coming from the change password
            // form.
            if (!isCommand(CMD_CHANGE) && !isCommand(CMD_CHANGE_CANCEL) && 
                !isCommand(CMD_FROM_QUESTION) && !isCommand(CMD_CHANGE_ANSWERS)) {
                // The change, change-cancel, fromQuestion and change-answers commands keep their
                // checked-out view, for example LoginChange:<user>, across the submit. Every other
                // command starts from a fresh login form that the posted data then fills.
                clearView();
            }

            // Clear passwords from the view prior to reapplying the
            // submit parameters
            // so that passwords are not carried across multiple
            // invocations of the view
            // from one login app to another.
            clearPasswordsFromView(loginState);

            // Any Throwable from the steps below is turned into a page error, so a failing handler
            // shows its message instead of propagating. The view is still saved afterwards.
            try {

                // Create a convertor to transfer submitted form data
                // to the view
                FormConverter converter = getFormConverter();

                // Assimilate data from the previous page into the view
                // after passwords have been cleared

                if (!isCommand(CMD_FROM_QUESTION)) {
                    // For fromQuestion, the posted parameters are not copied into the view.
                    converter.assimilatePostData(state);
                }

                // Get the other non-user auth data for the view
                // if the command is not a change of password and
                // the library config has a login mode that uses non-user auth
                // data
                if (!isCommand(CMD_CHANGE) && !isCommand(CMD_CHANGE_CANCEL) && 
                		!isCommand(CMD_FROM_QUESTION) && !isCommand(CMD_CHANGE_ANSWERS) && 
                		LoginHelper.containsNonUserAuthnProperties(loginMode, appName, lmgRef, 0)) {
                    // Copies authentication data that is not typed by the user into the view. It
                    // is taken from the servlet request, not from form fields, using login module
                    // index 0.
                    LoginHelper.assimilateNonFormData(state.getRequest(),
                            getView(), appName, loginMode, lmgRef, 0);

                    // if user data is not required for the login then
                    // automatically
                    // perform a login action
                    if (! LoginHelper.isUserInputRequired(loginMode, appName, lmgRef, 0)) {
                        // When no user input is needed, the command is overwritten with login. Any
                        // request that reaches this point, even one without a command, therefore
                        // attempts authentication at once.
                        _command = CMD_LOGIN;
                    }
                }

                TRACE.variable3(METHOD, "_command=", _command);

                // With no command, no handler runs: nextURL stays null and the view is only saved.
                if (!isCommand(null)) {

                    if (isCommand(CMD_CHANGE))
                        nextURL = processChange(locale, loginState);
                    else if (isCommand(CMD_LOGIN))
                        nextURL = processLogin(state, locale, loginState);
                    else if (isCommand(CMD_CANCEL) || isCommand(CMD_CHANGE_CANCEL))
                        nextURL = processCancel(state, locale, loginState);
                    else if (isCommand(CMD_RESET))
                        nextURL = processReset(loginState);
                    else if (isCommand(CMD_RESET_OK) || isCommand(CMD_RESET_CANCEL))
                        nextURL = processResetCommand(loginState);
                    else if (isCommand(CMD_FORGOT_USERID))
                        nextURL = processForgotUserId(state, locale, loginState);
                    else if (isCommand(CMD_FORGOT_PASSWORD)) {
                        // When the force-recover flag is set, the forgot-password command is sent
                        // to login recovery instead of the security-question flow.
                        if (_forceRecoverMode)
                            nextURL = processRecoverLogin(state, locale, loginState);
                        else
                            nextURL = processForgotPassword(state, locale, loginState);
                    }
                    else if (isCommand(CMD_RECOVER_LOGIN))
                        nextURL = processRecoverLogin(state, locale, loginState);
                    else if (isCommand(CMD_CHANGE_ANSWERS))
                        nextURL = processChangeAnswers(locale, loginState);
                }

            } catch (Throwable t) {

                // The exception's localized message is passed through Catalog.format with the
                // request locale before it is shown as an error.
                String msg = t.getLocalizedMessage();
                addError(Catalog.format(msg, locale));

                TRACE.caught1(METHOD, t);
            }

            // Save the view
            saveView();
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    private String processLogin(RequestState reqstate, Locale locale,
            HashMap loginState) {
        // Authenticates with the credentials gathered from the view. On success it stores the
        // subject, clears the view and returns the next application URL. It can instead switch to
        // the change-answers view, return a continue-login URL, or, on failure, record the error
        // and possibly switch to the change-password view.
        final String METHOD = "processLogin";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "reqstate=" + reqstate);
        }

        Session session = null;
        LoginInfo loginInfo = null;
        HashMap credentials = null;
        String nextURL = null;
        // Kept in a local because the catch block below also writes login error info to the HTTP
        // session.
        HttpSession hs = reqstate.getHttpSession();

        try {

            // Authenticate the user
            if (SessionFactory.startupMode()) {
                // Startup mode logs in with no login info and no locale, and the last argument is
                // false.
                session = SessionFactory.getSession(null, null, null, false);
            } else {

                GenericObject view = getView();
                // Built from the view by getCredentials: password-typed values are wrapped in
                // EncryptedData and an accountId entry is filled from the id property.
                credentials = getCredentials(view, loginState);

                // Log in with a clone of the credentials so that the
                // originals stay available for the follow-up views
                HashMap credclone = cloneCredentials(credentials);

                // The LoginInfo receives the clone, while the original credentials map is kept for
                // getLoginChangeUserAnswersView and getLoginChangeView below.
                loginInfo = new LoginInfo((String) loginState.get("appName"), (ObjectRef) loginState.get("lmgRef"),
                        (String) loginState.get("appType"), (String) loginState.get("loginMode"), credclone);

                HttpServletRequest req = reqstate.getRequest();
                // The client's remote address travels with the login as the "Client IP" option.
                loginInfo.setOption("Client IP", req.getRemoteAddr());
                session = SessionFactory.getSession(loginInfo, locale);
                
                // Both failure counters are copied into the HTTP session under
                // loginPasswordFailures and loginQuestionFailures after every successful
                // getSession call on this path.
                Integer pwdFailAttempts = new Integer(((LocalSession)session).getFailedPasswordLoginAttempts());
                Integer quesFailAttempts = new Integer(((LocalSession)session).getFailedQuestionLoginAttempts());
                
                HttpSession hsess = reqstate.getHttpSession();
                hsess.setAttribute("loginPasswordFailures", pwdFailAttempts);
                hsess.setAttribute("loginQuestionFailures", quesFailAttempts);
                
                GarrefenResult loginResult = session.getLoginResult();
                if (loginResult != null) {
                    // An answersRequired result means the login succeeded but the user must first
                    // supply security answers. Its value is the list handed to the answers view as
                    // loginInterfaces.
                    ResultItem lResult = loginResult.getResultByType("answersRequired");
                    if(null != lResult) {
                        // The subject is saved before the answers view is built. That view opens
                        // its own session from the subject XML in the _wsSubj HTTP session
                        // attribute.
                        LoginHelper.saveSubject(hsess, session);
                        try {

                            // if answer data are required then,
                            // show the change answers form
	                    	setView(getLoginChangeUserAnswersView(credentials, getRequestState(),
	                                	(List) lResult.getValue(), loginState));
		                    		// Shown as a warning, while processChange and
		                    		// processChangeAnswers report the same condition as an error.
		                    		ErrorMessage msg = new ErrorMessage(Severity.WARNING,new Message("AN_QUESTION_ANSWER_POLICY_VIOLATION") );
		                    		addMessage(msg); 

                        } catch(GarrefenException we) {
                            addError(we.getLocalizedMessage(locale));
                        }
                        // Returns null, so the page stays in place with the answers view, which
                        // process then saves.
                        return nextURL;
                    }	
                    // A continueLogin result means the login has more steps. The in-progress
                    // session goes into the HTTP session and the user is sent on, without saving
                    // the subject or clearing the view.
                    if(null != loginResult.getResultByType("continueLogin")) {
                        TRACE.info3(METHOD, "continueLogin");
                        LoginHelper.saveLoginInProgressInfo(hs, session);
                        return LoginHelper.getContinueLoginURL(reqstate, (String) loginState.get("appName"),
                                (String) loginState.get("appType"), locale);
                    }
                }
            }
            
            // Reached only after a full login, or directly in startup mode. The subject is stored
            // before the view is cleared and the next URL is worked out.
            LoginHelper.saveSubject(hs, session);
            
            clearView();

            nextURL = LoginHelper.getNextURL(reqstate, (String) loginState.get("appName"),
                                            (String) loginState.get("appType"), locale);
        } catch (Throwable th) {

            TRACE.caught1(METHOD, th);

            // Save any error information from the login
            if (th instanceof WSLoginException) {
                // Login error details from the exception are kept in the HTTP session under
                // loginErrorInfo for later pages.
                Map loginErrorInfo = ((WSLoginException) th)
                        .getLoginErrorInfo();
                if (loginErrorInfo != null) {
                    hs.setAttribute("loginErrorInfo",
                            loginErrorInfo);
                }
            }

            // Only GarrefenException offers a localized message. Any other Throwable is shown
            // through its toString.
            String msg = (th instanceof GarrefenException)
                ? ((GarrefenException) th).getLocalizedMessage(locale)
                : th.toString();

            // Util.length is used so that a null or empty message adds no blank error line.
            if (Util.length(msg) > 0) {
                addError(msg);
            }

            // Clear passwords from the view
            clearPasswordsFromView(loginState);

            // If the user's password is expired then force navigation
            // to the change password page for the user.
            if (th instanceof WSPasswordExpiredException) {
                try {
                    // The credentials were gathered before getSession threw, so the LoginChange
                    // view can be checked out for the same user.
                    setView(getLoginChangeView(credentials, getRequestState())); 
                } catch (GarrefenException we) {
                    addError(we.getLocalizedMessage(locale));
                }
            }
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    protected static HashMap cloneCredentials(HashMap src)
            throws GarrefenException {
        // Makes a copy by serializing the map to XML and parsing it back, so changes to either map
        // do not reach the other. A null map returns null, and the values must be types
        // XmlObjectFactory can write and read.
        final String METHOD = "cloneCredentials";
        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD);
        }
        HashMap clone = null;
        if (src != null) {
            String xml = XmlObjectFactory.toXml(src);
            TRACE.variable4(METHOD, "xml=", xml);
            clone = (HashMap) XmlObjectFactory.create(xml);
        }
        TRACE.exit1(METHOD);
        return clone;
    }

    private String processReset(HashMap loginState) throws GarrefenException {
        // Switches from a change view to the reset view for the same credentials. It reads the
        // credentials map that the current view holds under "credentials" and always returns null,
        // so the reset page is rendered next.
        final String METHOD = "processReset";
        TRACE.entry1(METHOD);
        String nextURL = null;
        HashMap credentials = null;
        
        GenericObject view = getView();
        Object o = view.get("credentials");
        if (o instanceof HashMap) {
            credentials = (HashMap) o;
        }
        
        Locale locale = getRequestState().getLocale();
        
        // A missing or non-map credentials entry throws. The exception escapes to process, which
        // shows it as a page error.
        if (credentials == null) {
            throw new GarrefenException(Catalog.format("UI_ERROR_NO_CREDS_IN_VIEW", locale));
        }
        
        try {
        	// A failure while building the reset view is only reported as an error, and the
        	// current view stays in place.
        	setView(getLoginResetView(credentials, loginState));
        } catch (GarrefenException we) {
            addError(we.getLocalizedMessage());            
            TRACE.caught1(METHOD, we);
        }
        
        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    private String processResetCommand(HashMap loginState) throws GarrefenException {
        // Handles both reset buttons. reset_ok checks the reset view in and works out the results
        // page. Both buttons then switch back to the change view built from the same credentials.
        // The reset session is logged out in every case.
        final String METHOD = "processResetCommand";

        TRACE.entry1(METHOD);

        String nextURL = null;
        Locale locale = getRequestState().getLocale();
        try {
			
			GenericObject view = getView();
			GarrefenResult result = null;
			Session session = getResetSession(getRequestState());
			try {
                HashMap credentials = null;
				
				// Only OK submits the reset. On cancel, result stays null and the check-in is
				// skipped.
				if (isCommand(CMD_RESET_OK)) {
					result = session.checkinView(view, null);
					nextURL = processResetResult(result, loginState);
				}	
                // The credentials are read from the reset view object after any check-in, and used
                // to check out a fresh LoginChange view.
                Object o = view.get("credentials");
                if (o instanceof HashMap) {
                    credentials = (HashMap) o;
                }
                if (credentials == null) {
                    throw new GarrefenException(Catalog.format("UI_ERROR_NO_CREDS_IN_VIEW", locale));
                }
            	try {
                    // This runs even after a successful reset. nextURL from processResetResult is
                    // still returned, and the change view becomes the saved view.
                    setView(getLoginChangeView(credentials, getRequestState())); 
                } catch (GarrefenException we) {
                    addError(we.getLocalizedMessage(locale));
                }					
			}
            finally {
                session.logout();
                session = null;
            }
		}
        catch (GarrefenException ex) {
			String msg = ex.getLocalizedMessage(locale);
            addError(msg);
			TRACE.caught1(METHOD, ex);
		}
        catch (Throwable th) {
			String msg = th.getLocalizedMessage();
            addError(msg);
			TRACE.caught1(METHOD, th);
		}

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    private String processChange(Locale locale, HashMap loginState) throws GarrefenException {
        // Submits the password change on the LoginChange view through a reset session, then logs
        // the user in again with the new password. In "disabled" login mode it only keeps the
        // result in the HTTP session. It returns the results URL, or null after an error or when
        // security answers are required.
        final String METHOD = "processChange";

        TRACE.entry1(METHOD);

        Session session = null;
        Session resetSession = null;
        Exception changeResultException = null;
        String nextURL = null;
        HashMap clonedCreds = null;
        
    	try {
            RequestState state = getRequestState();
            HttpSession httpSession = state.getHttpSession();
    		GenericObject view = getView();
    		GarrefenResult result = null; 
    		
            // Runs first, so mismatched entries never reach the check-in. A mismatch jumps to the
            // catch below with the fields blanked.
            checkConfirmPassword(view, locale);

    		resetSession = getResetSession(getRequestState());
            Map options = new HashMap();
            options.put("userAlreadyAuthenticated","true");
            options.put("lmgref",(ObjectRef)loginState.get("lmgRef"));
    		// The check-in is treated as done by an authenticated user, in the chosen login module
    		// group.
    		result = resetSession.checkinView(view, options);

    		try {
    			// Per-resource errors are shown and remembered but do not stop the flow. The saved
    			// exception is passed to the results URL builder.
    			processChangeResult(result);
    		} catch (GarrefenException ex) {
                changeResultException = ex;
                String msg = ex.getLocalizedMessage(locale);
    			addError(msg);
    		}

            // In disabled login mode the user is not authenticated again;
            // the results are only kept in the HTTP session.
            if ("disabled".equals((String) loginState.get("loginMode"))) {

                // In disabled mode session stays null, so the results URL below is built from
                // resetSession.
                if (httpSession != null) {
                    httpSession.setAttribute(HTTP_SESSION_PROCESS_RESULTS_ATTRIBUTE,
                            result);
                }

            } else {

    		// Update credentials for authentication if necessary
                HashMap credentials = getUpdatedCredentials(view, loginState);
                // The clone is taken before credentials goes into LoginInfo. The answers view
                // below then receives an untouched copy that includes the new password.
                clonedCreds = cloneCredentials(credentials);
    		LoginInfo loginInfo = new LoginInfo((String) loginState.get("appName"),
                                (ObjectRef)loginState.get("lmgRef"), 
                                (String) loginState.get("appType"), 
                                (String) loginState.get("loginMode"), credentials);
    		HttpServletRequest req = state.getRequest();
    		loginInfo.setOption("Client IP", req.getRemoteAddr());

    		// Mark this login as following a password change
            if (loginInfo.getLoginInfo() != null) {
                // Puts a Boolean true under processChange into the login info map, when that map
                // exists, for the login that follows a password change.
                loginInfo.getLoginInfo().put("processChange", true);
            }
    		session = SessionFactory.getSession(loginInfo);
            
            HttpSession hs = getRequestState().getHttpSession();
            LoginHelper.saveSubject(hs, session);
            
            GarrefenResult loginResult = session.getLoginResult();
            if (loginResult != null) {
                // The new login can still demand security answers. In that case the answers view
                // replaces the change view and null is returned without building a results URL.
                ResultItem lResult = loginResult.getResultByType("answersRequired");
                if(null != lResult) {
                    LoginHelper.saveSubject(hs, session);
                    try {
                           // if answer data are required then,
                           // show the change answers form
                           setView(getLoginChangeUserAnswersView
	                                (clonedCreds, getRequestState(), (List) lResult.getValue(), loginState));
		                   Message msg = new Message("AN_QUESTION_ANSWER_POLICY_VIOLATION");
		                   addError(msg); 
                    } catch(GarrefenException we) {
                        addError(we.getLocalizedMessage(locale));
                    }
                    return nextURL;
                }	
            }
            }
    		// Clear the view
    		clearView();		
    		
    		// Generate action state
    		state.setAttribute("GarrefenResult", result.toXml());
            // The login session is preferred when a new login took place. Otherwise the reset
            // session is used, which is still open because logout runs only in the finally block.
            if (session != null) {
                nextURL = LoginHelper.getChangePasswordResultsURL(state, session, 
                        (String) loginState.get("appName"), (String) loginState.get("appType"), 
                        locale, changeResultException);
            }
            else if (resetSession != null) {
                nextURL = LoginHelper.getChangePasswordResultsURL(state, resetSession, 
                        (String) loginState.get("appName"), (String) loginState.get("appType"), 
                        locale, changeResultException);
            }
    	} catch (GarrefenException ex) {
			String msg = ex.getLocalizedMessage(locale);
            addError(msg);
			TRACE.caught1(METHOD, ex);
		} catch (Throwable th) {
			String msg = th.getLocalizedMessage();
            addError(msg);
			TRACE.caught1(METHOD, th);
		} finally {
            // The reset session is logged out on every path, including after a URL was produced
            // from it.
            if (resetSession != null) {
                resetSession.logout();
            }
            resetSession = null;
    	}
        
    	TRACE.exit1(METHOD, nextURL);
    	return nextURL;
    }

    /**
     * Check that both password fields match.
     */
    private void checkConfirmPassword(GenericObject view, Locale locale)
            throws GarrefenException {
        // Two null values count as matching, and two non-null values must be equal by equals. On a
        // mismatch, for example "abc" and "abd", both view fields are set to null before the
        // exception, so the user has to retype both.
        final String METHOD = "checkConfirmPassword";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "view=" + view);
        }

        Object p1 = view.get("resourceAccounts.password");
        Object p2 = view.get("resourceAccounts.confirmPassword");

        boolean same = (p1 == null && p2 == null)
                || (p1 != null && p2 != null && p1.equals(p2));

        if (!same) {
            String defaultValue = null;
            
            view.put("resourceAccounts.password", defaultValue);
            view.put("resourceAccounts.confirmPassword", defaultValue);
            
            throw new GarrefenException(Catalog.format("UI_ERROR_PASSWORD_FIELDS_DO_NOT_MATCH", locale));
        }

        TRACE.exit1(METHOD);
    }

    
    /**
     * If a contraint on security question answers is set then user 
     * who did not enter answers would have to do so using this page.
     */
    private String processChangeAnswers(Locale locale, HashMap loginState) throws GarrefenException {
        // Checks in the security-answer view under a session opened from the saved subject, or
        // from a fresh login if no subject was saved. It then logs in again with the same
        // credentials to find out whether answers are still required. If they are, the answers
        // view is shown again; if not, the change-answers results URL is returned.
        final String METHOD = "processChangeAnswers";

        TRACE.entry1(METHOD);

        Session session = null;
        Exception changeResultException = null;
        String nextURL = null;
        HashMap clonedCreds = null;
        HashMap credentials = null;
        
    	try {
    		GenericObject view = getView();
    		GarrefenResult result = null; 
    		
    		credentials = (HashMap) view.get("credentials");
    		// A copy is taken before credentials is handed to any LoginInfo. It is cloned again
    		// for the second login and used as is when the answers view is rebuilt.
    		clonedCreds = cloneCredentials(credentials);
    		String subjXML = (String) getRequestState().getHttpSession().getAttribute("_wsSubj");
    		// A subject saved in _wsSubj, for example by processLogin through saveSubject, is
    		// reused. Without one the user is logged in with the view's credentials and the
    		// subject XML is stored for later requests.
    		if(null != subjXML) {
   				Subject subject  = new Subject(subjXML);
   				session = SessionFactory.getSession(subject,
                                                    (String) loginState.get("appName"), 
                                                    (String) loginState.get("appType"));     
    		} else {
        		LoginInfo loginInfo = new LoginInfo((String) loginState.get("appName"),
                                (ObjectRef)loginState.get("lmgRef"), 
                                (String) loginState.get("appType"), 
                                (String) loginState.get("loginMode"), credentials);
        		session = SessionFactory.getSession(loginInfo);
        		getRequestState().getHttpSession().setAttribute("_wsSubj", 
                                                                session.getSubject().toXml());
    		}
    		try {
            	Map options = new HashMap();
            	options.put("userAlreadyAuthenticated","true");
            	options.put("lmgref",(ObjectRef)loginState.get("lmgRef"));
    			result = session.checkinView(view, options);
    		}
            finally {
                // The check-in session is always logged out, even when the check-in throws. That
                // exception then reaches the outer catch.
                session.logout();
                session = null;
            }
    		try {
    			processChangeResult(result);
    		} catch (GarrefenException ex) {
                changeResultException = ex;
                String msg = ex.getLocalizedMessage(locale);
    			addError(msg);
    		}
    		
    		// A fresh copy is made so the second login never receives clonedCreds itself, which
    		// the answers view may still need.
    		credentials = cloneCredentials(clonedCreds);
    		LoginInfo loginInfo = new LoginInfo((String) loginState.get("appName"),
                                (ObjectRef)loginState.get("lmgRef"), 
                                (String) loginState.get("appType"), 
                                (String) loginState.get("loginMode"), credentials); 

    		session = SessionFactory.getSession(loginInfo);
    		
    		RequestState state = getRequestState();

            HttpSession hs = state.getHttpSession();
            LoginHelper.saveSubject(hs, session);
            
            GarrefenResult loginResult = session.getLoginResult();
            if (loginResult != null) {
                ResultItem lResult = loginResult.getResultByType("answersRequired");
                if(null != lResult) {
                    LoginHelper.saveSubject(hs, session);
                    try {
                          setView(getLoginChangeUserAnswersView
	                                (clonedCreds, getRequestState(), (List) lResult.getValue(), loginState));
		                  // Reported as an error here, while processLogin adds the same message as
		                  // a warning.
		                  Message msg = new Message("AN_QUESTION_ANSWER_POLICY_VIOLATION");
		                  addError(msg); 
                    } catch(GarrefenException we) {
                        addError(we.getLocalizedMessage(locale));
                    }
                    return nextURL;
                }	
            }
            // Clear the view
    		clearView();		
    		
    		// Generate action state
    		state.setAttribute("GarrefenResult", result.toXml());
            // The URL depends only on the application type, the locale and any error left by
            // processChangeResult.
            nextURL = LoginHelper.getChangeAuthQuestionAnswersURL
                                ((String) loginState.get("appType"), locale, changeResultException);
            
    	} catch (GarrefenException ex) {
			String msg = ex.getLocalizedMessage(locale);
            addError(msg);
			TRACE.caught1(METHOD, ex);
		} catch (Throwable th) {
			String msg = th.getLocalizedMessage();
            addError(msg);
			TRACE.caught1(METHOD, th);
		}

    	TRACE.exit1(METHOD, nextURL);
    	return nextURL;
    }
    
    
    /** Process the change password action result.
     * @param result The GarrefenResult returned from calling
     *               checkinView when changing a password.
     * @throws GarrefenException If an error occurred when changing
     *                          the password on one or more resources.
     */           
    private void processChangeResult(GarrefenResult result) throws GarrefenException {
        // Joins all per-resource error strings from a check-in result into one exception message.
        // Each string is followed by a space. For example, errors ["a","b"] on one resource and
        // ["c"] on another become "a b c ". Items whose value is not a ResourceResult are ignored,
        // and a null result, a null list or all-empty error lists throw nothing.
        final String METHOD = "processChangeResult";
        
        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "result=" + result);
        }
        
		if (result != null) {
			List resultList = result.getResults();
			if (resultList != null) {
				
				// Scan the result for any error strings that may have
				// been added during the change password operation.
                StringBuffer errbuf = null;
				for (int i=0 ; i<resultList.size() ; i++) {
					ResultItem rItem = (ResultItem)resultList.get(i);
					Object value = rItem.getValue();

					if (value instanceof ResourceResult) {
						ResourceResult rr = (ResourceResult)value;
						List errors = rr.getErrors();
						if (errors != null) {
							
							if (errbuf == null) {
								errbuf = new StringBuffer();
							}
							
							for (int j=0 ; j<errors.size() ; j++) {
								errbuf.append((String)errors.get(j)+" ");
							}
						}
					}
				}

                if (errbuf != null && errbuf.length() > 0) {
    				throw new GarrefenException(errbuf.toString());
				}
			}
		}
        
        TRACE.exit1(METHOD);
    }

    /** Get new credentials using the updated password in case
     *  the password was changed because it was expired
     */
    private HashMap getUpdatedCredentials(GenericObject view, HashMap loginState)
                                                        throws GarrefenException {
        // Writes the newly entered password into every password-typed authentication property of
        // the credentials map held by the view, so the login after the change uses the new
        // password. It throws when the view has no credentials map.
        final String METHOD = "getUpdatedCredentials";
        
        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "view=" + view);
        }
        
        HashMap creds = null;
        Object o = view.get("credentials");
        if (o instanceof HashMap)
            creds = (HashMap)o;
        if (creds == null) {
            Locale locale = getRequestState().getLocale();
            throw new GarrefenException(Catalog.format("UI_ERROR_NO_CREDS_IN_VIEW", locale));        
        }
        
        // The same encrypted value from resourceAccounts.password is used for every password
        // property. For example, properties "password" and "pin" of type password both receive it.
        EncryptedData newpass = view.getEncrypted("resourceAccounts.password");
        
        Session s = getRequestState().getGarrefenSession();
        ObjectCache oc = (s != null) ? s.getCache() : null;

        LoginConfig.LoginConfigEntry.AuthnProperty[] props = 
                        SessionFactory.getAppAuthnProperties((String) loginState.get("appName"), 
                        (ObjectRef) loginState.get("lmgRef"));
        if (props != null) {
            for (int i=0 ; i<props.length ; i++) {
                LoginConfig.LoginConfigEntry.AuthnProperty prop = props[i];
                String type = prop.getFormFieldType();
                if (type!=null && type.equals("password"))
                    creds.put(prop.getName(), newpass);
            }
        }
        TRACE.exit1(METHOD, creds.toString());
        return creds;
    }

    /** Clear password properties from the view. */
    private void clearPasswordsFromView(HashMap loginState) {

        // Removes every password-typed authentication property from the view, so a password never
        // carries over to the next submit. Errors are only traced and never fail the request.
        final String METHOD = "clearPasswordsFromView";
        TRACE.entry1(METHOD);

        try {

            GenericObject view = getView();

            LoginConfig.LoginConfigEntry.AuthnProperty[] props = null;

            // In disabled login mode props stays null and nothing is removed.
            if (!LoginHelper.disabledLoginMode((String) loginState.get("loginMode"))) {

                // Interactive modes use the properties of login module 0 only, and other modes use
                // all of the application's properties. getAppAuthnProps makes the same choice.
                if (LoginHelper.interactiveLoginMode((String) loginState.get("loginMode"))) {

                    props = SessionFactory.getAppLoginModuleAuthnProperties(0, 
                                (String) loginState.get("appName"), 
                                (ObjectRef) loginState.get("lmgRef"));

                } else {

                    props = SessionFactory.getAppAuthnProperties((String) loginState.get("appName"), 
                                (ObjectRef) loginState.get("lmgRef"));
                }
            }

            if (props != null) {
                for (int i = 0; i < props.length; i++) {
                    LoginConfig.LoginConfigEntry.AuthnProperty prop = props[i];
                    String type = prop.getFormFieldType();
                    if (type != null && type.equals("password")) {
                        view.remove(prop.getName());
                    }
                }
            }
        } catch (GarrefenException e) {
            TRACE.caught1(METHOD, e);
        }

        TRACE.exit1(METHOD);
    }

    private String processCancel(RequestState state, Locale locale, HashMap loginState)
                                                        throws GarrefenException {
        // Picks where cancel leads. An explicit cancel URL wins. In interactive challenge mode the
        // user goes to the next URL with its command parameters removed. Otherwise the user goes
        // back to the login URL, and a LoginChange view is unlocked. The view is always cleared
        // afterwards.
        final String METHOD = "processCancel";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "state=" + state);
        }

    	String nextURL=null;
        
        if (getCancelURL() != null) {
            nextURL = getCancelURL();
        } else if ("interactive challenge".equals((String) loginState.get("loginMode"))) {
              // The URL is split on & and every piece containing "command" is dropped. For
              // example, a.jsp?x=1&command=login&y=2 becomes a.jsp?x=1&y=2.
              nextURL = LoginHelper.getNextURL(state, (String) loginState.get("appName"), 
                                            (String) loginState.get("appType"), locale);
              // Drop any command parameters from the next URL
              if(nextURL.indexOf("&command") >= 0) {
                StringBuffer newNextURLBuf = new StringBuffer();
                StringTokenizer tok = new StringTokenizer(nextURL, "&");
                int idx = 0;
                while(tok.hasMoreTokens()) {
                  String el = tok.nextToken();
                  if (el.indexOf("command") != -1) {
                    
                  } else if(idx == 0) {
                    newNextURLBuf.append(el);
                  } else {
                    newNextURLBuf.append("&" + el);
                  }
                  idx++;
                }
                nextURL = newNextURLBuf.toString();
              }
        } else {
            nextURL = LoginHelper.getLoginURL(state, (String) loginState.get("appName"),
                                        (String) loginState.get("appType"), locale);
    	    // Unlock view
    	    GenericObject view = getView();
    	    
    	    if ( view != null ) {
    	        
    	       String vid = view.getId();
    	       
    	       // Only a view checked out under an id starting with LoginChange is unlocked,
    	       // through a reset session built for this step.
    	       if ( vid != null && vid.startsWith( "LoginChange" ) ) {
    	            Session wSession = getResetSession( getRequestState() );
    	            
    	            wSession.unlockView( view, null );
    	       }
    	    }
                }

        // Clear the view
        clearView();

        TRACE.exit1(METHOD, nextURL);
    	return nextURL;
    }

    private String processForgotUserId(RequestState state, Locale locale,
            HashMap loginState) throws GarrefenException {
        // Sends the user to the user-ID lookup page. If building that URL fails, the message is
        // saved in the HTTP session, where process picks it up on the next request, the view is
        // cleared, and the user goes back to the login page.
        final String METHOD = "processForgotUserId";

        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, "state=" + state);
        }

        String nextURL = null;

        try {

            nextURL = LoginHelper.getLookupUserIdURL(state, (String) loginState.get("appName"),
                                        (String) loginState.get("appType"), locale);
        } catch (Throwable th) {

            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th
                    .getLocalizedMessage());

            // Clear the view
            clearView();

            nextURL = LoginHelper.getLoginURL(state, (String) loginState.get("appName"),
                                        (String) loginState.get("appType"), locale);

            TRACE.caught1(METHOD, th);
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
    
    private String processRecoverLogin(RequestState state, Locale locale,
            HashMap loginState) throws GarrefenException {
        // Same fallback as processForgotUserId, but the target is the login recovery page. The
        // forgot-password command also comes here when the force-recover flag is set.
        final String METHOD = "processRecoverLogin";

        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, "state=" + state);
        }

        String nextURL = null;

        try {

            nextURL = LoginHelper.getLoginRecoveryURL(state, (String) loginState.get("appName"),
                                        (String) loginState.get("appType"), locale);
        } catch (Throwable th) {

            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th
                    .getLocalizedMessage());

            // Clear the view
            clearView();

            nextURL = LoginHelper.getLoginURL(state, (String) loginState.get("appName"), 
                                        (String) loginState.get("appType"), locale);

            TRACE.caught1(METHOD, th);
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
    
    /**
     * Adds one UI_MISSING_REQUIRED_FIELD message to the shared exception, with the field's display
     * name as its argument, so all missing fields are reported together.
     */
    private void addMissingPropMessage(String dsp, GarrefenException we) {
        Object[] params = { dsp };
        String id = "UI_MISSING_REQUIRED_FIELD";
        we.addMessage(new Message(id, params));
    }

    /**
     * Password-typed properties and properties with no field type always pass. Any other property
     * fails when its value is null or prints as an empty string. For example, a text answer ""
     * fails while a blank password passes.
     */
    private boolean validQuestionProperty(Map creds, 
            LoginConfig.LoginConfigEntry.AuthnProperty prop) {
        boolean ret = true;
        
        String name = prop.getName();
        String type = prop.getFormFieldType();
        Object value = creds.get(name);
        
        if (type != null && !type.equals("password")) {
            if (value == null || value.toString().equals("")) {
                ret = false;
            }
       }
       return ret;
    }
    
    private void validateAndSaveQuestionInput(RequestState state, Map creds,
            HashMap loginState) throws GarrefenException {
        // Checks the question-login input in two passes: the application's non-user properties for
        // module 0, then its display properties. A property in both lists is checked twice.
        // Messages collect on one exception, which is thrown only if at least one was added. The
        // method stores nothing; the caller saves creds afterwards.
        final String METHOD = "validateAndSaveQuestionInput";
        TRACE.entry2(METHOD);
        GarrefenException we = new GarrefenException();
        
        LoginConfig.LoginConfigEntry.AuthnProperty[] props = null;

        // Get the non-user auth properties of the app
        List nusrprops = SessionFactory.getAppLoginConfigEntryNonUserAuthnProperties((String)loginState.get("appName"), 0);
        if(nusrprops != null) {
            Iterator iter = nusrprops.iterator();
            while(iter.hasNext()) {
                LoginConfig.LoginConfigEntry.AuthnProperty prop = null;
                prop = (LoginConfig.LoginConfigEntry.AuthnProperty)iter.next();
                if(!validQuestionProperty(creds, prop)) {
                    addMissingPropMessage(prop.getDisplayName(), we);
                } 
            }
         }
        
        // user produced props
        props = SessionFactory.getAppAuthnDisplayProperties((String) loginState.get("appName"),
                (ObjectRef) loginState.get("lmgRef"));
        if (props != null) {
            for (int x = 0; x < props.length; x++) {
               LoginConfig.LoginConfigEntry.AuthnProperty prop = props[x];
               if (!validQuestionProperty(creds, prop)) {
                   addMissingPropMessage(prop.getDisplayName(), we);
               } 
            }
        }

        if (we.getMessages() != null && we.getMessages().size() > 0) {
            throw we;
        }
        
        TRACE.exit2(METHOD);
    }
    
    /**
     * Checks the entered answers, keeps the credentials in the HTTP session as
     * QuestionCredentials, and sends the user to the question login page for the looked-up
     * account. Any failure returns to the login page with the message in the HTTP session;
     * GarrefenExceptions are localized with the request locale.
     */
    private String processForgotPassword(RequestState state, Locale locale,
            HashMap loginState) throws GarrefenException {
        // The two catch blocks below differ only in how the message is localized.
        final String METHOD = "processForgotPassword";

        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, "state=" + state);
        }

        String nextURL = null;

        try {
            
        	Map creds = getCredentials(getView(), loginState);

        	// Validation comes before the credentials are stored under QuestionCredentials, so
        	// invalid input is never kept in the HTTP session.
        	validateAndSaveQuestionInput(state, creds, loginState);
        	state.getHttpSession().setAttribute("QuestionCredentials", creds);
        	
            // The account ID is looked up only after the input passed validation. A failed lookup
            // falls back to the login page like any other error here.
            String id = LoginHelper.getAccountId(state, (String) loginState.get("appName"), 
                    (ObjectRef)loginState.get("lmgRef"), locale);
            
            nextURL = LoginHelper.getQuestionLoginURL(state, 
            		(String) loginState.get("appName"), (String) loginState.get("appType"), id, locale);
        } catch(GarrefenException th) {
            
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th
                    .getLocalizedMessage(state.getLocale()));
            
            // Clear the view
            clearView();
            
            nextURL = LoginHelper.getLoginURL(state, 
            		(String) loginState.get("appName"), (String) loginState.get("appType"), locale);
            
            TRACE.caught1(METHOD, th);
        }
        catch (Throwable th) {
            
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th
                    .getLocalizedMessage());
            
            // Clear the view
            clearView();
            
            nextURL = LoginHelper.getLoginURL(state, 
            		(String) loginState.get("appName"), (String) loginState.get("appType"), locale);
            
            TRACE.caught1(METHOD, th);
        }
        
        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
    
    public HtmlPage generate() throws GarrefenException {
        // Renders the current view as a page. It fills in interactive titles when neither the page
        // nor the form has one, converts the form, saves the view, and then adds buttons unless
        // the form opts out. Finally it clears the HTTP session messages that process loaded.
        final String METHOD = "generate";

        TRACE.entry1(METHOD);

        FormConverter converter = getFormConverter();
        Locale ws_locale = getRequestState().getLocale();
        // Falls back to the JVM default locale when the request has none, because catalog
        // formatting below needs one.
        if (ws_locale == null)
            ws_locale = Locale.getDefault();

        GenericObject view = getView();

        Form form = null;

        // Set the title and subtitle for the page based on the form contents
        // and login mode to be interactive challenge if they have not
        // already been set by previous processing operations
        String appName = LoginHelper.getAppName(getRequestState());
        // These values are resolved again from the request state because loginState lives only
        // inside process.
        String loginMode = LoginHelper.getLoginMode(getRequestState());
        ObjectRef lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper.getReqStateObj(getRequestState()));

        if (view != null) {
            form = view.getForm();
            // Titles are set only in interactive login modes, and only where neither the page nor
            // the form already has one.
            if (form != null && LoginHelper.interactiveLoginMode(loginMode)) {
                if (getTitle() == null && form.getTitle() == null) {
                    LoginHelper.setInteractiveLoginFormTitle(form, appName, lmgRef, 0, loginMode, ws_locale);
                }
                if (getSubTitle() == null && form.getSubTitle() == null) {
                    LoginHelper.setInteractiveLoginFormSubTitle(form, appName, lmgRef, 0, loginMode,
                            _forgotUserIdMode, _forgotPasswordMode, _recoverLoginMode,
                            ws_locale);
                }
            }
        }

        // Conversion may add temporary display.errors entries to the view, and they are removed
        // right after.
        HtmlPage page = converter.convertForm();

        // Remove the display fields for any errors that were temporarily
        // added during the convertForm processing
        view.remove("display.errors");

        // Save the view after generating the form to preserve any field
        // information
        saveView();

        transferPageState(page);
        
        // A form can turn off default buttons. In that case the button row and the inline login
        // controls are skipped.
        if (!form.isNoDefaultButtons()) {
            ButtonRow buttons = new ButtonRow();
            page.add(buttons);

            // Check the id field of the view to see if this page
            // is one of the change authentication password pages and these buttons have
            // not already been assigned
            boolean buttonsAssigned = false;
            if (view != null) {
                String id = view.getId();
                if (id != null) {
                    // The checks match substrings of the view id. A reset view gets reset and
                    // cancel buttons, and any id containing LoginChange, LoginChangeUserAnswers
                    // included, gets change and cancel buttons.
                    if (id.indexOf("LoginReset") != -1) {
                        buttons.add(new Button(CMD_RESET_OK, "UI_RST_PWD_LABEL"));
                        buttons.add(new Button(CMD_RESET_CANCEL, "UI_CANCEL_LABEL"));
                        buttonsAssigned = true;
                    } else if (id.indexOf("LoginChange") != -1) {
                        buttons.add(new Button(CMD_CHANGE, "UI_CHG_PWD_LABEL"));
                        buttons.add(new Button(CMD_CHANGE_CANCEL, "UI_CANCEL_LABEL"));
                        buttonsAssigned = true;
                    }
                }
            }

            // Login buttons are added only when the form has fields. In startup mode a single
            // login button is shown, and interactive challenge gets OK and Cancel.
            if (!buttonsAssigned) {

                if (form != null && form.hasFields()) {

                if (SessionFactory.startupMode()) {
                    buttons.add(new Button(CMD_LOGIN,
                            "UI_STARTUP_MODE_LOGIN_BUTTON_LABEL"));
                    TRACE.info1(METHOD, "Start up Mode");
                } else if ("interactive challenge".equals(loginMode)) {
                    buttons.add(new Button(CMD_LOGIN, "UI_OK_LABEL"));
                    buttons.add(new Button(CMD_CANCEL, "UI_CANCEL_LABEL"));
                } else if(!appName.equalsIgnoreCase("Administrator Interface") && 
                		  !appName.equalsIgnoreCase("Command Line Interface")) {
                	
                	// For applications other than the two named interfaces, the login button and
                	// the forgot/recover links go inside each edit form, after its existing
                	// fields, instead of into the button row.
                	List newFields = new ArrayList();
                	List children = page.getChildren();
                	
        			Iterator ii =  children.iterator();
        			
        			while ( ii.hasNext() ) {        				
        				
        				Object childElement = ii.next();
        				
        				if (childElement instanceof EditForm ) {
                	
		                	((EditForm)childElement).setNoAlternatingRowColors(true);
		                	
		                	List currentFields = ((EditForm)childElement).getChildren();
		                	
		                	// Add any fields already in the form
		                	Iterator it = currentFields.iterator();
		                	
		                	while ( it.hasNext() ) {
		                		
		                		Object field = it.next();
		                		
		                		newFields.add(field);
		                	}
		                	
		                	// Add login button
		                	Button loginButton = new Button(CMD_LOGIN, "UI_LOGIN_TITLE");
		                	// The button is given an empty title inside the edit form.
		                	loginButton.setTitle("");
		                	
		                	newFields.add(loginButton);
		                	
		                	// Add the attending links
		                	if (_forgotUserIdMode) {
		                		
		                		Button forgotUserIdButton = new Button(CMD_FORGOT_USERID, "UI_USER_LOGIN_FORGOT_USERID");
		                		// Rendered as a link on the same row as the preceding control
		                		// instead of as a separate button. The next two links do the same.
		                		forgotUserIdButton.setLink(true);
		                		forgotUserIdButton.setNoNewRow(true);
		                		
		                		newFields.add(forgotUserIdButton);
		                	}
		                	
		                	if (_forgotPasswordMode) {
		                		
		                		Button forgotPasswordButton = new Button(CMD_FORGOT_PASSWORD, "UI_USER_LOGIN_FORGOT_PASSWORD");
		                		forgotPasswordButton.setLink(true);
		                		forgotPasswordButton.setNoNewRow(true);
		                		
		                		newFields.add(forgotPasswordButton);
		                	}
		                	
		                	if (_recoverLoginMode) {
		                		
		                		Button loginRecoverButton = new Button(CMD_RECOVER_LOGIN, "UI_USER_LOGIN_RECOVER_LOGIN");
		                		loginRecoverButton.setLink(true);
		                		loginRecoverButton.setNoNewRow(true);
		                		
		                		newFields.add(loginRecoverButton);
		                	}
		                	
		                	// See if enrollemnt in enabled
		                	GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());
		                	
                        	// The enrollment block is added only for the User Interface
                        	// application, and only when both configuration paths exist and the
                        	// enable flag is true.
                        	if ( sysCfg != null ) {
                        		
                        		if ( appName.equalsIgnoreCase("User Interface") ) {
                        			
		                            String propertyPathEnable = "ui.web.user.anonEnrollment.enable";
		                            
		                            String propertyPathURL = "ui.web.user.anonEnrollment.processLaunchUrl";
		                            
		                            boolean enable = false;

		                            //make sure the property paths exist		                            
		                            if (sysCfg.get(propertyPathEnable) != null && sysCfg.get(propertyPathURL) != null )
		                               enable = sysCfg.getBoolean(propertyPathEnable);		
		                            
		                            if ( enable ) {
		                            	
		                            	StringBuffer html = new StringBuffer();
		                            	
		                            	html.append("<div id='EndUsrLoginEnrollDiv'>");
		                            	
		                            	// The configured launch URL becomes the single argument of
		                            	// the catalog HTML message, and the result is wrapped in
		                            	// the EndUsrLoginEnrollDiv div.
		                            	Object[] msg_args = { sysCfg.getString(propertyPathURL) };
		                            	String content = Catalog.format (ws_locale, "UI_USER_LOGIN_ENROLLMENT_CONTENT_HTML", msg_args);
		                            	
		                            	html.append(content);
		                            	
		                            	html.append("</div>");
		                            	
		                            	Html component = new Html(html.toString());
		                            	
		                            	component.setNoWrap(false);
		                            	component.setTitle("");
		                            	
		                            	newFields.add(component);
		                            }
                        		}
                        	}               	
	                	
	                	((EditForm)childElement).setChildren(newFields);
        				}
                	}
		        
                } else {

                    // The two named interface applications get plain buttons in the button row,
                    // one for login and one for each enabled forgot/recover mode.
                    buttons.add(new Button(CMD_LOGIN, "UI_LOGIN_BUTTON_LABEL"));

                    if (_forgotUserIdMode) {
                        buttons.add(new Button(CMD_FORGOT_USERID,
                                "UI_USER_ID_FORGOT"));
                    }

                    if (_forgotPasswordMode) {
                        buttons.add(new Button(CMD_FORGOT_PASSWORD,
                                "UI_PASSWORD_FORGOT"));
                    }
                    
                    if (_recoverLoginMode) {
                        buttons.add(new Button(CMD_RECOVER_LOGIN, 
                                "UI_RECOVER_LOGIN"));
                    }
                }
                }
            }
        }

        // Cleared after rendering, because process already copied these messages onto this page,
        // and leaving them would show them again on the next request.
        HttpSession hs = getRequestState().getHttpSession();
        LoginHelper.clearLoginErrorMessage(hs);
        LoginHelper.clearLoginWarningMessage(hs);
        LoginHelper.clearLoginInfoMessage(hs);

        TRACE.exit1(METHOD, page);

        return page;
    }

    public GenericObject getLoginView() throws GarrefenException {
        // Builds a fresh login form with one field per display authentication property, chosen by
        // login mode, or none in startup mode. The last field submits the form as a login when
        // Enter is pressed.
        final String METHOD = "getLoginView";

        TRACE.entry1(METHOD);

        Form form = new Form();

        GenericObject view = new GenericObject();
        view.setForm(form);

        // Generate form fields for each user auth property except
        // for non-user auth properties
        String loginMode = LoginHelper.getLoginMode(getRequestState());
        LoginConfig.LoginConfigEntry.AuthnProperty[] props = getAppAuthnDisplayProps(getRequestState());

        if (props != null) {
            Form.Field last = null;
            Form.Field field = null;

            for (int i = 0; i < props.length; i++) {
                field = LoginHelper.getField(props[i]);
                
                // When autocomplete is disabled in the system configuration, every generated field
                // gets autocomplete="off". The configuration is read again for each field.
                if(isAutocompleteDisabled()) {
                    //add the autocomplete attribute to the fields
                    field.setDisplayProperty("autocomplete", "off");
                }

                form.addItem(field);
                // A password field is still added and can become the last field. The continue
                // below only skips the challenge-mode handling.
                last = field;
                
                // If the login mode is interactive challenge, then
                // do not display the id as a separate field.  Also,
                // use the id parameter to supply the user's account id.
                
                if ("interactive challenge".equals(loginMode)) {
                    
                    // In interactive challenge mode, password fields stay visible, and of the
                    // other fields only id properties not named accountId are shown. For example,
                    // a username id field is shown and prefilled from the id parameter, accountId
                    // is hidden but its view value comes from that parameter, and a non-id
                    // question field is hidden.
                    if ("password".equals(props[i].getFormFieldType())) {
                        continue;
                    }
                    
                    boolean isId = props[i].isId();
                    String propName = props[i].getName();
                    boolean isResourceAccountId = !"accountId".equals(propName);
                    if (!isId || !isResourceAccountId) {
                        //set display field to null to bypass display
                        field.setDisplay(null);
                    }
                    
                    if (isId) {
                        String parmId = getRequestState().getParameter("id");
                        // The id request parameter becomes the view value of every id property,
                        // even when the parameter is absent and the value is therefore null.
                        view.put(propName, parmId);
                        if (isResourceAccountId) {
                            //set HTML field value for non accountId id
                            if (parmId != null) {
                                field.setDisplayProperty("value", parmId);
                            }
                        }
                    }
                }
            }

            // Make the last field on the page submit the form as a login
            // action when the user presses enter in one of the fields.
            if (last != null) {
                // Login form default button property
                last.setDisplayProperty("submitOnEnter", "login");
            }
        }

        TRACE.exit1(METHOD, view.toXml());

        return view;
    }

    public HashMap getCredentials(GenericObject view, HashMap loginState) throws GarrefenException {
        // Collects credentials for the current login mode's authentication properties, looked up
        // in the view by name. A property missing from the view can take its value from an
        // authentication property reference map name of the login configuration entries.
        // Password-typed values are always returned as EncryptedData, and only non-null values are
        // stored.
        final String METHOD = "getCredentials";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "view=" + view);
        }

        HashMap credentials = new HashMap();

        // Get the app auth props
        LoginConfig.LoginConfigEntry.AuthnProperty[] props = getAppAuthnProps(loginState);

        if (props != null) {
            for (int i = 0; i < props.length; i++) {

                LoginConfig.LoginConfigEntry.AuthnProperty prop = props[i];
                String name = prop.getName();
                Object value = view.get(name);
                String type = prop.getFormFieldType();
                if (value != null) {
                    // A plain value typed into a password field is encrypted here, while a value
                    // that is already EncryptedData is kept as it is.
                    if (type != null && type.equals("password")
                            && !(value instanceof EncryptedData)) {
                        value = new EncryptedData(value.toString());
                    }
                } else {

                    // See if there is an authn property reference value to use
                    LoginModGroup.LoginConfigEntryRef[] lcerefs = null;

                    // Reference entries come from the login module groups of the login app. With
                    // no login app, they come from the application's older-style entry refs,
                    // converted by SessionFactory.
                    LoginApp loginApp = SessionFactory.getLoginApp((String) loginState.get("appName"));
                    if (loginApp != null) {

                        LoginModGroup[] lmgRefs = loginApp.getLoginModGrps();
                        for (int x = 0; lmgRefs != null && x < lmgRefs.length; x++) {
                            lcerefs = lmgRefs[x]
                                    .getLoginConfigEntryRefs();
                        }

                    } else {

                        LoginConfig.App.LoginConfigEntryRef[] oldLcerefs = SessionFactory.getApp((String) loginState.get("appName"))
                                .getLoginConfigEntryRefs();
                        lcerefs = SessionFactory
                                .convertLceRefs(oldLcerefs);
                    }

                    if (lcerefs != null) {

                        for (int j = 0; j < lcerefs.length; j++) {

                            String mapName = lcerefs[j]
                                    .getAuthnPropertyRefMapName(name);

                            if (mapName != null) {

                                // The first entry whose map name gives a non-null view string
                                // wins, and the search stops there.
                                value = view.getString(mapName);
                                if (value != null) {
                                    if (type != null
                                            && type.equals("password")) {
                                        value = new EncryptedData(value.toString());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                if (value != null) {
                    credentials.put(name, value);
                }

                // Use the id property value as the account id if none
                // has been provided as a credential.
                if (prop.isId() && value != null && value instanceof String && !credentials.containsKey("accountId")) {
                    credentials.put("accountId", value);
                }
            }
        }

        TRACE.exit1(METHOD);

        return credentials;
    }

    private static LoginConfig.LoginConfigEntry.AuthnProperty[] getAppAuthnDisplayProps(
            RequestState state) throws GarrefenException {
        // Chooses which properties appear as form fields. Startup mode gives null, so no fields
        // are built. Interactive modes use module 0's display properties, and other modes use the
        // application's display properties.
        final String METHOD = "getAppAuthnDisplayProps";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD);
        }

        LoginConfig.LoginConfigEntry.AuthnProperty[] aprops = null;

        String appName = LoginHelper.getAppName(state);
        String loginMode = LoginHelper.getLoginMode(state);
        ObjectRef lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper.getReqStateObj(state));
        LoginModGroup.LoginConfigEntryRef lceref = null;

        if (SessionFactory.startupMode()) {
            // No display properties in startup mode

        } else if (LoginHelper.interactiveLoginMode(loginMode)) {
            aprops = SessionFactory.getAppLoginModuleAuthnDisplayProperties(0, appName, lmgRef);

        } else {
            aprops = SessionFactory.getAppAuthnDisplayProperties(appName, lmgRef);
        }

        TRACE.exit1(METHOD, aprops);
        return aprops;
    }
    
    private static LoginConfig.LoginConfigEntry.AuthnProperty[] getAppAuthnProps(HashMap loginState)
            throws GarrefenException {
        // Same mode choice as getAppAuthnDisplayProps, but over all authentication properties and
        // with no startup-mode case. getCredentials iterates over the result.
        final String METHOD = "getAppAuthnProps";

        TRACE.entry1(METHOD);

        LoginConfig.LoginConfigEntry.AuthnProperty[] aprops = null;
        LoginModGroup.LoginConfigEntryRef lceref = null;

        if (LoginHelper.interactiveLoginMode((String) loginState.get("loginMode"))) {
            aprops = SessionFactory.getAppLoginModuleAuthnProperties(0, 
                        (String) loginState.get("appName"), 
                        (ObjectRef) loginState.get("lmgRef"));

        } else {
            aprops = SessionFactory.getAppAuthnProperties((String) loginState.get("appName"), 
                        (ObjectRef) loginState.get("lmgRef"));
        }

        TRACE.exit1(METHOD, aprops);
        return aprops;
    }
    
    /**
     * Any failure, runtime errors included, is rethrown as a GarrefenException with a fixed
     * localized message, keeping the cause.
     */
    private static Session getResetSession(RequestState state) throws GarrefenException {
		String METHOD = "getResetSession";
		
		TRACE.entry1(METHOD);
		
		Session session = null;
        try {
            
            session = SessionFactory.getResetSession(state);
            
        } catch (Throwable th) {
            
            Locale locale = state.getLocale();
            String msg = Catalog.format("UI_ERROR_BUILTIN_AUTH_FAILED_PASSWORD", locale);
            
            TRACE.throwing1(METHOD, th);
            
            throw new GarrefenException(msg, th);
        }
        
        TRACE.exit1(METHOD, session);

        return session;
    }

    public static GenericObject getLoginChangeView(HashMap credentials, RequestState state)
                                                        throws GarrefenException {
        // Checks out a LoginChange:<user> view for changing the password through a reset session
        // and adds a resetLink back to this page. The reset session is logged out whether or not
        // the checkout succeeds.
        final String METHOD = "getLoginChangeView";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "credentials=" + credentials);
        }

        GenericObject view = null;

    	Session session = getResetSession(state);
        Locale locale = state.getLocale();
        String appName = LoginHelper.getAppName(state);
        String appType = LoginHelper.getAppType(state);
        ObjectRef lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper.getReqStateObj(state));

    	try {
    		
            Map options = new HashMap();
            options.put("Credentials", credentials);
            options.put("fetchUnknownResourceAccounts", "true");
            options.put("markResourcesUserPasswordRequired", "true");
            options.put("userAlreadyAuthenticated", "true");
            
            String userName = null;
            
            // A failed account lookup is ignored, and the user name is then read from the
            // credentials instead.
            try {
                userName = LoginHelper.getAccountId(state, appName, lmgRef, locale);
            } catch (GarrefenException we) {}
            
            if (userName==null) {
                // When all three values are null, they are resolved again from the request state
                // before the credential lookup.
                if (appName == null && appType == null && lmgRef == null) {
                    appName = LoginHelper.getAppName(state);
                    appType = LoginHelper.getAppType(state);
                    lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper.getReqStateObj(state));
                }
                
                // If the accountIdFromLogin entry is present, accountId is the user name.
                // Otherwise the credential named by the application's user ID parameter is used.
                if (credentials.get("accountIdFromLogin") != null) {
                    userName = (String) credentials.get("accountId");
                    
                } else {            
                    String uidParam = SessionFactory.getUidParameter(appName, lmgRef);            
                    userName = (String)credentials.get(uidParam);
                }
                
                if (userName==null) {
                    throw new GarrefenException(Catalog.format("UI_ERROR_NO_USERID_IN_CREDS", locale));
                }
            }
            
            String vid = "LoginChange:" + userName;
            options.put("lmgref",lmgRef);

            view = session.checkoutView(vid, options);
    		
    		String loginURL = LoginHelper.getLoginURL(state, appName, appType, locale);
    		// The reset command is appended so that following the link posts reset to
    		// processReset. For example, login.jsp becomes login.jsp?command=reset and
    		// login.jsp?lang=en becomes login.jsp?lang=en&command=reset.
    		if (loginURL.indexOf("?")==-1)
    			loginURL = loginURL + "?command=reset";
    		else
    			loginURL = loginURL + "&command=reset";

    		view.put("resetLink", loginURL);

    	} finally {
			session.logout();
		} 
    	
    	TRACE.exit1(METHOD, view.toXml());
    	return view;
    }

    public static GenericObject getLoginChangeUserAnswersView(HashMap credentials, RequestState state, 
            List loginInterfaces, HashMap loginState) throws GarrefenException {
        // Checks out a LoginChangeUserAnswers:<user> view under a session rebuilt from the subject
        // XML in the _wsSubj HTTP session attribute. That subject must already be saved, which is
        // why callers call saveSubject first. The list from the answersRequired result is passed
        // as the loginInterfaces option.
        final String METHOD = "getLoginChangeUserAnswersView";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "credentials=" + credentials);
        }

        GenericObject view = null;
        String subjXML = (String) state.getHttpSession().getAttribute("_wsSubj");
        Subject subject  = new Subject(subjXML);
    	Session session = SessionFactory.getSession(subject,
            (String) loginState.get("appName"), (String) loginState.get("appType"));
        Locale locale = state.getLocale();
    	try {
    		
            Map options = new HashMap();
            options.put("Credentials", credentials);
            options.put("userAlreadyAuthenticated","true");
            options.put("loginInterfaces", loginInterfaces);
            options.put("lmgref", (ObjectRef) loginState.get("lmgRef"));
            String userName = null;
            
            try {
                userName = LoginHelper.getAccountId(state, 
                        (String) loginState.get("appName"), 
                        (ObjectRef) loginState.get("lmgRef"), locale);
            } catch (GarrefenException we) {}
            
            // The account lookup is preferred. Without it, the credential named by the user ID
            // parameter is used, and if that is missing too an exception is thrown.
            if (userName==null) {
                // Fall back to the user id in the credentials
                String uidParam = SessionFactory.getUidParameter((String) loginState.get("appName"), (ObjectRef) loginState.get("lmgRef"));            
                userName = (String)credentials.get(uidParam);
                
                if (userName==null) {
                    throw new GarrefenException(Catalog.format("UI_ERROR_NO_USERID_IN_CREDS", locale));
                }
            }
            
            String vid = "LoginChangeUserAnswers:" + userName;
            view = session.checkoutView(vid, options);
    	} finally {
			session.logout();
		} 
    	
    	TRACE.exit1(METHOD, view.toXml());
    	return view;
    }

    public static void saveView(RequestState state, GenericObject view) {
        // Static form of saveView, using the same wsLogin attribute, so a view stored here is what
        // getView restores on the next request. A null state or view stores nothing.
        final String METHOD = "saveView(view)";
        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD);
        }
        if (state != null && view != null) {
            state.setAttribute(ATT_LOGIN, view.toXml());
        }
        TRACE.exit1(METHOD);
        
    }

    public GenericObject getLoginResetView(HashMap credentials, HashMap loginState)
    														throws GarrefenException {
        // Checks out a LoginReset:<user> view limited to resources that require the user's
        // password and marks them. The user name comes straight from the user ID credential; if
        // that credential is missing, Java string concatenation gives the id LoginReset:null.
        final String METHOD = "getLoginResetView";

        if (TRACE.level1(METHOD)) {
            TRACE.entry(0L, METHOD, "credentials=" + credentials);
        }

        GenericObject view = null;

    	Session session = getResetSession(getRequestState());
    	
    	try {
    		
            Map options = new HashMap();
            options.put("Credentials", credentials);
            options.put("fetchUnknownResourceAccounts", "true");
            options.put("onlyResourcesUserPasswordRequired", "true");
            options.put("markResourcesUserPasswordRequired", "true");
            String uidParam = SessionFactory.getUidParameter((String) loginState.get("appName"), (ObjectRef) loginState.get("lmgRef"));
            String userName = (String)credentials.get(uidParam);  
    		
    		String vid = "LoginReset:" + userName;

            view = session.checkoutView(vid, options);
    	} finally {
			session.logout();
		}

    	TRACE.exit1(METHOD, view.toXml());
    	return view;
    }
    
    /**
     * A null result removes any stale GarrefenResult and returns null. Otherwise the result goes
     * into the request, and the results page depends on whether appType is exactly 'Admin'.
     */
    private String processResetResult(GarrefenResult result, HashMap loginState) throws GarrefenException {		
        final String METHOD = "processResetResult";
        
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, new Object[] {result});
        }
		String nextURL = null;
		RequestState req = getRequestState();
		if (result == null) { 
			req.removeAttribute("GarrefenResult");
		} 
		else {
			req.setAttribute("GarrefenResult", result.toXml());
            if ("Admin".equals((String) loginState.get("appType"))) {
                nextURL = "loginResetResults.jsp";
            } else {
				nextURL = "user/loginResetResults.jsp";
            }
		}
		
        TRACE.exit1(METHOD, nextURL);
		
		return nextURL;
    }
    
    private boolean isAutocompleteDisabled() throws GarrefenException {
        
        // The variable holds the disable flag. It is true only when ui.web.disableAutocomplete
        // exists in the system configuration and reads as true, and false when the configuration
        // or the property is missing.
        final String METHOD = "isAutocompleteDisabled";
        
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        
        boolean autocomplete = false;
        
        GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());

        if ( sysCfg != null) {
            
            String propertyPath = "ui.web.disableAutocomplete";

        	if (sysCfg.get(propertyPath) != null )
        	    autocomplete = sysCfg.getBoolean(propertyPath);
        }
        
        TRACE.exit1(METHOD, Boolean.toString(autocomplete));
        
        return autocomplete;
    }
};
