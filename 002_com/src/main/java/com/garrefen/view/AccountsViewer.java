package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

/**
 * The accounts of a user ("accounts:<name>"), as the actions on them
 * list them; checking it in changes nothing.
 */
public class AccountsViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: AccountsViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Right getRight() {
        return Right.VIEW;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        return new GarrefenResult();
    }
}
