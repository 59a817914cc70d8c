package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Form;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Variable;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Each popup menu is built once, on first request, and then reused for every later request of the
 * same kind. A menu stays bound to the WorkflowModule that was passed when it was first built.
 */
public class Menus
{
    public static final String code_id = "$Id: Menus.java,v 1.4 2008/11/05 21:57:22 jdoe Exp $";
    
    /**
     * These caches are static, so they are shared by all callers and are filled lazily by getMenu.
     */
    static SimpleMenu         _simpleMenu;
    static GroupMenu          _groupMenu;
    static RootMenu           _rootMenu;
    static ProcessMenu        _processMenu;
    static ActivityMenu       _activityMenu;
    static ActionMenu         _actionMenu;
    /**
     * Declared as ActionMenu but holds an ActionMenu2, the variant for actions without a local
     * form.
     */
    static ActionMenu         _actionMenu2;

    /**
     * Construct a popup menu for the given WorkflowModule based on the given context object.
     * 
     * @param module Workflow module context.
     * @param obj Selected object context. May be null for a group node.
     * 
     * @return JPopupMenu UI component.
     */
    public static JPopupMenu getMenu(WorkflowModule module, Object obj)
    {
        JPopupMenu menu = null;
        // The tests run in order, so any PersistentObject gets the root menu before the WFProcess,
        // Activity or Action tests are reached. Any object matching none of them gets the simple
        // leaf menu.
        if (obj == null) {
            if (_groupMenu == null) {
                _groupMenu = new GroupMenu(module);
            }
            menu = _groupMenu;
        }
        else if (obj instanceof PersistentObject) {
            if (_rootMenu == null) {
                _rootMenu = new RootMenu(module);
            }
            menu = _rootMenu;
        }
        else if (obj instanceof WFProcess) {
            if (_processMenu == null) {
                _processMenu = new ProcessMenu(module);
            }
            menu = _processMenu;
        }
        else if (obj instanceof WFProcess.Activity) {
            if (_activityMenu == null) {
                _activityMenu = new ActivityMenu(module);
            }
            menu = _activityMenu;
        }
        else if (obj instanceof WFProcess.Action) {
            WFProcess.Action act = (WFProcess.Action)obj;
            // An action with no local form gets the menu that also offers New > Form. An action
            // that already has a local form gets the menu without it.
            if (act.getLocalForm() == null) {
                if (_actionMenu2 == null) {
                    _actionMenu2 = new ActionMenu2(module);
                }
                menu = _actionMenu2;
            }
            else {
                if (_actionMenu == null) {
                    _actionMenu = new ActionMenu(module);
                }
                menu = _actionMenu;
            }
        }
        else {
            if (_simpleMenu == null) {
                _simpleMenu = new SimpleMenu(module);
            }
            menu = _simpleMenu;
        }
        return menu;
    }
    
    /**
     * Get the content class associated with the named container.
     * 
     * @param name Name of the container.
     * 
     * @return Class of objects associated with the container.
     */
    public static Class getContainerClass(String name)
    {
        // Names must match exactly, including case. A null or unknown name yields null, which
        // makes menuNew create nothing. For example, "Variables" maps to Variable.class and
        // "variables" maps to null.
        Class containerClass = null;
        if (name != null) {
            if (name.equals("Processes")) {
                containerClass = WFProcess.class;
            }
            else if (name.equals("Variables")) {
                containerClass = Variable.class;
            }
            else if (name.equals("Activities")) {
                containerClass = WFProcess.Activity.class;
            }
            else if (name.equals("Transitions")) {
                containerClass = WFProcess.Transition.class;
            }
            else if (name.equals("Actions")) {
                containerClass = WFProcess.Action.class;
            }
            else if (name.equals("Arguments")) {
                containerClass = WFProcess.Argument.class;
            }
            else if (name.equals("Returns")) {
                containerClass = WFProcess.Return.class;
            }
            else if (name.equals("Results")) {
                containerClass = WFProcess.ActionResult.class;
            }
        }
        return containerClass;
    }
    
    /**
     * Items are added in the constructor through the overridable addItems, so subclasses must not
     * use their own fields there, because those are not yet set. A subclass that adds its own
     * items before calling super.addItems() shows them above the inherited ones. For example,
     * ProcessMenu shows New, a separator, Edit..., Delete, Cut, Copy, Paste.
     */
    private static class BaseMenu extends JPopupMenu
    {

        transient WorkflowModule _module;

        public BaseMenu(WorkflowModule module)
        {
            // Listeners added by addItems read _module when clicked, so it is assigned first.
            _module = module;
            addItems();
        }

        /**
         * Subclasses override to add menu items to this menu.
         */
        public void addItems()
        {
        }

        /**
         * Does nothing here.
         */
        public void menuNew()
        {
        }

        /**
         * Create a new object in the currently selected tree node (which may in turn affect
         * context menu and subsequent new functionality.
         * If the currently selected tree node is the same type as that being created and it is
         * not the WFProcess type (processes may be created in the same context), then the new
         * type will be created as a sibling to the current.
         * 
         * Actual object creation is delegated to the workflow module, which should
         * perform any transactional modeling necessary to support cancellation of the
         * creation.
         * 
         * @param type Class of object to create.
         */
        public void menuNew(Class type)
        {
            // With no selection, or with nothing resolvable, parent stays null and nothing is
            // created. A position of -1 is passed when the new object is not placed after a
            // sibling.
            Object parent = null;
            int position = -1;
            WorkflowTreeNode selected = _module.getSelectedNode();
            if (selected != null) {
                Object wfobj = selected.getUserObject();
                if (wfobj != null) {
                    parent = wfobj;

                    // If the current selection is of the same type as the to-be-create
                    // object, _and_ it is not a WFProcess, we want to create this object
                    // in the same place as the current.
                    if ((type == parent.getClass())
                            && (type != WFProcess.class)) {
                        WorkflowTreeNode pnode =
                            (WorkflowTreeNode) selected.getParent();
                        // This assumes the selected node has a WorkflowTreeNode parent. For
                        // example, if the selection is at index 2 under its parent, the new object
                        // goes to index 3 under the selected object's model parent.
                        position = pnode.getIndex(selected);
                        position++; // "Insert After", rather than "Insert Before"
                        parent = _module.getParent(parent);
                    }
                }
                else {
                    // A node without a user object is a group node. The new object goes into the
                    // owner of the group, and the group's name decides the type, replacing the
                    // requested one.
                    WorkflowTreeNode pnode =
                        (WorkflowTreeNode) selected.getRealParent();
                    if (pnode != null) {
                        parent = pnode.getUserObject();
                        type = getContainerClass(selected.getName());
                    }
                }
            }
            // type can be null here when the group name is not one getContainerClass knows.
            if ((parent != null) && (type != null)) {
                _module.createObject(parent, type, position);
            }
        }

        /**
         * Delete the object of the currently selected tree node, if it has one.
         */
        public void menuDelete()
        {
            WorkflowTreeNode selected = _module.getSelectedNode();
            if (selected != null) {
                Object wfobj = selected.getUserObject();
                if (wfobj != null) {
                    // The model parent is looked up before the deletion, while the object is still
                    // attached.
                    Object parent = _module.getParent(wfobj);
                    _module.deleteObject(parent, wfobj);
                }
            }
        }

        /**
         * Edit the object of the currently selected tree node, if it has one.
         */
        public void menuEdit()
        {
            WorkflowTreeNode selected = _module.getSelectedNode();
            // Group nodes have no user object, so they cannot be edited.
            if ((selected != null) && (selected.getUserObject() != null)) {
                _module.editObject(selected.getUserObject());
            }
        }

    }
    
    /**
     * BaseMenu subclass that adds Cut and Copy menu items to the menu.
     * @see Menus.BaseMenu
     */
    private static class CutCopyMenu extends BaseMenu
    {

        public CutCopyMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            // BaseMenu adds nothing, so Cut and Copy come right after whatever the subclass added
            // before calling this.
            super.addItems();
            JMenuItem item = new JMenuItem("Cut");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuCut();
                }
            });
            add(item);

            item = new JMenuItem("Copy");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuCopy();
                }
            });
            add(item);
        }

    }

    /**
     * CutCopyMenu subclass that adds Paste menu item to the menu.
     * @see Menus.CutCopyMenu
     */
    private static class CutCopyPasteMenu extends CutCopyMenu
    {

        public CutCopyPasteMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            super.addItems();
            JMenuItem item = new JMenuItem("Paste");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuPaste();
                }
            });
            add(item);
        }

    }

    /**
     * Menu that appears for a tree node representing a group of objects of
     * the same type.
     */
    private static class GroupMenu extends BaseMenu
    {

        public GroupMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            // This calls the no-argument menuNew, not menuNew(Class).
            JMenuItem item = new JMenuItem("New");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew();
                }
            });
            add(item);           
            item = new JMenuItem("Paste");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuPaste();
                }
            });
            add(item);
            // Base items follow New and Paste, so the group menu ends up as New, Paste.
            super.addItems();
        }

    }
    
    /**
     * Menu for tree node representing a single object that is at the leaf
     * level of the tree.  For example, Variables.
     */
    private static class SimpleMenu extends CutCopyMenu
    {

        public SimpleMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            JMenuItem item = new JMenuItem("Edit...");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuEdit();
                }
            });
            add(item);

            item = new JMenuItem("Delete");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuDelete();
                }
            });
            add(item);
            // Resulting order: Edit..., Delete, Cut, Copy.
            super.addItems();
        }

    }    

    /**
     * Menu for tree node representing a single object that contains other
     * objects.  For example, WFProcess or Activity.  Typically combined
     * with a new submenu that allows new objects of various types to be added
     * to this parent.  This also adds cut, copy and paste
     * to the tree node menu.
     */
    private static class ContainerMenu extends CutCopyPasteMenu
    {

        public ContainerMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            JMenuItem item = new JMenuItem("Edit...");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuEdit();
                }
            });
            add(item);

            item = new JMenuItem("Delete");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuDelete();
                }
            });
            add(item);
            // Resulting order: Edit..., Delete, Cut, Copy, Paste, after any items a subclass added
            // first.
            super.addItems();
        }

    }
    
    /**
     * Representation of an individual WFProcess.
     */
    private static class ProcessMenu extends ContainerMenu
    {

        public ProcessMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            // The New submenu is added first, so it sits at the top, above the separator and the
            // inherited items.
            JMenu neu = new JMenu("New");
            add(neu);
            JMenuItem item = new JMenuItem("Activity");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(WFProcess.Activity.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Variable");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(Variable.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Transition");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(WFProcess.Transition.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Process");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // menuNew does not treat WFProcess as a sibling type, so a new process is
                    // created inside the selected process.
                    menuNew(WFProcess.class);
                }
            });
            neu.add(item);
            this.addSeparator();
            super.addItems();
        }

    }
    
    /**
     * For the root object of a tree model, that is, the workflow object being
     * edited.  This is the ProcessMenu with delete and cut removed, plus
     * save, reload and close items of the editor environment.
     */
    private static class RootMenu extends ProcessMenu
    {

        public RootMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            // The inherited items must exist before they can be removed. Removal is by label, so
            // renaming "Delete" or "Cut" elsewhere would leave them in the root menu.
            super.addItems();
            SwingUtil.removeItem(this, "Delete");
            SwingUtil.removeItem(this, "Cut");
            // Environment items follow the inherited ones: New, separator, Edit..., Copy, Paste,
            // separator, Save, Reload, Close.
            addSeparator();
            JMenuItem item = new JMenuItem("Save");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.getEnvironment().menuSave();
                }
            });
            add(item);
            item = new JMenuItem("Reload");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.getEnvironment().menuReload();
                }
            });
            add(item);
            item = new JMenuItem("Close");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _module.getEnvironment().menuClose();
                }
            });
            add(item);
        }

    }
    
    /**
     * Menu for an single Activity.
     */
    private static class ActivityMenu extends ContainerMenu
    {
        public ActivityMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            // Unlike ProcessMenu, no separator follows the New submenu here.
            JMenu neu = new JMenu("New");
            add(neu);
            JMenuItem item = new JMenuItem("Variable");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(Variable.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Action");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(WFProcess.Action.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Transition");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(WFProcess.Transition.class);
                }
            });
            neu.add(item);
            super.addItems();
        }

    }
    
    /**
     * Menu for an Action that has a local form.
     */
    private static class ActionMenu extends ContainerMenu
    {
        public ActionMenu(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            JMenu neu = new JMenu("New");
            add(neu);
            JMenuItem item = new JMenuItem("Variable");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(Variable.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Return");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(WFProcess.Return.class);
                }
            });
            neu.add(item);
            item = new JMenuItem("Result");
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    menuNew(WFProcess.ActionResult.class);
                }
            });
            neu.add(item);
            super.addItems();
        }

    }

    /**
     * Menu for an Action without a local form.  It adds a Form item to the
     * New submenu so that one can be created.
     */
    private static class ActionMenu2 extends ActionMenu
    {
        public ActionMenu2(WorkflowModule mod)
        {
            super(mod);
        }

        public void addItems()
        {
            // The inherited New submenu has to be built before it can be found.
            super.addItems();
            // The lookup is by label. If no "New" submenu is found, the Form item is silently left
            // out.
            JMenu neu = SwingUtil.findMenu(this, "New");
            if (neu != null) {
                JMenuItem item = new JMenuItem("Form");
                item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        menuNew(Form.class);
                    }
                });
                neu.add(item);
            }
        }

    }

}
