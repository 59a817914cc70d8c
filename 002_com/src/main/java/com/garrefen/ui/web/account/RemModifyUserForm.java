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

public class RemModifyUserForm extends NewUserForm {

    // Class Attributes
    public static final String code_id = "$Id: RemModifyUserForm.java,v 1.6 2008/11/05 21:57:26 jdoe Exp $";

    /** The request parameter naming the remediation work item; posted back with the page. */
    public static final String PARAM_WORK_ITEM_ID = "workItemId";

    /**
     * Get the remove/modify user form based on the user form rule, if it exists
     * 
     * @return the name of the form, or null if there is no user form rule.
     */
    public String getRemUserForm(RequestState state, String workitemId)
            throws GarrefenException {
        LighthouseContext ctx = state.getLighthouseContext();

        WorkItem item = (WorkItem) ctx.getObject(Type.WORK_ITEM, workitemId);
        if (item != null) {
            String ruleName = (String) item.getVariable("userFormRule");
            if (ruleName != null) {
                Rule userFormRule = (Rule) ctx.getObjectIfExists(Type.RULE, ruleName);
                if (userFormRule == null)
                    return null;
                GenericObject go = new GenericObject();
                go.put("item", item.getVariables());
                return (String) userFormRule.eval(go);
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
        String form = (workItemId != null) ? getRemUserForm(getRequestState(), workItemId) : null;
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
            page.setHiddenData(hidden);
        }
        return page;
    }
}
