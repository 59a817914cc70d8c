package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

/**
 * Gives a user and its selected accounts a new random password that
 * expires at once; the result's message tells it. The form is "Reset
 * User Password Form".
 */
public class ResetUserPasswordViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: ResetUserPasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Reset User Password Form";

    protected Right getRight() {
        return Right.RESET_PASSWORD;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return DEFAULT_FORM;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        GarrefenResult result = getProvisioner().resetPassword(ops);
        // the new password, which the results page shows
        result.addMessage(new Message("PV_PASSWORD_HAS_BEEN_RESET_TO", result.getNamedResultValue("password")));
        return result;
    }
}
