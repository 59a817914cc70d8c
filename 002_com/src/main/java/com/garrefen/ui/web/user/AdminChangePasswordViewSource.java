/*
 * Gives the admin change-password view its own cache key for each session user. After the
 * superclass sets the "Password:" id, the constructor replaces it with "AdminChangePassword:" plus
 * the user name, and uses the same text as the session attribute name.
 */
package com.garrefen.ui.web.user;

import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;

/**
 * 
 * Redefine the cache key to take into account the authenticated user
 */
public class AdminChangePasswordViewSource extends PasswordViewSource {

    public static final String code_id =
        "$Id: AdminChangePasswordViewSource.java,v 1.3 2008/11/05 21:57:53 devuser1 Exp $";


    //--------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------
    public AdminChangePasswordViewSource(RequestState state) {
        super(state);
        
        Session s = state.getGarrefenSession();
        String name = s.getUser();

        String vid = "AdminChangePassword:" + name;
        setViewId(vid);
        setSessionAttribute("AdminChangePassword:" + name);   
    }
    
    
}
