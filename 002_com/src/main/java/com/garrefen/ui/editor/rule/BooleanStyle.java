/*
 * Declares the Boolean style: its name and description, a check of which expressions it can take,
 * and the factory for its editor. coerce returns a node the editor can show, or null when the
 * expression cannot be read as a boolean. getEditor passes the expression to a new BooleanEditor,
 * which preselects from it.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;

/**
 * Simple editor for boolean constants.
 */
public class BooleanStyle extends Style {

    public static final String code_id = "$Id: BooleanStyle.java,v 1.4 2008/11/05 21:57:16 devuser Exp $";

    public String getName() {
        return "Boolean";
    }

    public String getDescription() {
        return "Simple editor for boolean constants.";
    }

    public ExNode coerce(ExNode exp, boolean ask) {

        // Stays null for anything not converted below, including any node that is not a value
        // node.
        ExNode coerced = null;
        if ( exp instanceof ExValueNode ) {
           ExValue ev = ((ExValueNode)exp).getValue();
           Object value = ev != null ? ev.getObject() : null;
           // A missing value or an existing Boolean is accepted as is, and the same node is
           // returned.
           if ( value == null || value instanceof Boolean ) {
               coerced = exp;
           } else if ( value instanceof String ) {
               String s = (String)value;
               // The match is case-sensitive: "true" gives true, but "TRUE" or "yes" leave the
               // result null.
               if ( s.equals("true") || s.equals("false") ) {
                   Boolean b = Boolean.valueOf(s);
                   coerced = new ExValueNode(b);
               }
           } else if ( value instanceof Integer ) {
               int ival = ((Integer)value).intValue();
               // Only 0 and 1 map, to false and true; 2 or -1 return null.
               if ( ival == 0 || ival == 1 ) {
                   Boolean b = ival == 0 ? false : true;
                   coerced = new ExValueNode(b);
               }
           } 
        }

        return coerced;
    }

    public StyleEditor getEditor(Style style, ExNode exp) {
        return new BooleanEditor(style, exp);

    }

}
