/*
 * Table of a MetaView's attributes that acts as its own InfoTable controller. The constructor
 * wraps the view's attribute list in a MetaViewAttributeModel. The model copies that list into its
 * own rows and shows each attribute's name plus two Yes/No columns, stored locally and global.
 * getDialog opens a MetaViewAttributeDialog for a chosen attribute, newObject makes default-named
 * attributes, and getAttributes returns the model's rows.
 */
package com.garrefen.ui.editor.metaview;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.MetaView;
import com.garrefen.object.MetaViewAttribute;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.util.GarrefenException;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MetaViewAttributeTable
        extends InfoTable
        implements InfoTable.Controller
{
    public static final String code_id = "$Id: MetaViewAttributeTable.java,v 1.8 2008/11/05 21:57:13 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    private static final Trace TRACE =
        TraceManager.getTrace(MetaViewAttributeTable.class.getName());

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    transient MetaViewModule _module;
    /**
     * Kept from the constructor; the rows themselves come from its attribute list.
     */
    transient MetaView _metaView;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public MetaViewAttributeTable(MetaViewModule m, MetaView mv)
    {
        // setModel and setController follow this call, and they supply the table's rows and its
        // dialogs.
        super(null, L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_TABLE_TITLE"), null, true, true);
        _module = m;
        _metaView = mv;
        // The model copies the attribute list into a new ArrayList, so the table's rows form a
        // separate list from the one held by the MetaView.
        setModel(new MetaViewAttributeModel(mv.getMetaViewAttributes()));
        // Registers this table as its own InfoTable.Controller.
        setController(this);
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public ObjectDialog getDialog(Window owner, Object obj)
    {
        ObjectDialog d = null;
        // Anything other than a MetaViewAttribute gets no dialog.
        if ( obj instanceof MetaViewAttribute )
        {
            // The owner's type picks the matching dialog constructor; an owner that is neither a
            // JDialog nor a JFrame, including null, gives null.
            if ( owner instanceof JDialog )
            {
                d = new MetaViewAttributeDialog((JDialog)owner, _module, (MetaViewAttribute)obj);
            }
            else if ( owner instanceof JFrame )
            {
                d = new MetaViewAttributeDialog((JFrame)owner, _module, (MetaViewAttribute)obj);
            }
        }
        return d;
    }

    public List getAttributes()
    {
        // The model's row list, which can differ from the MetaView's own list once rows change.
        return ((MetaViewAttributeModel)getModel()).getAttributes();
    }

    // ..........................................................................
    //
    // Inner Classes
    //
    // ..........................................................................

    public class MetaViewAttributeModel
            extends DefaultModel
    {
        //----------------------------------------------------------------------
        //
        // Fields
        //
        //----------------------------------------------------------------------

        public final String[] COLUMNS =
        {
            L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_TABLE_NAME"),
            L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_TABLE_STORED_IN_IDM"),
            L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_TABLE_GLOBAL")
        };

        /**
         * Column indices, matching the order of COLUMNS.
         */
        static final int NAME = 0;
        static final int STORED = 1;
        static final int GLOBAL = 2;

        /**
         * The two strings shown in the Stored and Global columns.
         */
        final String YES = L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_TABLE_YES");
        final String NO = L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_TABLE_NO");

        public final Font EXPRESSION_FONT =
            new Font("SansSerif", Font.ITALIC, 12);

        //----------------------------------------------------------------------
        //
        // Constructors
        //
        //----------------------------------------------------------------------

        public MetaViewAttributeModel(Object object)
        {
            setColumns(COLUMNS);

            List rows = new ArrayList();
            // A List is copied as is, a MetaView contributes its attributes, and any other
            // argument, null included, leaves the table empty.
            if (object instanceof List)
                rows.addAll((List) object);
            else if (object instanceof MetaView)
                rows.addAll(((MetaView) object).getMetaViewAttributes());
            setRows(rows);
        }

        //----------------------------------------------------------------------
        //
        // Methods
        //
        //----------------------------------------------------------------------

        public Object getValueAt(Object row, int col)
        {
            // A column outside the three indices returns null.
            Object value = null;

            // Each row is expected to be a MetaViewAttribute; any other row object throws
            // ClassCastException here.
            MetaViewAttribute obj = (MetaViewAttribute)row;

            switch( col )
            {
            case NAME:
                value = obj.getName();
                break;

            case STORED:
                value = ( obj.isStoredLocally() ? YES : NO );
                break;

            case GLOBAL:
                // An attribute counts as global when getGlobal finds any target flagged global.
                value = ( MetaViewAttributePanel.getGlobal(obj) != null ? YES : NO );
                break;
            }

            return value;
        }

        public List getAttributes()
        {
            return getRows();
        }

        public Object newObject()
        {

        	final String METHOD = "newObject";

            // The suffix is the current row count: with 0 rows the name is "New Attribute", and
            // with 3 rows it is "New Attribute3". It is not checked against existing names, so
            // after rows are removed it can repeat a name already in the table.
            int idx = getRowCount();
            String name = "New Attribute" + ( idx == 0 ? "" : "" + idx );

            MetaViewAttribute attribute = null;

            try
            {
                attribute = new MetaViewAttribute(name);
            }
            catch ( GarrefenException e )
            {
                // On failure the error is traced and null is returned instead of an attribute.
                TRACE.caught4(METHOD,e);
            }

            return attribute;
        }
    }

    @Override
    public void doLayout()
    {
        super.doLayout();
        Container cont = getParent();
        // Each layout stretches the table to its parent's full width and height.
        setSize(new Dimension(cont.getWidth(), cont.getHeight()));
    }
}
