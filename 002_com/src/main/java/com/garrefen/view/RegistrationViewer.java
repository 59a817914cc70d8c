package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.io.IOException;
import java.util.Map;

/**
 * The Registration view: the registration of this installation with the
 * product's maker (see ProductRegistrator). instanceURN, registered (when
 * it was last registered) and serviceURL (the registration.url setting;
 * the registration goes to the URL the view holds). Checking it in
 * registers; the result names the next page (nextURL) when the service
 * accepted the registration. Its form is "Registration Form".
 */
public class RegistrationViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: RegistrationViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_INSTANCE_URN = "instanceURN";
    public static final String ATT_REGISTERED = "registered";
    public static final String ATT_SERVICE_URL = "serviceURL";

    /** Where the page goes after a registration. */
    public static final String NEXT_URL = "home/index.jsp";

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Registration Form";
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        if (!session.isAuthorized())
            session.checkPermission(Type.CONFIGURATION, Right.MODIFY);
        GenericObject view = new GenericObject();
        try {
            ProductRegistrator reg = new ProductRegistrator();
            view.put(ATT_INSTANCE_URN, reg.getInstanceURN());
            view.put(ATT_REGISTERED, reg.getRegistered());
        }
        catch (IOException e) {
            throw new GarrefenException(e);
        }
        view.put(ATT_SERVICE_URL, GarrefenProperties.getString(ProductRegistrator.URL_PROPERTY));
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        if (!session.isAuthorized())
            session.checkPermission(Type.CONFIGURATION, Right.MODIFY);
        GarrefenResult result = new GarrefenResult();
        String url = view.getString(ATT_SERVICE_URL);
        if (url == null || url.trim().length() == 0) {
            result.addError(new Message("No registration service: set " + ProductRegistrator.URL_PROPERTY));
            return result;
        }
        try {
            ProductRegistrator reg = new ProductRegistrator();
            int status = reg.register(url.trim());
            if (status / 100 != 2) {
                result.addError(new Message("The registration failed: the service answered " + status));
                return result;
            }
            view.put(ATT_REGISTERED, reg.getRegistered());
            result.addNamedResult("nextURL", NEXT_URL);
        }
        catch (IOException e) {
            result.addError(new Message("The registration failed: " + e));
        }
        return result;
    }
}
