/*
 * Holds two optional collections of sub-values, a list of object fields and a map of fields, and
 * converts them to and from XML. Parsing walks the element's child elements and picks each
 * collection by tag name. toXml writes each non-null collection inside a wrapper element with that
 * same tag, so the two methods must agree on the tag constants.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML serializable class that represents a set of *sub*values of some
 * other object type (whose name and type are not included in thie object.
 * subvalues, which may be shallow or deep values.
 *
 */
public final class ObjectSubValues extends AbstractXmlObject
{
///////////////////////////////////////////////////////////////////////////
//
//  Instance Data
//
///////////////////////////////////////////////////////////////////////////

    /** The sub-fields of the object (as key-value pairs) */
    private List _objectFields;

    /** A Map of ExNode names to sub-ExNode values (deep) */
    private Map _mapFields;

///////////////////////////////////////////////////////////////////////////
//
//  XML toD/fromXML and Constants
//
///////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "ObjectSubValues";
    /**
     * Wrapper tag names read by parseXml and written by toXml; changing one leaves earlier XML
     * unreadable for that collection.
     */
    public static final String ELEMENT_OBJECT_FIELDS = "ObjectFields";
    public static final String ELEMENT_MAP_FIELDS = "MapFields";

///////////////////////////////////////////////////////////////////////////
//
//  Construction
//
///////////////////////////////////////////////////////////////////////////

    public ObjectSubValues()
    {
    }

    /**
     * Any wrapper missing from the element leaves its field null.
     */
    public ObjectSubValues(Element element) throws GarrefenException
    {
        parseXml(element);
    }

///////////////////////////////////////////////////////////////////////////
//
//  Property APIs
//
///////////////////////////////////////////////////////////////////////////

    public List getObjectFields()
    {
        return _objectFields;
    }

    public void setObjectFields(List fields)
    {
        _objectFields = fields;
    }

    public Map getMapFields()
    {
        return _mapFields;
    }

    public void setMapFields(Map fields)
    {
        _mapFields = fields;
    }

///////////////////////////////////////////////////////////////////////////
//
//  toD/fromXML APIs
//
///////////////////////////////////////////////////////////////////////////

    private void parseXml(Element element) throws GarrefenException
    {
        // Only direct children are examined, and text or whitespace nodes are skipped. Unknown
        // tags are ignored, and if a tag appears twice the later one wins.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {

            if (!(n instanceof Element)) {
                continue;
            }

            Element child = (Element)n;
            String tag = child.getTagName();

            if (tag.equals(ELEMENT_OBJECT_FIELDS)) {
                // The cast throws ClassCastException if the wrapped content does not build a List;
                // likewise a Map below.
                _objectFields = (List)XmlObjectFactory.createWrappered(child);
            }
            else if (tag.equals(ELEMENT_MAP_FIELDS)) {
                _mapFields = (Map)XmlObjectFactory.createWrappered(child);
            }
        }
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        b.append(">\n");

        // A null collection is left out entirely, so parsing the output leaves that field null
        // again.
        if (_objectFields != null) {
            // Wrappers sit 2 deeper than this element and their contents 4 deeper; with indent 0,
            // the wrapper is at 2 and the values at 4.
            XmlUtil.addStartTag(b, indent + 2, ELEMENT_OBJECT_FIELDS, true);
            XmlObjectFactory.toXml(b, indent + 4, _objectFields);
            XmlUtil.addEndTag(b, indent + 2, ELEMENT_OBJECT_FIELDS);
        }

        if (_mapFields != null) {
            XmlUtil.addStartTag(b, indent + 2, ELEMENT_MAP_FIELDS, true);
            XmlObjectFactory.toXml(b, indent + 4, _mapFields);
            XmlUtil.addEndTag(b, indent + 2, ELEMENT_MAP_FIELDS);
        }

        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
