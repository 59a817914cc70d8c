package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewHandler;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * What the view handlers of this package share: no form of their own, a
 * commit that is a checkin, a refresh that returns the view as it is, and
 * no lock to give back.
 */
public abstract class AbstractViewer implements ViewHandler {

    public static final String code_id =
        "$Id: AbstractViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        return null;
    }

    public GenericObject getView(ViewMaster session, String name, Map options) throws GarrefenException {
        return checkoutView(session, name, options);
    }

    public void unlockView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
    }

    public GarrefenResult commitView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return checkinView(session, view, options);
    }

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return view;
    }

    public boolean isFormHandler() {
        return false;
    }

    public GarrefenResult deleteView(ViewMaster session, String name, Map options) throws GarrefenException {
        throw new GarrefenException("The " + getClass().getName() + " views cannot be deleted");
    }

    static boolean isTrue(Object o) {
        return o != null && Boolean.valueOf(o.toString()).booleanValue();
    }
}
