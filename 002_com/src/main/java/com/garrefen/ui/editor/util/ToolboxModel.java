/*
 * Holds named item sets in the order they are added and tracks one selected set, which Toolbox
 * reads to build its buttons and draw items. Each item has a name, an optional image and an
 * optional payload object that is handed out when it is dragged. The set list and each set's item
 * list are created on first add, so getSets, getSetNames and getSelectedItems can return null
 * before then. Selection is lazy: getSelectedSet selects the first set when none is chosen.
 */
package com.garrefen.ui.editor.util;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ToolboxModel
{
    public static final String code_id =
        "$Id: ToolboxModel.java,v 1.4 2008/11/05 21:57:19 jdoe Exp $";

    List _sets;
    /**
     * Null until setSelectedSet or getSelectedSet assigns it; setSelectedSet with an unknown name
     * sets it back to null.
     */
    ItemSet _selected;

    public static class Item 
    {
        public String name;
        public Image image;
        /**
         * When null, Toolbox drags the item's name instead.
         */
        public Object object;
    
        public Item(String name, Image image)
        {
            this.name = name;
            this.image = image;
        }

        public Item(String name, Image image, Object object)
        {
            this.name = name;
            this.image = image;
            this.object = object;
        }
    }

    public static class ItemSet
    {
        public String name;
        /**
         * Null until the first add, unless a list is passed to the constructor.
         */
        public List items;
    
        public ItemSet(String name)
        {
            this.name = name;
        }

        /**
         * The given list itself is kept, so later adds go into the caller's list.
         */
        public ItemSet(String name, List items)
        {
            this.name = name;
            this.items = items;
        }

        public void add(Item item)
        {
            if (items == null) items = new ArrayList();
            items.add(item);
        }
        
        public void add(String name, Image image)
        {
            add(new Item(name, image, null));
        }

        public void add(String name, Image image, Object object)
        {
            add(new Item(name, image, object));
        }

        /**
         * The list's elements are expected to be Items, since other code casts them; a null list
         * makes addAll throw.
         */
        public void add(List list)
        {
            if (items == null)
                items = new ArrayList();
            items.addAll(list);
        }

        /**
         * An out-of-range index or an empty set gives null instead of an exception, which
         * getDragableObject relies on for clicks below the last row.
         */
        public Item get(int index)
        {
            Item item = null;
            if (items != null && (index >= 0 && index < items.size()))
                item = (Item)items.get(index);
            return item;
        }

        public void sort(ItemComparator c)
        {
            if (items != null) Collections.sort(items, c);
        }
    }

    /**
     * Orders items by name, ignoring case; an item with a null name makes compare throw a
     * NullPointerException.
     */
    public static class ItemComparator implements Comparator, Serializable
    {
        public int compare(Object o1, Object o2)
        {
            Item item1 = (Item)o1;
            Item item2 = (Item)o2;
            return item1.name.compareToIgnoreCase(item2.name);
        }
    }

    /**
     * The default set is whichever set is first; if there is none, an unnamed set is created,
     * which isSelected and the name lookup can never match.
     */
    private ItemSet getDefaultSet()
    {
        if (_sets == null) {
            _sets = new ArrayList();
        }
        ItemSet set = null;
        if (_sets.size() > 0)
            set = (ItemSet)_sets.get(0);
        else {
            set = new ItemSet(null);
            _sets.add(set);
        }
        return set;
    }

    public void addItem(Item item)
    {
        ItemSet set = getDefaultSet();
        set.add(item);
    }

    public void addItems(List items)
    {
        ItemSet set = getDefaultSet();
        set.add(items);
    }

    /**
     * Duplicate names are allowed; lookup by name finds only the first set with that name.
     */
    public void addItems(ItemSet set)
    {
        if (_sets == null) {
            _sets = new ArrayList();
        }
        _sets.add(set);
    }

    public void addItems(String setname, List items)
    {
        addItems(new ItemSet(setname, items));
    }

    public void addSets(List sets)
    {
        if (_sets == null)
            _sets = new ArrayList();
        _sets.addAll(sets);
    }

    /**
     * Builds two sample sets sharing one image from Icons.
     */
    public void setupTestModel()
    {
        Image image = Icons.getImage(4);
        ItemSet set = new ItemSet("Workflow Services");
        set.add("Checkout Object", image);
        set.add("Checkin Object", image);
        set.add("Checkout View", image);
        set.add("CheckinView", image);
        addItems(set);

        set = new ItemSet("Base Components");
        set.add("One Approval", image);
        set.add("Provision", image);
        set.add("Re-Provision", image);
        addItems(set);
    }

    /**
     * Sorts the items inside each set; the order of the sets themselves stays as added.
     */
    public void sort()
    {
        if (_sets != null) {
            ItemComparator c = new ItemComparator();
            for (int i = 0; i < _sets.size(); i++) {
                ItemSet set = (ItemSet)_sets.get(i);
                set.sort(c);
            }
        }
    }

    public List getSets()
    {
        return _sets;
    }

    public boolean isSelected(String setname)
    {
        return setname != null &&
               _selected != null &&
               setname.equals(_selected.name);
    }

    /**
     * Has a side effect: with nothing selected, the first set becomes the selection.
     */
    public String getSelectedSet()
    {
        if (_selected == null && _sets != null && _sets.size() > 0) {
            _selected = (ItemSet)_sets.get(0);
        }
        return _selected != null ? _selected.name : null;
    }

    /**
     * An unknown or null name clears the selection, after which getSelectedSet falls back to the
     * first set.
     */
    public void setSelectedSet(String name)
    {
        _selected = getItemSet(name);
    }

    private ItemSet getItemSet(String name)
    {
        ItemSet found = null;
        if (name != null && _sets != null) {
            for (int i = 0; i < _sets.size(); i++) {
                ItemSet set = (ItemSet)_sets.get(i);
                if (name.equals(set.name)) {
                    found = set;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns names in set order, and may include null for an unnamed default set.
     */
    public List getSetNames()
    {
        List names = null;
        if (_sets != null) {
            names = new ArrayList();
            for (int i = 0; i < _sets.size(); i++) {
                ItemSet set = (ItemSet)_sets.get(i);
                names.add(set.name);
            }
        }
        return names;
    }

    public List getSelectedItems()
    {
        return _selected != null ? _selected.items : null;
    }

    /**
     * The index counts rows within the selected set only.
     */
    public Item getItem(int index)
    {
        return _selected != null ? _selected.get(index) : null;
    }
}
