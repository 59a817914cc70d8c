package com.sun.idm.auditor.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;
import com.garrefen.view.AbstractViewer;
import com.sun.idm.exporter.ExporterUtil;
import com.sun.idm.exporter.Model;
import com.sun.idm.exporter.QueryInterface;
import com.sun.idm.server.exporter.DataExporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds objects in the data warehouse
 * ("com.sun.idm.auditor.view.WarehouseFindViewer:&lt;any&gt;"). The query is
 * query.type (a model type, User when not given), query.name (part of the
 * name) and query.asOf (a date: the objects as the warehouse had them
 * then, else now); the option predefinedQuery sets it as
 * "type:&lt;type&gt;,name:&lt;text&gt;,asOf:&lt;date&gt;" and runs it. A query
 * run (on refresh or check in) leaves result.users, the latest version of
 * each object found (objects with id, name, type, effectiveDate,
 * cycleId), and result.list, one line per version. The option
 * displayContext (kept in the view) holds the actions the results offer:
 * the form has a button for each, its textKey the label and its
 * commandName the command, shown when the query found objects or the
 * action is alwaysDisplay.
 */
public class WarehouseFindViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: WarehouseFindViewer.java,v 1.1 2026/12/17 devuser Exp $";

    static final String CONFIGURATION_ID = "#ID#Configuration:DataWarehouseConfiguration";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, "query", options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        session.checkPermission(Type.LOG, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("query.type", "User");
        keepDisplayContext(view, options);
        Object predefined = (options != null) ? options.get("predefinedQuery") : null;
        if (putPredefinedQuery(view, predefined)) {
            runQuery(session, view);
        }
        return view;
    }

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        keepDisplayContext(view, options);
        runQuery(session, view);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        List found = runQuery(session, view);
        GarrefenResult result = new GarrefenResult();
        result.addMessage(new Message(found.size() + " found"));
        return result;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // the form the queryForm option names, else the viewer's own
        Object queryForm = (options != null) ? options.get("queryForm") : null;
        Form form = (queryForm != null && queryForm.toString().length() > 0)
            ? super.getForm(session, view, queryForm.toString(), options) : null;
        if (form != null)
            return form;
        String xml = getFormXml();
        xml = xml.substring(0, xml.lastIndexOf("</Form>")) + getActionFields(view) + "</Form>";
        return toForm(xml);
    }

    /** The form of the query and its results. */
    protected String getFormXml() {
        return "<Form name='Warehouse Query'>"
            + text("query.type", "UI_TYPE_LABEL") + text("query.name", "UI_NAME_LABEL")
            + text("query.asOf", "UI_DATE_LABEL")
            + "<Field name='search'><Display class='Button'><Property name='label' value='UI_SEARCH_LABEL'/>"
            + "<Property name='command' value='Recalculate'/></Display></Field>"
            + "<Field name='result.list'><Display class='TextArea'><Property name='readOnly' value='true'/>"
            + "<Property name='rows' value='10'/><Property name='columns' value='80'/></Display></Field>"
            + "</Form>";
    }

    /** The key of the displayContext under which the page puts the actions. */
    protected String getActionsKey() {
        return "buttons";
    }

    /** The page's displayContext option, kept in the view for its form. */
    static void keepDisplayContext(GenericObject view, Map options) {
        Object dc = (options != null) ? options.get("displayContext") : null;
        if (dc != null)
            view.put("displayContext", dc);
    }

    /** A button for each action of the displayContext the results show. */
    String getActionFields(GenericObject view) {
        Object actions = (view != null) ? view.get("displayContext." + getActionsKey()) : null;
        if (!(actions instanceof List))
            return "";
        List found = view.getList("result.users");
        boolean any = (found != null && !found.isEmpty());
        StringBuffer b = new StringBuffer();
        for (Iterator it = ((List)actions).iterator(); it.hasNext(); ) {
            GenericObject action = (GenericObject)it.next();
            String command = action.getString("commandName");
            if (command == null || !(any || action.getBoolean("alwaysDisplay")))
                continue;
            b.append("<Field name='action.").append(XmlUtil.escape(command)).append("'><Display class='Button'>")
                .append("<Property name='label' value='").append(XmlUtil.escape(action.getString("textKey"))).append("'/>")
                .append("<Property name='command' value='").append(XmlUtil.escape(command)).append("'/>")
                .append("</Display></Field>");
        }
        return b.toString();
    }

    static String text(String field, String title) {
        return "<Field name='" + field + "'><Display class='Text'><Property name='title' value='" + title
            + "'/></Display></Field>";
    }

    /** Where the warehouse is read: its read connection, else the one it is written through. */
    static Map<String, String> getConnection(LighthouseContext ctx) throws Exception {
        Configuration cfg = (Configuration)ctx.getObjectIfExists(Type.CONFIGURATION, CONFIGURATION_ID);
        GenericObject ext = (cfg != null && cfg.getExtension() instanceof GenericObject)
            ? (GenericObject)cfg.getExtension() : null;
        if (ext == null || ext.getObject("warehouseConfig") == null)
            throw new GarrefenException(new Message("The data warehouse is not configured"));
        String type = (ext.getString("warehouseConfig." + ExporterUtil.READ_DATABASE_CONNECTION) != null)
            ? ExporterUtil.READ_DATABASE_CONNECTION : ExporterUtil.WRITE_DATABASE_CONNECTION;
        Map<String, String> connection = ExporterUtil.getWarehouseConnectionInfo(ctx, type);
        if (connection == null)
            throw new GarrefenException(new Message("The data warehouse connection is not configured"));
        return connection;
    }

    /**
     * The conditions of the query: the name contains the text, the
     * versions are not later than the date.
     */
    protected List<AttributeCondition> getConditions(GenericObject view) throws GarrefenException {
        List<AttributeCondition> conds = new ArrayList<AttributeCondition>();
        String name = view.getString("query.name");
        if (name != null && name.length() > 0)
            conds.add(new AttributeCondition("name", AttributeCondition.Operator.CONTAINS, name));
        Date asOf = getDate(view, "query.asOf", true);
        if (asOf != null)
            conds.add(new AttributeCondition("effectiveDate", AttributeCondition.Operator.LE, asOf));
        return conds;
    }

    /** A date of the view ("YYYY-MM-DD", to the end of the day when end is set, or canonical). */
    static Date getDate(GenericObject view, String attr, boolean end) throws GarrefenException {
        Object o = view.get(attr);
        if (o instanceof Date)
            return (Date)o;
        String s = (o != null) ? o.toString().trim() : null;
        if (s == null || s.length() == 0)
            return null;
        try {
            if (s.matches("\\d{4}-\\d{2}-\\d{2}"))
                return new Date(Util.stringToDate(s + "T00:00:00.000Z").getTime() + (end ? 24L * 3600 * 1000 - 1 : 0));
            return Util.stringToDate(s);
        }
        catch (java.text.ParseException e) {
            throw new GarrefenException(new Message("Not a date: " + s));
        }
    }

    /**
     * Keeps the versions found that the results show: the latest of each
     * object here.
     */
    protected List<Model> select(Iterator<Model> models) {
        Map<String, Model> latest = new LinkedHashMap<String, Model>();
        while (models.hasNext()) {
            Model m = models.next();
            latest.put(m.getIdmId(), m);
        }
        return new ArrayList<Model>(latest.values());
    }

    /** Runs the view's query into its results; returns the versions found. */
    protected List runQuery(ViewMaster session, GenericObject view) throws GarrefenException {
        String type = view.getString("query.type");
        if (type == null || type.length() == 0)
            type = "User";
        List<Model> versions = new ArrayList<Model>();
        List<Model> models;
        try {
            QueryInterface qi = DataExporter.getExporterFactory().getInterface(type, getConnection(session));
            for (Iterator<Model> it = qi.list(getConditions(view), null); it.hasNext(); )
                versions.add(it.next());
            models = select(versions.iterator());
        }
        catch (GarrefenException e) {
            throw e;
        }
        catch (Exception e) {
            throw new GarrefenException(e);
        }
        List users = new ArrayList();
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < models.size(); i++) {
            Model m = models.get(i);
            GenericObject u = new GenericObject();
            u.setName(m.getIdmName());
            u.put("id", m.getIdmId());
            u.put("name", m.getIdmName());
            u.put("type", type);
            u.put("effectiveDate", m.getEffectiveDate());
            u.put("cycleId", Long.toString(m.getCycleId()));
            users.add(u);
        }
        for (int i = 0; i < versions.size(); i++) {
            Model m = versions.get(i);
            list.append(m.getIdmName()).append(' ').append(Util.getCanonicalDateString(m.getEffectiveDate())).append('\n');
        }
        view.put("result.users", users);
        view.put("result.list", list.toString());
        return users;
    }
}
