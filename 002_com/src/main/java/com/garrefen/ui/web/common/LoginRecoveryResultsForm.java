package com.garrefen.ui.web.common;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.GenericObject;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.FormConverter;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Locale;

/**
 * Page processor showing the results of a login recovery. Both the Save
 * and Cancel commands return the user to the login page.
 */
public class LoginRecoveryResultsForm
    extends PageProcessor
{
    //////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
                                                                                
    public static final String code_id  = "$Id: LoginRecoveryResultsForm.java,v 1.1.2.1 2009/09/11 20:57:30 devuser1 Exp $";

    private static final String CLASS       = LoginRecoveryResultsForm.class.getName();

    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);
    
    private static final String ATT_VIEW    = "wsLookupUserId";

    private static final String CMD_SAVE    = "Save";
    private static final String CMD_CANCEL  = "Cancel";
    
    private static final String EMAIL_TEMPLATE_NAME = "User ID Recovery";

    //////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
                                                                                
    FormConverter _converter;
    GenericObject _view;
    
    //////////////////////////////////////////////////////////////////////////
    //
    // View Management
    //
                                                                                
    public GenericObject getView()
        throws GarrefenException {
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

    public void saveView() {
        if (_view != null) {
            getRequestState().
                setAttribute(ATT_VIEW, _view.toXml());
        }
    }

    
    private void clearView() {
        getRequestState().removeAttribute(ATT_VIEW);
        _view = null;
    }

    /**
     * Creates the initial view by asking a reset <code>Session</code>
     * to create the LoginRecoveryResults view.
     */
    private GenericObject generateView()
        throws GarrefenException {

        GenericObject view = null;
        RequestState req = getRequestState();
        
        Session session = null;
        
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
            view = session.createView("LoginRecoveryResults", req.getOptions());
        }
        catch (ItemNotFound e) {
            throw new GarrefenException(e);
        }
        catch (GarrefenException e) {
            throw e;
        }
        return view;
    }

    /**
     * Return a Object that represents the fields. Converter creation is done
     * lazily to avoid creating an Object if the form processing stops before
     * displaying the form again.
     *
     * @exception GarrefenException
     *                if something goes wrong
     */
    private FormConverter getFormConverter()
        throws GarrefenException {
    
        if (_converter == null) {
            RequestState req = getRequestState();
            GenericObject view = getView();
            _converter = new FormConverter(req, view.getForm(), view, null);
        }
        return _converter;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // PAGE FLOW
    //
                                                                                
    public String process( RequestState state )
        throws GarrefenException {

        super.process(state);

        Locale locale = state.getLocale();

        // Determine application and application type
        String appName = LoginHelper.getAppName(state); 
        String appType = LoginHelper.getAppType(state); 

        HashMap loginState = new HashMap();
        loginState.put("appName", appName);
        loginState.put("appType", appType);

        setNextURL(null);
        
        // Created 'error holders'... any errors that happen but will 
        // written and displayed to a destination rather than through
        // the exception pathway
        clearErrors();
        LoginHelper.getLoginErrorMessage(state.getHttpSession(), this);
        LoginHelper.getLoginInfoMessage(state.getHttpSession(), this);

        // Clear any cached user view.
        ViewSource src = new UserViewSource( getRequestState() );
        src.clearView();

        try {
            // Get the form converter for the view.
            FormConverter converter = getFormConverter();
    
            // If two submits are done but we want to ignore the second submit
            // the view already be in sync with the form. When we get here the
            // errors flag is already set if we want to ignore proceed
            if ( ! isErrors() ) {
                converter.assimilatePostData( getRequestState() );
            }
    
            // set the next URL according to the button pushed within the form
            if ( !isCommand(null) ) {
                if ( isCommand(CMD_CANCEL) ) {
                    setNextURL( processCancel(state, loginState) );
                } else if (isCommand(CMD_SAVE)) {
                    setNextURL( processSendUserId(state, getView(), loginState) );
                }
            }
        }
        catch (Throwable t) {
            // there was an error so remove cached view
            clearView();

            String msg = (((GarrefenException)t)).getLocalizedMessage(locale);
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);
            setNextURL(LoginHelper.getLoginURL(state, appName, appType, locale));
        }

        // writes the view to the Web session so that it is readable on the next request
        saveView();

        // null as next URL means re-display the current form.
        return getNextURL();
    }

    private String processCancel( RequestState state, HashMap loginState )
        throws GarrefenException {

        final String METHOD = "processCancel";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, new Object[] { state });
        }

        Locale locale = getRequestState().getLocale();

        String nextURL = LoginHelper.getLoginURL(state, 
                                                 (String)loginState.get("appName"), 
                                                 (String)loginState.get("appType"), 
                                                 locale);

        clearView();

        TRACE.exit1(METHOD, nextURL);

        return nextURL;
    }

    String processSendUserId(RequestState state, 
                                     GenericObject view, 
                                     HashMap loginState)
        throws GarrefenException {

        // Clears the view and returns to the login page.
        final String METHOD = "processSendUserId";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, new Object[] { state });
        }

        Locale locale = getRequestState().getLocale();

        String nextURL = LoginHelper.getLoginURL(state, 
                                                 (String)loginState.get("appName"), 
                                                 (String)loginState.get("appType"), 
                                                 locale);

        clearView();

        TRACE.exit1(METHOD, nextURL);

        return nextURL;
    }

    /**
     * Produce an <code>HtmlPage</code> representing the current view.
     * <p>
     * 
     * @exception GarrefenException
     *                if something goes wrong
     */
    public HtmlPage generate()
        throws GarrefenException {

        GenericObject view = getView();
        FormConverter converter = getFormConverter();
        HtmlPage page = converter.convertForm();

        view.remove("display.errors");
        saveView();
        transferPageState(page);
        LoginHelper.clearLoginErrorMessage(getRequestState().getHttpSession());
        LoginHelper.clearLoginInfoMessage(getRequestState().getHttpSession());

        return page;
    }


    private void setView( GenericObject view ) {
        final String METHOD = "setView";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, new Object[] { view.toXml() } );
        }

        _view = view;
        _converter = null;

        TRACE.exit1(METHOD);
    }

} // class LoginRecoveryResultsForm
