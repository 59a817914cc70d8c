package com.garrefen.ui.editor.form;

import com.garrefen.expression.ExNode;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.util.HttpServer;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 *  The FormModule class uses the Garrefen <code>Form</code> and <code>Form.Field</code>
 *  classes. In the GarreFen object hierarchy, <code>Form</code> extends <code>FormItem</code>.
 *  <code>FormItem</code> has a method <code>addItem</code> that accepts an object of
 *  type <code>FormItem</code> and adds it to the <code>Form</code> object's tree of
 *  items. In turn, the object must implement the <code>FormItem</code> interface,
 *  and it must accept <code>FormItem</code> as an argument for its <code>addItem</code>
 *  method call.
 *
 *  Fields can contain other Fields to implement record-style fields, e.g. an email
 *  address with subfields of user and domain.
 *
 */
public class FormModule extends AbstractModule implements ActionListener
{
    public static final String code_id = "$Id: FormModule.java,v 1.18 2008/11/05 21:57:04 devuser Exp $";

    public static final String TYPE_FORM = "Form";

    FormRegistry _registry;
    FormLibrary _library;
    List _types;

    //
    // Module implementation
    //

    @Override
    protected void doInit()
    {
        // Register the various object types so that XmlObjectFactory will be able
        // to instantiate the correct classes. The text strings are the XML tag names
        // that start each object in the serialized XML stream.
        XmlObjectFactory.register("Field", "com.garrefen.object.Form$Field");
        // The tag names are XML element names. defun and defvar map to the same Form$Expression
        // class, so both yield one type.
        XmlObjectFactory.register("FieldLoop", "com.garrefen.object.Form$Loop");
        XmlObjectFactory.register("FieldRef", "com.garrefen.object.Form$FieldRef");
        XmlObjectFactory.register("FormRef", "com.garrefen.object.Form$FormRef");
        XmlObjectFactory.register("defun", "com.garrefen.object.Form$Expression");
        XmlObjectFactory.register("defvar", "com.garrefen.object.Form$Expression");

        // Set up the form registry
        _registry = FormRegistry.getRegistry();

        // Start the HttpServer so that the previews can be fetched.
        HttpServer server = HttpServer.getServer();
        // The server is started first, and then the handler and roots are attached. The handler
        // gets this module so preview requests can reach it.
        server.start();
        server.addHandler(new HttpHandler(this));
        try {
            // If the application home cannot be read, the error is printed and init continues with
            // the server running but without these roots.
            File wshome = new File(Util.getApplicationHome());
            server.addVirtualRoot("styles", new File(wshome, "styles"));
            server.addVirtualRoot("includes", new File(wshome, "includes"));
            server.addVirtualRoot("images", new File(wshome, "images"));
            server.addVirtualRoot("applet", new File(wshome, "applet"));
        }
        catch (GarrefenException e) {
            e.printStackTrace();
        }

        // This module requires that objects of the following types be handled: "Form".
        _types = new ArrayList();
        // getTypes hands out this list itself, which holds only "Form".
        _types.add(TYPE_FORM);
    }

    public void println(Object o)
    {
        System.out.println(o);
    }

    public List getTypes()
    {
        return _types;
    }

    /**
     * True for a Form, for a Configuration whose extension is a Form, or for any FormItem whose
     * getForm is non-null.
     */
    public boolean isHandler(Object obj)
    {
        // If there is a Form in the object, then we can handle this thing.
        return getForm(obj) != null;
    }

    public void loadObject(Object obj) throws GarrefenException
    {
        // Sanity check - we can only load PersistentObjects
        if (!(obj instanceof PersistentObject)) {
            // Only a PersistentObject is accepted, because the form takes its name from it below.
            throw new GarrefenException("UI_FORMMODULE_WAVESETEXCEPTION1");
        }

        PersistentObject po = (PersistentObject)obj;

        // There must be a form in the object, or we can't process it.
        Form form = getForm(obj);
        if (form == null) {
            throw new GarrefenException("UI_FORMMODULE_WAVESETEXCEPTION2");
        }

        // Copy the object's name to its form.
        // The tree might rename the node to add a version number.
        form.setName(po.getName());

        // Add it.
        addDetails(form, false);
    }

    public boolean isDetailPanelRoot(Object o)
    {
        o = unwrapPersistentObject(o);
        return (o instanceof Form);
    }

    @Override
    protected void addDetails(Object o, boolean show)
    {
        // The caller must pass a Form or something that unwraps to one, or the cast fails. An
        // existing panel is refreshed rather than duplicated.
        o = unwrapPersistentObject(o);
        DetailPanel details = getDetails();

        Form form = (Form)o;
        FormDetailPanel dp = (FormDetailPanel)details.getDetails(form);
        if (dp != null) {
            // The object is already loaded. Refresh the existing panel.
            dp.refresh();
        } else {
            // New object, create a new detail panel
            dp = new FormDetailPanel(this, form);
            details.addObject(this, form, dp, form.getName());
        }
        if (show) {
            details.showDetails(form);
        }
    }

    /**
     * The type argument is not used. The result is always a USER_FORM Configuration named "New
     * Form", wrapping a Form of the same name.
     */
    public Object newObject(String type)
    {
        String name = "New Form";
        Form f = new Form();
        f.setName(name);

        Configuration config = new Configuration();
        config.setName(name);
        config.setExtension(f);
        config.setType(Type.USER_FORM);

        return config;
    }

    /**
     * Unlike newObject, no type is set. Input that is not a Form gives null.
     */
    public Object promoteObject(Object obj)
    {
        PersistentObject po = null;
        if (obj instanceof Form) {
            // A form comes in, make it a repository object
            Form f = (Form)obj;

            Configuration config = new Configuration();
            config.setName(f.getName());
            config.setExtension(f);

            po = config;
        }
        return po;
    }

    @Override
    public Object cloneObject(Object src)
    {
        // An expression is cloned by hand. The new Expression receives a clone of the ExNode from
        // the superclass, and a null node stays null. Only the node is carried over.
        if (src instanceof Form.Expression) {
            Form.Expression exp = (Form.Expression)src;
            Form.Expression cexp = new Form.Expression();
            if (exp.getNode() != null) {
                cexp.setNode((ExNode)super.cloneObject(exp.getNode()));
            }
            return cexp;
        }
        return super.cloneObject(src);
    }

    /**
     * The argument is always returned, whether or not anything was removed. Objects that are not
     * FormItems are left alone.
     */
    public Object deleteObject(Object obj)
    {
        if (obj instanceof FormItem) {
            FormItem item = (FormItem)obj;

            FormItem parent = getParentItem(item);
            if (parent != null) {
                // Remove item from its parent
                FormUtil.remove(parent, item);
            } else {
                // Form root - let the parent remove me
                if (obj instanceof Form) {
                    // A root form has no FormItem parent, so removal is delegated to the module of
                    // the tree parent node. A node with no parent removes nothing.
                    EditorTreeNode node = getNode(obj);
                    EditorTreeNode pnode = (EditorTreeNode)node.getParent();
                    if (pnode != null) {
                        Module m = pnode.getModule();
                        m.deleteObject(obj);
                    }
                }
            }
        }
        return obj;
    }

    public EditorTreeNode getTreeNode(Object obj)
    {
        return new FormTreeNode(this, obj);
    }

    /**
     * Forms are never inserted as children. Direction 1 appends to the target's items, 2 inserts
     * before the target in its parent, and any other value inserts after. Returns the child on
     * success. Returns null when there is no parent or FormUtil.insert gives a negative index.
     */
    public Object insertObject(Object target, Object child, int direction)
    {
        Object inserted = null;

        if ((child instanceof FormItem) && !(child instanceof Form)) {
            // A Configuration target is unwrapped to its Form here.
            FormItem targetItem = getFormItem(target);
            FormItem parentItem = (targetItem != null) ? targetItem.getParent() : null;
            FormItem childItem = (FormItem)child;

            if (direction == Environment.PASTE_INTO) {
                // Add the child to the target's list of items.
                targetItem.addItem(childItem);
                inserted = child;
            } else {
                if (parentItem != null) {
                    boolean before = (direction == Environment.PASTE_BEFORE);
                    int index = FormUtil.insert(parentItem,
                                                targetItem,
                                                childItem,
                                                before);
                    if (index >= 0) {
                        inserted = child;
                    }
                }
            }
        }
        return inserted;
    }

    public void preInsert(Object target, List objects)
    {
    }

    /**
     * Refreshes or creates the panel of the form holding the target, without showing it.
     */
    public void postInsert(Object target)
    {
        Form form = getForm(target);
        if (form != null) {
            addDetails(form, false);
        }
    }

    public JPopupMenu getTreeMenu(EditorTreeNode node)
    {
        return Menus.getMenu(this, node.getUserObject());
    }

    /**
     * Only JDialog or JFrame owners are handled. Any other owner or object type yields null. A
     * Configuration and a bare Form both open a FormDialog.
     */
    public EditorDialog getDialog(Window owner, Object object)
    {
        EditorDialog editor = null;

        if (object instanceof Configuration) {
            if (owner instanceof JDialog) {
                editor = new FormDialog((JDialog)owner, this, (Configuration)object);
            } else if (owner instanceof JFrame) {
                editor = new FormDialog((JFrame)owner, this, (Configuration)object);
            }
        } else if (object instanceof Form) {
            if (owner instanceof JDialog) {
                editor = new FormDialog((JDialog)owner, this, (Form)object);
            } else if (owner instanceof JFrame) {
                editor = new FormDialog((JFrame)owner, this, (Form)object);
            }
        } else if (object instanceof Form.Field) {
            if (owner instanceof JDialog) {
                editor = new FieldDialog((JDialog)owner, this, (Form.Field)object);
            } else if (owner instanceof JFrame) {
                editor = new FieldDialog((JFrame)owner, this, (Form.Field)object);
            }
        } else if (object instanceof Form.Loop) {
            if (owner instanceof JDialog) {
                editor = new LoopDialog((JDialog)owner, this, (Form.Loop)object);
            } else if (owner instanceof JFrame) {
                editor = new LoopDialog((JFrame)owner, this, (Form.Loop)object);
            }
        } else if (object instanceof Form.Expression) {
            if (owner instanceof JDialog) {
                editor = new ExpressionDialog((JDialog)owner, this, (Form.Expression)object);
            } else if (owner instanceof JFrame) {
                editor = new ExpressionDialog((JFrame)owner, this, (Form.Expression)object);
            }
        } else if (object instanceof Form.FieldRef) {
            if (owner instanceof JDialog) {
                editor = new FieldRefDialog((JDialog)owner, this, (Form.FieldRef)object);
            } else if (owner instanceof JFrame) {
                editor = new FieldRefDialog((JFrame)owner, this, (Form.FieldRef)object);
            }
        } else if (object instanceof Form.FormRef) {
            if (owner instanceof JDialog) {
                editor = new FormRefDialog((JDialog)owner, this, (Form.FormRef)object);
            } else if (owner instanceof JFrame) {
                editor = new FormRefDialog((JFrame)owner, this, (Form.FormRef)object);
            }
        }

        return editor;
    }

    /**
     * The DetailPanel is keyed by form object. So the panel is looked up under the old form and
     * rekeyed to the new one, or created if the form was never given a panel.
     */
    public void assimilateChanges(Object old, Object neu) throws GarrefenException
    {
        if (neu instanceof Configuration) {
            // We're updating the Name of the Form
            Configuration config = (Configuration)neu;
            Form form = getForm(neu);
            form.setName(config.getName());

            // Add the detail panel in case it was never added
            // (Forms are added to the tree before they're added to the DetailPanel)
            Form oldForm = getForm(old);
            DetailPanel details = getDetails();
            FormDetailPanel dp = (FormDetailPanel)details.getDetails(oldForm);
            if (dp == null) {
                dp = new FormDetailPanel(this, form);
                details.addObject(this, form, dp, form.getName());
            } else {
                dp.setForm(form);
                details.replaceObject(oldForm, form);
            }
        } else if (neu instanceof FormItem) {
            // Replace an item in the form. Easy, just replace it in its parent.
            FormDetailPanel dp = getDetails(getForm(old));
            // With no panel for the form, only the tree model below is updated.
            if (dp != null) {
                dp.assimilate(old, neu);

                // A replaced root form also replaces the panel's form
                if (neu instanceof Form) {
                    dp.setForm((Form)neu);
                    getDetails().replaceObject(old, neu);
                }
            }

            // The parent is found through the tree node of the old item.
            FormItem parent = getParentItem((FormItem)old);
            if (parent != null) {
                // Replace the item in the parent's tree
                FormUtil.replace(parent, (FormItem)old, (FormItem)neu);
            } else {
                // A Form with no FormItem parent is handed to the module that owns the parent tree
                // node. Any other parentless item raises EXCEPTION3.
                if (neu instanceof Form) {
                    // Root form - let the parent module assimilate it
                    EditorTreeNode node = getNode(old);
                    EditorTreeNode pnode = (EditorTreeNode)node.getParent();
                    if (pnode != null) {
                        Module m = pnode.getModule();
                        m.assimilateChanges(old, neu);
                    }
                }  else {
                    // Must be the root form of the tree
                    throw new GarrefenException("UI_FORMMODULE_WAVESETEXCEPTION3");
                }
            }
        } else {
            // Objects that are neither a Configuration nor a FormItem are rejected.
            throw new GarrefenException("UI_FORMMODULE_WAVESETEXCEPTION4");
        }
    }

    public void validate(Object o) throws GarrefenException
    {
    }

    /**
     * A preview starts only if the form already has a detail panel.
     */
    public void test(Object o)
    {
        o = unwrapPersistentObject(o);
        if (o instanceof Form) {
            FormDetailPanel dp = getDetails((Form)o);
            if (dp != null) {
                dp.getPreviewManager().startPreview();
            }
        }
    }

    public void layout(Object o)
    {
    }

    //
    // FormModule API for the rest of the Form Editor
    //

    public FormRegistry getRegistry()
    {
        return _registry;
    }

    public FormLibrary getLibrary()
    {
        // Created on first call and reused afterwards.
        if (_library == null) {
            _library = new FormLibrary();
        }
        return _library;
    }

    /**
     *  Extracts a <code>Form</code> object from the object passed in. If there is
     *  a form, the form is returned. Otherwise, null is returned.
     *  
     *  @param obj a <code>Form</code> object or object who's extension is a <code>Form</code> object.
     *  
     *  @return the <code>Form</code> or null if the object holds no form.
     */
    public Form getForm(Object obj)
    {
        Form f = null;

        // Form is tested before FormItem because a Form is itself a FormItem, and here it is
        // returned as is rather than through getForm().
        if (obj instanceof Form) {
            f = (Form)obj;
        } else if (obj instanceof Configuration) {
            // A Configuration whose extension is not a Form gives null.
            Object ext = ((Configuration)obj).getExtension();
            if (ext instanceof Form) {
                f = (Form)ext;
            }
        } else if (obj instanceof FormItem){
            f = ((FormItem)obj).getForm();
        }

        return f;
    }

    /**
     * Locate the EditorTreeNode for the specified object.
     * @param obj the object to find.
     * @return the EditorTreeNode for the object.
     */
    private EditorTreeNode getNode(Object obj)
    {
        EditorTree tree = getTree();
        return tree.getNode(obj);
    }

    /**
     *  Tries to get a FormItem from the obj parameter. If it is
     *  already a FormItem, or a Configuration containing a Form, then
     *  it is returned. Otherwise, null is returned.
     *  
     *  @param obj a FormItem or Configuration containing a Form.
     *  
     *  @return a <code>FormItem</code> or null.
     */
    private FormItem getFormItem(Object obj)
    {
        FormItem item = null;

        if (obj instanceof FormItem) {
            item = (FormItem)obj;
        } else if (obj instanceof Configuration) {
            // A Configuration without a Form extension gives null.
            item = getForm(obj);    // Since Form is-a FormItem
        }

        return item;
    }

    /**
     * Get the FormItem of the parent of the given tree node.
     *
     * @param node EditorTreeNode whose parent is checked.
     * @return the parent's FormItem, or null if there is none.
     */
    private FormItem getParentItem(EditorTreeNode node)
    {
        FormItem item = null;

        EditorTreeNode parent = (EditorTreeNode)node.getParent();
        if (parent != null) {
            // A Configuration parent yields its Form. A parent holding neither a FormItem nor a
            // Configuration gives null.
            item = getFormItem(parent.getUserObject());
        }

        return item;
    }

    /**
     *  Given an object in the tree, get the parent if it is a
     *  FormItem by checking the parent's user object. If the parent
     *  is not a FormItem, then this item must be associated with the
     *  root object and null is returned.
     */
    public FormItem getParentItem(FormItem item)
    {
        FormItem parent = null;

        // First find the node for the item
        EditorTreeNode node = getNode(item);
        // An item not found in the tree gives null, the same as a root item.
        if (node != null) {
            // Now let the above worker method do the work
            parent = getParentItem(node);
        }

        return parent;
    }

    public FormDetailPanel getDetails(Form form)
    {
        // Null when the form has no panel.
        DetailPanel details = getEnvironment().getDetails();
        return (FormDetailPanel)details.getDetails(form);
    }

    //
    // ActionListener interface
    //
    public void actionPerformed(ActionEvent e)
    {
    }

    //
    // menu callbacks
    //

    public void menuNew(FormItem item, int psn)
    {
        // A null parent is passed to the environment's menuInsert.
        getEnvironment().menuInsert(null, item, psn);
    }

    public void menuNew(FormItem parent, FormItem item, int psn)
    {
        getEnvironment().menuInsert(parent, item, psn);
    }

    void openFieldReference()
    {
        try {
            // This cast assumes the selected node is a FormTreeNode. Any exception here, including
            // a failed cast or fetch, is caught below and shown as an error.
            FormTreeNode node = (FormTreeNode)getEnvironment().getSelectedNode();
            if (node != null) {
                Form form = node.getForm();
                // Use the current connection to find the given name
                Lighthouse lh = Lighthouse.getConnection(
                                                         LoginInfo.ConnectionType.EDITOR,
                                                         getEnvironment().getDialogOwner());
                // With no connection, nothing is searched and no message is shown.
                if (lh != null) {
                    // Only the selected form's includes are searched, not the form itself. The
                    // selected node's name is used as the field name.
                    EditorTreeNode loadedNode = findFieldInFormAndIncludes(lh, node.getName(), form);
                    if (loadedNode == null) {
                        String msg = L10N.localize("UI_FORMMODULE_UNRESOLVABLE_REFERENCE", node.getName());
                        SwingUtil.displayError(msg);
                    } else {
                        // scroll to loaded node as root for the name, to the selected node
                        EditorTreeNode fieldNode = findChildWithName(loadedNode, node.getName());
                        if (fieldNode != null) {
                            SwingUtil.showNode(getTree(), fieldNode);
                            getTree().selectNode(fieldNode);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SwingUtil.displayError(ex);
        }
    }

    /**
     * Starting at node, do a depth first traversal to find child node with
     * given name.
     */
    private EditorTreeNode findChildWithName(EditorTreeNode current, String name)
    {
        EditorTreeNode found = null;

        Object o = current.getUserObject();
        // The caller's name must be non-null, while node names may be null. The first match in
        // child order wins, and the search stops once found.
        if (name.equals(getName(o))) {
            found = current;
        } else {
            int count = current.getChildCount();
            for (int i = 0; (i < count) && (null == found); ++i) {
                EditorTreeNode child = (EditorTreeNode)current.getChildAt(i);
                found = findChildWithName(child, name);
            }
        }

        return found;
    }

    /**
     * Get the name of the Form.* object inside the Configuration object, or
     * for a Form or Field.  Otherwise, return null.
     */
    private String getName(Object obj)
    {
        if (obj instanceof Configuration) {
            // A Configuration is unwrapped to its extension recursively.
            return getName(((Configuration)obj).getExtension());
        } else if (obj instanceof FormItem) {
            return ((FormItem)obj).getName();
        }
        return null;
    }

    private EditorTreeNode findFieldInFormAndIncludes(Lighthouse lh, String fieldName, Form form)
        throws Exception
    {
        return findFieldInFormAndIncludes(lh, fieldName, form, new HashSet());
    }

    private EditorTreeNode findFieldInFormAndIncludes(Lighthouse lh, String fieldName, Form form, Set visited)
        throws Exception
    {
        // search the included forms for the field
        List includes = form.getIncludes();
        for (int k = 0; ((null != includes) && (k < includes.size())); ++k) {
            ObjectRef includeRef = (ObjectRef)includes.get(k);
            if (!visited.add(includeRef.getType() + ":" + includeRef.getNameOrId())) {
                // this include was already searched
                continue;
            }
            ObjectSource includeSource = new ObjectSource(true, includeRef.getType(), includeRef.getNameOrId());
            Object obj = includeSource.fetch();
            if (obj instanceof Configuration) {
                obj = ((Configuration)obj).getExtension();
            }
            if (obj instanceof Form) {
                Form userForm = (Form)obj;
                if (null != userForm.getField(fieldName)) {
                    // found the field in the included form
                    // load the found form into the tree
                    getEnvironment().loadObject(includeSource);

                    // return the node for the included form (top level has name)
                    return getTree().getNode(userForm);
                } else {
                    // search the nested form's includes for the field
                    EditorTreeNode node = findFieldInFormAndIncludes(lh, fieldName, userForm, visited);
                    if (null != node) {
                        return node;
                    }
                }
            }

        }
        return null;
    }

    public void menuEdit()
    {
        getEnvironment().menuEdit();
    }

    public void menuClose()
    {
        getEnvironment().menuClose();
    }

    public void menuCut()
    {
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

    public void menuPaste(int direction)
    {
        getEnvironment().menuPaste(direction);
    }

    public void menuPaste(FormItem parent)
    {
        getEnvironment().menuPaste(parent);
    }

    public void menuMove(boolean up)
    {
        EditorTreeNode node = getEnvironment().getSelectedNode();
        if (node != null) {
            Object obj = node.getUserObject();
            if (obj instanceof FormItem) {
                FormItem item = (FormItem)obj;
                FormItem parent = getParentItem(node);
                // The model is moved first and then the tree node, so both keep the same order.
                FormUtil.move(parent, item, up);

                EditorTree tree = getTree();
                tree.moveNode(node, up);
            }
        }
    }

}
