/*
 * Modal dialog around a ValueEditor. Its two constructors differ only in the owner type, and both
 * call init after the superclass setup. commit lets validation errors reach the caller. getValue
 * and getExpression swallow those errors and return null instead.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ValueDialog
	extends EditorDialog
{
	public static final String code_id = 
		"$Id: ValueDialog.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";

	ValueEditor _editor;

	public ValueDialog(JFrame owner, Module module, String title, Object value,
					   String preferredType, List allowedTypes,
					   String expressionStyle)
	{
		super(owner, module, value);
		init(module, title, value, preferredType, allowedTypes, expressionStyle);
	}

	public ValueDialog(JDialog owner, Module module, String title, Object value,
					   String preferredType, List allowedTypes,
					   String expressionStyle)
	{
		super(owner, module, value);
		init(module, title, value, preferredType, allowedTypes, expressionStyle);
	}

	public void init(Module module, String title, Object value,
					 String preferredType, List allowedTypes,
					 String expressionStyle)
	{
		// Builds the editor from the given arguments, places it in the center of the main panel,
		// and packs the dialog to fit it.
		setTitle(title);
		setModal(true);
		_editor = new ValueEditor(module, value, preferredType, allowedTypes,
								  expressionStyle);
		JPanel main = getMainPanel();
		main.setLayout(new BorderLayout());
		main.add(_editor, BorderLayout.CENTER);
		pack();
	}

	public void commit() throws ValidationException
	{
		// Fetching the value validates it; errors propagate to the caller.
		_editor.getValue();
	}

	public Object getValue()
	{
		Object value = null;
		try
		{
			// A validation failure yields null, so a null result can mean either invalid input or
			// a value that really is null.
			value = _editor.getValue();
		}
		catch (ValidationException e)
		{
		}
		return value;
	}

	public ExNode getExpression()
	{
		ExNode value = null;
		try
		{
			// As with getValue, invalid input is reported only as a null expression.
			value = _editor.getExpression();
		}
		catch (ValidationException e)
		{
		}
		return value;
	}

}
