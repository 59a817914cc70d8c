package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * Class that handles Integer objects.
 */
class XmlInteger
    implements XmlObjectHandler
{
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Creates the handler for XML/Integer conversions.
     */
    public XmlInteger() {}

    //--------------------------------------------------------------------------
    //
    // XmlObjectHandler interface methods
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() { return "Integer"; }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass() { return Integer.class; }

    /**
     * Adds the Integer to the specified buffer.
     * 
     * @param b The StringBuffer to add the element to.
     * @param indent The indent level.
     * @param objToPersist The object to persist.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist)
    {
        if (objToPersist != null) {
            XmlUtil.addStartTag(b, indent, "Integer", false);
            // objToPersist must be an Integer; any other type makes the cast throw
            // ClassCastException.
            b.append(((Integer)objToPersist).intValue());
            // Indent 0 keeps the end tag on the same line: <Integer>42</Integer>.
            XmlUtil.addEndTag(b, 0, "Integer");
        }
    }

    /**
     * Creates and returns an Integer object from the specified element.
     */
    public Object create(Element intElement)
        throws GarrefenException
    {
        String s = XmlUtil.getContent(intElement);
        // Expects the decimal text that toXml wrote from intValue.
        return new Integer(Util.atoi(s));
    }    
}
