/*
 * Checks whether an expression node can be edited as an integer constant and supplies the integer
 * editor for it. coerce hands back the same node when its value is absent or already integral,
 * builds a new integer value node from a numeric string or a boolean, and returns null in every
 * other case, including nodes that are not value nodes at all.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;

/**
 * Style for integer constants; string and boolean values are
 * coerced to Integer where possible.
 */
public class IntegerStyle extends Style
{
    public static final String code_id = "$Id: IntegerStyle.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";

    public String getName() { return "Integer"; }
    public String getDescription() { return "Simple editor for integer constants."; }

    public ExNode coerce(ExNode exp, boolean ask)
    {
        ExNode coerced = null;

        if ( exp instanceof ExValueNode ) {
            ExValue ev = ((ExValueNode)exp).getValue();
            // A null ExValue or one that already reports isInt passes through untouched, so no new
            // node is made.
            if ( ev == null || ev.isInt() ) {
                coerced = exp;
            } else {
                Object value = ev.getObject();
                if ( value == null || value.getClass() == Integer.class ) {
                    coerced = exp;
                } else if ( value.getClass() == String.class ) {
                    // Attempt to clean up.
                    int ival = 0;
                    // "42" becomes a fresh node holding 42, while "4x" or " 42" makes parseInt
                    // throw, so the exception is swallowed and the result stays null.
                    try {
                        ival = Integer.parseInt((String)value);
                        coerced = new ExValueNode(new Integer(ival));
                    } catch ( NumberFormatException e ) {}
                } else if ( value.getClass() == Boolean.class ) {
                    // Booleans map to 1 for true and 0 for false, wrapped in a new value node.
                    int ival = ((Boolean)value).booleanValue() ? 1 : 0;
                    coerced = new ExValueNode(new Integer(ival));
                }
            }
        }

        return coerced;
    }

    public StyleEditor getEditor(Style style, ExNode exp)
    {
        return new IntegerEditor(style, exp);
    }
}
