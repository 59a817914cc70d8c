/*
 * Shows the sources of one meta-view attribute as a three-column table and opens a
 * MetaViewSourceDialog to edit a row. The nested model takes its rows either from a ready List or
 * from the attribute's sources. It derives each cell from whether the row holds a constant value
 * or an object reference. getSources hands back the model's row list, and doLayout sizes the table
 * to half its container's height.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.MetaViewSource;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MetaViewSourceTable extends InfoTable
    implements InfoTable.Controller
{
    public static final String code_id = "$Id: MetaViewSourceTable.java,v 1.5 2008/11/05 21:57:13 devuser Exp $";

    transient MetaViewModule _module;

    transient MetaViewAttribute _attribute;

    public MetaViewSourceTable(MetaViewModule m, MetaViewAttribute o)
    {
        super(null,
              L10N.localize("UI_METAVIEWMODULE_SOURCE_TABLE_TITLE"),
              null,
              true,
              true);

        _module = m;

        _attribute = o;

        // The model is installed before the controller; the table is its own controller through
        // getDialog.
        setModel(new MetaViewSourceModel(o));

        setController(this);
    }

    /**
     * Returns null for any other row type, or for an owner that is neither a JDialog nor a JFrame.
     */
    public ObjectDialog getDialog(Window owner, Object obj)
    {
        ObjectDialog d = null;

        if (obj instanceof MetaViewSource)
        {
            if (owner instanceof JDialog)
                d = new MetaViewSourceDialog((JDialog)owner, _module, (MetaViewSource)obj);
            else if (owner instanceof JFrame)
                d = new MetaViewSourceDialog((JFrame)owner, _module, (MetaViewSource)obj);
        }

        return d;
    }

    public List getSources()
    {
        return ((MetaViewSourceModel)getModel()).getSources();
    }

    public static class MetaViewSourceModel extends DefaultModel
    {
        public static final String[] COLUMNS =
        {
            L10N.localize("UI_METAVIEWMODULE_SOURCE_TABLE_TYPE"),
            L10N.localize("UI_METAVIEWMODULE_SOURCE_TABLE_SOURCE"),
            L10N.localize("UI_METAVIEWMODULE_SOURCE_TABLE_VALUE")
        };

        static final int TYPE = 0;
        static final int SOURCE = 1;
        static final int VALUE = 2;

        public static final Font EXPRESSION_FONT = new Font("SansSerif", Font.ITALIC, 12);

        public MetaViewSourceModel(Object object)
        {
            setColumns(COLUMNS);

            // Rows are copied into a new list; any other argument, including null, gives an empty
            // table.
            List rows = new ArrayList();
            if (object instanceof List)
            {
                rows.addAll((List)object);
            }
            else if (object instanceof MetaViewAttribute)
            {
                rows.addAll(((MetaViewAttribute)object).getSources());
            }

            setRows(rows);
        }

        /**
         * A constant value takes precedence over a reference in every column. For a rule reference
         * named R1 with no constant, the cells read the rule type's name, R1 and null; for a
         * constant 5 they read Constant, null and 5.
         */
        public Object getValueAt(Object row, int col)
        {
            Object value = null;

            MetaViewSource source = (MetaViewSource)row;

            switch (col)
            {
            case TYPE:
                if (null != source.getConstantValue())
                    value = "Constant";
                else if (null != source.getSourceRef())
                {
                    ObjectRef ref = source.getSourceRef();
                    value = ref.getType().getName();
                }
                else
                {
                    // A row with neither a constant nor a reference is shown as None.
                    value = "None";
                }
                break;

            case SOURCE:
                if (null == source.getConstantValue() && null != source.getSourceRef())
                {
                    value = source.getSourceRef().getName();
                }
                break;

            case VALUE:
                if (null != source.getConstantValue())
                {
                    value = source.getConstantValue();
                }
                else
                {
                    ObjectRef ref = source.getSourceRef();
                    // Only a resource reference has an attribute to show; a rule reference leaves
                    // the value null.
                    if (null != ref && ref.getType().equals(Type.RESOURCE))
                    {
                        value = source.getSourceAttributeName();
                    }
                }
                break;

            default:
                break;
            }

            return value;
        }

        public List getSources()
        {
            return getRows();
        }

        /**
         * A new row starts as a MetaViewSource from its no-argument constructor, with no fields
         * set here.
         */
        public Object newObject()
        {
            MetaViewSource source = new MetaViewSource();

            return source;
        }

    }

    public void doLayout()
    {
        super.doLayout();

        Container cont = getParent();

        // The preferred size is the parent's full width and half its height, for example 200 for a
        // 400-pixel-high container; invalidate marks the table for a new layout pass.
        setPreferredSize(new Dimension(cont.getWidth(), cont.getHeight() / 2));

        invalidate();
    }

}
