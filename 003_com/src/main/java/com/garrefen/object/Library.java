package com.garrefen.object;

import com.garrefen.expression.ExDefun;
import com.garrefen.expression.ExDefvar;
import com.garrefen.expression.ExEnvironment;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A Library is a named collection of reusable items: rules, forms, form
 * fields, email templates, workflow activities, XPRESS functions and
 * variables, and nested libraries. It is stored as the extension of a
 * Configuration object, which is then its container.
 */
public class Library extends AbstractXmlObject implements Extension
{
    public static final String ELEMENT = "Library";

    static final String ATT_NAME = "name";
    static final String ATT_DISABLED = "disabled";
    static final String EL_COMMENTS = "Comments";

    /**
     * An object that can be an item of a library and knows the library
     * that holds it.
     */
    public interface Member
    {
        public Library getLibrary();

        public void setLibrary(Library lib);
    }

    String _name;
    String _comments;
    boolean _disabled;

    /**
     * The items in document order.
     */
    List _items;

    /**
     * The owner, normally the Configuration holding this library.
     */
    Object _owner;

    /**
     * The XPRESS functions and variables of the library, built on demand.
     */
    ExEnvironment _environment;

    public Library()
    {
    }

    public Library(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String s)
    {
        _name = s;
    }

    public String getComments()
    {
        return _comments;
    }

    public void setComments(String s)
    {
        _comments = s;
    }

    public boolean isDisabled()
    {
        return _disabled;
    }

    public List getItems()
    {
        return _items;
    }

    /**
     * Appends an item. A Member is told it now belongs to this library.
     */
    public void addItem(Object item)
    {
        if (item != null) {
            if (_items == null)
                _items = new ArrayList();
            _items.add(item);
            if (item instanceof Member)
                ((Member)item).setLibrary(this);
            dropEnvironment();
        }
    }

    public void removeItem(Object item)
    {
        if ((_items != null) && _items.remove(item)) {
            if ((item instanceof Member) && (((Member)item).getLibrary() == this))
                ((Member)item).setLibrary(null);
            dropEnvironment();
        }
    }

    /**
     * Puts the replacement in the place of the original item. If the
     * original is not in the library, the replacement is appended.
     */
    public void replaceItem(Object original, Object replacement)
    {
        int index = (_items != null) ? _items.indexOf(original) : -1;
        if (index < 0) {
            addItem(replacement);
        }
        else {
            if (replacement == null)
                _items.remove(index);
            else
                _items.set(index, replacement);
            if ((original instanceof Member) && (((Member)original).getLibrary() == this))
                ((Member)original).setLibrary(null);
            if (replacement instanceof Member)
                ((Member)replacement).setLibrary(this);
            dropEnvironment();
        }
    }

    /**
     * Returns the first item with the given name, or null.
     */
    public Object getObject(String name)
    {
        Object found = null;
        if ((name != null) && (_items != null)) {
            for (int i = 0; i < _items.size() && found == null; i++) {
                Object item = _items.get(i);
                if (name.equals(getItemName(item)))
                    found = item;
            }
        }
        return found;
    }

    private static String getItemName(Object item)
    {
        String name = null;
        if (item instanceof PersistentObject)
            name = ((PersistentObject)item).getName();
        else if (item instanceof Library)
            name = ((Library)item).getName();
        else if (item instanceof FormItem)
            name = ((FormItem)item).getName();
        else if (item instanceof WorkflowComponent)
            name = ((WorkflowComponent)item).getName();
        else if (item instanceof ExDefun)
            name = ((ExDefun)item).getName();
        else if (item instanceof ExDefvar)
            name = ((ExDefvar)item).getName();
        return name;
    }

    /**
     * Returns the object that holds this library, if it is a persistent
     * object.
     */
    public PersistentObject getContainer()
    {
        return (_owner instanceof PersistentObject) ? (PersistentObject)_owner : null;
    }

    public void setContainer(Configuration config)
    {
        _owner = config;
    }

    /**
     * Forgets the environment after a change of items. The XPRESS items are
     * detached from it so that the next environment takes them in again.
     */
    private void dropEnvironment()
    {
        if ((_environment != null) && (_environment.getBlock() != null))
            _environment.getBlock().setChildren(null);
        _environment = null;
    }

    /**
     * Returns an environment holding the XPRESS functions and variables of
     * the library, resolved against each other, for loading into a state.
     */
    public ExEnvironment getEnvironment()
    {
        if (_environment == null) {
            ExEnvironment env = new ExEnvironment();
            if (_items != null) {
                for (int i = 0; i < _items.size(); i++) {
                    Object item = _items.get(i);
                    if (item instanceof ExNode)
                        env.link((ExNode)item);
                }
            }
            try {
                env.resolve();
            }
            catch (GarrefenException e) {
                println("WARNING: Library.getEnvironment: " + e.toString());
            }
            _environment = env;
        }
        return _environment;
    }

    // ------------------------------------------------------------
    //
    // Extension interface
    //
    // ------------------------------------------------------------

    public Object getOwner()
    {
        return _owner;
    }

    public void setOwner(Object owner)
    {
        _owner = owner;
    }

    public void listQueryableAttributes(List qattrs) {/* none */}

    public void listSummaryAttributes(List sattrs) {/* none */}

    public WSAttribute getAttributeValues(String attrName)
    {
        return null;
    }

    // ------------------------------------------------------------
    //
    // XML
    //
    // ------------------------------------------------------------

    public String getElementName()
    {
        return ELEMENT;
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_DISABLED, _disabled);
        b.append(">\n");

        int indent2 = indent + 2;
        XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
        if (_items != null) {
            for (int i = 0; i < _items.size(); i++) {
                Object item = _items.get(i);
                if (item instanceof ExNode)
                    ((ExNode)item).toXml(b, indent2);
                else
                    XmlObjectFactory.toXml(b, indent2, item);
            }
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * XPRESS definitions become ExNodes; every other element is built by
     * the XmlObjectFactory.
     */
    private void parseXml(Element e) throws GarrefenException
    {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _disabled = XmlUtil.getBooleanAttribute(e, ATT_DISABLED);
        _items = null;

        for (Element child = XmlUtil.getChildElement(e) ;
             child != null ;
             child = XmlUtil.getNextElement(child)) {

            String tag = child.getTagName();
            if (tag.equals(EL_COMMENTS)) {
                _comments = XmlUtil.getContent(child);
            }
            else if (tag.equals("defun") || tag.equals("defvar")) {
                addItem(ExParser.parse(child));
            }
            else {
                addItem(XmlObjectFactory.create(child));
            }
        }
    }
}
