package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * Handles null objects in XML, so that null values can be
 * persisted as a &lt;null/&gt; element.
 */
class XmlNull
    implements XmlObjectHandler
{
    //--------------------------------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------------------------------

    /**
     * Creates the handler for XML/null conversions.
     */
    public XmlNull() {}
    
    //--------------------------------------------------------------------------
    //
    // XmlObjectHandler interface methods
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() { return "null"; }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass()
    {
        return Object.class;
    }

    /**
     * This method give you access to XmlNull without having to use
     * an XmlObjectFactory. Since there is no processing required, this
     * is just a simple matter of creating the XML document.
     * 
     * @param b The StringBuffer to add the null element to.
     * @param indent The indent level to use.
     */
    public static void toXml(StringBuffer b, int indent) {
        // Add the <null/> element
        XmlUtil.addOpenStartTag(b, indent, "null");
        // Together these two calls produce the empty element <null/>, with no separate end tag.
        XmlUtil.closeStartTagAndEndElement(b);
    }

    /**
     * Adds the null element to the specified buffer.
     * 
     * @param b The StringBuffer to add the null element to.
     * @param indent The indent level to use.
     * @param objToPersist A null object.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist) {
        // objToPersist is ignored: whatever is passed in, a <null/> element is written.
        XmlNull.toXml(b, indent);
    }

    /**
     * Returns null.
     */
    public Object create(Element nullElement) throws GarrefenException {
        // Just return null.
        return null;
    }    
}
