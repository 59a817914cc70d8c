/*
 * Maps a role to and from its view. toView copies the description, the disabled flag and the names
 * of the assigned resources and approvers. fromView writes them back, replacing the resource
 * assignments and the approver list only when the view carries them. The object type and the
 * default form are fixed to roles.
 */
package com.garrefen.view;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Role;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The Role view ("Role:<name>"; "Role" to create one): besides the name
 * and organizations, description, disabled, resources (the names of the
 * resources the role assigns) and approvers (user names).
 */
public class RoleViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: RoleViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_DESCRIPTION = "description";
    public static final String ATT_DISABLED = "disabled";
    public static final String ATT_RESOURCES = "resources";
    public static final String ATT_APPROVERS = "approvers";

    protected Type getObjectType() {
        return Type.ROLE;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Role Form";
    }

    /**
     * The resource and approver references are stored as name lists, and fromView turns them back
     * into references for the session.
     */
    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        Role role = (Role)obj;
        view.put(ATT_DESCRIPTION, role.getDescription());
        view.put(ATT_DISABLED, role.isDisabled());
        view.put(ATT_RESOURCES, refNames(role.getAssignedRefs(Type.RESOURCE)));
        view.put(ATT_APPROVERS, refNames(role.getApproverRefs()));
    }

    /**
     * The description and disabled flag are written back on every call. Resources and approvers
     * change only when toList yields a list.
     */
    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        Role role = (Role)obj;
        role.setDescription(view.getString(ATT_DESCRIPTION));
        role.setDisabled(isTrue(view.get(ATT_DISABLED)));
        List resources = toList(view.get(ATT_RESOURCES));
        // Resources are replaced wholesale: every current assignment is removed first, then each
        // reference resolved from the view's names is added. For example, current [A, B] and view
        // [B, C] remove A and B, then add B and C.
        if (resources != null) {
            List old = role.getAssignedRefs(Type.RESOURCE);
            for (int i = 0; old != null && i < old.size(); i++)
                role.removeResource((ObjectRef)old.get(i));
            List refs = refs(session, Type.RESOURCE, resources);
            for (int i = 0; i < refs.size(); i++)
                role.addResource((ObjectRef)refs.get(i));
        }
        // Approvers are resolved as users and set in one call, replacing the previous list. When
        // toList yields null, the approvers are left as they are.
        List approvers = toList(view.get(ATT_APPROVERS));
        if (approvers != null)
            role.setApprovers(refs(session, Type.USER, approvers));
    }
}
