/*
 * Swing panel with a "String" label and a 40-column text field for editing a constant expression.
 * setExpression copies a value node's string into the field, and getExpression wraps the field
 * text in a new value node.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class StringEditor extends StyleEditor
{
	public static final String code_id = 
		"$Id: StringEditor.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";

	JTextField _text;

	public StringEditor(Style style, ExNode exp)
	{
		super(style);
		setLayout(new LinearLayout(2));
		add(new JLabel("String"));
		_text = new JTextField(40);
		add(_text);
		setExpression(exp);

	}

	public void setExpression(ExNode node)
		{
		// A node that is not a value node, or one whose value is null, leaves the field's current
		// text as it is.
		if (node instanceof ExValueNode)
		{
			ExValue v = ((ExValueNode)node).getValue();
			if (v != null)
			{
				_text.setText(v.getString());
			}
		}
	}

	public ExNode getExpression()
		throws ValidationException
	{
		ExNode exp = null;

		String text = SwingUtil.getText(_text, false);
		// When SwingUtil.getText returns null, no node is built and the method returns null.
		if (text != null)
			exp = new ExValueNode(text);

		return exp;
	}
	
}
