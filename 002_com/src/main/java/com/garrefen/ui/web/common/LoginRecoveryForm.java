/*
 * Recovers a forgotten login by working with a LoginRecovery view from a reset session. The view
 * is kept between requests as XML in a request-state attribute, then checked back in, and the
 * login id and new password that come back are mailed to the returned address. getView reads the
 * cached object or stored XML first and builds a fresh view only when neither exists; saveView
 * writes the current view back, and clearView drops both copies. processSendUserId picks the next
 * page and records an info or error message in the HTTP session for the login pages to show.
 */
package com.garrefen.ui.web.common;

import com.sun.idm.idmx.api.EmailUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.FormValidation;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.BufferedRequest;
import com.garrefen.ui.util.FormConverter;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Form used to recover a login. The LoginRecovery view is checked in
 * with a reset session and the recovered login id and new password are
 * sent to the user's email address.
 */
public class LoginRecoveryForm
    extends LookupUserIdForm
{
    //////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
                                                                                
    public static final String code_id  = "$Id: LoginRecoveryForm.java,v 1.1.16.1 2009/09/11 20:57:30 devuser1 Exp $";

    private static final String CLASS       = LoginRecoveryForm.class.getName();

    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);
    
    /**
     * Request-state key holding the view's XML between requests; getView, saveView and clearView
     * all use it.
     */
    private static final String ATT_VIEW    = "wsLoginRecovery";

    private static final String CMD_SAVE    = "Save";
    private static final String CMD_CANCEL  = "Cancel";
    
    /**
     * Email template used by processSendUserId, filled with the variables email, loginId and
     * newpass.
     */
    private static final String EMAIL_TEMPLATE_NAME = "Login Recovery";

    //////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
                                                                                
    FormConverter _converter;
    /**
     * Per-instance cache of the view; null means it must be read from ATT_VIEW or generated again.
     */
    GenericObject _view;

    
    //////////////////////////////////////////////////////////////////////////
    //
    // View Management
    //
                                                                                
    public GenericObject getView()
        throws GarrefenException {
        // The cached object wins over the stored XML, and a missing or empty attribute falls
        // through to generating a new view.
        if (_view == null) {
            String xml = getRequestState().getAttribute(ATT_VIEW);
            if (xml != null && xml.length() > 0) {
                _view = new GenericObject( xml );
            }
        }
        
        if (_view == null) {
            _view = generateView();
        }
            
        return _view;
    }

    /**
     * Does nothing when no view is cached, so after clearView a later saveView leaves the
     * attribute removed.
     */
    public void saveView() {
        if (_view != null) {
            getRequestState().
                setAttribute(ATT_VIEW, _view.toXml());
        }
    }

    
    /**
     * Drops both the stored XML and the cached object, so the next getView builds a brand-new view
     * from the reset session.
     */
    private void clearView() {
        getRequestState().removeAttribute(ATT_VIEW);
        _view = null;
    }

    /**
     * Creates the initial view by asking a reset <code>Session</code>
     * to create the LoginRecovery view.
     */
    private GenericObject generateView()
        throws GarrefenException {

        GenericObject view = null;
        RequestState req = getRequestState();
        
        Session session = null;
        
        // Any failure to obtain a reset session, errors included, becomes the localized
        // lookup-failure message and the original cause is not kept.
        try { 
            session = SessionFactory.getResetSession();
        } 
        catch (Throwable th){
            Locale locale = req.getLocale();
            throw new GarrefenException(
              Catalog.format("UI_ERROR_BUILTIN_AUTH_FAILED_LOOKUP_USERID",
                locale));
        }
        try {   
            // Request options are passed to the view creation; a missing view definition is
            // rethrown wrapped in a GarrefenException.
            view = session.createView("LoginRecovery", req.getOptions());
        }
        catch (ItemNotFound e) {
            throw new GarrefenException(e);
        }
        catch (GarrefenException e) {
            throw e;
        }
        
        return view;
    }

    
    //////////////////////////////////////////////////////////////////////////
    //
    // PAGE FLOW
    //
                                                                                
    String processSendUserId(RequestState state,
                                     GenericObject view, 
                                     HashMap loginState)
        throws GarrefenException {
        
        GarrefenResult result = null;
        Locale locale = state.getLocale();
        
        BufferedRequest bufferedRequest = state.getRequest();

        // A "goto" parameter sends the user to the recovery results page
        String gotoURL = bufferedRequest.getParameter("goto"); 
        String nextURL = null;
        // With a goto parameter a successful recovery lands on the recovery results page,
        // otherwise on the login page; the failure paths below may replace this URL.
        if (gotoURL != null) {
        	nextURL = LoginHelper.getLoginRecoveryResultsURL(state, 
                (String)loginState.get("appName"), 
                (String)loginState.get("appType"), 
                locale);
        } else {            
            nextURL = LoginHelper.getLoginURL(state, 
                (String)loginState.get("appName"), 
                (String)loginState.get("appType"), 
                locale);
        }

        String msg = null;
        Session session = null;

        try { 
            session = SessionFactory.getResetSession();
        } 
        catch (Throwable th) {
            throw new GarrefenException(
              Catalog.format("UI_ERROR_BUILTIN_AUTH_FAILED_LOOKUP_USERID",
                locale));
        }

        // When set, success and a GarrefenException failure both produce the same 'performed'
        // message, so the page does not show whether the lookup matched an account.
        boolean obfuscateMessages = view.getBoolean("obfuscateMessages");
        
        try {
            Map options = new HashMap();
            options.put("appName", (String)loginState.get("appName"));
            // Only appName is passed as a check-in option; the result carries the email, loginId
            // and newpass values read next.
            result = session.checkinView( view, options );

            HttpServletRequest httpRequest = state.getRequest();
            
            String email = (String) result.getNamedResultValue("email");
            String userId = (String) result.getNamedResultValue("loginId");
            // The new password comes back as EncryptedData and is decrypted only to fill the email
            // template.
            String password = ((EncryptedData) result.getNamedResultValue("newpass")).decryptToString();

            Map variables = new HashMap();
            variables.put("email", email);
            variables.put("loginId", userId);
            variables.put("newpass", password);

            EmailUtil.sendEmailToAddress(SessionFactory.getServerInternalContext(),
                                         httpRequest,
                                         email,
                                         EMAIL_TEMPLATE_NAME,
                                         variables);

            if (obfuscateMessages) {
                msg = Catalog.format(locale, "AN_LOGIN_RECOVERY_PREFORMED");
            } else {
                msg = Catalog.format(locale, "AN_LOGIN_RECOVERY_SUCCESS");
            }

            // The message is stored in the HTTP session for the next page to display rather than
            // being returned.
            LoginHelper.saveLoginInfoMessage(state.getHttpSession(), msg);
        }
        catch (FormValidation ex) {
            msg = ((GarrefenException)ex).
                getLocalizedMessage(locale);
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);
            nextURL = LoginHelper.getLoginRecoveryURL(state, 
                                                      (String)loginState.get("appName"), 
                                                      (String)loginState.get("appType"), 
                                                      locale);
        }
        catch (GarrefenException ex) {
            if (obfuscateMessages) {
                msg = Catalog.format(locale, "AN_LOGIN_RECOVERY_PREFORMED");
                LoginHelper.saveLoginInfoMessage(state.getHttpSession(), msg);
            } else {
                msg = ex.getLocalizedMessage(locale);
                LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);
                nextURL = LoginHelper.getLoginRecoveryURL(state, 
                    (String)loginState.get("appName"), 
                    (String)loginState.get("appType"), 
                    locale);
            }
        }
        
        return nextURL;

    }

} // End of LoginRecoveryForm
