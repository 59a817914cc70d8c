package com.garrefen.ui.editor.util;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.w3c.dom.Element;

/**
 * Provides a menu hierarchy that can be used to build menu hierarchies and retrieve members
 * of menu sets, filtered by applicability.
 */
public final class Menus extends AbstractXmlObject
    implements ActionListener
{
    /** The CVS Id*/
    public static final String code_id = "$Id: Menus.java,v 1.7 2008/11/05 21:57:19 devuser Exp $"; 

    public static final String ELEMENT = "Menus";

    /**
     * Configures the XML parser.
     */
    static
    {
        // Maps element names to classes so the XML factory can build these objects. Nested classes
        // need their binary names with '$'. This runs only when Menus itself is initialized.
        XmlObjectFactory.register(ELEMENT, "com.garrefen.ui.editor.util.Menus");
        XmlObjectFactory.register(MenuDef.ELEMENT, "com.garrefen.ui.editor.util.Menus$MenuDef");
        XmlObjectFactory.register(ItemDef.ELEMENT, "com.garrefen.ui.editor.util.Menus$ItemDef");
    }

    /**
     * Retrieves tip text dynamically for menu items.
     */
    public interface TipSource
    {
        /**
         * Retrieves item tip, possibly using context information stored within the item definition.
         * @param def The item to get tip text for.
         * @return The item tip.
         */
        public String getTip(ItemDef def);
    }

    /**
     * Composite of two TipSources.
     * When retrieving a tip, this class calls first the primary source for the tip, and then the
     * secondary source only if the primary source does not have a tip.
     */
    public static class CompositeTipSource
        implements TipSource
    {
        private TipSource _primary;
        private TipSource _secondary;

        /**
         * Constructs a composite tip source with the given primary and secondary sources.
         * @param primary The primary source.
         * @param secondary The secondary source.
         */
        public CompositeTipSource(TipSource primary, TipSource secondary)
        {
            _primary   = primary;
            _secondary = secondary;
        }

        /**
         * Get the tip for the given item definition, attempting to use both the primary and secondary
         * sources, and returning the first tip found.
         * @param def The item to get tip for.
         * @return The item tip.
         */
        public String getTip(ItemDef def)
        {
            // The primary source must be non-null. The secondary is asked only when the primary
            // returns null, not when it returns an empty string.
            String rv = _primary.getTip(def);
            if (rv == null)
               rv = _secondary.getTip(def);
            return rv;
        }
    }

    /**
     * A menu item, possibly a hierarchical menu.  A menu item is associated with the items to which
     * it applies by applicability.  Applicability is simply a tag on which to filter during
     * a process.
     */
    public static class ItemDef extends AbstractXmlObject
    {
        public static final String ELEMENT = "Item";

        /** The tag used for matching during a process */
        private String    _applicability;
        /** The name, interpreted by the process as a command */
        private String    _name;
        /** The display name presented to the user */
        private String    _displayName;
        /** A more descriptive tip, possibly longer and more descriptive then the display name */
        private String    _tip;
        /** The reference to the parent menu, or null if this is top-level */
        private MenuDef   _parent;

        /**
         * Constructor for parsing-based instantiation
         */
        public ItemDef(Element e)
        {
            // parseXml is virtual, so a MenuDef runs its own parseXml, and through it its init(),
            // from here, before its own constructor body.
            parseXml(e);
        }

        public ItemDef(String name, String displayName)
        {
            _name = name;
            _displayName = displayName;
        }

        /**
         * Constructor for copies
         */
        public ItemDef(ItemDef src)
        {
            // The parent is not copied, so the copy starts detached and can be added to another
            // menu.
            _name        = src.getName();
            _tip         = src.getTip();
            _displayName = src.getDisplayName();
            _applicability = src.getApplicability();
        }

        /**
         * Hook for subclasses to initialize values before parsing.
         */
        protected void init()
        {
            ;
        }

        public String getApplicability()
        {
            return _applicability;
        }

        /**
         * Returns the user-friendly name to display in the menu item.
         * @return The visible name.
         */
        public String getDisplayNameOrName()
        {
            if (_displayName == null)
            {
                return _name;
            }
            else
            {
                return _displayName;
            }
        }

        public String getDisplayName()
        {
            return _displayName;
        }

        public void setName(String name)
        {
            _name = name;
        }

        public void setTip(String tip)
        {
            _tip = tip;
        }

        /**
         * Returns internal name, whether a key or a tool name.  The calling process interprets this.
         * @return The internal name.
         */
        public String getName()
        {
            return _name;
        }

        /**
         * Returns the specific tip for the item.  Often this tip is more descriptive than the item's name.
         * @return The specific tip, or null if none was specified.
         */
        public String getTip()
        {
            return _tip;
        }

        /**
         * Determines whether the menu item applies to the given filter.
         * @param filter The filter to compare against the applicability tag.
         * @return Whether menu item applies to the given filter.
         */
        public boolean matches(String filter)
        {
            // An item with no applicability, or a null filter, always matches; otherwise the match
            // is exact and case-sensitive.
            return (_applicability == null) || (filter == null) || _applicability.equals(filter);
        }

        public MenuDef getParent()
        {
            return _parent;
        }

        /**
         * Returns null, not the item, when the item is top-level.
         */
        public MenuDef getRootMenu()
        {
            // Go up to the top-level parent.
            MenuDef root = _parent;
            while ((root != null) && (root.getParent() != null))
            {
                root = root.getParent();
            }

            return root;
        }

        public int getDepth()
        {
            if (getParent() == null)
                return 0;
            else
                return getParent().getDepth() + 1;
        }

        /**
         * parentHeight must not exceed getDepth(), or getParent() is null and this throws. For
         * item "b" in top-level menu "m", getPathNameToParent(1) gives "m/b".
         */
        public String getPathNameToParent(int parentHeight)
        {
            if (parentHeight == 0)
                return getName();
            else
                return getParent().getPathNameToParent(parentHeight-1) + "/" + getName();
        }

        /**
         * Checks ancestors only, never the item's own name; a null name never matches.
         */
        public boolean hasParent(String name)
        {
            boolean hasp = false;
            if (_parent != null)
            {
                String pname = _parent.getName();
                if ((pname != null) && pname.equals(name))
                    hasp = true;
                else
                    hasp = _parent.hasParent(name);
            }
            return hasp;
        }

        //////////////////////////////
        //
        // Manipulation
        //
        //////////////////////////////

        public void setParent(MenuDef def)
        {
            _parent = def;
        }

        //////////////////////////////
        //
        // IXmlObject interface
        //
        //////////////////////////////

        public String getElementName()
        {
            return ELEMENT;
        }

        public void parseXml(Element e)
        {
            // Runs first so subclass state, such as a MenuDef item list, exists before attributes
            // and children are read.
            init();

            _name          = XmlUtil.getAttribute(e, "name");
            _applicability = XmlUtil.getAttribute(e, "applicability");
            _displayName   = XmlUtil.getAttribute(e, "displayName");
            _tip           = XmlUtil.getAttribute(e, "tip");

            // An old "value" attribute takes the place of the name;
            // the name then becomes the display name.
            String value = XmlUtil.getAttribute(e, "value");
            // The older form name="Open" value="open" yields name "open" and display name "Open",
            // overriding any displayName attribute.
            if (value != null)
            {
                _displayName = _name;
                _name = value;
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            // Write element open.
            XmlUtil.addOpenStartTag(b, indent, getElementName());

            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "displayName", _displayName);
            XmlUtil.addAttribute(b, "applicability", _applicability);
            XmlUtil.addAttribute(b, "tip", _tip);

            // Allow subclasses to add their elements.
            addSubclassAttributes(b);
            // Subclass attributes must be written before this '>' closes the start tag.
            b.append(">\n");

           addSubclassElements(b, indent);

            XmlUtil.addEndTag(b, indent, getElementName());
        }

        /**
         * Allows subclasses to add attribute text.
         * Called by toXml.
         * @param b The buffer to write to.
         */
        protected void addSubclassAttributes(StringBuffer b)
        {
            ;
        }

        /**
         * Allows subclasses to add element text.
         * Called by toXml.
         * @param b The buffer to write to.
         */
        protected void addSubclassElements(StringBuffer b, int indent)
       {
           ;
       }

        /**
         * Returns a copy of this item if it matches the filter of the given menus.
         * Subclasses override if they have subitems.
         * @param env The menus whose filter is applied.
         * @return A copy of this item or null, depending on its relevance.
         */
        public ItemDef getEffectiveSubtree(Menus env)
        {
            // The copy has no parent. For a plain item this is a new object even when nothing
            // changes.
            return matches(env.getFilter())? new ItemDef(this): null;
        }
    }

    /**
     * A menu container consisting of a name, and a set of sub-items, which
     * may be menus hiearchiacial to this menu.
     */
    public static class MenuDef extends ItemDef
    {
        public static final String ELEMENT = "Menu";

        /**
         * _items and _reference have no field initializers on purpose. The super constructor fills
         * them through parseXml, and an initializer would run afterwards and wipe the parsed
         * values.
         */
        private List _items;
        /**
         * A name of another menu definition.
         */
        private String _reference;

        /**
         * Constructor for parsing-based instantiation
         * @param e The element to parse.
         */
        public MenuDef(Element e)
        {
            super(e);
        }

        protected void init()
        {
            super.init();
            // Created here, not in a field initializer, because parseXml calls this during the
            // super constructor. That is before MenuDef field initializers would run.
            _items       = new ArrayList();
        }

        /**
         * Replaces all contained items with those in the given list.
         * @param items The list of the items, which can be either strings or ItemDefs.
         */
        public void setItems(List items)
        {
            // Entries that are neither ItemDef nor String are skipped.
            _items.clear();

            if (items != null)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    Object o = items.get(i);
                    if (o instanceof ItemDef)
                        add((ItemDef)o);
                    else if (o instanceof String)
                        add((String)o);
                }
            }
        }

        /**
         * Adds the given string as an item of the menu, creating a generic ItemDef.
         * @param item The string name of the menu item to be added.
         */
        public void add(String item)
        {
            add(new ItemDef(item,null));
        }

        /**
         * Returns whether this menu definition contains an item with the given name.
         * @param name The name to be checked for containment.
         * @return Whether this menu definition contains an item with the given name.
         */
        public boolean contains(String name)
        {
            boolean contains = false;
            for (int i = 0; i < _items.size(); i++)
            {
                ItemDef item = (ItemDef)_items.get(i);
                // Every item here must have a non-null name, or this throws.
                if (item.getName().equals(name))
                {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        /**
         * Adds the given ItemDef as an item of the menu.
         * @param item The ItemDef to be added.
         */
        public void add(ItemDef item)
        {
            // Also sets the item's parent to this menu. addMenuItem copies an item that already
            // has a parent before adding it.
            _items.add(item);
            item.setParent(this);
        }

        public List getItems()
        {
            return _items;
        }

        public String getElementName()
        {
            return ELEMENT;
        }

        public ItemDef getEffectiveSubtree(Menus env)
        {
            if (!matches(env.getFilter()))
                return null;

            // Children are filtered recursively; submenus with nothing applicable come back null
            // and are dropped.
            List items = new ArrayList();
            for (Iterator it = _items.iterator(); it.hasNext();)
            {
                ItemDef item = (ItemDef)it.next();
                item = item.getEffectiveSubtree(env);
                if (item != null)
                    items.add(item);
            }

            // Include all items of the referenced menu, if it exists.
            if (_reference != null)
            {
                // The referenced menu is resolved with the same filter, and its items go after
                // this menu's own. References must not form a cycle, or resolution recurses
                // without end.
                MenuDef m = env.getResolvedDefinition(_reference);
                if (m != null)
                {
                    // These items are then reparented to the merged copy by setItems below.
                    items.addAll(m.getItems());
                }
            }

            // A menu left with no applicable items resolves to null, so empty submenus are never
            // built.
            if (items.size() > 0)
            {
                MenuDef rv;
                try
                {
                    // The clone's items are replaced below by the filtered list. A clone failure
                    // is rethrown unchecked.
                    rv = (MenuDef)cloneObject();
                }
                catch (GarrefenException e)
                {
                    throw new RuntimeExceptionWrapper(e);
                }
                rv._reference = null; // Cancel reference - this is now a compact run-time merged definition.
                rv.setItems(items);
                return rv;
            }
            else
            {
                return null;
            }
        }

        public void parseXml(Element e)
        {
            super.parseXml(e);

            // Read after super.parseXml, which has just reset the item list through init().
            _reference = XmlUtil.getAttribute(e, "ref");

            // Add subitems.
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child))
            {
                ItemDef def = null;
                // Children tagged Menu become submenus; any other element becomes a plain item.
                if (child.getTagName().equals(ELEMENT))
                    def = new MenuDef(child);
                else
                    def = new ItemDef(child);
                add(def);
            }
        }

        protected void addSubclassAttributes(StringBuffer b)
        {
            XmlUtil.addAttribute(b, "ref", _reference);
         }

        private MenuDef copyMenu()
        {
            try
            {
                return (MenuDef)cloneObject();
            }
            catch (GarrefenException e)
            {
                throw new RuntimeExceptionWrapper(e);
            }
        }

        protected void addSubclassElements(StringBuffer b, int indent)
        {
            int indent2 = indent + 2;
            for (int i = 0; i < _items.size(); i++)
            {
                ItemDef it = (ItemDef)_items.get(i);
                it.toXml(b, indent2);
            }
        }

        /**
         * Removes all items with the given name.
         * @param name The name of the items to be removed.
         */
        public void removeItem(String name)
        {
            for (Iterator it = _items.iterator(); it.hasNext();)
            {
                ItemDef def = (ItemDef)it.next();
                // Removes every direct child with that name; nested menus are not searched. Item
                // names must be non-null.
                if (def.getName().equals(name))
                    it.remove();
            }
        }
    }

    /**
     * A menu item with a menu item definition.
     */
    public static class Item extends JMenuItem
    {
        transient ItemDef _definition;

        /**
         * Constructs a menu item for the given item definition, possibly using the TipSource for addtional tip resolution
         * if necessary.
         * If the definition already contains a tip, it will be used first.
         * @param def The item definition.
         * @param tipsrc The tip source, or null if no alternate tip source is to be used.
         */
        public Item(ItemDef def, TipSource tipsrc)
        {
            super(def.getDisplayNameOrName());
            _definition = def;
            String tip  = def.getTip();
            // A tip in the definition wins; the tip source is asked only when that tip is null.
            if ((tip == null) && (tipsrc != null))
            {
                tip = tipsrc.getTip(def);
            }
            setToolTipText(tip);
        }

        /**
         * Returns the item definition.
         * @return The item definition.
         */
        public ItemDef getDefinition()
        {
            return _definition;
        }

        /**
         * Returns whether the underlying menu item has a hierarchical parent with the given name.
         * @param name The name to be checked as a hierarchical parent.
         * @return Whether the underlying menu item has a hierarchical parent with the given name.
         */
        public boolean hasParent(String name)
        {
            return _definition.hasParent(name);
        }
    }

    private List _definitions;
    private ActionListener _listener;
    private Object _target;
    private TipSource _tipSource;
    private String _filter;

    /**
     * Constructs an empty menu collection.
     */
    public Menus()
    {
    }

    /**
     * Constructs a menu, and parse it from the Element.
     */
    public Menus(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    /**
     * Constructs a menu collection, reads it from the specified location relative to the given class,
     * and sets the filter used when resolving menu definitions.
     * @param c The class the location is relative to, or null to use this class.
     * @param url The location to be read, to obtain an XML Menus document for parsing.
     * @param filter The filter used to exclude inapplicable menu items.
     * @throws GarrefenException If an error occurs during load.
     */
    public Menus(Class c, String url, String filter) throws GarrefenException
    {
        load(c, url);
        setFilter(filter);
    }

    /**
     * Sets the tip source, if one is available.
     * @param src The tip source to set.
     */
    public void setTipSource(TipSource src)
    {
        _tipSource = src;
    }

    /**
     * Adds the given menu definition.
     * @param m The menu definition to be added.
     */
    public void add(MenuDef m)
    {
        if (_definitions == null)
            _definitions = new ArrayList();
        _definitions.add(m);
    }

    public void add(List menus)
    {
        if (menus == null)
        {
            // A null list removes all definitions.
            _definitions = null;
        }
        else
        {
            // The list is kept as given, not copied, so later changes to it show up here.
            _definitions = menus;
            // The cast throws ClassCastException here if any element is not a MenuDef.
            for (int i = 0; i < menus.size(); i++)
            {
                MenuDef m = (MenuDef)menus.get(i);
            }
        }
    }

    /**
     * Reads menu definitions from the given resource path relative to the given class.
     * The read definitions replace those specified already.
     * @param c The class the path is relative to, or null to use this class.
     * @param path The resource path to be read.
     */
    public void load(Class c, String path)
        throws GarrefenException
    {
        // Resource lookup is relative to the given class when one is passed.
        if (c == null)
            c = Menus.class;
        Object o = Registry.read(c, path);
        // A Menus result hands over its own definition list. A List is used directly. Anything
        // else clears all definitions.
        if (o instanceof Menus)
        {
            add(((Menus)o).getRawDefinitions());
        }
        else if (o instanceof List)
        {
            add((List)o);
        }
        else
        {
            _definitions = null;
        }
    }

    /**
     * Sets the visibility filter, which will be used to filter across menu items.
     * The filter compares against applicability tags on items.
     * @param filter The filter to set.
     */
    public void setFilter(String filter)
    {
        _filter = filter;
    }

    /**
     * Returns the visibility filter, which is used to filter across menu items.
     * The filter compares against applicability tags on items.
     * @return The filter.
     */
    public String getFilter()
    {
        return _filter;
    }

    /**
     * Sets the listener to be called when menu items are activated.
     * If none is set, this object listens instead.
     * @param l The action listener to be called when menu items are activated.
     */
    public void setActionListener(ActionListener l)
    {
        _listener = l;
    }

    /**
     * Sets the target object.
     * @param o The target to be applied against for menu item usages.
     */
    public void setTarget(Object o)
    {
        _target = o;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public List getRawDefinitions()
    {
        return _definitions;
    }

    /**
     * Searches the top-level menu definitions for the definition with the given name.  The returned
     * definition is unresolved and requires further processing to be rendered into a menu.
     * @param name The name of a menu definition to be retrieved.
     * @return The found menu definition, or null if none was found.
     */
    private MenuDef getRawDefinition(String name)
    {
        // With duplicate names the first definition in list order wins.
        MenuDef def = null;
        if (_definitions != null)
        {
            for (int i = 0; i < _definitions.size(); i++)
            {
                MenuDef m = (MenuDef)_definitions.get(i);
                // A null name matches a definition without a name.
                if (((name == null) && (m.getName() == null)) ||
                    ((name != null) && name.equals(m.getName())))
                {
                    def = m;
                    break;
                }
            }
        }
        return def;
    }

    /**
     * Returns a filtered copy, or null when the name is unknown, the menu does not match the
     * filter, or it has no applicable items.
     */
    public MenuDef getResolvedDefinition(String name)
    {
        MenuDef rv = getRawDefinition(name);
        if (rv != null)
            rv = (MenuDef)rv.getEffectiveSubtree(this);
        return rv;
    }

    private void parseXml(Element e)
    {
        for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child))
        {
            // Top-level children other than Menu elements are ignored.
            if (child.getTagName().equals(MenuDef.ELEMENT))
                add(new MenuDef(child));
        }
    }

    public void toXml(StringBuffer b, int indent)
    {
        // Write Menus element.
        XmlUtil.addStartTag(b, indent, ELEMENT, true);

        if (_definitions != null)
        {
            int indent2 = indent + 2;
            for (int i = 0; i < _definitions.size(); i++)
            {
                MenuDef m = (MenuDef)_definitions.get(i);
                m.toXml(b, indent2);
            }
         }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * Constructs the menu items of the menu definition with the given name, using the
     * tip source for additional tip resolution.
     * @param root The name of the menu definition to use for building.
     * @return The created menu items, or null if no such definition applies.
     */
    public JMenuItem[] buildMenuItems(String root)
    {
        // Null when the definition is missing or filtered out entirely.
        JMenuItem[] menuItems = null;
        MenuDef def = getResolvedDefinition(root);
        if (def != null)
            menuItems = buildMenuItems(def);
        return menuItems;
    }

    /**
     * Constructs a popup menu from the menu definition with the given name, using the
     * tip source for additional tip resolution.
     * @param name The name of the menu definition to use for building.
     * @return The created popup menu.
     */
    public JPopupMenu buildPopupMenu(String name)
    {
        // Always returns a menu, left empty when nothing applies.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem[] items = buildMenuItems(name);
        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
                menu.add(items[i]);
        }
        return menu;
    }

    private JMenuItem[] buildMenuItems(MenuDef def)
    {
        List items = def.getItems();
        // One entry per resolved item, in order; submenus become JMenus built recursively.
        JMenuItem[] rv = new JMenuItem[items.size()];
        for (int i = 0; i < rv.length; i++)
        {
            ItemDef itemDef = (ItemDef)items.get(i);
            if (itemDef instanceof MenuDef)
            {
                rv[i] = buildMenu((MenuDef)itemDef);
            }
            else
            {
                Item jmi = new Item(itemDef, _tipSource);
                // A listener set on this object replaces its own handler, which does nothing.
                if (_listener != null)
                    jmi.addActionListener(_listener);
                else
                    jmi.addActionListener(this);
                rv[i] = jmi;
            }
        }
        return rv;
    }

    private JMenu buildMenu(MenuDef def)
    {
        JMenu rv = new JMenu(def.getDisplayNameOrName());
        JMenuItem[] items = buildMenuItems(def);
        for (int i = 0; i < items.length; i++)
            rv.add(items[i]);
        return rv;
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    //////////////////////////////
    //
    // Menu manipulation
    //
    //////////////////////////////

    public void setMenuItems(String name, List items)
    {
        // Edits the raw definition. Each build resolves again, so the change shows in menus built
        // afterwards.
        MenuDef def = getRawDefinition(name);
        if (def != null)
            def.setItems(items);
    }

    /**
     * Adds a menu item with the given name to the menu with the given definition name.
     * Does nothing if the menu is not found or the menu item already exists in the menu.
     * @param name The name of the menu definition to be modified.
     * @param item The name of the menu item to be added.
     */
    public void addMenuItem(String name, String item)
    {
        MenuDef def = getRawDefinition(name);
        // The duplicate check compares names of direct children only.
        if ((def != null) && !def.contains(item))
            def.add(item);
    }

    /**
     * Adds a menu item to the menu with the given definition name.
     * Does nothing if the menu is not found or the menu item already exists in the menu.
     * @param name The name of the menu definition to be modified.
     * @param item The menu item definition to be added.
     */
    public void addMenuItem(String name, ItemDef item)
    {
        MenuDef def = getRawDefinition(name);
        if (def != null)
        {
            // An item that already has a parent is copied before adding it.
            if (item.getParent() != null)
                item = (item instanceof MenuDef)? ((MenuDef)item).copyMenu(): new ItemDef(item);
            if (!def.contains(item.getName()))
                def.add(item);
        }
    }
}
