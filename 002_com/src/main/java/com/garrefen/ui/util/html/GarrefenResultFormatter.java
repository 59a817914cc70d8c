/*
 * Renders a GarrefenResult inside one div, in this order: the title, the error alerts then the
 * info alerts, the report items as preformatted blocks, and then the remaining named items as a
 * table or a bullet list. Each section has its own suppress flag, and the indent shifts the whole
 * div. isTitled returns false, so an EditForm gives it a row spanning both columns.
 */
package com.garrefen.ui.util.html;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.ResultItem;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

/**
 * Renders a GarrefenResult: its title, its errors and messages as inline
 * alerts, and a table of its named results. Reports are results of type
 * "report"; the suppress flags leave parts out.
 */
public class GarrefenResultFormatter extends Component
{
    GarrefenResult _result;
    /**
     * Each indent level is 16 pixels of left margin, so 2 gives margin-left:32px; 0 or a negative
     * value writes no style.
     */
    int _indent;
    boolean _suppressInlineAlerts;
    boolean _suppressPageDecoration;
    boolean _suppressReportPreamble;
    boolean _suppressReportTitles;
    boolean _suppressReports;
    boolean _suppressResultTable;
    boolean _useBullets;

    public GarrefenResultFormatter()
    {
    }

    public GarrefenResultFormatter(GarrefenResult result)
    {
        _result = result;
    }

    public void setResult(GarrefenResult r) { _result = r; }
    public void setIndent(int i) { _indent = i; }
    public void setSuppressInlineAlerts(boolean b) { _suppressInlineAlerts = b; }
    public void setSuppressPageDecoration(boolean b) { _suppressPageDecoration = b; }
    public void setSuppressReportPreamble(boolean b) { _suppressReportPreamble = b; }
    public void setSuppressReportTitles(boolean b) { _suppressReportTitles = b; }
    public void setSuppressReports(boolean b) { _suppressReports = b; }
    public void setSuppressResultTable(boolean b) { _suppressResultTable = b; }
    public void setUseBullets(boolean b) { _useBullets = b; }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_result == null)
            return;
        String pad = (_indent > 0) ? " style='margin-left:" + (_indent * 16) + "px'" : "";
        r.iappend("<div class='result'" + pad + ">\n");
        // Here the page-decoration flag governs only the h3 title.
        if (!_suppressPageDecoration && _result.getTitle() != null)
            r.iappend("<h3>" + escape(r.getLocalizedString(_result.getTitle())) + "</h3>\n");

        if (!_suppressInlineAlerts) {
            // Errors and messages are fetched in the renderer's locale, and each list becomes its
            // own InlineAlert. Errors always come before messages.
            alert(r, InlineAlert.ERROR, _result.getErrors(r.getLocale()));
            alert(r, InlineAlert.INFO, _result.getMessages(r.getLocale()));
        }

        List items = _result.getResults();
        // A result with no item list is treated as empty, so both loops below just skip.
        if (items == null)
            items = new java.util.ArrayList();
        if (!_suppressReports) {
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                ResultItem item = (ResultItem)it.next();
                if (!item.isReport())
                    continue;
                if (!_suppressReportTitles && item.getName() != null)
                    r.iappend("<h4>" + escape(r.getLocalizedString(item.getName())) + "</h4>\n");
                // The whole report value is escaped inside a pre element, so its line breaks and
                // spacing show as they are.
                r.iappend("<pre class='report'>" + escape(item.getValue()) + "</pre>\n");
            }
        }

        if (!_suppressResultTable) {
            boolean any = false;
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                ResultItem item = (ResultItem)it.next();
                // Errors, messages, reports and unnamed items never reach the table, even when the
                // alert or report sections are suppressed.
                if (item.isError() || item.isMessage() || item.isReport() || item.getName() == null)
                    continue;
                // The opening tag is written on the first qualifying item, so a result without one
                // gets no empty table or list.
                if (!any) {
                    r.iappend(_useBullets ? "<ul class='resulttable'>\n" :
                              "<table class='resulttable' cellpadding='3'>\n");
                    any = true;
                }
                String name = escape(r.getLocalizedString(item.getName()));
                String value = escape(value(r, item.getValue()));
                if (_useBullets)
                    r.iappend("<li>" + name + ": " + value + "</li>\n");
                else
                    r.iappend("<tr><td>" + name + "</td><td>" + value + "</td></tr>\n");
            }
            if (any)
                r.iappend(_useBullets ? "</ul>\n" : "</table>\n");
        }
        r.iappend("</div>\n");
    }

    /**
     * Lists are joined with ", " recursively, so [1, [2, 3]] gives "1, 2, 3". Messages are
     * localized, and null gives "".
     */
    static String value(Renderer r, Object v)
    {
        if (v instanceof List) {
            StringBuffer b = new StringBuffer();
            for (Iterator it = ((List)v).iterator(); it.hasNext(); ) {
                b.append(value(r, it.next()));
                if (it.hasNext())
                    b.append(", ");
            }
            return b.toString();
        }
        if (v instanceof Message)
            return r.getLocalizedString(v);
        return (v != null) ? v.toString() : "";
    }

    /**
     * Builds one InlineAlert of the given type, with one item per text, and renders it; an empty
     * or null list writes nothing.
     */
    void alert(Renderer r, String type, List texts) throws GarrefenException
    {
        if (texts == null || texts.size() == 0)
            return;
        InlineAlert a = new InlineAlert();
        a.setAlertType(type);
        for (Iterator it = texts.iterator(); it.hasNext(); ) {
            InlineAlert.AlertItem item = new InlineAlert.AlertItem();
            item.setValue(it.next());
            a.add(item);
        }
        a.render(r);
    }
}
