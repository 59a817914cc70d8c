/*
 * Edits a workflow process either on its own or inside a repository wrapper, which is a
 * TaskDefinition (main process) or a Configuration (sub process). The dialog keeps two shared
 * fields, _wrapper and _process, and rebuilds its tabs from them. The Process, Repository, Task
 * Definition, Comments and XML tabs read those fields when built and write back into them on
 * commit. The XML tab can replace the whole object through setXmlObject, which resets both fields
 * and rebuilds the tabs. After commit, getNewObject returns the wrapper when there is one,
 * otherwise the bare process.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.lighthouse.RepositoryPanel;
import com.garrefen.ui.editor.other.VariableTable;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObject;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ProcessDialog extends WorkflowDialog implements XmlObjectTab.Source 
{
    ////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////

    public static final String code_id = 
        "$Id: ProcessDialog.java,v 1.7 2008/11/05 21:57:22 devuser Exp $";
    /**
     * Labels for the Repository tab's type selector. getAbstractType maps a TaskDefinition to
     * TYPE_MAIN and anything else to TYPE_SUB, and RepoPanel compares the selection to that to
     * decide whether to convert the wrapper.
     */
    public static final String TYPE_MAIN = "Main Process (TaskDefinition)";
    public static final String TYPE_SUB = "Sub Process (Configuration)";

    /**
     * Pairs of a display label and a stored visibility value, in the same row order. TaskPanel
     * shows column 0 and writes column 1, so choosing "schedule task" stores "schedule".
     */
    public static final String VISMAP[][] = 
    {
        { "invisible",  "invisible" },
        { "run task",  "run" }, 
        { "schedule task",  "schedule" }, 
        { "run & schedule task", "runschedule" }
    };

    ////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ////////////////////////////////////////////////////////////////////////

    PersistentObject _wrapper;
    /**
     * _process is the process being edited; when _wrapper is non-null it is the process taken from
     * that wrapper, and init and setXmlObject always set the two fields together.
     */
    transient WFProcess _process;

    JTabbedPane _tabs;

    /**
     * The panels are recreated on each rebuildLayout. _repo exists only with a wrapper and _task
     * only with a TaskDefinition wrapper, so either may be null.
     */
    MainPanel _main;
    RepoPanel _repo;
    TaskPanel _task;

    JTextArea _comments;
    XmlObjectTab _xml;

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////

    public ProcessDialog(JFrame owner, WorkflowModule module, Object obj)
    {
        super(owner, module, obj);
        init(obj);
    }

    public ProcessDialog(JDialog owner, WorkflowModule module, Object obj)
    {
        super(owner, module, obj);
        init(obj);
    }

    private void init(Object obj)
    {
        // A bare WFProcess is edited with no wrapper; any other object is taken as the repository
        // wrapper, and its process is pulled out with WFUtil.getProcess. Both branches keep what
        // cloneObject returns rather than the passed object.
        if (obj instanceof WFProcess) {
            _process = (WFProcess)cloneObject(obj);
        }
        else {
            _wrapper = (PersistentObject)cloneObject(obj);
            _process = WFUtil.getProcess(_wrapper);
        }
        rebuildLayout();
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////

    private void rebuildLayout()
    {
        // Clears the main panel first, because this also runs from setXmlObject, and every tab is
        // built anew from the current fields.
        JComponent root = getMainPanel();
        root.removeAll();

        // The title and name field show the wrapper's name when there is one, matching where
        // MainPanel.commit writes the name.
        String name = (_wrapper != null) ? _wrapper.getName() : _process.getName();
        setTitle("Process: " + name);

        _tabs = new JTabbedPane();

        root.setLayout(new BorderLayout());
        root.add(_tabs, BorderLayout.CENTER);

        _main = new MainPanel(ProcessDialog.this, name);
        _tabs.add(_main, "Process");
        
        // The Repository and Task Definition tabs appear only for wrapped processes, so there are
        // three tabs for a bare process, four for a Configuration and five for a TaskDefinition.
        if (_wrapper != null) {
            _repo = new RepoPanel(_wrapper);
            _tabs.add(_repo, "Repository");
        }
        if (_wrapper instanceof TaskDefinition) {
            _task = new TaskPanel(ProcessDialog.this);
            _tabs.add(_task, "Task Definition");
        }

        _comments = new JTextArea();
        _comments.setText(_process.getComments());
        _tabs.add(_comments, "Comments");

        // The XML tab gets this dialog as its XmlObjectTab.Source, so it reads through
        // getXmlObject and writes back through setXmlObject.
        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        _tabs.add(_xml, "XML");

        pack();
    }

    /**
     * Returns the outer object the caller should store: the wrapper when present, otherwise the
     * process. It reflects the edits only after commit has written the panels back.
     */
    public Object getNewObject() {
        Object neu = _process;
        if (_wrapper != null) {
            neu = _wrapper;
        }
        return neu;
    }

    public void commit() throws ValidationException
    {
        // Each tab writes its values into _wrapper or _process in this order: XML, Process,
        // Repository, Task Definition, then comments.
        _xml.commit();
        _main.commit();

        // _repo.commit may swap _wrapper for a new object of the other kind, so the task check
        // below sees the result of that swap.
        if (_repo != null) {
            _repo.commit();
        }
        // After a Configuration is converted to a TaskDefinition there is no TaskPanel, hence the
        // null check; after the reverse conversion, the instanceof test skips the task commit.
        if ((_wrapper instanceof TaskDefinition) && (_task != null)) {
            _task.commit();
        }
        
        _process.setComments(SwingUtil.getText(_comments));
    }

    // XmlObjectTab.Source API

    public Object getXmlObject() {
        Object o = _wrapper;
        if (o == null) {
            o = _process;
        }
        return o;
    }

    public void setXmlObject(Object o) {
        
        // A null object resets to an empty process. If a wrapper existed, a new empty wrapper of
        // the same kind is built around that process, so the old wrapper's name and data are
        // dropped.
        if (o == null) {
            _process = new WFProcess();
            if (_wrapper != null) {
                if (_wrapper instanceof TaskDefinition) {
                    TaskDefinition td = new TaskDefinition();
                    td.setExtension(_process);
                    _wrapper = td;
                }
                else {
                    Configuration config = new Configuration();
                    config.setExtension(_process);
                    _wrapper = config;
                }
            }
        }
        else {
            // Otherwise the kind of o decides both fields. A WFProcess clears the wrapper; a
            // TaskDefinition or Configuration becomes the wrapper, and its extension becomes the
            // process. Any other type leaves both fields as they were.
            if (o instanceof WFProcess) {
                _process = (WFProcess)o;
                _wrapper = null;
            }
            else if (o instanceof TaskDefinition) {
                _wrapper = (TaskDefinition)o;
                _process = (WFProcess)((TaskDefinition)o).getExtension();
            }
            else if (o instanceof Configuration) {
                _wrapper = (Configuration)o;
                _process = (WFProcess)((Configuration)o).getExtension();
            }
            // A wrapper with no extension still gets an empty process, so the panels always have a
            // process to read.
            if (_process == null) {
                _process = new WFProcess();
            }
        }
        // Keeps the user on the same tab across the rebuild, clamped to the last tab when fewer
        // tabs exist. For example, tab 4 (XML with a TaskDefinition) becomes tab 2 when the new
        // object is a bare process with three tabs.
        int tab = _tabs.getSelectedIndex();
        rebuildLayout();
        if (tab >= _tabs.getTabCount()) {
            tab = _tabs.getTabCount() - 1;
        }
        _tabs.setSelectedIndex(tab);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Panel
    //
    ////////////////////////////////////////////////////////////////////////

    public class MainPanel extends JPanel 
    {
        JTextField _name;
        ValueField _title;
        ValueField _status;
        JTextField _maxSteps;
        VariableTable _variables;
        ActivityTable _activities;
        
        public MainPanel(EditorDialog dialog, String name) 
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            FormPanel form = new FormPanel();
            add(form);

            _name = new JTextField(name, 30);
            form.add("Name", _name);
            
            // The title field shows the title expression when one is set, else the literal title;
            // commit splits the edited value back into the same two properties.
            Object value = _process.getTitleExpression();
            if (value == null) {
                value = _process.getTitle();
            }
            _title = new ValueField(getModule(), "Report Title", value, 1);
            form.add("Report Title", _title);

            // The extended status field offers only the Expression and Rule value types.
            List types = Arrays.asList(new String[] {
                    "Expression", "Rule" 
            });
            _status = new ValueField(getModule(), "Extended Status", _process.getStatusExpression(), types);
            form.add("Extended Status", _status);

            // A maximum of zero or less is shown as an empty field; for example, 0 shows blank and
            // 25 shows "25".
            _maxSteps = new JTextField((_process.getMaxSteps() <= 0) ? "" : String.valueOf(_process.getMaxSteps()), 10);
            form.add("Maximum transitions", _maxSteps);
            
            _variables = new VariableTable(getModule(), _process.getVariables());
            add(_variables);
            
            _activities = new ActivityTable((WorkflowModule)getModule(), _process);
            add(_activities);
        }

        public void commit() throws ValidationException
        {
            // The name goes to the wrapper when one exists, and the inner process name is then
            // left unchanged.
            if (_wrapper != null) {
                _wrapper.setName(SwingUtil.getText(_name));
            }
            else {
                _process.setName(SwingUtil.getText(_name));
            }
            
            // An ExNode sets only the title expression. A plain value clears the expression and
            // stores its text as the title, and null clears both.
            Object o = _title.getValue();
            if (o instanceof ExNode) {
                _process.setTitleExpression((ExNode)o);
            }
            else if (o != null) {
                _process.setTitleExpression(null);
                _process.setTitle(o.toString());
            }
            else {
                _process.setTitleExpression(null);
                _process.setTitle(null);
            }
            
            // Anything other than an ExNode, including null, clears the status expression.
            o = _status.getValue();
            if (o instanceof ExNode) {
                _process.setStatusExpression((ExNode)o);
            }
            else {
                _process.setStatusExpression(null);
            }
            
            // The variables and activities replace the process's arrays wholesale with the table
            // contents.
            _process.setMaxSteps(Util.atoi(SwingUtil.getText(_maxSteps)));
            _process.setVariables(_variables.getVariableArray());
            _process.setActivities(_activities.getActivities());
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Activity
    //
    ////////////////////////////////////////////////////////////////////////

    public class ActivityTableModel extends InfoTable.DefaultModel 
    {
        /**
         * Rows are the process's WFProcess.Activity objects themselves, and column 0 reads the
         * activity name.
         */
        public final String COLUMNS[] = { 
            "Name",
            "Type",
        };

        public ActivityTableModel(WFProcess process)
        {
            super();
            setColumns(COLUMNS);

            List rows = new ArrayList();
            // A process with no activities yields an empty row list rather than null.
            WFProcess.Activity array[] = process.getActivities();
            if (array != null) {
                rows.addAll(Arrays.asList(array));
            }
            setRows(rows);
        }

        public Object getValueAt(Object row, int col)
        {
            Object value = null;
            WFProcess.Activity obj = (WFProcess.Activity)row;
            switch (col) {
            case 0: value = obj.getName(); break;
            case 1: value = null; break;
            }
            return value;
        }

        public Object newObject() {
            return new WFProcess.Activity();
        }

        /**
         * Returns null rather than an empty array when the table has no rows, so committing an
         * empty table sets the process activities to null.
         */
        public WFProcess.Activity[] getActivities() {
            WFProcess.Activity[] array = null;
            List rows = getRows();
            if ((rows != null) && (rows.size() > 0)) {
                array = (WFProcess.Activity[])rows.toArray(new WFProcess.Activity[rows.size()]);
            }
            return array;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Repository
    //
    ////////////////////////////////////////////////////////////////////////

    public class RepoPanel extends RepositoryPanel implements ActionListener 
    {
        Selector _type;

        public RepoPanel(PersistentObject obj) 
        {
            super(obj);
        }

        public void addTypeField(FormPanel form) 
        {
            List types = new ArrayList();
            types.add(TYPE_MAIN);
            types.add(TYPE_SUB);
            // The selector starts at the type of the object given to the panel, and this panel
            // listens to it so that changes can be confirmed.
            _type = new Selector(types, getAbstractType(getObject()));
            _type.addActionListener(RepoPanel.this);
            form.add("Type", _type);
        }

        private String getAbstractType(PersistentObject po) 
        {
            return (po instanceof TaskDefinition) ? TYPE_MAIN : TYPE_SUB;
        }

        /**
         * Only asks for confirmation here; the wrapper itself is converted later, in commit.
         */
        public void actionPerformed(ActionEvent e)
        {
            String selection = _type.getSelection();
            String current = getAbstractType(_wrapper);
            if (!selection.equals(current)) {
                int value = JOptionPane.NO_OPTION;

                String title = "Repository Type Change";
                String[] buttons = new String[] { "Change Type", "Cancel" };
                String[] messages;
                // The warning depends on the direction: leaving TYPE_MAIN drops the task
                // definition data, while leaving TYPE_SUB turns the object into a Task Definition.
                if (current.equals(TYPE_MAIN)) {
                    messages = new String[] {
                        "You are changing the repository type of this object.",
                        "The name will be retained but the unique id will be lost.",
                        "All task definition information will be lost.",
                        "When this object is saved, the original task definition object will not be removed.",
                        "Do you want to change the type of this object?"
                    };
                }
                else {
                    messages = new String[] {
                        "You are changing the repository type of this object.",
                        "The name will be retained but the unique id will be lost.",
                        "This object will become a Task Definition, you may wish",
                        "to adjust the default Task Definition parameters.",
                        "When this object is saved, the original configuration object will not be removed.",
                        "Do you want to change the type of this object?"
                    };
                }
        
                Window owner = SwingUtil.getOwner(RepoPanel.this);
                value = JOptionPane.showOptionDialog(owner, messages, title, 
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
                    buttons, buttons[0]);

                // showOptionDialog returns the index of the chosen button, so "Cancel" (index 1)
                // equals NO_OPTION and puts the selector back on the current type.
                if (value == JOptionPane.NO_OPTION) {
                    _type.setSelectedItem(current);
                }
            }
        }

        public void commit() throws ValidationException
        {
            // The base repository fields are committed before any type conversion, which then
            // reads the name from the current wrapper.
            super.commit();

            String selection = _type.getSelection();
            String current = getAbstractType(_wrapper);
            if (!selection.equals(current)) {
                // Converting to a main process builds a TaskDefinition through the module from the
                // configuration's name and moves the extension over. Converting to a sub process
                // builds a new Configuration with the same name and extension. Only the name and
                // extension carry over to the new wrapper.
                if (selection.equals(TYPE_MAIN)) {
                    Configuration src = (Configuration)_wrapper;
                    WorkflowModule mod = getWorkflowModule();
                    TaskDefinition def = mod.makeTaskDefinition(src.getName());
                    def.setExtension((XmlObject)src.getExtension());
                    _wrapper = def;
                }
                else {
                    TaskDefinition src = (TaskDefinition)_wrapper;
                    Configuration config = new Configuration();
                    config.setName(src.getName());
                    config.setExtension(src.getExtension());
                    _wrapper = config;
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Task Definition Panel
    //
    ////////////////////////////////////////////////////////////////////////

    public class TaskPanel extends JPanel 
    {
        JTextField _resultLimit;
        Selector _resultOption;
        Selector _visibility;
        JTextArea _description;
        JTextField _form;
        JTextField _baseContext;

        public TaskPanel(EditorDialog dialog) 
        {
            // Built only when _wrapper is a TaskDefinition, which rebuildLayout checks before
            // creating this panel.
            TaskDefinition def = (TaskDefinition)_wrapper;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            FormPanel form = new FormPanel(true);
            add(form);
            
            _resultLimit = new JTextField(Util.itoa(def.getResultLimit()), 10);
            form.add("Result Limit", _resultLimit);
            
            // Lists every result option by its text and preselects the one equal to the
            // definition's; if none matches, current stays null.
            TaskSchedule.ResultOption ops[] = TaskSchedule.ResultOption.ITEMS;
            List oplist;
            String current = null;
            oplist = new ArrayList();
            for (int i = 0; i < ops.length; i++) {
                oplist.add(ops[i].toString());
                if (ops[i].equals(def.getResultOption())) {
                    current = ops[i].toString();
                }
            }
            _resultOption = new Selector(oplist, current);
            form.add("Result Option", _resultOption);

            // A missing visibility is shown as "runschedule", which is the "run & schedule task"
            // row of VISMAP.
            String vis = def.getVisibility();
            if (vis == null) {
                vis = "runschedule";
            }
            oplist = new ArrayList();
            current = null;
            for (int i = 0; i < VISMAP.length; i++) {
                String[] map = VISMAP[i];
                oplist.add(map[0]);
                if (map[1].equals(vis)) {
                    current = map[0];
                }
            }
            _visibility = new Selector(oplist, current);
            form.add("Visibility", _visibility);
            
            // A non-null result means the form can be edited as a name and a base context. Null
            // means a form this panel cannot represent, so it shows a warning and no fields. That
            // also leaves _form null, so commit keeps the form.
            Object info = getFormRef(def);
            if (info != null) {
                String name = null;
                String bc = null;
                // For the "empty" marker there is no FormRef, so both fields start empty.
                if (info instanceof Form.FormRef) {
                    name = ((Form.FormRef)info).getName();
                    bc = ((Form.FormRef)info).getBaseContext();
                }
                _form = new JTextField(name, 30);
                form.add("Form Name", _form);
                _baseContext = new JTextField(bc, 30);
                form.add("Form Base Context", _baseContext);
            }
            else {
                JLabel warning = new JLabel("WARNING: Task Definition has an inline form, it cannot be edited here.");
                form.add("Form Name", warning);
            }

            _description = new JTextArea(5, 40);
            _description.setText(def.getDescription());
            form.add("Description", _description);
        }
        
        /**
         * Classifies the definition's form. Exactly one FormRef item returns that FormRef; no
         * form, no item list or an empty list returns the string "empty". More than one item, or
         * one item of another kind, returns null.
         */
        private Object getFormRef(TaskDefinition def) {
            
            Form.FormRef ref = null;
            boolean complexForm = false;
            Form form = def.getForm();
            if (form != null) {
                List items = form.getItems();
                if (items != null) {
                    if (items.size() > 1) {
                        complexForm = true;
                    }
                    else if (items.size() == 1) {
                        FormItem item = (FormItem)items.get(0);
                        if (item instanceof Form.FormRef) {
                            ref = (Form.FormRef)item;
                        }
                        else {
                            complexForm = true;
                        }
                    }
                }
            }
            Object retval = ref;
            if ((ref == null) && !complexForm) {
                retval = "empty";
            }
            return retval;
        }

        public void commit()
        {
            TaskDefinition def = (TaskDefinition)_wrapper;
            def.setResultLimit(Util.atoi(SwingUtil.getText(_resultLimit)));
            
            // The option is matched by its text; a selection that matches no option leaves the
            // definition's result option unchanged.
            String op = _resultOption.getSelection();
            TaskSchedule.ResultOption ops[] = TaskSchedule.ResultOption.ITEMS;
            for (int i = 0; i < ops.length; i++) {
                if (op.equals(ops[i].toString())) {
                    def.setResultOption(ops[i]);
                    break;
                }
            }
            
            // Maps the display label back to its stored value; for example, "run task" stores
            // "run".
            String vis = _visibility.getSelection();
            for (int i = 0; i < VISMAP.length; i++) {
                String[] map = VISMAP[i];
                if (vis.equals(map[0])) {
                    def.setVisibility(map[1]);
                    break;
                }
            }
            
            // The description is trimmed and saved as null when blank.
            String desc = _description.getText();
            desc = desc.trim();
            if (desc.length() == 0)
                desc = null;
            def.setDescription(desc);
            
            // _form is null for inline forms, which are then left as they are.
            if (_form != null) {
                setFormRef(def, SwingUtil.getText(_form), SwingUtil.getText(_baseContext));
            }
        }
        
        /**
         * A null name removes the form. Otherwise it builds a new Form that includes the user form
         * by name and holds a single FormRef with the name and base context, which is the shape
         * getFormRef treats as editable.
         */
        public void setFormRef(TaskDefinition def, String name, String baseContext) {
            
            if (name == null) {
                def.setForm(null);
            }
            else {
                Form form = new Form();
                ObjectRef oref = new ObjectRef(com.garrefen.object.Type.USER_FORM, name);
                List includes = new ArrayList();
                includes.add(oref);
                form.setIncludes(includes);
                Form.FormRef fref = new Form.FormRef();
                fref.setName(name);
                fref.setBaseContext(baseContext);
                form.addItem(fref);
                def.setForm(form);
            }
        }
    }

}
