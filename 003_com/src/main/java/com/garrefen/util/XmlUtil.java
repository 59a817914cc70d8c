package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.DateTime;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.MessageParameter;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;

/**
 * The XmlUtil class contains many common routines for parsing
 * and serializing XML documents.
 *
 *
 */
public class XmlUtil
{
    /** The revision string. */
    public static final String code_id =
        "$Id: XmlUtil.java,v 1.18.8.1 2009/07/09 00:07:53 jdoe Exp $";

    private static final String CLASS = "com.garrefen.util.XmlUtil";
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    public static final char DOUBLE_QUOTE = '"';

    public static final char SINGLE_QUOTE = '\'';

    /** DOM DocumentBuilderFactory factory. */
    static final String DOM_FACTORY      = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl"; 

                     
    /** A single static instance of the utility class. */
    protected static XmlUtil _singleton = null;

    /**
     * Return a static (shared) instance of the XmlUtil class.
     *
     * @return A XmlUtil.
     */
    public static synchronized XmlUtil getDefault()
    {
        // The method is synchronized so that concurrent first calls create only one instance.
        if (_singleton == null)
            _singleton = new XmlUtil();
        return _singleton;
    }

    /** The default text encoding for XML documents. */
    public static final String DEFAULT_XML_ENCODING = "UTF-8";

    /** The version portion of the XML header. */
    public static final String XML_HEADER_VERSION = "<?xml version='1.0' ";

    /** The encoding of the XML header. */
    static final String ENCODING_EQUALS = "encoding=";

    /** A closing tag for XML headers. */
    static final String XML_HEADER_CLOSE = "?>";

    /**
     * A string containing the first line of an XML document for use
     * when specifying UTF-8 encoding.
     */
    public static final String XML_HEADER_FIRST_LINE =
        "<?xml version='1.0' encoding='UTF-8'?>";

    /**
     * Extract the specified encoding XML header.
     *
     * @param xml  Xml to parse
     */
    public static String getSpecifiedEncoding(String xml) {
        // e.g. <?xml version='1.0' encoding='UTF-8'?>
        String encoding = null;
        // Recognises only a header containing the exact text <?xml version='1.0' (single quotes,
        // trailing space), so a version="1.0" header gives null. The encoding must come before the
        // first "?>" after that text. The quote is whichever char follows "encoding=", so <?xml
        // version='1.0' encoding="ISO-8859-1"?> gives ISO-8859-1. Null, empty or unmatched input
        // gives null.
        if (xml != null && xml.length() > 0) {
            int xmlHeaderVersionPos = xml.indexOf(XML_HEADER_VERSION);
            int xmlHeaderClosePos = xml.indexOf(XML_HEADER_CLOSE,
                    xmlHeaderVersionPos);
            if (xmlHeaderVersionPos > -1 && xmlHeaderClosePos > -1) {
                // found the xml header section
                int encPos = xml.indexOf(ENCODING_EQUALS,
                        xmlHeaderVersionPos + XML_HEADER_VERSION.length());
                if (encPos > -1 && encPos < xmlHeaderClosePos) {
                    // found the encoding
                    int openQuotePos = encPos + ENCODING_EQUALS.length();
                    if (openQuotePos > -1) {
                        char quoteChar = xml.charAt(openQuotePos);
                        int closeQuotePos = xml.indexOf(
                                quoteChar, openQuotePos + 1);
                        if (closeQuotePos > -1) {
                            encoding = xml.substring(openQuotePos + 1,
                                    closeQuotePos);
                        }
                    }
                }
            }
        }
        return encoding;
    }

    /**
     * Add the standard XML document header.
     *
     * @param b          Buffer containing XML output.
     * @param doctypeName Root doctype element name, or null
     */
    public static void addXmlHeader(StringBuffer b, String doctypeName)
    {
        addXmlHeader(b, doctypeName, (String)null);
    }

    /**
     * Add the standard XML document header.
     *
     * @param b          Buffer containing XML output.
     * @param doctypeName Root doctype element name, or null
     * @param encoding    Text encoding encoding for the xml document, use the
     *                    default encoding if this is null.
     */
    public static void addXmlHeader(StringBuffer b, String doctypeName,
            String encoding) {
        // The fixed UTF-8 header line is used for a null encoding or any letter case of "UTF-8".
        // Other encodings are written in single quotes. The DOCTYPE line with the garrefen.dtd
        // identifiers is appended when doctypeName is not null.
        if (encoding != null &&
            !encoding.equalsIgnoreCase(DEFAULT_XML_ENCODING)) {
            b.append(XML_HEADER_VERSION).append(ENCODING_EQUALS).append('\'')
             .append(encoding).append('\'').append(XML_HEADER_CLOSE);
        }
        else {
            b.append(XML_HEADER_FIRST_LINE);
        }
        b.append('\n');

        if (doctypeName != null) {
            b.append("<!DOCTYPE ");
            b.append(doctypeName);
            b.append(" PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n");
        }
    }

    //--------------------------------------------------------------------------
    //
    // Parsing
    //
    //--------------------------------------------------------------------------

    /**
     * Parse an XML document and return a DOM representaion.
     *
     * @param  uri URI of XML document to parse
     *
     * @return Document node correpsonding to the parsed XML
     *
     * @throws GarrefenException Caused by SAX parser exceptions
     */
    public Document parse(String uri) throws GarrefenException {
        // pool() runs in finally so the parser is returned to the pool even when parsing throws.
        Document       d = null;
        XmlParser      p = XmlParser.getParser();
        try {
            d = p.parse(uri);
        } finally {
            p.pool();
        }
        return d;
    }

    /**
     * Parse an XML document with SAX given a URI.
     *
     * @param  uri     URI of XML document to parse
     * @param  handler A DefaultHandler
     *
     * @throws GarrefenException
     */
    public static void saxParse(String uri, ContentHandler handler)
        throws GarrefenException
    {
        final String METHOD = "saxParse(uri)";
        TRACE.entry1(METHOD);
        XmlParser p = XmlParser.getParser();
        try {
            p.saxParse(uri, handler);
        } finally {
            p.pool();
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Parse an XML document with SAX given a InputStream.
     *
     * @param  input   InputStream containing XML
     * @param  handler A DefaultHandler
     *
     * @throws GarrefenException
     */
    public static void saxParse(InputStream input, ContentHandler handler)
        throws GarrefenException
    {
        final String METHOD = "saxParse(InputStream)";
        TRACE.entry1(METHOD);
        XmlParser p = XmlParser.getParser();
        try {
            p.saxParse(input, handler);
        } finally {
            p.pool();
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Parse an XML document with SAX given a Reader.
     *
     * @param  input   Reader containing XML
     * @param  handler A DefaultHandler
     *
     * @throws GarrefenException
     */
    public static void saxParse(Reader input, ContentHandler handler)
        throws GarrefenException
    {
        final String METHOD = "saxParse(Reader)";
        TRACE.entry1(METHOD);
        XmlParser p = XmlParser.getParser();
        try {
            p.saxParse(input, handler);
        } finally {
            p.pool();
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Parse an XML document with SAX given a String.
     *
     * @param  xml     XML string to parse
     * @param  handler A DefaultHandler
     *
     * @throws GarrefenException
     */
    public static void saxParseString(String xml, ContentHandler handler)
        throws GarrefenException
    {
        saxParseString(xml, handler, (ErrorHandler)null);
    }

    /**
     * Parse an XML document with SAX given a String.
     *
     * @param  xml     XML string to parse
     * @param  handler A ContentHandler
     * @param  eh      An ErrorHandler
     *
     * @throws GarrefenException
     */
    public static void saxParseString(String xml, ContentHandler handler, ErrorHandler eh )
        throws GarrefenException
    {
        final String METHOD = "saxParseString";
        TRACE.entry1(METHOD);
        XmlParser p = XmlParser.getParser();
        try {
            p.saxParseString(xml, handler, eh);
        }
        finally {
            p.pool();
        }
        
        TRACE.exit1(METHOD);
    }

    /**
     * Parse an XML string into a DOM Document object.  If the validator is set to true,
     * the XML parser will validate against a DTD.
     * @param  xml       XML string to parse
     * @param  validate  Whether to validate or not...if validating, a DTD must be specified
     * in the XML, among other things (@see XmlParser)
     * @return Document object representing the parsed XML string
     * @throws GarrefenException
     */
    public Document parseString(String xml, boolean validate)
        throws GarrefenException
    {
        Document       d = null;
        // The parser is obtained with the same validate flag that is passed to parseString.
        XmlParser      p = XmlParser.getParser(validate);
        try {
            d = p.parseString(xml, validate);
        }
        finally {
            p.pool();
        }
        return d;
    }

    /**
     * Parse an XML string into a DOM Document object.
     *
     * @param  xml       XML string to parse
     * @throws GarrefenException
     * @return Document object representing the parsed XML string
     */
    public Document parseString(String xml)
        throws GarrefenException
    {
        return(parseString(xml, false));
    }

    //--------------------------------------------------------------------------
    //
    // Methods for Getting Element Data
    //
    // These methods provide higher level access to a DOM representation
    // of an XML document. They turn empty attributes into null values
    // to make it simpler for callers to distinguish fields with no value.
    //
    //--------------------------------------------------------------------------

    /**
     * Return an attribute from the specified element.
     *
     * @param  e     Element node to be checked.
     * @param  name  Attribute name.
     *
     * @return A String containing the value of the attribute or null
     *         if the attribute value was missing or empty.
     */
    public static String getAttribute(Element e, String name)
    {
        // DOM returns "" for an absent attribute, so absent and empty both come back as null.
        String value = e.getAttribute(name);
        if ((value != null) && (value.length() == 0))
            value = null;
        return value;
    }

    /**
     * Return the first child element of the specified node.
     *
     * @param  node Parent node.
     *
     * @return First child element or null if one was not found.
     */
    public static Element getChildElement(Node node)
    {
        // Looks at direct children only, skipping text, comments and other non-element nodes
        // before the first element. A null node gives null.
        Element found = null;
        if (node != null) {
            for (Node child = node.getFirstChild();
                 (child != null) && (found == null);
                 child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    found = (Element)child;
            }
        }
        return found;
    }

    /**
     * Return the next sibling element of the specified node.
     *
     * @param  node Parent node.
     *
     * @return First child element or null if one was not found.
     */
    public static Element getNextElement(Node node)
    {
        // Looks at the siblings that follow node, not at its children, skipping non-element nodes.
        Element found = null;
        if (node != null) {
            for (Node next = node.getNextSibling();
                 (next != null) && (found == null);
                 next = next.getNextSibling())
            {
                if (next.getNodeType() == Node.ELEMENT_NODE)
                    found = (Element)next;
            }
        }
        return found;
    }

    /**
     * Return the first occurrence of the named element.
     *
     * @param  node  Node to be checked.
     * @param  name  Name of the element to find.
     *
     * @return The corresponding Element or a null if it was not found.
     */
    public static Element findElement(Node node, String name)
    {
        // Depth-first pre-order including node itself, so the first match in document order is
        // returned. Tag names are compared exactly, prefix included.
        Element found = null;

        if (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element)node;
                if (e.getTagName().equals(name))
                    found = e;
            }
            if (found == null) {
                // We did not find the element in this node so
                // look at the child nodes.
                Node child = node.getFirstChild();
                while ((child != null) && (found == null)) {
                    found = findElement(child, name);
                    child = child.getNextSibling();
                }
            }
        }
        return found;
    }

    /**
     * Return the first occurrence of the named element
     * and matching attribute.
     *
     * @param  node     Node to be checked.
     * @param  elname   Name of the element to find.
     * @param  attname  Name of the attribute to match on.
     * @param  attval   String value of the attribute to match.
     *
     * @return The corresponding Element or a null if it was not found.
     */
    public static Element findElement(Node node,
        String elname, String attname, String attval)
    {
        // Per DOM, getAttribute returns "" for an absent attribute, so an attval of "" also
        // matches elements that lack the attribute.
        Element found = null;
        if (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element)node;
                if (e.getTagName().equals(elname)) {
                    String attrValue = e.getAttribute(attname);
                    if ((attrValue != null) && attrValue.equals(attval))
                        found = e;
                }
            }
            if (found == null) {
                // We did not find the element in this node so
                // look at the child nodes.
                Node child = node.getFirstChild();
                while ((child != null) && (found == null)) {
                    found = findElement(child, elname, attname, attval);
                    child = child.getNextSibling();
                }
            }
        }
        return found;
    }

    /**
     * Return the first occurrence of a Text or CDATA node.
     * Skips over empty text nodes if ignoreEmpty is true.
     *
     * @param  node        Node to be checked.
     * @param  ignoreEmpty True if empty text nodes are to be skipped.
     *
     * @return The corresponding Text object or a null if not found.
     */
    public static Text findText(Node node, boolean ignoreEmpty)
    {
        // Depth-first, checking node before its children. With ignoreEmpty set, text that is empty
        // or made only of Character.isWhitespace chars is passed over.
        Text found = null;

        if (node != null) {
            if ((node.getNodeType() == Node.TEXT_NODE) ||
                (node.getNodeType() == Node.CDATA_SECTION_NODE)) {
                Text t = (Text)node;
                if (ignoreEmpty) {
                    String s = t.getData();
                    boolean empty = true;
                    for (int i = 0; i < s.length(); i++) {
                        if (!Character.isWhitespace(s.charAt(i))) {
                            empty = false;
                            break;
                        }
                    }
                    if (!empty) {
                        found = t;
                    }
                }
                else
                    found = t;
            }
            if (found == null) {
                // We did not find the text in this node so
                // look at the child nodes.
                Node child = node.getFirstChild();
                while ((child != null) && (found == null)) {
                    found = findText(child, ignoreEmpty);
                    child = child.getNextSibling();
                }
            }
        }

        return found;
    }

    //
    // Find the first object node and return it as an object.
    //
    static public Object findObject(Node node, boolean ignoreEmpty)
    {
        // Depth-first, checking node before its children. The first hit wins: text (non-blank when
        // ignoreEmpty is set), or a Message, DateTime or Number element. If such an element fails
        // to build, the stack trace is printed and the search continues into its children.
        Object found = null;

        if (node != null) {
            if ((node.getNodeType() == Node.TEXT_NODE) ||
                (node.getNodeType() == Node.CDATA_SECTION_NODE)) {
                Text t = (Text)node;
                if (ignoreEmpty) {
                    String s = t.getData();
                    boolean empty = true;
                    for (int i = 0; i < s.length(); i++) {
                        if (!Character.isWhitespace(s.charAt(i))) {
                            empty = false;
                            break;
                        }
                    }
                    if (!empty)
                        found = t;
                }
                else
                    found = t;
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                try {
                    if (nodeName.equals("Message"))
                        found = new Message((Element)node);
                    else if (nodeName.equals("DateTime"))
                        found = new DateTime((Element)node);
                    else if (nodeName.equals("Number")) {
                        // Uses the com.garrefen.msgcat.Number class,
                        // not java.lang.Number.
                        found = new com.garrefen.msgcat.Number((Element)node);
                    }
                }
                catch (GarrefenException ex) {
                    ex.printStackTrace();
                    found = null;
                }
            }

            if (found == null) {
                // We did not find the object in this node so
                // look at the child nodes.
                Node child = node.getFirstChild();
                while ((child != null) && (found == null)) {
                    found = findObject(child, ignoreEmpty);
                    child = child.getNextSibling();
                }
            }
        }

        return found;
    }

    //
    // Drill down into the element and return its content as an object.
    // If the content is text and not specialized objects, the text is
    // concatenated.
    //
    public static Object getContentObject(Element e)
    {
        // Whitespace-only text is passed over while searching. Once found, text is joined only
        // with directly following text or CDATA siblings; an entity reference ends the run, unlike
        // in getContent. Never returns null; with nothing found the result is "".
        Object content = null;

        if (e != null) {
            Object o = XmlUtil.findObject(e, true);
            if (o != null) {
                if (o instanceof Text) {
                    StringBuffer b = new StringBuffer();
                    Text t = (Text)o;
                    while (t != null) {
                        b.append(t.getData());
                        Node n = t.getNextSibling();
                        t = null;
                        if ((n != null) &&
                            ((n.getNodeType() == Node.TEXT_NODE) ||
                                (n.getNodeType() == Node.CDATA_SECTION_NODE))) {
                            t = (Text)n;
                        }
                    }
                    content = b.toString();
                }
                else
                    content = o;
            }
        }

        // If we could not find a specific object, return
        // an empty string as we always support at least
        // string content even if it is empty.
        if (content == null)
            return "";
        else
            return content;
    }

    /**
     * Drill down into the element and return its content as a string object.
     * Note that numeric content is returned as a string, not the associated number.
     *
     * @param  e    Node to be checked.
     * @param  name Name of the child node containing the content.
     *
     * @return    The content of the element as a String Object.
     */
    public static String getContent(Node e, String name)
    {
        // Searches e itself as well as its descendants, so an e that has the given name yields its
        // own content. Returns null when there is no such element.
        String content = null;
        Element child = findElement(e, name);
        if (child != null)
            content = getContent(child);
        return content;
    }

    /**
     * Drill down into the element and return its content as a string object.
     * Note that numeric content is returned as a string, not the associated number.
     *
     * @param  e    Node to be checked.
     *
     * @return    The content of the element as a String Object.
     */
    public static String getContent(Element e)
    {
        // Concatenates the first text or CDATA run found under e, following adjacent text siblings
        // and stepping into and back out of entity reference nodes, so text split by an unexpanded
        // reference comes back as one string. The run stops at the first other sibling, such as a
        // child element. Whitespace-only text counts. Returns null when no text is found.
        String content = null;

        if (e != null) {
            Text t = findText(e, false);
            if (t != null) {
                StringBuffer b = new StringBuffer();
                while (t != null) {
                    b.append(t.getData());
                    // Get the sibling, or the sibling of the enclosing
                    // entity reference when the text is its last child.
                    Node n = t.getNextSibling();
                    if (n == null) {
                        Node p = t.getParentNode();
                        if (p.getNodeType() == Node.ENTITY_REFERENCE_NODE)
                            n = p.getNextSibling();
                    }
                    if ((n != null) &&
                        (n.getNodeType() == Node.ENTITY_REFERENCE_NODE))
                    {
                        // Descend into the entity reference to reach its text.
                        n = n.getFirstChild();
                    }
                    t = null;
                    if ((n != null) &&
                        ((n.getNodeType() == Node.TEXT_NODE) ||
                            (n.getNodeType() == Node.CDATA_SECTION_NODE))) {
                        t = (Text)n;
                    }
                }
                content = b.toString();
            }
        }

        return content;
    }

    /**
     * Sets the content of the given {@link Element} to the specified value, replacing
     * all child nodes.  Only one child Text element is added to the Element: The given
     * content.
     *
     * @param  e        Element to set content on.  Should not be null.
     * @param  content  Content to set.
     */
    public static void setContent(Element e, String content)
    {
        // Remove all the old existing children.
        while (e.hasChildNodes()) {
            e.removeChild(e.getFirstChild());
        }

        // The old children are removed first in every case, so a null content leaves e with no
        // children at all.
        if (content != null) {
            // Create an add a child Text element.
            Document d = e.getOwnerDocument();
            if (d != null) {
                e.appendChild(d.createTextNode(content));
            }
        }

    }

    /**
     * Serialize a Node.
     *
     * @param  node Node representing a serialized XML document.
     *
     * @return String representation of the node's document or null if none.
     *
     * @throws GarrefenException
     */
    public static String serialize(Node node)
        throws GarrefenException
    {
        // A new Transformer is made on each call. The doctype is written only when the document
        // has a system id; a public id on its own is not written.
        String serialization = null;
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            Source input = new DOMSource(node);
            StringWriter writer = new StringWriter();
            Result output = new StreamResult(writer);
            transformer.setOutputProperty("method", "xml");
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                DocumentType doctype = ((Document)node).getDoctype();
                String publicId = null;
                String systemId = null;
                if (doctype != null) {
                    publicId = doctype.getPublicId();
                    systemId = doctype.getSystemId();
                }
                if (systemId != null) {
                    transformer.setOutputProperty("doctype-system", systemId);
                    if (publicId != null) {
                        transformer.setOutputProperty("doctype-public",
                            publicId);
                    }
                }
            }
            transformer.transform(input, output);
            serialization = writer.toString();
            // Closing a StringWriter has no effect, so the IOException it declares is ignored.
            try {
                writer.close();
            }
            catch (java.io.IOException ioe) {
            }
            return serialization;
        }
        catch (TransformerConfigurationException ex) {
            throw new GarrefenException(ex);
        }
        catch (TransformerException ex) {
            throw new GarrefenException(ex);
        }
    }

    /**
     * Return the string representation of the specified node.
     *
     * @param  b    Buffer to contain the XML string being accumulated.
     * @param  node Node representing the root doctype of the XML content.
     */
    public static void serialize(StringBuffer b, Node node)
    {
        serialize(b, node, false);
    }

    /**
     * Serialize an XML node. If skipNewlines is true, we do not add
     * text nodes which only contain a newline followed by spaces.
     *
     * @param  b             Buffer to contain the XML string being accumulated.
     * @param  node          Node representing the root doctype of the XML content.
     * @param  skipNewlines  Whether to skip newlines.
     */
    static public void serialize(StringBuffer b, Node node, boolean skipNewlines)
    {
        // Elements always get an explicit end tag, never <x/>. Attributes go through addAttribute,
        // so they are single-quoted and empty-valued ones are left out. Comments, CDATA sections,
        // processing instructions and Document nodes are only logged to stdout, so their content
        // is lost. For a Document, pass its document element.
        short type = node.getNodeType();
        if (type == Node.TEXT_NODE) {
            Object o = ((Text)node).getData();
            if (!skipNewlines) {
                addContent(b, o);
            }
            else {
                // We normally skip nodes which contain just
                // a newline followed by whitespace.
                if (o == null)
                    return;
                String s = o.toString();
                if (s == null || s.length() == 0)
                    return;
                char[] chars = s.toCharArray();
                boolean isMatch = false;
                // A text node is dropped only when it is '\n' followed by nothing but spaces. "\n"
                // and "\n    " are skipped; "\n\t" and "\r\n  " are kept.
                if (chars[0] == '\n') {
                    isMatch = true;
                    // Verify only spaces remain.
                    int spaceCnt = 0;
                    for (int i = 1; i < chars.length; i++) {
                        if (chars[i] == ' ') {
                            spaceCnt++;
                        }
                    }
                    if (spaceCnt != (chars.length - 1))
                        isMatch = false;
                }
                if (!isMatch)
                    addContent(b, s);
            }
        }
        else if (type == Node.ELEMENT_NODE) {
            Element e = (Element)node;
            b.append('<');
            b.append(e.getTagName());
            NamedNodeMap atts = e.getAttributes();
            if (atts != null) {
                int max = atts.getLength();
                for (int i = 0; i < max; i++) {
                    Node anode = atts.item(i);
                    if (anode.getNodeType() == Node.ATTRIBUTE_NODE) {
                        Attr att = (Attr)anode;
                        addAttribute(b, att.getName(), att.getValue());
                    }
                    else
                        XmlUtil.println("XML Serializer: expecting attribute node, found" +
                                        node.toString());
                }
            }
            b.append('>');
            Node child = e.getFirstChild();
            while (child != null) {
                serialize(b, child, skipNewlines);
                child = child.getNextSibling();
            }
            b.append("</");
            b.append(e.getTagName());
            b.append('>');
        }
        else if (type == Node.ENTITY_REFERENCE_NODE) {
            // Entity references are written back as references;
            // their content is not serialized.
            EntityReference ref = (EntityReference)node;
            b.append('&');
            b.append(ref.getNodeName());
            b.append(';');
        }
        else
            XmlUtil.println("XML Serializer: unsupported node type " +
                            node.toString());
    }

    public static void println(String msg)
    {
        System.out.println(msg);
    }

    //--------------------------------------------------------------------------
    //
    // Methods for Adding Escaped Content (XML Output Routines)
    //
    //--------------------------------------------------------------------------

    /**
     * Escape the specified string.
     *
     * @param  s String to escape.
     *
     * @return The escaped string.
     */
    public static String escape(String s)
    {
        return escape(s, (char)0);
    }

    /**
     * Escape the specified string.
     *
     * @param  s     String to escape.
     * @param  delim Preferred delimiter.
     *
     * @return The escaped string.
     */
    public static String escape(String s, char delim)
    {
        return escape(s, delim, false);
    }

    /**
     * Escapes the given string.
     *
     * @param s
     *            The string to be escaped.
     * @param delim
     *            The preferred delimiter. If not a valid delimiter,
     *            the <code>delim</code> is ignored during escaping.
     * @param allowNull
     *            True if this method is to return null if and only if
     *            the input string is null. If <code>allowNull</code>
     *            is false and <code>s</code> is null, an empty string
     *            is returned.
     *
     * @return The escaped string. May be null if
     *         <code>allowNull</code> is true and <code>s</code>
     *         is null.
     */
    public static String escape(String s, char delim, boolean allowNull) {
        if (s == null && allowNull)
            return null;

        // With allowNull false, a null s yields "" because escape appends nothing for null.
        final StringBuffer b = getEmptyEscapeBuffer(s);

        escape(b, s, delim);

        return b.toString();
    }

    /**
     * Retrieves a {@link StringBuffer} that will be used to hold the results of
     * an escaping operation.
     *
     * @param s
     *            The original string that is being escaped. The default
     *            behavior escapes the input string by increasing its size by 30%
     *            to account for escaped characters.
     *
     * @return The {@link StringBuffer} holding the escaped string.
     */
    private static StringBuffer getEmptyEscapeBuffer(final String s) {
        // A 100-char string starts with capacity 130; the buffer still grows if escaping needs
        // more.
        if (s == null) {
            return new StringBuffer(0);
        }

        // This assumes the input string needs 30% greater capacity for
        // escaped characters.
        return new StringBuffer((int) (s.length() * 1.3));
    }

    /**
     * Contains the HTML tags that are "safe", that is, tags that
     * can remain as is after escaping and then revert to HTML tags 
     * after unescaping.
     */
    private static final String SAFE_HTML_TAGS[] = { 
        "<b>", "#b#", "</b>", "#/b#", "<br>", "#br#",
        "<i>", "#i#", "</i>", "#/i#", "<p>", "#p#", "</p>", "#/p#",
        "<ul>", "#ul#", "</ul>", "#/ul#",
        "<ol>", "#ol#", "</ol>", "#/ol#",
        "<li>", "#li#", "</li>", "#/li#",
        "&nbsp;", "#nbsp#", "&#34;", "##34#", "&#153;", "#153#",
        "<font color=green>", "#font color=green#", "<font color=red>", "#font color=red#",
        "</font>", "#/font#",
        null, null 
    };

    public static String escapeMessage(String s) {
        // Listed HTML tags are swapped for '#' placeholders, the text is escaped, and then the
        // placeholders are swapped back, so only these tags survive as markup. No placeholder
        // contains a char that escape changes, which is why they pass through unchanged. Table
        // entries come in pairs: tag, then placeholder.
        String esc = s;

        // replace valid HTML tags with place holders
        for (int i = 0; i+1 < SAFE_HTML_TAGS.length; i+=2) {
            String origTag = SAFE_HTML_TAGS[i];
            String saveTag = SAFE_HTML_TAGS[i+1];
            if (Util.length(origTag) > 0 && Util.length(saveTag) > 0)
                esc = Util.replaceString(esc, origTag, saveTag);
        }

        // escape the message
        StringBuffer b = new StringBuffer();
        escape(b, esc, (char)0);
        esc = b.toString();

        // restore the valid HTML tags from the place holders
        for (int i = 0; i+1 < SAFE_HTML_TAGS.length; i+=2) {
            String origTag = SAFE_HTML_TAGS[i];
            String saveTag = SAFE_HTML_TAGS[i+1];
            if (Util.length(origTag) > 0 && Util.length(saveTag) > 0)
                esc = Util.replaceString(esc, saveTag, origTag);
        }

        return esc;
    }

    /**
     * Insert HTML breaks where a newline or tab, and replace
     * spaces with an HTML space entity.
     *
     * @param  s String to check.
     *
     * @return Escaped HTML.
     */
    public static String encodeAsHTML(String s)
    {
        // Escaping runs first so that the &nbsp; entities added below are not themselves escaped.
        StringBuffer in  = new StringBuffer();
        StringBuffer out = new StringBuffer();

        escape(in, s, (char)0);
        String esc = Util.replaceString(Util.replaceString(Util.replaceString(
            in.toString(), "&#xA;", "\n"), "&#xD;", "\r"), "&#x9;", "\t");
        for (int i = 0; i < esc.length(); i++) {
            char ch = esc.charAt(i);
            if ((ch == '\n') || (ch == '\r')){
                out.append("<br>").append(ch);
            }
            else if (ch == ' ') {
                out.append("&nbsp;");
            }
            else if (ch == '\t') {
                out.append("&nbsp;&nbsp;");
            }
            else
                out.append(ch);
        }

        return out.toString();
    }


    /**
     * Encode comments.
     *
     * @param  s String to check.
     *
     * @return Encoded string.
     */
    public static String encodeComment(String s)
    {
        // Each "--" pair becomes "==", scanning left to right: "a--b" gives "a==b" and "---" gives
        // "==-". A lone or trailing '-' is kept.
        StringBuffer b = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch == '-' && i+1 < len) {
                char ch2 = s.charAt(i+1);
                if (ch2 != '-') {
                    b.append(ch);
                }
                else {
                    // Encode as == if we see a --
                    b.append("==");
                    i++;
                }
            }
            else {
                b.append(ch);
            }
        }

        return b.toString();
    }

    public static boolean isSafeAttributeValue(String s)
    {
        // False when s contains a tab, LF or CR. Null and empty count as true.
        boolean safe = true;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '\t' || ch == '\n' || ch == '\r') {
                    safe = false;
                    break;
                }
            }
        }
        return safe;
    }

    public static void addAttribute(StringBuffer b, String name, String value)
    {
        addAttribute(b, name, value, false, SINGLE_QUOTE);
    }

    public static void addAttribute(StringBuffer b, String name, String value, boolean tolerateNullValue, char preferredDelimiter)
    {
        // Without tolerateNullValue, a null or empty value adds nothing at all. With it, the name
        // is written bare, with no '=' and no quotes.
        if (!tolerateNullValue && !(value != null && value.length() > 0))
            return;
       
        b.append(' ');
        b.append(name);
        
        if (value != null && value.length() > 0)
        {
            // The value is quoted with preferredDelimiter as given, and getDelimiter is not
            // consulted. That quote char is escaped inside the value only when it is ' or ".
            char delim = preferredDelimiter;
            b.append('=').append(delim);
            escape(b, value, delim);
            b.append(delim);
        }
    }
    
    /**
     * @param  value The string to determine the delimiter for.  Cannot be null.
     *
     * @return The preferred delimeter for the given string.
     */
    public static char getDelimiter(String value)
    {
        return getDelimiter(value, SINGLE_QUOTE);
    }
    
    /**
     * An attribute is normally quoted with often single or double quotes such as
     * <code> attribute='value' </code> or <code> attribute="value" </code>.
     *
     * <p> This method returns a single quote if the value contains more
     * double quotes than single quotes, otherwise <code>preferredDelim</code>.
     * 
     * @param  value         The string to determine the delimiter for.  Cannot be null.
     * @param  preferredDelim The preferred delimiter.
     *
     * @return The preferred delimeter for the given string.
     */
    public static char getDelimiter(String value, char preferredDelim)
    {
        // A single quote is returned only when double quotes outnumber single ones. For example,
        // a"b"c has 2 to 0 and gives '; a tie gives preferredDelim. Null or empty values also give
        // preferredDelim.
        char delim = preferredDelim;
        if (value != null && value.length() > 0) {
            int doubles = 0;
            int singles = 0;
            for (int i = 0, max = value.length(); i < max; i++) {
                char ch = value.charAt(i);
                if (ch == DOUBLE_QUOTE) {
                    doubles++;
                }
                else if (ch == SINGLE_QUOTE) {
                    singles++;
                }
            }
            if ((doubles > 0) && (doubles > singles)) {
                delim = '\'';
            }
        }
        
        return delim;
    }
    
    private static final boolean[] ASCII_CHARS_REQUIRING_ESCAPE = new boolean[256];
    private static final int NUM_ASCII_CHARS = 256;
    
    static {
        // Built once at class load. It is true for the nine chars given special handling in escape
        // and for control chars under 0x20, and false for everything else up to 255, which then
        // takes the fast path.
        for (char c=0; c<ASCII_CHARS_REQUIRING_ESCAPE.length; c++) {
            ASCII_CHARS_REQUIRING_ESCAPE[c] = mightRequireEscape(c);
        }
        
    }
    
    private static boolean mightRequireEscape(char ch) {

        // The nine chars listed first always need a look in escape, even where the result is the
        // char itself (a '!' not starting "!DOCTYPE", or a quote that is not the delimiter).
        if      (ch == '&') return true;
        else if (ch == '<') return true;
        else if (ch == '>') return true;
        else if (ch == '\n') return true;
        else if (ch == '\r') return true;
        else if (ch == '\t') return true;
        else if (ch == '!') return true;
        else if (ch == '\'') return true;
        else if (ch == '"') return true;
        
        // now handle valid xml chars
        if (ch>=0x20 && ch<0x80) return false;
        else if (ch == '\t' || ch == '\n' || ch == '\r') return false;
        else if (ch >= 0x20     && ch <= 0xFD7FF ) return false;
        else if (ch >= 0xE000   && ch <= 0xFFFFD) return false;
        else if (ch >= 0x10000  && ch <= 0xF10FFFF) return false;
        else return true;
    }
    
    
    private static final ThreadLocal _perThreadEscapeBuffer = new ThreadLocal();
    private static final int THREAD_LOCAL_BUFFER_SIZE=1000;
    
    /**
     * Each thread reuses one 1000-char scratch array across calls. escape never calls itself, so a
     * thread never has two uses of the array open at once.
     */
    private static char[] getThreadLocalBuffer() {
        char[] buf = (char[]) _perThreadEscapeBuffer.get();
        if (buf==null) {
            buf = new char[THREAD_LOCAL_BUFFER_SIZE];
            _perThreadEscapeBuffer.set(buf);
        }
            
        return buf;
    }
    
    public static void escape(StringBuffer b, String s, char delim)
    {
        // Appends s to b with &, <, >, LF, CR and tab replaced by references. The quote matching
        // delim is escaped only when delim is ' or "; any other delim, including (char)0, leaves
        // both quotes literal. Control chars below 0x20 other than tab, LF and CR are dropped, as
        // are lone surrogates, 0xFFFE and 0xFFFF. A null or empty s appends nothing.
        if (s != null && s.length()>0) {
        
            // Escaped characters are collected in a per-thread char buffer
            // and flushed to the output in chunks.
            
            char[] buf = getThreadLocalBuffer();

            int max = s.length();   // max will be num of chars in string
            char chArr[] = s.toCharArray();
            int bufLen = 0;
            
            int MAX_APPENDS_PER_ITERATION = 20;
            
            for (int i = 0; i < max; i++) {

                char ch = chArr[i];
                
                // At most 16 chars are written for one input char (the "!DOCTYPE" case), so
                // flushing once fewer than 20 slots remain keeps every write inside the 1000-char
                // scratch array.
                if ((bufLen+20) > buf.length) {
                    // flush the local buffer to the real buffer when
                    // ready to overflow.
                    b.append(buf,0,bufLen);
                    bufLen = 0;
                }
                
                // The table covers only 0..255, and the ch < NUM_ASCII_CHARS test keeps the index
                // inside it. Anything the table does not flag is copied unchanged.
                if (ch < NUM_ASCII_CHARS && ASCII_CHARS_REQUIRING_ESCAPE[ch]==false) {
                    // common fast path, not requiring escape.
                    buf[bufLen++]=ch;
                }
                else  if (ch == '&') {
                    buf[bufLen++]='&';
                    buf[bufLen++]='a';
                    buf[bufLen++]='m';
                    buf[bufLen++]='p';
                    buf[bufLen++]=';';
                }
                else if (ch == '<') {
                    buf[bufLen++]='&';
                    buf[bufLen++]='l';
                    buf[bufLen++]='t';
                    buf[bufLen++]=';';
                }
                else if (ch == '>') {
                    buf[bufLen++]='&';
                    buf[bufLen++]='g';
                    buf[bufLen++]='t';
                    buf[bufLen++]=';';
                }
                else if (ch == '\n') { 
                    buf[bufLen++]='&';
                    buf[bufLen++]='#';
                    buf[bufLen++]='x';
                    buf[bufLen++]='A';
                    buf[bufLen++]=';';
                }
                else if (ch == '\r') {
                    buf[bufLen++]='&';
                    buf[bufLen++]='#';
                    buf[bufLen++]='x';
                    buf[bufLen++]='D';
                    buf[bufLen++]=';';
                }
                else if (ch == '\t') { 
                    buf[bufLen++]='&';
                    buf[bufLen++]='#';
                    buf[bufLen++]='x';
                    buf[bufLen++]='9';
                    buf[bufLen++]=';';
                }
                else if (ch == '!') {
                    // '!' is encoded only when it starts the exact, case-sensitive text
                    // "!DOCTYPE"; any other '!' is copied as is.
                    boolean bDoctype = false;
                    if (i+1 < max) {
                        char ch2 = s.charAt(i+1);
                        if (ch2 == 'D') 
                            bDoctype = s.substring(i).startsWith("!DOCTYPE");
                    }
                    // The i+=7 below, together with the loop's own i++, consumes all eight chars
                    // of "!DOCTYPE". The output is &#33;&#68;OCTYPE, which is 16 chars.
                    if (bDoctype) {
                        // Write !DOCTYPE as &#33;&#68;OCTYPE
                        // (&#33; is '!' and &#68; is 'D').
                        buf[bufLen++]='&';
                        buf[bufLen++]='#';
                        buf[bufLen++]='3';
                        buf[bufLen++]='3';
                        buf[bufLen++]=';';
                        buf[bufLen++]='&';
                        buf[bufLen++]='#';
                        buf[bufLen++]='6';
                        buf[bufLen++]='8';
                        buf[bufLen++]=';';
                        buf[bufLen++]='O';
                        buf[bufLen++]='C';
                        buf[bufLen++]='T';
                        buf[bufLen++]='Y';
                        buf[bufLen++]='P';
                        buf[bufLen++]='E';
                        // skip over the DOCTYPE
                        i+=7;
                    } else {
                        buf[bufLen++]=ch;
                    }
                } else if (ch == delim && delim == '\'') {
                    buf[bufLen++]='&';
                    buf[bufLen++]='#';
                    buf[bufLen++]='3';
                    buf[bufLen++]='9';
                    buf[bufLen++]=';';
                } else if (ch == delim && delim == '"') {
                    buf[bufLen++]='&';
                    buf[bufLen++]='#';
                    buf[bufLen++]='3';
                    buf[bufLen++]='4';
                    buf[bufLen++]=';';
                } else if ((ch >= 0x20 && ch < 0x80)) {
                    // all the ascii chars up to DEL
                    // (already handled most of the the above, common, cases so should not get here often)
                    buf[bufLen++]=ch;
                } else if (Character.isHighSurrogate(ch) && i+1 < max
                        && Character.isLowSurrogate(chArr[i+1])) {
                    // a surrogate pair, a char above 0xFFFF, is copied whole
                    buf[bufLen++]=ch;
                    buf[bufLen++]=chArr[++i];
                } else if (ch == '\t' || ch == '\n' || ch == '\r' || 
                        (ch >= 0x20     && ch <= 0xD7FF ) || 
                        (ch >= 0xE000   && ch <= 0xFFFD) || 
                        (ch >= 0x10000  && ch <= 0x10FFFF)) {
                    
                    // Reached for chars of 0x80 and above. Lone surrogates, 0xFFFE and 0xFFFF
                    // fall through and are dropped, as are the lower control chars.
                    buf[bufLen++]=ch;
                }
                // else ignore the invalid chars.
            }
            // last string append for the remaining chars
            b.append(buf,0,bufLen);
        }
    }

    
    static void escapeOrig(StringBuffer b, String s, char delim)
    {
        // OK if s is null
        if (s != null) {
            // Makes the same substitutions as escape(StringBuffer, String, char), but appends to b
            // one piece at a time without the thread-local scratch array.
            for (int i = 0, max = s.length(); i < max; i++) {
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
                    boolean bDoctype = false;
                    if (i+1 < max) {
                        char ch2 = s.charAt(i+1);
                        if (ch2 == 'D') 
                            bDoctype = s.substring(i).startsWith("!DOCTYPE");
                    }
                    if (bDoctype) {
                        // Write !DOCTYPE as &#33;&#68;OCTYPE
                        // (&#33; is '!' and &#68; is 'D').
                        b.append("&#33;&#68;OCTYPE");
                        // skip over the DOCTYPE
                        i+=7;
                    } else {
                        b.append(ch);
                    }
                }
                else if ((ch == delim) && (delim == '\'')) 
                    b.append("&#39;");
                else if ((ch == delim) && (delim == '"')) 
                    b.append("&#34;");
                else if (validXmlChar(ch)) 
                    b.append(ch);
            }
        }
    }

    public static void addAttribute(StringBuffer b, String name, Object obj)
    {
        // The value goes through the String overload, so an empty toString() also adds nothing.
        if (obj != null)
            addAttribute(b, name, obj.toString());
    }

    /**
     * Only adds the boolean attribute to the buffer if it is true.
     *
     * @param b
     *            Buffer to add the attribute to.
     * @param name
     *            Name of the attribute.
     * @param value
     *            If true, adds the boolean attribute. Otherwise, this method
     *            does nothing.
     */
    public static void addAttribute(StringBuffer b, String name, boolean value)
    {
        if (value) {
            b.append(' ');
            b.append(name);
            b.append("='true'");
        }
    }

    public static void addAttribute(StringBuffer b, String name, long value)
    {
        b.append(' ');
        b.append(name);
        b.append("='");
        b.append(value);
        b.append('\'');
    }

    public static void addAttribute(StringBuffer b, String name, int value)
    {
        b.append(' ');
        b.append(name);
        b.append("='");
        b.append(value);
        b.append('\'');
    }

    public static void addAttribute(StringBuffer b, String name, double value)
    {
        // Written in Java's double-to-string form, for example 1.0E10 for 1e10. A zero value is
        // still written.
        b.append(' ');
        b.append(name);
        b.append("='");
        b.append(value);
        b.append('\'');
    }

    public static void addAttribute(StringBuffer b, String name, float value)
    {
        b.append(' ');
        b.append(name);
        b.append("='");
        b.append(value);
        b.append('\'');
    }

    public static void addAttribute(StringBuffer b, String name, Date value)
    {
        if (value != null) {
            String s = Util.getCanonicalDateString(value);
            b.append(' ');
            b.append(name);
            b.append("='");
            b.append(s);
            b.append('\'');
        }
    }

    public static void addAttribute(StringBuffer b, String name, Enum value)
    {
        if (value != null) {
            addAttribute(b, name, value.getName());
        }
    }

    public static boolean getBooleanAttribute(Element e, String name)
    {
        return getBooleanAttribute(e, name, false);
    }

    /**
     * @param dflt
     *            The value returned when the attribute value is null.
     */
    public static boolean getBooleanAttribute(Element e, String name, boolean dflt)
    {
        boolean value = dflt;
        String s = getAttribute(e, name);
        if (s != null)
            value = getBooleanValue(s);
        return value;
    }

    public static Enum getEnumAttribute(Element e, Class enumClass, String name, Enum dflt) {
        Enum rv = null;
        
        // An absent or empty attribute, or a null result from the lookup, yields dflt.
        String s = getAttribute(e, name);
        if (s != null) {
            rv = Enum.getEnumByName(enumClass, s);
        }
        
        if (rv == null)
            rv = dflt;
        
        return rv;
    }

    /**
     * Return the boolean value of the specified string.
     *
     * @param  value String to evaluate.
     *
     * @return True if the string contains 'true' or '1'.
     */
    public static boolean getBooleanValue(String value)
    {
        // Exact, case-sensitive match: "TRUE", "yes" and " true" all give false, and so does null.
        boolean b = false;
        if (value != null)
            b = value.equals("true") || value.equals("1");
        return b;
    }

    public static int getIntAttribute(Element e, String name)
    {
        return getIntAttribute(e, name, 0);
    }

    public static int getIntAttribute(Element e, String name, int dflt)
    {
        // An absent or empty attribute yields dflt. Otherwise the result is whatever Util.atoi
        // returns for the text.
        int value = dflt;
        String s = getAttribute(e, name);
        if (s != null)
            value = Util.atoi(s);
        return value;
    }

    public static long getLongAttribute(Element e, String name)
    {
        return getLongAttribute(e, name, 0);
    }

    public static long getLongAttribute(Element e, String name, long deflt)
    {
        long value = deflt;
        String s = getAttribute(e, name);
        if (s != null)
            value = Util.atol(s);
        return value;
    }

    public static float getFloatAttribute(Element e, String name)
    {
        return getFloatAttribute(e, name, 0);
    }

    public static float getFloatAttribute(Element e, String name, float dflt)
    {
        float value = dflt;
        String s = getAttribute(e, name);
        if (s != null)
            value = Util.atof(s);
        return value;
    }

    public static double getDoubleAttribute(Element e, String name)
    {
        return getDoubleAttribute(e, name, 0);
    }

    public static double getDoubleAttribute(Element e, String name, double dflt)
    {
        double value = dflt;
        String s = getAttribute(e, name);
        if (s != null)
            value = Util.atod(s);
        return value;
    }

    public static Date getDateAttribute(Element e, String name)
        throws GarrefenException
    {
        // An absent or empty attribute gives null. An unparsable one is rethrown as
        // GarrefenException, with the text in the message.
        Date date = null;
        String s = getAttribute(e, name);
        if (s != null) {
            try {
                date = Util.stringToDate(s);
            }
            catch (ParseException ex){
                Message msg =
                    new Message("Invalid date: " + s);
                throw new GarrefenException(msg);
            }
        }
        return date;
    }

    /**
     * A char never exceeds 0xFFFF, so this is true for every value from 0x20 up, plus tab, LF and
     * CR. Only the other control chars below 0x20 give false.
     */
    public static boolean validXmlChar(char ch)
    {
        if (ch >= 0x20 && ch < 0x80) {
            return true;
        }
        else if (ch == '\t' || ch == '\n' || ch == '\r') {
            return true;
        }
        else if (ch>=0x20 && ch<=0xFD7FF) {
            return true;
        }
        else if (ch>=0xE000 && ch<=0xFFFFD)  {
            return true;
        }
        else if (ch>=0x10000 && ch<=0xF10FFFF) {
            return true;
        }
        return false;
    }

    //
    // Takes an object type Object and determines how
    // best to add its content.
    //
    public static void addContent(StringBuffer b, Object o)
    {
        // Message and MessageParameter write their own XML. Anything else is escaped with no
        // delimiter, so quotes in it are written literally.
        if (o != null) {
            if (o instanceof Message) {
                Message m = (Message)o;
                m.toXml(b);
            }
            else if (o instanceof MessageParameter) {
                MessageParameter mp = (MessageParameter)o;
                mp.toXml(b);
            }
            else
                escape(b, o.toString(), (char)0);
        }
    }

    /**
     * Return an XML CDATA section using the specified parameters.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     * @param  indent     Indent increment.
     * @param  s          String content for the CDATA section.
     * @param  kludgeDoctype Whether DOCTYPE should be kludged or not
     */
    public static void addCdata(StringBuffer b, int indent, String s, boolean kludgeDoctype)
    {
        // The indent goes before the CDATA start, never inside the section.
        addIndent(b, indent);
        b.append("<![CDATA[");
        addCdataContent(b, s, kludgeDoctype);
        b.append("]]>");
    }

    public static void addCdataContent(StringBuffer b, String s, boolean kludgeDoctype)
    {
        // Only the first "DOCTYPE" is replaced, and the match is case-sensitive; index + 7 skips
        // its seven letters. A preceding '!' stays, so "<!DOCTYPE x>" becomes "<!&doctype; x>".
        if (!kludgeDoctype)
            addCdataContent(b, s);
        else {
            int index = s.indexOf("DOCTYPE");
            if (index < 0)
                addCdataContent(b, s);
            else {
                addCdataContent(b, s.substring(0, index));
                // The first DOCTYPE is replaced by the &doctype; reference.
                b.append("&doctype;");
                addCdataContent(b, s.substring(index + 7));
            }
        }
    }

    //
    // Add a string to a CDATA section substituting
    // ']]' with a reference to ']' followed by ']'.
    // This prevents embedded CDATA from causing problems.
    //
    public static void addCdataContent(StringBuffer b, String s)
    {
        // Pairs are taken left to right. "a]]>b" becomes "a&#x5d;]>b", so the "]]>" in the input
        // does not close the section.
        for (int i = 0, max = s.length(); i < max; i++) {
            char ch = s.charAt(i);
            if (ch != ']') {
                b.append(ch);
            }
            else {
                if ((i + 1 < max) && (s.charAt(i+1) == ']')) {
                    b.append("&#x5d;");
                    b.append(']');
                    i++;
                }
                else
                    b.append(ch);
            }
        }
    }

    /**
     * Append the specified number of spaces.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     * @param  indent     Indent increment.
     */
    public static void addIndent(StringBuffer b, int indent)
    {
        // Does nothing for a null buffer or an indent of zero or less.
        if ((b != null) && (indent > 0)) {
            for (int i = 0; i < indent; i++)
                b.append(' ');
        }
    }

    /**
     * Add the open tag for the specified element.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     * @param  indent     Indent increment.
     * @param  element    Name of element being opened.
     */
    public static void addOpenStartTag(StringBuffer b, int indent, String element)
    {
        // Leaves the tag open so attributes can be appended. Finish it with closeStartTag or
        // closeStartTagAndEndElement.
        addIndent(b, indent);
        b.append('<');
        b.append(element);
    }

    public static void closeStartTag(StringBuffer b)
    {
        b.append(">\n");
    }

    /**
     * Close the specified XML string buffer and element.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     */
    public static void closeStartTagAndEndElement(StringBuffer b)
    {
        b.append("/>\n");
    }

    /**
     * Add the starting tag for the specified element.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     * @param  indent     Indent increment.
     * @param  element    Name of element being opened.
     * @param  newline    If true, a newline is appended at the end.
     */
    public static void addStartTag(StringBuffer b, int indent, String element,
                             boolean newline)
    {
        addIndent(b, indent);
        b.append('<');
        b.append(element);
        if (newline)
            b.append(">\n");
        else
            b.append('>');
    }

    /**
     * Close the specified XML string buffer and element.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     * @param  indent     Indent increment.
     * @param  element    Name of element being closed.
     */
    public static void addEndTag(StringBuffer b, int indent, String element)
    {
        addIndent(b, indent);
        b.append("</");
        b.append(element);
        b.append(">\n");
    }

    /**
     * Add the specified element and string content.
     *
     * @param  b          Buffer to contain the XML string being accumulated.
     * @param  indent     Indent increment.
     * @param  element    Name of element being added.
     * @param  content    String content to place between the open and close tags.
     */
    public static void addElement(StringBuffer b, int indent, String element, String content)
    {
        // Null content writes nothing, while "" writes an empty start/end pair. The end tag gets
        // indent 0 so it stays on the same line as the start tag.
        if (content != null) {
            addStartTag(b, indent, element, false);
            addContent(b, content);
            addEndTag(b, 0, element);
        }
    }

    public static void addObject(StringBuffer b, int indent, String wrapper,
                          XmlObject obj)
    {
        // A null obj writes nothing. The object's own XML is indented two spaces more than the
        // wrapper tags.
        if (obj != null) {
            addStartTag(b, indent, wrapper, true);
            obj.toXml(b, indent + 2);
            addEndTag(b, indent, wrapper);
        }
    }

    public static void main(String args[])
    {
        // Any argument other than -novalidate is taken as the file name, and the last one wins.
        // Validation is on unless -novalidate is given. Errors are printed, not thrown.
        String file = null;
        boolean validate = true;
        for (int i = 0; i < args.length; i++) {
            String s = args[i];
            if (s.equals("-novalidate"))
                validate = false;
            else {
                file = s;
            }
        }

        if (file == null) {
            Util.println("xmlparse [-novalidate] <filename>");
        }
        else {
            try {
                XmlUtil xu = new XmlUtil();
                String xml = Util.readFile(file);
                Document d = xu.parseString(xml, validate);
                if (d == null) {
                    System.out.println("WARNING: Parser did not return a Document object.");
                }
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Compares two XML Node's and their associated children to determine if
     * they have the same attributes and children. Order is ignored.
     */
    static public boolean areSetEquivalent(Node n1, Node n2)
    {
        // Children are compared as sets. Each child on either side needs some equivalent child on
        // the other, so repeats are not counted: <a><b/><b/><c/></a> equals <a><b/><c/></a>.
        // Whitespace text children take part too. Every pair of children may be compared
        // recursively, so cost grows with the product of child counts at each level.
        if (n1 == null && n2 == null)
            return true;
        else if (n1 == null && n2 != null
                 || n1 != null && n2 == null)
            return false;

        if (!n1.getNodeName().equals(n2.getNodeName()))
            return false;

        if (!attributesMatch(n1, n2))
            return false;

        NodeList children1 = n1.getChildNodes();
        NodeList children2 = n2.getChildNodes();

        if (children1 == null && children2 != null
            ||  children1 != null && children2 == null)
            return false;
        if (children1 != null && children2 != null)
        {
            // Make sure each child of n1 matches some node in n2.
            for (int i=0; i < children1.getLength(); i++)
            {
                boolean found_match = false;
                Node child1 = children1.item(i);
                for (int j=0; j < children2.getLength(); j++)
                {
                    Node child2 = children2.item(j);
                    if (attributesMatch(child1, child2) &&
                        areSetEquivalent(child1, child2))
                    {
                        found_match = true;
                        break;
                    }
                }

                if (!found_match)
                    return false;
            }

            // Make sure each child of n2 matches some node in n1.
            for (int i=0; i < children2.getLength(); i++)
            {
                boolean found_match = false;
                Node child2 = children2.item(i);
                for (int j=0; j < children1.getLength(); j++)
                {
                    Node child1 = children1.item(j);
                    if (attributesMatch(child2, child1) &&
                        areSetEquivalent(child2, child1))
                    {
                        found_match = true;
                        break;
                    }
                }

                if (!found_match)
                    return false;
            }
        }

        return true;
    }

    static public boolean attributesMatch(Node n1, Node n2)
    {
        // Equal counts, plus every attribute of n1 found in n2 by name with the same value, means
        // the two sets are identical in any order. Two nodes with no attribute map (for example
        // text nodes) match.
        NamedNodeMap attrs1 = n1.getAttributes();
        NamedNodeMap attrs2 = n2.getAttributes();

        if (attrs1 == null && attrs2 != null
            ||  attrs1 != null && attrs2 == null)
            return false;
        if (attrs1 != null && attrs2 != null)
        {
            if (attrs1.getLength() != attrs2.getLength())
                return false;

            for (int i=0; i < attrs1.getLength(); i++)
            {
                Node attr1 = attrs1.item(i);
                Node attr2 = attrs2.getNamedItem(attr1.getNodeName());
                if ((attr2 == null) ||
                    !attr1.getNodeValue().equals(attr2.getNodeValue()))
                    return false;
            }
        }

        return true;
    }


    //
    // Extract the attributes from a packed attribute string.
    //
    public static Map unpack(String summary)
    {
        // Parses whitespace-separated entries of the form name="v1|v2". For example, a="x" b="y|z"
        // gives {a="x", b=["y","z"]}. Returns null for null input or when no entry has a name.
        Map atts = null;

        if (summary != null) {
            StringBuffer name  = new StringBuffer();
            StringBuffer value = new StringBuffer();

            int len = summary.length();
            int i = 0;

            // Loop and process each packed summary line
            while (i < len) {
                // Skip whitespace between summary lines
                char ch = 0;
                name.setLength(0);
                value.setLength(0);
                String nameStr = null;

                while (i < len) {
                    ch = summary.charAt(i);
                    if (!Character.isWhitespace(ch))
                        break;
                    i++;
                }

                // Split into name and values
                while (i < len) {
                    ch = summary.charAt(i);
                    i++;
                    if (ch == '=')
                        break;
                    name.append(ch);
                }

                // Skip entries without a name
                if (name.length() > 0) {
                    // The char after '=' is skipped unread, whatever it is. It is expected to be
                    // the opening quote.
                    i++; // skip the character after '='
                    if (atts == null)
                        atts = new HashMap();

                    List vals = new ArrayList();
                    nameStr = name.toString().intern();
                    boolean escape = false;

                    while (i < len) {
                        boolean isEnd = false;

                        ch = summary.charAt(i);
                        i++;

                        if (escape) {
                            value.append(ch);
                            escape = false;
                        }
                        else {
                            // A backslash makes the next char literal, so \" and \| can appear
                            // inside a value without ending it.
                            if (ch == '\\')
                                escape = true;
                            else if (ch == '"')
                                isEnd = true;
                            else if (ch == '|') {
                                // Another value.
                                if (value.length() > 0) {
                                    // Empty values are dropped: "|x||y|" yields [x, y].
                                    vals.add(value.toString());
                                    value.setLength(0);
                                }
                            }
                            else
                                value.append(ch);
                        }

                        if (isEnd) {
                            break;
                        }
                    }

                    if (value.length() > 0) {
                        vals.add(value.toString());
                        value.setLength(0);
                    }

                    // One value is stored as a String, several as a List, and none as an empty
                    // List. A repeated name replaces the earlier entry.
                    if (vals.size() == 1)
                        atts.put(nameStr, vals.get(0));
                    else
                        atts.put(nameStr, vals);
                }
            }

        }
        return(atts);
    }

    /**
     * Returns an instance of the DOM <code>DocumentBuilderFactory</code>.
     * The Xerces factory is used if it is available, otherwise the
     * default JAXP factory.
     *
     * @return <code>DocumentBuilderFactory</code>.
     */

    public static DocumentBuilderFactory newInstanceDOMFactory()
        throws GarrefenException
    {
        final String METHOD = "newInstanceDOMFactory";
        TRACE.entry1(METHOD);
        DocumentBuilderFactory factory = null;
        try {
            // Xerces is looked up by class name and its static newInstance() is called by
            // reflection, so it need not be present. Any reflective failure is traced, and the
            // JAXP default factory is used instead.
            Class c = Reflection.getClassIfExists(DOM_FACTORY);
            if (c != null) {
                Method m = c.getMethod("newInstance");
                factory = (DocumentBuilderFactory) m.invoke(null, null);
            }
        }
        catch (SecurityException e) {
            TRACE.caught1(METHOD, e);
        }
        catch (IllegalArgumentException e) {
            TRACE.caught1(METHOD, e);
        }
        catch (NoSuchMethodException e) {
            TRACE.caught1(METHOD, e);
        }
        catch (IllegalAccessException e) {
            TRACE.caught1(METHOD, e);
        }
        catch (InvocationTargetException e) {
            TRACE.caught1(METHOD, e);
        }

        if (factory == null) {
            factory = DocumentBuilderFactory.newInstance();
        }

        if (factory == null) {
            final String ERR = "DOM factory not found!";
            ConfigurationError err = new ConfigurationError(ERR);
            TRACE.throwing1(METHOD, err);
            throw err;
        }
        TRACE.exit1(METHOD, factory.toString());
        return factory;
    }
}
