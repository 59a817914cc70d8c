package com.garrefen.view;

import com.garrefen.exception.PolicyViolation;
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
 * password; another's needs the change password right. A password that
 * differs from its confirmation or breaks the password policy is refused:
 * the result carries the error and nothing changes. The form is "Change
 * Password Form".
 */
public class PasswordViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: PasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Change Password Form";

    protected Right getRight() {
        return Right.CHANGE_PASSWORD;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return DEFAULT_FORM;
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
        return changePassword(ops, view);
    }

    /**
     * Changes the password to password.password of pw (confirmed by
     * password.confirmPassword); a refused password is the error of the
     * result.
     */
    static GarrefenResult changePassword(ProvisioningOptions ops, GenericObject pw) throws GarrefenException {
        EncryptedData password;
        try {
            password = UserViewer.getPassword(pw);
        }
        catch (GarrefenException e) {
            // the confirmation differs
            return refused(e);
        }
        if (password == null)
            throw new GarrefenException(new Message("SES_PASSWORD_EMPTY", null));
        try {
            return getProvisioner().changePassword(ops, password);
        }
        catch (PolicyViolation e) {
            return refused(e);
        }
    }

    static GarrefenResult refused(GarrefenException e) {
        GarrefenResult result = new GarrefenResult();
        result.addError(new Message(e.getMessageOnly()));
        return result;
    }
}
