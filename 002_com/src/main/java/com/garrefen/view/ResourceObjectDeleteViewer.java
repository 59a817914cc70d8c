/*
 * Deletes one or more objects of one type on one resource. checkoutView checks the modify right
 * and starts empty, and getForm asks for the resource, the type and the ids. checkinView resolves
 * the resource and the type once, splits the ids with getIds and calls
 * ResourceObjectViewer.deleteObject for each one. Failures are gathered as errors with their ids
 * and do not stop the remaining deletes. A notice lists the ids that were deleted.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Deletes objects of a resource ("ResourceObjectDelete"): the resource
 * (resourceName), the object type (objectType) and the ids (objectIds, a
 * list or text separated by commas). Those that cannot be deleted are
 * reported as errors; the rest are still deleted.
 */
public class ResourceObjectDeleteViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceObjectDeleteViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_OBJECT_IDS = "objectIds";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // A null resource checks the right before any resource is known.
        ResourceViewer.checkRight(session, null, Right.MODIFY);
        return new GenericObject();
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // A named form is left to the base viewer.
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle("UI_RESOURCE_OBJECT_DELETE_TITLE");
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_RESOURCE_NAME, "UI_ATTR_RESOURCE", true));
        form.addItem(ResourceViewer.field(ResourceObjectViewer.ATT_OBJECT_TYPE, "UI_ATTR_OBJECT_TYPE", true));
        form.addItem(ResourceViewer.field(ATT_OBJECT_IDS, "UI_RESOURCE_OBJECT_FIND_RESULTS_TABLE_COL_HEAD_ID", true));
        return form;
    }

    /** The ids in the view: a list, or text separated by commas. */
    static List getIds(GenericObject view) {
        List ids = new ArrayList();
        Object value = view.get(ATT_OBJECT_IDS);
        if (value instanceof List) {
            // A list is taken as it is, without trimming.
            ids.addAll((List)value);
        }
        else if (value != null) {
            // Text is split on commas, and pieces are trimmed and kept only if non-empty: "a, ,b"
            // gives [a, b].
            StringTokenizer st = new StringTokenizer(value.toString(), ",");
            while (st.hasMoreTokens()) {
                String id = st.nextToken().trim();
                if (id.length() > 0)
                    ids.add(id);
            }
        }
        return ids;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        Resource res = ResourceObjectViewer.getResource(session, null, view.getString(ResourceObjectViewer.ATT_RESOURCE_NAME));
        // The typed type name is resolved once on the resource, and its getName is used for every
        // delete.
        String type = ResourceObjectViewer.getObjectType(res, view.getString(ResourceObjectViewer.ATT_OBJECT_TYPE)).getName();
        List ids = getIds(view);
        GarrefenResult result = new GarrefenResult();
        List deleted = new ArrayList();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i).toString();
            // deleteObject reports failure in its result, not by throwing, so each id is checked
            // with hasError and the loop goes on.
            GarrefenResult r = ResourceObjectViewer.deleteObject(session, res, type, id);
            if (r.hasError())
                result.addError(new Message("UI_RES_DELETE_FAILED", id, r.getErrorMessage()));
            else
                deleted.add(id);
        }
        // Added only when something was deleted; the title's message key carries the list, for
        // example "[a, b]".
        if (!deleted.isEmpty())
            result.addNamedResult(ResourceViewer.RESULT_NOTICE, new Message("UI_RESOURCE_OBJECT_DELETE_TITLE", deleted.toString()));
        return result;
    }
}
