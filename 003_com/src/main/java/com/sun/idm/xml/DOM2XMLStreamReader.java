/*
 * Builds the whole reader in the constructor. The element and its subtree are serialized to a
 * string by an identity Transformer, then parsed again by a namespace-aware StAX reader. Every
 * other method forwards unchanged, so events, cursor state and exceptions are those of the inner
 * reader. The text is held in memory, so changes made to the DOM after construction are not seen.
 */
package com.sun.idm.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * An XMLStreamReader over a DOM element: the element is written out as XML
 * text and read back by the JDK's stream reader, which every call is
 * forwarded to. The reader starts at START_DOCUMENT.
 */
public class DOM2XMLStreamReader implements XMLStreamReader {

    public static final String code_id = "$Id: DOM2XMLStreamReader.java,v 1.1 2026/12/17 devuser Exp $";

    private final XMLStreamReader _reader;

    /**
     * @throws IllegalArgumentException when the element cannot be written
     * out or read back
     */
    public DOM2XMLStreamReader(Element element) {
        try {
            // newTransformer without a stylesheet copies the source unchanged into the writer.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // With no XML declaration the text starts at the element, so getVersion and
            // getCharacterEncodingScheme return null.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(xml));
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Makes getNamespaceURI, getPrefix and getName resolve prefixed names against their
            // declared namespaces.
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
            _reader = factory.createXMLStreamReader(new StringReader(xml.toString()));
        }
        catch (Exception e) {
            // A failure in either step becomes this unchecked exception, with the cause kept.
            throw new IllegalArgumentException("Cannot read element: " + e, e);
        }
    }

    /**
     * Closes the inner reader only; the DOM element is untouched.
     */
    public void close() throws XMLStreamException {
        _reader.close();
    }

    /**
     * Like the other attribute methods, this is valid on START_ELEMENT (or ATTRIBUTE); indices run
     * from 0 to getAttributeCount() - 1.
     */
    public int getAttributeCount() {
        return _reader.getAttributeCount();
    }

    public String getAttributeLocalName(int arg0) {
        return _reader.getAttributeLocalName(arg0);
    }

    public QName getAttributeName(int arg0) {
        return _reader.getAttributeName(arg0);
    }

    public String getAttributeNamespace(int arg0) {
        return _reader.getAttributeNamespace(arg0);
    }

    public String getAttributePrefix(int arg0) {
        return _reader.getAttributePrefix(arg0);
    }

    public String getAttributeType(int arg0) {
        return _reader.getAttributeType(arg0);
    }

    public String getAttributeValue(int arg0) {
        return _reader.getAttributeValue(arg0);
    }

    /**
     * Looks up by namespace URI (arg0) and local name (arg1).
     */
    public String getAttributeValue(String arg0, String arg1) {
        return _reader.getAttributeValue(arg0, arg1);
    }

    public String getCharacterEncodingScheme() {
        return _reader.getCharacterEncodingScheme();
    }

    /**
     * Needs START_ELEMENT and leaves the cursor on the matching END_ELEMENT.
     */
    public String getElementText() throws XMLStreamException {
        return _reader.getElementText();
    }

    public String getEncoding() {
        return _reader.getEncoding();
    }

    /**
     * Returns START_DOCUMENT before the first next().
     */
    public int getEventType() {
        return _reader.getEventType();
    }

    public String getLocalName() {
        return _reader.getLocalName();
    }

    public Location getLocation() {
        return _reader.getLocation();
    }

    public QName getName() {
        return _reader.getName();
    }

    public NamespaceContext getNamespaceContext() {
        return _reader.getNamespaceContext();
    }

    public int getNamespaceCount() {
        return _reader.getNamespaceCount();
    }

    public String getNamespacePrefix(int arg0) {
        return _reader.getNamespacePrefix(arg0);
    }

    public String getNamespaceURI() {
        return _reader.getNamespaceURI();
    }

    public String getNamespaceURI(int arg0) {
        return _reader.getNamespaceURI(arg0);
    }

    public String getNamespaceURI(String arg0) {
        return _reader.getNamespaceURI(arg0);
    }

    public String getPIData() {
        return _reader.getPIData();
    }

    public String getPITarget() {
        return _reader.getPITarget();
    }

    public String getPrefix() {
        return _reader.getPrefix();
    }

    public Object getProperty(String arg0) {
        return _reader.getProperty(arg0);
    }

    public String getText() {
        return _reader.getText();
    }

    /**
     * The characters start at getTextStart and run for getTextLength, and they may be overwritten
     * by the next call to next.
     */
    public char[] getTextCharacters() {
        return _reader.getTextCharacters();
    }

    /**
     * Copies up to arg3 characters from text offset arg0 into arg1 at index arg2, and returns the
     * number copied.
     */
    public int getTextCharacters(int arg0, char[] arg1, int arg2, int arg3) throws XMLStreamException {
        return _reader.getTextCharacters(arg0, arg1, arg2, arg3);
    }

    public int getTextLength() {
        return _reader.getTextLength();
    }

    public int getTextStart() {
        return _reader.getTextStart();
    }

    public String getVersion() {
        return _reader.getVersion();
    }

    public boolean hasName() {
        return _reader.hasName();
    }

    /**
     * False once END_DOCUMENT has been reached.
     */
    public boolean hasNext() throws XMLStreamException {
        return _reader.hasNext();
    }

    public boolean hasText() {
        return _reader.hasText();
    }

    public boolean isAttributeSpecified(int arg0) {
        return _reader.isAttributeSpecified(arg0);
    }

    public boolean isCharacters() {
        return _reader.isCharacters();
    }

    public boolean isEndElement() {
        return _reader.isEndElement();
    }

    public boolean isStandalone() {
        return _reader.isStandalone();
    }

    public boolean isStartElement() {
        return _reader.isStartElement();
    }

    public boolean isWhiteSpace() {
        return _reader.isWhiteSpace();
    }

    public int next() throws XMLStreamException {
        return _reader.next();
    }

    /**
     * Skips whitespace, comments and processing instructions to the next start or end tag; other
     * text throws.
     */
    public int nextTag() throws XMLStreamException {
        return _reader.nextTag();
    }

    /**
     * Checks event type, namespace URI and local name; a null name argument is not checked.
     */
    public void require(int arg0, String arg1, String arg2) throws XMLStreamException {
        _reader.require(arg0, arg1, arg2);
    }

    /**
     * False here, since the serialized text has no declaration.
     */
    public boolean standaloneSet() {
        return _reader.standaloneSet();
    }
}
