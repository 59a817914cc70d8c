/*
 * Renders a multiple list box and carries its selection through one hidden parameter. encode joins
 * the chosen values with SEPARATOR, putting a backslash before each '|' and backslash, and an
 * onchange script builds the same string in the browser whenever the choice changes;
 * parsePostValue reverses it on the next request. The static getPostValue prefers that hidden
 * string and falls back to the list box's own values, and the instance version adds a typed-in
 * other value. hidePostValue writes the same hidden parameter onto a page that has no list box.
 */
package com.garrefen.ui.util.html;

import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Picks several of the allowed values. It is a multiple list box whose
 * choice is also posted, encoded in one string, as the hidden parameter
 * "&lt;name&gt;_selected"; getPostValue and parsePostValue read it back.
 * One that allows others has a field "&lt;name&gt;_other" to name one
 * more value.
 */
public class MultiSelect extends Component
{
    public static final String SELECTED_SUFFIX = "_selected";
    public static final String OTHER_SUFFIX = "_other";

    /** Between the values (a value's '|' and backslash get a backslash before them). */
    static final String SEPARATOR = "||sEP||";

    String _availableTitle;
    String _selectedTitle;
    boolean _allowOthers;
    boolean _ordered;

    public MultiSelect()
    {
    }

    public MultiSelect(String title, String name, String availableTitle, String selectedTitle)
    {
        _title = title;
        _name = name;
        _availableTitle = availableTitle;
        _selectedTitle = selectedTitle;
    }

    public void setAvailableTitle(String s) { _availableTitle = s; }
    public void setSelectedTitle(String s) { _selectedTitle = s; }
    public void setAllowOthers(boolean b) { _allowOthers = b; }

    /**
     * An ordered selection keeps the order values were added in.
     */
    public void setOrdered(boolean b) { _ordered = b; }

    public void addSelectedValues(List l)
    {
        if (l == null)
            return;
        // Works on a new list of strings built from the current value, so entries compare as
        // strings; new values go at the end and duplicates are skipped, so adding ["b","a"] to
        // ["a"] gives ["a","b"].
        List sel = getSelected();
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o != null && !sel.contains(o.toString()))
                sel.add(o.toString());
        }
        _value = sel;
    }

    List getSelected()
    {
        List l = new ArrayList();
        for (Iterator it = toList(_value).iterator(); it.hasNext(); )
            l.add(String.valueOf(it.next()));
        return l;
    }

    public Object getPostValue(RequestState state)
    {
        Object v = getPostValue(state, _name);
        // The other field is read only when others are allowed; it is trimmed and added only when
        // it is not blank and not already chosen, so "  x " with ["x"] selected leaves ["x"].
        String other = _allowOthers ? state.getParameter(_name + OTHER_SUFFIX) : null;
        if (other != null && other.trim().length() > 0) {
            List l = (v != null) ? (List)v : new ArrayList();
            if (!l.contains(other.trim()))
                l.add(other.trim());
            v = l;
        }
        return v;
    }

    /**
     * The values posted for the named multi-select, or null when the
     * request does not carry it.
     */
    public static Object getPostValue(RequestState state, String name)
    {
        String encoded = state.getParameter(name + SELECTED_SUFFIX);
        // With no hidden string the list box's repeated parameter is used; null means neither was
        // posted.
        if (encoded == null) {
            String[] values = state.getParameterValues(name);
            if (values == null)
                return null;
            List l = new ArrayList();
            for (int i = 0; i < values.length; i++)
                l.add(values[i]);
            return l;
        }
        return parsePostValue(encoded);
    }

    /**
     * Keeps a selection on a page that does not show the multi-select.
     */
    public static void hidePostValue(List values, String name, HtmlPage page)
    {
        page.add(new Hidden(name + SELECTED_SUFFIX, encode(values)));
    }

    /**
     * Decodes the posted selection; null stays null.
     */
    public static List parsePostValue(String s)
    {
        if (s == null)
            return null;
        List l = new ArrayList();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash makes the next character literal, so an escaped '|' can never start a
            // separator; a backslash at the very end is kept as an ordinary character.
            if (c == '\\' && i + 1 < s.length())
                b.append(s.charAt(++i));
            else if (s.startsWith(SEPARATOR, i)) {
                l.add(b.toString());
                b.setLength(0);
                i += SEPARATOR.length() - 1;
            }
            else
                b.append(c);
        }
        // Adds the last value, so "a||sEP||" gives ["a",""], while an empty string gives an empty
        // list.
        if (b.length() > 0 || s.length() > 0)
            l.add(b.toString());
        return l;
    }

    static String encode(List values)
    {
        StringBuffer b = new StringBuffer();
        if (values != null) {
            for (Iterator it = values.iterator(); it.hasNext(); ) {
                String v = String.valueOf(it.next());
                for (int i = 0; i < v.length(); i++) {
                    char c = v.charAt(i);
                    // Because every '|' inside a value is escaped, an unescaped separator can
                    // appear only between values: ["a|b","c"] encodes as a\|b||sEP||c and parses
                    // back to the same two values.
                    if (c == '|' || c == '\\')
                        b.append('\\');
                    b.append(c);
                }
                if (it.hasNext())
                    b.append(SEPARATOR);
            }
        }
        return b.toString();
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        List selected = getSelected();
        // Copies the allowed values and adds any selected value that is not among them, using the
        // value itself as its label, so a choice typed into the other field still shows as an
        // option.
        List values = (_allowedValues != null) ? new ArrayList(_allowedValues) : new ArrayList();
        List labels = new ArrayList();
        for (int i = 0; i < values.size(); i++)
            labels.add(getValueLabel(r, i));
        for (Iterator it = selected.iterator(); it.hasNext(); ) {
            Object v = it.next();
            if (!values.contains(v)) {
                values.add(v);
                labels.add(v);
            }
        }
        String hiddenName = _name + SELECTED_SUFFIX;
        if (_availableTitle != null || _selectedTitle != null) {
            r.append("<div class='multiselecttitle'>");
            // Only one title is written: the available title if set, otherwise the selected title.
            r.append(escape(r.getLocalizedString(_availableTitle != null ? _availableTitle : _selectedTitle)));
            r.append("</div>");
        }
        r.append("<select multiple size='");
        // Shows between 2 and 10 rows: one value gives 2 and fifteen values give 10.
        r.append(Math.min(Math.max(values.size(), 2), 10));
        r.append("'");
        attr(r, "name", _name);
        if (_readOnly || _disabled)
            r.append(" disabled");
        // keep the encoded selection in step with the list box
        StringBuffer js = new StringBuffer();
        js.append("var s=[];for(var i=0;i<this.options.length;i++){if(this.options[i].selected)");
        // The script escapes backslash and pipe in each selected option value the same way encode
        // does and joins the results with SEPARATOR, so parsePostValue reads the hidden field the
        // same way whether the server or the browser wrote it.
        js.append("s.push(this.options[i].value.replace(/\\\\/g,'\\\\\\\\').replace(/\\|/g,'\\\\|'));}");
        js.append("this.form.elements['" + hiddenName + "'].value=s.join('" + SEPARATOR + "');");
        if (getSubmitScript() != null)
            js.append(getSubmitScript());
        attr(r, "onchange", js.toString());
        r.append(">");
        for (int i = 0; i < values.size(); i++) {
            String v = String.valueOf(values.get(i));
            r.append("<option");
            attr(r, "value", v);
            if (selected.contains(v))
                r.append(" selected");
            r.append(">");
            r.append(escape(labels.get(i)));
            r.append("</option>");
        }
        r.append("</select>");
        // Written with the server-side selection, so the request carries the selection even if the
        // script never runs.
        Hidden.write(r, hiddenName, encode(selected));
        if (_allowOthers) {
            r.append("<input type='text'");
            attr(r, "name", _name + OTHER_SUFFIX);
            r.append(">");
        }
    }
}
