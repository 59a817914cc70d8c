/*
 * A Diagram node carries an id, a name, a workflow state, an ordered set of outgoing transitions
 * and a transient attachment. clear sets every field except the attachment to its default; both
 * the constructor and fromXMLStream call it first. The node reads and writes itself as a WFSNode
 * element, with id, name and state attributes and nested WFSTransition elements. Equality and hash
 * code use the id, name, state and transitions, and leave out the attachment.
 */
package com.sun.idm.diagram;

import com.sun.idm.util.EqualsHashCodeBuilder;
import com.sun.idm.xml.XMLStreamObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A node within a <code>Diagram</code>.
 */
public class Node
    implements XMLStreamObject
{
    public static final String code_id = "$Id: Node.java,v 1.4 2008/11/05 21:58:04 devuser Exp $";

    /**
     * Represents the workflow state of this <code>Node</code>.
     */
    public static enum State
    {
        WAITING,
        ACTIVE,
        FINISHED
    }

    private int _id;
    private String _name;
    private State _state;

    /**
     * Insertion order is kept, so transitions are written out in the order they were added; a
     * transition equal to one already present is not added twice.
     */
    private Set<Transition> _transitions = new LinkedHashSet<Transition>();

    /**
     * The attachment is never serialized to XML and takes no part in equals or hashCode.
     */
    transient Object _attachment;

    public static final String ELEMENT = "WFSNode";

    private static final String ATT_ID = "id";
    private static final String ATT_NAME = "name";
    private static final String ATT_STATE = "state";

    /**
     * Default constructor.
     */
    public Node() {
        clear();
    }

    /**
     * Reading XML calls this first, so a reused node does not keep transitions or attributes from
     * its earlier contents; a fresh node is WAITING with id 0.
     */
    void clear() {
        _id = 0;
        _name = null;
        _transitions.clear();
        _state = State.WAITING;
    }

    /**
     * Adds a transition to another node.
     * <p>
     * @param id The ID (starting at zero) of the <code>Node</code> to add the transition to.
     * @param taken Whether or not the transition was taken or not.
     */
    public void addTransition(int id, boolean taken) {
        Transition t = new Transition();
        t.setId(id);
        t.setTaken(taken);
        _transitions.add(t);
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String s) {
        _name = s;
    }

    public State getState() {
        return _state;
    }

    public void setState(State s) {
        _state = s;
    }

    public Set<Transition> getTransitions() {
        // The returned view is read-only; new transitions must go through addTransition.
        return Collections.unmodifiableSet(_transitions);
    }

    /**
     * An attachment is an arbitrary object associated with this
     * <code>Node</code>.
     */
    public Object getAttachment() {
        return _attachment;
    }

    /**
     * Set the attachment associated with this <code>Node</code>.
     *
     * @see {@link #getAttachment()}
     */
    public void setAttachment(Object o) {
        _attachment = o;
    }

    public String toString() {
        return getName();
    }

    /**
     * Two nodes with the same id, name, state and transitions compare equal even if their
     * attachments differ.
     */
    EqualsHashCodeBuilder getEqHcBuilder() {
        EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();
        bld.append(_id);
        bld.append(_name);
        bld.append(_state);
        bld.append(_transitions);
        return bld;
    }

    public boolean equals(Object value) {
        boolean ret = false;
        if (value instanceof Node) {
            Node rhs = (Node)value;
            ret = getEqHcBuilder().equals(rhs.getEqHcBuilder());
        }
        return ret;
    }

    public int hashCode() {
        return getEqHcBuilder().hashCode();
    }

    /**
     * The reader may start before the node. Events are skipped until the first WFSNode start tag,
     * whose attributes are then read, and each later WFSTransition start is parsed by Transition.
     * Reading stops at the WFSNode end tag or at the end of the document.
     */
    public void fromXMLStream(XMLStreamReader xrdr) throws XMLStreamException {

        clear();
        boolean found = false;

        do {

            int type = xrdr.getEventType();
            if (XMLStreamReader.START_ELEMENT == type) {

                String name = xrdr.getLocalName();

                if (!found && ELEMENT.equals(name)) {
                    found = true;

                    // Attributes other than id, name and state are ignored; any that are absent
                    // keep the defaults set by clear.
                    for (int x = 0, count = xrdr.getAttributeCount(); x < count; ++x) {
                        name = xrdr.getAttributeLocalName(x);
                        String value = xrdr.getAttributeValue(x);
                        if (ATT_ID.equals(name)) {
                            // A non-numeric id makes Integer.parseInt throw NumberFormatException.
                            _id = Integer.parseInt(value);
                        }
                        else if (ATT_NAME.equals(name)) {
                           _name = value;
                        }
                        else if (ATT_STATE.equals(name)) {
                            // The value is upper-cased before the lookup, so "finished" gives
                            // FINISHED; a name matching no constant makes valueOf throw
                            // IllegalArgumentException.
                            _state = Node.State.valueOf(value.toUpperCase());
                        }
                    }
                }
                else if (found && "WFSTransition".equals(name)) {
                    Transition transition = new Transition();
                    transition.fromXMLStream(xrdr);
                    _transitions.add(transition);
                }
            }
            else if (found && XMLStreamReader.END_ELEMENT == type) {
                if (ELEMENT.equals(xrdr.getLocalName()))
                    break;
            }
            // The reader is advanced at the end of each pass; reaching the end of the document
            // also ends the loop, even without a closing tag.
            if (xrdr.next() == XMLStreamReader.END_DOCUMENT)
                break;
        }
        while (true);
    }

    public void toXMLStream(XMLStreamWriter wrt) throws XMLStreamException {
        wrt.writeStartElement(ELEMENT);
        wrt.writeAttribute(ATT_ID, Integer.toString(_id));
        wrt.writeAttribute(ATT_NAME, _name);
        // The state is written by its constant name, which fromXMLStream reads back through
        // valueOf.
        wrt.writeAttribute(ATT_STATE, _state.toString());
        for (Transition t : _transitions) {
            t.toXMLStream(wrt);
        }
        wrt.writeEndElement();
    }
}
