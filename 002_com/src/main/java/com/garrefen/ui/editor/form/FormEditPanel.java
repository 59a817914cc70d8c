/*
 * Edits a Form, which may be wrapped in a Configuration, across four tabs: Main, Includes,
 * Properties and an editable XML view for which this panel is the source. init builds every tab
 * from _form. setXmlObject calls init again when the XML view supplies a new object, so the tab
 * widgets are recreated rather than updated. commit runs in a fixed order: the XML tab first, then
 * Main, then properties and includes are written back into the form. MainForm rebuilds itself
 * whenever its FieldDisplayPanel fires an action, committing pending edits first so the rebuilt
 * fields show them.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Configuration;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Panel used to edit a Form from the Designer.
 */
public class FormEditPanel
    extends JPanel
    implements XmlObjectTab.Source {
    
    //////////////////////////////
    //
    // Statics
    //
    //////////////////////////////

    public static final String code_id = "$Id: FormEditPanel.java,v 1.7 2008/11/05 21:57:04 builder Exp $";

    //////////////////////////////
    //
    // Locals
    //
    //////////////////////////////

    transient FormModule _module;
    /**
     * When _config is set, the configuration is what is being edited and _form is its extension.
     * When _config is null, _form is edited on its own.
     */
    transient Configuration _config;
    transient Form _form;

    JTabbedPane _tabs;
    MainForm _main;
    IncludeTable _includes;
    PropertiesPanel _properties;
    XmlObjectTab _xml;

    //////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////

    public FormEditPanel(FormModule module, Configuration config) {

        _module = module;

        _config = config;
        // The extension is cast to Form, so a configuration whose extension is of another type
        // fails here.
        _form = (_config != null) ? (Form)_config.getExtension() : null;

        init();
    }

    public FormEditPanel(FormModule module, Form form) {

        _module = module;
        _form = form;

        init();
    }

    private void init() {

        setLayout(new BorderLayout());
        // removeAll lets init run a second time from setXmlObject without stacking a second set of
        // tabs.
        removeAll();

        //
        // Tabbed Pane
        //

        _tabs = new JTabbedPane();
        add(_tabs, BorderLayout.CENTER);

        //
        // Main
        //

        _main = new MainForm();
        _tabs.add(_main, "Main");

        // The includes table is built from the current form, and commit later reads its includes
        // back from it.
        _includes = new IncludeTable(_module, _form);
        _tabs.add(_includes, "Includes");

        //
        // Properties
        //

        _properties = new PropertiesPanel(_module, null, null);
        _tabs.add(_properties, "Properties");
        if (_form != null) {
            List props = _form.getProperties();
            // A missing properties list is replaced with an empty list, which is stored on the
            // form before the same list is handed to the panel.
            if (props == null) {
                props = new ArrayList();
                _form.setProperties(props);
            }
            _properties.setObject(props);
        }

        //
        // XML View
        //

        _xml = new XmlObjectTab(_module.getEnvironment(),
                                this,
                                true); // editable
        _tabs.add(_xml, "XML");
    }

    //////////////////////////////
    //
    // Methods
    //
    //////////////////////////////

    public void commit() throws ValidationException {

        // Some field changes are anticipated and handled automatically.
        // (ie - changes to the field type might change the layout)
        // But if changes are made in the XML view, they might not be
        // accounted for, so commit those first.
        _xml.commit();

        // Main commits name, help catalog, base context, options, title and subtitle, and then the
        // field display.
        _main.commit();

        _properties.commit();
        if (_form != null) {
            // Properties and includes are written back only when there is a form to receive them.
            _form.setProperties(_properties.getObject());
            _form.setIncludes(_includes.getIncludes());
        }
    }

    ////////////////////////
    //
    // Implementation of XmlObjectTab.Source
    //
    ////////////////////////

    public Object getXmlObject() {
        // The configuration is preferred as the XML object, so the XML tab shows the whole wrapper
        // when there is one.
        return _config != null ? _config : _form;
    }

    public void setXmlObject(Object o) {

        // For a null object a fresh Form is created. A new USER_FORM Configuration wrapping it is
        // created only when a configuration was being edited before.
        if (o == null) {
            _form = new Form();
            if (_config != null) {
                _config = new Configuration();
                _config.setType(Type.USER_FORM);
                _config.setExtension(_form);
            }
        }
        else if (o instanceof Configuration) {
            _config = (Configuration)o;
            _form = (Form)_config.getExtension();
            // A configuration without an extension gets an empty Form, so _form is never null on
            // this path.
            if (_form == null) {
                _form = new Form();
                _config.setExtension(_form);
            }
        }
        else if (o instanceof Form) {
            // A bare Form drops any configuration, so getXmlObject returns the form from then on.
            _config = null;
            _form = (Form)o;
        }

        // init adds the tabs in the same order each time, so the saved index selects the same tab
        // after the rebuild.
        int tab = _tabs.getSelectedIndex();
        init();
        _tabs.setSelectedIndex(tab);
    }

    ////////////////////////
    //
    // Class MainForm
    //
    ////////////////////////

    public class MainForm extends FormPanel implements ActionListener {

        JTextField _name;
        ValueField _title;
        ValueField _subTitle;
        JTextField _helpCatalog;
        JTextField _baseContext;
        LabeledCheckbox _noDefaultButtons;
        Selector _classes;
        FieldDisplayPanel _display;
        /**
         * Guards against a nested rebuild. An action from _display during a rebuild reaches
         * commitAndRebuild, which then returns without committing or rebuilding.
         */
        boolean _rebuildingLayout;

        /**
         * The field display panel is created once here and survives every rebuild; rebuildLayout2
         * only asks it to lay itself out into this form. The builtin names match the property
         * names edited by the Title and Sub Title fields.
         */
        MainForm() {
            super(true);

            FieldDisplay disp = FormUtil.getDisplay(_form);
            _display = new FieldDisplayPanel(this, _module, null, disp);
            _display.addActionListener(this);

            List list = new ArrayList();
            list.add("title");
            list.add("subTitle");
            _display.setBuiltins(list);

            _display.setIsForm(true);

            rebuildLayout(false);
        }

        /**
         * The flag blocks re-entry while rebuilding. The construction call passes false, and
         * commitAndRebuild passes true so the dialog is repacked to the new layout.
         */
        public void rebuildLayout(boolean repack) {

            if (! _rebuildingLayout) {
                _rebuildingLayout = true;
                rebuildLayout2();
                _rebuildingLayout = false;

                if (repack) {
                    SwingUtil.packDialog(this);
                }
            }
        }

        private void rebuildLayout2() {

            // Every widget is discarded and recreated, then filled from _config and _form at the
            // end. Anything typed into the old widgets is lost unless it was committed first,
            // which is why commitAndRebuild commits before rebuilding.
            clear();

            //
            // Name
            //

            _name = new JTextField(40);
            add("Name", _name);

            //
            // Title
            //

            Object value = getPropertyValue("title");
            // The Title and Sub Title fields share this list of value kinds.
            List vtypes = new ArrayList();
            vtypes.add("String");
            vtypes.add("Expression");
            vtypes.add("Rule");
            _title = new ValueField(_module, "Title", value, vtypes);
            add("Title", _title);

            //
            // Sub Title
            //

            value = getPropertyValue("subTitle");
            _subTitle = new ValueField(_module, "Sub Title", value, vtypes);
            add("Sub Title", _subTitle);

            //
            // Help Catalog
            //

            _helpCatalog = new JTextField(40);
            add("Help Catalog", _helpCatalog);

            //
            // Base Context
            //

            _baseContext = new JTextField(40);
            add("Base Context", _baseContext);

            //
            // No Default Buttons
            //

            JPanel p = new JPanel();
            p.setLayout(new LinearLayout(2));
            add("Options", p);

            _noDefaultButtons = new LabeledCheckbox("No Default Buttons");
            p.add(_noDefaultButtons);

            //
            // Field Display
            //

            _display.rebuildLayout(this);

            //
            // Update values
            //

            if (_config != null) {
                // The name comes from the configuration when there is one, and otherwise from the
                // form.
                _name.setText(_config.getName());
            } else if (_form != null) {
                _name.setText(_form.getName());
            }

            if (_form != null) {
                _helpCatalog.setText(_form.getHelpCatalog());
                _baseContext.setText(_form.getBaseContext());
                _noDefaultButtons.setSelected(_form.isNoDefaultButtons());
            }

            revalidate();
        }

        /**
         * If either partial commit throws, the error is shown and the rebuild is skipped, so the
         * widgets keep what the user typed.
         */
        public void commitAndRebuild() {
            if (_rebuildingLayout) {
                return;
            }
            try {
                commitPartial();
                _display.commitPartial();
            }
            catch (Throwable t) {
                SwingUtil.displayError(t);
                return;
            }
            rebuildLayout(true);
        }

        /**
         * Title and subtitle are stored as properties on the form's display object. Without a form
         * the value is null.
         */
        private Object getPropertyValue(String name) {

            Object value = null;

            if (_form != null){
                value = FormUtil.getPropertyValue(_form.getDisplay(), name);
            }

            return value;
        }

        private void setPropertyValue(String name, Object value) {


            if (_form != null){
                FormUtil.setPropertyValue(_form.getDisplay(), name, value);
            }
        }

        public void commitPartial() throws ValidationException {

            // The name is written to the configuration when there is one, and otherwise to the
            // form, matching how rebuildLayout2 reads it.
            if (_config != null) {
                _config.setName(SwingUtil.getText(_name));
            } else if (_form != null) {
                _form.setName(SwingUtil.getText(_name));
            }
    
            if (_form != null) {
                _form.setHelpCatalog(SwingUtil.getText(_helpCatalog));
                _form.setBaseContext(SwingUtil.getText(_baseContext));
                _form.setNoDefaultButtons(_noDefaultButtons.isSelected());

                Object value = _title.getValue();
                setPropertyValue("title", value);
                value = _subTitle.getValue();
                setPropertyValue("subTitle", value);
            }
        }

        /**
         * A full commit is the partial commit plus the field display's own commit.
         */
        public void commit() throws ValidationException {
            commitPartial();
            _display.commit();
        }

        /**
         * Every action fired by the field display, registered in the constructor, triggers a
         * commit and rebuild.
         */
        public void actionPerformed(ActionEvent e) {
            commitAndRebuild();
        }
    }
}
