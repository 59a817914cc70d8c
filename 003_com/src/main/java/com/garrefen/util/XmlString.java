package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * A handler to read and write strings.
 */
class XmlString implements XmlObjectHandler {

    /** Default constructor. */
    public XmlString() {
    }


    public String getElementName() {
        return "String";
    }

    public Class getHandledClass() {
        return String.class;
    }

    public void toXml(StringBuffer b, int indent, Object obj) {
        // A null object writes nothing, so no element is produced for it.
        if (obj != null) {
            XmlUtil.addStartTag(b, indent, "String", false);
            XmlUtil.addContent(b, (String) obj);
            XmlUtil.addEndTag(b, 0, "String");
        }
    }

    public Object create(Element e) throws GarrefenException {
        // Note the inconsistency between the create and toXml methods.
        // null String Objects are not consistently handled. When toXml
        // encounters a String object of null value, it ignores it. But
        // create gets an Element of 0 length for a null String.
        String obj = XmlUtil.getContent(e);
        // An element with no content yields the empty string, never null.
        if (obj == null) {
            obj = "";
        }
        return obj;
    }
}
