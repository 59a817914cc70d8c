/*
 * Base Swing panel for display-style editors. Subclasses show an expression through setExpression
 * and return the edited result through getExpression. Every editor builds a popup menu whose
 * "Display Style" submenu offers String, Integer and Boolean. MyListener opens that menu at the
 * pointer on a right-button press.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

public abstract class StyleEditor 
	extends JPanel
	implements ActionListener
{
	public static final String code_id = 
		"$Id: StyleEditor.java,v 1.5 2008/11/05 21:57:17 devuser Exp $";

	JPopupMenu _menu;

	// constructor
	public StyleEditor(Style style)
	{
		// buildMenu runs inside this constructor, before any subclass fields are set, and
		// registers this panel as the listener of each item. The style argument is not stored.
		_menu = buildMenu();
	}

	// change displayed expression
	public abstract void setExpression(ExNode node);

	// get result of editor
	public abstract ExNode getExpression() throws ValidationException;

	class MyListener extends MouseInputAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			if (SwingUtil.isRightButton(e))
			{
				// The menu opens over the pressed component at the event's own coordinates.
				_menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	// ============ Popup Menu ==================

	private JPopupMenu buildMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		JMenu style = new JMenu("Display Style");
		menu.add(style);
		JMenuItem item1 = new JMenuItem("String");
		item1.addActionListener(this);
		style.add(item1);

		item1 = new JMenuItem("Integer");
		item1.addActionListener(this);
		style.add(item1);

		item1 = new JMenuItem("Boolean");
		item1.addActionListener(this);
		style.add(item1);

		return menu;
	}

	public void actionPerformed(ActionEvent e)
	{
	}

}
