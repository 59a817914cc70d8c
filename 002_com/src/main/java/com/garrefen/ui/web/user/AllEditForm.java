package com.garrefen.ui.web.user;

import com.garrefen.object.GarrefenResult;
import com.garrefen.provision.ProvisionResult;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

/**
 * 
 * User edit form that clears the stale login warning after a password change
 */

public class AllEditForm extends BaseUserForm
{
    public static final String code_id = 
        "$Id: AllEditForm.java,v 1.3 2009/03/06 20:15:55 devuser1 Exp $";
    
    @Override
    public String processResult(GarrefenResult result)
        throws GarrefenException {

        //
        // If the password was actually changed, remove the stale
        // login warning from the session.
        //
        
        RequestState req = getRequestState();
        // The warning is removed before delegating, so it stays removed even if the superclass
        // throws. The superclass result is returned unchanged.
        if ( ProvisionResult.accountPasswordChanged("Lighthouse", result) )
            req.removeAttribute("loginWarning");
        
        return super.processResult(result);
    }
}
