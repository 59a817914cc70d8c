/*
 * Connects Configuration objects to the editor framework. It declares the single type it handles,
 * creates new ones with a default name, and builds a leaf tree node and an editing dialog that
 * picks its constructor from the owner window. Each Configuration's detail panel is an XmlEditor,
 * added by addDetails only when missing. On a full commit, the object from that editor is
 * type-checked and passed to the environment's assimilateChanges. This module's own
 * assimilateChanges then renames and rebinds the existing detail entry, or adds one if none
 * exists. The load, insert, validate, test and layout hooks do nothing for this type.
 */
package com.garrefen.ui.editor.config;

import com.garrefen.object.Configuration;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.XmlEditor;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.GarrefenException;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public class ConfigurationModule extends AbstractModule 
{
    public static final String code_id = "$Id: ConfigurationModule.java,v 1.10 2008/11/05 21:57:01 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Implementation of Module
    //
    //////////////////////////////////////////////////////////////////////

    public List getTypes()
    {
        // A fixed one-element list; it matches the single class that isHandler accepts.
        return Arrays.asList(new String[] { "Configuration" });
    }

    public boolean isHandler(Object o)
    {
        return (o instanceof Configuration);
    }

    public void loadObject(Object obj)
    {
    }

    public Object newObject(String type)
    {
        Configuration rv = new Configuration();

        // The tree node and the detail panel both show this name, since they take their labels
        // from getName.
        rv.setName("New Configuration");

        return rv;
    }

    public Object promoteObject(Object obj)
    {
        return null;
    }

    public Object deleteObject(Object obj)
    {
        return obj;
    }

    public EditorTreeNode getTreeNode(Object obj)
    {
        // A new node is built on each call; it wraps obj directly and has no children.
        return new ConfigurationTreeNode(this, obj);
    }

    public void preInsert(Object target, java.util.List objects)
    {
    }

    public Object insertObject(Object target, Object child, int direction)
    {
        return null;
    }

    public void postInsert(Object target)
    {
    }

    public JPopupMenu getTreeMenu(EditorTreeNode node)
    {
        return null;
    }

    public EditorDialog getDialog(Window owner, Object object)
    {
        Configuration  config = (Configuration)object;

        // The owner must be a JDialog or a JFrame, because any other Window falls into the JFrame
        // cast.
        if( owner instanceof JDialog ) {
            return new ConfigurationDialog((JDialog)owner, this, config);
        } else {
            return new ConfigurationDialog((JFrame)owner, this, config);
        }
    }

    public void assimilateChanges(Object old, Object neu)
    {
        DetailPanel  details = getDetails();
        // Detail panels for configurations are created as XmlEditor in addDetails, which is why
        // this lookup is cast to that type.
        XmlEditor dp      = (XmlEditor)details.getDetails(old);

        // With no editor open for old, the new object gets a detail entry without being brought
        // forward. Otherwise the entry is renamed while still registered under old, then moved to
        // neu, and finally its editor is pointed at neu.
        if( dp == null ) {
            addDetails(neu, false);
        } else {
            Configuration config = (Configuration)neu;

            details.renameObject(old, config.getName());
            details.replaceObject(old, neu);
            dp.setObject(neu);
        }
    }

    public void validate(Object o)
    {
    }

    public void test(Object o) 
    {
    }

    public void layout(Object o) 
    {
    }

    public boolean isDetailPanelRoot(Object o)
    {
        return (o instanceof Configuration);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Protected Methods
    //
    //////////////////////////////////////////////////////////////////////

    /** add an object's details panel to the detail panel */
    protected void addDetails( Object o, boolean show ) 
    {
        Configuration       config = (Configuration)o;
        DetailPanel details = getDetails();

        // The panel is added only when none exists, so repeated calls do not duplicate it. With
        // show true, the panel is brought forward in either case.
        if( details.getDetails(config) == null ) {
            XmlEditor dp = new XmlEditor(getEnvironment(), config);
            details.addObject(this, config, dp, config.getName());
        }

        if( show ) {
            details.showDetails(config);
        }
    }

    public Object commit(Object obj, Module.CommitMode mode)
    {
        // Best-effort commits hand back obj unchanged and never read the editor.
        if( mode == Module.CommitMode.BEST_EFFORT ) {
            return obj;
        }

        Configuration  config = (Configuration)obj;
        DetailPanel     panel  = getDetails();
        XmlEditor        ed     = (XmlEditor)panel.getDetails(config);

        // The XML path is taken only when an editor is open for this configuration; otherwise
        // AbstractModule's commit handles it.
        if( ed != null ) {
            try {
                // A GarrefenException from validation is shown to the user, and the method returns
                // null to signal that the commit failed.
                Object neu = ed.getValidObject();

                // instanceof is false for null, so a null result also raises ValidationException,
                // with "null" in place of a class name.
                if( !(neu instanceof Configuration) ) {
                    throw new ValidationException("Object's type is not Configuration: " + ((neu == null) ? "null" : neu.getClass().getName()));
                }

                Configuration config2 = (Configuration)neu;
                getEnvironment().assimilateChanges(obj, config2);

                // The caller receives the validated object from the editor instead of the one
                // passed in.
                obj = neu;
            } catch( GarrefenException e ) {
                if( mode != Module.CommitMode.BEST_EFFORT ) {
                    SwingUtil.displayError(e);
                    return null;
                } else {
                    System.out.println("Not auto-saving due to validation error: " + e.getMessage());
                    return obj;
                }
            }
        } else {
            return super.commit(obj, mode);
        }

        return obj;
    }
}
