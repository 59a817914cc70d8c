/*
 * Deletes resources named in the view, one at a time. checkoutView fills resourceNames from the
 * view name, and getForm offers one required field for it when no named form is asked for.
 * checkinView splits the field with getNames and checks the delete right on each resource before
 * deleting it. Any failure becomes an error naming that resource, and the loop goes on to the
 * next. A notice lists the resources that were actually deleted.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Deletes resources ("ResourceDelete:<name>,<name>...", or "ResourceDelete"
 * with the names in resourceNames, separated by commas). Each is deleted
 * only if the subject may delete it; those that cannot be are reported as
 * errors and the rest are still deleted.
 */
public class ResourceDeleteViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ResourceDeleteViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_RESOURCES = "resourceNames";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        // Without a name the view starts empty and the user fills in the field.
        if (name != null)
            view.put(ATT_RESOURCES, name);
        return view;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // A named form is left to the base viewer; only the unnamed case builds the single-field
        // form here.
        if (name != null)
            return super.getForm(session, view, name, options);
        Form form = new Form();
        form.setTitle("UI_RES_JAVA_MENU_DEL_RES");
        form.addItem(ResourceViewer.field(ATT_RESOURCES, "Resources", true));
        return form;
    }

    /** The names in the view: a list, or text separated by commas. */
    static List getNames(GenericObject view) {
        List names = new ArrayList();
        Object value = view.get(ATT_RESOURCES);
        // A list is taken as it is, with no trimming and no dropping of blanks.
        if (value instanceof List) {
            names.addAll((List)value);
        }
        else if (value != null) {
            // Text is split on commas, and each piece is trimmed and kept only if non-empty: "a,
            // ,b " gives [a, b].
            StringTokenizer st = new StringTokenizer(value.toString(), ",");
            while (st.hasMoreTokens()) {
                String name = st.nextToken().trim();
                if (name.length() > 0)
                    names.add(name);
            }
        }
        return names;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        List names = getNames(view);
        List deleted = new ArrayList();
        for (int i = 0; i < names.size(); i++) {
            // toString lets list elements of any type stand as names.
            String name = names.get(i).toString();
            try {
                PersistentObject res = session.getObject(Type.RESOURCE, name);
                ResourceViewer.checkRight(session, res, Right.DELETE);
                session.deleteObject(Type.RESOURCE, res.getId(), null);
                // Records the name the stored resource reports, not the text the user typed.
                deleted.add(res.getName());
            }
            catch (GarrefenException e) {
                result.addError(new Message("UI_RES_DELETE_FAILED", name, e.getLocalizedMessage()));
            }
        }
        // The notice is added only if at least one resource was deleted; when every name fails,
        // the result holds errors alone.
        if (!deleted.isEmpty())
            result.addNamedResult(ResourceViewer.RESULT_NOTICE, new Message("UI_RES_DELETED", deleted.toString()));
        return result;
    }
}
