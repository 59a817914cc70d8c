/*
 * Gives ObjectViewer the capability type (AdminGroup), its default form, and a two-way mapping for
 * the description and the contained capabilities. toView writes the description and the names of
 * the contained admin group references. fromView always sets the description from the view, but
 * replaces the references only when the capabilities attribute yields a list.
 */
package com.garrefen.view;

import com.garrefen.object.AdminGroup;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The Capability view ("Capability:<name>"; "Capability" to create one)
 * of a capability (an AdminGroup): besides the name and organizations,
 * description and capabilities (the names of the capabilities it
 * contains).
 */
public class CapabilityViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: CapabilityViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_DESCRIPTION = "description";
    public static final String ATT_CAPABILITIES = "capabilities";

    protected Type getObjectType() {
        // The type the inherited checkout and checkin work on.
        return Type.ADMIN_GROUP;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Capability Form";
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        AdminGroup group = (AdminGroup)obj;
        view.put(ATT_DESCRIPTION, group.getDescription());
        view.put(ATT_CAPABILITIES, refNames(group.getAdminGroupRefs()));
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        AdminGroup group = (AdminGroup)obj;
        // This is set on every checkin, so whatever view.getString returns for a missing attribute
        // is stored.
        group.setDescription(view.getString(ATT_DESCRIPTION));
        List capabilities = toList(view.get(ATT_CAPABILITIES));
        // Contained capabilities resolve as ADMIN_GROUP, the same type as this object. A null list
        // leaves the current references as they are.
        if (capabilities != null)
            group.setAdminGroupRefs(refs(session, Type.ADMIN_GROUP, capabilities));
    }
}
