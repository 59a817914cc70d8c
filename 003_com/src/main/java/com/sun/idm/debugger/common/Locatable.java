package com.sun.idm.debugger.common;

/**
 * An object that has a place the debugger and the profiler can point at:
 * an expression, a form item, a workflow component, a rule, or a location
 * itself.
 */
public interface Locatable
{
    /**
     * The location stored with the object, may be null.
     */
    public Location getLocation();

    public void setLocation(Location location);

    /**
     * The location found for the object by searching its root object,
     * kept so the search is done once.
     */
    public Location getCachedLocation();

    public void setCachedLocation(Location location);
}
