/*
 * Renders a boxed notice as a div whose CSS class carries the alert type: an optional bold header,
 * then the component's own value on a line of its own, then one nested div for each added item.
 * Headers and values are localized through the renderer and escaped before they are written.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A boxed notice (error, warning or information) with a header, a value
 * and further items.
 */
public class InlineAlert extends Component
{
    public static final String ERROR = "error";
    public static final String WARNING = "warning";
    public static final String INFO = "info";

    /**
     * One entry of an alert.
     */
    public static class AlertItem
    {
        String _header;
        Object _value;

        public AlertItem()
        {
        }

        public void setHeader(String s) { _header = s; }
        public void setValue(Object o) { _value = o; }
    }

    /**
     * Defaults to INFO. setAlertType takes any string, which reaches the output only as part of
     * the escaped class name, so "warning" gives class 'alert alert-warning'.
     */
    String _alertType = INFO;
    String _header;
    List _items = new ArrayList();

    public InlineAlert()
    {
    }

    public void setAlertType(String s) { _alertType = s; }
    public void setHeader(String s) { _header = s; }

    public void add(AlertItem item)
    {
        // Null items are dropped, so the render loop can cast each entry and read its fields
        // without a null check.
        if (item != null)
            _items.add(item);
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<div class='alert alert-" + escape(_alertType) + "'>\n");
        if (_header != null)
            r.iappend("<b>" + escape(r.getLocalizedString(_header)) + "</b><br>\n");
        if (_value != null)
            r.iappend(escape(r.getLocalizedString(_value)) + "<br>\n");
        for (Iterator it = _items.iterator(); it.hasNext(); ) {
            AlertItem item = (AlertItem)it.next();
            r.iappend("<div class='alertitem'>");
            if (item._header != null)
                r.append("<b>" + escape(r.getLocalizedString(item._header)) + "</b> ");
            if (item._value != null)
                r.append(escape(r.getLocalizedString(item._value)));
            r.append("</div>\n");
        }
        r.iappend("</div>\n");
    }
}
