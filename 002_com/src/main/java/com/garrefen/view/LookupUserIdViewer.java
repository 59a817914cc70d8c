package com.garrefen.view;

import com.garrefen.exception.FormValidation;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.server.Server;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A forgotten user id looked up by email address ("LookupUserId"), as
 * the anonymous pages ask it through the reset session. The view
 * carries its form ("Lookup User ID Form"), the address in "email" and
 * obfuscateMessages: whether the login application (the appName option)
 * hides why a login failed, so the page says as little about a failed
 * look-up. Checking the view in finds the one user with that address
 * (the server searches: the anonymous session may see no user);
 * the result names the user ("loginId") and the address ("email") the
 * page mails the user id to.
 */
public class LookupUserIdViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: LookupUserIdViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Lookup User ID Form";

    public static final String ATT_EMAIL = "email";
    public static final String ATT_OBFUSCATE = "obfuscateMessages";
    public static final String OP_APP_NAME = "appName";

    public static final String RESULT_EMAIL = "email";
    public static final String RESULT_LOGIN_ID = "loginId";

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return DEFAULT_FORM;
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        Form form = getForm(session, view, null, null);
        if (form != null)
            view.setForm(form);
        String app = (options != null) ? (String)options.get(OP_APP_NAME) : null;
        boolean obfuscate = app != null && Server.getServer().getLoginConfigInfo().obfuscateLoginErrors(app);
        view.put(ATT_OBFUSCATE, obfuscate);
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        return createView(session, options);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        WSUser user = findUser(session, view);
        GarrefenResult result = new GarrefenResult();
        result.addNamedResult(RESULT_EMAIL, user.getEmail());
        result.addNamedResult(RESULT_LOGIN_ID, user.getName());
        return result;
    }

    /**
     * The one user whose email address the view gives. No address is a
     * form error; no user, more than one, or one without an address to
     * mail to fails.
     */
    static WSUser findUser(ViewMaster session, GenericObject view) throws GarrefenException {
        String email = view.getString(ATT_EMAIL);
        if (email == null || email.trim().length() == 0)
            throw new FormValidation(new Message("AN_LOOKUP_USERID_NO_ATTRIBUTE_VALUES"));
        email = email.trim();
        // the anonymous session may see no user: the server looks, user by
        // user (the address need not be a queryable attribute)
        LighthouseContext server = SessionFactory.getServerInternalContext();
        QueryResult qr = server.listObjects(Type.USER, (Map)null);
        List names = new ArrayList();
        while (qr != null && qr.hasNext()) {
            String name = qr.next().getName();
            WSUser u = (WSUser)server.getObjectIfExists(Type.USER, name);
            if (u != null && email.equalsIgnoreCase(u.getEmail()))
                names.add(name);
        }
        if (names.isEmpty())
            throw new GarrefenException(new Message("AN_LOOKUP_USERID_NONE"));
        if (names.size() > 1)
            throw new GarrefenException(new Message("AN_LOOKUP_USERID_AMBIGUOUS", email));
        WSUser user = (WSUser)server.getObject(Type.USER, (String)names.get(0));
        if (user.getEmail() == null)
            throw new GarrefenException(new Message("AN_LOOKUP_USERID_FOUND_BUT_NO_EMAIL_ADDRESS_TO_NOTIFY", user.getName()));
        return user;
    }
}
