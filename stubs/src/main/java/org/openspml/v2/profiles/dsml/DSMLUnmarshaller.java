/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.util.xml.ObjectFactory;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.UnknownSpml2TypeException;
import org.openspml.v2.util.xml.XmlUtil;
import org.w3c.dom.Node;

/** Reads DSML elements (a dsml:filter, an attribute...) from a DOM node. */
public class DSMLUnmarshaller {

    public DSMLUnmarshaller() {
        ObjectFactory.getInstance().register(new DSMLProfileRegistrar());
    }

    public Marshallable unmarshall(Node node) throws UnknownSpml2TypeException {
        // The node may come from a document read without namespaces: read its text again.
        return new ReflectiveDOMXMLUnmarshaller().unmarshall(XmlUtil.serializeNode(node));
    }
}
