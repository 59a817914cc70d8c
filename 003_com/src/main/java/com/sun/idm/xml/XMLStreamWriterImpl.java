/*
 * Writes XML text straight to a caller-supplied Writer, keeping open elements on a stack so
 * writeEndElement knows which name to close. The open flag marks a start tag whose '>' has not
 * been written yet. writeStartElement, writeCharacters and writeEndElement each write that '>'
 * before going on, which is what lets writeAttribute add to the pending tag. Text and attribute
 * values go through escape, which replaces markup characters and drops the ones validXmlChar
 * rejects. Each IOException from the Writer is rethrown wrapped in an XMLStreamException.
 */
package com.sun.idm.xml;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Basic XML stream writer. Does not support namespaces, prolog changes,
 * CData, DOCTYPE, or anything else fancy.
 */
public class XMLStreamWriterImpl implements XMLStreamWriter {
    public static final String code_id = "$Id: XMLStreamWriterImpl.java,v 1.3 2008/11/05 21:58:38 builder Exp $";
    private static final Trace TRACE = TraceManager.getTrace(XMLStreamFactory.class.getName());
	 
    /**
     * True from writeStartElement until the next call that closes the start tag. While it is true,
     * output is still inside the "<name" tag, so attributes may follow.
     */
    private boolean open;
    /**
     * Nothing is buffered here: every call appends directly, so output reaches the Writer in the
     * order the calls are made.
     */
    private final Writer wrt; 
    /**
     * Names of elements that were started but not yet ended, innermost on top. An unmatched
     * writeEndElement makes java.util.Stack throw EmptyStackException, not XMLStreamException.
     */
    private final Stack<String> elements;
    
    public XMLStreamWriterImpl(Writer wrt) {
        assert wrt != null;
        this.wrt = wrt;
        elements = new Stack<String>();
    }
    
    /**
     * Closes the underlying Writer without checking that every started element was ended.
     */
    public void close() throws XMLStreamException {
        try {
            wrt.close();
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    public void flush() throws XMLStreamException {
        try {
            wrt.flush();
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    public void writeStartDocument() throws XMLStreamException {
        writeStartDocument("1.0");
    }

    public void writeStartDocument(String version) throws XMLStreamException {
        writeStartDocument(version, "UTF-8");
    }
    
    /**
     * The declaration uses single quotes and no trailing newline. Version and encoding are
     * appended as given, unchecked and unescaped, and the encoding label does not change how the
     * Writer encodes characters.
     */
    public void writeStartDocument(String version, String encoding) throws XMLStreamException {
        try {
            wrt.append("<?xml version='").append(version);
            wrt.append("' encoding='").append(encoding).append("'?>");
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    /**
     * A start element inside a parent that is still open first closes the parent's tag with '>',
     * e.g. start(a) then start(b) gives "<a><b". The new tag is left open so attributes can
     * follow, and the open flag stays true either way.
     */
    public void writeStartElement(String name) throws XMLStreamException {
        assert StringUtil.isNotBlank(name);
        try {
            if (open)
                wrt.append('>');
            wrt.append('<').append(name);
            elements.push(name);
            open = true;
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    /**
     * An element with no content is written as a start and end pair, e.g. start(a) then end gives
     * "<a></a>", never "<a/>". The pop comes before any output, so an unmatched call fails before
     * anything is written.
     */
    public void writeEndElement() throws XMLStreamException {
        try {
            String name = elements.pop();
            if (open) {
                open = false;
                wrt.append('>');
            }
            wrt.append("</").append(name).append('>');
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    public void writeAttribute(String localname, String value) throws XMLStreamException {
        try {
            // Valid only right after writeStartElement, before any child or text is written.
            // Otherwise the text lands inside the content. The value uses the single-quote
            // delimiter, so ' becomes &#39;.
            wrt.append(' ');
            wrt.append(localname);
            wrt.append("='");
            escape(wrt, value, '\'');
            wrt.append('\'');
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    /**
     * Closes a pending start tag before writing. The '\0' delimiter means no quote gets escaped,
     * and a NUL character is dropped because validXmlChar rejects it.
     */
    public void writeCharacters(String value) throws XMLStreamException {
        try {
            if (open) {
                open = false;
                wrt.append('>');
            }
            escape(wrt, value, '\0');
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    /**
     * Copies the range into a new String. The String constructor checks off and len and throws
     * IndexOutOfBoundsException when they fall outside cbuf.
     */
    public void writeCharacters(char[] cbuf, int off, int len) throws XMLStreamException {
        writeCharacters(new String(cbuf, off, len));
    }
    
    /**
     * Writes nothing and does not flush. It only asserts, when assertions are on, that every
     * started element was ended.
     */
    public void writeEndDocument() throws XMLStreamException {
        assert elements.isEmpty();
    }

    /**
     * A null s writes nothing. A character that matches no branch and fails validXmlChar is
     * dropped without notice. Tab, LF and CR become character references, e.g. "a<b\n" becomes
     * "a&lt;b&#xA;".
     */
    static void escape(Appendable b, String s, char delim) throws IOException {
        if (s != null) {
            int max = s.length();
            for (int i = 0; i < max; i++) {
                char ch = s.charAt(i);
                if (ch == '&')
                    b.append("&amp;");
                else if (ch == '<')
                    b.append("&lt;");
                else if (ch == '>')
                    b.append("&gt;");
                else if (ch == '\n')
                    b.append("&#xA;");
                else if (ch == '\r')
                    b.append("&#xD;");
                else if (ch == '\t')
                    b.append("&#x9;");
                else if (ch == '!') {
                    // "!DOCTYPE" is written as "&#33;&#68;OCTYPE", so the output never holds the
                    // literal text. i += 7 plus the loop increment skips all 8 characters.
                    boolean bDoctype = false;
                    if (i+1 < max) {
                        char ch2 = s.charAt(i+1);
                        if (ch2 == 'D') {
                            bDoctype = s.substring(i).startsWith("!DOCTYPE");
                        }
                    }
                    if (bDoctype) {
                        b.append("&#33;&#68;OCTYPE");
                        i += 7;
                    }
                    else
                        b.append(ch);
                }
                else if (ch == delim && delim == '\'')	// XML attribute delimiter 
                    b.append("&#39;");					// being used is a quote -- escape it
                else if (ch == delim && delim == '"')	// XML attribute delimiter 
                	b.append("&#34;");					// being used is a quote -- escape it
                else if (Character.isHighSurrogate(ch) && i+1 < max
                         && Character.isLowSurrogate(s.charAt(i+1))) {
                    // A valid surrogate pair is copied as both halves, and i skips past the low
                    // one. A lone surrogate matches none of the branches above and is then
                    // dropped, because 0xD800–0xDFFF lies outside validXmlChar's ranges.
                    b.append(ch).append(s.charAt(i+1));
                    i++;
                }
                else if (validXmlChar(ch))
                    b.append(ch);
            }
        }
    }

    public static boolean validXmlChar(char ch) {
        // Exclude characters not allowed by the XML spec. The valid characters
        // are tab, carriage return, LF, and those above 0x20 except surrogates, 0xFFFE and 0xFFFF
        boolean ret = false;
        if (((ch >= 0x20) && (ch < 0x7f)) ||
            (ch == 0x09) || (ch == 0x0a) || (ch == 0x0d) ||
            ((ch >= 0x20) && (ch <= 0xd7ff)) ||
            ((ch >= 0xe000) && (ch <= 0xfffd)) ||
            ((ch >= 0x10000) && (ch <= 0x10ffff))) {
            ret = true;
        }
        return ret;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Namespaces are not supported 
    //
    //////////////////////////////////////////////////////////////////////////
    
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException 
    { 
        // Every namespace-aware overload and every other feature below throws
        // UnsupportedOperationException. Callers must use the plain-name writeStartElement and
        // writeAttribute.
        throw new UnsupportedOperationException();
    }
    
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException 
    { 
        throw new UnsupportedOperationException();
    }
    
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }

    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }
    
    public NamespaceContext getNamespaceContext() { throw new UnsupportedOperationException();}
    public String getPrefix(String namespaceURI) throws XMLStreamException { throw new UnsupportedOperationException();}
    public Object getProperty(String name) throws IllegalArgumentException { throw new UnsupportedOperationException();}
    public void setDefaultNamespace(String uri) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void setPrefix(String prefix, String uri) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeComment(String data) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeDTD(String dtd) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException { throw new UnsupportedOperationException();}
    /**
     * There is no self-closing form; write an empty element as writeStartElement followed by
     * writeEndElement.
     */
    public void writeEmptyElement(String localName) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeEntityRef(String name) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeProcessingInstruction(String target) throws XMLStreamException { throw new UnsupportedOperationException();}
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException { throw new UnsupportedOperationException();}

    public void writeCData(String data) throws XMLStreamException {
        throw new UnsupportedOperationException();
    }
    
}
