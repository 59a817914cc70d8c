/*
 * Adds an attestation work item's choice of form to the user page built by NewUserForm.
 * createViewSource reads the workItemId parameter, asks getAttestUserForm for a form name and, if
 * one comes back, sets it as the view's Form option. generate writes the same id into the page's
 * hidden data, so the next post still names the work item.
 */
package com.garrefen.ui.web.account;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Rule;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItem;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

public class AttestModifyUserForm extends NewUserForm {

    public static final String code_id =
        "$Id: AttestModifyUserForm.java,v 1.6 2008/11/05 21:57:26 devuser Exp $";

    /** The request parameter naming the attestation work item; posted back with the page. */
    public static final String PARAM_WORK_ITEM_ID = "workItemId";
    
    public AttestModifyUserForm() {
        super();
    }
    
    /**
     * Loads the work item and reads its userFormRule variable. It then evaluates the named rule
     * with the item's variables placed under the single key item, and returns the rule's result as
     * the form name. It returns null when the work item, the variable or the rule is missing.
     */
    public String getAttestUserForm(RequestState state, String workitemId) throws GarrefenException {
        LighthouseContext ctx = state.getLighthouseContext();
        WorkItem item = (WorkItem)ctx.getObject(Type.WORK_ITEM, workitemId);
        if (item != null) {
            String ruleName = (String)item.getVariable("userFormRule");
            if (ruleName != null) {
                Rule userFormRule = (Rule) ctx.getObjectIfExists(Type.RULE, ruleName);
                if (userFormRule == null)
                    return null;
                GenericObject go = new GenericObject();
                go.put("item", item.getVariables());
                return (String)userFormRule.eval(go);
            }
        }
        return null;
    }

    /**
     * The User view of the user named by the id parameter, shown with the form
     * the work item named by the workItemId parameter chooses, if it does.
     */
    public ViewSource createViewSource() throws GarrefenException {
        ViewSource vs = super.createViewSource();
        String workItemId = getParameter(PARAM_WORK_ITEM_ID);
        String form = (workItemId != null) ? getAttestUserForm(getRequestState(), workItemId) : null;
        // With no work item or no form name, the Form option stays as the superclass set it.
        if (form != null)
            vs.setOption("Form", form);
        return vs;
    }

    public HtmlPage generate() throws GarrefenException {
        HtmlPage page = super.generate();
        String workItemId = getParameter(PARAM_WORK_ITEM_ID);
        if (workItemId != null) {
            Map hidden = new HashMap();
            hidden.put(PARAM_WORK_ITEM_ID, workItemId);
            // This is set only when the parameter came in, so a page opened without a work item
            // posts no empty id.
            page.setHiddenData(hidden);
        }
        return page;
    }
}
