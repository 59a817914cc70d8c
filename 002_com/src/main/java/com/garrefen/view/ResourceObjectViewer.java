/*
 * Turns one object held on a resource into an editable view and applies the chosen action to it.
 * checkoutView works out the resource, object type and object id from the view name or the
 * options, checks Modify, and fills a flat view. Except for create, that view also holds the
 * object's current attributes, read through the session. getForm picks its fields from the action
 * stored in the view. checkinView reads that same action back and hands off to one of the static
 * create, update, delete or rename helpers. Each helper calls the resource's adapter and, on
 * success, clears the session's caches of that object type through changed.
 */
package com.garrefen.view;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.URLUTF8Decoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An object of a resource (a group, an organizational unit...) to create,
 * edit, delete, rename or save under another id, as the action option
 * says ("create", "update" (the default), "delete", "rename", "saveas").
 * The view is named by "resType&amp;resName&amp;resId&amp;objType&amp;objName&amp;objId",
 * each part URL-encoded, then the parent's id (update) or the new name
 * (rename, save as); or by "resId:objType:objId". A new object
 * ("ResourceObjectViewer") takes its resource (resourceName or resourceId)
 * and type (objectType) from the options. The object's attributes are
 * attributes.&lt;name&gt;; rename and save as take newName (newId, when
 * given, is the new id). Checking the view in does the action on the
 * resource through its adapter; the result's noticeMessage tells what was
 * done. Changing objects needs the Modify right on the resource.
 */
public class ResourceObjectViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceObjectViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Keys of the view; ATT_RESOURCE_NAME, ATT_RESOURCE_ID, ATT_OBJECT_TYPE, ATT_ACTION,
     * ATT_PARENT_ID, ATT_NEW_NAME and ATT_NEW_ID are also read as options in checkoutView.
     */
    public static final String ATT_RESOURCE_TYPE = "resourceType";
    public static final String ATT_RESOURCE_NAME = "resourceName";
    public static final String ATT_RESOURCE_ID = "resourceId";
    public static final String ATT_OBJECT_TYPE = "objectType";
    public static final String ATT_OBJECT_NAME = "objectName";
    public static final String ATT_OBJECT_ID = "objectId";
    public static final String ATT_PARENT_ID = "parentObjectId";
    public static final String ATT_ACTION = "action";
    public static final String ATT_NEW_NAME = "newName";
    public static final String ATT_NEW_ID = "newId";
    public static final String ATT_ATTRIBUTES = "attributes";

    /**
     * Values of the action option; getAction lowercases it, so "Delete" selects ACTION_DELETE, and
     * at checkin any value not listed here takes the update path.
     */
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_RENAME = "rename";
    public static final String ACTION_SAVEAS = "saveas";

    /**
     * Copies the options so the caller's map keeps its own action, then forces create; the null
     * name means resource and type come from the options alone.
     */
    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        Map create = (options != null) ? new HashMap(options) : new HashMap();
        create.put(ATT_ACTION, ACTION_CREATE);
        return checkoutView(session, null, create);
    }

    /**
     * The options give the defaults and a view name overrides them; the resource is found by id
     * first, its name being used only when the id is empty.
     */
    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        String action = getAction(options);
        String resName = option(options, ATT_RESOURCE_NAME);
        String resId = option(options, ATT_RESOURCE_ID);
        String objType = option(options, ATT_OBJECT_TYPE);
        String objName = null;
        String objId = null;
        String extra = option(options, ATT_PARENT_ID);
        // Position 0 (the resource type) is not read. For example "Group&HR&r1&group&Admins&g7&p3"
        // gives resName HR, resId r1, objType group, objName Admins, objId g7 and extra p3; split
        // with -1 keeps empty parts so the positions stay fixed.
        if (name != null && name.indexOf('&') >= 0) {
            String[] parts = name.split("&", -1);
            resName = part(parts, 1);
            resId = part(parts, 2);
            objType = part(parts, 3);
            objName = part(parts, 4);
            objId = part(parts, 5);
            // extra is the parent id for create and update, or the fallback new name for rename
            // and save as.
            extra = part(parts, 6);
        }
        else if (name != null) {
            // "r1:group:g7" gives resId r1, objType group and objId g7; "r1" alone keeps the
            // objectType option, while "r1::g7" clears the type and getObjectType then fails.
            String[] parts = name.split(":", -1);
            resId = part(parts, 0);
            objType = (parts.length > 1) ? part(parts, 1) : objType;
            objId = part(parts, 2);
        }

        Resource res = getResource(session, resId, resName);
        Resource.ObjectType type = getObjectType(res, objType);
        // Checked before the object is read, so a subject without Modify cannot open even a delete
        // view; checkRight skips the check when session.isAuthorized() is true.
        ResourceViewer.checkRight(session, res, Right.MODIFY);
        GenericObject view = new GenericObject();
        view.put(ATT_ACTION, action);
        view.put(ATT_RESOURCE_TYPE, res.getTypeString());
        view.put(ATT_RESOURCE_NAME, res.getName());
        view.put(ATT_RESOURCE_ID, res.getId());
        view.put(ATT_OBJECT_TYPE, type.getName());
        // A new object has no id or attributes to load yet, so the view stops here with just the
        // parent id.
        if (ACTION_CREATE.equals(action)) {
            view.put(ATT_PARENT_ID, extra);
            return view;
        }

        // Uses the resource's stored id and the type's own name, so the values in the view are
        // normalised whichever name form was given.
        GenericObject obj = session.getResourceObject(res.getId(), type.getName(), objId, null);
        if (obj == null)
            throw new GarrefenException(new Message("SES_RESOURCE_OBJECT_NOT_FOUND", objId));
        view.put(ATT_OBJECT_ID, objId);
        String displayAttr = type.getObjectDisplayNameAttr();
        // Prefers the object's display-name attribute; otherwise it falls back to the name part of
        // an '&' view name, which is null for the colon form.
        view.put(ATT_OBJECT_NAME, (displayAttr != null && obj.get(displayAttr) != null) ? obj.getString(displayAttr) : objName);
        List atts = type.getObjectAttributes();
        // Every attribute of the type, the id attribute included, is flattened into the view as
        // attributes.<name>; a null attribute list adds none.
        for (int i = 0; atts != null && i < atts.size(); i++) {
            String att = ((Resource.ObjectType.ObjectAttribute)atts.get(i)).getName();
            view.put(ATT_ATTRIBUTES + "." + att, obj.get(att));
        }
        // The newName option wins over the name's extra part; newId may be left null, in which
        // case checkinView falls back to newName.
        if (ACTION_UPDATE.equals(action))
            view.put(ATT_PARENT_ID, extra);
        else if (ACTION_RENAME.equals(action) || ACTION_SAVEAS.equals(action)) {
            String newName = option(options, ATT_NEW_NAME);
            view.put(ATT_NEW_NAME, (newName != null) ? newName : extra);
            view.put(ATT_NEW_ID, option(options, ATT_NEW_ID));
        }
        return view;
    }

    /**
     * Labels for the resource and object; the attributes to edit (the id
     * only for a new object), or the new name for a rename or save as.
     */
    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // A named form is the superclass's; only the unnamed default form is built here.
        if (name != null)
            return super.getForm(session, view, name, options);
        String action = view.getString(ATT_ACTION);
        Form form = new Form();
        form.addItem(ResourceViewer.field(ATT_RESOURCE_NAME, "UI_ATTR_RESOURCE", false));
        form.addItem(ResourceViewer.field(ATT_OBJECT_TYPE, "UI_ATTR_OBJECT_TYPE", false));
        // Only create and update edit attributes; the type is looked up again from the view's
        // resource id alone, so the view must carry that id.
        if (ACTION_CREATE.equals(action) || ACTION_UPDATE.equals(action)) {
            form.setTitle(ACTION_CREATE.equals(action) ? "UI_RES_JAVA_MENU_CREATE_RESOBJECT" : "UI_RES_JAVA_MENU_EDIT_RESOBJECT");
            Resource.ObjectType type = getObjectType(getResource(session, view.getString(ATT_RESOURCE_ID), null),
                                                     view.getString(ATT_OBJECT_TYPE));
            // The id attribute is editable only for a new object; an existing object gets a new id
            // through rename instead.
            addAttributeFields(form, type, ACTION_CREATE.equals(action));
            return form;
        }
        // Delete, rename and save as show the object name as a label; an unknown action lands in
        // the else branch and gets the rename title and field.
        form.addItem(ResourceViewer.field(ATT_OBJECT_NAME, "UI_RESOURCE_OBJECT_RENAME_RESOURCE_OBJECT_NAME", false));
        if (ACTION_DELETE.equals(action))
            form.setTitle("UI_RESOURCE_OBJECT_DELETE_TITLE");
        else {
            form.setTitle(ACTION_SAVEAS.equals(action) ? "UI_RESOURCE_OBJECT_SAVEAS_TITLE" : "UI_RESOURCE_OBJECT_RENAME_TITLE");
            form.addItem(ResourceViewer.field(ATT_NEW_NAME, "UI_RESOURCE_OBJECT_RENAME_NEWNAME", true));
        }
        return form;
    }

    /** A text field per attribute of the type; the id attribute only when asked. */
    static void addAttributeFields(Form form, Resource.ObjectType type, boolean withId) {
        List atts = type.getObjectAttributes();
        for (int i = 0; atts != null && i < atts.size(); i++) {
            String att = ((Resource.ObjectType.ObjectAttribute)atts.get(i)).getName();
            // When the type has no id attribute, the equals test is never true, so every attribute
            // gets a field.
            if (withId || !att.equals(type.getObjectIdAttr()))
                form.addItem(ResourceViewer.field(ATT_ATTRIBUTES + "." + att, att, true));
        }
    }

    /**
     * Takes the action from the view, not from the options, so the action chosen at checkout
     * decides what is done.
     */
    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String action = view.getString(ATT_ACTION);
        Resource res = getResource(session, view.getString(ATT_RESOURCE_ID), view.getString(ATT_RESOURCE_NAME));
        String type = view.getString(ATT_OBJECT_TYPE);
        String id = view.getString(ATT_OBJECT_ID);
        Map atts = getAttributes(view);
        // The id is passed as null so that createObject takes it from the type's id attribute in
        // atts.
        if (ACTION_CREATE.equals(action))
            return createObject(session, res, type, null, atts);
        if (ACTION_DELETE.equals(action))
            return deleteObject(session, res, type, id);
        if (ACTION_RENAME.equals(action) || ACTION_SAVEAS.equals(action)) {
            // An empty newId falls back to newName; for example newId "" and newName "Ops" rename
            // to "Ops".
            String newId = view.getString(ATT_NEW_ID);
            if (newId == null || newId.length() == 0)
                newId = view.getString(ATT_NEW_NAME);
            return renameObject(session, res, type, id, newId, ACTION_SAVEAS.equals(action));
        }
        // Update and every unknown action end here, sending the view's attributes for the object
        // id.
        return updateObject(session, res, type, id, atts);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // What the resource object views share
    //
    //////////////////////////////////////////////////////////////////////

    static String option(Map options, String name) {
        // Any value is taken through toString, so an Integer 5 gives "5"; an empty string counts
        // as absent.
        Object o = (options != null) ? options.get(name) : null;
        return (o != null && o.toString().length() > 0) ? o.toString() : null;
    }

    /** A URL-encoded part of a view name; null when it is missing or empty. */
    static String part(String[] parts, int i) {
        // Decodes before the empty test; an index past the end, such as part 6 of a five-part
        // name, gives null.
        String s = (i < parts.length) ? URLUTF8Decoder.decode(parts[i]) : null;
        return (s != null && s.length() > 0) ? s : null;
    }

    static String getAction(Map options) {
        String action = option(options, ATT_ACTION);
        // A missing or empty action means update.
        return (action != null) ? action.toLowerCase() : ACTION_UPDATE;
    }

    /** The resource of that id, else of that name; an error when there is none. */
    static Resource getResource(ViewMaster session, String resId, String resName) throws GarrefenException {
        // One lookup with one key: the id when it is non-empty, else the name; the error reports
        // that key.
        String key = (resId != null && resId.length() > 0) ? resId : resName;
        Resource res = (key != null && key.length() > 0) ? (Resource)session.getObjectIfExists(Type.RESOURCE, key) : null;
        if (res == null)
            throw new GarrefenException(new Message("UI_ERROR_OBJECT_NOT_FOUND", ATT_RESOURCE_NAME, key));
        return res;
    }

    /** The resource's object type of that name; an error when it has none. */
    static Resource.ObjectType getObjectType(Resource res, String objType) throws GarrefenException {
        // A null type name fails the same way as an unknown one.
        Resource.ObjectType type = (objType != null) ? res.getObjectType(objType) : null;
        if (type == null)
            throw new GarrefenException(new Message("SES_RESOURCE_OBJECT_INVALID_TYPE", objType, res.getName()));
        return type;
    }

    /** The attributes in a view (attributes.&lt;name&gt;), empty ones as null. */
    static Map getAttributes(GenericObject view) {
        // Builds a new top-level map, so nulling empty values does not change the view; a value
        // that is not a map gives an empty map.
        Map atts = new HashMap();
        Object o = view.get(ATT_ATTRIBUTES);
        if (o instanceof Map) {
            for (Iterator it = ((Map)o).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                Object v = e.getValue();
                atts.put(e.getKey(), (v != null && v.toString().length() > 0) ? v : null);
            }
        }
        return atts;
    }

    static ResourceAdapter getAdapter(ViewMaster session, Resource res) throws GarrefenException {
        // The message is literal text, not a catalog key; inside the helpers' try blocks this
        // exception becomes an error in the result.
        ResourceAdapter adapter = ResourceAdapterBase.getAdapterProxy(res, session);
        if (adapter == null)
            throw new GarrefenException(new Message("No resource adapter for " + res.getName()));
        return adapter;
    }

    /**
     * Uses the literal keys "objectType" and "objectId", which match ATT_OBJECT_TYPE and
     * ATT_OBJECT_ID.
     */
    static GenericObject request(String type, String id) {
        GenericObject req = new GenericObject();
        req.put("objectType", type);
        req.put("objectId", id);
        return req;
    }

    /**
     * After a change: the lists kept of the resource's objects of that type
     * are dropped, and the result tells what was done.
     */
    static void changed(ViewMaster session, Resource res, String type, GarrefenResult result, Message notice) throws GarrefenException {
        // Both the list cache and the get cache are cleared for this resource and type, so the
        // next checkout reads the object afresh; the helpers call this only after the adapter
        // succeeds.
        Map which = new HashMap();
        which.put("objectType", type);
        which.put("resourceId", res.getId());
        session.clearResourceObjectListCache(which);
        session.clearResourceObjectGetCache(which);
        result.addNamedResult(ResourceViewer.RESULT_NOTICE, notice);
    }

    /**
     * Creates an object with the id given, else the value of the type's id
     * attribute; a failure is an error in the result.
     */
    static GarrefenResult createObject(ViewMaster session, Resource res, String type, String id, Map atts) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        Resource.ObjectType ot = getObjectType(res, type);
        // Checked here as well because renameObject's copy path reaches createObject with no
        // Modify check of its own.
        ResourceViewer.checkRight(session, res, Right.MODIFY);
        // An explicit id wins; otherwise the id attribute's value is trimmed, so cn=" Admins "
        // gives "Admins".
        if (id == null && atts.get(ot.getObjectIdAttr()) != null)
            id = atts.get(ot.getObjectIdAttr()).toString().trim();
        // A missing id is an error in the result, not an exception, and the adapter is not called.
        if (id == null || id.length() == 0) {
            result.addError(new Message("UI_ERROR_NAME_REQUIRED", ot.getObjectIdAttr()));
            return result;
        }
        GenericObject req = request(ot.getName(), id);
        // The attribute map still holds the id attribute, with its value untrimmed.
        req.put(ATT_ATTRIBUTES, atts);
        try {
            // Adapter failures, including a missing adapter, become result errors and skip the
            // cache clearing.
            getAdapter(session, res).createObject(req, null);
        }
        catch (GarrefenException e) {
            result.addException(e);
            return result;
        }
        changed(session, res, ot.getName(), result, new Message("UI_CREATE_RESOURCE_OBJECT_RESULTS", id));
        return result;
    }

    static GarrefenResult updateObject(ViewMaster session, Resource res, String type, String id, Map atts) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        ResourceViewer.checkRight(session, res, Right.MODIFY);
        GenericObject req = request(type, id);
        req.put(ATT_ATTRIBUTES, atts);
        try {
            // The attribute map is sent as built by getAttributes, with empty values already set
            // to null.
            getAdapter(session, res).updateObject(req, null);
        }
        catch (GarrefenException e) {
            result.addException(e);
            return result;
        }
        changed(session, res, type, result, new Message("UI_RES_JAVA_MENU_EDIT_RESOBJECT", id));
        return result;
    }

    static GarrefenResult deleteObject(ViewMaster session, Resource res, String type, String id) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        ResourceViewer.checkRight(session, res, Right.MODIFY);
        try {
            // An error result from the adapter is returned as it stands, without the notice and
            // without clearing caches; a null or clean result counts as success.
            GarrefenResult r = getAdapter(session, res).deleteObject(request(type, id), null);
            if (r != null && r.hasError())
                return r;
        }
        catch (GarrefenException e) {
            result.addException(e);
            return result;
        }
        changed(session, res, type, result, new Message("UI_RESOURCE_OBJECT_DELETE_TITLE", id));
        return result;
    }

    /**
     * Gives an object a new id, or (copy) makes a new object with the new
     * id and the attributes of the object as it is on the resource.
     */
    static GarrefenResult renameObject(ViewMaster session, Resource res, String type, String id, String newId, boolean copy)
        throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        // A null new id becomes empty and is then refused with the newName label.
        newId = (newId != null) ? newId.trim() : "";
        if (newId.length() == 0) {
            result.addError(new Message("UI_ERROR_NAME_REQUIRED", ATT_NEW_NAME));
            return result;
        }
        if (copy) {
            // The copy takes the object as the session returns it from the resource, not the
            // attributes edited in the view.
            GenericObject obj = session.getResourceObject(res.getId(), type, id, null);
            if (obj == null) {
                result.addError(new Message("SES_RESOURCE_OBJECT_NOT_FOUND", id));
                return result;
            }
            Map atts = new HashMap(obj);
            // Drops the old id attribute, so the copy's attributes do not carry the source's id;
            // createObject uses newId instead.
            atts.remove(getObjectType(res, type).getObjectIdAttr());
            return createObject(session, res, type, newId, atts);
        }
        // Only the in-place rename checks Modify here; the copy path relies on the check in
        // createObject.
        ResourceViewer.checkRight(session, res, Right.MODIFY);
        GenericObject req = request(type, id);
        // The adapter receives the new id under "newId" beside the old objectType and objectId.
        req.put(ATT_NEW_ID, newId);
        try {
            getAdapter(session, res).renameObject(req, null);
        }
        catch (GarrefenException e) {
            result.addException(e);
            return result;
        }
        changed(session, res, type, result, new Message("UI_RESOURCE_OBJECT_RENAME_TITLE", id, newId));
        return result;
    }
}
