/*
 * Gives form classes a base: a subclass fills _items and _buttons and overrides generate and
 * process, and toHTML renders them as one HTML form whose buttons post a command. Field choices
 * come from session queries, either sorted names or an indented tree of controlled organizations.
 * The edited object travels between requests as XML in an HTTP session attribute.
 * staticGetEditObject, called directly or through staticCreateEditObject, must run first, because
 * it records the attribute name that updateEditObject, saveEditObject and saveAsOrRenameEditObject
 * later write or clear. Each Item subclass renders itself through toRow and toHTML, translating
 * text keys and escaping values.
 */
package com.garrefen.ui;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The older form API: a form class builds a list of items (fields) and
 * a list of buttons in generate(), and handles a post in process(), which
 * returns the URL to go to next (or null to show the form again). The
 * posted command is the "command" parameter. An object being edited is
 * kept in the HTTP session between the requests of an edit.
 */
public class EditForm
{
    /**
     * Request parameter carrying the command of the pressed button.
     */
    public static final String PARAM_COMMAND = "command";

    String _title;
    String _message;
    String _error;
    String _type;
    String _postURL;
    String _cancelURL;
    /**
     * Rendering skips any entry here that is not an Item, so the lists may hold other objects
     * without breaking toHTML.
     */
    List _items = new ArrayList();
    List _buttons = new ArrayList();
    /**
     * Set only by staticGetEditObject; while it is null, updateEditObject writes nothing and the
     * save methods leave the session attribute in place.
     */
    String _editAttribute;

    public EditForm()
    {
    }

    /**
     * Handles a post; returns the next URL, or null to show the form.
     */
    public String process(HttpSession httpsession, HttpServletRequest req, Session session)
        throws GarrefenException
    {
        // The default does nothing and returns null, which means the form is shown again.
        return null;
    }

    /**
     * Builds the items and buttons.
     */
    public void generate(HttpSession httpsession, HttpServletRequest req, Session session)
        throws GarrefenException
    {
    }

    /**
     * A null list is replaced with an empty one, so toHTML can always iterate without a null
     * check; the same holds for setButtons.
     */
    public void setItems(ArrayList items) { _items = (items != null) ? items : new ArrayList(); }
    public void setButtons(ArrayList buttons) { _buttons = (buttons != null) ? buttons : new ArrayList(); }
    public void setTitle(String s) { _title = s; }
    public void setMessage(String s) { _message = s; }
    public void setError(String s) { _error = s; }
    public String getType() { return _type; }
    public void setType(String s) { _type = s; }
    public void setPostURL(String s) { _postURL = s; }
    public String getCancelURL() { return _cancelURL; }
    public void setCancelURL(String s) { _cancelURL = s; }

    /**
     * The trimmed parameter; null when missing or empty.
     */
    public String getParameter(HttpServletRequest req, String name)
    {
        // Example: "  abc " gives "abc", while "   " and a missing parameter both give null, so
        // callers need only one null check.
        String v = req.getParameter(name);
        if (v != null) {
            v = v.trim();
            if (v.length() == 0)
                v = null;
        }
        return v;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Choices for the fields
    //
    //////////////////////////////////////////////////////////////////////

    static String[] getNames(Session session, Type type) throws GarrefenException
    {
        // A null result gives an empty array. The names are sorted case-insensitively, so "admin"
        // comes before "Backup", whatever order the repository lists them in.
        RepositoryResult rr = session.listObjects(type);
        List names = new ArrayList();
        for (int i = 0; rr != null && i < rr.getRowCount(); i++)
            names.add(rr.getName(i));
        String[] a = (String[])names.toArray(new String[names.size()]);
        Arrays.sort(a, String.CASE_INSENSITIVE_ORDER);
        return a;
    }

    public String[] getRoles(Session session) throws GarrefenException
    {
        return getNames(session, Type.ROLE);
    }

    public String[] getAdminRoles(Session session) throws GarrefenException
    {
        return getNames(session, Type.ADMIN_ROLE);
    }

    public String[] getCapabilities(Session session) throws GarrefenException
    {
        return getNames(session, Type.ADMIN_GROUP);
    }

    public String[] getResources(Session session) throws GarrefenException
    {
        return getNames(session, Type.RESOURCE);
    }

    public String[] getApplications(Session session) throws GarrefenException
    {
        return getNames(session, Type.APPLICATION);
    }

    public List getOrganizations(Session session) throws GarrefenException
    {
        // Copies into an ArrayList because the list from Arrays.asList has a fixed size, and
        // callers may want to add to or remove from it.
        return new ArrayList(Arrays.asList(getNames(session, Type.OBJECT_GROUP)));
    }

    /**
     * The organizations the user controls, each under its parent, indented
     * two spaces a level.
     */
    public ArrayList getIndentedOrgList(Session session) throws GarrefenException
    {
        ArrayList list = new ArrayList();
        // Each top group starts at no indent; its descendants are found by addOrg, so a null array
        // gives an empty list.
        ObjectGroup[] top = session.getTopControlledObjectGroups(session.getSubject());
        if (top != null) {
            for (int i = 0; i < top.length; i++)
                addOrg(session, top[i], "", list);
        }
        return list;
    }

    private void addOrg(Session session, ObjectGroup og, String indent, ArrayList list)
        throws GarrefenException
    {
        // Stops adding once the list holds more than 10000 entries, which bounds the recursion on
        // a very large or cyclic group tree.
        if (og == null || list.size() > 10000)
            return;
        list.add(indent + og.getName());
        // For every group added, all object groups are listed and read again, so the cost grows
        // with the number of groups times the depth of the tree.
        RepositoryResult rr = session.listObjects(Type.OBJECT_GROUP);
        for (int i = 0; rr != null && i < rr.getRowCount(); i++) {
            PersistentObject po = session.getObject(Type.OBJECT_GROUP, rr.getId(i));
            if (po instanceof ObjectGroup && po != og) {
                ObjectGroup[] parents = po.getMemberObjectGroups();
                // A group counts as a child only when its first member group has og's name.
                // Example: with top group "Top" and group "A" whose first parent is "Top", the
                // list becomes "Top", "  A"; a group whose "Top" membership is second is skipped.
                if (parents != null && parents.length > 0 && og.getName().equals(parents[0].getName()))
                    addOrg(session, (ObjectGroup)po, indent + "  ", list);
            }
        }
    }

    /**
     * The ids and names of the task definitions.
     */
    public ListResult getDefinitionNames(Session session) throws GarrefenException
    {
        // The ids and names are added side by side in the repository's order, unsorted, so index i
        // of one list matches index i of the other.
        RepositoryResult rr = session.listObjects(Type.TASK_DEFINITION);
        ListResult lr = new ListResult();
        for (int i = 0; rr != null && i < rr.getRowCount(); i++) {
            lr._ids.add(rr.getId(i));
            lr._names.add(rr.getName(i));
        }
        return lr;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // The object being edited
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * The object kept under the attribute; else the object named by the
     * id parameter, checked out; else a new object of the type. It is
     * kept under the attribute as XML (the tree pages read it so).
     */
    public PersistentObject staticCreateEditObject(HttpSession httpsession, HttpServletRequest req,
                                                   Session session, Type type,
                                                   String attribute, String idParameter)
        throws GarrefenException
    {
        // A stored object always wins, so on later requests of the same edit the id parameter is
        // ignored and no second checkout happens.
        PersistentObject obj = staticGetEditObject(httpsession, session, type, attribute);
        if (obj == null) {
            String id = (idParameter != null) ? req.getParameter(idParameter) : null;
            // An id parameter that is present but empty falls through to creating a new object,
            // the same as a missing one.
            if (id != null && id.length() > 0)
                obj = session.checkoutObject(type, id);
            else
                obj = PersistentObject.create(type);
            // The object is stored only when it is first made or checked out; edits on later
            // requests reach the session only through updateEditObject.
            if (obj != null)
                httpsession.setAttribute(attribute, obj.toXml());
        }
        return obj;
    }

    public PersistentObject staticGetEditObject(HttpSession httpsession, Session session,
                                                Type type, String attribute)
        throws GarrefenException
    {
        // Recording the attribute here is what lets the update and save methods find the session
        // entry later, so this must run before them on the same form instance.
        _editAttribute = attribute;
        String xml = (String)httpsession.getAttribute(attribute);
        // Each call parses the stored XML into a fresh object, so changes to a returned object are
        // lost unless updateEditObject stores them again.
        return (xml != null) ? PersistentObject.create(xml) : null;
    }

    /**
     * Forgets the kept object, unlocking it when it was checked out.
     */
    public void staticReleaseEditObject(HttpSession httpsession, Session session, String attribute)
        throws GarrefenException
    {
        String xml = (String)httpsession.getAttribute(attribute);
        PersistentObject obj = (xml != null) ? PersistentObject.create(xml) : null;
        // The attribute is removed before unlocking, so even if the unlock throws, the next
        // request no longer finds the old object.
        httpsession.removeAttribute(attribute);
        // A new object has no id and was never checked out, so there is nothing to unlock.
        if (obj != null && obj.getId() != null)
            session.unlockObject(obj.getType(), obj.getId());
    }

    /**
     * Keeps the edited state of the object for the next request.
     */
    public void updateEditObject(HttpSession httpsession, Session session, String command,
                                 Policy obj)
    {
        if (_editAttribute != null)
            httpsession.setAttribute(_editAttribute, obj.toXml());
    }

    /**
     * Stores the object (created when new) and ends the edit.
     */
    public void saveEditObject(HttpSession httpsession, Session session, String command,
                               Policy obj)
        throws GarrefenException
    {
        // A null id means the object was created on this edit rather than checked out, so it is
        // created instead of checked in.
        if (obj.getId() == null)
            session.createObject(obj);
        else
            session.checkinObject(obj);
        // Clearing the attribute ends the edit, so the next staticCreateEditObject call starts
        // fresh from the id parameter.
        if (_editAttribute != null)
            httpsession.removeAttribute(_editAttribute);
    }

    /**
     * "Rename" renames the stored object; "Save As" stores a copy under
     * the new name and releases the original.
     */
    public void saveAsOrRenameEditObject(HttpSession httpsession, Session session, String command,
                                         Policy obj, String newName)
        throws GarrefenException
    {
        // The command is compared ignoring case. "Rename" on an object that has no id yet falls to
        // the copy branch and simply creates it under the new name.
        if ("Rename".equalsIgnoreCase(command) && obj.getId() != null) {
            // Checking in first stores the pending edits and releases the lock before the rename,
            // which goes by id.
            session.checkinObject(obj);
            session.renameObject(obj.getType(), obj.getId(), newName);
        }
        else {
            // The original is only unlocked, not saved, so its edits go into the copy alone and
            // the original keeps its stored state.
            if (obj.getId() != null)
                session.unlockObject(obj.getType(), obj.getId());
            session.createObject(obj.cloneAs(newName));
        }
        if (_editAttribute != null)
            httpsession.removeAttribute(_editAttribute);
    }

    /**
     * A new object belongs to the organizations the user controls: the top
     * ones only, or all of them.
     */
    public void setInitialMemberObjectGroups(Session session, Policy obj, boolean topOnly)
        throws GarrefenException
    {
        // topOnly picks the top controlled groups; otherwise every controlled group of the subject
        // is used.
        ObjectGroup[] groups = topOnly ?
            session.getTopControlledObjectGroups(session.getSubject()) :
            session.getControlledObjectGroups(session.getSubject(), null);
        // A null or empty result leaves the object's existing member groups unchanged.
        if (groups != null && groups.length > 0)
            obj.setMemberObjectGroups(groups);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Rendering
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * The form as an HTML form posting back to the post URL.
     */
    public String toHTML(Locale locale)
    {
        StringBuffer b = new StringBuffer();
        b.append("<form method='post'");
        // A null post URL gives an empty action rather than no action attribute at all.
        attr(b, "action", _postURL != null ? _postURL : "");
        b.append(">\n");
        // Title, error and message are each text keys passed through the catalog, then escaped;
        // any that is null is left out.
        if (_title != null)
            b.append("<h1 class='title'>").append(esc(text(locale, _title))).append("</h1>\n");
        if (_error != null)
            b.append("<ul class='errors'><li>").append(esc(text(locale, _error))).append("</li></ul>\n");
        if (_message != null)
            b.append("<ul class='messages'><li>").append(esc(text(locale, _message))).append("</li></ul>\n");
        b.append("<table class='editform' cellpadding='4'>\n");
        // Items go in table rows in list order, while buttons below use only toHTML and get one
        // space after each.
        for (Iterator it = _items.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Item)
                ((Item)o).toRow(b, locale);
        }
        b.append("</table>\n<div class='buttonrow'>");
        for (Iterator it = _buttons.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Item) {
                ((Item)o).toHTML(b, locale);
                b.append(" ");
            }
        }
        // The hidden field with this id is where Text fields that submit on Enter, and ActionRadio
        // buttons, write their command before they submit the form.
        b.append("</div>\n<input type='hidden' name='command' value='' id='editform_command'>\n");
        b.append("</form>\n");
        return b.toString();
    }

    /**
     * A null key gives an empty string, so callers may pass optional labels. Otherwise the key
     * goes to the catalog for the locale and is also passed as the last argument.
     */
    static String text(Locale locale, String key)
    {
        if (key == null)
            return "";
        return Catalog.format(locale, key, null, key);
    }

    static String esc(Object o)
    {
        return com.garrefen.ui.util.html.Component.escape(o);
    }

    /**
     * A null value leaves out the whole attribute, name included; other values are escaped and
     * wrapped in single quotes.
     */
    static void attr(StringBuffer b, String name, Object value)
    {
        if (value != null)
            b.append(' ').append(name).append("='").append(esc(value)).append("'");
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Items
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * A field of the form: a label and the HTML of the field.
     */
    public static class Item
    {
        protected String _label;
        protected String _name;
        protected String _value;
        protected boolean _noWrap;
        protected boolean _required;

        public void setNoWrap(boolean b) { _noWrap = b; }
        public void setRequired(boolean b) { _required = b; }

        /**
         * Builds a two-cell row: the label cell, with an asterisk when the item is required, and
         * the field cell, filled by the subclass's toHTML.
         */
        void toRow(StringBuffer b, Locale locale)
        {
            b.append("<tr><td class='formlabel'");
            if (_noWrap)
                b.append(" style='white-space:nowrap'");
            b.append(">");
            if (_label != null)
                b.append(esc(text(locale, _label)));
            if (_required)
                b.append(" <span class='required'>*</span>");
            b.append("</td><td class='formfield'>");
            toHTML(b, locale);
            b.append("</td></tr>\n");
        }

        /**
         * The base item shows its value as translated, escaped text, which is how a Label renders.
         */
        void toHTML(StringBuffer b, Locale locale)
        {
            if (_value != null)
                b.append(esc(text(locale, _value)));
        }
    }

    /**
     * Ids and names listed in the same order.
     */
    public static class ListResult
    {
        /**
         * The two lists are filled in step, so an id and its name share an index.
         */
        List _ids = new ArrayList();
        List _names = new ArrayList();

        public Object[] getIDs() { return _ids.toArray(); }
        public Object[] getNames() { return _names.toArray(); }
    }

    /**
     * A button posting its command; with a name it also posts name=value.
     */
    public static class Button extends Item
    {
        String _command;

        public Button(String label, String command)
        {
            _label = label;
            _command = command;
        }

        public Button(String name, String label, String command)
        {
            this(label, command);
            _name = name;
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            // Every button posts under the name "command" with its command as the value, so
            // process can tell which button was pressed.
            b.append("<button type='submit' name='command'");
            attr(b, "value", _command);
            b.append(">").append(esc(text(locale, _label))).append("</button>");
        }
    }

    public static class Label extends Item
    {
        public Label(String label, String value)
        {
            _label = label;
            _value = value;
        }
    }

    public static class Hidden extends Item
    {
        public Hidden(String name, String value)
        {
            _name = name;
            _value = value;
        }

        /**
         * Overrides toRow so that a hidden field adds no visible table row, only the input element
         * itself.
         */
        void toRow(StringBuffer b, Locale locale)
        {
            toHTML(b, locale);
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            b.append("<input type='hidden'");
            attr(b, "name", _name);
            // A null value is posted as an empty string rather than leaving out the value
            // attribute.
            attr(b, "value", _value != null ? _value : "");
            b.append(">\n");
        }
    }

    public static class Text extends Item
    {
        int _size;
        int _maxLength;
        String _submitOnEnter;

        public Text(String label, String name, String value, int size, int maxLength)
        {
            _label = label;
            _name = name;
            _value = value;
            _size = size;
            _maxLength = maxLength;
        }

        /**
         * Enter in the field submits the form with this command.
         */
        public void setSubmitOnEnter(String command) { _submitOnEnter = command; }

        void toHTML(StringBuffer b, Locale locale)
        {
            b.append("<input type='text'");
            attr(b, "name", _name);
            attr(b, "value", _value);
            // A size or maximum length of zero or less leaves that attribute out.
            if (_size > 0)
                attr(b, "size", Integer.toString(_size));
            if (_maxLength > 0)
                attr(b, "maxlength", Integer.toString(_maxLength));
            if (_required)
                b.append(" required");
            // On Enter (key code 13) the script puts the command into the hidden command field and
            // submits the form. Single quotes in the command get a backslash so they cannot end
            // the script string, and attr then escapes the whole script for HTML.
            if (_submitOnEnter != null)
                attr(b, "onkeydown", "if(event.keyCode==13){document.getElementById('editform_command').value='"
                     + _submitOnEnter.replace("'", "\\'") + "';this.form.submit();return false;}");
            b.append(">");
        }
    }

    public static class TextArea extends Item
    {
        int _rows;
        int _columns;

        public TextArea(String label, String name, String value, int rows, int columns)
        {
            _label = label;
            _name = name;
            _value = value;
            _rows = rows;
            _columns = columns;
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            b.append("<textarea");
            attr(b, "name", _name);
            // Rows and columns are always written, even when zero.
            attr(b, "rows", Integer.toString(_rows));
            attr(b, "cols", Integer.toString(_columns));
            b.append(">").append(esc(_value)).append("</textarea>");
        }
    }

    /**
     * A drop-down of values, shown by their labels when given.
     */
    public static class Select extends Item
    {
        Object[] _values;
        Object[] _labels;

        public Select(String label, String name, String value, Object[] values)
        {
            this(label, name, value, values, null);
        }

        public Select(String label, String name, String value, Object[] values, Object[] labels)
        {
            _label = label;
            _name = name;
            _value = value;
            // A null values array becomes empty, so toHTML renders a select with no options.
            _values = (values != null) ? values : new Object[0];
            _labels = labels;
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            b.append("<select");
            attr(b, "name", _name);
            b.append(">");
            for (int i = 0; i < _values.length; i++) {
                String v = String.valueOf(_values[i]);
                b.append("<option");
                attr(b, "value", v);
                // The current value is compared as a string, so a numeric value 3 selects an
                // option whose string form is "3".
                if (v.equals(_value))
                    b.append(" selected");
                b.append(">");
                // A given label is translated; a missing or null one falls back to the raw value,
                // untranslated. Example: values {1, 2} with labels {"One"} show "One" and "2".
                Object l = (_labels != null && i < _labels.length && _labels[i] != null) ? text(locale, String.valueOf(_labels[i])) : _values[i];
                b.append(esc(l)).append("</option>");
            }
            b.append("</select>");
        }
    }

    /**
     * A check box posting its value under its name when checked.
     */
    public static class Checkbox extends Item
    {
        boolean _checked;

        public Checkbox(String label, String name, String value, boolean checked)
        {
            _label = label;
            _name = name;
            _value = value;
            _checked = checked;
        }

        public Checkbox(String label, String name, String value, Boolean checked)
        {
            // A null Boolean counts as unchecked.
            this(label, name, value, checked != null && checked.booleanValue());
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            b.append("<input type='checkbox'");
            attr(b, "name", _name);
            // With no value, a checked box posts "true".
            attr(b, "value", _value != null ? _value : "true");
            if (_checked)
                b.append(" checked");
            b.append(">");
        }
    }

    /**
     * A check box with its label on its right.
     */
    public static class LeftCheckbox extends Checkbox
    {
        public LeftCheckbox(String label, String name, String value, boolean checked)
        {
            super(label, name, value, checked);
        }

        void toRow(StringBuffer b, Locale locale)
        {
            // The label cell is left empty and the label text goes after the box in the field
            // cell.
            b.append("<tr><td></td><td class='formfield'>");
            toHTML(b, locale);
            b.append(" ").append(esc(text(locale, _label))).append("</td></tr>\n");
        }
    }

    /**
     * Radio buttons; each label is also the value posted.
     */
    public static class Radio extends Item
    {
        String[] _labels;
        String[] _values;
        boolean[] _checked;

        public Radio(String label, String name, String[] labels)
        {
            _label = label;
            _name = name;
            _labels = (labels != null) ? labels : new String[0];
            // The values share the labels array, so each radio posts its untranslated label while
            // it shows the translated one.
            _values = _labels;
            _checked = new boolean[_labels.length];
        }

        public void setChecked(int index, boolean b)
        {
            // An index outside the buttons is ignored rather than throwing.
            if (index >= 0 && index < _checked.length)
                _checked[index] = b;
        }

        String getOnClick(int index)
        {
            // Returning null makes attr leave out the onclick attribute, so plain radios do not
            // submit.
            return null;
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            for (int i = 0; i < _labels.length; i++) {
                b.append("<label><input type='radio'");
                attr(b, "name", _name);
                attr(b, "value", _values[i]);
                if (_checked[i])
                    b.append(" checked");
                // ActionRadio overrides getOnClick, which is what makes its buttons submit.
                attr(b, "onclick", getOnClick(i));
                b.append("> ").append(esc(text(locale, _labels[i]))).append("</label> ");
            }
        }
    }

    /**
     * Radio buttons that resubmit the form when one is picked, with the
     * action as the command (one action for all, or one per button; an
     * array of actions are also the values posted).
     */
    public static class ActionRadio extends Radio
    {
        String[] _actions;

        public ActionRadio(String label, String name, String[] labels, String action)
        {
            super(label, name, labels);
            // The actions array takes its length from the labels, so every button gets the same
            // action.
            _actions = new String[_labels.length];
            Arrays.fill(_actions, action);
        }

        public ActionRadio(String label, String name, String[] labels, String[] values)
        {
            super(label, name, labels);
            // With this constructor every action stays null, so a click sets the command to an
            // empty string and submits.
            _values = (values != null) ? values : _labels;
            _actions = new String[_labels.length];
        }

        String getOnClick(int index)
        {
            String action = _actions[index];
            // Single quotes in the action get a backslash so the script string stays intact.
            return "document.getElementById('editform_command').value='" +
                ((action != null) ? action.replace("'", "\\'") : "") + "';this.form.submit();";
        }
    }

    /**
     * A table with a title, column headings and rows of items.
     */
    public static class FormTable extends Item
    {
        List _columns;
        List _rows = new ArrayList();
        String _alignment;

        public FormTable(String label, String name, ArrayList columns)
        {
            _label = label;
            _name = name;
            _columns = (columns != null) ? columns : new ArrayList();
        }

        public FormTable(String label, String name, String[] columns)
        {
            // A null array gives no columns; the array is copied into a list that can be changed.
            this(label, name, new ArrayList(Arrays.asList(columns != null ? columns : new String[0])));
        }

        public void addRow(ArrayList row)
        {
            if (row != null)
                _rows.add(row);
        }

        public void setAlignment(String s) { _alignment = s; }

        void toHTML(StringBuffer b, Locale locale)
        {
            b.append("<table border='1' cellpadding='3'");
            attr(b, "align", _alignment);
            b.append("><tr>");
            for (Iterator it = _columns.iterator(); it.hasNext(); ) {
                Object c = it.next();
                b.append("<th>");
                // A heading may be an Item, rendered as its field, or anything else, used as a
                // text key and translated.
                if (c instanceof Item)
                    ((Item)c).toHTML(b, locale);
                else
                    b.append(esc(text(locale, String.valueOf(c))));
                b.append("</th>");
            }
            b.append("</tr>\n");
            for (Iterator it = _rows.iterator(); it.hasNext(); ) {
                b.append("<tr>");
                for (Iterator c = ((List)it.next()).iterator(); c.hasNext(); ) {
                    Object cell = c.next();
                    b.append("<td>");
                    // Cells that are Items render as fields; other values are escaped as they are,
                    // untranslated; a null cell gives an empty td.
                    if (cell instanceof Item)
                        ((Item)cell).toHTML(b, locale);
                    else if (cell != null)
                        b.append(esc(cell));
                    b.append("</td>");
                }
                b.append("</tr>\n");
            }
            b.append("</table>");
        }
    }

    /**
     * Picks several of the allowed values (a multiple list box).
     */
    public static class AppletMultiSelect extends Item
    {
        String _availableTitle;
        String[] _allowed = new String[0];
        List _selected = new ArrayList();

        public AppletMultiSelect(String label, String name, String availableTitle)
        {
            _label = label;
            _name = name;
            _availableTitle = availableTitle;
        }

        public void setAllowedValues(String[] values)
        {
            _allowed = (values != null) ? values : new String[0];
        }

        public void setSelectedValues(ArrayList values)
        {
            _selected = (values != null) ? values : new ArrayList();
        }

        /**
         * The values picked in the named multi-select.
         */
        public static String[] getSelectedValues(String name, HttpServletRequest req)
        {
            // Returns null when nothing was picked, since the servlet request has no such
            // parameter then.
            return req.getParameterValues(name);
        }

        void toHTML(StringBuffer b, Locale locale)
        {
            if (_availableTitle != null)
                b.append("<div>").append(esc(text(locale, _availableTitle))).append("</div>");
            b.append("<select multiple size='6'");
            attr(b, "name", _name);
            b.append(">");
            List values = new ArrayList(Arrays.asList(_allowed));
            // Selected values missing from the allowed list are added after it, so they stay
            // visible and selected.
            for (Iterator it = _selected.iterator(); it.hasNext(); ) {
                Object v = it.next();
                if (v != null && !values.contains(v.toString()))
                    values.add(v.toString());
            }
            for (Iterator it = values.iterator(); it.hasNext(); ) {
                String v = (String)it.next();
                b.append("<option");
                attr(b, "value", v);
                // Matching uses equals on the list's elements, so a selection shows only when it
                // holds the same String.
                if (_selected.contains(v))
                    b.append(" selected");
                b.append(">").append(esc(v)).append("</option>");
            }
            b.append("</select>");
        }
    }
}
