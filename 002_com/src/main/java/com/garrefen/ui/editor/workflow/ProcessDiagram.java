/*
 * Shows one workflow process as an editable state diagram, with one Node per activity and edges
 * built from each activity's transitions. The diagram mirrors the process model. Edits started in
 * the diagram (create, delete, connect, rename, edit, drop, cut/copy/paste) are handed to the
 * WorkflowModule. The module-facing methods such as replaceNode, connect, disconnect and
 * deleteNode(Activity) change only the nodes. Nodes are matched to activities by object identity,
 * and node positions are written back into each activity's edit state so layout is stored with the
 * model.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.diagram.StateDiagram;
import com.garrefen.ui.editor.diagram.StateNode;
import com.garrefen.ui.editor.util.Dropable;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.Window;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Serves both as the diagram widget and as a drop handler that accepts activities dragged from
 * elsewhere.
 */
public class ProcessDiagram extends StateDiagram implements Dropable.Handler
{
    public static final String code_id = "$Id: ProcessDiagram.java,v 1.7 2008/11/05 21:57:22 devuser Exp $";

    /**
     * Transient fields are skipped by Java serialization, so a deserialized diagram has no module
     * or process until they are set again.
     */
    transient WorkflowModule _module;
    transient WFProcess _process;
    /**
     * Stays null until a space menu is built while a toolbox exists or is docked; from then on
     * menuToolbox fires events instead of opening the dialog.
     */
    JCheckBoxMenuItem _toolboxItem;
    /**
     * Created lazily on the first addActionListener call, so it can still be null when menuToolbox
     * fires.
     */
    List _listeners;

    public ProcessDiagram(WorkflowModule module, WFProcess process)
    {
        // filled arrowheads
        setArrowheads(ARROWS_FILLED);
        _module = module;
        load(process);
    }

    public void addActionListener(ActionListener l)
    {
        if (_listeners == null)
            _listeners = new ArrayList();
        _listeners.add(l);
    }

    /**
     * Builds a fresh popup for clicks on empty canvas each time it is called, so every item's
     * listener is attached anew.
     */
    public JPopupMenu buildSpaceMenu()
    {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem("New Activity");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuNew();
            }
        });
        menu.add(item);

        // The checkbox item is rebuilt each time the menu is built, and it keeps the previous item's state.
        if ((_toolboxItem != null) || WorkflowToolbox.isDocked()) {
            // We'll show a checkbox menu item if the toolbox has been created
            // in the current workflow, or if it is currently docked somewhere
            // into the WFEditor (in which case it might have been created for
            // another workflow).
            boolean showing = (_toolboxItem == null) || _toolboxItem.getState();
            _toolboxItem = new JCheckBoxMenuItem("Show Toolbox");
            _toolboxItem.setState(showing);
            _toolboxItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    menuToolbox();
                }
            });
            menu.add(_toolboxItem);
        }
        else {
            item = new JMenuItem("Toolbox");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    menuToolbox();
                }
            });
            menu.add(item);
        }

        item = new JMenuItem("Validate");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuValidate();
            }
        });
        menu.add(item);

        item = new JMenuItem("Layout");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuLayout();
            }
        });
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Cut");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuCut();
            }
        });
        menu.add(item);

        item = new JMenuItem("Copy");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuCopy();
            }
        });
        menu.add(item);

        item = new JMenuItem("Paste");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuPaste();
            }
        });
        menu.add(item);

        menu.addSeparator();

        boolean _showIcons = false;
        if (_showIcons) {
            JMenu icons = new JMenu("Icons");
            menu.add(icons);

            item = new JMenuItem("Standard");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    menuIcons("Standard");
                }
            });
            icons.add(item);

            item = new JMenuItem("Original");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    menuIcons("Original");
                }
            });
            icons.add(item);

            item = new JMenuItem("White");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    menuIcons("White");
                }
            });
            icons.add(item);
        }

        JMenu arrows = new JMenu("Arrows");
        menu.add(arrows);

        item = new JMenuItem("None");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuArrows(ARROWS_NONE);
            }
        });
        arrows.add(item);

        item = new JMenuItem("Open");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuArrows(ARROWS_OPEN);
            }
        });
        arrows.add(item);

        item = new JMenuItem("Filled");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuArrows(ARROWS_FILLED);
            }
        });
        arrows.add(item);

        return menu;
    }

    /**
     * Popup for a right-clicked node; the handlers act on the node the diagram recorded as the
     * popup node.
     */
    public JPopupMenu buildNodeMenu()
    {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem("Connect");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConnect();
            }
        });
        menu.add(item);

        item = new JMenuItem("Disconnect...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuDisconnect();
            }
        });
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Edit...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuEdit();
            }
        });
        menu.add(item);

        item = new JMenuItem("Delete");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuDelete();
            }
        });
        menu.add(item);

        item = new JMenuItem("Cut");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuCut();
            }
        });
        menu.add(item);

        item = new JMenuItem("Copy");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuCopy();
            }
        });
        menu.add(item);

        return menu;
    }

    /**
     * Anything that is not a WFProcess.Activity is ignored.
     */
    public void drop(DropTargetDropEvent e, Object data)
    {
        if (data instanceof WFProcess.Activity) {
            // A clone is inserted rather than the dragged object, so the source activity is not
            // shared between places.
            WFProcess.Activity act = (WFProcess.Activity) _module.cloneObject(data);
            List children = new ArrayList();
            children.add(act);
            _module.getEnvironment().menuInsert(_process, children, 0);
            // The node is looked up after the insert returns. If the insert did not add a node for
            // this clone, the drop point and selection are skipped.
            Node node = findNode(act);
            if (node != null) {
                node.center(e.getLocation());
                setSelectedNode(node);
            }            
        }
    }

    public WFProcess getProcess()
    {
        return _process;
    }

    /**
     * Non-activity objects and activities without a node both clear the selection, because null is
     * passed on.
     */
    public void setSelectedObject(Object object)
    {
        Node node = null;
        if (object instanceof WFProcess.Activity)
            node = findNode((WFProcess.Activity) object);
        setSelectedNode(node);
    }

    /**
     * Passes null rather than an empty list when no object maps to a node, for example for an
     * empty or all-non-activity input.
     */
    public void setSelectedObjects(List objects)
    {
        List nodes = null;
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Object o = objects.get(i);
                if (o instanceof WFProcess.Activity) {
                    Node node = findNode((WFProcess.Activity) o);
                    if (node != null) {
                        if (nodes == null)
                            nodes = new ArrayList();
                        nodes.add(node);
                    }
                }
            }
        }
        setSelectedNodes(nodes);
    }

    /**
     * Returns null, not an empty list, when nothing is selected, so callers must check for null.
     */
    public List getSelectedObjects()
    {
        List objects = null;
        List nodes = getSelections();
        if (nodes != null && nodes.size() > 0) {
            objects = new ArrayList();
            for (int i = 0; i < nodes.size(); i++) {
                Node node = (Node) nodes.get(i);
                objects.add(node.getActivity());
            }
        }
        return objects;
    }

    ////
    //
    // Menu
    //
    ////

    public void menuIcons(String name)
    {
        // The icon set is global to Icons, so other diagrams change too, and only this one is
        // repainted.
        Icons.setIconSet(name);
        repaint();
    }

    public void menuArrows(int style)
    {
        setArrowheads(style);
        repaint();
    }

    public void menuLayout()
    {
        _module.layout(_process);
    }

    public void menuValidate()
    {
        // Any failure, including Errors, is caught and shown in an error dialog instead of
        // reaching the menu event thread.
        try {
            _module.validate(_process);
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
        }
    }

    public void menuToolbox()
    {
        if (_toolboxItem != null) {
            // Fire the action to show/hide the toolbox
            String cmd = (_toolboxItem.getState()) ? "showToolbox" : "hideToolbox";
            SwingUtil.fireActionPerformed(_listeners, new ActionEvent(this, 0, cmd));
        }
        else {
            // Show the toolbox
            ToolboxDialog.showToolbox(this, _module);
        }
    }

    public void menuCut()
    {
        _module.menuCut();
    }

    public void menuCopy()
    {
        _module.menuCopy();
    }

    public void menuPaste()
    {
        restorePopupLocation();
        _module.menuPaste(_process);
    }

    /**
     * Nodes are added in array order, and each one builds its connections before the next exists.
     * A transition to a later activity, or to itself, therefore goes through the fallback connect
     * in buildConnections; reconnect runs only after every node is in place.
     */
    public void load(WFProcess p)
    {
        clear();
        _process = p;
        
        WFProcess.Activity[] activities = p.getActivities();
        // A process with null activities yields an empty diagram, and reconnect is skipped.
        if (activities != null) {
            for (int i = 0; i < activities.length; i++) {
                WFProcess.Activity a = activities[i];
                addNode(a);
            }
            reconnect();
        }
        
        repaint();
    }

    /**
     * Connections are built before the node joins the diagram, so findNode cannot yet find this
     * node as a target.
     */
    public void addNode(WFProcess.Activity act)
    {
        Node node = new Node(this, act);
        buildConnections(node);
        addNode(node);
    }

    /**
     * Clears and rebuilds all outgoing edges from the activity's current transitions, so calling
     * it again after a model change is idempotent.
     */
    public void buildConnections(Node node)
    {
        node.clearConnections();
        WFProcess.Activity act = node.getActivity();
        WFProcess.Transition[] trans = act.getTransitions();
        if (trans != null) {
            for (int i = 0; i < trans.length; i++) {
                WFProcess.Transition t = trans[i];
                // When the target activity has a node, the edge is made node to node. Otherwise
                // the target activity itself goes to the other connect overload.
                Node dest = (Node) findNode(t.getTo());
                if (dest != null)
                    node.connect(dest);
                else
                    node.connect(t.getTo());
            }
        }
    }

    public void buildConnections(WFProcess.Activity act)
    {
        Node node = findNode(act);
        if (node != null)
            buildConnections(node);
    }

    /**
     * If the original has no node, the new activity is added as a node and its connections are
     * rebuilt again. That second pass lets a transition that targets the new activity itself
     * resolve to its own node. If a node exists, it is kept, with its position, and switched to
     * the new activity.
     */
    public void replaceNode(WFProcess.Activity original, WFProcess.Activity neu)
    {
        Node node = findNode(original);
        if (node == null) {
            addNode(neu);
            buildConnections(neu);
        }
        else {
            node.setActivity(neu);
            buildConnections(node);
        }
    }

    /**
     * Removes only the node, through the base class, and skips the model-deleting override below;
     * used when the activity is already gone from the model.
     */
    public void deleteNode(WFProcess.Activity act)
    {
        Node node = findNode(act);
        if (node != null)
                super.deleteNode(node);
    }

    /**
     * A destination without a node is passed on as null; nothing happens when the source has no
     * node.
     */
    public void disconnect(WFProcess.Activity src, WFProcess.Activity dest)
    {
        Node srcnode = findNode(src);
        Node destnode = findNode(dest);
        if (srcnode != null)
                srcnode.disconnect(destnode);
    }

    public void connect(WFProcess.Activity src, WFProcess.Activity dest)
    {
        Node srcnode = findNode(src);
        Node destnode = findNode(dest);
        if (srcnode != null)
                srcnode.connect(destnode);
    }

    /**
     * Matches by reference, not equals, so an equal but different activity object is not found;
     * the search is linear over all nodes.
     */
    public Node findNode(WFProcess.Activity act)
    {
        Node found = null;
        List nodes = getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            Node n = (Node) nodes.get(i);
            if (n.getActivity() == act) {
                found = n;
                break;
            }
        }
        return found;
    }

    //
    // Diagram event handling
    //

    public void editNode(StateNode node)
    {
        // We have to usurp the diagram control here because we
        // actually want to edit the contained activity.
        if (node != null) {
            Node wfn = (Node) node;
            _module.editObject(wfn.getActivity());
        }
    }

    /**
     * The module creates the activity and appends it at index -1; the node is then looked up, so
     * this returns null if no node was added for it.
     */
    public StateNode createNode()
    {
        WFProcess.Activity act = (WFProcess.Activity) _module.createObject(_process, WFProcess.Activity.class, -1);
        return findNode(act);
    }

    /**
     * Deletes the activity from the process through the module instead of removing the node
     * directly.
     */
    public void deleteNode(StateNode node)
    {
        Node wfn = (Node) node;
        _module.deleteObject(_process, wfn.getActivity());
    }

    public void connectNodes(StateNode n1, StateNode n2)
    {
        WFProcess.Activity a1 = getActivity(n1);
        WFProcess.Activity a2 = getActivity(n2);
        // Only the transition in the model is created here; the edge itself is not drawn by this
        // method.
        _module.createTransition(a1, a2);
    }

    public void disconnectNodes(StateNode n1, StateNode n2)
    {
        WFProcess.Activity a1 = getActivity(n1);
        WFProcess.Activity a2 = getActivity(n2);
        // Finds the model transition from a1 to a2 and asks the module to delete it from a1.
        WFProcess.Transition trans = WFUtil.getTransition(a1, a2);
        _module.deleteObject(a1, trans);
    }
    
    public void renameNode(StateNode node, String name)
    {
        Node wfn = (Node) node;
        // The label is not set on the node; the activity is renamed, and getLabel reads the name
        // back from it.
        _module.renameObject(wfn.getActivity(), name);
    }

    private WFProcess.Activity getActivity(StateNode node)
    {
        Node wfn = (Node) node;
        return wfn.getActivity();
    }

    /**
     * Acts on the node the popup was opened on and, after a Yes answer, goes through
     * deleteNode(StateNode), so the module removes the activity.
     */
    public void menuDelete()
    {
        StateNode node = getPopupNode();
        if (node != null) {
            Node wfn = (Node) node;
            String msg = "Are you sure you want to delete activity '" + wfn.getActivity().getName() + "'";
            Window owner = SwingUtil.getOwner(this);
            int op = JOptionPane.showConfirmDialog(owner, msg, "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (op == JOptionPane.YES_OPTION) {
                deleteNode(node);
                repaint();
            }
        }
    }

    ////
    //
    // Node
    //
    ////

    public class Node extends StateNode
    {
        WFProcess.Activity _activity;

        public Node(ProcessDiagram diagram, WFProcess.Activity activity)
        {
            // The node starts at 0,0 and is moved to the saved position when one exists; without
            // an edit state nothing is written back yet.
            super(diagram, activity.getName(), 0, 0);
            _activity = activity;
            WFProcess.Editor ed = activity.getEditState();
            if (ed != null) {
                setX(ed.getX());
                setY(ed.getY());
            }
        }

        public WFProcess.Activity getActivity()
        {
            return _activity;
        }

        /**
         * Only the reference is swapped; callers rebuild connections afterwards, as replaceNode
         * does.
         */
        public void setActivity(WFProcess.Activity act)
        {
            _activity = act;
        }

        public JDialog getEditor(Window owner)
        {
            return null;
        }

        public String getLabel()
        {
            return _activity.getName();
        }
        
        public void setLabel(String s)
        {
            // Ignore.
        }

        /**
         * Each move is written into the activity's edit state, which is created on first use, so
         * positions are kept with the activity.
         */
        public void setX(int x)
        {
            super.setX(x);
            WFProcess.Editor ed = _activity.getEditState();
            if (ed == null) {
                ed = new WFProcess.Editor();
                _activity.setEditState(ed);
            }
            ed.setX(x);
        }
        
        public void setY(int y)
        {
            super.setY(y);
            WFProcess.Editor ed = _activity.getEditState();
            if (ed == null) {
                ed = new WFProcess.Editor();
                _activity.setEditState(ed);
            }
            ed.setY(y);
        }
        
        private static final int TYPE_DEFAULT = 0;
        private static final int TYPE_SUBPROCESS = 1;
        private static final int TYPE_APPLICATION = 2;
        private static final int TYPE_MANUAL = 3;
        private static final int TYPE_SCRIPT = 4;
        private static final int TYPE_SPLIT = 5;
        
        /**
         * Type precedence: a manual action wins at once. A script action is remembered, but later
         * subprocess or application actions replace it. Example: actions [script, application]
         * give APPLICATION, while [application, manual] give APPLICATION because the loop stops at
         * the application. An activity with no typed action and two or more transitions becomes
         * SPLIT.
         */
        private int getNodeType()
        {
            int type = TYPE_DEFAULT;

            WFProcess.Action[] actions = _activity.getActions();
            if (actions != null) {
                // Check for manual, script, subprocess, and application actions.
                // A script action keeps looking, so a later action can still decide the type.
                for (int i = 0; i < actions.length; i++) {
                    if (actions[i].isManual()) {
                        type = TYPE_MANUAL;
                        break;
                    }
                    else if (actions[i].getExpression() != null) {
                        type = TYPE_SCRIPT;
                    }
                    else if (actions[i].isSubProcess()) {
                        type = TYPE_SUBPROCESS;
                        break;
                    }
                    else if (actions[i].getApplication() != null) {
                        type = TYPE_APPLICATION;
                        break;
                    }
                }
            }

            if (type == TYPE_DEFAULT) {
                // If we have more than one transition, it is a split
                WFProcess.Transition[] trans = _activity.getTransitions();
                if ((trans != null) && (trans.length > 1))
                    type = TYPE_SPLIT;
            }
            
            return type;
        }
        
        /**
         * Each node type picks its own image index in Icons, and unknown types fall back to the
         * default image.
         */
        public Image getImage()
        {
            Image image;
            int type = getNodeType();
            switch(type) {
                case TYPE_SUBPROCESS:  image = Icons.getImage(17); break;
                case TYPE_APPLICATION: image = Icons.getImage(15); break;
                case TYPE_SPLIT:       image = Icons.getImage(16); break;
                case TYPE_MANUAL:      image = Icons.getImage(18); break;
                case TYPE_SCRIPT:      image = Icons.getImage(19); break;
                case TYPE_DEFAULT:
                default:
                    image = Icons.getImage(14); break;
            }
            return image;
        }
        
        /**
         * Only manual and subprocess nodes get their own colour; every other type keeps the base
         * diagram colour.
         */
        public Color getNodeColor()
        {
            Color c = super.getNodeColor();
        
            int type = getNodeType();
            if (type == TYPE_MANUAL)
                c = Color.red;
            else if (type == TYPE_SUBPROCESS)
                c = Color.cyan;
    
            return c;
        }
    }

}
