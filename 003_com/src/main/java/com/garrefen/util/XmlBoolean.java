/*
 * Maps Boolean values to a Boolean XML element and back. toXml writes the value between tags and
 * writes nothing for null, and create parses the element's text.
 */
package com.garrefen.util;

import org.w3c.dom.Element;

class XmlBoolean implements XmlObjectHandler {

    public XmlBoolean() { }

    public String getElementName() { return "Boolean"; }

    public Class getHandledClass() { return Boolean.class; }

    public void toXml( StringBuffer b, int indent, Object obj ) {
        if ( obj != null ) {
	        XmlUtil.addStartTag( b, indent, "Boolean", false );
            b.append( ((Boolean)obj).booleanValue() );
            XmlUtil.addEndTag( b, 0, "Boolean" );
        }
    }   //  toXml

    public Object create( Element e ) throws GarrefenException {
        String s = XmlUtil.getContent( e );
        // Any text other than "true", in any letter case, gives false.
        return Boolean.valueOf( s );
    }   //  create
}
