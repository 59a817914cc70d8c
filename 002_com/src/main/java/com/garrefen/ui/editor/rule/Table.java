package com.garrefen.ui.editor.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * A Table is just a set of rows.
 */
public class Table 
{
	public static final String code_id = 
		"$Id: Table.java,v 1.4 2008/11/05 21:57:17 devuser Exp $";
	/**
	 * Stays null until the first row is added.
	 */
	List _rows;

	public Table()
	{
	}

	// The column count is ignored.
	public Table(int columns)
	{
	}

	public void add(List row)
	{
		if (_rows == null)
			_rows = new ArrayList();

		_rows.add(row);
	}
}
