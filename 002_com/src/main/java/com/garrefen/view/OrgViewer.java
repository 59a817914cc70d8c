package com.garrefen.view;

import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

/**
 * The Org view ("Org:<name>"; "Org" to create one) of an organization
 * (an ObjectGroup): its name and organizations, the parent organization
 * it sits in.
 */
public class OrgViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: OrgViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Type getObjectType() {
        return Type.OBJECT_GROUP;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Organization Form";
    }
}
