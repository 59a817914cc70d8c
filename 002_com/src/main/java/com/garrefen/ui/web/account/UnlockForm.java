/*
 * Supplies the view source for unlocking a user's resource accounts, keyed by the request's User
 * parameter.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class UnlockForm extends ResourceAccountsForm {

    public static final String code_id =
            "$Id: UnlockForm.java,v 1.2 2008/11/05 21:57:26 devuser Exp $";

    /** Builds a view source whose view id is "unlock:" plus the requested user. **/
    @Override
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();
        String user = rs.getParameter("User");
        String vid = null;

        // With no User parameter the view id stays null. A User of "u1" gives "unlock:u1".
        if (user != null) {
            vid = "unlock:" + user;
        }

        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setViewId(vid);
        return gvs;
    }
}
