/*
 * Hands out shared StAX reader and writer factories keyed by the Type enum, plus thin helpers that
 * open readers or writers over a Reader, Writer or DOM Element. Each factory map is built lazily
 * on the first call to its getter, under the class lock. After that, the same factory instance is
 * returned for a given type. JSON maps to the BadgerFish factories and XML to the Zephyr ones.
 * FASTINFO has no entry in either map, so asking for it throws.
 */
package com.sun.idm.xml;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.xml.stream.ZephyrParserFactory;
import com.sun.xml.stream.ZephyrWriterFactory;

import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.codehaus.jettison.badgerfish.BadgerFishXMLInputFactory;
import org.codehaus.jettison.badgerfish.BadgerFishXMLOutputFactory;
import org.w3c.dom.Element;

public final class XMLStreamFactory {
    public static final String code_id = "$Id: XMLStreamFactory.java,v 1.5 2008/11/05 21:58:38 builder Exp $";
    private static final Trace TRACE = TraceManager.getTrace(XMLStreamFactory.class.getName());

    /**
     * Prefix of the UnsupportedOperationException message, with the requested type appended, e.g.
     * "Type not found: FASTINFO".
     */
    private static final String ERROR_TYPE = "Type not found: ";
    
    public enum Type {
        JSON,
        XML,
        FASTINFO
    }

    /**
     * These maps stay null until first use. Each is built, read and filled only inside its own
     * synchronized getter: xifMap in getInputFactory and xofMap in getOutputFactory.
     */
    private static Map<Type, XMLInputFactory> xifMap;
    private static Map<Type, XMLOutputFactory> xofMap;

    /**
     * Static synchronization stops two first callers from both building the map. Every later
     * caller gets the same stored factory, so any property set on it is seen by all callers.
     */
    public static synchronized XMLOutputFactory getOutputFactory(Type type) {
        final String METHOD = "getOutputFactory";
        TRACE.entry3(METHOD);
        if (xofMap == null) {
            xofMap = new HashMap<Type, XMLOutputFactory>();
            xofMap.put(Type.JSON, new BadgerFishXMLOutputFactory());
            xofMap.put(Type.XML, new ZephyrWriterFactory());
        }
        XMLOutputFactory ret = xofMap.get(type);
        // A null type also ends up here, because HashMap.get(null) finds no entry, and the message
        // becomes "Type not found: null".
        if (ret == null) {
            String MSG = ERROR_TYPE + type;
            RuntimeException rte = new UnsupportedOperationException(MSG);
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        // The class-name lookup and info message run only when TRACE.level3 reports true;
        // otherwise they are skipped.
        if (TRACE.level3(METHOD)) {
            String name = ret.getClass().getName();
            TRACE.info(METHOD, "Factory created: {0}", name);
        }
        TRACE.exit3(METHOD, ret);
        return ret;
    }
    
    public static synchronized XMLInputFactory getInputFactory(Type type) {
        final String METHOD = "getInputFactory";
        TRACE.entry3(METHOD);
        if (xifMap == null) {
            xifMap = new HashMap<Type, XMLInputFactory>();
            xifMap.put(Type.JSON, new BadgerFishXMLInputFactory());
            xifMap.put(Type.XML, new ZephyrParserFactory());
        }
        XMLInputFactory ret = xifMap.get(type);
        if (ret == null) {
            String MSG = ERROR_TYPE + type;
            RuntimeException rte = new UnsupportedOperationException(MSG);
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        if (TRACE.level3(METHOD)) {
            String name = ret.getClass().getName();
            TRACE.info(METHOD, "Factory created: {0}", name);
        }
        TRACE.exit3(METHOD, ret);
        return ret;
    }

    /**
     * This method is not synchronized itself. Only the factory lookup runs under the lock; the
     * reader is created outside it.
     */
    public static XMLStreamReader getStreamReader(Type type, Reader rdr) throws XMLStreamException {
        return getInputFactory(type).createXMLStreamReader(rdr);
    }

    public static XMLStreamWriter getStreamWriter(Type type, Writer wrt) throws XMLStreamException {
        return getOutputFactory(type).createXMLStreamWriter(wrt);
    }

    /**
     * The XML and JSON shortcuts fix the type, so they never reach the FASTINFO error.
     */
    public static XMLStreamReader getXMLStreamReader(Reader rdr) throws XMLStreamException {
        return getStreamReader(Type.XML, rdr);
    }

    public static XMLStreamWriter getXMLStreamWriter(Writer wrt) throws XMLStreamException {
        return getStreamWriter(Type.XML, wrt);
    }

    public static XMLStreamReader getJSONStreamReader(Reader rdr) throws XMLStreamException {
        return getStreamReader(Type.JSON, rdr);
    }

    public static XMLStreamWriter getJSONStreamWriter(Writer wrt) throws XMLStreamException {
        return getStreamWriter(Type.JSON, wrt);
    }

    /**
     * Skips the factory maps and wraps the DOM element directly, which is why it declares no
     * XMLStreamException.
     */
    public static XMLStreamReader getDOMStreamReader(Element element) {
        return new DOM2XMLStreamReader(element);
    }
}
