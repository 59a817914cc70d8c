/*
 * Lists objects of one type whose names start with a typed prefix and shows them in a fallback
 * form. checkoutView resolves the type from the view id and stores it as query.type. refreshView
 * and checkinView both call runQuery, which scans the objects of that type and writes
 * result.objects and result.list into the view. checkinView also returns the objects together with
 * a count message.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds objects of one type ("FindObjectsViewer:&lt;type&gt;", users when
 * no type is named) whose name starts with query.name (in any case). A
 * query run (on refresh or check in) leaves result.objects (name, id,
 * type of each object found) and result.list, one name a line.
 */
public class FindObjectsViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: FindObjectsViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Form used when no other form is found. It has a name field, a Search button carrying the
     * Recalculate command, and a read-only text area of 10 rows by 60 columns for result.list.
     */
    static final String FORM =
        "<Form name='Find Objects'>"
        + "<Field name='query.name'><Display class='Text'><Property name='title' value='UI_ATTR_NAME'/></Display></Field>"
        + "<Field name='search'><Display class='Button'><Property name='label' value='UI_SEARCH_LABEL'/>"
        + "<Property name='command' value='Recalculate'/></Display></Field>"
        + "<Field name='result.list'><Display class='TextArea'><Property name='readOnly' value='true'/>"
        + "<Property name='rows' value='10'/><Property name='columns' value='60'/></Display></Field>"
        + "</Form>";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // Only a null name means users. An unknown type name throws instead of falling back to
        // users.
        Type type = (name != null) ? Type.findType(name) : Type.USER;
        if (type == null)
            throw new GarrefenException("SES_MISSING_OBJECT_TYPE");
        // LIST permission is checked on the type, not on each object found.
        if (!session.isAuthorized())
            session.checkPermission(type, Right.LIST);
        GenericObject view = new GenericObject();
        view.put("query.type", type.getName());
        return view;
    }

    /**
     * A refresh runs the query again, so the results follow the current query.name.
     */
    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        runQuery(session, view);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        List objects = runQuery(session, view);
        GarrefenResult result = new GarrefenResult();
        // The list also stored in result.objects is returned under "objects"; for example, 3
        // matches give the message "3 objects found".
        result.addResult("objects", objects);
        result.addMessage(new Message(objects.size() + " objects found"));
        return result;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // A form found by super.getForm wins, and the built-in form is used only when it gives
        // null.
        Form form = super.getForm(session, view, name, options);
        if (form != null)
            return form;
        return toForm(FORM);
    }

    /** Runs the view's query into its results; returns the objects found. */
    static List runQuery(ViewMaster session, GenericObject view) throws GarrefenException {
        Type type = Type.findType(view.getString("query.type"));
        String prefix = view.getString("query.name");
        List objects = new ArrayList();
        StringBuffer list = new StringBuffer();
        // Every object of the type is fetched and filtered here, so the cost grows with the number
        // of objects, not the number of matches.
        QueryResult qr = session.getObjects(type, null);
        while (qr != null && qr.hasNext()) {
            PersistentObject obj = qr.next().getObject();
            // Filtering on the prefix is done by UserFindViewer.startsWith.
            if (!UserFindViewer.startsWith(obj.getName(), prefix))
                continue;
            GenericObject o = new GenericObject();
            o.put("name", obj.getName());
            o.put("id", obj.getId());
            o.put("type", type.getName());
            objects.add(o);
            // Each name ends with a newline, so the text area shows one name a line; no matches
            // leave an empty string.
            list.append(obj.getName()).append('\n');
        }
        // The results are written into the view as well as returned, so a refresh shows them
        // without a check in.
        view.put("result.objects", objects);
        view.put("result.list", list.toString());
        return objects;
    }
}
