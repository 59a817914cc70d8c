package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A list of the objects of one type the session may see ("ListViewer",
 * created). Options: type (a type name; "task" is the task definitions),
 * columns (a list of property names, or one name), attributes (property
 * name to the value an object must have). rows (also result.rows) holds
 * one list per object with the value of each column, read through the
 * object's getter of that name ("name" gives getName()).
 */
public class ListViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ListViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_TYPE = "type";
    public static final String OP_COLUMNS = "columns";
    public static final String OP_ATTRIBUTES = "attributes";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        Object typeName = (options != null) ? options.get(OP_TYPE) : null;
        Type type = (typeName != null) ? Type.findType(typeName.toString()) : null;
        if (type == null && typeName != null)
            type = Type.findType(typeName + "Definition");
        if (type == null)
            throw new GarrefenException("SES_MISSING_OBJECT_TYPE");
        List columns = new ArrayList();
        Object cols = options.get(OP_COLUMNS);
        if (cols instanceof List)
            columns.addAll((List)cols);
        else if (cols != null)
            columns.add(cols.toString());
        Map atts = (options.get(OP_ATTRIBUTES) instanceof Map) ? (Map)options.get(OP_ATTRIBUTES) : null;

        List rows = new ArrayList();
        QueryResult qr = session.getObjects(type, null);
        while (qr != null && qr.hasNext()) {
            PersistentObject obj = qr.next().getObject();
            if (!matches(obj, atts))
                continue;
            List row = new ArrayList();
            for (int i = 0; i < columns.size(); i++)
                row.add(getProperty(obj, columns.get(i).toString()));
            rows.add(row);
        }
        GenericObject view = new GenericObject();
        view.put("rows", rows);
        view.put("result.rows", rows);
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        return createView(session, options);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return new GarrefenResult();
    }

    static boolean matches(PersistentObject obj, Map atts) {
        for (Iterator it = (atts != null) ? atts.entrySet().iterator() : null; it != null && it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            Object v = getProperty(obj, e.getKey().toString());
            if (v == null || !v.toString().equals(String.valueOf(e.getValue())))
                return false;
        }
        return true;
    }

    /** The value of the object's getter of that name (any case), null without one. */
    static Object getProperty(PersistentObject obj, String name) {
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getParameterTypes().length == 0 && methods[i].getName().equalsIgnoreCase("get" + name)) {
                try {
                    Object v = methods[i].invoke(obj);
                    return (v instanceof String || v == null) ? v : v.toString();
                }
                catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
