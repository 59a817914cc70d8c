package com.garrefen.ui.web.user;

import com.garrefen.object.GarrefenResult;
import com.garrefen.provision.ProvisionResult;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.web.task.WizardForm;
import com.garrefen.util.GarrefenException;

/**
 * 
 * Password change wizard form using the password view source
 */

public class ChangePasswordForm extends WizardForm
{
    public static final String code_id = 
        "$Id: ChangePasswordForm.java,v 1.2 2008/11/05 21:57:53 devuser1 Exp $";
    
    public ViewSource createViewSource() {
        // The view id is "Password:" plus the session user, so each user has a separate cached
        // view.
        return new PasswordViewSource(getRequestState());
    }

    @Override
    public String processResult(GarrefenResult result)
        throws GarrefenException {

        //
        // If the password was actually changed, remove the stale
        // login warning from the session.
        //
        
        RequestState req = getRequestState();
        // The warning is removed only when the Lighthouse account password actually changed. This
        // happens before delegating, so it holds even if the superclass throws.
        if ( ProvisionResult.accountPasswordChanged("Lighthouse", result) )
            req.removeAttribute("loginWarning");
        
        return super.processResult(result);
    }
}
