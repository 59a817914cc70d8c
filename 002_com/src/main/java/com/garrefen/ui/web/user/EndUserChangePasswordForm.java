package com.garrefen.ui.web.user;

import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.provision.ProvisionResult;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.web.task.WizardForm;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;

/**
 * Password change wizard form for end users. Changing a user
 * password is a special case in that the input should not be cached.
 * Unless the "keep" parameter is given, this form clears the view
 * memento before the page is processed, which causes the user details
 * to be fetched again.
 */

public class EndUserChangePasswordForm extends WizardForm {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
	  "$Id: EndUserChangePasswordForm.java,v 1.4 2008/11/05 21:57:53 devuser1 Exp $";


	public ViewSource createViewSource() {
		// The view id and session attribute carry the session user, so each end user gets a
		// separate cached view.
		return new EndUserChangePasswordViewSource(getRequestState());
	}

	@Override
	public String preProcess() throws GarrefenException {
		
	    //
	    // The "keep" parameter is checked to determine whether or not to
	    // clear the view memento before fetching data in the underlying
	    // GenericEditForm. If the parameter is missing, then the view will
	    // be discarded resulting in the user data being re-fetched. If the
	    // keep parameter is provided, then the cached view will be used.
	    //
	    
	    String keep = getParameter("keep");
	    // Any value of "keep", even an empty one, keeps the cached view. Only a missing parameter
	    // clears it.
	    if ( keep == null ) {
	        ViewSource vs = getViewSource();
	        vs.clearView();
	    }

	    //
	    // Handle the case where the view is not to be assimilated, e.g.
	    // when returning from a redirect.
	    //
	    
	    String cmd = getCommand();
	    String assimilate = getParameter("assimilate");
		// Exact, case-sensitive match: only "false" resets the mementos here.
		if ( "false".equals(assimilate) ) {

	        GenericObject view = getView();
	        
	        //
	        // Remove mementos included in the saved view, they make no sense
	        // in the context of a fresh view
	        //
	        view.put("display.mementos", new ArrayList());
	        
	        //
	        // If this happens after having saved the password, set a flag
	        // indicating that we are returning from the redirected
	        // challenge response.
	        //
	        
	        if ( "Save".equals(cmd) )
	            view.put("returningFromRedirect", Boolean.valueOf(true));
		}

	    // Always returns null.
	    return null;
	}

	/**
	 * The challenge redirect needs nextURL, requiresChallenge and the "Save" command together.
	 * Whenever a redirect URL is returned, the login warning stays and generic processing is
	 * skipped.
	 */
	@Override
	public String processResult(GarrefenResult result) throws GarrefenException {
		
	    //
	    // Handle the case where the change password operation returns
	    // a redirection URL. If a challenge is required on save, the
	    // redirection goes through the challenge login page first.
	    //
	    
	    String returnUrl = null;
	    
	    if ( result != null ) {
		    
			returnUrl = (String)result.getNamedResultValue("nextURL");
			if ( returnUrl != null ) {
			
				String id = (String)result.getNamedResultValue("requiresChallenge");
				if ( (id != null) && "Save".equals(getCommand()) ) {
					// This goes to the "user/" challenge page rather than the admin form's
					// "security/" path. Both values are URL-encoded, and the original URL is
					// passed as nextPage.
					returnUrl = "user/challengeLogin.jsp" + 
						"?id=" + URLUTF8Encoder.encode(id) +
						"&nextPage=" + URLUTF8Encoder.encode(returnUrl);
				}
			}
	    }
	    
	    //
	    // Handle the case where no redirection url was returned.
	    //
	    
	    if ( returnUrl == null ) {
	        
			//
			// If the password was actually changed, remove the stale
			// login warning from the session.
			//
			
			RequestState req = getRequestState();
			// A null result also reaches here and is handed to the superclass.
			if ( ProvisionResult.accountPasswordChanged("Lighthouse", result) )
			    req.removeAttribute("loginWarning");
			
			//
		    // This call will do the normal, generic, thing
		    //

			returnUrl = super.processResult(result);
	    }
	    
	    return returnUrl;
	}

}
