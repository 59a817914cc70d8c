/*
 * Drives one continuation step of a multi-step login. It builds a form from the in-progress login
 * details kept in the HTTP session, takes the user's posted answers, and then finishes the login,
 * asks for yet another step, or routes to the cancel, forgotten-password, forgotten-user-id or
 * login-recovery pages. On each request, process rebuilds the view from session data, copies post
 * data into it, dispatches on the command and saves the view back into the request state as XML;
 * generate later reuses that same view to render the page and its buttons. The view is shared
 * state: getView caches it in _view, getFormConverter binds a converter to it, and clearView drops
 * the cached view and its request attributes. Before login, updateSessionLoginState must run
 * before updateCredentials, because it strips bookkeeping entries from the view that
 * updateCredentials would otherwise copy into the credentials.
 */
package com.garrefen.ui.web.common;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.ResultItem;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.GarrefenResult;
import com.garrefen.server.Server;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.FormConverter;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.WSPasswordExpiredException;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * This is a page processor that prompts for additional login inputs such as a
 * password or a one-time challenge response.
 */
public class ContinueLoginForm extends PageProcessor {
    public static final String code_id = "$Id: ContinueLoginForm.java,v 1.23 2009/01/29 16:52:39 jdoe Exp $";

    private static final String CLASS = "com.garrefen.ui.web.common.ContinueLoginForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Request-state attribute that clearView removes along with the continue-login view; nothing
     * in this class sets it.
     */
    private static final String ATT_LOGIN = "wsLogin";

    /**
     * Request-state attribute holding the view serialized as XML, written by saveView and read
     * back by getView when no view is cached.
     */
    private static final String ATT_CONTINUE_LOGIN = "wsContinueLogin";
    
    /**
     * These command names are also the button names given in generate, which ties each button to
     * the branch process takes for that command.
     */
    private static final String CMD_LOGIN = "login";

    private static final String CMD_CANCEL = "cancel";

    private static final String CMD_FORGOT = "forgot";
    
    private static final String CMD_FORGOT_USERID = "forgot_userid";
    
    private static final String CMD_RECOVER_LOGIN = "recover_login";

    /**
     * The four mode flags are refreshed from LoginHelper at the start of every process call;
     * generate reads three of them for the link buttons it puts inside the edit form.
     */
    private boolean _forgotPasswordMode;

    private boolean _forgotUserIdMode;
    
    private boolean _recoverLoginMode;
    
    private boolean _forceRecoverMode; // Send the forgot command to login recovery instead
    
    /**
     * Cached view for this instance; null until getView loads it from the request attribute or
     * builds it from session data, and reset to null by clearView.
     */
    GenericObject _view;

    /**
     * Converter bound to _view; setView resets it to null so that it is rebuilt against the new
     * view.
     */
    FormConverter _converter;

    /**
     * Returns the cached view if there is one. Otherwise it parses the XML saved under
     * ATT_CONTINUE_LOGIN, and only when that attribute is missing or empty does it build a fresh
     * view from the session's in-progress login info. The result is kept in _view, so later calls
     * on the same instance return the same object.
     */
    private GenericObject getView() throws GarrefenException {
        String METHOD = "getView";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        if (_view == null) {
            String xml = getRequestState().getAttribute(ATT_CONTINUE_LOGIN);

            // An empty string is treated like a missing attribute, so no parse is attempted.
            if ((xml != null) && (xml.length() > 0))
                _view = new GenericObject(xml);
        }

        // Reached when nothing was cached or saved, for example right after clearView removed the
        // attribute.
        if (_view == null)
            _view = getContinueLoginView();

        TRACE.exit1(METHOD, _view.toXml());
        return _view;
    }

    /**
     * Swaps in a new view and drops the converter, since a converter made for the old view would
     * keep reading and writing that object.
     */
    private void setView(GenericObject view) {
        String METHOD = "setView";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, new Object[] { view.toXml() });

        _view = view;
        _converter = null;

        TRACE.exit1(METHOD);
        return;
    }

    /**
     * Persists the current view as XML so that a later getView with an empty cache can restore it.
     * It writes nothing when _view is null, which is the state after a successful login, a cancel
     * or a failed handler has cleared the view.
     */
    public void saveView() {
        String METHOD = "saveView";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        if (_view != null)
            getRequestState().setAttribute(ATT_CONTINUE_LOGIN, _view.toXml());

        TRACE.exit1(METHOD);
        return;
    }

    /**
     * Removes both login attributes from the request state and drops the cached view, so the next
     * getView rebuilds from the in-progress info in the session.
     */
    private void clearView() {
        String METHOD = "clearView";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        getRequestState().removeAttribute(ATT_LOGIN);
        getRequestState().removeAttribute(ATT_CONTINUE_LOGIN);

        _view = null;

        TRACE.exit1(METHOD);
        return;
    }

    /**
     * Lazily creates the converter from the view's form and the view itself. Calling it also
     * forces getView, which is why process can read _view directly right after.
     */
    private FormConverter getFormConverter() throws GarrefenException {
        String METHOD = "getFormConverter";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        if (_converter == null) {
            GenericObject view = getView();
            _converter = new FormConverter(getRequestState(), view.getForm(), view, null);
        }

        TRACE.exit1(METHOD, _converter);
        return _converter;
    }

    /**
     * Main processing method for ContinueLoginForm.
     */
    @Override
    public String process(RequestState state) throws GarrefenException {
        String METHOD = "process";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, new Object[] { state });

        super.process(state);

        String nextURL = null;

        // Obtain information used in subsequent methods
        Locale locale = state.getLocale();
        // The application name, type and login mode are read once here and passed through
        // loginState, so every handler method works from the same values.
        String appName = LoginHelper.getAppName(state);
        String appType = LoginHelper.getAppType(state);
        String loginMode = LoginHelper.getLoginMode(state);
        _forgotUserIdMode = LoginHelper.getForgotUserIdMode(state);
        _forgotPasswordMode = LoginHelper.getForgotPasswordMode(state);
        _recoverLoginMode = LoginHelper.getRecoverLoginMode(state);
        _forceRecoverMode = LoginHelper.getForceRecoverMode(state);
        ObjectRef lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper.getReqStateObj(state));
        // loginState carries appName, appType, loginMode and lmgRef to the handler methods, which
        // cast each entry back to its type.
        HashMap loginState = new HashMap();
        loginState.put("appName", appName);
        loginState.put("appType", appType);
        loginState.put("loginMode", loginMode);
        loginState.put("lmgRef", lmgRef);

        // Clear previous error & informational messages
        clearErrors();
        clearMessages();

        // Obtain messages from a previous authentication attempt.
        LoginHelper.getLoginErrorMessage(state.getHttpSession(), this);
        // These calls load any error and info text left in the HTTP session by an earlier attempt
        // into this processor, after the clears above so they are not wiped.
        LoginHelper.getLoginInfoMessage(state.getHttpSession(), this);

        // Clear previous login view prepared in case interactive login next occurs
        clearView();

        try {
            // Because clearView has just removed the saved XML, this builds a fresh view from the
            // session's in-progress info before post data is copied into it.
            FormConverter converter = getFormConverter();

            // Copy post data into the view
            converter.assimilatePostData(state);
            
            // Any non-user-interactive authentication properties?
            int lmIndex = (Integer)_view.get("loginModuleIndex");
            // When the current module has properties supplied outside the form, they are copied
            // from the request into the view. If no property still needs user input, the command
            // is forced to login so the step completes without a button press.
            if (LoginHelper.containsNonUserAuthnProperties(loginMode, appName, lmgRef, lmIndex)) {
                LoginHelper.assimilateNonFormData(state.getRequest(), getView(), loginMode, appName, lmgRef, lmIndex);
                
                // Are there any other properties that require user input?
                if (!LoginHelper.isUserInputRequired(loginMode, appName, lmgRef, lmIndex))
                    _command = CMD_LOGIN;                
            }
            
            // Dispatch happens only when a command was posted or forced above; with no command,
            // nextURL stays null.
            if (!isCommand(null)) {
                if (isCommand(CMD_LOGIN)) {
                    nextURL = processLogin(state, locale, loginState);

                } else if (isCommand(CMD_CANCEL)) {
                    nextURL = processCancel(state, locale, loginState);

                } else if (isCommand(CMD_FORGOT)) {
                    // As a result, CMD_FORGOT lands on the same handler as CMD_RECOVER_LOGIN
                    // whenever force-recover mode is on.
                    if (_forceRecoverMode) {
                        nextURL = processRecoverLogin(state, locale, loginState);
                    } else {
                        nextURL = processForgotPassword(state, locale, loginState);
                    }

                } else if (isCommand(CMD_FORGOT_USERID)) {
                    nextURL = processForgotUserId(state, locale, loginState);
                    
                } else if (isCommand(CMD_RECOVER_LOGIN)) {
                    nextURL = processRecoverLogin(state, locale, loginState);
                }                
            }

        } catch (Throwable t) {
            // Any failure while building the view or dispatching is kept as a login error message
            // in the HTTP session. nextURL keeps whatever was already assigned, which is null if
            // no handler returned.
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), t.getLocalizedMessage());
            TRACE.caught1(METHOD, t);
        }

        // Runs on every path; if a handler cleared the view, nothing is written.
        saveView();
        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Finishes this step by restoring the module bookkeeping and the entered values into a session
     * and calling login. It returns the continue-login URL if another step is needed, the next URL
     * on success, or the login URL on any failure. Every Throwable is caught here, so login
     * failures never reach the handler in process.
     */
    private String processLogin(RequestState state, Locale locale, HashMap loginState) {
        String METHOD = "processLogin";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, new Object[] { state });

        LoginInfo loginInfo = null;
        GarrefenResult loginResult = null;
        String nextURL = null;
        HttpSession hs = null;
        HashMap credentials = null;

        try {
            GenericObject view = getView();

            hs = state.getHttpSession();
            // Clear the LoginInProgressInfo after we've used it
            LoginHelper.clearLoginInProgressInfo(hs);

            // The in-progress info was cleared just above; the values needed to resume now live
            // only in the view, and the two update calls below push them into this session.
            Session session = SessionFactory.getSession((String) loginState.get("appName"), (ObjectRef) loginState.get("lmgRef"), (String) loginState.get("appType"), (String) loginState.get("loginMode"));
            // Order matters: this removes the bookkeeping entries from the view before
            // updateCredentials copies every remaining entry into the credentials.
            updateSessionLoginState(view, session);
            updateCredentials(view, session, loginState);

            // Clone the original credentials so we can use it for the
            // login change view
            credentials = LoginForm.cloneCredentials(session.getLoginInfo().getLoginInfo());

            // A non-null login result afterwards means yet another step wants input.
            session.login();

            loginResult = session.getLoginResult();

            // Returns early without clearView, so process still saves this view; the session is
            // stored as in-progress info, where getContinueLoginView reads it to build the next
            // step's form.
            if (loginResult != null) {
                // Set up session for potential continue login again recursively
                LoginHelper.saveLoginInProgressInfo(hs, session);
                return LoginHelper.getContinueLoginURL(state, (String) loginState.get("appName"), (String) loginState.get("appType"), locale);
            }

            // Stash the logged-in Session and continue on to next page
            LoginHelper.saveSubject(hs, session);

            nextURL = LoginHelper.getNextURL(state, (String) loginState.get("appName"), (String) loginState.get("appType"), locale);

            // Clear the view whenever the login succeeds
            clearView();
        } catch (Throwable th) {
            LoginHelper.saveLoginErrorMessage(hs, th.getLocalizedMessage());

            // The view is dropped on every failure, and the returned URL is the interactive login
            // form, so the multi-step login starts again from the beginning.
            clearView();

            // If the password expired during a continue login attempt
            // then we have to transition to Change Password UI
            // to collect the new password.
            if (th instanceof WSPasswordExpiredException) {
                // credentials is the copy taken before login, so the change view is built from the
                // values that were submitted, not from any state the failed login left behind.
                try {
                    GenericObject lcview = LoginForm.getLoginChangeView(credentials, getRequestState());
                    // The change view is stored as XML in the HTTP session under loginChangeView;
                    // the flow still continues at the login URL chosen below.
                    hs.setAttribute("loginChangeView", lcview.toXml());
                } catch (GarrefenException we) {
                    // A failure to build the change view becomes a page error but does not change
                    // the returned URL.
                    addError(we.getLocalizedMessage(locale));
                }
            }

            // Go to the interactive login form
            nextURL = LoginHelper.getLoginURL(state, (String) loginState.get("appName"), (String) loginState.get("appType"), locale);

            TRACE.caught1(METHOD, th);
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Abandons the multi-step login: drops the view and the in-progress session info, and returns
     * the interactive login URL. Nothing here is caught, so a failure goes to the handler in
     * process.
     */
    private String processCancel(RequestState state, Locale locale, HashMap loginState) throws GarrefenException {
        String METHOD = "processCancel";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        String nextURL = LoginHelper.getLoginURL(state, (String) loginState.get("appName"), (String) loginState.get("appType"), locale);

        clearView();

        // Clear the LoginInProgressInfo after we've used it
        LoginHelper.clearLoginInProgressInfo(getRequestState().getHttpSession());

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
    
    /**
     * Looks up the account id for this login and returns the URL of the question-based login for
     * that account. Any failure, including a failed account lookup, records the error, clears the
     * view and falls back to the login URL.
     */
    private String processForgotPassword(RequestState state, Locale locale, HashMap loginState) throws GarrefenException {
        String METHOD = "processForgotPassword";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        String nextURL = null;
        try {           
            nextURL = LoginHelper.getQuestionLoginURL(state, (String)loginState.get("appName"), (String)loginState.get("appType"), LoginHelper.getAccountId(state, (String)loginState.get("appName"), (ObjectRef)loginState.get("lmgRef"), locale), locale);

        } catch (Throwable th) {
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th.getLocalizedMessage());

            clearView();

            nextURL = LoginHelper.getLoginURL(state, (String)loginState.get("appName"), (String)loginState.get("appType"), locale);

            TRACE.caught1(METHOD, th);
        }
        
        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Returns the user-id lookup URL; a failure is handled as in processForgotPassword and ends at
     * the login URL.
     */
    private String processForgotUserId(RequestState state, Locale locale, HashMap loginState) throws GarrefenException {
        String METHOD = "processForgotUserId";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, "state=" + state);

        String nextURL = null;
        try {
            nextURL = LoginHelper.getLookupUserIdURL(state, (String)loginState.get("appName"), (String)loginState.get("appType"), locale);
        } catch (Throwable th) {
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th.getLocalizedMessage());
            clearView();
            nextURL = LoginHelper.getLoginURL(state, (String)loginState.get("appName"), (String)loginState.get("appType"), locale);
            TRACE.caught1(METHOD, th);
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Returns the login recovery URL; process reaches it from CMD_RECOVER_LOGIN and, in
     * force-recover mode, from CMD_FORGOT.
     */
    private String processRecoverLogin(RequestState state, Locale locale, HashMap loginState) throws GarrefenException {
        String METHOD = "processRecoverLogin";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, "state=" + state);

        String nextURL = null;
        try {
            nextURL = LoginHelper.getLoginRecoveryURL(state, (String)loginState.get("appName"), (String)loginState.get("appType"), locale);
        } catch (Throwable th) {
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), th.getLocalizedMessage());
            clearView();
            nextURL = LoginHelper.getLoginURL(state, (String)loginState.get("appName"), (String)loginState.get("appType"), locale);
            TRACE.caught1(METHOD, th);
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Renders the view prepared during process. It fills in a default title and subtitle for
     * interactive modes, converts the form to a page, and then adds the login button and optional
     * forgot and recover buttons, either as a separate row or spliced into the edit form for the
     * User Interface application. Session messages are cleared only after the page is built.
     */
    public HtmlPage generate() throws GarrefenException {
        String METHOD = "generate";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        FormConverter converter = getFormConverter();

        GenericObject view = getView();
        Form form = null;

        String appName = LoginHelper.getAppName(getRequestState());
        String loginMode = LoginHelper.getLoginMode(getRequestState());
        ObjectRef lmgRef = SessionFactory.getLoginModGrp(appName, LoginHelper.getReqStateObj(getRequestState()));

        if (view != null) {
            form = view.getForm();

            if ( form != null ) {
                // The module index selects the title and subtitle text for the current step.
                int lceIndex = view.getInt("loginModuleIndex");

                // Allow the original form to override the automatically set
                // properties
                if (LoginHelper.interactiveLoginMode(loginMode)) {

                    // The default applies only when both the processor title and the form title
                    // are null.
                    if (getTitle() == null && form.getTitle() == null)
                        LoginHelper.setInteractiveLoginFormTitle(form, appName, lmgRef, lceIndex, loginMode, getRequestState().getLocale());

                    // The subtitle also depends on which of the forgot and recover modes are on,
                    // taken from the fields set in process.
                    if (getSubTitle() == null && form.getSubTitle() == null)
                        LoginHelper.setInteractiveLoginFormSubTitle(form, appName, lmgRef, lceIndex, loginMode, _forgotUserIdMode, _forgotPasswordMode, _recoverLoginMode, getRequestState().getLocale());
                }
            }
        }

        // Conversion comes after the title edits so that they appear on the page.
        HtmlPage page = converter.convertForm();
        transferPageState(page);

        // Add buttons UNLESS this page has no fields
        if (view != null && form != null && form.hasFields()) {

            // For any application other than the user interface, add a
            // separate button row
            if (!appName.equalsIgnoreCase("User Interface")) {
                // The application name check ignores case. Here the optional buttons are decided
                // by asking LoginHelper again, not by reading the mode fields.
                ButtonRow buttons = new ButtonRow();
                buttons.add(new Button(CMD_LOGIN, "UI_LOGIN_BUTTON_LABEL"));

                if (LoginHelper.getForgotPasswordMode(getRequestState()))
                    buttons.add(new Button(CMD_FORGOT, "UI_PASSWORD_FORGOT"));

                if (LoginHelper.getForgotUserIdMode(getRequestState()))
                    buttons.add(new Button(CMD_FORGOT_USERID, "UI_USER_ID_FORGOT"));

                if (LoginHelper.getRecoverLoginMode(getRequestState()))
                    buttons.add(new Button(CMD_RECOVER_LOGIN, "UI_RECOVER_LOGIN"));
                
                page.add(buttons);
            }
            
            // For the user interface, the login, forgot and recover
            // buttons are added into the edit form itself
            else {
                // Walks the page's top-level children and, for each EditForm, rebuilds its child
                // list as the existing fields followed by the login button and any enabled link
                // buttons, so the buttons render inside the form.
                List newFields = new ArrayList();
                List children = page.getChildren();

                Iterator ii = children.iterator();
                while (ii.hasNext()) {
                    Object childElement = ii.next();

                    if (childElement instanceof EditForm) {

                        ((EditForm) childElement).setNoAlternatingRowColors(true);

                        // Get all the fields in the EditForm
                        List currentFields = ((EditForm) childElement).getChildren();
                        Iterator it = currentFields.iterator();

                        // Put all the fields in the new list
                        while (it.hasNext()) {
                            Object field = it.next();
                            newFields.add(field);
                        }

                        // Add the login button to the list
                        Button loginButton = new Button(CMD_LOGIN, "UI_LOGIN_TITLE");
                        loginButton.setTitle("");
                        newFields.add(loginButton);

                        // Add the forgot and recover buttons to the list
                        if (_forgotUserIdMode) { // Forgot User ID mode
                            // Each optional button is marked as a link that does not start a new
                            // row. The order here is user id, password, recovery, while the
                            // separate row uses password, user id, recovery.
                            Button forgotUserIdButton = new Button(CMD_FORGOT_USERID, "UI_USER_LOGIN_FORGOT_USERID");
                            forgotUserIdButton.setLink(true);
                            forgotUserIdButton.setNoNewRow(true);
                            newFields.add(forgotUserIdButton);
                        }
                        if (_forgotPasswordMode) { // Forgot Password mode
                            Button forgotPasswordButton = new Button(CMD_FORGOT, "UI_USER_LOGIN_FORGOT_PASSWORD");
                            forgotPasswordButton.setLink(true);
                            forgotPasswordButton.setNoNewRow(true);
                            newFields.add(forgotPasswordButton);
                        }
                        if (_recoverLoginMode) { // Recover Login mode
                            Button loginRecoverButton = new Button(CMD_RECOVER_LOGIN, "UI_USER_LOGIN_RECOVER_LOGIN");
                            loginRecoverButton.setLink(true);
                            loginRecoverButton.setNoNewRow(true);
                            newFields.add(loginRecoverButton);
                        }

                        // Reset the children
                        ((EditForm) childElement).setChildren(newFields);
                    }
                }
            }
        }

        // Clear any messages left on the session from before this screen
        LoginHelper.clearLoginErrorMessage(getRequestState().getHttpSession());
        // Cleared after rendering; process read these messages into this processor at its start.
        LoginHelper.clearLoginWarningMessage(getRequestState().getHttpSession());
        LoginHelper.clearLoginInfoMessage(getRequestState().getHttpSession());

        TRACE.exit1(METHOD, page);
        return page;
    }

    /**
     * Builds the continuation view from the in-progress info in the HTTP session: one input for
     * each CONTINUE_AUTHENTICATION_ATTR result, plus the module bookkeeping needed to resume the
     * login. The in-progress map and its CONTINUE_AUTHENTICATION_INFO result are dereferenced
     * without a check, so both must be present.
     */
    public GenericObject getContinueLoginView() throws GarrefenException {
        String METHOD = "getContinueLoginView";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);

        Form form = new Form();

        GenericObject view = new GenericObject();
        view.setForm(form);

        // Get the info from the session
        HttpSession hs = getRequestState().getHttpSession();
        Map loginInfo = LoginHelper.getLoginInProgressInfo(hs);

        // Get the userid from the session
        String userId = (String) loginInfo.get("accountId");
        // accountId is copied only when present; updateCredentials can later fill it from the
        // attribute flagged isId.
        if (userId != null) {
            view.put("accountId", userId);
        }

        // Get the login info results from the session
        GarrefenResult contLoginInfoResults = (GarrefenResult) loginInfo.get("CONTINUE_AUTHENTICATION_INFO");

        List resList = contLoginInfoResults.getResults();
        if (resList != null && resList.size() > 0) {
            Form.Field field = null;
            Form.Field last = null;
            for (int i = 0; i < resList.size(); i++) {
                ResultItem contLoginInfoResult = (ResultItem) resList.get(i);
                // Three result types are recognised. Attribute descriptions become form fields,
                // while the account handle and previous-attribute values are stored in the view as
                // they are; updateCredentials later copies them into the credentials and removes
                // the attribute named by the previous-attribute value. Other types are ignored.
                String itemType = contLoginInfoResult.getType();
                if (itemType != null && itemType.equals("CONTINUE_AUTHENTICATION_ATTR")) {
                    // Attribute info is "label|name|displayType|value[|isId]"
                    String contLoginAttrInfo = (String) contLoginInfoResult.getValue();
                    // Example: PIN|pin|secret|Enter PIN|isId yields a Label field PIN, then a
                    // secret Text field named pin titled Enter PIN, and records pin as
                    // accountIdAttr. StringTokenizer skips empty tokens between bars, and a value
                    // with fewer than three tokens makes nextToken throw.
                    StringTokenizer strtok = new StringTokenizer(contLoginAttrInfo, "|");
                    if (strtok != null) {
                        String label = strtok.nextToken();
                        // A label token of none, in any case, suppresses the separate label field.
                        if (!"none".equalsIgnoreCase(label)) {
                            field = new Form.Field();
                            field.setDisplayClass("Label");
                            field.setDisplayProperty("text", label);
                            form.addItem(field);
                        }
                        // field is reused for the input itself, so from here on it no longer
                        // refers to the label.
                        field = new Form.Field();
                        field.setName(strtok.nextToken());
                        String displayType = strtok.nextToken();
                        // text and secret use the fourth token as the title, label uses it as its
                        // text and checkbox uses it as its label. Any other display type adds a
                        // field with a name but no display class and consumes no fourth token, so
                        // that token is then read as the isId marker.
                        if (displayType != null && displayType.equalsIgnoreCase("text")) {
                            field.setDisplayClass("Text");
                            field.setDisplayProperty("title", strtok.nextToken());
                            field.setDisplayProperty("size", "32");
                            field.setDisplayProperty("maxLength", "128");
                            // Checked for each field, so the system configuration is read once for
                            // every text or secret input.
                            if (isAutocompleteDisabled())
                                field.setDisplayProperty("autocomplete", "off");
                        } else if (displayType != null && displayType.equalsIgnoreCase("secret")) {
                            field.setDisplayClass("Text");
                            field.setDisplayProperty("secret", "true");
                            field.setDisplayProperty("size", "32");
                            field.setDisplayProperty("maxLength", "128");
                            field.setDisplayProperty("title", strtok.nextToken());
                            if (isAutocompleteDisabled())
                                field.setDisplayProperty("autocomplete", "off");
                        } else if (displayType != null && displayType.equalsIgnoreCase("label")) {
                            field.setDisplayClass("Label");
                            field.setDisplayProperty("text", strtok.nextToken());
                        } else if (displayType != null && displayType.equalsIgnoreCase("checkbox")) {
                            field.setDisplayClass("Checkbox");
                            field.setDisplayProperty("title", " ");
                            field.setDisplayProperty("label", strtok.nextToken());
                        }
                        form.addItem(field);
                        // last tracks the most recent input field, never a separate label, so
                        // submitOnEnter lands on the final input.
                        last = field;
                        if (strtok.hasMoreTokens()) {
                            String isId = strtok.nextToken();
                            // Only the literal isId, in any case, marks the field; any other
                            // trailing token is ignored.
                            if ("isId".equalsIgnoreCase(isId)) {
                                view.put("accountIdAttr", field.getName());
                            }
                        }
                    }
                } else if (itemType != null && itemType.equals("CONTINUE_AUTHENTICATION_ACCOUNT_HANDLE")) {
                    // Set the value for the account handle
                    view.put("CONTINUE_AUTHENTICATION_ACCOUNT_HANDLE", (String) contLoginInfoResult.getValue());
                } else if (itemType != null && itemType.equals("CONTINUE_AUTHENTICATION_PREVIOUS_ATTR")) {
                    // Set the value for the previous attribute
                    view.put("CONTINUE_AUTHENTICATION_PREVIOUS_ATTR", (String) contLoginInfoResult.getValue());
                }
            }
            // Add a submitOnEnter attr to the last field so hitting enter for
            // the last field will act like clicking on the login button
            if (last != null) {
                last.setDisplayProperty("submitOnEnter", CMD_LOGIN);
            }
        }

        // Set the information necessary to continue the login
        Integer loginModuleIndex = (Integer) loginInfo.get("loginModuleIndex");
        // These entries are bookkeeping for resuming the login; updateSessionLoginState moves them
        // into the session and removes them from the view before the credentials are built.
        view.put("loginModuleIndex", loginModuleIndex);
        String loginModuleSucceeded[] = (String[]) loginInfo.get("loginModuleSucceeded");
        view.put("loginModuleSucceeded", loginModuleSucceeded);
        String[] loginModuleExceptions = (String[]) loginInfo.get("loginModuleExceptions");
        view.put("loginModuleExceptions", loginModuleExceptions);
        view.put("obfuscateLoginModuleExceptions", loginInfo.get("obfuscateLoginModuleExceptions"));
        boolean[] loginPasswordExpired = (boolean[]) loginInfo.get("loginPasswordExpired");
        view.put("loginPasswordExpired", loginPasswordExpired);
        // loginInfoAttrNames lists extra in-progress attributes to carry over; null values are
        // skipped, so they never become view entries.
        List attrList = (List) loginInfo.get("loginInfoAttrNames");
        if (attrList != null && attrList.size() > 0) {
            for (int i = 0; i < attrList.size(); i++) {
                String attrName = (String) attrList.get(i);
                String attrVal = (String) loginInfo.get(attrName);
                if (attrVal != null) {
                    view.put(attrName, attrVal);
                }
            }
        }

        TRACE.exit1(METHOD, view.toXml());
        return view;
    }

    public void updateSessionLoginState(GenericObject view, Session session) {
        String METHOD = "processLogin";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, new Object[] { view.toXml() });

        // Turn on loginInProgress
        session.setLoginInProgress(true);

        // Update session with the loginModuleIndex
        Integer loginModuleIndex = (Integer) view.get("loginModuleIndex");
        // Unlike the arrays, the index is passed on even when it is null.
        session.setLoginModuleIndex(loginModuleIndex);
        view.remove("loginModuleIndex");

        // Update session with the loginSucceeded
        String[] loginSucceeded = (String[]) view.get("loginModuleSucceeded");
        if (loginSucceeded != null && loginSucceeded.length > 0) {
            session.setLoginSucceeded(loginSucceeded);
        }
        view.remove("loginModuleSucceeded");

        // Update session with the loginExceptions
        String[] loginExceptions = (String[]) view.get("loginModuleExceptions");
        if (loginExceptions != null && loginExceptions.length > 0) {
            session.setLoginExceptions(loginExceptions);
        }
        view.remove("loginModuleExceptions");

        // Update the session to obfuscate login error messages
        if (view.getBoolean("obfuscateLoginModuleExceptions")) {
            session.setObfuscateLoginErrors(true);
        }
        view.remove("obfuscateLoginModuleExceptions");

        // Update session with the loginPasswordExpired
        boolean[] loginPasswordExpired = (boolean[]) view.get("loginPasswordExpired");
        if (loginPasswordExpired != null && loginPasswordExpired.length > 0) {
            session.setLoginPasswordExpired(loginPasswordExpired);
        }
        view.remove("loginPasswordExpired");

        TRACE.exit1(METHOD, view.toXml());
    }

    /**
     * Merges every non-null view entry into the session's credential map, turning encrypted:
     * entries into EncryptedData. It then fills unset authentication properties from their mapped
     * names and drops the previous attribute. Everything left in the view is copied, including
     * form values and entries such as accountIdAttr.
     */
    public void updateCredentials(GenericObject view, Session session, HashMap loginState) throws GarrefenException{
        String METHOD = "updateCredentials";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, new Object[] { view.toXml() });

        // Pull the existing credentials out of the session
        Map loginInfo = session.getLoginInfo().getLoginInfo();
        
        if (view != null && view.size() > 0) {
            // Added the additional information from the form
            Iterator iter = view.entrySet().iterator();
            Map.Entry entry = null;
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                String attrName = (String) entry.getKey();
                if (attrName == null)
                    continue;
                Object attrVal = entry.getValue();
                if (attrVal == null)
                    continue;
                // Handle encrypted attributes
                if (attrName.startsWith("encrypted:") && (attrVal instanceof String)) {
                    EncryptedData eAttrVal = new EncryptedData();
                    eAttrVal.fromString((String) attrVal);
                    // Example: the key encrypted:pwd with a string value becomes an EncryptedData
                    // under pwd; the key is cut at its first colon.
                    attrName = attrName.substring(attrName.indexOf(":") + 1);
                    loginInfo.put(attrName, eAttrVal);
                } else {
                    loginInfo.put(attrName, attrVal);
                }

                // If no account id is set yet and this is the attribute
                // marked as the id, use its value as the account id
                if (loginInfo.get("accountId") == null && attrName.equals(view.get("accountIdAttr"))) {
                    // attrName is compared after any prefix has been stripped, and an accountId
                    // that is already set is never overwritten.
                    loginInfo.put("accountId", attrVal);
                }
            }
            
            // Copy the values of mapped authentication properties to their
            // property names when those are not already set.
            LoginModGroup.LoginConfigEntryRef lceref = SessionFactory.getAppLoginConfigEntryRef(session.getLoginModuleIndex(), (String)loginState.get("appName"), (ObjectRef)loginState.get("lmgRef"));
            // Uses the module index that updateSessionLoginState already set on the session.
            if ( lceref != null )
            {
                LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[] proprefs = lceref.getAuthnPropertyRefs();
                if ( proprefs != null && proprefs.length > 0 )
                {
                    for ( int i = 0; i < proprefs.length; i++ )
                    {
                        String propName = proprefs[i].getName();
                        String propMapName = proprefs[i].getMapName();
                        if (propName != null && propMapName != null) {
                            // Example: a property named password with map name pin gets the value
                            // of pin only if password is absent and pin is present; existing
                            // values are never overwritten.
                            if (!loginInfo.containsKey(propName) && loginInfo.containsKey(propMapName)) {
                                loginInfo.put(propName, loginInfo.get(propMapName));
                            }
                        }
                    }
                }
            }
            
            // If the user entered a new attribute that will replace the previous attribute,
            // remove the previous attribute.
            String prevAttr = (String)view.get("CONTINUE_AUTHENTICATION_PREVIOUS_ATTR");
            // Runs after the mapping above, so a property already copied from the removed
            // attribute keeps its value.
            if (prevAttr != null) {
                loginInfo.remove(prevAttr);
            }
        }
        
        TRACE.exit1(METHOD, view.toXml());
    }
    
    /**
     * Returns the ui.web.disableAutocomplete system setting, defaulting to false when the
     * configuration or the property is absent; the local named autocomplete holds this disable
     * flag, not whether autocomplete is on.
     */
    private boolean isAutocompleteDisabled() throws GarrefenException {
        String METHOD = "isAutocompleteDisabled";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD);
        boolean autocomplete = false;
        GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());
        if (sysCfg != null) {
            String propertyPath = "ui.web.disableAutocomplete";
            if (sysCfg.get(propertyPath) != null) {
                autocomplete = sysCfg.getBoolean(propertyPath);
            }
        }
        TRACE.exit1(METHOD, Boolean.toString(autocomplete));
        return autocomplete;
    }
}
