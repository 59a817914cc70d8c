/*
 * Collects what is needed to create an object on a resource and passes it to
 * ResourceObjectViewer.createObject. checkoutView checks the modify right and returns an empty
 * view. getForm always shows the resource, type and id fields, and adds the type's attribute
 * fields once getObjectType can resolve both resource and type. The resource and type fields are
 * marked as actions, so the form is rebuilt from their new values. checkinView looks the resource
 * up by name, trims the id and passes along the attributes gathered by
 * ResourceObjectViewer.getAttributes.
 */
package com.garrefen.view;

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
 * Creates an object on a resource ("ResourceObjectCreate"): the resource
 * (resourceName), the object type (objectType), the new object's id
 * (objectName) and, once the resource and type are known, its attributes
 * (attributes.&lt;name&gt;). Changing the resource or type recomputes the
 * page.
 */
public class ResourceObjectCreateViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceObjectCreateViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // A null resource checks the right before any resource has been chosen.
        ResourceViewer.checkRight(session, null, Right.MODIFY);
        return new GenericObject();
    }

    /** The type of the view's resource and type; null while they are not known. */
    static Resource.ObjectType getObjectType(ViewMaster session, GenericObject view) throws GarrefenException {
        String resName = view.getString(ResourceObjectViewer.ATT_RESOURCE_NAME);
        // getObjectIfExists gives null for an unknown or half-typed name instead of failing, so
        // the form can still be drawn while the user types.
        Resource res = (resName != null && resName.length() > 0)
            ? (Resource)session.getObjectIfExists(Type.RESOURCE, resName) : null;
        String type = view.getString(ResourceObjectViewer.ATT_OBJECT_TYPE);
        // Null when the resource is unknown or no type is given; otherwise the resource's own
        // answer for that type name is returned as it is.
        return (res != null && type != null) ? res.getObjectType(type) : null;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle("UI_RESOURCE_OBJECT_CREATE_TITLE");
        Form.Field res = ResourceViewer.field(ResourceObjectViewer.ATT_RESOURCE_NAME, "UI_RESOURCE_OBJECT_CREATE_RESOURCE_NAME", true);
        res.getDisplay().setAction(true);
        form.addItem(res);
        Form.Field type = ResourceViewer.field(ResourceObjectViewer.ATT_OBJECT_TYPE, "UI_ATTR_OBJECT_TYPE", true);
        type.getDisplay().setAction(true);
        form.addItem(type);
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_OBJECT_NAME, "UI_ATTR_NAME", true));
        Resource.ObjectType ot = getObjectType(session, view);
        // Attribute fields appear only once the type is known, so the first page shows just
        // resource, type and id.
        if (ot != null)
            ResourceObjectViewer.addAttributeFields(form, ot, false);
        return form;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // The resource is found by name only, since the view holds no id.
        Resource res = ResourceObjectViewer.getResource(session, null, view.getString(ResourceObjectViewer.ATT_RESOURCE_NAME));
        String id = view.getString(ResourceObjectViewer.ATT_OBJECT_NAME);
        // The id is trimmed, so " u1 " creates "u1"; a missing id is passed on as null.
        return ResourceObjectViewer.createObject(session, res, view.getString(ResourceObjectViewer.ATT_OBJECT_TYPE),
                                                 (id != null) ? id.trim() : null, ResourceObjectViewer.getAttributes(view));
    }
}
