/*
 * Edits an integer literal expression. The text field is filled from an ExValueNode's value and
 * parsed back into a new int-valued ExValueNode.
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

public class IntegerEditor extends StyleEditor
{
	public static final String code_id = "$Id: IntegerEditor.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";
	
	JTextField _text;
	
	
	public IntegerEditor(Style style, ExNode exp)
	{
		super(style);
		
		setLayout(new LinearLayout(2));
		
		add(new JLabel("Integer"));

		_text = new JTextField(40);
		add(_text);
		
		setExpression(exp);
	}


	/**
	 * Nodes that are not value nodes, and null values, leave the field as it was; a null object
	 * shows as an empty field.
	 */
	public void setExpression(ExNode node)
	{
		if ( node instanceof ExValueNode )
		{
			ExValue v = ((ExValueNode)node).getValue();
			if ( v != null )
			{
				Object o = v.getObject();
				_text.setText(o == null ? "" : o.toString());
			}
		}
	}
	
	/**
	 * Returns null when SwingUtil.getText yields null for the field. Otherwise "42" gives an int
	 * node of 42, while "4.2", "abc" or "3000000000" (beyond int range) throw ValidationException.
	 */
	public ExNode getExpression()
		throws ValidationException
	{
		ExValueNode exp = null;
		String text = SwingUtil.getText(_text);
		if ( text != null )
		{
			int ival = 0;
			try
			{
				ival = Integer.parseInt(text);
			}
			catch (NumberFormatException e)
			{
				throw new ValidationException("UI_EXCEPTION_19");
			}
			
			exp = new ExValueNode();
			exp.setInt(ival);
		}
		
		return exp;
	}
}
