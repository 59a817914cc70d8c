/*
 * Maps three kinds of a user's administrative references to name lists and back. Admin groups go
 * under capabilities, object groups under controlledOrganizations and admin roles under
 * adminRoles. The first two attribute names are borrowed from AdminRoleViewer, so both views use
 * the same keys. fromView resolves each list against its own type: ADMIN_GROUP, OBJECT_GROUP or
 * ADMIN_ROLE.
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
 * The ChangeUserCapabilities view ("ChangeUserCapabilities:<user>") of
 * what a user administers: capabilities, controlledOrganizations and
 * adminRoles (names). Checking it in stores the user with them.
 */
public class ChangeUserCapabilitiesViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: ChangeUserCapabilitiesViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_ADMIN_ROLES = "adminRoles";

    protected Type getObjectType() {
        return Type.USER;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Change User Capabilities Form";
    }

    /**
     * Always throws, because the view is only for an existing user named in the view id.
     */
    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A " + getClass().getName() + " view needs a user name");
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        WSUser user = (WSUser)obj;
        view.put(AdminRoleViewer.ATT_CAPABILITIES, refNames(user.getAdminGroupRefs()));
        view.put(AdminRoleViewer.ATT_CONTROLLED_ORGANIZATIONS, refNames(user.getControlledObjectGroupRefs()));
        view.put(ATT_ADMIN_ROLES, refNames(user.getAdminRoleRefs()));
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        WSUser user = (WSUser)obj;
        // Each list is applied on its own, and a null list leaves that reference set as it was.
        // For example, a view carrying only adminRoles changes only the roles and keeps the
        // capabilities and organizations.
        List capabilities = toList(view.get(AdminRoleViewer.ATT_CAPABILITIES));
        if (capabilities != null)
            user.setAdminGroupRefs(refs(session, Type.ADMIN_GROUP, capabilities));
        List orgs = toList(view.get(AdminRoleViewer.ATT_CONTROLLED_ORGANIZATIONS));
        if (orgs != null)
            user.setControlledObjectGroupRefs(refs(session, Type.OBJECT_GROUP, orgs));
        List roles = toList(view.get(ATT_ADMIN_ROLES));
        if (roles != null)
            user.setAdminRoleRefs(refs(session, Type.ADMIN_ROLE, roles));
    }
}
