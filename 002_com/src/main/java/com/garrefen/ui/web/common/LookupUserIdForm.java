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
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class LookupUserIdForm extends PageProcessor
{
    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: LookupUserIdForm.java,v 1.12.6.2 2009/12/03 18:50:16 builder Exp $";


    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    // Trace
    //----------------------------
    private static final String CLASS = "com.garrefen.ui.web.common.LookupUserIdForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Attribute Names
    private static final String ATT_VIEW = "wsLookupUserId";

    // Commands
    private static final String CMD_SAVE = "Save";
    private static final String CMD_CANCEL = "Cancel";

    private static final String EMAIL_TEMPLATE_NAME = "User ID Recovery";

    // Forms
    FormConverter _converter;

    // Object Data
    GenericObject _view;


    //--------------------------------------------------------------------------
    //
    // Properties
    //
    //--------------------------------------------------------------------------

    public GenericObject getView() throws GarrefenException
    {
        // The view survives between requests as XML under ATT_VIEW, written by saveView(); an
        // empty string counts as absent, and a fresh view is then built.
        if (_view == null)
        {
            String xml = getRequestState().getAttribute(ATT_VIEW);
            if (xml != null && xml.length() > 0)
            {
                _view = new GenericObject(xml);
            }
        }

        if (_view == null)
        {
            _view = generateView();
        }

        return _view;
    }


    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Stores the view in a session attribute
     */
    public void saveView()
    {
        if (_view != null)
        {
            getRequestState().setAttribute(ATT_VIEW, _view.toXml());
        }
    }
    
    private void clearView()
    {
        getRequestState().removeAttribute(ATT_VIEW);
        _view = null;
    }
    
    private GenericObject generateView()
    	throws GarrefenException
    {
        GenericObject view = null;
        RequestState req = getRequestState();
            
        Session session = null;
        try
        {
            // Any failure here, Errors included, becomes one localized message; the cause is not
            // kept.
            session = SessionFactory.getResetSession();
        }
        catch (Throwable th)
        {
            Locale locale = req.getLocale();
            throw new GarrefenException(
            		Catalog.format("UI_ERROR_BUILTIN_AUTH_FAILED_LOOKUP_USERID", locale));
        }

        try
        {
           view = session.createView("LookupUserId", req.getOptions());
        }
        catch (ItemNotFound e)
        {
            // ItemNotFound is wrapped; every other GarrefenException passes through unchanged.
            throw new GarrefenException(e);
        }
        catch (GarrefenException e)
        {
            throw e;
        }

        return view;
    }
    
    private FormConverter getFormConverter()
	    throws GarrefenException
	{
		// Built once per instance from the current view; setView() resets it so it is rebuilt for
		// the new view.
		if (_converter == null)
		{
	        RequestState req = getRequestState();
	        GenericObject view = getView();
	
	        _converter = new FormConverter(req, view.getForm(), view, null);
		}
		
		return _converter;
	}

    //--------------------------------------------------------------------------
    //
    // PageProcessor Methods
    //
    //--------------------------------------------------------------------------

    @Override
    public String process(RequestState state)
        throws GarrefenException
    {
        super.process(state);
        Locale locale = state.getLocale();

        // Save the application name and application type in a HashMap
        // to simplify the log-in code.
        String appName = LoginHelper.getAppName(state);
        String appType = LoginHelper.getAppType(state);

        HashMap loginState = new HashMap();
        loginState.put("appName", appName);
        loginState.put("appType", appType);
      
        setNextURL(null);
        clearErrors();

        // Attempt to read from a login error message
        LoginHelper.getLoginErrorMessage(state.getHttpSession(), this);                

        // Attempt to read from an login information message
        LoginHelper.getLoginInfoMessage(state.getHttpSession(), this);                

        ViewSource src = new UserViewSource(getRequestState());
        src.clearView();

        try
        {
            FormConverter converter = getFormConverter();
            // Post data is merged into the view only if no error was recorded up to this point.
            if (!isErrors())
            {
                converter.assimilatePostData(getRequestState());                
            }

            // With no command the next URL stays null and the page is simply redrawn.
            if (!isCommand(null))
            {
                if (isCommand(CMD_CANCEL))
                {
                    setNextURL(processCancel(state, loginState));
                }
                else if (isCommand(CMD_SAVE))
                {
                    setNextURL(processSendUserId(state, getView(), loginState));
                }
            }
        }
        catch (Throwable t)
        {
        	// On any failure the view is dropped, so the next request builds a new one, and the
        	// user lands on the login page with the message saved in the session.
        	clearView();

        	String msg = (t instanceof GarrefenException)
        	    ? ((GarrefenException)t).getLocalizedMessage(locale)
        	    : t.toString();

            // Save the error message in session and go to the login page
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);

            setNextURL(LoginHelper.getLoginURL(state, appName, appType, locale));
        }
        
        // After clearView() _view is null, so nothing is stored and the old attribute stays
        // removed.
        saveView();
        
        return getNextURL();
    }

    /**
     * (Used by process() to process the send user ID request.)
     * Checks in the view, then emails the user ID found to the user's
     * email address using the email template.
     *
		 * @return String object that is a URL.
     */
    String processSendUserId(RequestState state, GenericObject view, HashMap loginState)
    	throws GarrefenException
    {
    	GarrefenResult result = null;
		Locale locale = state.getLocale();
		BufferedRequest bufferedRequest = state.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");
        
        // The URL to display may change according to success or failure to find the userId.
    	// Start with the results URL if a goto parameter is present, otherwise the login URL.
    	String nextURL = null;
    	// Only the presence of the goto parameter matters; its value is never used. It chooses the
    	// results page over the login page as the destination on success.
    	if (gotoURL != null) {
    	    nextURL = LoginHelper.getLookupUserIdResultsURL(state, (String)loginState.get("appName"), 
    		    (String)loginState.get("appType"), locale);
    	} else {
    		nextURL = LoginHelper.getLoginURL(state, (String)loginState.get("appName"), 
        		    (String)loginState.get("appType"), locale);
    	}
    	
    	// This will hold any message to post to the login page.
    	String msg = null;
    	
		Session session = null;
		// The FormValidation handler must stay ahead of the GarrefenException handler:
		// FormValidation is a subclass, and Java rejects a subclass catch placed after its
		// superclass's.
		try
		{
			session = SessionFactory.getResetSession();
		}
		catch (Throwable th)
		{
			throw new GarrefenException(
					Catalog.format("UI_ERROR_BUILTIN_AUTH_FAILED_LOOKUP_USERID", locale));
		}
		
		// Read before checkin so both exception handlers can use it to decide how much the user is
		// told.
		boolean obfuscateMessages =view.getBoolean("obfuscateMessages");
		
		// The call to the checkinView() method may throw if the view is invalid.
		try {
		    // Pass in the application name.
		    Map options = new HashMap();
		    options.put("appName", (String)loginState.get("appName"));

		    // The checkin result must carry the named values "email" and "loginId"; they feed both
		    // the template variables and the recipient address.
		    result = session.checkinView(view, options);
		    
		    // The result is of type GarrefenResult. Now, get the email address 
		    // and userId from the results.
		    HttpServletRequest httpRequest = state.getRequest();
		    String email = (String)result.getNamedResultValue("email");
		    String userId = (String)result.getNamedResultValue("loginId");
		    
		    // The variables for the userId and email address are preloaded into a Map.
		    Map variables = new HashMap();
		    variables.put("email", email);
		    variables.put("loginId", userId);
		    
		    // Send the message using the email template. 
		    EmailUtil.sendEmailToAddress(SessionFactory.getServerInternalContext(), 
		                                 httpRequest, 
		                                 email,
		                                 EMAIL_TEMPLATE_NAME,
		                                 variables);

			// Generate message to display the email address, if obfuscating messages then use
			// "AN_LOOKUP_USERID_PREFORMED".
		    if (obfuscateMessages) {
	    		msg = Catalog.format(locale, "AN_LOOKUP_USERID_PREFORMED");
		    } else {
		    	Object[] params = new Object[] { email };
		    	msg = Catalog.format(locale, "AN_LOOKUP_USERID_FOUND", params);
		    	LoginHelper.saveLoginInfoMessage(state.getHttpSession(), msg);
		    }
		    // Save the login information message to the session. The message will be displayed
		    // on the next page.
		    LoginHelper.saveLoginInfoMessage(state.getHttpSession(), msg);
		}
		catch (FormValidation ex)
		{
			// A FormValidation is shown to the user as an error.
			msg = ((GarrefenException)ex).getLocalizedMessage(locale);

            // Save the error message in session
			LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);

        	// For FormValidation cases return to the LookupUserId view.
        	nextURL = LoginHelper.getLookupUserIdURL(state, (String)loginState.get("appName"), 
            		    (String)loginState.get("appType"), locale);
        }
		catch (GarrefenException ex)
		{
		    // For other failures the reported message may be obfuscated by using the
		    // "AN_LOOKUP_USERID_PREFORMED" message, if not obfuscating then report the
		    // error message text.
		    if (obfuscateMessages) {
		    	// Stored as an info message rather than an error and nextURL is left alone, so a
		    	// failed lookup looks exactly like a successful one.
		    	msg = Catalog.format(locale, "AN_LOOKUP_USERID_PREFORMED");
		    	LoginHelper.saveLoginInfoMessage(state.getHttpSession(), msg);
		    } else {
		    	msg = ex.getLocalizedMessage(locale);
				LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);
				
				// On an error the destination URL returns to the LookupUserId view
				nextURL = LoginHelper.getLookupUserIdURL(state, (String)loginState.get("appName"),
				    (String)loginState.get("appType"), locale);
		    }
		}
		
		return nextURL;
    }
    
    private String processCancel(RequestState state, HashMap loginState)
        throws GarrefenException
    {
        final String METHOD = "processCancel";
    
        if (TRACE.level1(METHOD))
        {
            TRACE.entry1(METHOD, new Object[] { state });
        }

        Locale locale = getRequestState().getLocale();
        String nextURL = null;

        // A configured cancel URL takes priority over the login page.
        if (getCancelURL() != null)
        {
            nextURL = getCancelURL();
        }
        else
        {
            nextURL = LoginHelper.getLoginURL(state, (String)loginState.get("appName"), 
            (String) loginState.get("appType"), locale);
        }

        // Clear page data
        clearView();

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
   
    /**
     * When generating the page the FormConverter converts the view to an HtmlPage.
     * 
     * @return HtmlPage converted from the view's form.
     */
    public HtmlPage generate()
        throws GarrefenException
    {
        GenericObject view = getView();
        FormConverter converter = getFormConverter();
        HtmlPage page = converter.convertForm();

        // Removed after conversion so errors are rendered once, and before saveView() so the
        // stored view does not carry them into the next request.
        view.remove("display.errors");

        saveView();

        transferPageState(page);
        
        // Clear any old login error or login information messages
        LoginHelper.clearLoginErrorMessage(getRequestState().getHttpSession());
        LoginHelper.clearLoginInfoMessage(getRequestState().getHttpSession());
        
        return page;
    }

    private void setView(GenericObject view)
    {
        final String METHOD = "setView";

        if (TRACE.level1(METHOD))
        {
            TRACE.entry1(METHOD, new Object[] { view.toXml() });
        }

        _view = view;
        // The converter is bound to the previous view, so it is dropped and rebuilt on next use.
        _converter = null;

        TRACE.exit1(METHOD);
    }
}
