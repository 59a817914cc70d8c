package com.garrefen.ui.web.admin;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/*
 * The form for the change user audit policies view.
 */
public class ChangeUserAuditPoliciesForm extends GenericEditForm {
    /** CVS version. */
    public static final String code_id = "$Id: ChangeUserAuditPoliciesForm.java,v 1.2 2008/11/05 21:57:28 builder Exp $";

    /**
     * The view id is "ChangeUserAuditPolicies" alone, or with ":" and the "id" parameter when one
     * is given, for example "ChangeUserAuditPolicies:abc".
     */
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();

        String user = rs.getParameter("id");
        String vid = "ChangeUserAuditPolicies";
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
        // A null result removes the attribute, so nothing from earlier in the request stays under
        // this name.
        if (result == null) {
            req.removeAttribute("GarrefenResult");
        } else {
            // The result is stored as its XML string, not as the object.
            req.setAttribute("GarrefenResult", result.toXml());
        }
        return null;
    }
}
