package com.garrefen.view;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * A resource to edit ("Resource:<name or id>"), or a new one ("Resource",
 * its type in the type option: a type string or its display name): its
 * name, type and the values of its resource attributes
 * (attributes.<attribute>). Checking it in saves the resource; with the
 * action option "test" it tests the configuration in the view instead and
 * saves nothing. The result's noticeMessage tells what was done.
 */
public class ResourceViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_NAME = "name";
    public static final String ATT_ID = "id";
    public static final String ATT_TYPE = "type";
    public static final String ATT_ATTRIBUTES = "attributes";

    public static final String OP_TYPE = "type";
    public static final String OP_ACTION = "action";
    public static final String ACTION_TEST = "test";

    /** The result value ResourceForm shows on the resources page. */
    public static final String RESULT_NOTICE = "noticeMessage";

    /** The option naming the type of a new resource. */
    protected String getTypeOption() {
        return OP_TYPE;
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        Resource res;
        if (name == null) {
            String type = (options != null) ? (String)options.get(getTypeOption()) : null;
            res = newResource(session, type);
        }
        else {
            res = (Resource)session.getObject(Type.RESOURCE, name);
            checkRight(session, res, isTest(options) ? Right.VIEW : Right.MODIFY);
            if (!isTest(options))
                res = (Resource)session.checkoutObject(Type.RESOURCE, res.getId(), null);
        }
        GenericObject view = new GenericObject();
        view.put(ATT_NAME, res.getName());
        view.put(ATT_ID, res.getId());
        view.put(ATT_TYPE, res.getTypeString());
        ResourceAttribute[] atts = res.getResourceAttributes();
        for (int i = 0; atts != null && i < atts.length; i++) {
            Object value = res.getResourceAttributeVal(atts[i].getName());
            view.put(ATT_ATTRIBUTES + "." + atts[i].getName(), (value != null) ? value.toString() : null);
        }
        return view;
    }

    /**
     * The name, editable for a new resource only (a resource is renamed on
     * its rename page), and a text field per resource attribute.
     */
    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle("UI_RES_JAVA_MENU_EDIT_RESOURCE_PARAMETERS");
        form.addItem(field(ATT_NAME, "Name", view.getString(ATT_ID) == null));
        form.addItem(field(ATT_TYPE, "Type", false));
        Resource res = resourceOf(session, view);
        ResourceAttribute[] atts = res.getResourceAttributes();
        for (int i = 0; atts != null && i < atts.length; i++) {
            String title = (atts[i].getDisplayName() != null) ? atts[i].getDisplayName() : atts[i].getName();
            form.addItem(field(ATT_ATTRIBUTES + "." + atts[i].getName(), title, true));
        }
        return form;
    }

    public void unlockView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString(ATT_ID);
        if (id != null && !isTest(options) && session.getLock(Type.RESOURCE, id) != null)
            session.unlockObject(Type.RESOURCE, id, null);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        Resource res = resourceOf(session, view);
        String name = view.getString(ATT_NAME);
        if (name == null || name.trim().length() == 0) {
            result.addError(new Message("UI_ERROR_NAME_REQUIRED", ATT_NAME));
            return result;
        }
        if (res.getId() == null)
            res.setName(name.trim());
        ResourceAttribute[] atts = res.getResourceAttributes();
        for (int i = 0; atts != null && i < atts.length; i++) {
            Object value = view.get(ATT_ATTRIBUTES + "." + atts[i].getName());
            res.setResourceAttributeVal(atts[i].getName(),
                (value != null && value.toString().length() > 0) ? value : null);
        }

        if (isTest(options)) {
            try {
                ResourceAdapter adapter = ResourceAdapterBase.getAdapterProxy(res, session);
                if (adapter == null)
                    throw new GarrefenException(new Message("No resource adapter for " + res.getName()));
                adapter.testConfiguration();
                result.addNamedResult(RESULT_NOTICE, new Message("UI_RESOURCE_TEST_SUCCESS", res.getName()));
            }
            catch (GarrefenException e) {
                result.addError(new Message("UI_RESOURCE_TEST_FAILURE", e.getLocalizedMessage()));
            }
            return result;
        }
        if (res.getId() == null && session.getObjectIfExists(Type.RESOURCE, res.getName()) != null) {
            result.addError(new Message("UI_ERROR_OBJECT_EXISTS", res.getName()));
            return result;
        }
        session.checkinObject(res, null);
        result.addNamedResult(RESULT_NOTICE, new Message("UI_RES_SAVED", res.getName()));
        return result;
    }

    /**
     * The resource the view edits: as stored, or a new one of the view's
     * type.
     */
    Resource resourceOf(ViewMaster session, GenericObject view) throws GarrefenException {
        String id = view.getString(ATT_ID);
        if (id != null)
            return (Resource)session.getObject(Type.RESOURCE, id);
        return newResource(session, view.getString(ATT_TYPE));
    }

    /**
     * A new resource from the prototype of the type (its type string or
     * display name), for a subject that may create resources.
     */
    static Resource newResource(ViewMaster session, String type) throws GarrefenException {
        checkRight(session, null, Right.CREATE);
        if (type == null)
            throw new GarrefenException(new Message("UI_ERROR_TYPE_REQUIRED", "type"));
        Resource proto = ResourceManager.getResourceByType(session.getCache(), type);
        Resource[] protos = ResourceManager.getResourcePrototypes(session.getCache());
        for (int i = 0; proto == null && i < protos.length; i++) {
            if (type.equals(protos[i].getTypeOrDisplayString()))
                proto = protos[i];
        }
        if (proto == null)
            throw new GarrefenException(new Message("No resource type " + type));
        return (Resource)proto.cloneAs(null);
    }

    /** Refuses unless the subject holds the right on the resource (on resources when null). */
    static void checkRight(ViewMaster session, PersistentObject res, Right right) throws GarrefenException {
        if (session.isAuthorized())
            return;
        if (res != null)
            session.checkPermission(res, right);
        else
            session.checkPermission(Type.RESOURCE, right);
    }

    static boolean isTest(Map options) {
        return options != null && ACTION_TEST.equalsIgnoreCase(String.valueOf(options.get(OP_ACTION)));
    }

    /** A field showing the view attribute: a text field, or a label when not editable. */
    static Form.Field field(String name, String title, boolean editable) {
        Form.Field f = new Form.Field();
        f.setName(name);
        f.setDisplayClass(editable ? "Text" : "Label");
        f.setDisplayProperty("title", title);
        return f;
    }
}
