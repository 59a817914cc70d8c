/*
 * Holds a name paired with an arbitrary object value, compares and hashes on both parts, and
 * converts to and from XML. toXml writes an element whose name attribute carries the name and
 * whose nested element is the value as encoded by XmlObjectFactory. parseXml reads that attribute
 * back and rebuilds the value from the child element, and the Element constructor delegates to it.
 */
package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * This class is a primitive representation of N/V pairs, with some XML support added.
 */
public class NamedValue extends AbstractXmlObject
{
    public static final String code_id = "$Id: NamedValue.java,v 1.5 2008/11/05 21:58:58 devuser Exp $";

    private String _name;
    private Object _value;
    
    public static final String ELEMENT = "NamedValue";
    private static final String ATT_NAME = "name";

    /**
     * Both fields stay null until the setters are called.
     */
    public NamedValue()
    {
        // do nothing, all params must be set with setters.
    }

    public NamedValue(String name, Object value)
    {
        super();
        this._name = name;
        this._value = value;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        this._name = name;
    }

    public Object getValue()
    {
        return _value;
    }

    public void setValue(Object value)
    {
        this._value = value;
    }

    /**
     * XORs the name and value hashes and skips null parts, so objects that equals treats as equal
     * hash alike; a pair with both parts null hashes to 0.
     */
    public int hashCode()
    {
        int rv = 0;
        if (_name != null)
        {
            rv ^= _name.hashCode();
        }
        if (_value != null)
        {
            rv ^= _value.hashCode();
        }
        return rv;
    }
    
    /**
     * Null-tolerant comparison: two nulls are equal, exactly one null is not, otherwise the first
     * object's equals decides.
     */
    private static boolean equals(Object o1, Object o2) 
    {
        if (o1 == null)
        {
            return (o2 == null);
        }

        if (o2 == null)
        {
            return false;
        }

        // both not null
        return o1.equals(o2);
    }

    /**
     * Only another NamedValue can match, and both its name and its value must match.
     */
    public boolean equals(Object o)
    {
        if (o instanceof NamedValue)
        {
            NamedValue other = (NamedValue) o;
            return (equals(this._name, other._name) &&
                    equals(this._value, other._value));
        }
        else
        {
            return false;
        }
    }

    public String toString()
    {
        return "( " + _name + ", " + _value + " )";
    }

    /*------------------
     * XML encoding, etc
     * -----------------*/

    public NamedValue(Element e) throws GarrefenException
    {
        super();
        this.parseXml(e);
    }

    /* (non-Javadoc)
     * @see com.garrefen.util.XmlObject#getElementName()
     */
    public String getElementName()
    {
        return ELEMENT;
    }

    /* (non-Javadoc)
     * @see com.garrefen.util.XmlObject#toXml(java.lang.StringBuffer, int)
     */
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent,  ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.closeStartTag(b);
        
        // now do value
        XmlObjectFactory.toXml(b, indent + 2, _value);
        
        XmlUtil.addEndTag(b, indent, ELEMENT);

        
    }
    
    /* (non-Javadoc)
     * @see com.garrefen.util.XmlObject#parseXml(org.w3c.dom.Element)
     */
    public void parseXml(Element e) throws GarrefenException
    {
        // A null element leaves both fields unchanged.
        if (e != null)
        {
            _name = XmlUtil.getAttribute(e, ATT_NAME);

            Element child = XmlUtil.getChildElement(e);
            // Without a child element the value keeps its prior contents, which is null when
            // called from the Element constructor.
            if (child != null)
            {
                _value = XmlObjectFactory.create(child);
            }
        }
    }

}
