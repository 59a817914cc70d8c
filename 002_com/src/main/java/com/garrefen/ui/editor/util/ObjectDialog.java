/*
 * Base class for dialogs that each edit one object. A static list tracks every live dialog so
 * findDialog can find the one editing a given object. Dialogs owned by another ObjectDialog are
 * linked into a parent/child tree. buttonOK runs commit, passes the old and new object to the
 * Handler, then disposes. Every dispose goes through abort, which unlinks the dialog from its
 * parent, disposes its children (each child runs its own abort) and removes it from the static
 * list.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.GarrefenException;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * A dialog that edits an object.
 *
 */
public abstract class ObjectDialog extends SimpleDialog
{

    public static final String code_id = "$Id: ObjectDialog.java,v 1.5 2008/11/05 21:57:19 kd229373 Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Static
    //
    //////////////////////////////////////////////////////////////////////

    private static List _active = new ArrayList();

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    ObjectDialog _parent;
    /**
     * Created on the first addChildDialog, so getChildDialogs returns null until a child has been
     * added.
     */
    List _children;
    Handler _handler;
    /**
     * Found by findDialog through reference identity, and returned unchanged by getObject and,
     * unless overridden, by getNewObject.
     */
    Object _object;
    /**
     * When true, buttonOK passes null as the old object, so the handler sees a creation rather
     * than an edit.
     */
    boolean _newObject;

    /**
     * A dialog owned by a frame is a root: it gets no parent dialog and is only added to the
     * static list.
     */
    public ObjectDialog(JFrame parent, Object object)
    {
        super(parent);
        _object = object;

        trackDialog(this);
    }

    public ObjectDialog(JDialog parent, Object object)
    {
        super(parent);
        _object = object;

        if (parent != null)
        {
            // Only an ObjectDialog owner is linked; a plain JDialog owner leaves _parent null, and
            // disposing that owner does not reach this dialog through disposeChildren.
            if (parent instanceof ObjectDialog)
            {
                ObjectDialog pe = (ObjectDialog)parent;
                setParentDialog(pe);
                // Registering as a child makes the parent's disposeChildren dispose this dialog
                // along with it.
                pe.addChildDialog(this);
            }
        }

        trackDialog(this);
    }

    /**
     * Sets true if this dialog is displaying a new object.
     */
    public void setNewObject(boolean b)
    {
        _newObject = b;
    }

    /**
     * Sets the handler for this dialog.
     */
    public void setHandler(Handler h)
    {
        _handler = h;
    }

    /**
     * Returns the handler for this dialog.
     */
    public Handler getHandler()
    {
        return _handler;
    }

    /**
     * Sets the tab that this ObjectDialog should initially display.
     * Tabs are matched against their current titles.
     * @param tab The label of the tab.
     */
    public void setInitialTab(String tab)
    {
        if (tab != null)
        {
            // Uses the first JTabbedPane found by a depth-first search of this dialog's
            // components.
            JTabbedPane tabs = findTabbedPane(this);
            if (tabs != null)
            {
                for (int i=0; i<tabs.getTabCount(); i++)
                {
                    String tname = tabs.getTitleAt(i);
                    // Titles must match exactly, case included, and the first match wins; with no
                    // match the current selection stays.
                    if (tname.equals(tab))
                    {
                        tabs.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pre-order depth-first search: the loop stops as soon as found is non-null, and a found
     * JTabbedPane's own contents are not searched.
     */
    private JTabbedPane findTabbedPane(Component component)
    {
        JTabbedPane found = null;

        if (component instanceof JTabbedPane)
        {
            found = (JTabbedPane)component;
        }
        else if (component instanceof Container)
        {
            Container cont = (Container)component;
            for (int i=0; i<cont.getComponentCount() && found == null; i++)
            {
                found = findTabbedPane(cont.getComponent(i));
            }
        }

        return found;
    }

    private static void trackDialog(ObjectDialog d)
    {
        // The contains check keeps a dialog from being listed twice.
        if (d != null && !_active.contains(d))
        {
            _active.add(d);
        }
    }

    /**
     * Returns the ObjectDialog that is dealing with the given object.
     * @return null if object was not found
     */
    public static ObjectDialog findDialog(Object object)
    {
        ObjectDialog dialog = null;
        for (int i=0; i<_active.size(); i++)
        {
            ObjectDialog d = (ObjectDialog)_active.get(i);
            // Compares with ==, not equals, so an equal but distinct object does not match; the
            // earliest-tracked match is returned.
            if (d.getObject() == object)
            {
                dialog = d;
                break;
            }
        }
        return dialog;
    }

    public ObjectDialog getParentDialog()
    {
        return _parent;
    }

    public void setParentDialog(ObjectDialog d)
    {
        _parent = d;
    }

    public List getChildDialogs()
    {
        return _children;
    }

    public void addChildDialog(ObjectDialog d)
    {
        if (_children == null)
        {
            _children = new ArrayList();
        }
        if (!_children.contains(d))
        {
            _children.add(d);
        }
    }

    public void removeChildDialog(ObjectDialog d)
    {
        if (_children != null)
        {
            _children.remove(d);
        }
    }

    public void disposeChildren()
    {
        if (_children != null)
        {
            // Works on a copy, because each child's dispose calls abort, which calls
            // removeChildDialog on this dialog and so changes _children during the loop.
            List children = new ArrayList(_children);
            for (int i=0; i<children.size(); i++)
            {
                ObjectDialog child = (ObjectDialog)children.get(i);
                child.dispose();
            }
        }
    }

    /**
     * Order: detach from the parent, dispose children, then drop from the static list; after this,
     * findDialog no longer returns this dialog.
     */
    public void abort()
    {
        if (_parent != null)
        {
            _parent.removeChildDialog(this);
            // Clearing _parent makes a second abort skip the parent step, so a repeated dispose is
            // harmless here.
            _parent = null;
        }

        disposeChildren();

        _active.remove(this);
    }

    public void dispose()
    {
        abort();
        super.dispose();
    }

    public void buttonOK()
    {
        try
        {
            // If commit throws ValidationException, the rest is skipped, the error is shown and
            // the dialog stays open.
            commit();
            Object old = _object;
            Object neu = getNewObject();
            if (_newObject)
            {
                old = null;
            }
            // Example: an edited object that getNewObject returns as the same reference gives old
            // == neu, so the handler is not called. With _newObject set, old is null and any
            // non-null neu is reported.
            if (old != neu && _handler != null)
            {
                _handler.objectDialogCommit(old, neu);
            }
            // Reached only after the handler returns; a handler exception goes to the Throwable
            // branch, so the dialog stays open.
            dispose();
        }
        catch (ValidationException e)
        {
            e.display(this);
        }
        catch (Throwable t)
        {
            SwingUtil.displayError(t);
        }
    }

    public Object getObject()
    {
        return _object;
    }

    /**
     * Returns the same reference as getObject, so buttonOK calls the handler only when _newObject
     * is set or a subclass returns a different instance.
     */
    public Object getNewObject()
    {
        return _object;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Handler
    //
    //////////////////////////////////////////////////////////////////////

    public interface Handler
    {
        void objectDialogCommit(Object oldObject, Object newObject)
            throws GarrefenException;
    }

}
