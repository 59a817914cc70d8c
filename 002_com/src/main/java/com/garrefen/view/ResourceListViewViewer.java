/*
 * Lists, read-only, the resources that session.listObjects returns. checkoutView turns each row
 * into a small object holding its name and type string and sorts these by name, ignoring case.
 * refreshView rebuilds the list through checkoutView and keeps the old view's id. getForm turns
 * each entry into a label, and checkinView returns an empty result.
 */
package com.garrefen.view;

import com.garrefen.object.Attribute;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The resources the subject may see ("ResourceListView"): resources, a
 * list with the name and type of each, by name. It changes nothing: a
 * checkin does nothing, a refresh lists them anew.
 */
public class ResourceListViewViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceListViewViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_RESOURCES = "resources";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        // A case-insensitive TreeMap sorts by name; two names that differ only in case share one
        // key, so the later row replaces the earlier one.
        Map byName = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        QueryResult qr = session.listObjects(Type.RESOURCE, null);
        while (qr.hasNext()) {
            QueryResultRow row = qr.next();
            GenericObject res = new GenericObject();
            res.setName(row.getName());
            res.put("type", row.getAttribute(Attribute.TYPE_STRING));
            byName.put(row.getName(), res);
        }
        // The values come out in the map's sorted order and are copied into a plain list.
        view.put(ATT_RESOURCES, new ArrayList(byName.values()));
        return view;
    }

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GenericObject fresh = checkoutView(session, null, options);
        // Keeping the old id lets the fresh object stand in for the same view.
        fresh.setId(view.getId());
        return fresh;
    }

    /** A label per resource: its name, titled by its type. */
    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle("UI_RESOURCES_LIST_JSP_APPLET_TITLE");
        // No default buttons, since there is nothing to submit.
        form.setNoDefaultButtons(true);
        List resources = view.getList(ATT_RESOURCES);
        // The null test sits in the loop condition, so a view without a list gives a form with
        // only its title.
        for (int i = 0; resources != null && i < resources.size(); i++) {
            GenericObject res = (GenericObject)resources.get(i);
            Form.Field f = new Form.Field();
            f.setDisplayClass("Label");
            f.setDisplayProperty("title", res.getString("type"));
            f.setDisplayProperty("value", res.getName());
            form.addItem(f);
        }
        return form;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return new GarrefenResult();
    }
}
