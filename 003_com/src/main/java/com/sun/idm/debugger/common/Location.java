package com.sun.idm.debugger.common;

import com.garrefen.util.XmlObject;

/**
 * A place in an XPRESS expression, form, workflow or other object, or in a
 * Java method, with a flag telling whether it is the beginning or the end of
 * that place. Locations are the keys of breakpoints and of profiler timing
 * nodes, so subclasses define equals and hashCode.
 * <p>
 * A location is its own Locatable: its location is itself.
 */
public abstract class Location
    implements Locatable, XmlObject
{
    public static final String code_id = "$Id: Location.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * True for the beginning of the place, false for its end.
     */
    public abstract boolean isBegin();

    /**
     * The same place with the given begin flag (this one when the flag
     * already matches).
     */
    public abstract Location cloneAndSetBegin(boolean begin);

    public abstract String getElementName();

    public abstract void toXml(StringBuffer b, int indent);

    public String toXml() {
        StringBuffer b = new StringBuffer();
        toXml(b, 0);
        return b.toString();
    }

    // Locatable: a location is located at itself.

    public Location getLocation() {
        return this;
    }

    /**
     * A location cannot be moved; does nothing.
     */
    public void setLocation(Location location) {
    }

    public Location getCachedLocation() {
        return this;
    }

    /**
     * Does nothing: the location of a location is always itself.
     */
    public void setCachedLocation(Location location) {
    }
}
