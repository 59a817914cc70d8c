/*
 * Base node of the form tree. It holds a name, comments, a source location, a parent link and an
 * ordered child list. parseChild builds children from XML child elements by tag name, and addItem
 * links each child's parent back to this node. getForm walks the parent links up to the nearest
 * enclosing Form, while link and toXmlChildren recurse down through the children. Two transient
 * slots hold a cached location and a filtered value for other code.
 */
package com.garrefen.object;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.profiler.common.Profilable;
import com.garrefen.expression.ExEnvironment;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public abstract class FormItem extends AbstractXmlObject
    implements Profilable
{
    public static final String code_id = "$Id: FormItem.java,v 1.9 2008/11/05 21:58:49 devuser2 Exp $";

    String _comments;
    String _name;

    /**
     * Set by addItem when this item is added to a parent; getForm walks up through it.
     */
    FormItem _parent;
    /**
     * Stays null until the first add, so getItems can return null; FieldIterator treats that as no
     * children.
     */
    List _items;
    ObjectLocation _location;
    /**
     * Transient, so it is not kept in Java serialization; this class only stores and returns it.
     */
    private transient Location _cachedLocation;
    private transient Object _filteredBoolean;

    //////////////////////////////////////////////////////////////
    //
    // Instance
    //
    //////////////////////////////////////////////////////////////

    public FormItem getParent()
    {
        return _parent;
    }

    public void setParent(FormItem p)
    {
        _parent = p;
    }

    public String getComments()
    {
        return _comments; 
    }

    public void setComments(String s)
    {
        _comments = s;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String s)
    {
        _name = s;
    }

    public void setLocation(Location l){
        // The cast means any Location passed here must be an ObjectLocation.
        _location = (ObjectLocation)l;
    }

    public Location getLocation(){
        return _location;
    }

    public void setCachedLocation(Location l) {
	_cachedLocation = l;
    }

    public Location getCachedLocation() {
	return _cachedLocation;
    }

    public void setFilteredBoolean(Object f){
	    _filteredBoolean = f;
    }
    public Object getFilteredBoolean(){
	    return _filteredBoolean;
    }

    public Form getForm()
    {
        // Starts from the parent, not from this item, so a Form gets its enclosing form, and an
        // item with no Form above it gets null.
        Form form = null;
        FormItem it = _parent;

        while (it != null) {

            if (it instanceof Form) {

                form = (Form)it;
                break;
            }

            it = it.getParent();
        }

        return form;
    }

    public List getItems()
    {
        return _items; 
    }

    protected List getItemList()
    {
        // Creates the list on first use, so every add goes into a real list.
        if (_items == null)
            _items = new ArrayList();

        return _items;
    }

    public void addItems(List items)
    {
        if (items != null) {

            Iterator it = items.iterator();
            while (it.hasNext()) {

                Object o = it.next();
                // Entries that are not FormItems are dropped silently.
                if (o instanceof FormItem)
                    addItem((FormItem)o);
            }
        }
    }

    public void addItem(FormItem item)
    {
        List list = getItemList();
        if (list != null) {
            list.add(item);
            item.setParent(this);
        }
    }

    public void addItem(int index, FormItem item)
    {
        List list = getItemList();
        if (list != null) {
            // An index outside 0..size appends instead of throwing: on a 3-item list, index 5 or
            // -1 both add at position 3.
            if (index < 0 || index > list.size()) {
                list.add(item);
            }
            else {
                list.add(index, item);
            }
            item.setParent(this);
        }
    }
    
    public void clearItems()
    {
        // Removed children keep their parent pointers.
        _items = null;
    }

    //
    // This is for links within form items, not to be confused
    // with linking a form item into a form hiearchy through
    // references and subforms.
    // NOTE: This only goes through sub items so a Field may still
    // need to do self linking of the expressions it contains.
    //
    public void link(ExEnvironment env){
        // Each child is cast to FormItem and linked recursively before this method returns.
        if(_items != null){
            for(int i = 0; i<_items.size(); i++){
                FormItem item = (FormItem)_items.get(i);
                item.link(env);
            }
        }
    }
    
    public void setItems(List items)
    {
        // Replaces rather than merges; a null list leaves the item with no children.
        _items = null;
        addItems(items);
    }

    //////////////////////////////////////////////////////////////
    //
    // Parsing
    //
    //////////////////////////////////////////////////////////////

    protected void parseChild(Element child, ExEnvironment env)
        throws GarrefenException
    {
        // Comments replaces any earlier text. Unknown tags are ignored, and both defvar and defun
        // become Expression items.
        String tag = child.getTagName();

        if (tag.equals("Comments")) {

            _comments = XmlUtil.getContent(child);
        }
        else {

            FormItem item = null;

            if (tag.equals("Field")) {

                item = new Form.Field(child, this);

            } else if (tag.equals("FieldRef")) {

                item = new Form.FieldRef(child, this);

            } else if (tag.equals("FormRef")) {

                item = new Form.FormRef(child, this);

            } else if (tag.equals("FieldLoop")) {

                item = new Form.Loop(child, this);

            } else if (tag.equals("Page")) {

                item = new Form.Page(child, this);

            } else if (tag.equals("defvar") ||
                       tag.equals("defun")) {

                item = new Form.Expression(child, this);
            }

            if (item != null)
                addItem(item);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Serialize XML
    //
    ////////////////////////////////////////////////////////////////////////////
    
    protected void toXmlChildren(StringBuffer b, int indent)
    {
        // The Comments element is written first, then each child in list order at the same indent.
        XmlUtil.addElement(b, indent, 
                           "Comments", _comments);

        if (_items != null) {

            for (int i = 0; i < _items.size(); i++) {
        
                FormItem item = (FormItem)_items.get(i);
                item.toXml(b, indent);
            }
        }
    }

    protected void addCommonAttributes(StringBuffer b)
    {
        // The location attribute is written only when a location was parsed or set.
        if(_location != null){
            _location.addLocationAttribute(b);
        }
    }
    
    protected void parseCommonAttributes(Element e) 
            throws GarrefenException
    {
        // Replaces any location already held with the one read from this element.
        _location = ObjectLocation.forElement(e);
    }
}
