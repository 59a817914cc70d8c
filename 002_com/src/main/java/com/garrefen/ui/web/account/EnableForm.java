/*
 * Builds a view source whose view id comes from the request's User parameter, giving each user a
 * separate view.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class EnableForm extends ResourceAccountsForm
{
    public static final String code_id = "$Id: EnableForm.java,v 1.2 2008/11/05 21:57:26 jdoe Exp $";

    public ViewSource createViewSource()
    {
        RequestState rs = getRequestState();
        String user = rs.getParameter("User");
        String vid = null;
        // User=abc gives the id enable:abc; with no User parameter a null id is set.
        if ( user != null ) {
            vid = "enable:" + user;
        }
        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setViewId(vid);
        return gvs;
    }
}
