package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewHandler;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.StringReader;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * What the view handlers of this package share: the form named or a
 * default one kept in the repository, a
 * commit that is a checkin, a refresh that returns the view as it is, and
 * no lock to give back.
 */
public abstract class AbstractViewer implements ViewHandler {

    public static final String code_id =
        "$Id: AbstractViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * The form named (the Form option), else the handler's own form;
     * null when the repository has none of that name.
     */
    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        return findForm(session, (name != null) ? name : getDefaultFormName(session));
    }

    /** The name of the form the views show when none is named; null for none. */
    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return null;
    }

    /** The form of that name or id, null when the repository has none. */
    static Form findForm(ViewMaster session, String name) throws GarrefenException {
        if (name == null || (session.getObjectIfExists(Type.USER_FORM, name) == null
                             && session.getObjectIfExists(Type.CONFIGURATION, name) == null))
            return null;
        return com.garrefen.object.ViewUtil.getForm(session, name);
    }

    public GenericObject getView(ViewMaster session, String name, Map options) throws GarrefenException {
        return checkoutView(session, name, options);
    }

    public void unlockView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
    }

    public GarrefenResult commitView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return checkinView(session, view, options);
    }

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        return view;
    }

    public boolean isFormHandler() {
        return false;
    }

    public GarrefenResult deleteView(ViewMaster session, String name, Map options) throws GarrefenException {
        throw new GarrefenException("The " + getClass().getName() + " views cannot be deleted");
    }

    /** A form given as XML: the viewers' own forms. */
    protected static Form toForm(String xml) throws GarrefenException {
        try {
            return new Form(XmlUtil.newInstanceDOMFactory().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        }
        catch (GarrefenException e) {
            throw e;
        }
        catch (Exception e) {
            throw new GarrefenException(e);
        }
    }

    /**
     * Puts the terms of a predefined query ("name:value,name:value") into
     * the view as query.name; false when there is none.
     */
    protected static boolean putPredefinedQuery(GenericObject view, Object predefined) {
        if (predefined == null)
            return false;
        String[] terms = predefined.toString().split(",");
        for (int i = 0; i < terms.length; i++) {
            int colon = terms[i].indexOf(':');
            if (colon > 0)
                view.put("query." + terms[i].substring(0, colon).trim(), terms[i].substring(colon + 1).trim());
        }
        return true;
    }

    static boolean isTrue(Object o) {
        return o != null && Boolean.valueOf(o.toString()).booleanValue();
    }
}
