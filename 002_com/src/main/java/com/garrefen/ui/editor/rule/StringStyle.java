/*
 * Display style for constant expressions. coerce passes a value node through unchanged when it
 * holds null, a String, an Integer or a Boolean, and returns null for any other node to say this
 * style cannot show it. getEditor opens a StringEditor on the expression.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;

public class StringStyle extends Style
{
	public static final String code_id ="$Id: StringStyle.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";

	public String getName()
	{
		return "String";
	}

	public String getDescription()
	{
		return "Simple editor for short string constants.";
	}

	// only takes constants
	public ExNode coerce(ExNode exp, boolean ask)
	{
		// The ask flag is not used, and the method never throws CoercionRejected.
		ExNode coerced = null;

		if (exp instanceof ExValueNode) {
			ExValue ev = ((ExValueNode)exp).getValue();
			Object value = (ev != null) ? ev.getObject() : null;
			if (value == null || value instanceof String ||
				value instanceof Integer || value instanceof Boolean) {
				// use this expression as is
				coerced = exp;
			}
		}
		return coerced;
	}

	// editor for this display style
	public StyleEditor getEditor(Style style, ExNode exp)
	{
		return new StringEditor(style, exp);
	}
}
