package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * Class that handles Long objects.
 */
class XmlLong
    implements XmlObjectHandler
{
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Creates the handler for XML/Long conversions.
     */
    public XmlLong() {}
    
    //--------------------------------------------------------------------------
    //
    // XmlObjectHandler interface methods
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() { return "Long"; }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass() { return Long.class; }

    /**
     * Adds the Long to the specified buffer.
     * 
     * @param b The StringBuffer to add the element to.
     * @param indent The indent level.
     * @param objToPersist The object to persist.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist)
    {
        if (objToPersist != null) {
            XmlUtil.addStartTag(b, indent, "Long", false);
            // objToPersist must be a Long; an Integer or any other type makes the cast throw
            // ClassCastException.
            b.append(((Long)objToPersist).longValue());
            // Indent 0 keeps the end tag on the same line: <Long>7</Long>.
            XmlUtil.addEndTag(b, 0, "Long");
        }
    }

    /**
     * Creates and returns an Long object from the specified element.
     */
    public Object create(Element longElement)
        throws GarrefenException
    {
        String s = XmlUtil.getContent(longElement);
        // Expects the decimal text that toXml wrote from longValue.
        return new Long(Util.atol(s));
    }    
}
