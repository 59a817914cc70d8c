/*
 * Edits a copy of a workflow activity in one of two layouts. When the activity's form rule
 * evaluates to a form the library knows, the dialog opens in configuration mode: a generated form
 * edits a view built from the activity's unset variables and action arguments, and commit writes
 * the view back into them. The Advanced button commits and switches to a tabbed editor for name,
 * flags, variables, actions, transitions, comments and XML, whose commit copies every field onto
 * the copy; pressing it again switches back. Checkbox events and the XML tab also trigger a
 * rebuild, which reloads all fields from the copy.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Variable;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.other.VariableTable;
import com.garrefen.ui.editor.rule.ObjectReferenceField;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.ui.editor.xmlform.FormGenerator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ActivityDialog extends WorkflowDialog
    implements ActionListener, XmlObjectTab.Source {

    public static final String code_id = "$Id: ActivityDialog.java,v 1.6 2008/11/05 21:57:22 devuser Exp $";

    transient WorkflowModule _module;
    /**
     * Working clone of the activity passed in; all edits go here, and getNewObject returns it.
     */
    transient WFProcess.Activity _activity;

    JTabbedPane _tabs;
    JTextField _name;
    ValueField _title;
    ValueField _joinBreak;
    LabeledCheckbox _andJoin;
    LabeledCheckbox _andSplit;
    LabeledCheckbox _hidden;
    JTextArea _comments;

    VariableTable _variables;
    ActionTable _actions;
    TransitionTable _transitions;
    /**
     * Set while a layout is being built, so events fired by the new components are ignored and
     * rebuildLayout is not re-entered.
     */
    boolean _rebuildingLayout;

    JButton _advancedButton;
    /**
     * Form resolved from the activity's form rule, or null; with a null form no Advanced button is
     * made, so the dialog stays in advanced mode.
     */
    transient Form _configForm;
    boolean _configMode;
    /**
     * Maps each target name to the Variable or Argument whose value the configuration form edits;
     * recomputed on every configuration layout.
     */
    Map _targets;
    GenericObject _view;
    FormGenerator _configPanel;
    /**
     * Set when the mode toggles, so the next rebuild re-centers the resized dialog.
     */
    boolean _styleChange;
    ObjectReferenceField _configFormField;
    XmlObjectTab _xml;


    public ActivityDialog(JFrame owner, WorkflowModule module,
                          WFProcess.Activity activity) {
        super(owner, module, activity);
        init(activity);
    }

    public ActivityDialog(JDialog owner, WorkflowModule module,
                          WFProcess.Activity activity) {
        super(owner, module, activity);
        init(activity);
    }

    private void init(WFProcess.Activity activity) {

        _module = (WorkflowModule) getModule();
        // Edits are made on a clone, leaving the activity passed in unchanged by this dialog.
        _activity = (WFProcess.Activity) cloneObject(activity);
        setTitle("Activity: " + activity.getName());

        // The starting mode follows whether a configuration form could be resolved.
        _configForm = getConfigurationForm(activity);
        _configMode = (_configForm != null);

        if (_configForm != null) {
            _advancedButton = new JButton("Advanced");
            addButton(_advancedButton);
            _advancedButton.addActionListener(this);
        }

        rebuildLayout();
    }

    /**
     * Evaluates the form rule against a fresh ExState and asks the library for the form matching
     * the result. Any failure is printed and yields null, which puts the dialog in advanced mode.
     */
    private Form getConfigurationForm(WFProcess.Activity activity) {
        Form form = null;
        try {
            ExNode rule = activity.getFormRule();
            if (rule != null) {
                ExState state = new ExState();
                Object o = rule.evalToObject(state);
                if (o != null) {
                    WorkflowLibrary lib = _module.getLibrary();
                    form = lib.getForm(o);
                }
            }

        } catch (Throwable t) {
            System.out.println(t.toString());
        }
        return form;
    }

    /**
     * The guard flag stays set only while components are built; pack then sizes the dialog to its
     * new content.
     */
    private void rebuildLayout() {
        if (!_rebuildingLayout) {
            _rebuildingLayout = true;
            if (_configMode)
                rebuildLayoutConfig();
            else
                rebuildLayoutAdvanced();
            _rebuildingLayout = false;

            pack();

            // If we changed from one layout to another, re-center
            // the dialog.
            if (_styleChange) {
                SwingUtil.centerWindow(this);
                _styleChange = false;
            }
        }
    }

    /**
     * Targets and view are recomputed from the working activity each time, so values changed in
     * advanced mode appear in the form. If building fails, the error is shown and the panel is
     * left empty.
     */
    private void rebuildLayoutConfig() {
        JPanel root = getMainPanel();
        root.removeAll();
        root.setLayout(new BorderLayout());

        if (_advancedButton != null)
            _advancedButton.setText("Advanced");

        try {
            _targets = getViewTargets(_activity);
            _view = getView(_targets);
            _configPanel = new FormGenerator(_configForm, _view);
            root.add(_configPanel);

        } catch (Throwable t) {
            SwingUtil.displayError(t);
        }
        pack();
    }

    /**
     * Every component is created anew from the working activity, so a field value not yet stored
     * on the activity is reset.
     */
    private void rebuildLayoutAdvanced() {
        JPanel root = getMainPanel();
        root.removeAll();
        root.setLayout(new BorderLayout());

        if (_advancedButton != null)
            _advancedButton.setText("Return to Configuration");

        _tabs = new JTabbedPane();
        root.add(_tabs, BorderLayout.CENTER);

        Box main = new Box(BoxLayout.Y_AXIS);
        _tabs.add(main, "Activity");

        FormPanel form = new FormPanel();
        main.add(form);

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new LinearLayout(8));
        _name = new JTextField(_activity.getName(), 40);
        namePanel.add(_name);
        _hidden = new LabeledCheckbox("Hide in Report", _activity.isHidden());
        _hidden.addActionListener(this);
        namePanel.add(_hidden);
        form.add("Name", namePanel);

        // The title field exists only for activities that are not hidden; commit treats a missing
        // field as no title expression.
        _title = null;
        if (!_activity.isHidden()) {
            _title = new ValueField(getModule(), "Report Title",
                                    _activity.getTitleExpression(),
                                    1);
            form.add("Report Title", _title);
        }

        JPanel checks = new JPanel();
        checks.setLayout(new LinearLayout(8));
        form.add("", checks);
        _andJoin = new LabeledCheckbox("AND Join", _activity.isAndJoin());
        _andJoin.addActionListener(this);
        checks.add(_andJoin);

        _andSplit = new LabeledCheckbox("AND Split", _activity.isAndSplit());
        checks.add(_andSplit);

        // The Join Break field exists only for AND-join activities; commit then stores null for
        // the expression.
        _joinBreak = null;
        if (_activity.isAndJoin()) {
            _joinBreak = new ValueField(getModule(), "Join Break",
                _activity.getJoinBreakExpression(), 2);
            form.add("Join Break", _joinBreak);
        }

        _variables = new VariableTable(getModule(), _activity.getVariables());
        main.add(_variables);

        _actions = new ActionTable(_module, _activity);
        main.add(_actions);

        _transitions = new TransitionTable(_module, _activity);
        main.add(_transitions);

        _comments = new JTextArea();
        _comments.setText(_activity.getComments());
        _tabs.add(_comments, "Comments");

        // The form rule field is built here so that commit can store its expression.
        FormPanel adv = new FormPanel();

        _configFormField = new ObjectReferenceField(getModule(),
            Lighthouse.AbstractType.FORM,
            _activity.getFormRule());
        adv.add("Configuration Form", _configFormField);

        // The XML tab reads and replaces the activity through getXmlObject and setXmlObject.
        _xml = new XmlObjectTab(getModule().getEnvironment(), 
                                this, true);
        _tabs.add(_xml, "XML");

        pack();
    }

    /**
     * A toggle commits first, so a ValidationException is shown and leaves the mode unchanged, and
     * edits made in one layout carry into the other.
     */
    public void actionPerformed(ActionEvent e) {
        if (!_rebuildingLayout) {
            Object src = e.getSource();
            if (_advancedButton == src) {
                try {
                    commit();
                    _configMode = !_configMode;
                    _styleChange = true;
                    rebuildLayout();

                } catch (Throwable t) {
                    SwingUtil.displayError(t);
                }
            }
            else if (!_configMode) {
                // Checkbox events are handled only in advanced mode, where these checkboxes exist.
                if (_hidden.isSource(e)) {
                    // Store the value immediately and rebuild the
                    // layout to add/remove the Report Title field.
                    _activity.setHidden(_hidden.isSelected());
                    rebuildLayout();
                }
                else if (_andJoin.isSource(e)) {
                    // When the AND Join checkbox is clicked, rebuild
                    // the layout to add/remove the Join Break field.
                    _activity.setAndJoin(_andJoin.isSelected());
                    rebuildLayout();
                }
            }
        }
    }

    public Object getXmlObject() {
        return _activity;
    }

    /**
     * A null object is replaced by a new empty activity. The selected tab index is read before the
     * rebuild replaces the tabbed pane and restored after it, so the same tab stays selected.
     */
    public void setXmlObject(Object o) {
        if (o == null)
            o = new WFProcess.Activity();
        _activity = (WFProcess.Activity) o;
        setTitle("Activity: " + _activity.getName());

        int tab = 0;
        if (_tabs != null)
            tab = _tabs.getSelectedIndex();
        rebuildLayout();
        _tabs.setSelectedIndex(tab);
    }

    /**
     * In configuration mode the form's model becomes the view and its values are pushed into the
     * target variables and arguments. Otherwise the XML tab commits first, then each field is
     * copied onto the working activity, with null written for the title or join break when their
     * fields are absent.
     */
    public void commit() throws ValidationException {
        if (_configMode) {
            _view = _configPanel.getModel();
            setView(_view, _targets);
        }
        else {
            _xml.commit();
            _activity.setName(SwingUtil.getText(_name));
            _activity.setAndSplit(_andSplit.isSelected());
            _activity.setAndJoin(_andJoin.isSelected());
            _activity.setHidden(_hidden.isSelected());

            if (_title != null)
                _activity.setTitleExpression(_title.getExpression());
            else
                _activity.setTitleExpression(null);

            if (_joinBreak != null)
                _activity.setJoinBreakExpression(_joinBreak.getExpression());
            else
                _activity.setJoinBreakExpression(null);

            _activity.setVariables(_variables.getVariableArray());
            _activity.setActions(_actions.getActions());
            _activity.setTransitions(_transitions.getTransitions());
            _activity.setComments(SwingUtil.getText(_comments));
            if (_configFormField != null) {
                _activity.setFormRule(_configFormField.getExpression());
            }
        }
    }

    public Object getNewObject() {
        return _activity;
    }

    /**
     * Collects the values the configuration form may set: variables with a name and no
     * initializer, then action arguments with a name, no from value and no expression. A variable
     * wins over an argument of the same name, and among arguments the first found wins; an unset
     * variable "amount" and an unset argument "amount" give one target, the variable.
     */
    public Map getViewTargets(WFProcess.Activity a) {
        Map targets = new HashMap();

        Variable[] vars = a.getVariables();
        if (vars != null) {
            for (int i = 0; i < vars.length; i++) {
                Variable v = vars[i];
                if (v.getName() != null && v.getInitializer() == null)
                    targets.put(v.getName(), v);
            }
        }

        WFProcess.Action[] actions = a.getActions();
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                WFProcess.Action act = actions[i];
                WFProcess.Argument[] args = act.getArguments();
                if (args != null) {
                    for (int j = 0; j < args.length; j++) {
                        WFProcess.Argument arg = args[j];
                        if (arg.getName() != null && arg.getFrom() == null &&
                            arg.getExpression() == null &&
                            !targets.containsKey(arg.getName()))
                            targets.put(arg.getName(), arg);
                    }
                }
            }
        }
        return targets;
    }

    /**
     * Copies each target's current value into a GenericObject under the target's name; this is the
     * model the generated form edits.
     */
    public GenericObject getView(Map targets) {
        GenericObject view = new GenericObject();
        Iterator it = targets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String name = (String) entry.getKey();
            Object o = entry.getValue();

            if (o instanceof Variable) {
                Variable var = (Variable) o;
                view.put(name, var.getValue());
            } else if (o instanceof WFProcess.Argument) {
                WFProcess.Argument arg = (WFProcess.Argument) o;
                view.put(name, arg.getValue());
            }
        }
        return view;
    }

    /**
     * Reverse of getView: each target takes the view's value for its name.
     */
    public void setView(GenericObject view, Map targets) {
        Iterator it = targets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String name = (String) entry.getKey();
            Object o = entry.getValue();

            if (o instanceof Variable) {
                Variable var = (Variable) o;
                var.setValue(view.get(name));
            } else if (o instanceof WFProcess.Argument) {
                WFProcess.Argument arg = (WFProcess.Argument) o;
                arg.setValue(view.get(name));
            }
        }
    }
}
