/*
 * Reuses the resource accounts wizard and its OK and Cancel buttons, but shows the reprovision
 * view of the user named by the User parameter.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class ReprovisionForm extends ResourceAccountsForm {

    // Class Attributes
    public static final String code_id = "$Id: ReprovisionForm.java,v 1.2 2008/11/05 21:57:26 jdoe Exp $";

    @Override
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();
        String user = rs.getParameter("User");
        String vid = null;
        if (user != null)
            vid = "reprovision:" + user;
        GenericViewSource gvs = new GenericViewSource(rs);
        // User "jsmith" gives the view id "reprovision:jsmith"; without User it stays null, and
        // addButtons posts User back.
        gvs.setViewId(vid);
        return gvs;
    }

}
