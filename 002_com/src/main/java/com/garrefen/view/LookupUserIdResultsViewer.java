package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The page after a forgotten user id was looked up
 * ("LookupUserIdResults"): it shows the messages the look-up left, with
 * the form "Lookup User ID Results Form" when there is one.
 */
public class LookupUserIdResultsViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: LookupUserIdResultsViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Lookup User ID Results Form";
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        Form form = getForm(session, view, null, null);
        if (form != null)
            view.setForm(form);
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        return createView(session, options);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options)
        throws GarrefenException {
        return new GarrefenResult();
    }
}
