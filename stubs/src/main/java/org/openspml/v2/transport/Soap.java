/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.transport;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.UnknownSpml2TypeException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** SOAP 1.1 envelopes around SPML messages. */
public class Soap {

    public static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /** An envelope whose body holds the XML. */
    public static String wrap(String bodyXml) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<soap:Envelope xmlns:soap=\"" + NS_SOAP + "\">\n<soap:Body>\n"
            + bodyXml
            + "</soap:Body>\n</soap:Envelope>\n";
    }

    /**
     * The SPML object in the body of an envelope (a fault is thrown with its text); a message
     * that is not SOAP is read whole.
     */
    public static Marshallable unwrap(InputStream in) throws UnknownSpml2TypeException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            root = f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new UnknownSpml2TypeException("Cannot parse the message: " + e.getMessage(), e);
        }
        Element e = root;
        if (NS_SOAP.equals(root.getNamespaceURI())) {
            e = null;
            for (Node n = root.getFirstChild(); n != null && e == null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(n.getLocalName())) {
                    for (Node c = n.getFirstChild(); c != null && e == null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            e = (Element) c;
                        }
                    }
                }
            }
            if (e == null) {
                throw new UnknownSpml2TypeException("The SOAP body is empty.");
            }
            if (NS_SOAP.equals(e.getNamespaceURI()) && "Fault".equals(e.getLocalName())) {
                throw new UnknownSpml2TypeException(e.getElementsByTagName("faultstring").item(0).getTextContent());
            }
        }
        return new ReflectiveDOMXMLUnmarshaller().unmarshall(e);
    }
}
