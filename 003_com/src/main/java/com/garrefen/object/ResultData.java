/*
 * Holds one named value and maps it to and from a ResultData XML element. toXml writes a String
 * value as a value attribute and any other non-null value as a nested child produced by
 * XmlObjectFactory. parseXml reads the attribute first and lets a child element, when present,
 * replace it.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Represents a named result value that can be written to and
 * read from XML.
 */
public class ResultData extends AbstractXmlObject {

    /** SCCS id */
    static public final String code_id = "$Id: ResultData.java,v 1.3 2009/03/06 20:03:17 devuser Exp $";

    //////////////////////////////////////////////////////////////////////

    public final static String ELEMENT   = "ResultData"; 
    public final static String ITEM_TYPE = ELEMENT;

    private final static String ATT_NAME  = "name";
    private final static String ATT_VALUE = "value";

    //////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////

    String _name;
    /**
     * After parsing, this is the attribute String or whatever XmlObjectFactory.create returned for
     * the child.
     */
    Object _value;

    public ResultData() {
    }

    public ResultData(Element e) throws GarrefenException {
        parseXml(e);
    }

    public void setName(String s) {
        _name = s;
    }

    public void setValue(Object o) {
        _value = o;
    }

    public String     getElementName() { return ELEMENT; }
    public String     getName()        { return _name;   }
    public Object     getValue()       { return _value;  }

    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        // A null value writes an element carrying only its name attribute.
        if (_value == null) {
            XmlUtil.closeStartTagAndEndElement(b);
        } else if (_value instanceof String) {
            XmlUtil.addAttribute(b, ATT_VALUE, _value);
            XmlUtil.closeStartTagAndEndElement(b);
        } else {
            // Non-String values cannot go in an attribute, so the tag is closed and the value is
            // written as a child two spaces deeper.
            XmlUtil.closeStartTag(b);
            XmlObjectFactory.toXml(b, indent+2, _value);
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    public void parseXml(Element e) throws GarrefenException {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        // When an element has both a value attribute and a child, the child wins because it is
        // assigned second.
        _value = XmlUtil.getAttribute(e, ATT_VALUE);
        Element child = XmlUtil.getChildElement(e);
        if (child != null) {
            _value = XmlObjectFactory.create(child);
        }
    }    
}
