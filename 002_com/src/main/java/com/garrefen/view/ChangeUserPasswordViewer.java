package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

/**
 * Changes the password of a user and its selected accounts to
 * resourceAccounts.password (which resourceAccounts.confirmPassword must
 * repeat); a password that breaks the user's password policy is refused.
 */
public class ChangeUserPasswordViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: ChangeUserPasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Right getRight() {
        return Right.CHANGE_PASSWORD;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        GenericObject pw = new GenericObject();
        pw.put("password.password", view.get("resourceAccounts.password"));
        pw.put("password.confirmPassword", view.get("resourceAccounts.confirmPassword"));
        EncryptedData password = UserViewer.getPassword(pw);
        if (password == null)
            throw new GarrefenException(new Message("SES_PASSWORD_EMPTY", null));
        return getProvisioner().changePassword(ops, password);
    }
}
