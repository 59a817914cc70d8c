/*
 * Runs an attribute search over a resource's objects and shows the matches as text. checkoutView
 * resolves the resource from the view name or the options, checks the view right, stores the
 * resource's type, name and id and picks a default object type, then runs the query. refreshView
 * and checkinView run the query again on the view as it stands, so edited query fields take effect
 * each time. runQuery is the only method that builds the condition, fetches through
 * session.getResourceObjects and writes the three result attributes. checkinView also returns the
 * ids it found.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the objects of a type on a resource
 * ("ResourceObjectFindViewer:resType&amp;resName&amp;resId&amp;searchContext",
 * each part URL-encoded). The query is query.objectType (the resource's
 * first object type that can be found, when not given), query.attribute
 * (the type's display name attribute when not given), query.operator (an
 * operator's name or display name; "starts with" when not given) and
 * query.value; without a value every object of the type is found. The
 * query runs when the view is checked out, refreshed or checked in, and
 * leaves result.objects (the ids found), result.count and result.list, one
 * line per object: its id and its display name.
 */
public class ResourceObjectFindViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceObjectFindViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_SEARCH_CONTEXT = "searchContext";
    public static final String Q_OBJECT_TYPE = "query.objectType";
    public static final String Q_ATTRIBUTE = "query.attribute";
    public static final String Q_OPERATOR = "query.operator";
    public static final String Q_VALUE = "query.value";
    public static final String R_OBJECTS = "result.objects";
    public static final String R_COUNT = "result.count";
    public static final String R_LIST = "result.list";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // The limit of -1 keeps empty trailing parts, so positions stay fixed: "T&r1&&ctx" gives
        // ["T", "r1", "", "ctx"]. Part 0, the resource type, is not read here.
        String[] parts = (name != null) ? name.split("&", -1) : new String[0];
        String resName = ResourceObjectViewer.part(parts, 1);
        String resId = ResourceObjectViewer.part(parts, 2);
        // The options are used only when the name gives neither a resource name nor an id.
        if (resName == null && resId == null) {
            resName = ResourceObjectViewer.option(options, ResourceObjectViewer.ATT_RESOURCE_NAME);
            resId = ResourceObjectViewer.option(options, ResourceObjectViewer.ATT_RESOURCE_ID);
        }
        Resource res = ResourceObjectViewer.getResource(session, resId, resName);
        // The view right is checked on the resolved resource before anything from it is read.
        ResourceViewer.checkRight(session, res, Right.VIEW);
        GenericObject view = new GenericObject();
        // The resolved type, name and id are stored so that each later runQuery can find the
        // resource again from the view alone.
        view.put(ResourceObjectViewer.ATT_RESOURCE_TYPE, res.getTypeString());
        view.put(ResourceObjectViewer.ATT_RESOURCE_NAME, res.getName());
        view.put(ResourceObjectViewer.ATT_RESOURCE_ID, res.getId());
        // The search context is kept in the view but is not used by runQuery.
        view.put(ATT_SEARCH_CONTEXT, ResourceObjectViewer.part(parts, 3));
        List findable = res.getObjectTypesSupportingFeature("find");
        // Types that support "find" come first; only when there are none are all the type names
        // used. If both are empty the query type is null.
        List types = (findable != null && !findable.isEmpty()) ? findable : res.getObjectTypeNames();
        // The first type in that list is the default.
        view.put(Q_OBJECT_TYPE, (types != null && !types.isEmpty()) ? types.get(0) : null);
        runQuery(session, view);
        return view;
    }

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        runQuery(session, view);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        List ids = runQuery(session, view);
        GarrefenResult result = new GarrefenResult();
        // The ids are returned under "objects" as well as being kept in the view as
        // result.objects.
        result.addResult("objects", ids);
        return result;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle("UI_RESOURCE_OBJECT_FIND_TITLE");
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_RESOURCE_NAME, "UI_ATTR_RESOURCE", false));
        form.addItem(ResourceViewer.field(Q_OBJECT_TYPE, "UI_RESOURCE_OBJECT_FIND_QUERY_TYPE", true));
        form.addItem(ResourceViewer.field(Q_ATTRIBUTE, "UI_RESOURCE_OBJECT_FIND_QUERY_WHERE", true));
        form.addItem(ResourceViewer.field(Q_OPERATOR, "UI_RESOURCE_OBJECT_FIND_QUERY_STARTSWITH_CONDITION", true));
        form.addItem(ResourceViewer.field(Q_VALUE, "UI_RESOURCE_OBJECT_FIND_QUERY_NAME", true));
        Form.Field find = new Form.Field();
        find.setName("find");
        find.setDisplayClass("Button");
        find.setDisplayProperty("label", "UI_RESOURCE_OBJECT_FIND_BUTTON_FIND");
        // The Find button sends the command Recalculate rather than submitting the view.
        find.setDisplayProperty("command", "Recalculate");
        form.addItem(find);
        form.addItem(ResourceViewer.field(R_COUNT, "UI_RESOURCE_OBJECT_FIND_RESULTS_COUNT", false));
        Form.Field list = new Form.Field();
        list.setName(R_LIST);
        list.setDisplayClass("TextArea");
        list.setDisplayProperty("title", "UI_RESOURCE_OBJECT_FIND_RESULTS_TITLE");
        // The result list is read-only, 10 rows by 80 columns.
        list.setDisplayProperty("readOnly", "true");
        list.setDisplayProperty("rows", "10");
        list.setDisplayProperty("columns", "80");
        form.addItem(list);
        return form;
    }

    /** Runs the view's query into its results; returns the ids found. */
    static List runQuery(ViewMaster session, GenericObject view) throws GarrefenException {
        // The resource is resolved again on every run, from the id and name stored in the view.
        Resource res = ResourceObjectViewer.getResource(session, view.getString(ResourceObjectViewer.ATT_RESOURCE_ID),
                                                        view.getString(ResourceObjectViewer.ATT_RESOURCE_NAME));
        // The typed type name is resolved on the resource; its display name attribute serves both
        // as the default search attribute and as the second column of the list.
        Resource.ObjectType type = ResourceObjectViewer.getObjectType(res, view.getString(Q_OBJECT_TYPE));
        String displayAttr = type.getObjectDisplayNameAttr();
        Map options = new HashMap();
        String value = view.getString(Q_VALUE);
        // With no value, options stays empty and no condition is sent, so every object of the type
        // is returned.
        if (value != null && value.length() > 0) {
            String attr = view.getString(Q_ATTRIBUTE);
            // An empty attribute falls back to the type's display name attribute.
            if (attr == null || attr.length() == 0)
                attr = displayAttr;
            String opName = view.getString(Q_OPERATOR);
            AttributeCondition.Operator op = AttributeCondition.Operator.STARTS_WITH;
            if (opName != null && opName.length() > 0) {
                // The operator is looked up first by name and then by display name; if neither
                // matches, the query fails with the text as given.
                op = AttributeCondition.Operator.findOperator(opName);
                if (op == null)
                    op = AttributeCondition.Operator.findOperatorByDisplayName(opName);
                if (op == null)
                    throw new GarrefenException(new Message("Not an operator: " + opName));
            }
            options.put("conditions", new AttributeCondition(attr, op, value));
        }
        // The type's own name is used for the fetch, not the text that was typed.
        List objects = session.getResourceObjects(type.getName(), res.getId(), options);
        List ids = new ArrayList();
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < objects.size(); i++) {
            GenericObject obj = (GenericObject)objects.get(i);
            // Each object's id is read from the type's id attribute.
            String id = obj.getString(type.getObjectIdAttr());
            ids.add(id);
            list.append(id);
            // The display name is added only if that attribute exists, has a value and differs
            // from the id: id "u1" with display "User One" gives the line "u1 User One", while a
            // display name of "u1" gives just "u1".
            if (displayAttr != null && obj.get(displayAttr) != null && !id.equals(obj.getString(displayAttr)))
                list.append(' ').append(obj.getString(displayAttr));
            list.append('\n');
        }
        view.put(R_OBJECTS, ids);
        // The count is stored as text, for example "3", for the form's field.
        view.put(R_COUNT, String.valueOf(ids.size()));
        view.put(R_LIST, list.toString());
        return ids;
    }
}
