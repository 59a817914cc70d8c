/*
 * Lays out the children as a two-column table of label and field. Hidden children are written
 * where they fall, without a row of their own. A child that is not titled spans both columns. The
 * open flag tracks whether the last row's cell is still unclosed, so that a following no-new-row
 * button can join it. The separate button list is rendered last, in one spanning row.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fields of a form, one row each: the field's title (with a mark
 * when required, and its help) beside the field. A button marked "no
 * new row" joins the row before it. Buttons added with addButton come
 * in a row under the fields.
 */
public class EditForm extends Container
{
    /**
     * Buttons kept apart from the children and written after every field row.
     */
    List _buttons = new ArrayList();
    boolean _noAlternatingRowColors;

    public EditForm()
    {
    }

    public void addButton(Button b)
    {
        if (b != null)
            _buttons.add(b);
    }

    public void setNoAlternatingRowColors(boolean b) { _noAlternatingRowColors = b; }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<table class='editform' cellpadding='4'>\n");
        r.incIndent();
        int row = 0;
        boolean open = false;
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            // Every child is cast to Component, so any other object in the list throws a
            // ClassCastException.
            Component c = (Component)it.next();
            // Hidden fields go inside the open cell or before the first row, and they do not
            // advance the row count.
            if (c instanceof Hidden) {
                c.render(r);
                continue;
            }
            // Joining needs a row to be open, so a no-new-row button that comes first starts its
            // own row.
            boolean join = open && (c instanceof Button) && ((Button)c).isNoNewRow();
            if (join) {
                r.append(" ");
                c.render(r);
                continue;
            }
            if (open)
                r.append("</td></tr>\n");
            // The class alternates by the number of rows started: 0 gives "formrow", 1 gives
            // "formrow alt", and 2 gives "formrow" again. Joined buttons and hidden fields do not
            // count.
            String cls = (_noAlternatingRowColors || row % 2 == 0) ? "formrow" : "formrow alt";
            r.iappend("<tr class='" + cls + "'>");
            if (c.isTitled()) {
                r.append("<td class='formlabel'>");
                r.addHelp(c.getHelp(), null);
                if (c.getTitle() != null)
                    r.append(escape(r.getLocalizedString(c.getTitle())));
                if (c.isRequired())
                    r.append(" <span class='required'>*</span>");
                r.append("</td><td class='formfield'>");
            }
            else
                r.append("<td colspan='2' class='formfield'>");
            c.render(r);
            open = true;
            row++;
        }
        // Closes the last row left open by the loop; with no visible children nothing is written
        // here.
        if (open)
            r.append("</td></tr>\n");
        if (_buttons.size() > 0) {
            r.iappend("<tr><td colspan='2' class='formbuttons'>");
            for (Iterator it = _buttons.iterator(); it.hasNext(); ) {
                ((Button)it.next()).render(r);
                r.append(" ");
            }
            r.append("</td></tr>\n");
        }
        r.decIndent();
        r.iappend("</table>\n");
    }
}
