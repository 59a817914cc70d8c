/*
 * Keeps one payload object inside an element named by getElementName(). Parsing passes the element
 * to XmlObjectFactory.createWrappered, which builds the payload from the first child element only.
 * Serializing writes the start tag, then the payload via XmlObjectFactory.toXml indented two more
 * spaces, then the end tag.
 */
package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * Convenience class to implement wrappers around Java objects.
 */
public abstract class XmlObjectWrapper extends AbstractXmlObject {

    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    public XmlObjectWrapper()
    {
    }

    public XmlObjectWrapper( Element element ) throws GarrefenException
    {
        // setPayload runs inside this constructor, before any subclass field initializers, so a
        // subclass field initialized in its declaration would replace the parsed payload.
        parseXml( element );
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XmlObject Interface
    //
    //////////////////////////////////////////////////////////////////////

    protected abstract Object getPayload();

    protected abstract void setPayload( Object o );

    private void parseXml( Element element ) throws GarrefenException
    {
	Object payload = null;
	payload = XmlObjectFactory.createWrappered( element );
	setPayload( payload );
    }

    public final void toXml( StringBuffer b, int indent )
    {
	XmlUtil.addOpenStartTag( b, indent, getElementName() );
	b.append( ">\n" );
        Object payload = getPayload();
        // A null payload writes an empty element, which parses back to a null payload.
        if ( payload != null )
	    XmlObjectFactory.toXml( b, indent+2, payload );
 	XmlUtil.addEndTag( b, indent, getElementName() );
    }
}
