package com.sun.idm.diagram;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.EqualsHashCodeBuilder;
import com.sun.idm.xml.XMLStreamObject;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A class that represents a diagram or graph.
 */
public final class Diagram
    implements XMLStreamObject
{
    public static final String code_id = "$Id: Diagram.java,v 1.4 2008/11/05 21:58:04 devuser Exp $";

    private static final Trace TRACE = TraceManager.getTrace(Diagram.class.getName());
    
    public static final String ELEMENT = "Diagram";
    
    /**
     * A node's position in this list is its ID when nodes are added through addNode. Transitions
     * name their target by this index.
     */
    final List<Node> _nodes = new ArrayList<Node>();

    /**
     * Default constructor.
     */    
    public Diagram() {
    }
    
    /**
     * Adds a new <code>Node</code> to this <code>Diagram</code>
     * <p>
     * @param name The name of the <code>Node</code>.
     * @return The new <code>Node</code> added.
     */
    public Node addNode(String name) {
        Node node = new Node();
        node.setName(name);
        // The ID is the size before the add, so IDs run 0, 1, 2 and so on; the third node added
        // gets 2.
        node.setId(_nodes.size());
        _nodes.add(node);
        return node;
    }

    /**
     * Find an existing <code>Node</code>.
     * <p>
     * @param attach The attachment of the object to try and find.
     * @return The node found, or <code>null</code> if not found.
     */
    public Node findNode(Object attach) {
        Node node = null;
        for (Node n : _nodes) {
            // Attachments are compared by identity, not equals, and the first match wins.
            if (n.getAttachment() == attach) {
                node = n;
                break;
            }
        }
        return node;
    }

    /**
     * @return An unmodifiable collection of all the <code>Node</code>s in this <code>Diagram</code>.
     */
    public List<Node> getNodes() {
        return Collections.unmodifiableList(_nodes);
    }

    /**
     * Try and get the Node at the given index.
     * <p>
     * @param id The ID of the node to find, this is actually internally an <code>int</code> starting at zero.
     * @return The <code>Node</code> representing the given ID, or <code>null</code> if it isn't found.
     */
    public Node getNode(int id) {
        Node node = null;
        // An ID equal to or beyond the node count gives null rather than an exception.
        if (_nodes != null && id < _nodes.size()) {
            node = _nodes.get(id);
        }
        return node;
    }
    
    /**
     * Generates the HTML code necessary to invoke the servlet to display the <code>Diagram</code>.
     * @return The HTML code.
     * @throws IllegalArgumentException If a <code>XMLStreamException</code> occurs during rendering.
     */
    public String generateHtml() {
        final String METHOD = "generateHtml";
        TRACE.entry1(METHOD);
        String ret = null;
        StringWriter wrt = new StringWriter();
        try {
            DiagramServlet.buildScriptTag(this, wrt);
            ret = wrt.toString();
        }
        catch (XMLStreamException e) {
            TRACE.caught1(METHOD, e);
            // The checked XML exception is wrapped as unchecked, so callers need no throws clause.
            RuntimeException rte = new IllegalArgumentException(e);
            TRACE.throwing1(METHOD, rte);
            throw rte;
        }
        TRACE.exit1(METHOD, ret);
        return ret;
    }

    EqualsHashCodeBuilder getEqHcBuilder() {
        EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();
        // Equality depends on the node list in order, so the same nodes in a different order make
        // unequal diagrams.
        bld.append(_nodes);
        return bld;
    }
    
    public boolean equals(Object value) {
        boolean ret = false;
        if (value instanceof Diagram) {
            Diagram rhs = (Diagram)value;
            ret = getEqHcBuilder().equals(rhs.getEqHcBuilder());
        }
        return ret;
    }

    public int hashCode() {
        return getEqHcBuilder().hashCode();
    }

    public void fromXMLStream(XMLStreamReader xrdr) throws XMLStreamException {
        boolean found = false;
        // Events before the Diagram start tag are skipped. Node elements after it are parsed by
        // Node. Parsed nodes are appended to any already present, and their IDs come from the XML,
        // not from list position.
        do {
            int tag = xrdr.getEventType();
            if (XMLStreamReader.START_ELEMENT == tag) {
                String name = xrdr.getLocalName();
                if (!found && ELEMENT.equals(name)) {
                    found = true;
                }
                else if (found && Node.ELEMENT.equals(name)) {
                    Node node = new Node();
                    node.fromXMLStream(xrdr);
                    _nodes.add(node);
                }
            }
            else if (found && XMLStreamReader.END_ELEMENT == tag) {
                if (ELEMENT.equals(xrdr.getLocalName())) {
                    // The loop stops on the Diagram end tag without advancing, so the reader is
                    // left on that end tag.
                    break;
                }
            }
            if (xrdr.next() == XMLStreamReader.END_DOCUMENT) {
                break;
            }
        }
        while (true);        
    }

    public void toXMLStream(XMLStreamWriter wrt) throws XMLStreamException {
        wrt.writeStartElement(ELEMENT);
        for (Node n : _nodes) {
            n.toXMLStream(wrt);
        }
        wrt.writeEndElement();
    }
}
