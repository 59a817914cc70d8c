/*
 * Represents a diagram edge as a destination node ID plus a taken flag, and reads and writes that
 * pair as one XML element with two attributes. Equality and hashing both come from one builder
 * over the same two fields, so the two stay consistent.
 */
package com.sun.idm.diagram;

import com.sun.idm.util.EqualsHashCodeBuilder;
import com.sun.idm.xml.XMLStreamObject;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class Transition implements XMLStreamObject {
    public static final String code_id =
            "$Id: Transition.java,v 1.4 2008/11/05 21:58:04 jdoe Exp $";


    //--------------------------------------------------------------------------
    //
    // Member data
    //
    //--------------------------------------------------------------------------

    private int _id; // destination node ID
    private boolean _taken;


    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String ELEMENT = "WFSTransition";
    private static final String ATT_ID = "id";
    private static final String ATT_TAKEN = "taken";

    
    //--------------------------------------------------------------------------
    //
    // Public accessor methods
    //
    //--------------------------------------------------------------------------

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    /**
     * Copies only the node's ID and keeps no reference to the node; a null node throws
     * NullPointerException.
     */
    public void setTargetNode(Node node) {
        setId(node.getId());
    }

    public boolean isTaken() {
        return _taken;
    }

    public void setTaken(boolean t) {
        _taken = t;
    }


    //--------------------------------------------------------------------------
    //
    // equals/hashCode methods
    //
    //--------------------------------------------------------------------------

    EqualsHashCodeBuilder getEqHcBuilder() {
        // A fresh builder on each call, fed _id then _taken; equals and hashCode rely on this same
        // order.
        EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();

        bld.append(_id);
        bld.append(_taken);

        return bld;
    }

    @Override
    public boolean equals(Object value) {
        boolean ret = false;

        // Null or any non-Transition fails the instanceof test and yields false.
        if (value instanceof Transition) {
            Transition rhs = (Transition)value;
            ret = getEqHcBuilder().equals(rhs.getEqHcBuilder());
        }
        
        return ret;
    }

    @Override
    public int hashCode() {
        return getEqHcBuilder().hashCode();
    }


    //--------------------------------------------------------------------------
    //
    // XMLStreamObject overrides
    //
    //--------------------------------------------------------------------------
    public void fromXMLStream(XMLStreamReader xrdr)
    throws XMLStreamException {
        int tag;
        int count;
        int x;
        String name;
        String value;

        // The current event is checked before advancing, so a reader already on the element is not
        // moved past it; if the document ends first, both fields keep their old values.
        do {
            tag = xrdr.getEventType();
            if ((XMLStreamConstants.START_ELEMENT == tag) &&
                (ELEMENT.equals(xrdr.getLocalName()))) {

                count = xrdr.getAttributeCount();
                // Unknown attributes are ignored and a missing one leaves its field unchanged; a
                // non-numeric id throws NumberFormatException, and taken is true only for "true"
                // in any letter case.
                for (x = 0; x < count; x++) {
                    name = xrdr.getAttributeLocalName(x);
                    value = xrdr.getAttributeValue(x);
                    if (ATT_ID.equals(name)) {
                        _id = Integer.parseInt(value);
                    }
                    else if (ATT_TAKEN.equals(name)) {
                        _taken = Boolean.parseBoolean(value);
                    }
                }
                // Stops on the start tag without reading further events, so the caller must
                // advance past the element.
                break;
            }
        } while (xrdr.next() != XMLStreamConstants.END_DOCUMENT);
    }

    public void toXMLStream(XMLStreamWriter xwrt)
    throws XMLStreamException {
        // An element with no content, e.g. id 7 and taken true give id="7" taken="true", which
        // fromXMLStream reads back.
        xwrt.writeStartElement(ELEMENT);
        xwrt.writeAttribute(ATT_ID, Integer.toString(_id));
        xwrt.writeAttribute(ATT_TAKEN, Boolean.toString(_taken));
        xwrt.writeEndElement();
    }
}
