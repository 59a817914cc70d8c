package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSAuthorizationException;

import java.util.Map;

/**
 * The change of an expired password at login ("LoginChange:<name>"): the
 * login page checks the view out with the reset session and the login's
 * credentials (option "Credentials", kept in the view as "credentials",
 * which the page logs in with again), and checks it in with
 * resourceAccounts.password (which resourceAccounts.confirmPassword must
 * repeat) as the new password of the user and its accounts. The
 * credentials' password must still be the user's. The form is "Change
 * User Password Form".
 */
public class LoginChangeViewer extends ChangeUserPasswordViewer {

    public static final String code_id =
        "$Id: LoginChangeViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /** The user proved itself with the credentials: the reset session needs no right. */
    protected void checkRight(ViewMaster session, WSUser user) throws GarrefenException {
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = super.checkoutView(session, name, options);
        view.put("credentials", options.get("Credentials"));
        // the login page shows the form the view carries
        view.setForm(getForm(session, view, null, options));
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, view.getString("garrefen.id"));
        Object creds = view.get("credentials");
        Object old = (creds instanceof Map) ? ((Map)creds).get("password") : null;
        if (!(old instanceof EncryptedData) || !old.equals(user.getPassword()))
            throw new WSAuthorizationException("The login's password is not the user's");
        return super.checkinView(session, view, options);
    }
}
