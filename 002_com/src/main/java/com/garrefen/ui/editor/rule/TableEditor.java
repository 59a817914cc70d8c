/*
 * Panel with a "Table" label that holds a Table as its value. setValue keeps only Table instances
 * and stores null for anything else. Listeners passed to addActionListener go into a list created
 * on first use.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.LinearLayout;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TableEditor 
	extends JPanel
	implements BaseEditor
{
	public static final String code_id = 
		"$Id: TableEditor.java,v 1.4 2008/11/05 21:57:17 devuser Exp $";

	/**
	 * Marked transient, so the table is left out when the panel is serialized.
	 */
	transient Table _table;
	List _actionListeners;

	public TableEditor(Table table)
	{
		setLayout(new LinearLayout(2));
		add(new JLabel("Table"));
		_table = table;
	}

	public void addActionListener(ActionListener l)
	{
		if (_actionListeners == null)
			_actionListeners = new ArrayList();
		_actionListeners.add(l);
	}

	public void setValue(Object o)
	{
		if (o instanceof Table)
			_table = (Table)o;
		else
			_table = null;
	}

	public Object getValue()
	{
		return _table;
	}
}
