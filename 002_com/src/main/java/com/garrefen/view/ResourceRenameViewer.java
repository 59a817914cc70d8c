/*
 * Renames a whole resource from a two-field view holding the current name and the new name.
 * checkoutView fills the current name when the view is named, and createView leaves it empty for
 * the form to fill. checkinView validates both names through the static getResource and
 * getNewName, which add any errors to the shared result, and only then checks the Rename right and
 * renames through the session. The save-as subclass reuses these helpers, the form and the
 * getTitle hook.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Renames a resource ("ResourceRename:<name>", or "ResourceRename" with the
 * resource named in resourceName) to newName.
 */
public class ResourceRenameViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceRenameViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_RESOURCE = "resourceName";
    public static final String ATT_NEW_NAME = "newName";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // A null name gives an empty view, so both names are typed into the form.
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        // Stores the resource's name as the session reports it, which the form then shows.
        if (name != null)
            view.put(ATT_RESOURCE, session.getObject(Type.RESOURCE, name).getName());
        return view;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle(getTitle());
        // Both fields are editable, so the resource itself can be changed on this form.
        form.addItem(ResourceViewer.field(ATT_RESOURCE, "Resource", true));
        form.addItem(ResourceViewer.field(ATT_NEW_NAME, "New name", true));
        return form;
    }

    /**
     * Hook for the form title; the save-as subclass overrides it.
     */
    protected String getTitle() {
        return "UI_RES_JAVA_MENU_RENAME";
    }

    /**
     * The resource the view names; null (an error in the result) when it
     * names none or one that is not there.
     */
    static Resource getResource(ViewMaster session, GenericObject view, GarrefenResult result) throws GarrefenException {
        // Looks the resource up by name only; an empty name counts as none.
        String name = view.getString(ATT_RESOURCE);
        Resource res = (name != null && name.length() > 0) ?
            (Resource)session.getObjectIfExists(Type.RESOURCE, name) : null;
        if (res == null)
            result.addError(new Message("UI_ERROR_OBJECT_NOT_FOUND", ATT_RESOURCE, name));
        return res;
    }

    /**
     * The new name in the view; null (an error in the result) when it is
     * missing or a resource has it.
     */
    static String getNewName(ViewMaster session, GenericObject view, GarrefenResult result) throws GarrefenException {
        String newName = view.getString(ATT_NEW_NAME);
        // Trimmed before every check, so "  Ops " is tested and used as "Ops".
        newName = (newName != null) ? newName.trim() : "";
        if (newName.length() == 0) {
            result.addError(new Message("UI_ERROR_NAME_REQUIRED", ATT_NEW_NAME));
            return null;
        }
        // Any resource holding the name refuses it, even the one being renamed, so renaming to the
        // current name fails.
        if (session.getObjectIfExists(Type.RESOURCE, newName) != null) {
            result.addError(new Message("UI_ERROR_OBJECT_EXISTS", newName));
            return null;
        }
        return newName;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        // Both checks run before either result is tested, so a missing resource and a bad new name
        // are reported together.
        Resource res = getResource(session, view, result);
        String newName = getNewName(session, view, result);
        if (res == null || newName == null)
            return result;
        // The right is checked only once both names are valid; the rename goes by the resource's
        // id.
        ResourceViewer.checkRight(session, res, Right.RENAME);
        session.renameObject(Type.RESOURCE, res.getId(), newName, null);
        result.addNamedResult(ResourceViewer.RESULT_NOTICE, new Message("UI_RES_RENAMED", res.getName(), newName));
        return result;
    }
}
