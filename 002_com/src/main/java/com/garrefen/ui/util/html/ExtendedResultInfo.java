/*
 * Holds the attributes of an ExtendedResultInfo XML element as a name-to-value map. The map is
 * filled from a DOM element on construction, and toXml writes the element back with those same
 * attributes. Child nodes and text of the element are not read.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The &lt;ExtendedResultInfo&gt; element a task result may carry about its
 * extended results. Its attributes are kept as they were read and written
 * back unchanged.
 */
public class ExtendedResultInfo extends AbstractXmlObject
{
    public static final String ELEMENT = "ExtendedResultInfo";

    /**
     * A LinkedHashMap keeps insertion order, so toXml writes the attributes in the order the DOM
     * listed them.
     */
    Map _attributes = new LinkedHashMap();

    public ExtendedResultInfo()
    {
    }

    public ExtendedResultInfo(Element e)
    {
        NamedNodeMap atts = e.getAttributes();
        // The null check lets a node without an attribute map yield an empty map.
        for (int i = 0; atts != null && i < atts.getLength(); i++) {
            Node n = atts.item(i);
            _attributes.put(n.getNodeName(), n.getNodeValue());
        }
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        for (Iterator it = _attributes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            XmlUtil.addAttribute(b, (String)e.getKey(), (String)e.getValue());
        }
        XmlUtil.closeStartTagAndEndElement(b);
    }
}
