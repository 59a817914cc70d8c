package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * A forgotten login recovered by email address ("LoginRecovery"): the
 * user is found as for a forgotten user id, and the password of the user
 * and its accounts is reset to a new one that expires at once. The
 * result adds the new password ("newpass", encrypted) the page mails
 * with the user id. The form is "Login Recovery Form".
 */
public class LoginRecoveryViewer extends LookupUserIdViewer {

    public static final String code_id =
        "$Id: LoginRecoveryViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Login Recovery Form";

    public static final String RESULT_NEW_PASSWORD = "newpass";

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return DEFAULT_FORM;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        WSUser user = findUser(session, view);
        GarrefenResult result = UserActionViewer.getProvisioner().resetPassword(UserViewer.options(session, user.getName()));
        if (result.hasError())
            return result;
        result.addNamedResult(RESULT_EMAIL, user.getEmail());
        result.addNamedResult(RESULT_LOGIN_ID, user.getName());
        result.addNamedResult(RESULT_NEW_PASSWORD, new EncryptedData((String)result.getNamedResultValue("password")));
        return result;
    }
}
