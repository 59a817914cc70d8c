/*
 * Supplies the right-click popup menu for a rule object, choosing between two shared menus. Rules
 * that belong to a library get LibraryRuleMenu, which drops Close, and other rules get RuleMenu,
 * which drops Cut and Delete, both built from BaseMenu's full item set. Every item forwards to the
 * matching menu method on the module's environment.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Menus
{
    public static final String code_id = "$Id: Menus.java,v 1.4 2008/11/05 21:57:17 devuser Exp $";

    /**
     * Built lazily and kept for the life of the class, so one instance is shared by all later
     * callers.
     */
    static BaseMenu _ruleMenu;
    static BaseMenu _libraryRuleMenu;

    /**
     * Returns null for anything that is not a Rule. Each menu keeps the module passed on the call
     * that built it, and later calls with another module reuse it.
     */
    public static javax.swing.JPopupMenu getMenu(RuleModule module, Object obj)
    {
        JPopupMenu menu = null;

        if ( obj instanceof Rule ) {
            Rule rule = (Rule)obj;
            if ( rule.getLibrary() != null ) {
                if ( _libraryRuleMenu == null ) _libraryRuleMenu = new LibraryRuleMenu(module);
                menu = _libraryRuleMenu;
            } else {
                if ( _ruleMenu == null ) _ruleMenu = new RuleMenu(module);
                menu = _ruleMenu;
            }
        }
        return menu;
    }


    /**
     * This is a JPopupMenu containing the menu items common to all rule menus.
     */
    public static class BaseMenu extends JPopupMenu
    {
        /**
         * Read each time an item is chosen, so the environment is looked up at click time, not at
         * construction.
         */
        transient RuleModule _module;

        public BaseMenu(RuleModule module)
        {
            super();
            _module = module;
            
            JMenuItem item;

            item = new JMenuItem("Edit...");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuEdit();
                }
            });
            add(item);

            item = new JMenuItem("Delete");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuDelete();
                }
            });
            add(item);

            item = new JMenuItem("Cut");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuCut();
                }
            });
            add(item);

            item = new JMenuItem("Copy");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuCopy();
                }
            });
            add(item);

            // Splits the editing items above from the Save, Reload and Close items below.
            addSeparator();

            item = new JMenuItem("Save");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuSave();
                }
            });
            add(item);

            item = new JMenuItem("Reload");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuReload();
                }
            });
            add(item);

            item = new JMenuItem("Close");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _module.getEnvironment().menuClose();
                }
            });
            add(item);
        }



    }


    public static class RuleMenu extends BaseMenu
    {
        public RuleMenu(RuleModule module)
        {
            super(module);

            // Remove Cut and Delete.
            SwingUtil.removeItem(this, "Cut");
            // Removal is done by label, so the strings here must match the item texts in BaseMenu
            // exactly.
            SwingUtil.removeItem(this, "Delete");
        }
    }

    public static class LibraryRuleMenu extends BaseMenu
    {
        public LibraryRuleMenu(RuleModule mod)
        {
            super(mod);

            // Library rules keep Cut and Delete but lose Close.
            SwingUtil.removeItem(this, "Close");
        }
    }
}
