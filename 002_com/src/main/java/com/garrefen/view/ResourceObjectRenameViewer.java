/*
 * Renames an object on a resource, or saves it under a new id, depending on the action chosen by
 * the view name. checkoutView reads the action and an optional resource id, checks the modify
 * right and fills in the resource name when an id is given. getForm titles the page by the action
 * and asks for the resource, type, current id and new name. checkinView passes all of these to
 * ResourceObjectViewer.renameObject, with a flag that is true only for save-as.
 */
package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Renames an object of a resource, or saves it under another id
 * ("ResourceObjectRename:rename[:resId]", "ResourceObjectRename:saveas[:resId]"):
 * the resource (resourceName, the resource of the id when given), the
 * object type (objectType), the object's id (objectId) and the new one
 * (newName).
 */
public class ResourceObjectRenameViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceObjectRenameViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // A limit of 2 keeps everything after the first colon as the resource id: "saveas:r7"
        // gives ["saveas", "r7"], while "rename" alone gives one part.
        String[] parts = (name != null) ? name.split(":", 2) : new String[0];
        // Only "saveas", in any case, chooses save-as; any other text, or no name at all, means
        // rename.
        String action = ResourceObjectViewer.ACTION_SAVEAS.equalsIgnoreCase(ResourceObjectViewer.part(parts, 0))
            ? ResourceObjectViewer.ACTION_SAVEAS : ResourceObjectViewer.ACTION_RENAME;
        // A null resource checks the right before the resource is known.
        ResourceViewer.checkRight(session, null, Right.MODIFY);
        GenericObject view = new GenericObject();
        view.put(ResourceObjectViewer.ATT_ACTION, action);
        String resId = ResourceObjectViewer.part(parts, 1);
        // The id is turned into a name so the form shows the resource and checkinView can find it
        // again by name.
        if (resId != null)
            view.put(ResourceObjectViewer.ATT_RESOURCE_NAME, ResourceObjectViewer.getResource(session, resId, null).getName());
        return view;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        // The title follows the action stored at checkout.
        form.setTitle(ResourceObjectViewer.ACTION_SAVEAS.equals(view.getString(ResourceObjectViewer.ATT_ACTION))
                      ? "UI_RESOURCE_OBJECT_SAVEAS_TITLE" : "UI_RESOURCE_OBJECT_RENAME_TITLE");
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_RESOURCE_NAME, "UI_RESOURCE_OBJECT_RENAME_RESOURCE_NAME", true));
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_OBJECT_TYPE, "UI_ATTR_OBJECT_TYPE", true));
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_OBJECT_ID, "UI_RESOURCE_OBJECT_RENAME_RESOURCE_OBJECT_NAME", true));
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_NEW_NAME, "UI_RESOURCE_OBJECT_RENAME_NEWNAME", true));
        return form;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // The resource is found by name only, as the form holds no id.
        Resource res = ResourceObjectViewer.getResource(session, null, view.getString(ResourceObjectViewer.ATT_RESOURCE_NAME));
        // The last argument is true only when the stored action is save-as.
        return ResourceObjectViewer.renameObject(session, res, view.getString(ResourceObjectViewer.ATT_OBJECT_TYPE),
                                                 view.getString(ResourceObjectViewer.ATT_OBJECT_ID),
                                                 view.getString(ResourceObjectViewer.ATT_NEW_NAME),
                                                 ResourceObjectViewer.ACTION_SAVEAS.equals(view.getString(ResourceObjectViewer.ATT_ACTION)));
    }
}
