/*
 * Breakpoint predicate that fires when the current context location equals one stored
 * ObjectLocation, which also serves as its payload.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

public final class ObjectLocationBreakpointPredicate extends BreakpointPredicate {

    public static final String code_id = "$Id: ObjectLocationBreakpointPredicate.java,v 1.10 2008/11/05 21:57:59 devuser Exp $";

    private ObjectLocation _objectLocation;

    public static final String ELEMENT = "ObjectLocationBreakpointPredicate";

    public ObjectLocationBreakpointPredicate(ObjectLocation objectLocation) {
        _objectLocation = objectLocation;
    }

    public ObjectLocationBreakpointPredicate(Element element) throws GarrefenException {
        super(element);
    }

    /**
     * A null context location never matches. For an ObjectLocation context, name, type, path and
     * begin flag must all agree with the stored location.
     */
    public boolean isBreakpoint(Context context) {
        Location location = context.getLocation();
        return location != null && location.equals(_objectLocation);
    }

    public ObjectLocation getObjectLocation() {
        return _objectLocation;
    }

    public void setObjectLocation(ObjectLocation location) {
        _objectLocation = location;
    }

    /**
     * Equality and hashCode rest on the stored location alone, so two predicates for the same
     * location are interchangeable.
     */
    public boolean equals(Object o) {
        if (o instanceof ObjectLocationBreakpointPredicate) {
            ObjectLocationBreakpointPredicate other = (ObjectLocationBreakpointPredicate) o;
            if (!_objectLocation.equals(other._objectLocation)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return _objectLocation.hashCode();
    }

    public String getElementName() {
        return ELEMENT;
    }

    /**
     * The payload is the stored location itself; a payload that is not an ObjectLocation causes a
     * ClassCastException.
     */
    protected void setPayload(Object payload) {
        _objectLocation = (ObjectLocation) payload;
    }

    protected Object getPayload() {
        return _objectLocation;
    }
}
