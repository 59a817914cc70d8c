/*
 * Breakpoint predicate that fires at any location other than an anonymous object location. It
 * carries no payload, so it serializes to just its element name.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

public final class NamedSourceBreakpointPredicate extends BreakpointPredicate {

    public static final String code_id = "$Id: NamedSourceBreakpointPredicate.java,v 1.8 2008/11/05 21:57:59 devuser Exp $";

    public static final String ELEMENT = "NamedSourceBreakpointPredicate";

    public NamedSourceBreakpointPredicate() {
    }

    public NamedSourceBreakpointPredicate(Element element) throws GarrefenException {
        super(element);
    }

    /**
     * Only an ObjectLocation whose type is "Anonymous" is rejected. A location of any other class,
     * or a null one, still counts as a breakpoint.
     */
    public boolean isBreakpoint(Context context) {
        return !(ObjectLocation.isAnonymous(context.getLocation()));
    }

    protected void setPayload(Object payload) {
    }

    protected Object getPayload() {
        return null;
    }

    public String getElementName() {
        return ELEMENT;
    }
}
