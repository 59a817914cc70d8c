/*
 * Turns the warehouse search into a history by reusing the parent's checkout, form building and
 * result filling, and changing only the action key, the form, the conditions and which versions
 * are kept. runQuery copies the edited type into query.type before the parent's runQuery reads it.
 * checkoutView seeds forensicType from query.type, so the form starts with the type the parent
 * chose. Because select keeps every version, result.users gets one entry per version, not one per
 * object.
 */
package com.sun.idm.auditor.view;

import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.sun.idm.exporter.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The history the data warehouse keeps of objects
 * ("com.sun.idm.auditor.view.WarehouseForensicViewer:&lt;any&gt;"): every
 * version of the objects of type forensicType (User or Role, User when not
 * given) whose name contains query.name, exported between query.from and
 * query.to (dates). The results are those of WarehouseFindViewer, one per
 * version.
 */
public class WarehouseForensicViewer extends WarehouseFindViewer {

    public static final String code_id =
        "$Id: WarehouseForensicViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * The parent's checkout may already have run a predefined query through the overriding
     * runQuery, so forensicType is filled afterwards and only when still absent, from query.type,
     * which is User unless the parent's checkout set another type.
     */
    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = super.checkoutView(session, name, options);
        if (view.get("forensicType") == null)
            view.put("forensicType", view.getString("query.type"));
        return view;
    }

    /**
     * getActionFields reads the page's displayContext under this key, so this viewer offers the
     * userbuttons actions instead of buttons.
     */
    protected String getActionsKey() {
        return "userbuttons";
    }

    protected String getFormXml() {
        return "<Form name='Warehouse Forensic Query'>"
            + text("forensicType", "UI_TYPE_LABEL") + text("query.name", "UI_NAME_LABEL")
            + text("query.from", "UI_FROM_LABEL") + text("query.to", "UI_TO_LABEL")
            + "<Field name='search'><Display class='Button'><Property name='label' value='UI_SEARCH_LABEL'/>"
            + "<Property name='command' value='Recalculate'/></Display></Field>"
            + "<Field name='result.list'><Display class='TextArea'><Property name='readOnly' value='true'/>"
            + "<Property name='rows' value='10'/><Property name='columns' value='80'/></Display></Field>"
            + "</Form>";
    }

    protected List<AttributeCondition> getConditions(GenericObject view) throws GarrefenException {
        List<AttributeCondition> conds = new ArrayList<AttributeCondition>();
        String name = view.getString("query.name");
        if (name != null && name.length() > 0)
            conds.add(new AttributeCondition("name", AttributeCondition.Operator.CONTAINS, name));
        // from starts at the beginning of its day and to ends at its last millisecond, so with
        // both set to the same YYYY-MM-DD the range runs from 00:00:00.000Z to 23:59:59.999Z of
        // that day.
        Date from = getDate(view, "query.from", false);
        if (from != null)
            conds.add(new AttributeCondition("effectiveDate", AttributeCondition.Operator.GE, from));
        Date to = getDate(view, "query.to", true);
        if (to != null)
            conds.add(new AttributeCondition("effectiveDate", AttributeCondition.Operator.LE, to));
        return conds;
    }

    /**
     * Unlike the parent, which keeps one model per id, every version passes through in the order
     * the query returned it.
     */
    protected List<Model> select(Iterator<Model> models) {
        List<Model> all = new ArrayList<Model>();
        while (models.hasNext())
            all.add(models.next());
        return all;
    }

    /**
     * A null forensicType falls back to query.forensicType. An empty one does not, and then
     * query.type is left as it was, so the parent uses it, or User if it is empty too.
     */
    protected List runQuery(ViewMaster session, GenericObject view) throws GarrefenException {
        String type = view.getString("forensicType");
        if (type == null)
            type = view.getString("query.forensicType");
        if (type != null && type.length() > 0)
            view.put("query.type", type);
        return super.runQuery(session, view);
    }
}
