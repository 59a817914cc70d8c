package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * A user who has not logged in sets a new password
 * ("AnonymousResetPasswordViewer"): the user is identified by the
 * answers as in the anonymous view, then password.password (confirmed by
 * password.confirmPassword) goes to the user and its accounts; a
 * password that breaks the policy, like wrong answers, is refused (the
 * error of the result). The result names the user ("anonymousUser"). The
 * form adds the two password fields.
 */
public class AnonymousResetPasswordViewer extends AnonymousViewer {

    public static final String code_id =
        "$Id: AnonymousResetPasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        Form form = super.getForm(session, view, name, options);
        if (name == null && form != null) {
            form.addItem(field("password.password", "New Password", true, true));
            form.addItem(field("password.confirmPassword", "Confirm New Password", true, true));
        }
        return form;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        WSUser user;
        try {
            user = identify(session, view);
        }
        catch (GarrefenException e) {
            // wrong answers: the page asks again
            return PasswordViewer.refused(e);
        }
        GarrefenResult result = PasswordViewer.changePassword(UserViewer.options(session, user.getName()), view);
        if (!result.hasError())
            result.addNamedResult(RESULT_USER, user.getName());
        return result;
    }
}
