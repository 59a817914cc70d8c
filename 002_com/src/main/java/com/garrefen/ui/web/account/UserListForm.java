/*
 * Shows the user list view stored under the UsersListView session attribute, and after processing
 * it goes to the caller's nexturl parameter only when isLocalUrl accepts it, otherwise keeping the
 * URL passed in.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

public class UserListForm extends GenericEditForm {
    public static final String code_id = "$Id: UserListForm.java,v 1.2 2008/11/05 21:57:26 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.account.UserListFrom";
    private static final String SESSION_ATTRIBUTE = "UsersListView";

    public ViewSource createViewSource() throws GarrefenException {
        RequestState rs = getRequestState();
        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setViewId(SESSION_ATTRIBUTE);
        gvs.setSessionAttribute(SESSION_ATTRIBUTE);
        return gvs;
    }

    public String postProcess(String nextURL) throws GarrefenException {
        String rv = nextURL;
        RequestState req = getRequestState();
        String nextUrl = req.getParameter("nexturl");

        if ((nextUrl != null) && (nextUrl.length() > 0) && isLocalUrl(nextUrl)) {
            // The untrimmed parameter is returned, since trimming is done only inside isLocalUrl.
            rv = nextUrl;
        }

        return rv;
    }

    private static boolean isLocalUrl(String url) {
        String u = url.trim();
        if (u.startsWith("//") || u.startsWith("\\") || u.startsWith("/\\")) {
            return false;
        }
        for (int i = 0; i < u.length(); i++) {
            char c = u.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                break;
            }
            if (c == ':' || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

}
