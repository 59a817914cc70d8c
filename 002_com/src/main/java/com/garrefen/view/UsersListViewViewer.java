/*
 * Shows the users an empty query finds. checkoutView takes UserFindViewer's view and runs its
 * query at once, so result.users and result.list are filled on every checkout, and getForm uses a
 * named form when one exists.
 */
package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The users list of the accounts page ("UsersListView"): the users found
 * by an empty query, as UserFindViewer leaves them (result.users,
 * result.list), read again on refresh.
 */
public class UsersListViewViewer extends UserFindViewer {

    public static final String code_id =
        "$Id: UsersListViewViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * The built-in form: one read-only 20-row, 80-column text area over result.list.
     */
    static final String LIST_FORM =
        "<Form name='Users'>"
        + "<Field name='result.list'><Display class='TextArea'><Property name='title' value='UI_TYPE_JAVA_USER'/>"
        + "<Property name='readOnly' value='true'/><Property name='rows' value='20'/>"
        + "<Property name='columns' value='80'/></Display></Field>"
        + "</Form>";

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = super.checkoutView(session, name, options);
        // The query runs on each checkout, so the list reflects the users as they are at that
        // moment.
        runQuery(session, view);
        return view;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // With no name, or a name that findForm does not resolve, the built-in LIST_FORM is parsed
        // instead.
        Form form = (name != null) ? findForm(session, name) : null;
        if (form != null)
            return form;
        return toForm(LIST_FORM);
    }
}
