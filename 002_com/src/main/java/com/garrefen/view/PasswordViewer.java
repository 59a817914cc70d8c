package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

/**
 * A user changes a password ("Password:<name>"): password.password, which
 * password.confirmPassword must repeat, goes to the user and its selected
 * accounts (all with password.selectAll). Users may change their own
 * password; another's needs the change password right.
 */
public class PasswordViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: PasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Right getRight() {
        return Right.CHANGE_PASSWORD;
    }

    protected void checkRight(ViewMaster session, WSUser user) throws GarrefenException {
        if (!user.getName().equals(session.getUser()))
            super.checkRight(session, user);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, java.util.Map options)
        throws GarrefenException {
        if (view.getBoolean("password.selectAll"))
            view.put(ATT_SELECT_ALL, "true");
        return super.checkinView(session, view, options);
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        EncryptedData password = UserViewer.getPassword(view);
        if (password == null)
            throw new GarrefenException(new Message("SES_PASSWORD_EMPTY", null));
        return getProvisioner().changePassword(ops, password);
    }
}
