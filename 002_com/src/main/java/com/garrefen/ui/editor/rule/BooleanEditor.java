/*
 * Lets the user pick a boolean constant from a False/True selector and turns the choice into a
 * value node. The constructor builds the label and selector, then preselects from the given
 * expression. getExpression builds a fresh node from whatever is selected at call time.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValueNode;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.ValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class BooleanEditor extends StyleEditor {

    public static final String code_id = "$Id: BooleanEditor.java,v 1.4 2008/11/05 21:57:16 devuser Exp $";

    public BooleanEditor(Style style, ExNode exp) {
        super(style);

        setLayout(new LinearLayout(2));

        add(new JLabel("Boolean"));

        List items = new ArrayList();
        items.add("False");
        items.add("True");

        _selector = new Selector(items);
        add(_selector);

        setExpression(exp);
    }

    public void setExpression(ExNode node) {
        // Nodes that are not value nodes leave the selector as it was.
        if ( node instanceof ExValueNode ) {
            String value = "False";
            Object o = ((ExValueNode)node).getActualValue();
            // Only an actual Boolean true selects True; Boolean false, null or the string "true"
            // all select False.
            if ( o instanceof Boolean && ((Boolean)o).booleanValue() )
                value = "True";

            _selector.setSelectedItem(value);
        }
    }

    public ExNode getExpression() throws ValidationException {
        // The comparison is autoboxed, so the node holds Boolean.TRUE or Boolean.FALSE.
        Boolean b = _selector.getSelection().equals("True");
        return new ExValueNode(b);
    }

    Selector _selector;
}
