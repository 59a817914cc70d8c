/*
 * Implements a StAX output factory whose one working method wraps a caller's Writer in a new
 * XMLStreamWriterImpl. All of its other methods throw UnsupportedOperationException: the event
 * writers, the OutputStream and Result targets, the encoding variants and property access.
 */
package com.sun.idm.xml;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

class XMLOutputFactoryImpl extends XMLOutputFactory {
    public static final String code_id = "$Id: XMLOutputFactoryImpl.java,v 1.3 2008/11/05 21:58:38 builder Exp $";
    /**
     * Trace output is keyed by XMLStreamFactory's class name, the same name that
     * XMLStreamWriterImpl uses.
     */
    private static final Trace TRACE = TraceManager.getTrace(XMLStreamFactory.class.getName());
    
    /**
     * Each call returns a fresh writer that is not shared with any other caller. The null check is
     * an assert, so it runs only when assertions are enabled; otherwise a null Writer reaches
     * XMLStreamWriterImpl, which has only an assert as well.
     */
    public XMLStreamWriter createXMLStreamWriter(Writer writer) throws XMLStreamException {
    	final String METHOD = "createXMLStreamWriter";
        TRACE.entry1(METHOD);
    	assert writer != null;
        XMLStreamWriter ret = new XMLStreamWriterImpl(writer);
        TRACE.exit1(METHOD, ret);
        return ret;
    }
    
    /**
     * These variants fail with an unchecked exception, not XMLStreamException, so a caller that
     * catches only XMLStreamException will not handle them.
     */
    public XMLEventWriter createXMLEventWriter(Result result) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }

    public XMLEventWriter createXMLEventWriter(OutputStream outputStream) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }

    public XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }

    public XMLEventWriter createXMLEventWriter(OutputStream outputStream, String encoding) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }
    
    public XMLStreamWriter createXMLStreamWriter(OutputStream outputStream) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }

    public XMLStreamWriter createXMLStreamWriter(Result result) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }

    public XMLStreamWriter createXMLStreamWriter(OutputStream outputStream, String encoding) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Property access is unsupported as well, so even isPropertySupported throws instead of
     * returning false.
     */
    public Object getProperty(String name) throws IllegalArgumentException {
        throw new UnsupportedOperationException();
    }

    public boolean isPropertySupported(String name) {
        throw new UnsupportedOperationException();
    }

    public void setProperty(String name, Object value) throws IllegalArgumentException {
        throw new UnsupportedOperationException();
    }
}
