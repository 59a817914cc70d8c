/*
 * Describes a value as one empty XML element whose attributes carry an object ID, a simple string
 * value, a ValueType, a list length and a generic object name. toXml writes that element, and the
 * Element constructor reads it back through parseXml, so the two must use the same attribute
 * names.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

public final class ValueReference extends AbstractXmlObject
{
    private String _objectID;

    private String _simpleValue;

    private ValueType _valueType;

    /**
     * -1 stands for no list length; parseXml falls back to it when the attribute is absent.
     */
    private int _listLength = -1;

    private String _genericObjectName;

    public static final String ELEMENT = "ValueReference";

    private static final String ATT_OBJECT_ID = "objectID";

    private static final String ATT_LIST_LENGTH = "listLength";

    private static final String ATT_SIMPLE_VALUE = "simpleValue";

    private static final String ATT_VALUE_TYPE = "valueType";

    private static final String ATT_GENERIC_OBJECT_NAME = "genericObjectName";

    public ValueReference()
    {
        /* The default constructor. */
    }

    public ValueReference(Element element) throws GarrefenException
    {
        parseXml(element);
    }

    public String getObjectID()
    {
        return _objectID;
    }

    public void setObjectID(String objectID)
    {
        _objectID = objectID;
    }

    public ValueType getValueType()
    {
        return _valueType;
    }

    public void setValueType(ValueType valueType)
    {
        _valueType = valueType;
    }

    public String getSimpleValue()
    {
        return _simpleValue;
    }

    public void setSimpleValue(String s)
    {
        _simpleValue = s;
    }

    public int getListLength()
    {
        return _listLength;
    }

    public void setListLength(int len)
    {
        _listLength = len;
    }

    public String getGenericObjectName()
    {
        return _genericObjectName;
    }

    public void setGenericObjectName(String name)
    {
        _genericObjectName = name;
    }

    private void parseXml(Element element) throws GarrefenException
    {
        _objectID = XmlUtil.getAttribute(element, ATT_OBJECT_ID);
        _simpleValue = XmlUtil.getAttribute(element, ATT_SIMPLE_VALUE);
        String valueTypeString = 
            XmlUtil.getAttribute(element, ATT_VALUE_TYPE);
        if (valueTypeString != null)
        {
            // Read from canonical form, e.g. "java.util.List[][]" becomes class name
            // java.util.List with two dimensions; stays null when the attribute is missing.
            _valueType = ValueType.fromCanonicalClassName(valueTypeString);
        }
        _listLength = XmlUtil.getIntAttribute(element, ATT_LIST_LENGTH, -1);
        _genericObjectName =
            XmlUtil.getAttribute(element, ATT_GENERIC_OBJECT_NAME);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_OBJECT_ID, _objectID);
        XmlUtil.addAttribute(b, ATT_SIMPLE_VALUE, _simpleValue);
        // Written in the same canonical form, e.g. java.util.List with two dimensions gives
        // "java.util.List[][]"; the attribute is omitted when no type is set.
        if (_valueType != null)
        {
            XmlUtil.addAttribute(b, ATT_VALUE_TYPE, 
                                 _valueType.getCanonicalClassName());
        }
        // The list length is always written, -1 included, so a round trip keeps it.
        XmlUtil.addAttribute(b, ATT_LIST_LENGTH, _listLength);
        XmlUtil.addAttribute(b, ATT_GENERIC_OBJECT_NAME, _genericObjectName);
        // There are no child elements, so the start tag is closed as an empty element.
        b.append("/>\n");
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
