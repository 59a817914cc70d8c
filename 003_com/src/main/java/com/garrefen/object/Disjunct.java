/*
 * Represents a boolean OR over a list of expression nodes, built from a node list, an XML string
 * or a DOM element, and written out under the "Disjunct" element name.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This class implements boolean disjunctions.
 * 
 */
public class Disjunct
    extends LogicalExpression
    implements AttributeExpression
{

    /** @ignore CVS ID */
    public static final String code_id = "$Id: Disjunct.java,v 1.7 2008/11/05 21:58:49 builder Exp $";

    /** @ignore Class name. */
    private static final String CLASS = "com.garrefen.object.Disjunct";

    /** @ignore Trace. */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final LogicalOperator LOGICAL_OPERATOR = LogicalOperator.OR;

    /**
     * <Disjunct> XML element.
     */
    public static final String ELEMENT = "Disjunct";

    /** @ignore Protected constructor. */
    protected Disjunct() {
        _operator = LOGICAL_OPERATOR;
    }

    /**
     * Runs this() first so the operator is OR, stores the list as given, and calls confirmMembers
     * only after both the operator and the nodes are set.
     */
    public Disjunct(List nodes) {
        this();
        _nodes = nodes;
        confirmMembers();
    }

    /**
     * Does not run this(), so the operator is not set here.
     */
    public Disjunct(String xml) throws GarrefenException {
        parseXml(xml);
    }

    public Disjunct(Element e) throws GarrefenException {
        parseXml(e);
    }

    @Override
    public String getElementName() {
        return (ELEMENT);
    }

}
