/*
 * Supplies the right-click menu for the metaview editor. getMenu returns a popup only when the
 * clicked object is a MetaView, and null for anything else. The popup is one static MetaViewMenu
 * built on the first such call and reused afterwards. It therefore stays bound to the module
 * passed that first time, and later module arguments are ignored. Each of its items forwards to
 * the module, or to the module's environment, when chosen.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaView;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.util.L10N;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Menus
{
	public static final String code_id = "$Id: Menus.java,v 1.4 2008/11/05 21:57:13 devuser Exp $";

	//--------------------------------------------------------------------------
	//
	// Fields
	//
	//--------------------------------------------------------------------------

	static MetaViewMenu _metaViewMenu;

	//--------------------------------------------------------------------------
	//
	// Methods
	//
	//--------------------------------------------------------------------------

	public static JPopupMenu getMenu(MetaViewModule module, Object obj)
	{
		// Null is the result for any object that is not a MetaView, including null itself.
		JPopupMenu menu = null;
		if ( obj instanceof MetaView )
		{
			// Lazy creation: only the first MetaView request builds the menu; later requests skip
			// this branch.
			if ( _metaViewMenu == null )
				_metaViewMenu = new MetaViewMenu(module);
			menu = _metaViewMenu;
            // L10N.localize runs on every request, not only when the menu is first built.
            L10N.localize(menu);
		}
		return menu;
	}

    // ..........................................................................
    //
    // Inner Classes
    //
    // ..........................................................................

    public static class MetaViewMenu
            extends JPopupMenu
    {
        /**
         * Read by each item's listener at click time; it is set once, in the constructor.
         */
        transient MetaViewModule _module;

        public MetaViewMenu(final MetaViewModule module)
        {
            _module = module;

            // Edit
            JMenuItem item = new JMenuItem("UI_METAVIEWMODULE_MENU_EDIT");
            // Edit, Copy, Paste and Close call the module itself, while Save and Re-Load go
            // through the module's environment.
            item.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.menuEdit();
                    }
                }
            );
            add(item);

            // Copy
            item = new JMenuItem("UI_METAVIEWMODULE_MENU_COPY");
            item.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.menuCopy();
                    }
                }
            );
            add(item);

            // Paste
            item = new JMenuItem("UI_METAVIEWMODULE_MENU_PASTE");
            item.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Paste always passes Environment.PASTE_INTO as its mode.
                        _module.menuPaste(Environment.PASTE_INTO);
                    }
                }
            );
            add(item);

            // Separates the three editing items above from the save, reload and close items below.
            addSeparator();

            // Save
            item = new JMenuItem("UI_METAVIEWMODULE_MENU_SAVE");
            item.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.getEnvironment().menuSave();
                    }
                }
            );
            add(item);

            // Re-Load
            item = new JMenuItem("UI_METAVIEWMODULE_MENU_RELOAD");
            item.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.getEnvironment().menuReload();
                    }
                }
            );
            add(item);

            // Close
            item = new JMenuItem("UI_METAVIEWMODULE_MENU_CLOSE");
            item.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.menuClose();
                    }
                }
            );
            add(item);
        }
    }

}
