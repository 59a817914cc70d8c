/*
 * Edits a Form.Field in a tabbed panel. The Main tab holds the name, an optional confirmation
 * field, option checkboxes, five expression rows and the rows from a FieldDisplayPanel; an XML tab
 * can replace the whole field. Toggling the confirmation box or an event from the display panel
 * first commits the widgets into _field and then rebuilds both tabs from _field. commit writes the
 * XML tab, then the widgets, then the display, and getObject returns whichever field is current.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FieldPanel extends JPanel 
implements ActionListener, XmlObjectTab.Source
{
    public static final String code_id = "$Id: FieldPanel.java,v 1.9 2008/11/05 21:57:04 jdoe Exp $";

    /**
     * Labels of the expression rows, used both as ValueField titles and as FormPanel labels.
     */
    public static final String EXP_DEFAULT = "Default";
    public static final String EXP_DERIVATION = "Derivation";
    public static final String EXP_VALIDATION = "Validation";
    public static final String EXP_EXPANSION = "Expansion";
    public static final String EXP_DISABLE = "Disable";

    transient FormModule _module;
    transient Form.Field _field;

    JTabbedPane _tabs;

    XmlObjectTab _xml;

    JTextField _name;
    JTextField _confirmationName;

    LabeledCheckbox _required;
    LabeledCheckbox _action;
    LabeledCheckbox _button;
    LabeledCheckbox _confirmation;
    LabeledCheckbox _library;

    ValueField _default;
    ValueField _derivation;
    ValueField _validation;
    ValueField _expansion;
    ValueField _disable;

    FieldDisplayPanel _display;

    /**
     * Controls whether the confirmation name row is shown. setObject and setXmlObject can only set
     * it; only the checkbox can clear it.
     */
    boolean _showConfirmation;

    boolean _rebuildingLayout;


    public FieldPanel(FormModule module, Form.Field field)
    {
        _module = module;
        _field = field;
        // The display panel gets this panel as its owner, casts it back to FieldPanel in
        // commitPartial and uses it to find the window that parents the New Property dialog.
        _display = new FieldDisplayPanel(this, module, field.getParent(), field.getDisplay());
        _display.addActionListener(this);

        // These names have their own widgets (the title and help rows, and the Required checkbox),
        // so the display panel keeps them out of its generic rows.
        List builtins = new ArrayList();
        builtins.add("title");
        builtins.add("required");
        builtins.add("help");
        _display.setBuiltins(builtins);
        
        setLayout(new LinearLayout(LinearLayout.VERTICAL, 2));

        if (field.getConfirmation() != null) _showConfirmation = true;

        // false skips packDialog; FieldDialog packs after adding this panel.
        rebuildLayout(false);
    }

    public void setObject(Form.Field field)
    {
        // Passing the same field object again resets nothing, so unsaved widget edits are kept.
        if (_field != field) {
            _field = field;
            if (_field.getConfirmation() != null) _showConfirmation = true;
            _display.setFieldDisplay(_field.getDisplay());
            rebuildLayout(true);
        }
    }

    public Object getObject()
    {
        return _field;
    }


    //
    // XmlObjectTab.Source interface
    //

    public Object getXmlObject()
    {
        return _field;
    }

    public void setXmlObject(Object o)
    {
        if (o instanceof Form.Field) {
            _field = (Form.Field)o;
        }
        else {
            _field = new Form.Field();
        }

        // We have to reset the display here too.  We may have edited the XML
        // to remove a field display.
        _display.setFieldDisplay(_field.getDisplay());
        if (_field.getConfirmation() != null) _showConfirmation = true;

        // The rebuild creates a new tabbed pane that starts on its first tab, so the selection is
        // saved and restored.
        int tab = _tabs.getSelectedIndex();
        rebuildLayout(true);
        _tabs.setSelectedIndex(tab);
    }


    //
    // Custom methods
    //

    public void commitAndRebuild()
    {
        try {
            // The display rows go first, then the display is stored on the field, then the main
            // widgets, so the rebuild reads every edit back from _field. On any failure the error
            // is shown and the old layout stays.
            _display.commitPartial();
            _field.setDisplay(_display.getFieldDisplay());
            commitPartial();
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
            return;
        }

        rebuildLayout(true);
    }


    //
    // Layout management
    //

    private void rebuildLayout(boolean and_resize)
    {
        // Guards against a rebuild started from inside another rebuild.
        if (_rebuildingLayout) return;
        _rebuildingLayout = true;

        rebuildLayout2();

        _rebuildingLayout = false;
        if (and_resize)
            SwingUtil.packDialog(this);
    }

    /**
     * The picker runs on a new thread. The chosen member name reaches the name field through
     * invokeLater because _name is a Swing component.
     */
    private void doBrowseResources() {
        (new Thread() {
                @Override
                public void run() {
                    try {
                        Window owner = SwingUtil.getOwner(FieldPanel.this);

                        RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog(owner, "Select a resource attribute", Lighthouse.AbstractType.RESOURCE, false);
                        sel.setMultiSelect(false);
                        SwingUtil.showWindow(sel);
                        
                        List list = sel.getSelectionReferences();
                        // Only the first selected reference is used; an empty or null selection,
                        // or a reference with no member name, changes nothing.
                        if (list != null && list.size() > 0) {
                            Lighthouse.Reference ref = (Lighthouse.Reference) list.get(0);
                            final String memberName = ref.getMemberName();
                            if (memberName != null) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        insertIntoName(memberName);
                                    }});
                            }
                        }
                    }
                    catch (Throwable t) {
                        SwingUtil.displayError(t);
                    }
                }
            }).start();
    }

    /**
     * Replaces the selected text in the name field with value, or inserts it at the caret when
     * nothing is selected, then selects the inserted text. For example, "abcd" with the caret at 2
     * and value "X" gives "abXcd" with "X" selected from 2 to 3.
     */
    private void insertIntoName(String value) {
        int start = _name.getSelectionStart();
        int end = _name.getSelectionEnd();

        String str = _name.getText();
        if (str == null) str = "";

        String newStr = str.substring(0, start) + value + str.substring(end);
        _name.requestFocus();
        _name.setText(newStr);
        _name.setCaretPosition(start + value.length());
        _name.setSelectionStart(start);
        _name.setSelectionEnd(start + value.length());
    }

    private void rebuildLayout2()
    {
        // Each widget field is replaced by a new instance, so the values shown come only from
        // _field and from the display panel.
        removeAll();

        _tabs = new JTabbedPane();
        add(_tabs);

        FormPanel form = new FormPanel(true);
        _tabs.add(form, "Main");

        _name = new JTextField(40);
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new LinearLayout(2));
        namePanel.add(_name);
        SmallButton browseResources = new SmallButton("Browse resources");
        browseResources.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doBrowseResources();
                }
            });
        namePanel.add(browseResources);
        form.add("Name", namePanel);
        _confirmationName = new JTextField(40);
        // The text field is always created so commitPartial can read it, but it is only added when
        // _showConfirmation is set.
        if (_showConfirmation) form.add("Confirmation Field", _confirmationName);

        JPanel checks = new JPanel();
        checks.setLayout(new LinearLayout(8));
        form.add("Options", checks);
        _required = new LabeledCheckbox("Required");
        checks.add(_required);

        _button = new LabeledCheckbox("Button");
        checks.add(_button);

        _action = new LabeledCheckbox("Action");
        checks.add(_action);

        _library = new LabeledCheckbox("Library");
        checks.add(_library);

        _confirmation = new LabeledCheckbox("Confirmation");
        checks.add(_confirmation);
        // This is the only checkbox this panel listens to. Toggling it commits and rebuilds so the
        // confirmation row appears or disappears.
        _confirmation.addActionListener(this);
        _confirmation.setSelected(_showConfirmation);

        _default = newField(EXP_DEFAULT, _field.getDefaultExpression(), true);
        form.add(EXP_DEFAULT, _default);

        _derivation = newField(EXP_DERIVATION, _field.getDerivationExpression(), true);
        form.add(EXP_DERIVATION, _derivation);

        _validation = newField(EXP_VALIDATION, _field.getValidationExpression(), true);
        form.add(EXP_VALIDATION, _validation);

        _expansion = newField(EXP_EXPANSION, _field.getExpansionExpression(), true);
        form.add(EXP_EXPANSION, _expansion);

        _disable = newField(EXP_DISABLE, _field.getDisableExpression(), true);
        form.add(EXP_DISABLE, _disable);

        // The display rows go into the same Main form, below the expression rows.
        _display.rebuildLayout(form);

        if (_field != null) {
            _name.setText(_field.getName());

            String conf = _field.getConfirmation();
            _confirmationName.setText(conf);

            _required.setSelected(FormUtil.isRequired(_field));
            _library.setSelected(_field.isLibrary());
            _button.setSelected(_field.isButton());
            FieldDisplay disp = _field.getDisplay();
            if ( disp != null ) {
                // Action comes from the display, so without a display the box stays unchecked.
                _action.setSelected(disp.isAction());
            }
        }

        // The XML tab reads this panel through the XmlObjectTab.Source methods.
        _xml = new XmlObjectTab(_module.getEnvironment(), this, true);
        _tabs.add(_xml, "XML");
    }

    /**
     * With exp true the row offers only the "Expression" and "Rule" types, and with false null is
     * passed; each call here passes true.
     */
    private ValueField newField(String title, Object value, boolean exp)
    {
        List types = null;
        if (exp) {
            types = new ArrayList();
            types.add("Expression");
            types.add("Rule");
        }

        return new ValueField(_module, title, value, types);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        // Events from the display panel come from a class change or a newly added property; both
        // need a commit and rebuild.
        if (_confirmation.isSource(e)) {
            _showConfirmation = _confirmation.isSelected();
            commitAndRebuild();
        }
        else if (src == _display ) {
            commitAndRebuild();
        }
        
    }


    //
    // Extended EditorPanel methods
    //

    public void commitPartial() throws ValidationException
    {
        if (_field != null) {
            _field.setButton(_button.isSelected());
            FormUtil.setRequired(_field, _required.isSelected());
            _field.setLibrary(_library.isSelected());

            // Checking Action gets the display through FormUtil.getDisplay. Unchecking only clears
            // the flag on a display that already exists and never creates one.
            if ( _action.isSelected() ) {
                FieldDisplay disp = FormUtil.getDisplay(_field);
                disp.setAction(true);
            }
            else {
                FieldDisplay disp = _field.getDisplay();
                if ( disp != null ) disp.setAction(false);
            }

            _field.setName(SwingUtil.getText(_name));
            // With the box unchecked the confirmation is cleared, even if a name was typed.
            if (_confirmation.isSelected()) {
                _field.setConfirmation(SwingUtil.getText(_confirmationName));
            }
            else {
                _field.setConfirmation(null);
            }

            _field.setDefaultExpression(_default.getExpression());
            _field.setDerivationExpression(_derivation.getExpression());
            _field.setValidationExpression(_validation.getExpression());
            _field.setExpansionExpression(_expansion.getExpression());
            _field.setDisableExpression(_disable.getExpression());
        }
    }

    public void commit() throws ValidationException
    {
        // The XML tab commits before the widget values are written, and the display comes last.
        // getFieldDisplay returns null when no class is chosen, which clears the field's display.
        _xml.commit();

        commitPartial();

        _display.commit();
        _field.setDisplay(_display.getFieldDisplay());
    }

}
