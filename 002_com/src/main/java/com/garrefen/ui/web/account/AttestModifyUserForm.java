package com.garrefen.ui.web.account;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Rule;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItem;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

public class AttestModifyUserForm extends NewUserForm {

    public static final String code_id =
        "$Id: AttestModifyUserForm.java,v 1.6 2008/11/05 21:57:26 devuser Exp $";
    
    public AttestModifyUserForm() {
        super();
    }
    
    /**
     * Returns the form name produced by the rule named in the work item's "userFormRule" variable.
     * Returns null when the work item is not found or does not set that variable.
     */
    public String getAttestUserForm(RequestState state, String workitemId) throws GarrefenException {
        LighthouseContext ctx = state.getLighthouseContext();
        WorkItem item = (WorkItem)ctx.getObject(Type.WORK_ITEM, workitemId);
        if (item != null) {
            String ruleName = (String)item.getVariable("userFormRule");
            if (ruleName != null) {
                Rule userFormRule = (Rule) ctx.getObject(Type.RULE, ruleName);
                GenericObject go = new GenericObject();
                // The rule sees the work item's variables only under the "item" key.
                go.put("item", item.getVariables());
                // The rule result is cast to String, so a rule returning any other type fails here
                // with a ClassCastException.
                String formName = (String)userFormRule.eval(go);
                return formName;
            }
        }
        return null;
    }
}
