/*
 * Enables a user and the accounts selected in the view. getRight names ENABLE as the right needed,
 * and act passes the provisioning options it is given to the provisioner with enabled set to true.
 */
package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

/**
 * Enables a user ("Lighthouse") and its selected accounts.
 */
public class EnableViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: EnableViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Right getRight() {
        return Right.ENABLE;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        // Same call as in DisableViewer with true, so the two classes differ only in this flag and
        // the right.
        return getProvisioner().setEnabled(ops, true);
    }
}
