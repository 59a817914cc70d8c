package com.garrefen.ui.editor.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.other.VariableTable;
import com.garrefen.ui.editor.rule.ObjectReferenceField;
import com.garrefen.ui.editor.rule.ValueEditor;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.HorizontalPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *This class is responsible for editing an Action object. This provides a view into a WFProcess.Action object. 
 * 
 *
 */
public class ActionDialog extends WorkflowDialog implements ActionListener, XmlObjectTab.Source {
    public final static String code_id = "$Id: ActionDialog.java,v 1.15 2008/11/05 21:57:22 devuser Exp $";

    // The application name to come up with. Need a way to allow people to customize actions
    public final static String APP_CUSTOM = "-Custom-";

    // The local process to apply to a sub process
    public final static String SUBP_NONE = "-None-";

    // Code for the different type of action we can edit.
    private static final int TYPE_NUM_TYPES = 4;
    /**
     * These codes index _actionObjects and must stay within 0 to TYPE_NUM_TYPES - 1.
     */
    private static final int TYPE_SCRIPT = 0;
    private static final int TYPE_APPLICATION = 1;
    private static final int TYPE_SUBPROCESS = 2;
    private static final int TYPE_MANUAL = 3;

    // The type of action that we represent.
    private int _type;

    /*
     * Since actions can have different meanings depending on the context. For example,
     * java coders like to edit the actionSubProcess and/or actionApplication values.
     * Other people like to edit the script.
     * Create a separate Action object for all these possible outcomes. Allows the user to
     * change back and forth without losing his work.
     */
    private transient WFProcess.Action[] _actionObjects = null;

    // TABS
    private JTabbedPane _tabs;

    // TYPE
    private JRadioButton _applicationButton;
    private JRadioButton _scriptButton;
    private JRadioButton _processButton;
    private JRadioButton _manualButton;

    // MAIN
    private JTextField _name;
    private JTextArea _comments;
    private ValueField _title;
    private LabeledCheckbox _hidden;

    // CONDITIONAL
    private JTextField _iterationVariable;
    private JTextField _iterationSource;
    private ValueEditor _conditional;
    private ValueEditor _breakExpression;

    // MANUAL
    private LabeledCheckbox _syncExec;
    private LabeledCheckbox _ignoreTimeout;
    private ValueField _owner;
    private ValueField _workItemName;
    private ValueField _timeout;
    private ObjectReferenceField _form;
    private ValueField _request;
    private ValueField _requestor;
    private ValueField _description;

    private ValueField _exposed;
    private ValueField _editable;
    private ValueField _views;

    private JTextField _itemType;
    private JTextField _authType;

    // APPLICATION
    private JComboBox _application;
    private JTextField _applicationClass;

    private LabeledCheckbox _hideResults;

    // SUBPROCESS
    private Selector _process;
    private ObjectReferenceField _externalProcess;

    // SCRIPT
    private ValueEditor _script;

    // VARIABLES, RETURNS ARGUMENTS, RESULTS
    private VariableTable _variables;
    private ArgumentTable _arguments;
    private ReturnTable _returns;
    private ResultTable _results;

    private Box _main;

    private XmlObjectTab _xml;

    private boolean _rebuildingLayout;

    /**
     * Constructor
     * 
     * @param owner The parent window.
     * @param module The module context.
     * @param action The initial action definition. This editor edits a copy of the object.
     */
    public ActionDialog(JFrame owner, WorkflowModule module, WFProcess.Action action) {
        super(owner, module, action);

        // The slots must exist before setXmlObject, which stores the loaded action in one of them.
        initActionObjects();

        // The dialog edits a copy, so the caller's action changes only through getNewObject.
        setXmlObject((WFProcess.Action) cloneObject(action));
    }

    public ActionDialog(JDialog owner, WorkflowModule module, WFProcess.Action action) {
        super(owner, module, action);

        initActionObjects();

        setXmlObject((WFProcess.Action) cloneObject(action));
    }

    /**
     * Initialize the array of objects that represents the 
     * different ways of representing an action.
     */
    private void initActionObjects() {
        _actionObjects =
                new WFProcess.Action[TYPE_NUM_TYPES];

        for (int k = 0; k < TYPE_NUM_TYPES; k++) {
            _actionObjects[k] = makeActionObject(k);
        }
    }

    /**
     * Create an action of a given type. Either set up an Application
     * or sub process reference since that is important for the layout.
     * 
     * @param type The type of action
     * @return The completed action.
     */
    private WFProcess.Action makeActionObject(int type) {
        // The placeholders make each fresh slot carry its own type's marker: manual, APP_CUSTOM or
        // SUBP_NONE. A type switch then opens the matching layout.
        WFProcess.Action result = new WFProcess.Action();
        if (type == TYPE_MANUAL) {
            result.setManual(true);
        } else if (type == TYPE_APPLICATION) {
            result.setApplication(APP_CUSTOM);
        } else if (type == TYPE_SUBPROCESS) {
            result.setSubProcess(SUBP_NONE);
        }

        return result;
    }

    /**
     * Return the action object appropriate for the UI state.
     * 
     * @return The action object of the appropriate type for the current UI.
     */
    private WFProcess.Action getCurrentAction() {
        // _type must be a valid index, and it is set only from getActionType or the type buttons.
        return _actionObjects[_type];
    }

    /**
     * Figure out what type of action object is considered.
     * from the underlying model.
     * 
     * @param action The action SPObject.
     * @return The type of this action.
     */
    private int getActionType(WFProcess.Action action) {
        // A null action is treated as an empty one, which falls through to script.
        if (action == null) {
            action = new WFProcess.Action();
        }

        int type = TYPE_SCRIPT;
        // The order of the tests decides ties. Manual wins over everything, and a non-null
        // expression wins over a sub process or application reference. An action carrying both an
        // expression and an application therefore opens as a script.
        if (action.isManual()) {
            type = TYPE_MANUAL;
        } else if (action.getExpression() != null) {
            type = TYPE_SCRIPT;
        } else if (action.isSubProcess()) {
            type = TYPE_SUBPROCESS;
        } else if (action.getApplication() != null) {
            type = TYPE_APPLICATION;
        } else {
            type = TYPE_SCRIPT;
        }
        return type;
    }

    /**
     * Construct the layout for the dialog based on the type of 
     * action we are editing. 
     * 
     * @param packit True if we should recomputed the layout and Pack the frame.
     */
    private void rebuildLayout(boolean packit) {
        // Re-entry is ignored, so a nested call during a rebuild neither rebuilds nor packs.
        if (!_rebuildingLayout) {
            _rebuildingLayout = true;

            rebuildLayout2();

            _rebuildingLayout = false;

            if (packit) {
                pack();
            }
        }
    }

    /**
     * The real method in charge of building the view. 
     */
    private void rebuildLayout2() {
        WFProcess.Action currentAction = getCurrentAction();
        JPanel root = getMainPanel();
        // Every component is rebuilt from the current slot. Field references for sections the new
        // type does not show keep their previous instances.
        root.removeAll();
        root.setLayout(new BorderLayout());

        // Tab pane for different views
        _tabs = new JTabbedPane();
        root.add(_tabs, BorderLayout.CENTER);

        // MAIN
        _main = new Box(BoxLayout.Y_AXIS);
        _tabs.add(_main, "Action");

        FormPanel form = new FormPanel();
        _main.add(form);

        JPanel types = buildTypeSelector();
        form.add("Type", types);

        // Add the manual options
        if (_type == TYPE_MANUAL) {
            _syncExec = new LabeledCheckbox("Synchronous Execution", currentAction.isSyncExec());
            _ignoreTimeout = new LabeledCheckbox("Ignore Timeouts", currentAction.isIgnoreTimeout());
            JPanel p = new HorizontalPanel();
            p.add(_syncExec);
            p.add(_ignoreTimeout);
            form.add("Options", p);
        }

        // Build the properties
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new LinearLayout(2));

        _name = new JTextField(currentAction.getName(), 40);
        _name.addActionListener(this);
        namePanel.add(_name);
        _hidden = new LabeledCheckbox("Hide in Report", currentAction.isHidden());
        _hidden.addActionListener(this);
        namePanel.add(_hidden);
        form.add("Name", namePanel);
        // The Report Title field exists only for visible actions. Toggling the hidden box commits
        // and rebuilds, which adds or removes it.
        if (!currentAction.isHidden()) {
            _title = new ValueField(getModule(), "Report Title", currentAction.getTitleExpression(), 1);
            form.add("Report Title", _title);
        }

        if (_type == TYPE_MANUAL) {
            addManualFields(form);
        } else if (_type == TYPE_SUBPROCESS) {
            // Sub-Process
            _process = buildProcessSelector();
            _process.addActionListener(this);
            form.add("Local Process", _process);

            /*
             * Create a field for the external actionSubProcess. This one is more complicated
             * since there are different ways of doing the call for a sub process. Be 
             * careful in building up the proper pieces of data in the SpObject.
             */
            Object ep = currentAction.getSubProcessExpression();
            if (ep == null) {
                ep = currentAction.getSubProcess();
            }

            // check if the local selector should be set
            if (ep != null) {
                // A local sub process name or SUBP_NONE belongs to the selector, and the external
                // field then starts empty. Each value is shown in only one of the two places.
                if (isLocalProcess(ep) || ep.equals(SUBP_NONE)) {
                    _process.setSelectedItem(ep);
                    ep = null; // don't take a double hit
                }
            }

            _externalProcess =
                    new ObjectReferenceField(getModule(), new Lighthouse.AbstractType[] {
                            Lighthouse.AbstractType.WORKFLOW_PROCESS, Lighthouse.AbstractType.WORKFLOW_SUBPROCESS }, ep);
            _externalProcess.addActionListener(this);
            form.add("External Process", _externalProcess);
        } else if (_type == TYPE_APPLICATION) {
            JPanel appPanel = new JPanel();
            appPanel.setLayout(new LinearLayout(4));

            _application = buildApplicationSelector();
            _application.addActionListener(this);
            appPanel.add(_application);

            _hideResults = new LabeledCheckbox("Ignore Results", !currentAction.isCheckError());
            _hideResults.addActionListener(this);
            appPanel.add(_hideResults);

            form.add("Application", appPanel);

            // Index 0 is always APP_CUSTOM because buildApplicationSelector inserts it first. The
            // free-text class field exists only for a custom application.
            if (_application.getSelectedIndex() == 0) {
                _applicationClass = new JTextField(40);
                String application = currentAction.getApplication();
                // APP_CUSTOM is the placeholder from makeActionObject, so it is not shown as a
                // class name.
                if (!APP_CUSTOM.equals(application)) {
                    _applicationClass.setText(application);
                }
                form.add("Class", _applicationClass);
            } else {
                _applicationClass = null;
            }
        } else {
            _script = new ValueEditor(getModule(), currentAction.getExpression(), "Expression", 2, null);
            _tabs.add(_script, "Script");
        }

        // VARIABLES
        _variables = new VariableTable(getModule(), currentAction.getVariables());
        _main.add(_variables);

        // ARGUMENTS
        if ((_type == TYPE_APPLICATION) || (_type == TYPE_SUBPROCESS)) {
            // Only application and sub process actions take arguments, matching the types commit
            // writes arguments for.
            _arguments = new ArgumentTable((WorkflowModule) getModule(), currentAction);
            _main.add(_arguments);
        }

        // RETURNS
        _returns = new ReturnTable((WorkflowModule) getModule(), currentAction);
        _main.add(_returns);

        // RESULTS
        _results = new ResultTable((WorkflowModule) getModule(), currentAction);
        _main.add(_results);

        // CONDITIONAL
        _conditional = new ValueEditor(getModule(), currentAction.getCondition(), "Expression", 2, null);
        _tabs.add(_conditional, "Conditional");

        // ITERATION
        Component iter = buildIterationPanel(currentAction);
        _tabs.add(iter, "Iteration");

        // COMMENT
        _comments = new JTextArea();
        _comments.setText(currentAction.getComments());
        _tabs.add(_comments, "Comments");

        // XML PANEL
        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        _tabs.add(_xml, "XML");
    }

    /**
     * This is implementation of external process setter. The intent is to take into account
     * all the the possible reasons that a programmer or UI Changed the value of an external
     * subprocess and set it into the workflow correctly.
     * 
     * 
     * @param obj String or ExNode to store in either the subprocess name or the subprocess expression.
     */
    private void setExternalProcess(Object obj) {
        // start with a clean slate and use the ValueField contents.
        WFProcess.Action currentAction = getCurrentAction();

        // A null argument leaves both the name and the expression untouched. Any non-null value
        // first clears both, so at most one of them is set afterwards. SUBP_NONE, or a value that
        // is neither a String nor an ExNode, leaves both cleared.
        if (obj != null) {
            currentAction.setSubProcess((String) null);
            currentAction.setSubProcessExpression((ExNode) null);
        }

        if (obj instanceof String) {
            if (!obj.equals(SUBP_NONE)) {
                currentAction.setSubProcess((String) obj);
            }
        } else if (obj instanceof ExNode) {
            currentAction.setSubProcessExpression((ExNode) obj);
        }
    }

    /**
     * Some standard fields to set up.
     * @param form The form the work item fields are added to.
     */
    private void addManualFields(FormPanel form) {
        Object value;
        List vtypes;

        // WorkItem name

        value = getCurrentAction().getNameExpression();
        vtypes = new ArrayList();
        vtypes.add("Reference");
        vtypes.add("String");
        vtypes.add("Expression");
        vtypes.add("Rule");
        _workItemName = new ValueField(getModule(), "Name", value, vtypes);
        form.add("Workitem Name", _workItemName);

        // WorkItem type
        _itemType = new JTextField(getCurrentAction().getItemType(), 40);
        form.add("Workitem Type", _itemType);

        // WorkItem authType
        _authType = new JTextField(getCurrentAction().getAuthType(), 40);
        form.add("Workitem AuthType", _authType);

        // Owner
        value = getCurrentAction().getOwnerExpression();
        if (value == null) {
            value = getCurrentAction().getOwner();
        }
        vtypes = new ArrayList();
        vtypes.add("Reference");
        vtypes.add("String");
        vtypes.add("Expression");
        vtypes.add("Rule");
        _owner = new ValueField(getModule(), "Owner", value, vtypes);
        form.add("Owner", _owner);

        // Timeout
        value = getCurrentAction().getTimeoutExpression();
        if (value == null) {
            int timeout = getCurrentAction().getTimeout();
            if (timeout != 0) {
                // A timeout of 0 counts as unset and leaves the field empty. The commit turns an
                // empty field back into 0.
                value = new Integer(timeout);
            }
        }
        vtypes = new ArrayList();
        vtypes.add("Integer");
        vtypes.add("Expression");
        vtypes.add("Rule");
        _timeout = new ValueField(getModule(), "Timeout", value, vtypes);
        form.add("Timeout", _timeout);

        // Form
        if (getCurrentAction().getLocalForm() == null) {
            value = getCurrentAction().getFormRule();
            if (value == null) {
                value = getCurrentAction().getFormRef();
            }
            _form = new ObjectReferenceField(getModule(), Lighthouse.AbstractType.FORM, value);
            form.add("Form", _form);
        } else {
            // if localform is set up it means you must modifiy it thru the tree
            // and can't modify it at all on the ActionDialog
            form.add("", new JLabel("Action has a local Form object," + "it must be edited from the tree view."));
        }

        // Request display
        FormPanel fp = new FormPanel(true);
        _tabs.add(fp, "Approval Page");

        _request =
                new ValueField(getModule(), "Request", getCurrentAction().getRequestExpression(), 1);
        fp.add("Request", _request);
        _requestor =
                new ValueField(getModule(), "Requestor", getCurrentAction().getRequesterExpression(), 1);
        fp.add("Requestor", _requestor);
        _description =
                new ValueField(getModule(), "Description", getCurrentAction().getDescriptionExpression(), 1);
        fp.add("Description", _description);

        // Security settings
        fp = new FormPanel(true);
        _tabs.add(fp, "Visibility");

        vtypes = new ArrayList();
        vtypes.add("List");
        vtypes.add("Expression");
        vtypes.add("Rule");
        _exposed =
                new ValueField(getModule(), "Exposed Variables", getCurrentAction().getExposedVariables(), vtypes);
        fp.add("Exposed Variables", _exposed);
        _editable =
                new ValueField(getModule(), "Editable Variables", getCurrentAction().getEditableVariables(), vtypes);
        fp.add("Editable Variables", _editable);

        vtypes = new ArrayList();
        vtypes.add("List");
        _views =
                new ValueField(getModule(), "View Variables", getCurrentAction().getViews(), vtypes);
        fp.add("View Variables", _views);
    }

    /**
     * Build the radio buttons that select the type of action.
     * @return The panel holding the type buttons.
     */
    private JPanel buildTypeSelector() {
        _applicationButton = new JRadioButton("Application");
        _applicationButton.addActionListener(this);
        if (_type == TYPE_APPLICATION) {
            _applicationButton.setSelected(true);
        }

        _scriptButton = new JRadioButton("Script");
        _scriptButton.addActionListener(this);
        if (_type == TYPE_SCRIPT) {
            _scriptButton.setSelected(true);
        }

        _processButton = new JRadioButton("Sub-Process");
        _processButton.addActionListener(this);
        if (_type == TYPE_SUBPROCESS) {
            _processButton.setSelected(true);
        }

        _manualButton = new JRadioButton("Manual");
        _manualButton.addActionListener(this);
        if (_type == TYPE_MANUAL) {
            _manualButton.setSelected(true);
        }

        ButtonGroup bg = new ButtonGroup();
        bg.add(_scriptButton);
        bg.add(_applicationButton);
        bg.add(_processButton);
        bg.add(_manualButton);

        JPanel radios = new JPanel();
        radios.setLayout(new LinearLayout(2));

        radios.add(_scriptButton);
        radios.add(_applicationButton);
        radios.add(_processButton);
        radios.add(_manualButton);
        return radios;
    }

    // Build the selector listing the local sub processes.
    private Selector buildProcessSelector() {
        List names = new ArrayList();
        String selected = null;
        WFProcess p = getParentProcess();
        if (p != null) {
            List subs = WFUtil.getSubProcesses(p);
            if (subs != null) {
                for (int i = 0; i < subs.size(); i++) {
                    WFProcess sub = (WFProcess) subs.get(i);
                    names.add(sub.getName());
                }
            }
        }

        // No local process is preselected; the layout sets the selection afterwards when the
        // action names one.
        return new Selector(names, selected, SUBP_NONE);
    }

    private boolean isLocalProcess(Object arg) {
        boolean isLocal = false;

        if (arg instanceof String) {
            WFProcess p = getParentProcess();
            if (p != null) {
                List subs = WFUtil.getSubProcesses(p);
                for (int k = 0; (subs != null) && (k < subs.size()); k++) {
                    WFProcess process = (WFProcess) subs.get(k);
                    if (process.getName().equals(arg)) {
                        isLocal = true;
                        break;
                    }
                }
            }
        }

        return isLocal;
    }

    /**
     * Generate a combo box for an application. This has to be interactive
     * since it may consult the user for setting dependent items.
     * 
     * @return The application combo box.
     */
    public JComboBox buildApplicationSelector() {
        JComboBox combo = null;

        // create the box

        WorkflowRegistry reg = getRegistry();
        WorkflowRegistry.Application app = reg.getApplication(getCurrentAction(), false);

        List names = reg.getApplicationNames();
        // need to add custom, the actionApplication does not have to be in the registry
        // only thing mandatory is that it's a java class.
        names.add(0, APP_CUSTOM);

        int selected = 0;
        if (app != null) {
            // A registry application whose name is not in the list falls back to index 0, the
            // custom entry.
            selected = names.indexOf(app.getName());
            if (selected < 0) {
                selected = 0;
            }
        }

        combo = new JComboBox(new Vector(names));
        combo.setSelectedIndex(selected);
        combo.addActionListener(this);

        return combo;
    }

    /**
     * Construct the panel that handles the user interface for iteration.
     * @param action The action being edited.
     * @return The iteration panel.
     */
    public Component buildIterationPanel(WFProcess.Action action) {
        Box main = new Box(BoxLayout.Y_AXIS);

        FormPanel form = new FormPanel();
        main.add(form);

        String itvar = null;
        String itsrc = null;
        ExNode itex = null;

        WFProcess.Iteration it = action.getIteration();
        if (it != null) {
            itvar = it.getIterationVariable();
            itsrc = it.getIterationSource();
            itex = it.getBreakExpression();
        }

        _iterationVariable = new JTextField(itvar, 40);
        _iterationVariable.addActionListener(this);
        form.add("Iteration Variable", _iterationVariable);

        _iterationSource = new JTextField(itsrc, 40);
        _iterationSource.addActionListener(this);
        form.add("Iteration Source", _iterationSource);

        _breakExpression = new ValueEditor(getModule(), itex, "Expression", 2, null);
        _breakExpression.setBorder(BorderFactory.createTitledBorder("Break Expression"));
        main.add(_breakExpression);

        return main;
    }

    /*--------------------------------------------------------------------
    *XmlObjectTab.Source Implementation
    *----------------------------------------------------------------------*/

    public Object getXmlObject() {

        // This returns the live current slot, so XML edits act directly on it.
        return getCurrentAction();
    }

    public void setXmlObject(Object o) {
        WFProcess.Action newObject = (WFProcess.Action) o;

        if (newObject == null) {
            newObject = new WFProcess.Action();
        }

        // The detected type picks which slot the incoming object replaces. The other slots keep
        // their drafts, so loading XML of another type does not discard work done under the
        // previous type.
        _type = getActionType(newObject);
        _actionObjects[_type] = newObject;

        String name = newObject.getName();
        setTitle("Action: " + ((name != null) ? name : ""));

        // want to see the same tab.
        int tab = -1;
        // The tab is restored by position, so the same index may name a different tab when the
        // type changed.
        if (_tabs != null) {
            tab = _tabs.getSelectedIndex();
        }

        // Pack and layout
        rebuildLayout(true);

        // Want to see same tab?
        if (tab >= 0 && tab < _tabs.getTabCount()) {
            _tabs.setSelectedIndex(tab);
        }

    }

    private void doTypeSelected(int newType) {

        // Committing before switching writes the shared fields into every slot, so the new type
        // starts with the same name, condition and tables. On a validation error the old type
        // stays and no rebuild happens. Choosing the type already shown skips the commit and just
        // rebuilds.
        if (newType != _type) {

            int oldType = _type;

            try {
                commit();
                _type = newType;
            } catch (ValidationException e) {
                SwingUtil.displayError(e);
                _type = oldType;
                return;
            }
        }

        rebuildLayout(true);

    }

    /**
     * Callback from the UI. We also need to handle the local brand of action such as
     * switching the context of the action panel.
     * 
     * @param e The event.
     */
    public void actionPerformed(ActionEvent e) {
        // Events fired while the layout is being rebuilt, or while a field is set from code (the
        // flag is raised around setValue and setSelectedItem below), must not be treated as user
        // edits. Otherwise a rebuild could commit half-built fields or recurse.
        if (_rebuildingLayout) {
            return;
        }

        Object src = e.getSource();
        WFProcess.Action currentAction = getCurrentAction();
        if (src == _applicationButton) {
            doTypeSelected(TYPE_APPLICATION);
        } else if (src == _scriptButton) {
            doTypeSelected(TYPE_SCRIPT);
        } else if (src == _processButton) {
            doTypeSelected(TYPE_SUBPROCESS);
        } else if (src == _manualButton) {
            doTypeSelected(TYPE_MANUAL);
        } else if (src == _application) {

            // clear out the arguments otherwise would have
            // to reconcile automagically and might not get it right
            currentAction.setArguments((WFProcess.Argument[]) null);

            // also clear out returns ...
            currentAction.setReturns(null);

            WorkflowRegistry reg = getRegistry();
            String appname = (String) _application.getSelectedItem();
            boolean rebuild = false;
            if (appname.equals(APP_CUSTOM)) {
                currentAction.setApplication((String) null);
                rebuild = true;
            } else {
                //-in case last one was custom
                rebuild = (_applicationClass != null);
                WorkflowRegistry.Application app = reg.getApplication(appname);
                if (app != null) {
                    String realappname = app.getClassName();
                    // The class name is preferred, and the internal name is used only when the
                    // registry entry has no class.
                    if (realappname == null) {
                        realappname = app.getInternalName();
                    }
                    currentAction.setApplication(realappname);
                    // also add ops ...
                    String op = app.getOp();
                    if (op != null) {
                        WFProcess.Argument arg = new WFProcess.Argument();
                        arg.setName("op");
                        arg.setValue(op);
                        currentAction.setArguments(new WFProcess.Argument[] { arg });
                    }
                }
            }

            _arguments.refreshModel(currentAction);

            // if you have a custom and now you have standard, rebuild it
            // so refresh to kill off text box ...
            if (rebuild) {
                rebuildLayout(true);
            }

        } else if (src == _process) {
            // A local name is stored directly as the sub process, and arguments are refreshed for
            // it.
            String newproc = (String) _process.getSelectedItem();
            currentAction.setSubProcess(newproc);

            _arguments.refreshModel(currentAction);

            // A local process and an external process exclude each other. The flag keeps the
            // external field's own event from clearing the local selection in turn.
            if (_externalProcess.getValue() != null) {
                setExternalProcess(null);
                _rebuildingLayout = true;
                _externalProcess.setValue(null);
                _rebuildingLayout = false;
            }
        } else if (src == _externalProcess) {
            // don't double set
            if (_process.getSelectedItem() != null) {
                _rebuildingLayout = true;
                _process.setSelectedItem(null);
                _rebuildingLayout = false;
            }
            setExternalProcess(_externalProcess.getValue());
        } else {
            //-check for toggles
            if (_hidden.isSource(e)) {
                // A validation failure when toggling "Hide in Report" leaves the layout as it is
                // and shows the error.
                try {
                    commit();
                    rebuildLayout(true);
                } catch (ValidationException ve) {
                    SwingUtil.displayError(ve);
                }
            }
        }
    }

    /**
     * Return the action object associated with the current layout.
     * 
     * @return The fully constructed action object.
     */
    @Override
    public Object getNewObject() {
        WFProcess.Action currentAction = getCurrentAction();

        // Only the current slot is returned, and the drafts kept for the other types are dropped.
        return currentAction;
    }

    /**
     * Take the information from the dialog and write it out into all the Action SPObjects
     * We do this so the other possibilities aren't lost.
     * 
     * @throws ValidationException
     */
    @Override
    public void commit() throws ValidationException {

        // pick up edits from the XML tab first

        _xml.commit();

        WFProcess.Action currentAction = getCurrentAction();

        // Commit the common UI bits.
        for (int k = 0; k < _actionObjects.length; k++) {
            WFProcess.Action temp = _actionObjects[k];
            if (temp != null) {
                // Main Tab
                temp.setName(SwingUtil.getText(_name));
                temp.setHidden(_hidden.isSelected());
                if (_title != null) {
                    temp.setTitleExpression(_title.getExpression());
                }
                // Conditional Tab
                temp.setCondition(_conditional.getExpression());
                // Comments Tab
                temp.setComments(SwingUtil.getText(_comments));

                // Iteration Tab
                // At design time, an iterator reference is described by a non
                // exist itiration object if there is no child.
                WFProcess.Iteration it = new WFProcess.Iteration();
                temp.setIteration(null);
                String itsrc = SwingUtil.getText(_iterationSource);
                String itvar = SwingUtil.getText(_iterationVariable);
                ExNode script = _breakExpression.getExpression();
                it.setIterationSource(itsrc);
                it.setIterationVariable(itvar);
                it.setBreakExpression(script);

                // Only keep the iteration if something was entered.
                if (itsrc != null || itvar != null || script != null) {
                    temp.setIteration(it);
                }

                // Common fields from the variable
                temp.setVariables(_variables.getVariableArray());
                temp.setReturns(_returns.getReturns());
                temp.setResults(_results.getResults());
            }
        }

        if (_type == TYPE_MANUAL) {
            currentAction.setManual(true);

            if (_syncExec != null) {
                currentAction.setSyncExec(_syncExec.isSelected());
            }

            if (_ignoreTimeout != null) {
                currentAction.setIgnoreTimeout(_ignoreTimeout.isSelected());
            }

            // Timeout

            Object value = _timeout.getValue();
            // Exactly one of the number and the expression is kept. An expression forces the
            // number to 0, and an empty value gives 0 with no expression.
            if (value instanceof ExNode) {
                currentAction.setTimeout(0);
                currentAction.setTimeoutExpression((ExNode) value);
            } else {
                String s = ((value != null) ? value.toString() : null);
                int timeout = ((s != null) ? Util.atoi(s) : 0);
                currentAction.setTimeout(timeout);
                currentAction.setTimeoutExpression(null);
            }

            // Name
            currentAction.setNameExpression(_workItemName.getExpression());

            // Owner
            value = _owner.getValue();
            // As with the timeout, only one of owner and owner expression stays set.
            if (value instanceof ExNode) {
                currentAction.setOwner((String) null);
                currentAction.setOwnerExpression((ExNode) value);
            } else {
                currentAction.setOwner((value != null) ? value.toString() : null);
                currentAction.setOwnerExpression((ExNode) null);
            }

            // Form
            if (_form != null) {
                value = _form.getValue();
                // A literal is unwrapped to its value. A string naming a known object becomes a
                // reference; any other string is stored as a USER_FORM reference by that name.
                if (value instanceof ExValueNode) {
                    value = ((ExValueNode) value).getActualValue();
                }
                if (value instanceof String) {
                    ObjectRef ref = _form.getObjectRef((String) value);
                    // If not reference, leave as a string
                    if (ref != null) {
                        value = ref;
                    }
                }

                // clear and reset
                currentAction.setLocalForm(null);
                currentAction.setFormRef((ObjectRef) null);
                currentAction.setFormRule((ExNode) null);

                // localform is no longer user editable
                if (value instanceof ExNode) {
                    currentAction.setFormRule((ExNode) value);
                } else if (value instanceof ObjectRef) {
                    currentAction.setFormRef((ObjectRef) value);
                } else if (value instanceof String) {
                    currentAction.setFormRef(new ObjectRef(com.garrefen.object.Type.USER_FORM, (String) value));
                }
            }

            // Request settings
            currentAction.setRequestExpression(_request.getExpression());
            currentAction.setRequesterExpression(_requestor.getExpression());
            currentAction.setDescriptionExpression(_description.getExpression());

            // Security settings

            currentAction.setExposedVariables(_exposed.getExpression());
            currentAction.setEditableVariables(_editable.getExpression());

            currentAction.setItemType(SwingUtil.getText(_itemType));
            currentAction.setAuthType(SwingUtil.getText(_authType));

            Object o = _views.getValue();
            // Views are written only when the field yields a List. Any other value leaves the
            // earlier views in place.
            if (o instanceof List) {
                currentAction.setViews((List) o);
            }
        }
        // set script stuff ...
        if (_type == TYPE_SCRIPT) {
            currentAction.setExpression(_script.getExpression());
        }

        // subprocess ...
        if (_type == TYPE_SUBPROCESS) {
            if (_externalProcess != null) {
                Object ep = _externalProcess.getValue();
                if (ep != null) {
                    // A non-null external value replaces a local name. A null one leaves
                    // setExternalProcess with nothing to do, so a local name chosen in the
                    // selector stays.
                    if (_process.getSelectedItem() != null) {
                        currentAction.setSubProcess((String) null);
                    }
                }
                setExternalProcess(ep);
            }
        }

        // application class
        if (_type == TYPE_APPLICATION) {
            if (_applicationClass != null) {
                currentAction.setApplication(SwingUtil.getText(_applicationClass));
            }
            currentAction.setCheckError(!_hideResults.isSelected());
        }

        if (_type == TYPE_APPLICATION || _type == TYPE_SUBPROCESS) {
            // With no argument table the arguments are cleared rather than left from an earlier
            // edit.
            if (_arguments == null) {
                currentAction.setArguments((WFProcess.Argument[]) null);
            } else {
                currentAction.setArguments(_arguments.getArguments());
            }
        }
    }
}
