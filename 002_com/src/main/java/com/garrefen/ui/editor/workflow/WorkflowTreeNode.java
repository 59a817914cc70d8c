/*
 * Builds the editor's tree nodes for workflow objects, mirroring each object's structure. Creating
 * a node for a process, activity or action creates child nodes for its variables, activities,
 * subprocesses, actions, transitions, arguments, returns and results. Each child walks its own
 * contents in its constructor, so one call builds the whole subtree. Forms attached to task
 * definitions and actions get their nodes from the environment. Upward walks through the parent
 * chain find the nearest or the outermost enclosing process.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Variable;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.Module;

import javax.swing.ImageIcon;

public class WorkflowTreeNode extends EditorTreeNode
{
    public static final String code_id =
        "$Id: WorkflowTreeNode.java,v 1.4 2009/03/06 20:16:06 builder Exp $";

    /**
     * Group labels passed to addWrapper; since addWrapper returns the node itself, they do not
     * appear in the tree.
     */
    public static final String PROCESSES = "Processes";
    public static final String VARIABLES = "Variables";
    public static final String ACTIVITIES = "Activities";
    public static final String TRANSITIONS = "Transitions";
    public static final String ACTIONS = "Actions";
    public static final String ARGUMENTS = "Arguments";
    public static final String RESULTS   = "Results";
    public static final String RETURNS   = "Returns";

    /**
     * Stays false unless a constructor sets it, which makes the leaf object types report no
     * children.
     */
    boolean _allowsChildren;

    //----------------------------------------------------------------------
    //
    // Construction
    //
    //----------------------------------------------------------------------

    public WorkflowTreeNode(Module module, String name)
    {
        super(module, name);
        // Named nodes, such as grouping nodes, always accept children.
        _allowsChildren = true;
    }

    public WorkflowTreeNode(Module module, Object obj)
    {
        // No name is stored; getName takes it from the user object instead.
        super(module, null);
        setUserObject(obj);
        setIcon(getIcon(obj));

        // Leaf nodes can't advertise themselves as having children.
        if (!(obj instanceof Variable) &&
            !(obj instanceof WFProcess.Transition) &&
            !(obj instanceof WFProcess.Argument) &&
            !(obj instanceof WFProcess.Return) &&
            !(obj instanceof WFProcess.ActionResult))
            _allowsChildren = true;

        // The task's form node is added before the process walk, so it comes first among the
        // children, ahead of variables and activities.
        if (obj instanceof TaskDefinition) {
            Form form = ((TaskDefinition)obj).getForm();
            if (form != null) {
                Environment env = module.getEnvironment();
                EditorTreeNode formnode = env.makeTreeNode(form);
                if (formnode != null)
                    add(formnode);
            }
        }
        // PersistentObject is tested first, so such objects are walked through the process that
        // WFUtil.getProcess finds for them rather than by their own type; the branch order matters
        // if a type matches several branches.
        if (obj instanceof PersistentObject)
            walkProcess(this, WFUtil.getProcess(obj));
        else if (obj instanceof WFProcess)
            walkProcess(this, (WFProcess)obj);
        else if (obj instanceof WFProcess.Activity)
            walkActivity(this, (WFProcess.Activity)obj);
        else if (obj instanceof WFProcess.Action)
            walkAction(this, (WFProcess.Action)obj);
    }

    /**
     * Returns the node under which the children of the named group
     * are added; currently this is the node itself.
     */
    private WorkflowTreeNode addWrapper(Module mod, 
        WorkflowTreeNode node, String name) {

        // The module and name are unused, so no grouping node is added to the tree.
        return node;
    }

    private void walkProcess(WorkflowTreeNode parent, WFProcess process) {
        Module mod = parent.getModule();

        // Each array is walked only when it is non-null, and an empty array adds nothing. Children
        // come in a fixed order: variables, then activities, then subprocesses.
        Variable[] vars = process.getVariables();
        if (vars != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, VARIABLES);
            for ( int i = 0; i < vars.length; i++ )
                wrapper.add(new WorkflowTreeNode(mod, vars[i]));
        }

        WFProcess.Activity[] acts = process.getActivities();
        if (acts != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, ACTIVITIES);
            for ( int i = 0; i < acts.length; i++ ) {
                // Each activity node walks its own variables, actions and transitions in its
                // constructor.
                wrapper.add(new WorkflowTreeNode(mod, acts[i]));
            }
        }

        WFProcess[] subs = process.getSubProcesses();
        if (subs != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, PROCESSES);
            for ( int i = 0; i < subs.length; i++ ) {
                // Subprocess nodes walk their contents the same way, so the tree is as deep as the
                // nesting of processes.
                wrapper.add(new WorkflowTreeNode(mod, subs[i]));
            }
        }
    }

    private void walkActivity(WorkflowTreeNode parent, WFProcess.Activity activity) {
        Module mod = parent.getModule();

        Variable[] vars = activity.getVariables();
        if (vars != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, VARIABLES);
            for ( int i = 0; i < vars.length; i++ ) {
                wrapper.add(new WorkflowTreeNode(mod, vars[i]));
            }
        }

        WFProcess.Action[] acts = activity.getActions();
        if (acts != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, ACTIONS);
            for ( int i = 0; i < acts.length; i++ ) {
                // Action nodes in turn add their local form, then the action's own variables,
                // arguments, returns and results.
                wrapper.add(new WorkflowTreeNode(mod, acts[i]));
            }
        }

        WFProcess.Transition[] trans = activity.getTransitions();
        if (trans != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, TRANSITIONS);
            for ( int i = 0; i < trans.length; i++ ) {
                wrapper.add(new WorkflowTreeNode(mod, trans[i]));
            }
        }
    }

    private void walkAction(WorkflowTreeNode parent, WFProcess.Action action) {
        Module mod = parent.getModule();

        // The local form node comes first under the action's node, before any variables or
        // arguments.
        if (action.getLocalForm() != null) {
            Environment env = mod.getEnvironment();
            EditorTreeNode formnode = env.makeTreeNode(action.getLocalForm());
            if (formnode != null)
                parent.add(formnode);
        }

        Variable[] vars = action.getVariables();
        if (vars != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, VARIABLES);
            for ( int i = 0; i < vars.length; i++ ) {
                wrapper.add(new WorkflowTreeNode(mod, vars[i]));
            }
        }

        WFProcess.Argument[] args = action.getArguments();
        if (args != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, ARGUMENTS);
            for ( int i = 0; i < args.length; i++ ) {
                wrapper.add(new WorkflowTreeNode(mod, args[i]));
            }
        }

        WFProcess.Return[] returns = action.getReturns();
        if (returns != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, RETURNS);
            for ( int i = 0; i < returns.length; i++ ) {
                wrapper.add(new WorkflowTreeNode(mod, returns[i]));
            }
        }

        WFProcess.ActionResult[] results = action.getResults();
        if (results != null) {
            WorkflowTreeNode wrapper = addWrapper(mod, parent, RESULTS);
            for ( int i = 0; i < results.length; i++ ) {
                wrapper.add(new WorkflowTreeNode(mod, results[i]));
            }
        }
    }

    /**
     * True for named nodes and for every object except Variable, Transition, Argument, Return and
     * ActionResult.
     */
    public boolean getAllowsChildren()
    {
        return _allowsChildren;
    }

    public String getName()
    {
        // The name given at construction is used only when there is no user object; otherwise
        // WFUtil.getName supplies it.
        String name = super.getName();
        Object object = getUserObject();
        if (object != null)
            name = WFUtil.getName(object);
        return name;
    }

    /**
     * Walks all the way to the tree root without stopping and overwrites the result at each
     * process found, so the outermost process wins. Configurations and task definitions are looked
     * through to their extension. For example, an activity under a subprocess under a
     * configuration whose extension is a process returns the configuration's process.
     */
    public WFProcess getRootProcess()
    {
        WFProcess root = null;
        EditorTreeNode node = this;
        while (node != null) {
            Object obj = node.getUserObject();
            if (obj instanceof Configuration)
                obj = ((Configuration)obj).getExtension();
            else if (obj instanceof TaskDefinition)
                obj = ((TaskDefinition)obj).getExtension();

            if (obj instanceof WFProcess) {
                root = (WFProcess)obj;
            }
            node = (EditorTreeNode)node.getParent();
        }
        return root;
    }

    public WFProcess getParentProcess() {
        WFProcess parent = null;
        EditorTreeNode node = this;
        // Stops at the first node, starting with this one, that holds a process or a
        // PersistentObject, so the nearest enclosing process is returned. A PersistentObject is
        // resolved through WFUtil.getProcess, and extensions are not unwrapped here.
        while (node != null && parent == null) {
            Object obj = node.getUserObject();
            if (obj instanceof WFProcess) {
                parent = (WFProcess)obj;
            }
            else if (obj instanceof PersistentObject) {
                parent = WFUtil.getProcess(obj);
            }
            else
                node = (EditorTreeNode)node.getParent();
        }
        return parent;
    }

    public ImageIcon getIcon(Object obj)
    {
        // Icon choice is delegated to Icons.getTreeIconForObject; the object constructor calls
        // this with the user object.
        return Icons.getTreeIconForObject(obj);
    }


}
