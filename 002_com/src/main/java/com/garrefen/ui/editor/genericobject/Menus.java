/*
 * Builds the right-click popup menu for a node in a generic-object tree editor. getMenu unwraps
 * the parent and the selection, and builds a GenericObjectTreeNodeMenu only when the selection is
 * a Map or a List. The menu first collects its entries in a list, using null to mark the end of a
 * group. Which entries appear depends on the module's environment flags and on whether the parent
 * is a List or a Map. Each entry's listener passes the captured target to one of the module's
 * menu* methods. The Insert submenus get one entry per InsertMenuHandler that the module supplies.
 * Last, the list is turned into menu entries, with separators placed only between non-empty
 * groups.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.ui.editor.util.L10N;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Menus
{
	public static final String code_id =
		"$Id: Menus.java,v 1.12 2008/11/05 21:57:08 devuser Exp $";
	
	/**
	 * Returns null for any selection that is not a Map or List, so scalar leaves get no popup;
	 * L10N.localize is called on the result in either case.
	 */
	public static JPopupMenu getMenu
		(GenericObjectModule module,
		 Object visibleParent,
		 Object visibleSelectedItem)
	{
		visibleParent = GenericObjectUtil.unwrap(visibleParent);
		visibleSelectedItem = GenericObjectUtil.unwrap(visibleSelectedItem);
		JPopupMenu rv = null;
		if ((visibleSelectedItem instanceof Map) || (visibleSelectedItem instanceof List)) {
			rv = new GenericObjectTreeNodeMenu(module, visibleParent, visibleSelectedItem);
		}
		L10N.localize(rv);
		return rv;
	}
	
	public static class GenericObjectTreeNodeMenu
		extends JPopupMenu
	{
		/**
		 * The listeners read these fields when clicked, not when built, so the node's parent and
		 * target are fixed at construction.
		 */
		transient GenericObjectModule _module;
		Object _parent;
		Object _target;
		
		public GenericObjectTreeNodeMenu
			(final GenericObjectModule module,
			 final Object parent,
			 final Object target)
		{
			_module = module;
			_parent = parent;
			_target = target;
			
			List items = new ArrayList();
			boolean isModifyEnabled = module.getEnvironment().isModifyEnabled();
			// Cut and Delete need modify enabled, plus either a parent or top-level modify
			// permission; a root node (null parent) with top-level modify off gets neither item.
			boolean isCutDeleteEnabled =
				(module.getEnvironment().isTopLevelModifyEnabled() ||
				 (parent != null)) &&
				isModifyEnabled;
			
			// paste directions: 2 = before, 1 = into, 3 = after
			if ((parent instanceof List) && isModifyEnabled) {
				addInsertMenu(items, "Insert Before", 2);
			}
			if (isModifyEnabled) {
				addInsertMenu(items, "Insert Into", 1);
			}
			if ((parent instanceof List) && isModifyEnabled) {
				addInsertMenu(items, "Insert After", 3);
			}
			// A null entry ends the insert group; the loop at the end turns it into at most one
			// separator.
			items.add(null);
			
			JMenuItem item;
			
			item = new JMenuItem("Edit...");
			item.addActionListener
				(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						_module.menuEdit(_target);
					}
				});
			items.add(item);
			
			if (isCutDeleteEnabled) {
				item = new JMenuItem("Cut");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuCut(_target);
						}
					});
				items.add(item);
			}
			item = new JMenuItem("Copy");
			item.addActionListener
				(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						_module.menuCopy(_target);
					}
				});
			items.add(item);
			
			if ((parent instanceof List) && isModifyEnabled) {
				addPasteMenu(items, "Paste Before", 2);
			}
			if (isModifyEnabled) {
				addPasteMenu(items, "Paste Into", 1);
			}
			if ((parent instanceof List) && isModifyEnabled) {
				addPasteMenu(items, "Paste After", 3);
			}
			
			if (isCutDeleteEnabled) {
				item = new JMenuItem("Delete");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuDelete(_target);
						}
					});
				items.add(item);
			}
			
			if ((parent instanceof List) && isModifyEnabled) {
				item = new JMenuItem("Move Up");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuMove(_target, true);
						}
					});
				items.add(item);
				item = new JMenuItem("Move Down");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuMove(_target, false);
						}
					});
				items.add(item);
			}
			
			if ((parent instanceof Map) && isModifyEnabled) {
				item = new JMenuItem("Rename");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuRename(_parent, _target);
						}
					});
				items.add(item);
			}

			items.add(null);
			
			if (module.getEnvironment().isSaveEnabled()) {
				item = new JMenuItem("Save");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuSave(_target);
						}
					});
				items.add(item);
			}
			
			if (module.getEnvironment().isTopLevelModifyEnabled()) {
				item = new JMenuItem("Close");
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							_module.menuClose(_target);
						}
					});
				items.add(item);
			}
			
			// Custom entries join the last group with no null before them; each must be a
			// JMenuItem (JMenu is one) or null, or the cast below throws ClassCastException.
			items.addAll(module.getCustomTopLevelMenus(_target));
			
			// null entries mark separators; only add one between non-empty groups
			boolean itemsBeforeSep = false;
			// Trace for [Insert Into, null, Edit, Copy, Paste Into, null] with no Save, Close or
			// custom entries: the first null has an item before and after it, so it gets a
			// separator; the last null has nothing after it, so it gets none; a leading null or a
			// run of nulls never gives more than one separator.
			for (int i=0; i<items.size(); i++) {
				JMenuItem i2 = (JMenuItem)items.get(i);
				if (i2 == null) {
					if (itemsBeforeSep) {
						boolean itemsAfterSep = false;
						// Looks ahead so that no separator is left trailing at the bottom of the
						// popup.
						for (int j=i+1; j<items.size(); j++) {
							if (items.get(j) != null) {
								itemsAfterSep = true;
								break;
							}
						}
						if (itemsAfterSep) {
							addSeparator();
						}
					}
					// Cleared after each null so the next separator needs at least one real item
					// since this break.
					itemsBeforeSep = false;
				}
				else {
					itemsBeforeSep = true;
					add(i2);
				}
			}
		}
		
		/**
		 * The listener captures pasteDir (2 before, 1 into, 3 after) and forwards it with the
		 * target to menuPaste.
		 */
		private void addPasteMenu
			(List items,
			 String name,
			 final int pasteDir)
		{
			JMenuItem paste = new JMenuItem(name);
			items.add(paste);
			paste.addActionListener
				(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						_module.menuPaste(_target, pasteDir);
					}
				});
		}
		
		/**
		 * Builds a submenu with one entry per handler from the module; with no handlers it is
		 * still added, just empty.
		 */
		private void addInsertMenu
			(List items,
			 String name,
			 final int pasteDir)
		{
			JMenu insert = new JMenu(name);
			items.add(insert);
			List insertHandlers = _module.getInsertMenuHandlers();
			for (Iterator it = insertHandlers.iterator(); it.hasNext(); ) {
				final InsertMenuHandler handler = (InsertMenuHandler)it.next();
				JMenuItem item = new JMenuItem(handler.getMenuName());
				item.addActionListener
					(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Object newObject = handler.createObject();
							// A null from createObject means nothing is inserted and menuNew is
							// not called.
							if (newObject != null) {
								_module.menuNew(_target, newObject, pasteDir);
							}
						}
					});
				insert.add(item);
			}
		}
	}

	/**
	 * Subclasses give the label shown under each Insert submenu and create the new object on
	 * demand; returning null cancels the insert.
	 */
	public static abstract class InsertMenuHandler {
		private String _menuName;

		protected InsertMenuHandler(String name) {
			_menuName = name;
		}

		public String getMenuName() {
			return _menuName;
		}
		
		public abstract Object createObject();
	}
}
