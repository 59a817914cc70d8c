/*
 * Stores a modification type string and a value, applies them to an attribute's current value in
 * process, and writes or reads itself as a Modification element. The element's type attribute
 * holds the type, and its single child element, if any, holds the value. Adding merges the value
 * into a list, deleting removes it, and isReplace is true for every other type, including null.
 * The value is built and emitted through XmlObjectFactory, so it must be something that factory
 * handles.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A single modification is composed of a type indicating the type of
 * modification, and the value to use with the modification. Any type other
 * than add or delete is treated as a replace.
 */
public class Modification extends AbstractXmlObject {

    public static final String code_id = "$Id: Modification.java,v 1.3 2009/03/06 20:03:17 kd229373 Exp $";

    //
    // Constants used in object.
    //

    public static final String REPLACE = "replace";

    public static final String ADD = "add";

    public static final String DELETE = "delete";

    //
    // Fields
    //

    String _type;

    Object _value;

    //
    // Constructors
    //

    public Modification() {

    }

    public Modification(String type, Object value) {
        _type = type;
        _value = value;
    }

    /**
     * Type and value stay null if the element has neither.
     */
    public Modification(Element e) throws GarrefenException {
        parseXml(e);
    }

    public void setType(String s) {
        _type = s;
    }

    public void setValue(Object o) {
        _value = o;
    }

    // /////////////////////////////////////////////////////////////////////////
    // 
    // State access
    //
    // ////////////////////////////////////////////////////////////////////////

    public String getElementName() {
        return ELEMENT;
    }

    public String getType() {
        return _type;
    }

    public Object getValue() {
        return _value;
    }

    public boolean isAdd() {
        return ADD.equals(_type);
    }

    public boolean isDelete() {
        return DELETE.equals(_type);
    }

    /**
     * True for null or any unrecognised type, such as "replace" or "set".
     */
    public boolean isReplace() {
        return !isAdd() && !isDelete();
    }

    /**
     * When current is already a List, add and delete change that same list in place and return it;
     * otherwise a new value may be returned.
     */
    public Object process(Object current) {

        Object newValue = current;

        if (isAdd()) {
            // A null value adds nothing, so current is returned as is.
            if (_value != null) {
                List curlist = null;

                if (current instanceof List) {
                    curlist = (List) current;
                } else {
                    curlist = new ArrayList();
                    if (current != null) {
                        curlist.add(current);
                    }
                    newValue = curlist;
                }

                if (_value instanceof List) {
                    curlist.addAll((List) _value);
                } else {
                    curlist.add(_value);
                }
            }
        } else if (isDelete()) {
            if (current instanceof List) {
                List curlist = (List) current;

                if (_value instanceof List) {
                    curlist.removeAll((List) _value);
                } else {
                    curlist.remove(_value);
                }

                // A list emptied by the delete becomes null, e.g. [x] minus "x" returns null.
                if (curlist.size() == 0) {
                    newValue = null;
                }
            } else {
                // A non-list current is cleared when it equals the value or is contained in a list
                // value: current "x" with value ["x","y"] gives null.
                if ((current != null) && ((_value instanceof List) && (((List) _value).contains(current)) || current.equals(_value))) {
                    newValue = null;
                }
            }
        }

        return newValue;
    }

    // /////////////////////////////////////////////////////////////////////////
    // 
    // XML I/O methods
    //
    // ////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "Modification";

    private static final String ATT_TYPE = "type";

    public void toXml(StringBuffer b, int indent) {

        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_TYPE, _type);
        // A null value is written as a self-closing element carrying only the type attribute.
        if (_value == null) {
            b.append("/>\n");
        } else {
            b.append(">\n");
            XmlObjectFactory.toXml(b, indent + 2, _value);
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    public void parseXml(Element e) throws GarrefenException {
        _type = XmlUtil.getAttribute(e, ATT_TYPE);
        Element child = XmlUtil.getChildElement(e);
        // With no child element, any value already set is kept.
        if (child != null) {
            _value = XmlObjectFactory.create(child);
        }
    }

}
