/*
 * Shows the names of trace configuration entries in a one-column table whose rows can be linked
 * and selected, followed by New, Delete and Cancel buttons. generate reads the trace settings from
 * the same system configuration object that TraceConfigForm uses and adds one row per key, using
 * the key both as row key and as cell text. process only delegates to PageProcessor and returns
 * null. Page and table are created once per instance, so each call to generate on the same
 * instance adds further columns, rows and buttons.
 */
package com.garrefen.ui.web.debug;

import com.garrefen.logging.trace.TraceConfig;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.Set;

public class TraceConfigTable extends PageProcessor {

    public static final String code_id = "$Id: TraceConfigTable.java,v 1.3 2009/03/06 20:15:56 pjones Exp $";

    HtmlPage _page = new HtmlPage();

    SortingTable _table = new SortingTable();

    /**
     * The table is placed on the page at construction, so the rows added later in generate appear
     * on the page that is returned.
     */
    public TraceConfigTable() {
        _page.add(_table);
    }

    public HtmlPage getPage() {
        return _page;
    }

    public SortingTable getTable() {
        return _table;
    }

    public String process(RequestState state) throws GarrefenException  {
        super.process(state);

        return null;
    }

    public HtmlPage generate() throws GarrefenException  {

        Session ws = getRequestState().getGarrefenSession();

        _table.setLinkEnable(true);
        _table.setSelectEnable(true);
        _table.addColumn("Configuration Name");

        Configuration sysConfig = null;
        GenericObject ext = null;
        TraceConfig config = null;
        Set keySet = null;

        sysConfig = (Configuration) ws.getObject(Type.CONFIGURATION, TraceConfigForm.SYS_ID);
        ext = (GenericObject)sysConfig.getExtension();
        config = new TraceConfig(ext);
        if ( config != null ) {
            keySet = config.keySet();
        }

        Iterator rows = null;

        if ( keySet != null ) {
            rows = keySet.iterator();
        }

        if ( rows != null) {
            while ( rows.hasNext() ) {
                String configName = (String)rows.next();
                SortingTable.Row row = new SortingTable.Row();
                row.setKey(configName);
                row.addCell(configName);
                _table.addRow(row);
            }
        }

        _page.add(new Button("New","New"));
        _page.add(new Button("Delete","Delete"));
        Button cancel = new Button("Cancel","Cancel");
        // Cancel leaves for debug/session.jsp, the same page the form's Cancel returns to by
        // default.
        cancel.setPostURL("debug/session.jsp");
        _page.add(cancel);
        return _page;
    }

}
