package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

/**
 * Changes the password of a user and its selected accounts to
 * resourceAccounts.password (which resourceAccounts.confirmPassword must
 * repeat); a password that differs from its confirmation or breaks the
 * user's password policy is refused: the result carries the error. The
 * form is "Change User Password Form".
 */
public class ChangeUserPasswordViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: ChangeUserPasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Change User Password Form";

    protected Right getRight() {
        return Right.CHANGE_PASSWORD;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return DEFAULT_FORM;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        GenericObject pw = new GenericObject();
        pw.put("password.password", view.get("resourceAccounts.password"));
        pw.put("password.confirmPassword", view.get("resourceAccounts.confirmPassword"));
        return PasswordViewer.changePassword(ops, pw);
    }
}
