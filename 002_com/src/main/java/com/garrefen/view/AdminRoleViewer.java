/*
 * Gives ObjectViewer the admin role type, its default form, and the mapping between a role's
 * references and lists of names in the view. toView writes the names of the role's admin group and
 * object group references. fromView turns the lists back into references through refs with the
 * matching type.
 */
package com.garrefen.view;

import com.garrefen.object.AdminRole;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The AdminRole view ("AdminRole:<name>"; "AdminRole" to create one):
 * besides the name and organizations, capabilities (the names of the
 * capabilities it gives) and controlledOrganizations (the names of the
 * organizations it gives them on).
 */
public class AdminRoleViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: AdminRoleViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_CAPABILITIES = "capabilities";
    public static final String ATT_CONTROLLED_ORGANIZATIONS = "controlledOrganizations";

    /**
     * The object type the inherited checkout and checkin load and store.
     */
    protected Type getObjectType() {
        return Type.ADMIN_ROLE;
    }

    /**
     * Used by getForm when no Form option is given; findForm returns null if the repository has no
     * form of this name.
     */
    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Admin Role Form";
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        AdminRole role = (AdminRole)obj;
        // "capabilities" comes from the admin group references, and "controlledOrganizations"
        // comes from the controlled object group references.
        view.put(ATT_CAPABILITIES, refNames(role.getAdminGroupRefs()));
        view.put(ATT_CONTROLLED_ORGANIZATIONS, refNames(role.getControlledObjectGroupRefs()));
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        AdminRole role = (AdminRole)obj;
        List capabilities = toList(view.get(ATT_CAPABILITIES));
        // When toList gives null, the setter is skipped and the role keeps its current references;
        // other attributes of the role are left to the inherited code.
        if (capabilities != null)
            role.setAdminGroupRefs(refs(session, Type.ADMIN_GROUP, capabilities));
        List orgs = toList(view.get(ATT_CONTROLLED_ORGANIZATIONS));
        if (orgs != null)
            role.setControlledObjectGroupRefs(refs(session, Type.OBJECT_GROUP, orgs));
    }
}
