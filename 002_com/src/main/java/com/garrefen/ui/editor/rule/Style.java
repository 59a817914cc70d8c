package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;

public abstract class Style
{
	public static final String code_id =
		"$Id: Style.java,v 1.5 2008/11/05 21:57:17 devuser Exp $";

	// Name shown in menu to choose this display style
	public abstract String getName();

	// A (very) short description of the display style
	public abstract String getDescription();

	// return null if can't coerce to this display style
	public abstract ExNode coerce(ExNode exp, boolean ask)
		throws CoercionRejected;

	// editor for this display style
	public abstract StyleEditor getEditor(Style style, ExNode exp);
}
