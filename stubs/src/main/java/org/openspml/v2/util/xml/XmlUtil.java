/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

/** XML helpers. */
public class XmlUtil {

    /**
     * The XML text of a node, with the namespace declarations in scope at the node written on
     * it, so that the text can be parsed on its own.
     */
    public static String serializeNode(Node node) {
        try {
            Node copy = node.cloneNode(true);
            if (copy instanceof Element) {
                Element e = (Element) copy;
                for (Node p = node.getParentNode(); p instanceof Element; p = p.getParentNode()) {
                    NamedNodeMap attrs = p.getAttributes();
                    for (int i = 0; i < attrs.getLength(); i++) {
                        Node a = attrs.item(i);
                        String n = a.getNodeName();
                        if ((n.equals("xmlns") || n.startsWith("xmlns:")) && !e.hasAttribute(n)) {
                            e.setAttribute(n, a.getNodeValue());
                        }
                    }
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(copy), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '&': b.append("&amp;"); break;
            case '"': b.append("&quot;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }
}
