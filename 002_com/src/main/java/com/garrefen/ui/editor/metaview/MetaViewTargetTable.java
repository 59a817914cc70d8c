/*
 * Lists the non-global targets of one meta-view attribute, with their attribute name, resource and
 * condition rule, and opens a MetaViewTargetDialog to edit a row. The nested model filters the
 * attribute's targets once, at construction. getTargets returns the model's filtered rows, so
 * global targets never appear in that list. doLayout gives the table half its container's height.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.MetaViewTarget;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MetaViewTargetTable extends InfoTable
    implements InfoTable.Controller
{
    public static final String code_id = "$Id: MetaViewTargetTable.java,v 1.5 2008/11/05 21:57:13 devuser Exp $";

    transient MetaViewModule _module;
    

    /**
     * Only a MetaViewAttribute yields rows; any other value gives an empty table.
     */
    public MetaViewTargetTable(MetaViewModule m, Object o)
    {
        super(null,
              L10N.localize("UI_METAVIEWMODULE_TARGET_TABLE_TITLE"),
              null,
              true,
              true);

        _module = m;

        setModel(new MetaViewTargetModel(o));

        setController(this);
    }

    /**
     * Returns null when the row is not a MetaViewTarget, or when the owner is neither a JDialog
     * nor a JFrame.
     */
    public ObjectDialog getDialog(Window owner, Object obj)
    {
        ObjectDialog d = null;

        if (obj instanceof MetaViewTarget)
        {
            if (owner instanceof JDialog)
                d = new MetaViewTargetDialog((JDialog)owner, _module, (MetaViewTarget)obj);
            else if (owner instanceof JFrame)
                d = new MetaViewTargetDialog((JFrame)owner, _module, (MetaViewTarget)obj);
        }

        return d;
    }

    public List getTargets()
    {
        return ((MetaViewTargetModel)getModel()).getTargets();
    }

    public static class MetaViewTargetModel extends DefaultModel
    {
        public static final String[] COLUMNS =
        {
            L10N.localize("UI_METAVIEWMODULE_TARGET_TABLE_NAME"),
            L10N.localize("UI_METAVIEWMODULE_TARGET_TABLE_RESOURCE"),
            L10N.localize("UI_METAVIEWMODULE_TARGET_TABLE_CONDITION")
        };
        
        public static final Font EXPRESSION_FONT = new Font("SansSerif", Font.ITALIC, 12);

        public MetaViewTargetModel(Object object)
        {
            setColumns(COLUMNS);

            List rows = new ArrayList();
            if (object instanceof MetaViewAttribute)
            {
                List targets = ((MetaViewAttribute)object).getTargets();
                // A null target list yields no rows rather than an error.
                if (null != targets)
                {
                    Iterator itr = targets.iterator();
                    while (itr.hasNext())
                    {
                        MetaViewTarget target = (MetaViewTarget)itr.next();

                        // Global targets are left out of the rows.
                        if (!target.isGlobal())
                            rows.add(target);
                    }
                }
            }

            setRows(rows);
        }

        /**
         * The column indices follow COLUMNS: name, resource, condition. A target with no resource
         * or condition reference shows null in that column.
         */
        public Object getValueAt(Object row, int col)
        {
            Object value = null;

            MetaViewTarget target = (MetaViewTarget)row;

            switch (col)
            {
            case 0:
                value = target.getTargetAttributeName();
                break;

            case 1:
                if (null != target.getTargetRef())
                {
                    value = target.getTargetRef().getName();
                }
                break;

            case 2:
                if (null != target.getConditionRef())
                {
                    value = target.getConditionRef().getName();
                }
                break;

            default:
                break;
            }

            return value;
        }

        public List getTargets()
        {
            return getRows();
        }

        public Object newObject()
        {
            return new MetaViewTarget(null, "", null, false);
        }

    }

    public void doLayout()
    {
        super.doLayout();

        Container cont = getParent();

        // Full width and half the parent's height, for example 300 for a 600-pixel-high container.
        setPreferredSize(new Dimension(cont.getWidth(), cont.getHeight() / 2));

        invalidate();
    }

}
