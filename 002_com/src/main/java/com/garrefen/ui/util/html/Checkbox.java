/*
 * Renders a check box and reads its posted state back as the string "true" or "false". Beside the
 * box, toHTML writes a hidden marker parameter, and getPostValue uses that marker to tell an
 * unticked box from a box that was not on the page. The value field always holds a normalised
 * "true" or "false" string, or null.
 */
package com.garrefen.ui.util.html;

import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

/**
 * A check box. Beside the box a hidden marker is posted, so an unchecked
 * box reads back as "false" instead of missing.
 */
public class Checkbox extends Component
{
    /**
     * Appended to the box name to form the marker parameter, so a box named "active" posts its
     * marker as "active_cb".
     */
    static final String MARKER_SUFFIX = "_cb";

    String _label;

    public Checkbox()
    {
    }

    public void setChecked(boolean b) { _value = b ? "true" : "false"; }
    public boolean isChecked() { return isTrue(_value != null ? _value.toString() : null); }
    public void setLabel(String s) { _label = s; }

    public void setValue(Object o)
    {
        // Any value is normalised through isTrue, so "ON" stores "true" and "no" stores "false";
        // null stays null, which isChecked reads as unchecked.
        _value = (o != null) ? Boolean.toString(isTrue(o.toString())) : null;
    }

    /**
     * True for "true", "on", "yes" or "1" in any case.
     */
    public static boolean isTrue(String s)
    {
        return s != null && ("true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) ||
                             "yes".equalsIgnoreCase(s) || "1".equals(s));
    }

    public Object getPostValue(RequestState state)
    {
        if (_name == null)
            return null;
        String v = state.getParameter(_name);
        if (v != null)
            return Boolean.toString(isTrue(v));
        // The box parameter is missing but the marker is present, so the box was shown and left
        // unticked.
        if (state.getParameter(_name + MARKER_SUFFIX) != null)
            return "false";
        return null;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<input type='checkbox' value='true'");
        attr(r, "name", _name);
        if (isChecked())
            r.append(" checked");
        if (_readOnly || _disabled)
            r.append(" disabled");
        attr(r, "onclick", getSubmitScript());
        r.append(">");
        // Disabled inputs are not submitted, but this marker is not disabled, so a disabled box
        // reads back as "false".
        Hidden.write(r, _name + MARKER_SUFFIX, "1");
        if (_label != null) {
            r.append(" ");
            r.append(escape(r.getLocalizedString(_label)));
        }
    }
}
