/*
 * Drives the page shown after a user ID lookup by building a "LookupUserIdResults" view through a
 * reset session and rendering its form with a FormConverter. process() merges posted data into the
 * cached view, then dispatches the Cancel or Save command, and both return the login URL for the
 * app name and type and clear the view. Any throwable during that work clears the view, stores its
 * message as a login error in the HTTP session and routes to the login page. The view and
 * converter are cached in fields and built lazily, and saveView writes the view's XML to a
 * request-state attribute at the end of process() and during generate().
 */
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

public class LookupUserIdResultsForm extends PageProcessor
{
    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: LookupUserIdResultsForm.java,v 1.1.2.1 2009/09/11 20:57:30 packager Exp $";


    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    // Trace
    //----------------------------
    private static final String CLASS = "com.garrefen.ui.web.common.LookupUserIdResultsForm";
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
        // Builds the view on first use and reuses it afterwards; the ATT_VIEW attribute is never
        // read here, so the view always comes from the session rather than from saved XML.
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
        // Does nothing once clearView has nulled the field, so after Cancel, Save or a failure the
        // attribute stays removed.
        if (_view != null)
        {
            getRequestState().setAttribute(ATT_VIEW, _view.toXml());
        }
    }
    
    private void clearView()
    {
        // Both the stored XML and the cached field are dropped, so the next getView call creates a
        // fresh view.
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
            // Any failure getting the session, including Errors, is replaced by a localized
            // auth-failed message and the original cause is not attached.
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
           view = session.createView("LookupUserIdResults", req.getOptions());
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
		// The converter is tied to the view that was current when it was built; setView nulls it
		// so that the next call binds to the new view.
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
      
        // With both reset, a request that carries no command and raises nothing returns null from
        // process().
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
            // Posted data is merged only when no errors are recorded after clearErrors and the two
            // session message reads.
            if (!isErrors())
            {
                converter.assimilatePostData(getRequestState());                
            }

            // isCommand(null) is true when no command was posted, so neither handler runs and the
            // next URL stays null.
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
        	// Catching Throwable also covers runtime exceptions; clearing the view here means the
        	// saveView call below stores nothing for the failed request.
        	clearView();

        	// GarrefenExceptions give a message localized to the request locale, and anything else
        	// falls back to its toString().
        	String msg = (t instanceof GarrefenException)
        		? ((GarrefenException)t).getLocalizedMessage(locale)
        		: t.toString();

            // Save the error message in session and go to the login page
            LoginHelper.saveLoginErrorMessage(state.getHttpSession(), msg);

            setNextURL(LoginHelper.getLoginURL(state, appName, appType, locale));
        }
        
        // Runs on every path; after Cancel, Save or a failure the view is already null, so nothing
        // is written.
        saveView();
        
        return getNextURL();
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
        // Cancel always leads to the login URL built from the app name and type that process()
        // captured.
        String nextURL = 
        	LoginHelper.getLoginURL(state, (String)loginState.get("appName"), 
        		                            (String) loginState.get("appType"), 
        		                            locale);

        // Clear page data
        clearView();

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
   
    /**
     * Behaves like processCancel: it returns the login URL for the captured app name and type and
     * clears the stored view.
     */
    String processSendUserId(RequestState state, GenericObject view, HashMap loginState)
    	throws GarrefenException
    {
        final String METHOD = "processCancel";
    
        if (TRACE.level1(METHOD))
        {
            TRACE.entry1(METHOD, new Object[] { state });
        }

        Locale locale = getRequestState().getLocale();
        String nextURL = 
        	LoginHelper.getLoginURL(state, (String)loginState.get("appName"), 
        		                            (String) loginState.get("appType"), 
        		                            locale);

        // Clear page data
        clearView();

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    public HtmlPage generate()
        throws GarrefenException
    {
        GenericObject view = getView();
        FormConverter converter = getFormConverter();
        HtmlPage page = converter.convertForm();

        // The display.errors entry is removed only after convertForm has rendered it, so errors
        // shown on this page are not kept in the XML saved next.
        view.remove("display.errors");

        saveView();

        transferPageState(page);
        
        // Clear any old login error or login information messages
        LoginHelper.clearLoginErrorMessage(getRequestState().getHttpSession());
        // Both session messages are removed once the page is built, so the next request's
        // process() will not read them again.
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

        // Replacing the view also drops the converter, which keeps getFormConverter from rendering
        // an old form.
        _view = view;
        _converter = null;

        TRACE.exit1(METHOD);
    }
}
