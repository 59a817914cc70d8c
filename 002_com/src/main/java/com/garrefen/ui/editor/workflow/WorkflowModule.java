/*
 * Connects workflow processes to the editor framework, covering load, save, create, paste, edit
 * and delete. An object is handled when WFUtil.getProcess finds a WFProcess in it; loading gives
 * each process and its sub-processes a WorkflowDetailPanel with a diagram. Every structural edit
 * goes through three views in turn: the object model via WFUtil, the EditorTree, and the
 * ProcessDiagram found through getDiagram. Selections pass both ways between tree and diagrams,
 * and the thread-local _isTreeDriving flag stops a tree-driven diagram selection from echoing back
 * into the tree. The registry and library are created lazily and cached in fields.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Variable;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WorkflowValidator;
import com.garrefen.ui.editor.diagram.StateDiagram;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.other.VariableDialog;
import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.IOException;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * Wraps Workflow objects in the editor.
 */
public class WorkflowModule extends AbstractModule
implements StateDiagram.SelectionListener
{
    static public final String code_id =
        "$Id: WorkflowModule.java,v 1.10 2008/11/05 21:57:22 devuser Exp $";

    static public final boolean USE_WRAPPER_NODES = false;

    /**
     * Plain file name, joined to the config directory to form REGISTRY_PATH, which getRegistry
     * resolves as a resource.
     */
    public static final String REGISTRY_FILE = "workflowRegistry.xml";
    /**
     * Resolved with Util.getGarrefenResource, giving "config/workflowRegistry.xml" where the
     * separator is "/".
     */
    public static final String REGISTRY_PATH = "config" + File.separator
                                              + REGISTRY_FILE;

    /**
     * One of the two names returned by getTypes; newObject wraps the new process in a
     * TaskDefinition only when it receives exactly this string.
     */
    public static final String TYPE_TASK = "Workflow Task";
    /**
     * newObject treats any type string other than TYPE_TASK, including this one, as a request for
     * a Configuration wrapper.
     */
    public static final String TYPE_SUBPROCESS = "Workflow Sub-Process";

    /**
     * Stays null until the first getRegistry call, then holds either the parsed registry or an
     * empty one.
     */
    WorkflowRegistry _registry;
    /**
     * Created on first use by getLibrary and reused after that.
     */
    WorkflowLibrary _library;
    /**
     * Filled by doInit; before doInit runs it is null, so getTypes returns null.
     */
    List _types;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Init/Status
    //
    ////////////////////////////////////////////////////////////////////////////
    
    protected void doInit()
    {
        // Task comes first and sub-process second, which fixes the order callers see in getTypes.
        _types = new ArrayList();
        _types.add(TYPE_TASK);
        _types.add(TYPE_SUBPROCESS);
    }
    
    public void println(Object msg)
    {
        // debug goes through here as well, so all diagnostics from this module end up on standard
        // output.
        System.out.println(msg);
    }
    
    public void debug(Object msg)
    {
        println(msg);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Load/Save
    //
    ////////////////////////////////////////////////////////////////////////////

    public List getTypes()
    {
        return _types;
    }

    public boolean isHandler(Object obj)
    {
        // Any object from which WFUtil can extract a process counts, so both persistent wrappers
        // and bare processes may qualify, depending on WFUtil.
        return (WFUtil.getProcess(obj) != null);
    }

    public void loadObject(Object obj)
    throws GarrefenException
    {
        // Loading needs a persistent wrapper: non-persistent objects fail with UI_EXCEPTION_35,
        // and wrappers holding no process fail with UI_EXCEPTION_38.
        if ( !(obj instanceof PersistentObject) ) {
            throw new GarrefenException("UI_EXCEPTION_35");
        }

        PersistentObject po = (PersistentObject)obj;

        WFProcess p = WFUtil.getProcess(po);
        if (p == null) {
            throw new GarrefenException("UI_EXCEPTION_38");
        }

        // Copies the wrapper's name onto the process so the detail panel label matches the tree
        // entry.
        p.setName(po.getName());

        // The top process is added and selected; sub-processes below are added unselected so the
        // top-level panel stays in view.
        addDetails(p,true);

        autoLayout(p);

        // A null list means the process has no sub-processes, and then only the top panel exists.
        List subs = WFUtil.getSubProcesses(p);
        if (subs != null) {
            for (int i=0; i<subs.size(); i++) {
                WFProcess sub = (WFProcess)subs.get(i);
                addDetails(sub,false);
                autoLayout(sub);
            }
        }
    }

    private void autoLayout(WFProcess p)
    {
        // Layout runs only when the option is set and no activity has a stored position with both
        // coordinates above zero. Example: activities at (0,0) and (120,0) both fail the test, so
        // layout runs; one activity at (10,10) stops it. A null activity array leaves doLayout
        // false, while an empty array sets it true.
        if (Options.test("autoWorkflowLayout")) {
            boolean doLayout = false;
            WFProcess.Activity[] acts = p.getActivities();
            if (acts != null) {
                doLayout = true;
                for (int i=0; i<acts.length; i++) {
                    WFProcess.Editor e = acts[i].getEditState();
                    if ( (e != null) && (e.getX() > 0) && (e.getY() > 0) ) {
                        doLayout = false;
                        break;
                    }
                }
            }
            if (doLayout) {
                // layout reaches the diagram through getDiagram, so it has an effect only after
                // addDetails has created the process's WorkflowDetailPanel.
                layout(p);
            }
        }
    }

    public boolean isDetailPanelRoot(Object object)
    {
        // Wrappers are unwrapped first, so a persistent object holding a process also counts as a
        // detail root.
        object = unwrapPersistentObject(object);
        return (object instanceof WFProcess);
    }

    protected void addDetails(Object o, boolean select)
    {
        // After unwrapping, the cast assumes the result is a WFProcess; callers must pass only
        // objects that hold a process.
        o = unwrapPersistentObject(o);
        WFProcess p = (WFProcess)o;

        DetailPanel details = getDetails();
        // A panel is built once per process; later calls for the same process only reselect it
        // when select is true.
        if (details.getDetails(p) == null) {
            WorkflowDetailPanel wdp = new WorkflowDetailPanel(this,p);
            // Registering this module makes diagram selections arrive in selectionChanged, which
            // mirrors them into the tree.
            wdp.addSelectionListener(this);

            String name = p.getName();
            if (p.getParent() != null) {
                // A sub-process is labelled with its parent's name in front; for example "Order -
                // Approve" for sub-process Approve in process Order.
                name = p.getParent().getName() + " - " + name;
            }
            details.addObject(this,p,wdp,name);
        }

        if (select) {
            details.showDetails(p);
        }
    }

    public Object newObject(String type)
    {
        // The process name is copied onto the wrapper, so both start with the same name.
        String name = "New Workflow";

        WFProcess p = new WFProcess();
        p.setName(name);

        PersistentObject po;
        // type must not be null, because equals is called on it.
        if ( type.equals(TYPE_TASK) ) {
            TaskDefinition task = makeTaskDefinition(p.getName());
            task.setExtension(p);
            po = task;
        } else {
            Configuration config = new Configuration();
            config.setName(p.getName());
            config.setExtension(p);
            po = config;
        }

        return po;
    }

    public Object promoteObject(Object obj)
    {
        // Only a bare WFProcess is promoted, into a Configuration that shares its name; anything
        // else gives null.
        PersistentObject po = null;

        if (obj instanceof WFProcess) {
            WFProcess p = (WFProcess)obj;
            Configuration config = new Configuration();
            config.setName(p.getName());
            config.setExtension(p);
            po = config;
        }

        return po;
    }

    public boolean preSave(Object obj)
    throws GarrefenException
    {
        boolean rv = true;

        WFProcess p = WFUtil.getProcess(obj);
        if (p != null) {
            // The threshold comes from the saveWorkflowValidationThreshold option and defaults to
            // the name of ERROR.
            WorkflowValidator.Severity sev = (WorkflowValidator.Severity)
                com.garrefen.util.Enum.getEnumByName(WorkflowValidator.Severity.class, 
                                        Options.get("saveWorkflowValidationThreshold",
                                                    WorkflowValidator.Severity.ERROR.getName()));
            // An option value that matches no Severity name falls back to ALL.
            if (sev == null) {
                sev = WorkflowValidator.Severity.ALL;
            }

            // The panel is run here so that its message count is known before deciding whether to
            // prompt.
            ValidationPanel panel = new ValidationPanel(this,p,sev,false);
            panel.run();

            if (panel.getMessageCount() > 0) {
                int result = SwingUtil.showOptionDialog(getEnvironment().getFrame(),
                                                        new Object[] { "Workflow contains the following errors. Are you sure you want to save?", panel },
                                                        "Error messages",
                                                        JOptionPane.YES_NO_OPTION,
                                                        JOptionPane.WARNING_MESSAGE,
                                                        null,
                                                        null,
                                                        null,
                                                        new Dimension(600,400));
                // Any answer other than Yes, including closing the dialog, cancels the save.
                rv = rv && (result == JOptionPane.YES_OPTION);
            }
        }

        // The && short-circuits, so the framework's preSave is consulted only when the user agreed
        // or validation reported nothing.
        return (rv && super.preSave(obj));
    }

    public Object cloneObject(Object src)
    {
        Object clone = null;

        try {
            // Persistent wrappers are cloned through XmlObjectFactory; everything else goes to
            // WFUtil.cloneObject.
            if (src instanceof PersistentObject) {
                clone = XmlObjectFactory.clone(src);
            } else {
                clone = WFUtil.cloneObject(src);
            }
        }
        catch (Throwable t) {
            // Any Throwable is printed and swallowed, so callers receive null when cloning fails.
            System.out.println("Unable to clone object: " + t.toString());
        }

        return clone;
    }

    public Object deleteObject(Object obj)
    {
        // The parent is taken from the object's tree node; an object not in the tree is left
        // undeleted but is still returned.
        Object parent = getParent(obj);
        if (parent != null) {
            deleteObject(parent,obj);
        }

        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Work
    //
    ////////////////////////////////////////////////////////////////////////////

    public EditorTreeNode getTreeNode(Object obj)
    {
        EditorTreeNode node;
        // Forms get the environment's generic tree node; every other object gets a
        // WorkflowTreeNode bound to this module.
        if ( obj instanceof Form) {
            Environment env = getEnvironment();
            node = env.makeTreeNode(obj);
        } else {
            node = new WorkflowTreeNode(this,obj);
        }
        return node;
    }

    public void preInsert(Object target, List objects)
    {
        // Runs before objects are inserted into a process so that pasted activities land at the
        // mouse position in its diagram.
        WFProcess p = WFUtil.getProcess(target);
        if ( (p != null)  && (objects != null) ) {
            adjustPasteLocations(p,objects);
        }
    }

    /**
     * Shifts the pasted group so the minimum x and minimum y across its activities land on the
     * mouse point. Example: activities at (100,50) and (300,80) with the mouse at (20,30) give a
     * corner of (100,50), so they move to (20,30) and (220,60). Nothing moves when no diagram or
     * mouse location is available.
     */
    private void adjustPasteLocations(WFProcess p, List objects)
    {
        ProcessDiagram d = getDiagram(p);
        if ( (d != null) && (objects != null) ) {
            Point origin = d.getMouseLocation();
            if (origin != null) {
                // A rectangle encompassing the activities in our group
                Rectangle rec = null;

                // Find out the dimensions of our activities
                for (int i=0; i<objects.size(); i++) {
                    Object o = objects.get(i);
                    if (o instanceof WFProcess.Activity) {
                        WFProcess.Activity act = (WFProcess.Activity)o;
                        WFProcess.Editor loc = act.getEditState();
                        // An activity with no edit state counts as being at (0,0) when the
                        // rectangle is built.
                        int x = 0;
                        int y = 0;
                        if (loc != null) {
                            x = loc.getX();
                            y = loc.getY();
                        }
                        if (rec == null) {
                            // The first activity seeds a zero-size rectangle and each later point
                            // enlarges it, so rec's x and y end up as the minimum coordinates.
                            rec = new Rectangle(x,y,0,0);
                        } else {
                            rec.add(x,y);
                        }
                    }
                }

                if (rec != null) {
                    // Offset each activity to the paste location
                    for (int i=0; i<objects.size(); i++) {
                        Object o = objects.get(i);
                        if (o instanceof WFProcess.Activity) {
                            WFProcess.Activity act = (WFProcess.Activity)o;
                            WFProcess.Editor loc = act.getEditState();
                            if (loc == null) {
                                // Activities that had no edit state get one here so their shifted
                                // position can be stored.
                                loc = new WFProcess.Editor();
                                act.setEditState(loc);
                            }
                            // Each activity keeps its offset from the group's corner, so the
                            // relative layout survives the paste.
                            loc.setX(loc.getX() - (int)rec.getX() + (int)origin.getX());
                            loc.setY(loc.getY() - (int)rec.getY() + (int)origin.getY());
                        }
                    }
                }
            }
        }
    }

    public Object insertObject(Object parent, Object child, int direction)
    {
        // Stays null when the parent and child types are not an allowed pair; in that case nothing
        // in the model, tree or diagram changes.
        Object inserted = null;

        // Forms are checked first, so a Form never reaches the later branches. A Form is taken
        // only by a TaskDefinition or Action that has no form yet.
        if (child instanceof Form) {
            if (parent instanceof TaskDefinition) {
                TaskDefinition td = (TaskDefinition)parent;
                if (td.getForm() == null) {
                    // Every accepted insert passes -1 as the position, which is handed unchanged
                    // to WFUtil.insertObject and tree.addNode.
                    insertObjectInternal(parent,child,-1);
                    inserted = child;
                }
            }
            else if (parent instanceof WFProcess.Action) {
                WFProcess.Action act = (WFProcess.Action)parent;
                if (act.getLocalForm() == null) {
                    insertObjectInternal(parent,child,-1);
                    inserted = child;
                }
            }
        }
        else if ( (parent instanceof PersistentObject) ||
                  (parent instanceof WFProcess) ) {
            if ( (child instanceof WFProcess) || 
                 (child instanceof Variable)  ||
                 (child instanceof WFProcess.Activity) ||
                 (child instanceof WFProcess.Transition) ) {
                insertObjectInternal(parent,child,-1);
                inserted = child;
            }
        }
        else if (parent instanceof WFProcess.Activity) {
            if ( (child instanceof Variable) ||
                 (child instanceof WFProcess.Action) ||
                 (child instanceof WFProcess.Transition) ) {
                insertObjectInternal(parent,child,-1);
                inserted = child;
            }
        }
        else if (parent instanceof WFProcess.Action) {
            if ( (child instanceof Variable) ||
                 (child instanceof WFProcess.Argument) ||
                 (child instanceof WFProcess.Return) ||
                 (child instanceof WFProcess.ActionResult) ||
                 (child instanceof Form) ) {
                insertObjectInternal(parent,child,-1);
                inserted = child;
            }
        }

        return inserted;
    }

    public void postInsert(Object parent)
    {
        // After insertion the diagram is reconnected so transitions among newly inserted
        // activities are drawn.
        WFProcess p = WFUtil.getProcess(parent);
        if (p != null) {
            ProcessDiagram d = getDiagram(p);
            if (d != null) {
                d.reconnect();
            }
        }
    }

    public void treeSelection(TreeSelectionEvent e)
    {
        // The base class handles the selection first; the code below then mirrors the selected
        // activities into each open diagram.
        super.treeSelection(e);

        // Determine which diagrams are represented by the current selections
        EditorTree tree = getTree();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            List activities = new ArrayList();

            for (int i=0; i<paths.length; i++) {
                EditorTreeNode node = (EditorTreeNode)paths[i].getLastPathComponent();
                Object o = node.getUserObject();
                // Only activities matter here; selecting any other kind of node adds nothing,
                // which later clears every diagram's selection.
                if (o instanceof WFProcess.Activity) {
                    activities.add(o);
                }
            }

            List processes = new ArrayList();
            for (int i=0; i<activities.size(); i++) {
                WFProcess.Activity act = (WFProcess.Activity)activities.get(i);
                WFProcess p = act.getProcess();
                // contains keeps each owning process in the list once, even when several of its
                // activities are selected.
                if (!processes.contains(p)) {
                    processes.add(p);
                }
            }

            DetailPanel dp = getDetails();
            List objects = dp.getObjects();
            // Every process with a detail panel is visited, so diagrams with no selected
            // activities are cleared rather than left stale.
            for (int i=0; i<objects.size(); i++) {
                Object o = objects.get(i);
                if (o instanceof WFProcess) {
                    WFProcess p = (WFProcess)o;
                    ProcessDiagram d = getDiagram(p);
                    if (d != null) {
                        if (!processes.contains(p)) {
                            // Passing null clears this diagram's selection.
                            selectProcessDiagramFromTreeEvent(d,null);
                        } else {
                            List localActivities = new ArrayList();
                            // Only activities belonging to this process are passed, so one diagram
                            // never gets another process's activities.
                            for (int j=0; j<activities.size(); j++) {
                                WFProcess.Activity act = (WFProcess.Activity)activities.get(j);
                                if (p == act.getProcess()) {
                                    localActivities.add(act);
                                }
                            }
                            selectProcessDiagramFromTreeEvent(d,localActivities);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-thread flag that is true while a tree event pushes selection into a diagram;
     * selectionChanged returns early while it is set, which breaks the tree-to-diagram-to-tree
     * loop.
     */
    private ThreadLocal _isTreeDriving = new ThreadLocal() {
        protected Object initialValue() { return Boolean.FALSE; }
    };
    
    private void selectProcessDiagramFromTreeEvent(ProcessDiagram d, List objects)
    {
        // The previous value is restored in finally, not reset to false, so an outer tree-driven
        // call keeps its state even if setSelectedObjects throws.
        Boolean previous = (Boolean)_isTreeDriving.get();
        try {
            _isTreeDriving.set(Boolean.TRUE);
            d.setSelectedObjects(objects);
        } finally {
            _isTreeDriving.set(previous);
        }
    }

    public JPopupMenu getTreeMenu(EditorTreeNode node)
    {
        // Menu contents are chosen by Menus from the node's user object.
        return Menus.getMenu(this,node.getUserObject());
    }

    public EditorDialog getDialog(Window owner, Object object)
    {
        // Stays null for object types with no dialog here.
        EditorDialog editor = null;

        // Persistent wrappers and bare processes share ProcessDialog. In every branch an owner
        // that is not a JDialog is cast to JFrame, so the owner must be one of those two.
        if ( (object instanceof PersistentObject) ||
             (object instanceof WFProcess) ) {
            if (owner instanceof JDialog) {
                editor = new ProcessDialog((JDialog)owner,this,object);
            } else {
                editor = new ProcessDialog((JFrame)owner,this,object);
            }
        }
        else if (object instanceof WFProcess.Activity) {
            if (owner instanceof JDialog) {
                editor = new ActivityDialog((JDialog)owner,this,(WFProcess.Activity)object);
            } else {
                editor = new ActivityDialog((JFrame)owner,this,(WFProcess.Activity)object);
            }
        }
        else if (object instanceof WFProcess.Action) {
            if (owner instanceof JDialog) {
                editor = new ActionDialog((JDialog)owner,this,(WFProcess.Action)object);
            } else {
                editor = new ActionDialog((JFrame)owner,this,(WFProcess.Action)object);
            }
        }
        else if (object instanceof Variable) {
            if (owner instanceof JDialog) {
                editor = new VariableDialog((JDialog)owner,this,(Variable)object);
            } else {
                editor = new VariableDialog((JFrame)owner,this,(Variable)object);
            }
        }
        else if (object instanceof WFProcess.Transition) {
            if (owner instanceof JDialog) {
                editor = new TransitionDialog((JDialog)owner,this,(WFProcess.Transition)object);
            } else {
                editor = new TransitionDialog((JFrame)owner,this,(WFProcess.Transition)object);
            }
        }
        else if (object instanceof WFProcess.Argument) {
            if (owner instanceof JDialog) {
                editor = new ArgumentDialog((JDialog)owner,this,(WFProcess.Argument)object);
            } else {
                editor = new ArgumentDialog((JFrame)owner,this,(WFProcess.Argument)object);
            }
        }
        else if (object instanceof WFProcess.Return) {
            if (owner instanceof JDialog) {
                editor = new ReturnDialog((JDialog)owner,this,(WFProcess.Return)object);
            } else {
                editor = new ReturnDialog((JFrame)owner,this,(WFProcess.Return)object);
            }
        }
        else if (object instanceof WFProcess.ActionResult) {
            if (owner instanceof JDialog) {
                editor = new ResultDialog((JDialog)owner,this,(WFProcess.ActionResult)object);
            } else {
                editor = new ResultDialog((JFrame)owner,this,(WFProcess.ActionResult)object);
            }
        }

        return editor;
    }

    /**
     * Merges an edited copy back into the editor. There are three cases: a persistent wrapper
     * replaces the whole process panel set, a Form is attached to its owning object, and any other
     * object is swapped in the model, tree and diagram.
     */
    public void assimilateChanges(Object original, Object neu)
    {
        EditorTree tree = getTree();
        EditorTreeNode node = tree.getNode(original);
        if (node == null) {
            // Nothing is changed when the original has no tree node.
            println("assimilate: Unable to locate orignal node");
            return;
        }

        if (neu instanceof PersistentObject) {
            // Replace the top process
            WFProcess p = WFUtil.getProcess(neu);
            p.setName(((PersistentObject)neu).getName());

            // Replace the process details
            DetailPanel dp = getDetails();
            WFProcess origp = WFUtil.getProcess(original);
            // The related objects are read before the old panel is removed; the old process is
            // then dropped from the list so only its sub-process panels are rebuilt.
            List objects = dp.getRelatedObjects(origp);
            dp.removeObject(origp);
            addDetails(p,true);

            // Add details for any top level sub-process
            if (objects != null) {
                objects.remove(origp);
                for (int i=0; i<objects.size(); i++) {
                    if (objects.get(i) instanceof WFProcess) {
                        WFProcess origsub = (WFProcess)objects.get(i);
                        // Sub-processes are matched by name in the new process; one renamed or
                        // removed during the edit gets no new panel.
                        WFProcess newsub = p.getSubProcess(origsub.getName());
                        if (newsub != null) {
                            addDetails(newsub,false);
                        }
                    }
                }
            }

            // Replace the tree entry
            tree.replaceNode(original,neu);
        } else if (neu instanceof Form) {
            // Attach the new form to the owning object
            EditorTreeNode pnode = (EditorTreeNode)node.getParent();
            Object pobj = pnode.getUserObject();
            // Only TaskDefinition and Action parents take a form; for other parents this branch
            // changes nothing.
            if (pobj instanceof TaskDefinition) {
                TaskDefinition td = (TaskDefinition)pobj;
                td.setForm((Form)neu);
            }
            else if (pobj instanceof WFProcess.Action) {
                WFProcess.Action act = (WFProcess.Action)pobj;
                act.setLocalForm((Form)neu);
            }
        } else {
            // All other changes get treated consistently
            if ( (neu instanceof WFProcess.Activity) ||
                 (neu instanceof WFProcess.Action)      ) {
                // Activities and actions are removed from the detail panel before their
                // replacement goes in.
                getDetails().removeObject(original);
            }

            EditorTreeNode pnode = node.getRealParent();
            if (pnode == null) {
                println("assimilate: Unable to locate parent node");
                return;
            }

            Object parent = pnode.getUserObject();
            // The model is updated before the tree node is replaced, so both end up pointing at
            // the new object.
            WFUtil.replaceObject(parent,original,neu);
            tree.replaceNode(original,neu);

            if (neu instanceof WFProcess.Activity) {
                WFProcess.Activity act = (WFProcess.Activity)original;
                WFProcess.Activity newact = (WFProcess.Activity)neu;

                // Reconnect any transitions that came in or out
                // of the original activity
                WFProcess p = act.getProcess();
                // Transitions that pointed into or out of the original activity are redirected to
                // the new one before the diagram node is swapped.
                WFUtil.replaceTransitions(p,act,newact);

                // Replace the node in the process diagram
                ProcessDiagram d = getDiagram(p);
                if (d != null) {
                    d.replaceNode((WFProcess.Activity)original,(WFProcess.Activity)neu);
                }
            }
            else if (neu instanceof WFProcess.Transition) {
                if (parent instanceof WFProcess.Activity) {
                    WFProcess.Activity act = (WFProcess.Activity)parent;
                    WFProcess p = act.getProcess();
                    ProcessDiagram d = getDiagram(p);
                    if (d != null) {
                        // A changed transition lives under its source activity, so that activity's
                        // connections are rebuilt to show a changed target.
                        d.buildConnections(act);
                        repaintDiagrams();
                    }
                }
            }
            else if (neu instanceof WFProcess.Action) {
                repaintDiagrams();
            }
        }
    }

    public void validate(Object o)
    throws GarrefenException
    {
        // Objects without a process are ignored; otherwise a ValidationPage is opened over the
        // main frame.
        WFProcess p = WFUtil.getProcess(o);
        if (p != null) {
            JFrame owner = getEnvironment().getFrame();
            ValidationPage page = new ValidationPage(owner,this,p);
            page.run();
        }
    }

    public void test(Object o)
    throws GarrefenException
    {
    }

    public void layout(Object o)
    {
        WFProcess p = WFUtil.getProcess(o);
        if (p != null) {
            ProcessDiagram d = getDiagram(p);
            if (d != null) {
                try {
                    // Layout failures are shown in an error dialog instead of being thrown to the
                    // caller.
                    d.layoutNodes();
                }
                catch (Throwable t) {
                    SwingUtil.displayError(t);
                }
            }
        }
    }

    public ProcessDiagram getDiagram(WFProcess p)
    {
        ProcessDiagram diag = null;

        // Returns null when the process has no detail panel; the cast assumes any panel registered
        // for a process is a WorkflowDetailPanel.
        DetailPanel panel = getEnvironment().getDetails();
        WorkflowDetailPanel wdp = (WorkflowDetailPanel)panel.getDetails(p);
        if (wdp != null) {
            diag = wdp.getDiagram();
        }

        return diag;
    }

    public WFProcess getParentProcess(Object obj)
    {
        WFProcess p = null;

        EditorTree tree = getTree();
        // Returns null when the object has no tree node or its node is not a WorkflowTreeNode.
        EditorTreeNode node = tree.getNode(obj);
        if (node instanceof WorkflowTreeNode) {
            p = ((WorkflowTreeNode)node).getParentProcess();
        }

        return p;
    }

    public Object getParent(Object object)
    {
        EditorTreeNode node = getTree().getNode(object);
        // Returns null when the object is not in the tree.
        return (node != null) ? node.getParentObject() : null;
    }
    
    public WorkflowTreeNode getSelectedNode()
    {
        WorkflowTreeNode wfnode = null;

        // Returns null when the selected node belongs to another module or nothing is selected.
        EditorTreeNode node = getEnvironment().getSelectedNode();
        if (node instanceof WorkflowTreeNode) {
            wfnode = (WorkflowTreeNode)node;
        }

        return wfnode;
    }

    public void repaintDiagrams()
    {
        // Repaints the whole detail panel, which covers every open diagram at once.
        DetailPanel panel = getEnvironment().getDetails();
        panel.repaint();
    }

    public void menuCut()
    {
        // Clipboard actions are passed to the environment, which calls back into preInsert,
        // insertObject and postInsert on paste.
        getEnvironment().menuCut();
    }

    public void menuCopy()
    {
        getEnvironment().menuCopy();
    }

    public void menuPaste()
    {
        getEnvironment().menuPaste();
    }

    public void menuPaste(Object obj)
    {
        getEnvironment().menuPaste(obj);
    }

    public void editObject(Object obj)
    {
        // Same as the two-argument form but with a null tab.
        getEnvironment().editObject(this,null,null,obj);
    }

    public void editObject(Object obj, String tab)
    {
        getEnvironment().editObject(this,null,tab,obj);
    }

    public WFProcess getSelectedProcess()
    {
        WFProcess p = null;

        // Returns null when nothing is selected or the selected source holds no process.
        ObjectSource src = getEnvironment().getSelectedSource();
        if (src != null) {
            p = WFUtil.getProcess(src.getObject());
        }

        return p;
    }

    public WorkflowLibrary getLibrary()
    {
        if (_library == null) {
            _library = new WorkflowLibrary();
        }
        return _library;
    }

    public WorkflowRegistry getRegistry()
    {
        // The first call resolves the resource, reads its bytes and parses the XML. Every failure
        // is only logged, and an empty registry is created instead, so the result is never null.
        // Because that result is cached, a failed load is not retried.
        if (_registry == null) {
            URL registryUrl = null;
            try {
                registryUrl = Util.getGarrefenResource(REGISTRY_PATH);

                if (registryUrl == null) {
                    debug("Unable to locate " + REGISTRY_PATH);
                } else {
                    byte[] bytes = Util.readURLBytes(registryUrl);
                    String xml = null;
                    if ( (bytes != null) && (bytes.length > 0) ) {
                        // The bytes are decoded with the platform default charset.
                        xml = new String(bytes);
                    } else {
                        debug("Unable to read " + registryUrl);
                    }

                    if (xml != null) {
                        try {
                            // A parse error, or a root object that is not a WorkflowRegistry and
                            // so fails the cast, is logged and leaves _registry null for the
                            // fallback below.
                            _registry = (WorkflowRegistry)XmlObjectFactory.create(xml);
                        }
                        catch (Exception ex) {
                            debug("Unable to parse " + registryUrl);
                            debug(Util.stackToString(ex));
                        }
                    }
                }
            } catch (InvalidArgument ex) {
                debug("Unable to locate " + REGISTRY_PATH);
            } catch (com.garrefen.util.InternalError ex) {
                debug("Unable to locate " + REGISTRY_PATH);
            } catch (IOException ex) {
                debug("Unable to read " + registryUrl);
            }

            if (_registry == null) {
                // Also covers a missing resource, an empty file and the caught exceptions above.
                _registry = new WorkflowRegistry();
            }
        }

        return _registry;
    }

    public TaskDefinition makeTaskDefinition(String name)
    {
        // Fixed defaults for workflow tasks: synchronous mode, suspendable, sync control allowed,
        // and an executor named by class string.
        TaskDefinition task = new TaskDefinition();
        task.setName(name);
        task.setTaskType("Workflow");
        task.setExecutor("com.garrefen.workflow.WorkflowExecutor");
        task.setSuspendable(true);
        task.setSyncControlAllowed(true);
        task.setExecMode(TaskDefinition.ExecMode.SYNC);
        return task;
    }

    public void selectionChanged(StateDiagram d)
    {
        // Returns early while a tree event is driving the diagram, so the tree's own selection is
        // not overwritten in the middle of the event.
        if ( ((Boolean)_isTreeDriving.get()).booleanValue() ) {
            return;
        }

        // Select the node within the tree
        EditorTree tree = getTree();
        List selections = ((ProcessDiagram)d).getSelectedObjects();
        if (selections != null) {
            List pathlist = new ArrayList();
            for (int i=0; i<selections.size(); i++) {
                // Selected diagram objects with no tree path are skipped rather than failing the
                // whole selection.
                EditorTreeNode node = tree.getNode(selections.get(i));
                TreePath path = SwingUtil.getPath(tree,node);
                if (path != null) {
                    pathlist.add(path);
                }
            }
            TreePath[] paths = (TreePath[])pathlist.toArray(new TreePath[pathlist.size()]);
            tree.setSelectionPaths(paths);
        } else {
            // A null selection list selects the diagram's process node in the tree instead.
            WFProcess p = ((ProcessDiagram)d).getProcess();
            tree.selectObject(p);
        }
    }

    /**
     * Builds a new object of the requested class, gives it a unique name through WFUtil where one
     * is needed, then inserts it into the model, then the tree, then repaints. Sub-processes also
     * get a detail panel, and activities get a diagram node.
     */
    public Object createObject(Object parent, Class oclass, int position)
    {
        Object newObject = null;
        String container = null;

        if (oclass == WFProcess.class) {
            WFProcess p = WFUtil.getProcess(parent);
            if (p == null) {
                // A sub-process needs a process to hold it; without one the method returns before
                // anything is created or added.
                return null; // No place to link this sub process
            }

            WFProcess sub = new WFProcess();
            sub.setName(WFUtil.generateProcessName(p));

            WFUtil.insertObject(parent,sub,position);

            newObject = sub;
            container = "Processes";

            // The new sub-process gets its own panel and is shown immediately.
            addDetails(sub,true);
        }
        else if (oclass == Variable.class) {
            Variable var = new Variable();
            var.setName(WFUtil.generateVariableName(parent));

            WFUtil.insertObject(parent,var,position);

            newObject = var;
            container = "Variables";
        }
        else if (oclass == WFProcess.Activity.class) {
            WFProcess p = WFUtil.getProcess(parent);

            WFProcess.Activity activity = new WFProcess.Activity();
            activity.setName(WFUtil.generateActivityName(p));

            WFUtil.insertObject(parent,activity,position);

            newObject = activity;
            container = "Activities";

            ProcessDiagram d = getDiagram(p);
            // The activity is added to the diagram directly so it shows up without a relayout.
            if (d != null) {
                d.addNode(activity);
            }
        }
        else if (oclass == WFProcess.Transition.class) {
            WFProcess.Transition trans = new WFProcess.Transition();
            WFUtil.insertObject(parent,trans,position);

            newObject = trans;
            container = "Transitions";
        }
        else if (oclass == WFProcess.Action.class) {
            WFProcess.Action action = new WFProcess.Action();
            WFUtil.insertObject(parent,action,position);

            newObject = action;
            container = "Actions";
        }
        else if (oclass == WFProcess.Argument.class) {
            WFProcess.Action action = (WFProcess.Action)parent;
            WFProcess.Argument arg = new WFProcess.Argument();
            arg.setName(WFUtil.generateArgumentName(action));
            WFUtil.insertObject(parent,arg,position);

            newObject = arg;
            container = "Arguments";
        }
        else if (oclass == WFProcess.Return.class) {
            WFProcess.Action action = (WFProcess.Action)parent;
            WFProcess.Return ret = new WFProcess.Return();
            WFUtil.insertObject(parent,ret,position);

            newObject = ret;
            container = "Returns";
        }
        else if (oclass == WFProcess.ActionResult.class) {
            WFProcess.Action action = (WFProcess.Action)parent;
            WFProcess.ActionResult res = new WFProcess.ActionResult();
            WFUtil.insertObject(parent,res,position);

            newObject = res;
            container = "Results";
        }
        else if (oclass == com.garrefen.object.Form.class) {
            if (parent instanceof TaskDefinition) {
                TaskDefinition td = (TaskDefinition)parent;
                Form form = new Form();
                td.setForm(form);
                newObject = form;
            }
            else if (parent instanceof WFProcess.Action) {
                WFProcess.Action act = (WFProcess.Action)parent;
                Form form = new Form();
                act.setLocalForm(form);
                // A local form replaces any form reference and form rule, so the action keeps only
                // one form source.
                act.setFormRef(null);
                act.setFormRule(null);
                newObject = form;
            }
        }

        addNode(parent,container,newObject,position);

        repaintDiagrams();

        return newObject;
    }

    private void addNode(Object parent, String container, Object child, int position)
    {
        // Wrapper container nodes are not used
        String cnt = null;
        EditorTree tree = getTree();
        try {
            // A failure to add the tree node is shown in an error dialog and not thrown, so the
            // model change the caller already made stays in place.
            tree.addNode(this,tree.getNode(parent),cnt,child,position);
        } catch (Throwable t) {
            SwingUtil.displayError(t);
        }
    }

    public void createTransition(WFProcess.Activity src, WFProcess.Activity dest)
    {
        // The transition is stored on the source activity and points at dest; it is appended to
        // the model and the tree before the diagram draws the connection.
        WFProcess.Transition trans = new WFProcess.Transition();
        trans.setToActivity(dest);

        WFUtil.insertObject(src,trans,-1);

        addNode(src,"Transitions",trans,-1);

        ProcessDiagram d = getDiagram(src.getProcess());
        if (d != null) {
            d.connect(src,dest);
            d.repaint();
        }
    }

    /**
     * Counterpart of createObject for existing objects such as pasted ones. Names are made unique
     * first, then the object goes into the model, then the tree, and the diagram and panels are
     * updated to match.
     */
    private void insertObjectInternal(Object parent, Object child, int position)
    {
        String container = null;

        // Renaming must happen before WFUtil.insertObject so the stored object already has its
        // collision-free name.
        checkNameCollision(parent,child);

        if (child instanceof WFProcess) {
            WFUtil.insertObject(parent,child,position);

            container = "Processes";

            WFProcess sub = (WFProcess)child;
            // A pasted sub-process gets its own detail panel and is selected, as in createObject.
            addDetails(sub,true);
        }
        else if (child instanceof Variable) {
            WFUtil.insertObject(parent,child,position);

            container = "Variables";
        }
        else if (child instanceof WFProcess.Activity) {
            WFUtil.insertObject(parent,child,position);

            container = "Activities";

            WFProcess p = WFUtil.getProcess(parent);

            WFProcess.Activity activity = (WFProcess.Activity)child;

            // The pasted activity gets a diagram node; its position was set earlier by
            // adjustPasteLocations.
            ProcessDiagram d = getDiagram(p);
            if (d != null) {
                d.addNode(activity);
            }
        }
        else if (child instanceof WFProcess.Transition) {
            WFUtil.insertObject(parent,child,position);

            container = "Transitions";
        }
        else if (child instanceof WFProcess.Action) {
            WFUtil.insertObject(parent,child,position);

            container = "Actions";
        }
        else if (child instanceof WFProcess.Argument) {
            WFUtil.insertObject(parent,child,position);

            container = "Arguments";
        }
        else if (child instanceof WFProcess.Return) {
            WFUtil.insertObject(parent,child,position);

            container = "Returns";
        }
        else if (child instanceof WFProcess.ActionResult) {
            WFUtil.insertObject(parent,child,position);

            container = "Results";
        }
        else if (child instanceof com.garrefen.object.Form) {
            if (parent instanceof TaskDefinition) {
                TaskDefinition td = (TaskDefinition)parent;
                Form form = (Form)child;
                td.setForm(form);
            }
            else if (parent instanceof WFProcess.Action) {
                WFProcess.Action act = (WFProcess.Action)parent;
                Form form = (Form)child;
                act.setLocalForm(form);
                // Clearing the form reference and form rule keeps the pasted local form as the
                // action's only form source.
                act.setFormRef(null);
                act.setFormRule(null);
            }
        }

        addNode(parent,container,child,position);

        repaintDiagrams();
    }

    private void checkNameCollision(Object parent, Object child)
    {
        // Only activities and sub-processes are renamed, using WFUtil.getPasteName against the
        // target process; other types keep their names.
        if (child instanceof WFProcess.Activity) {
            WFProcess.Activity act = (WFProcess.Activity)child;
            WFProcess p = WFUtil.getProcess(parent);
            act.setName(WFUtil.getPasteName(p,act));
        }
        else if (child instanceof WFProcess) {
            WFProcess sub = (WFProcess)child;
            WFProcess p = WFUtil.getProcess(parent);
            sub.setName(WFUtil.getPasteName(p,sub));
        }
    }

    public void deleteObject(Object parent, Object object)
    {
        // A null parent or object makes the call do nothing.
        if ( (parent == null) || (object == null) ) {
            return;
        }

        // Any open dialog editing the object is closed first so it cannot write changes back to a
        // deleted object.
        ObjectDialog dialog = ObjectDialog.findDialog(object);
        if (dialog != null) {
            dialog.dispose();
        }

        if (object instanceof WFProcess) {
            DetailPanel dp = getDetails();
            dp.removeObject(object);
        }
        else if (object instanceof WFProcess.Activity) {
            WFProcess.Activity act = (WFProcess.Activity)object;

            // Delete any transitions pointing to this activity
            WFProcess.Activity[] acts = act.getProcess().getActivities();
            for (int i=0; i<acts.length; i++) {
                WFProcess.Activity a = acts[i];
                WFProcess.Transition[] transitions = a.getTransitions();
                if (transitions != null) {
                    for (int j=0; j<transitions.length; j++) {
                        WFProcess.Transition trans = transitions[j];
                        if (WFUtil.isReferencing(trans,act)) {
                            deleteObject(a,trans);
                        }
                    }
                }
            }

            ProcessDiagram d = getDiagram(act.getProcess());
            if (d != null) {
                d.deleteNode(act);
                d.repaint();
            }
        }
        else if (object instanceof WFProcess.Transition) {
            if (parent instanceof WFProcess.Activity) {
                WFProcess.Activity src = (WFProcess.Activity)parent;
                WFProcess p = src.getProcess();
                WFProcess.Transition trans = (WFProcess.Transition)object;
                String toname = trans.getTo();
                // The target activity is looked up by the name stored in the transition, because
                // the diagram disconnects by activity.
                WFProcess.Activity toact = p.getActivity(toname);

                ProcessDiagram d = getDiagram(src.getProcess());
                if (d != null) {
                    d.disconnect(src,toact);
                    d.repaint();
                }
            }
        }

        // The tree node is removed first and the model entry second, for every object type.
        EditorTree tree = getTree();
        tree.removeNode(object);

        WFUtil.deleteObject(parent,object);
    }

    /**
     * The workflow model is renamed through WFUtil first. A persistent wrapper also renames
     * itself, its process and the panel label; a bare process renames only its panel label; other
     * objects get only the WFUtil rename.
     */
    public void renameObject(Object object, String name)
    {
        // Change the name in the workflow objects
        WFUtil.rename(object,name);

        if (object instanceof PersistentObject) {
            PersistentObject po = (PersistentObject)object;
            po.setName(name);
            WFProcess p = WFUtil.getProcess(po);
            if (p != null) {
                p.setName(name);
                // Change the name in the detail panel
                DetailPanel dp = getDetails();
                dp.renameObject(p,name);
            }
        }
        else if (object instanceof WFProcess) {
            // Change the name in the detail panel
            DetailPanel dp = getDetails();
            dp.renameObject(object,name);
        }
    }
}
