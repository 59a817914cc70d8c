/*
 * Builds the view source for disabling one user by turning the User request parameter into a view
 * id, for example User u1 gives disable:u1.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class DisableForm extends ResourceAccountsForm {

    public static final String code_id =
        "$Id: DisableForm.java,v 1.2 2008/11/05 21:57:26 devuser Exp $";
    
    public DisableForm() {
        super();   
    }
    
    public ViewSource createViewSource() {
        RequestState rs = this.getRequestState();
        String user = rs.getParameter("User");
        // When the User parameter is absent, the view id is null.
        String vid = (user != null) ? "disable:" + user : null;
        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setViewId(vid);
        return gvs;
    }
}
