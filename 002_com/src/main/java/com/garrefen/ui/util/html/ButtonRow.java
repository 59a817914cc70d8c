package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;

/**
 * A horizontal row of buttons (and an occasional select), optionally
 * under a divider line.
 */
public class ButtonRow extends Container
{
    boolean _divider;

    public ButtonRow()
    {
    }

    public void setDivider(boolean b) { _divider = b; }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_divider)
            r.iappend("<hr>\n");
        r.iappend("<div class='buttonrow'>");
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            ((Component)it.next()).render(r);
            r.append(" ");
        }
        r.append("</div>\n");
    }
}
