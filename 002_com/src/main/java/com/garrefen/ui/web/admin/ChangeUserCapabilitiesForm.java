/*
 * Builds the view source for the edit form that changes a user's capabilities, and hands each
 * submission result to the request as XML. The view id is keyed by the optional id parameter, so
 * each id gets its own view. processResult returns null and so names no next page.
 */
package com.garrefen.ui.web.admin;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

public class ChangeUserCapabilitiesForm extends GenericEditForm {

    /** CVS version. */
    public static final String code_id = "$Id: ChangeUserCapabilitiesForm.java,v 1.2 2008/11/05 21:57:28 builder Exp $";

    public ViewSource createViewSource() {
        RequestState rs = getRequestState();

        String user = rs.getParameter("id");
        String vid = "ChangeUserCapabilities";
        // With id=42 the view id becomes ChangeUserCapabilities:42; without an id the bare prefix
        // is used.
        if (user != null){
            vid = vid + ":" + user;
        }

        GenericViewSource gvs =  new GenericViewSource(rs);
        gvs.setViewId(vid);
        return gvs;
    }

    /**
     * Stores the result XML on the request, or removes it when there is
     * no result. Always returns null.
     */
    public String processResult(GarrefenResult result) throws GarrefenException {
        RequestState req = getRequestState();
        if (result == null) {
            req.removeAttribute("GarrefenResult");
        } else {
            req.setAttribute("GarrefenResult", result.toXml());
        }
        return null;
    }
}
