/*
 * Shows a dialog of rule groups built from the "New" menu of a DIAGRAM menu definition. Each
 * submenu becomes a titled column of icon buttons, and the columns are laid out in rows of up to
 * COLUMNS. Plain items directly under "New" are skipped, and so is a submenu named "Recent".
 * Loading errors are displayed, and the dialog is packed either way.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.HorizontalLayout;
import com.garrefen.ui.editor.util.Icons;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.VerticalLayout;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExpressionSelector extends SimpleDialog
{
	public static final String code_id = "$Id: ExpressionSelector.java,v 1.4 2009/03/06 20:16:50 devuser Exp $";
	
	/**
	 * Maximum number of group panels in one row of the dialog.
	 */
	public static final int COLUMNS = 4;
	
	/**
	 * Both constructors share init and differ only in the owner type.
	 */
	public ExpressionSelector(JFrame owner)
	{
		super(owner);		
		init();
	}

	public ExpressionSelector(JDialog owner)
	{
		super(owner);		
		init();
	}
	
	/**
	 * Rows are created lazily: a new row panel is added only when a group must be placed and no
	 * row is open.
	 */
	private void init()
	{
		try
		{		
			JPanel root = getMainPanel();
			root.setLayout(new VerticalLayout());
			
			JPanel row = null;
			int column = 0;
			

			// Build the selector from the "New" menu in DiagramMenus.xml.
		    com.garrefen.ui.editor.util.Menus menus =
	            new com.garrefen.ui.editor.util.Menus(ExpressionSelector.class, "DiagramMenus.xml", "DIAGRAM");
	
		    com.garrefen.ui.editor.util.Menus.MenuDef def = menus.getResolvedDefinition("New");
		    if ( def != null )
		    {
		    	List items = def.getItems();
		    	if ( items != null )
	    		{
		    		for ( int i = 0; i < items.size(); i++ )
		    		{
		    			com.garrefen.ui.editor.util.Menus.ItemDef item = (com.garrefen.ui.editor.util.Menus.ItemDef)items.get(i);
		    			
		    			// Only nested menus become groups; other item kinds under "New" are
		    			// ignored.
		    			if ( item instanceof com.garrefen.ui.editor.util.Menus.MenuDef )
		    			{
		    				JComponent c = convertMenu((com.garrefen.ui.editor.util.Menus.MenuDef)item);
		    				if ( c != null )
		    				{
		    					// The reset happens once column reaches COLUMNS, so a row
		    					// holds up to COLUMNS groups.
		    					if ( column >= COLUMNS )
		    					{
		    						row = null;
		    						column = 0;
		    					}
		    					
		    					if ( row == null )
		    					{
		    						row = new JPanel();
		    						row.setLayout(new HorizontalLayout());
		    						root.add(row);
		    					}
		    					
		    					row.add(c);
		    					column++;
		    				}
		    			}
		    		}
	    		}	    			
		    }
			
		}
		catch ( GarrefenException e)
		{
			// A failure while reading the menu definition is shown to the user, and any rows
			// already added stay in place.
			SwingUtil.displayError(e);
		}

		// Sizes the dialog whether or not building succeeded.
		pack();
	}
	
	/**
	 * Returns a panel with the menu's name above a vertical stack of one Button per item, or null
	 * for the menu named "Recent", which the caller skips.
	 */
	public JComponent convertMenu(com.garrefen.ui.editor.util.Menus.MenuDef menu)
	{
		JPanel outer = null; 
		
		String name = menu.getName();
		
		if ( !name.equals("Recent") )
		{
			outer = new JPanel();
			outer.setLayout(new BorderLayout());
			
			outer.add(new Label(menu.getName()), BorderLayout.NORTH);
			
    		JPanel p = new JPanel();
    		p.setLayout(new VerticalLayout());
			
    		outer.add(p, BorderLayout.CENTER);
			
			List items = menu.getItems();
			if ( items != null )
			{
				for ( int i = 0; i < items.size(); i++ )
				{
					com.garrefen.ui.editor.util.Menus.ItemDef item = (com.garrefen.ui.editor.util.Menus.ItemDef)items.get(i);
					
					Button b = new Button(item.getName());
					
					p.add(b);
				}					
			}
		}
		
		return outer;
	}
	
	/**
	 * Shows the rule icon, a different icon while pressed, and the name beside it; this class
	 * attaches no listener.
	 */
	public static class Button extends JPanel
	{
		public Button(String name)
		{
			setLayout(new HorizontalLayout(2));
			
			JButton b = new JButton(Icons.getIcon(Icons.OBJ_RULE));
			b.setPressedIcon(Icons.getIcon(Icons.RED_BUTTON));
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setBorderPainted(false);
			
			add(b);
			
			JLabel l = new JLabel(name);
			
			add(l);			
		}
	}
}
