/*
 * A (type, name) pair of strings with value equality and an XML form that stores both as
 * attributes of a single empty element. Fields are set once, either from the constructor arguments
 * or from the parsed attributes, and have no setters. Equality compares both strings, while the
 * hash uses the name alone.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * An XML serializable class that represents the (type, name) tuple of
 * an object.  This is usefule for encoding/decoding missing Locations in
 * the debugger context.
 *
 */
public class ObjectTypeAndName extends AbstractXmlObject
{
    public static final String code_id = "$Id: ObjectTypeAndName.java,v 1.5 2008/11/05 21:57:59 devuser Exp $";

///////////////////////////////////////////////////////////////////////////
//
//  Instance Data
//
///////////////////////////////////////////////////////////////////////////

    /** The type of the object (if applicable) */
    private String _objectType;

    /** The name of the object */
    private String _objectName;

///////////////////////////////////////////////////////////////////////////
//
//  XML toD/fromXML and Constants
//
///////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "ObjectTypeAndName";
    /**
     * Attribute names shared by parseXml and toXml.
     */
    private static final String ATT_OBJECT_TYPE = "objectType";
    private static final String ATT_OBJECT_NAME = "objectName";

///////////////////////////////////////////////////////////////////////////
//
//  Construction
//
///////////////////////////////////////////////////////////////////////////

    public ObjectTypeAndName(Element element) throws GarrefenException
    {
        parseXml(element);
    }

    /**
     * Both values should be non-null if the object is compared or hashed, since equals and
     * hashCode call methods on them.
     */
    public ObjectTypeAndName(String objectType, String objectName)
    {
        _objectType = objectType;
        _objectName = objectName;
    }

///////////////////////////////////////////////////////////////////////////
//
//  Property APIs
//
///////////////////////////////////////////////////////////////////////////

    public String getObjectType()
    {
        return _objectType;
    }

    public String getObjectName()
    {
        return _objectName;
    }

    public String toString()
    {
        // For type "Rule" and name "X" this gives "( Rule, X )".
        return ("( " + _objectType + ", " + _objectName + " )");
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ObjectTypeAndName))
            return false;

        ObjectTypeAndName other = (ObjectTypeAndName)o;

        // Type is checked before name, so a null _objectType throws here even when the names
        // differ.
        if (!_objectType.equals(other._objectType)) {
            return false;
        }

        if (!_objectName.equals(other._objectName)) {
            return false;
        }

        return true;
    }

    /**
     * Only the name is hashed, which stays consistent with equals because equal objects share a
     * name. For example ("Rule", "X") and ("Library", "X") hash alike but are not equal.
     */
    public int hashCode()
    {
        return _objectName.hashCode();
    }

///////////////////////////////////////////////////////////////////////////
//
//  toD/fromXML APIs
//
///////////////////////////////////////////////////////////////////////////

    private void parseXml(Element element) throws GarrefenException
    {
        // Both values come from attributes only; child content of the element is not read.
        _objectType = XmlUtil.getAttribute(element, ATT_OBJECT_TYPE);
        _objectName = XmlUtil.getAttribute(element, ATT_OBJECT_NAME);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_OBJECT_TYPE, getObjectType());
        XmlUtil.addAttribute(b, ATT_OBJECT_NAME, getObjectName());
        // The start tag is closed and the end tag follows at once, so the element has no children.
        b.append(">\n");
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
