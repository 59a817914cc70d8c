/*
 * Converts XMLStreamObject instances to and from XML text, and fills one from a DOM Element. It
 * pairs the object's own stream methods with XML-type readers and writers from XMLStreamFactory.
 */
package com.sun.idm.xml;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;

public class XMLStreamUtils {
    public static final String code_id = "$Id: XMLStreamUtils.java,v 1.3 2008/11/05 21:58:38 builder Exp $";
    private static final Trace TRACE = TraceManager.getTrace(XMLStreamUtils.class.getName());

    /**
     * Returns null instead of throwing when writing fails. The XMLStreamException is only recorded
     * through TRACE.caught1, so callers must check the result for null.
     */
    public static String toXMLString(XMLStreamObject object) {
        assert object != null;
        final String METHOD = "toXMLString";
        TRACE.entry1(METHOD);
        String ret = null;
        try {
            StringWriter wrt = new StringWriter();
            object.toXMLStream(XMLStreamFactory.getXMLStreamWriter(wrt));
            ret = wrt.toString();
        } catch (XMLStreamException e) {
            TRACE.caught1(METHOD, e);
        }
        TRACE.exit1(METHOD, ret);
        return ret;
    }
    
    /**
     * Fills the given instance in place and returns that same object so calls can be chained. Read
     * errors propagate to the caller.
     */
    public static XMLStreamObject fromXMLString(XMLStreamObject instance, String xml) throws XMLStreamException {
        assert instance != null;
        final String METHOD = "fromXMLString";
        TRACE.entry1(METHOD);
        StringReader rdr = new StringReader(xml);
        instance.fromXMLStream(XMLStreamFactory.getXMLStreamReader(rdr));
        TRACE.exit1(METHOD, instance);
        return instance;
    }
    
    /**
     * Works like fromXMLString but reads from a DOM Element through
     * XMLStreamFactory.getDOMStreamReader, with no tracing and no null assert.
     */
    public static XMLStreamObject dom2XMLStreamObject(XMLStreamObject instance, Element element) throws XMLStreamException {
        instance.fromXMLStream(XMLStreamFactory.getDOMStreamReader(element));
        return instance;
    }
}
