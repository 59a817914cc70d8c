/*
 * Shows a user's audit policy assignments as a list of names and writes them back as references.
 * getObjectType ties the view to users. toView fills auditPolicies from the user's audit policy
 * references, and fromView resolves the names back to audit policy references.
 */
package com.garrefen.view;

import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The ChangeUserAuditPolicies view ("ChangeUserAuditPolicies:<user>"):
 * auditPolicies, the names of the audit policies assigned to the user.
 */
public class ChangeUserAuditPoliciesViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: ChangeUserAuditPoliciesViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_AUDIT_POLICIES = "auditPolicies";

    protected Type getObjectType() {
        return Type.USER;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Change User Audit Policies Form";
    }

    /**
     * Always throws, because the view is only for an existing user named in the view id.
     */
    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A " + getClass().getName() + " view needs a user name");
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        view.put(ATT_AUDIT_POLICIES, refNames(((WSUser)obj).getAuditPolicyRefs()));
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        // When toList yields null, the user's assignments are left unchanged, so a view without
        // auditPolicies does not clear them.
        List policies = toList(view.get(ATT_AUDIT_POLICIES));
        if (policies != null)
            ((WSUser)obj).setAuditPolicyRefs(refs(session, Type.AUDIT_POLICY, policies));
    }
}
