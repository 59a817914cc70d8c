/*
 * Lists a form's includes as a read-only table with Type and Name columns and opens an
 * IncludeDialog to edit a row. IncludeModel wraps the form's include list as its rows, and
 * IncludeTable installs that model and registers itself as the table's controller, so InfoTable
 * asks getDialog for an editor. getIncludes hands the rows back for saving, turning an empty list
 * into null.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class IncludeTable extends InfoTable
    implements InfoTable.Controller
{
    public static final String code_id =
        "$Id: IncludeTable.java,v 1.6 2008/11/05 21:57:04 devuser Exp $";
        
    //--------------------------------------------------------------------------
    //
    // IncludeTable.IncludeModel
    //
    //--------------------------------------------------------------------------
    
    public static class IncludeModel extends InfoTable.DefaultModel
    {
        public static final String[] COLUMNS = { "Type", "Name" };
        
        /**
         * A null form or a form with no include list both give an empty row list, so the model
         * never holds null rows from this constructor.
         */
        public IncludeModel(Form form)
        {
            setColumns(COLUMNS);

            // get a current list of includes
            List includes = null;
            if ( form == null )
                includes = new ArrayList();
            else
            {
                includes = form.getIncludes();
                if ( includes == null )
                    includes = new ArrayList();
            }
            
            setRows(includes);
        }
        
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        /**
         * Column 0 returns the ref's Type object itself, and any other column returns its
         * name-or-id. A null row object gives null in every column.
         */
        public Object getValueAt(int row, int col)
        {
            Object value = null;
            
            ObjectRef ref = (ObjectRef)getRowObject(row);
            if (ref != null)
            {
                if (col == 0)
                    value = ref.getType();
                else
                    value = ref.getNameOrId();
            }
            return value;
        }

    	/**
    	 * Template for a newly added row: a USER_FORM ref with an empty name.
    	 */
    	public Object newObject()
        {
            return new ObjectRef(Type.USER_FORM, "");
        }

        /**
         * Returns the includes list to be saved if there are includes in the table.
         *
         * @return The includes list to be saved if there are includes in the table.
         */
        public List getIncludes()
        {
            List rows = getRows();
            // An empty list becomes null, so a form with no includes saves none. A null row list
            // is returned as it is.
            if ( ( rows != null ) && ( rows.size() == 0 ) )
                rows = null;
            
            return rows;
        }
    }

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    transient FormModule _module;

    //--------------------------------------------------------------------------
    //
    // Public
    //
    //--------------------------------------------------------------------------
    
    public IncludeTable(FormModule m, Form form)
    {
        super(null, "Includes", null, true, true);

        _module = m;
        
        setModel(new IncludeModel(form));
        // Registering this table as the controller routes row edits through getDialog.
        setController(this);
    }
    
    //
    // Access
    //
    
    /**
     * Returns the includes to save.
     *
     * @return The includes to save.
     */
    public List getIncludes()
    {
        return ((IncludeModel)getModel()).getIncludes();
    }
    
    //--------------------------------------------------------------------------
    //
    // InfoTable.Controller Interface
    //
    //--------------------------------------------------------------------------
	
	public ObjectDialog getDialog(Window owner, Object obj)
    {
        ObjectDialog d = null;
        // Returns null when obj is not an ObjectRef, or when the owner is neither a JDialog nor a
        // JFrame. The two branches differ only in which IncludeDialog constructor takes the owner.
        if (obj instanceof ObjectRef)
        {
            if (owner instanceof JDialog)
                d = new IncludeDialog((JDialog)owner, _module, (ObjectRef)obj);
            else if (owner instanceof JFrame)
                d = new IncludeDialog((JFrame)owner, _module, (ObjectRef)obj);
        }
        return d;
	}
}
