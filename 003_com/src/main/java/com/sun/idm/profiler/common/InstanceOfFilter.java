/*
 * Profiles an object when its class, a superclass, or an interface reached from them has a fully
 * qualified name ending in a dot plus the configured short name. That short name is the filter's
 * payload.
 */
package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
    The instance of filter that only profiles any class which is an instance of 
    the specified short class name.
*/

public final class InstanceOfFilter extends ProfilingFilter {
    
    private String _shortClassName;

    public static final String ELEMENT = "InstanceOfFilter";


    public InstanceOfFilter(final String shortClassName) {
        setShortClassName(shortClassName);
    }


    public InstanceOfFilter(final Element element) throws GarrefenException {
        super(element);
    }


    public String getShortClassName() { return _shortClassName; }


    private void setShortClassName(final String shortClassName) { _shortClassName = shortClassName; }


    @Override
    public boolean isProfiled(final Profilable profilable) {
        // profilable must be non-null, since its runtime class is taken directly.
        return matches(profilable.getClass());
    }


    /**
     * Checks the class name, then recurses up the superclass chain, then into each interface,
     * until a match or a null class. Example: the short name "List" matches java.util.ArrayList
     * through its List interface, but "Inner" does not match pkg.Outer$Inner.
     */
    private boolean matches(final Class clazz) {
        if (clazz == null) {
            return false;
        }

        if (clazz.getName().endsWith("." + _shortClassName)) {
            return true;
        }

        if (matches(clazz.getSuperclass())) {
            return true;
        }

        Class[] inters = clazz.getInterfaces();
        for (int i = 0; i < inters.length; i++) {
            if (matches(inters[i])) {
                return true;
            }
        }

        return false;
    }


    // ******************************************* ProfilingFilter Methods *****************************


    @Override
    public String getElementName() { return ELEMENT; }


    @Override
    protected final Object getPayload() { return (Object)_shortClassName; }


    @Override
    protected final void setPayload(Object payload) { setShortClassName((String)payload); }
}
