/*
 * Builds a read-only list of the roles returned by a query over all roles. createView,
 * checkoutView and refreshView all build a fresh view through getView, so no state is carried from
 * one call to the next. Check-in always fails.
 */
package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Role;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The RoleList view: the roles the session may see, read only. roles
 * holds one entry per role (name, id, description, disabled), names
 * their names. Its form is "Role List Form".
 */
public class RoleListViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: RoleListViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_ROLES = "roles";
    public static final String ATT_NAMES = "names";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return getView(session, null, options);
    }

    /**
     * The name and options arguments are ignored. Every call queries the roles again and fills two
     * lists in a single pass.
     */
    public GenericObject getView(ViewMaster session, String name, Map options) throws GarrefenException {
        // The explicit LIST check on the role type runs only for sessions that isAuthorized does
        // not already clear.
        if (!session.isAuthorized())
            session.checkPermission(Type.ROLE, Right.LIST);
        List roles = new ArrayList();
        List names = new ArrayList();
        // A null filter is passed, and rows are taken in query order. Because each role adds
        // exactly one entry to both lists, roles.get(i) and names.get(i) always describe the same
        // role.
        QueryResult qr = session.getObjects(Type.ROLE, null);
        while (qr.hasNext()) {
            // The cast assumes every row of a ROLE query holds a Role.
            Role role = (Role)qr.next().getObject();
            GenericObject entry = new GenericObject();
            entry.put(ObjectViewer.ATT_NAME, role.getName());
            entry.put(ObjectViewer.ATT_ID, role.getId());
            entry.put(RoleViewer.ATT_DESCRIPTION, role.getDescription());
            entry.put(RoleViewer.ATT_DISABLED, role.isDisabled());
            roles.add(entry);
            names.add(role.getName());
        }
        GenericObject view = new GenericObject();
        view.put(ATT_ROLES, roles);
        view.put(ATT_NAMES, names);
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        return getView(session, name, options);
    }

    /**
     * The view that is passed in is discarded and rebuilt. Any edits the caller made to it are
     * lost.
     */
    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return getView(session, null, options);
    }

    /**
     * This throws on every call, whatever the view holds.
     */
    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException("The role list is read only");
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Role List Form";
    }
}
