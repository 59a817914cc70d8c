/*
 * Renames a user through the provisioner as one of the user actions, with the RENAME right and the
 * new name read from garrefen.newAccountId.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

/**
 * Renames a user to garrefen.newAccountId, and its selected accounts whose
 * id is the user's name. Its form is "Rename User Form".
 */
public class RenameUserViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: RenameUserViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_NEW_NAME = "garrefen.newAccountId";

    public static final String DEFAULT_FORM = "Rename User Form";

    protected String getDefaultFormName(ViewMaster session) {
        return DEFAULT_FORM;
    }

    protected Right getRight() {
        return Right.RENAME;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        String newName = view.getString(ATT_NEW_NAME);
        // A missing or empty new name is refused before the provisioner is called; any other value
        // is passed on untrimmed.
        if (newName == null || newName.length() == 0)
            throw new GarrefenException(new Message("SES_SERVER_MISSING_USER_NAME", null));
        return getProvisioner().rename(ops, newName);
    }
}
