package com.garrefen.ui.web.admin;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/*
 * The form for the change org audit policies view.
 */
public class ChangeOrgAuditPoliciesForm extends GenericEditForm {
    /** CVS version. */
    public static final String code_id = "$Id: ChangeOrgAuditPoliciesForm.java,v 1.2 2008/11/05 21:57:28 builder Exp $";

    /**
     * The view id is the base name plus ":" and the "id" parameter, for example
     * "ChangeOrgAuditPolicies:abc". With no id it is the bare base name.
     */
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();

        String org = rs.getParameter("id");
        String vid = "ChangeOrgAuditPolicies";
        if (org != null){
            vid = vid + ":" + org;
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
