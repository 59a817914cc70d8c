package com.garrefen.view;

import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View helpers the object model's ViewUtil does not have.
 */
public class ViewUtil {

    public static final String code_id =
        "$Id: ViewUtil.java,v 1.1 2026/12/17 devuser Exp $";

    private ViewUtil() {
    }

    /**
     * Fills in the path of an object group (the names and ids from the
     * top group down to it), following the first parent of each group.
     */
    public static void normalizeObjectGroup(ViewMaster session, ObjectGroup og) throws GarrefenException {
        List names = new ArrayList();
        List ids = new ArrayList();
        ObjectGroup g = og;
        while (g != null && names.size() < 100) {
            names.add(g.getName());
            ids.add(g.getId());
            List parents = g.getMemberObjectGroupRefs();
            ObjectRef parent = (parents != null && !parents.isEmpty()) ? (ObjectRef)parents.get(0) : null;
            g = (parent != null) ? (ObjectGroup)session.getObjectIfExists(Type.OBJECT_GROUP, parent.getIdOrName()) : null;
        }
        Collections.reverse(names);
        Collections.reverse(ids);
        og.setPath((String[])names.toArray(new String[names.size()]));
        og.setPathAsIDs((String[])ids.toArray(new String[ids.size()]));
    }
}
