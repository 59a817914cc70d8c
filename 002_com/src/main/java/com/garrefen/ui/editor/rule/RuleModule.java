/*
 * Connects Rule objects to the editor framework. doInit registers the XML names for rule arguments
 * and the registry, and loads the shared RuleRegistry. Each rule gets one RuleDetails panel,
 * created on first load and reused later. commit saves through that panel, and getDialog opens the
 * matching dialog for a Rule or a Rule.Argument. Deleting and assimilating edited copies are
 * passed to the module of the rule's parent tree node; a rule at the tree root is replaced in the
 * tree directly.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public class RuleModule extends AbstractModule
{
    public static final String code_id = "$Id: RuleModule.java,v 1.8 2008/11/05 21:57:17 jdoe Exp $";

    public static final String TYPE_RULE       = "Rule";

    RuleRegistry   _registry;
    /**
     * Holds the single type name this module offers, filled in doInit.
     */
    List                _types;

    protected void doInit()
    {
        _types = new ArrayList();
        _types.add(TYPE_RULE);
        // Maps XML element names to class names; the nested Argument class is written in binary
        // form with '$'.
        XmlObjectFactory.register("RuleArgument",
            "com.garrefen.object.Rule$Argument");
        XmlObjectFactory.register("RuleRegistry", 
            "com.garrefen.ui.editor.rule.RuleRegistry");
        _registry = RuleRegistry.getRegistry();
    }

    public RuleRegistry getRegistry()
    {
        return _registry;
    }

    public void println(Object msg)
    {
        System.out.println(msg);
    }

    public List getTypes()
    {
        return _types;
    }

    public boolean isHandler(Object obj)
    {
        return ( obj instanceof Rule );
    }

    public void loadObject(Object obj)
        throws GarrefenException
    {
        // Any object other than a Rule is rejected with a GarrefenException.
        if ( obj instanceof Rule ) {
            Rule rule = (Rule)obj;
            
            addDetails(rule, true);
        }
        else {
            throw new GarrefenException("UI_EXCEPTION_37");
        }
    }

    public boolean isDetailPanelRoot(Object o)
    {
        // Persistent wrappers are unwrapped first, so a wrapped Rule also counts as a detail-panel
        // root.
        o = unwrapPersistentObject(o);
        return ( o instanceof Rule );
    }

    protected void addDetails(Object o, boolean show)
    {
        o = unwrapPersistentObject(o);

        Rule rule = (Rule)o;
        DetailPanel panel = getDetails();
        // A details panel is created only the first time a rule is seen; later calls can only
        // bring it to the front.
        if ( panel.getDetails(rule) == null ) {
            RuleDetails details = new RuleDetails(this, rule);
            panel.addObject(this, rule, details, rule.getName());
        }

        if ( show )
            panel.showDetails(rule);
    }

    public Object newObject(String type)
    {
        // Every new object is a Rule named "New Rule", whatever type string is passed.
        String name = "New Rule";

        Rule rule = new Rule();
        rule.setName(name);

        return rule;
    }

    public Object promoteObject(Object obj)
    {
        Object promoted = null;

        // A Rule is promoted by clearing its library, and the same instance is returned; anything
        // else yields null.
        if ( obj instanceof Rule ) {
            ((Rule)obj).setLibrary(null);
            promoted = obj;
        }

        return promoted;
    }

    public Object commit(Object obj, CommitMode mode)
    {
        // Best-effort commits return the object unchanged and skip the details save and its
        // validation.
        if ( mode == CommitMode.BEST_EFFORT )
            return obj;

        Rule rule = (Rule)obj;

        DetailPanel dp = getDetails();
        RuleDetails ed = (RuleDetails)dp.getDetails(rule);

        // Saving happens only when the rule has an open details panel; otherwise the object is
        // returned untouched.
        if ( ed != null ) {
            try {
                ed.save();
            }
            catch(ValidationException e) {
                // A validation failure is shown to the user and reported to the caller as a null
                // result.
                e.display();
                return null;
            }
        }

        return obj;
    }

    public Object cloneObject(Object src)
    {
        return RuleUtil.cloneObject(src);
    }

    public Object deleteObject(Object obj)
    {
        // Removal is left to the module owning the parent node; a rule missing from the tree only
        // logs a message, and non-Rule objects are returned as they are.
        if ( obj instanceof Rule ) {
            EditorTree tree = getTree();
            EditorTreeNode node = tree.getNode(obj);
            if ( node == null ) {
                println("deleteObject: Unable to locate orignal node");
            }
            else {
                EditorTreeNode pnode = (EditorTreeNode)node.getParent();
                if ( pnode != null ) {
                    Module m = pnode.getModule();
                    if ( m != null ) {
                        m.deleteObject(obj);
                    }
                }
            }
        }

        return obj;
    }

    public EditorTreeNode getTreeNode(Object obj)
    {
        return new RuleTreeNode(this, (Rule)obj);
    }

    public Object insertObject(Object parent, Object child, int direction)
    {
        // Nothing can be inserted under a rule, so null is returned.
        return null;
    }

    public void preInsert(Object target, List objects)
    {}

    public void postInsert(Object parent)
    {}

    public JPopupMenu getTreeMenu(EditorTreeNode node)
    {
        return Menus.getMenu(this, node.getUserObject());
    }

    public EditorDialog getDialog(Window owner, Object object)
    {
        EditorDialog editor = null;
        if ( object instanceof Rule ) {
            // The owner's type picks the constructor; every owner that is not a JDialog is cast to
            // JFrame.
            if ( owner instanceof JDialog ) 
                editor = new RuleDialog((JDialog)owner, this, object);
            else
                editor = new RuleDialog((JFrame)owner, this, object);
        }
        else if (object instanceof Rule.Argument ) {
            if ( owner instanceof JDialog ) 
                editor = new ArgumentDialog((JDialog)owner, this, object);
            else
                editor = new ArgumentDialog((JFrame)owner, this, object);
        }
        // Null for objects that are neither a Rule nor a Rule.Argument.
        return editor;
    }

    public void validate(Object o)
        throws GarrefenException
    {
    }

    public void test(Object obj)
        throws GarrefenException
    {
    }

    public void layout(Object obj)
    {}

    public void assimilateChanges(Object original, Object neu)
        throws GarrefenException
    {
        EditorTree tree = getTree();
        EditorTreeNode node = tree.getNode(original);
        if ( node == null ) {
            println("assimilate: Unable to locate orignal node");
        }
        else if ( neu instanceof Rule ) {
            DetailPanel dp = getDetails();
            // The old copy's details panel is dropped and one for the new rule is added and shown,
            // before the tree is updated.
            dp.removeObject(original);
            addDetails((Rule)neu, true);
            EditorTreeNode pnode = (EditorTreeNode)node.getParent();
            // A root node is replaced here; otherwise the parent node's module takes in the
            // change.
            if ( pnode == null ) {
                tree.replaceNode(original, neu);
            }
            else {
                Module m = pnode.getModule();
                if ( m != null ) {
                    m.assimilateChanges(original, neu);
                }
            }
        }
    }
}
