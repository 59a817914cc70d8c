package com.garrefen.view;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

/**
 * The remedyTemplate view ("remedyTemplate:<name or id>"; "remedyTemplate"
 * to create one) of a Remedy template: a Configuration of type
 * RemedyTemplate whose extension holds the Remedy schema the tickets go
 * to (schema) and the values of the ticket's fields by field name
 * (fields). Besides the name: schema and fields.
 */
public class RemedyTemplateViewer extends ObjectViewer {

    public static final String code_id =
        "$Id: RemedyTemplateViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String CONFIG_TYPE = "RemedyTemplate";
    public static final String ATT_SCHEMA = "schema";
    public static final String ATT_FIELDS = "fields";

    protected Type getObjectType() {
        return Type.CONFIGURATION;
    }

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Remedy Template Form";
    }

    protected PersistentObject newObject() throws GarrefenException {
        Configuration c = new Configuration();
        c.setConfigurationType(CONFIG_TYPE);
        c.setExtension(new GenericObject());
        return c;
    }

    static GenericObject getTemplate(PersistentObject obj) throws GarrefenException {
        Configuration c = (Configuration)obj;
        if (!CONFIG_TYPE.equals(c.getConfigurationType()))
            throw new GarrefenException(c.getName() + " is not a Remedy template");
        if (!(c.getExtension() instanceof GenericObject))
            c.setExtension(new GenericObject());
        return (GenericObject)c.getExtension();
    }

    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
        GenericObject template = getTemplate(obj);
        view.put(ATT_SCHEMA, template.getString(ATT_SCHEMA));
        GenericObject fields = template.getObject(ATT_FIELDS);
        view.put(ATT_FIELDS, (fields != null) ? fields : new GenericObject());
    }

    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
        GenericObject template = getTemplate(obj);
        template.put(ATT_SCHEMA, view.getString(ATT_SCHEMA));
        Object fields = view.get(ATT_FIELDS);
        if (fields instanceof GenericObject)
            template.put(ATT_FIELDS, fields);
    }
}
