/*
 * Builds the popup menus for the form editor, with getMenu choosing one by the clicked object's
 * class. A Configuration gets the shared FormMenu, a Form gets the shared InnerFormMenu, and a
 * FormItem gets a new ItemMenu built on each call. Menu actions call into the FormModule (menuNew
 * with a position code, menuEdit, menuCopy, menuCut, menuPaste, menuMove, menuClose,
 * openFieldReference) or into its environment for save and reload. The two shared menus are cached
 * in static fields and stay bound to the module passed when each was first created.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Menus
{
    public static final String code_id =
        "$Id: Menus.java,v 1.5 2008/11/05 21:57:04 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    static FormMenu       _formMenu;
    /**
     * Static caches. A later call with a different module still receives menus whose actions call
     * the first module.
     */
    static InnerFormMenu  _innerFormMenu;

    //--------------------------------------------------------------------------
    //
    // Implementation
    //
    //--------------------------------------------------------------------------

    public static JPopupMenu getMenu(FormModule module, Object obj)
    {
        JPopupMenu menu = null;
        
        // The checks run in the order Configuration, Form, FormItem, so an object matching more
        // than one gets the first menu that matches. Any other object, null included, yields null.
        if (obj instanceof Configuration)
        {
            // if this is the configuration then return the top level form item menu
            if ( _formMenu == null )
            {
                // Created lazily on first use and reused for every later Configuration.
                _formMenu = new FormMenu(module);
            }
            menu = _formMenu;
        }
        else if (obj instanceof Form)
        {
            // if this is the an inner form then return the inner form item menu
            if ( _innerFormMenu == null )
            {
                _innerFormMenu = new InnerFormMenu(module);
            }
            menu = _innerFormMenu;
        }
        else if (obj instanceof FormItem)
        {
            // if this is a form item create a ItemMenu.
            menu = new ItemMenu(module, (FormItem)obj);
        }
        
        return menu;
    }
    
    //
    // Top Level Form Item Menu
    //
    
    public static class FormMenu extends JPopupMenu
    {
        /**
         * Module that every listener in this menu calls. InnerFormMenu's Cut action reuses it.
         */
        transient FormModule _module;
        
        public FormMenu(FormModule module)
        {
            _module = module;
            
            JMenuItem item;

            // Each Insert entry calls menuNew with position 1, the code that ItemMenu uses for
            // "into".
            JMenu menu = new JMenu("Insert");
            add(menu);

            item = new JMenuItem("Field");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Each click passes a fresh object to the module, so repeated inserts never
                    // share one instance.
                    _module.menuNew(new Form.Field(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Loop");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuNew(new Form.Loop(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Expression");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuNew(new Form.Expression(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Form Reference");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuNew(new Form.FormRef(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Field Reference");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuNew(new Form.FieldRef(), 1);
                }
            });
            menu.add(item);
            
            addSeparator();

            item = new JMenuItem("Edit...");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuEdit();
                }
            });
            add(item);

            item = new JMenuItem("Copy");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuCopy();
                }
            });
            add(item);
            
            item = new JMenuItem("Paste");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // The top-level menu only pastes into the selection; before and after are
                    // offered only in ItemMenu.
                    _module.menuPaste(Environment.PASTE_INTO);
                }
            });
            add(item);
            
            addSeparator();

            item = new JMenuItem("Save");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Save and Reload act on the environment rather than on this module.
                    _module.getEnvironment().menuSave();
                }
            });
            add(item);

            item = new JMenuItem("Reload");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.getEnvironment().menuReload();
                }
            });
            add(item);
            
            item = new JMenuItem("Close");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuClose();
                }
            });
            add(item);
        }
    }

    //
    // Used for Inner Forms
    //
    
    public static class InnerFormMenu extends FormMenu
    {
        public InnerFormMenu(FormModule module)
        {
            super(module);
            
            // Looks the item up by its "Close" label and, if it is found, replaces it with Cut at
            // the same place, so inner forms can be cut but not closed. If no item has that label,
            // the menu stays as FormMenu built it.
            JMenuItem item = SwingUtil.findItem(this, "Close");
            if (item != null)
            {
                // The index is read before removal so that Cut is inserted where Close stood.
                int index = getComponentIndex(item);
                remove(item);
                
                JMenuItem cut = new JMenuItem("Cut");
                cut.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.menuCut();
                    }
                });
                
                insert(cut, index);
            }
        }
    }
    
    //
    // Item Menu
    //
    
    public static class ItemMenu extends JPopupMenu implements ActionListener
    {
        /**
         * Records which submenu (into, before or after) an item belongs to, so the one shared
         * actionPerformed can tell the three apart.
         */
        private class InsertMenuItem extends JMenuItem
        {
            JMenu _menu;
            
            public InsertMenuItem(JMenu menu, String name)
            {
                super(name);
                _menu = menu;
            }
            
            public JMenu getMenu()
            {
                return _menu;
            }
        }
        
        //
        // Members
        //

        private static final String INSERT_FIELD = "Field";
        private static final String INSERT_LOOP = "Loop";
        private static final String INSERT_EXPRESSION = "Expression";
        private static final String INSERT_FORM_REF = "Form Reference";
        private static final String INSERT_FIELD_REF = "Field Reference";
        
        transient FormModule _module;
        
        JMenu          _insert;
        JMenu          _insertBefore;
        JMenu          _insertAfter;
        
        private ItemMenu(FormModule module, FormItem obj)
        {
            _module = module;
            
            JMenuItem item;
            
            // Only a Form.Reference item gets "Open Library"; its action calls openFieldReference.
            if ( (Object)obj instanceof Form.Reference )
            {
                item = new JMenuItem("Open Library");
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        _module.openFieldReference();
                    }
                });
                add(item);
            }

            item = new JMenuItem("Edit");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuEdit();
                }
            });
            add(item);
            
            // The submenus appear in the order After, Into, Before. addInsertItem gives each the
            // same five labels.
            _insertAfter = new JMenu("Insert After");
            add(_insertAfter);
            
            _insert = new JMenu("Insert Into");
            add(_insert);

            _insertBefore = new JMenu("Insert Before");
            add(_insertBefore);

            addInsertItem(INSERT_FIELD);
            addInsertItem(INSERT_LOOP);
            addInsertItem(INSERT_EXPRESSION);
            addInsertItem(INSERT_FORM_REF);
            addInsertItem(INSERT_FIELD_REF);

            item = new JMenuItem("Cut");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuCut();
                }
            });
            add(item);

            item = new JMenuItem("Copy");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuCopy();
                }
            });
            add(item);

            item = new JMenuItem("Paste Into");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuPaste(Environment.PASTE_INTO);
                }
            });
            add(item);

            item = new JMenuItem("Paste Before");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuPaste(Environment.PASTE_BEFORE);
                }
            });
            add(item);

            item = new JMenuItem("Paste After");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuPaste(Environment.PASTE_AFTER);
                }
            });
            add(item);

            item = new JMenuItem("Move Up");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuMove(true);
                }
            });
            add(item);

            item = new JMenuItem("Move Down");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _module.menuMove(false);
                }
            });
            add(item);
        }
        
        /**
         * Adds one InsertMenuItem with the same label to each of the three submenus, all sharing
         * this menu as their listener.
         */
        private void addInsertItem(String name)
        {
            JMenuItem item;

            item = new InsertMenuItem(_insert, name);
            _insert.add(item);
            item.addActionListener(this);

            item = new InsertMenuItem(_insertBefore, name);
            item.addActionListener(this);
            _insertBefore.add(item);

            item = new InsertMenuItem(_insertAfter, name);
            item.addActionListener(this);
            _insertAfter.add(item);
        }

        /**
         * Maps the item's submenu to a position code and its label to the object to create. For
         * example, "Loop" under Insert Before gives psn 2 and calls menuNew(new Form.Loop(), 2). A
         * label matching none of the five does nothing.
         */
        public void actionPerformed(ActionEvent e)
        {
            InsertMenuItem item = (InsertMenuItem)e.getSource();
            String name = item.getText();
            JMenu m = item.getMenu();

            // 1 = into, 2 = before, 3 = after
            int psn = 1;
            // Compares by identity with the submenu fields; any item from _insert keeps the
            // default of 1.
            if (m == _insertBefore)
                psn = 2;
            else if (m == _insertAfter)
                psn = 3;

            if (name.equals(INSERT_FIELD))
                _module.menuNew(new Form.Field(), psn);

            else if (name.equals(INSERT_LOOP))
                _module.menuNew(new Form.Loop(), psn);

            else if (name.equals(INSERT_EXPRESSION))
                _module.menuNew(new Form.Expression(), psn);

            else if (name.equals(INSERT_FORM_REF))
                _module.menuNew(new Form.FormRef(), psn);

            else if (name.equals(INSERT_FIELD_REF))
                _module.menuNew(new Form.FieldRef(), psn);
            
        }
    }
}
