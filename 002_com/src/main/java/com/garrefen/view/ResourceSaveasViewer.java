/*
 * Saves a copy of a resource under a new name, reusing the rename view, form and name checks with
 * its own title. checkinView needs View on the source resource and Create on resources, clones the
 * source under the new name and checks the clone in as a new resource.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Saves a copy of a resource ("ResourceSaveas:<name>", or "ResourceSaveas"
 * with the resource named in resourceName) under newName.
 */
public class ResourceSaveasViewer extends ResourceRenameViewer {

    public static final String code_id =
        "$Id: ResourceSaveasViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Supplies the save-as title to the inherited form.
     */
    protected String getTitle() {
        return "UI_RES_JAVA_MENU_SAVE_AS";
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        Resource res = getResource(session, view, result);
        // Reuses the rename check, so the copy's name must not be taken by any resource.
        String newName = getNewName(session, view, result);
        if (res == null || newName == null)
            return result;
        // Reading the source needs only View; creating the copy needs Create on resources in
        // general.
        ResourceViewer.checkRight(session, res, Right.VIEW);
        ResourceViewer.checkRight(session, null, Right.CREATE);
        PersistentObject copy = res.cloneAs(newName);
        session.checkinObject(copy, null);
        // The notice uses the name that the copy itself reports.
        result.addNamedResult(ResourceViewer.RESULT_NOTICE, new Message("UI_RES_SAVED", copy.getName()));
        return result;
    }
}
