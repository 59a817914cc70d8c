/*
 * Shows and edits only the audit policies assigned to an existing organization, through
 * ObjectViewer. toView writes the names of the organization's audit policy references, and
 * fromView turns the name list back into AUDIT_POLICY references. The attribute key is taken from
 * ChangeUserAuditPoliciesViewer, so both views store the policies under the same name.
 */
package com.garrefen.view;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The ChangeOrgAuditPolicies view ("ChangeOrgAuditPolicies:<organization>"):
 * auditPolicies, the names of the audit policies assigned to the
 * organization.
 */
public class ChangeOrgAuditPoliciesViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: ChangeOrgAuditPoliciesViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Type getObjectType() {
        // Organizations are object groups, and the inherited checkout loads the one the view name
        // gives.
        return Type.OBJECT_GROUP;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Change Organization Audit Policies Form";
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // Only an existing organization can be viewed, so creating a new view always throws.
        throw new GarrefenException("A " + getClass().getName() + " view needs an organization name");
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        // The cast holds because getObjectType makes the loaded object an object group.
        view.put(ChangeUserAuditPoliciesViewer.ATT_AUDIT_POLICIES, refNames(((ObjectGroup)obj).getAuditPolicyRefs()));
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        List policies = toList(view.get(ChangeUserAuditPoliciesViewer.ATT_AUDIT_POLICIES));
        // When toList gives null, the organization's current audit policy references are kept;
        // otherwise the list replaces them.
        if (policies != null)
            ((ObjectGroup)obj).setAuditPolicyRefs(refs(session, Type.AUDIT_POLICY, policies));
    }
}
