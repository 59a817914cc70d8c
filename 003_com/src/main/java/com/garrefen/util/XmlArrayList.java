package com.garrefen.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Knows how to serialize and deserialize an ArrayList to XML: a List
 * element with one child element per entry, in order.
 */
class XmlArrayList
    implements XmlObjectHandler
{
    public XmlArrayList() {}

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() {
        return ELEMENT_LIST;
    }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass() {
        return ArrayList.class;
    }

    /**
     * Adds the list to the specified buffer; a null entry is written as a
     * null element so positions are kept.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist) {
        if (objToPersist != null) {
            List list = (List)objToPersist;
            XmlUtil.addStartTag(b, indent, getElementName(), true);
            for (int i = 0; i < list.size(); i++)
                XmlObjectFactory.toXml(b, indent + 2, list.get(i));
            XmlUtil.addEndTag(b, indent, getElementName());
        }
    }

    /**
     * Creates and returns an ArrayList from the specified element.
     */
    public Object create(Element listEl)
        throws GarrefenException
    {
        ArrayList list = new ArrayList();
        for (Node n = listEl.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add(XmlObjectFactory.create((Element)n));
        }
        return list;
    }
}
