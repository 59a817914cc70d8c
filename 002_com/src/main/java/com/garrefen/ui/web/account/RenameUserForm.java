/*
 * Reuses the resource accounts wizard and its OK and Cancel buttons, but shows the
 * RenameUserViewer view of the user named by the id parameter.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class RenameUserForm extends ResourceAccountsForm {

    // Class Attributes
    public static final String code_id = "$Id: RenameUserForm.java,v 1.2 2008/11/05 21:57:26 jdoe Exp $";

    @Override
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();
        String id = rs.getParameter("id");
        String vid = null;
        if (id != null)
            vid = "RenameUserViewer:" + id;
        GenericViewSource gvs = new GenericViewSource(rs);
        // With no id the view id stays null; the id is still set as the hidden id so it posts
        // back.
        gvs.setViewId(vid);
        setHiddenId(id);
        return gvs;
    }
}
