package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A composite filter with OR as the relationship
 * between its child filters
 */
public class OrFilter
    extends CompositeFilter
{

    
    public static final String code_id = "$Id: OrFilter.java,v 1.3 2008/11/05 21:58:21 builder Exp $";
    
    /**
     * The tag name for this element
     */
    public static final String ELEMENT = "OrProfilingFilter";
    
    /**
     * Creates a filter combining the given list of filters
     */
    public OrFilter(List filters) 
    {
        super(filters);
    }

    /**
     * Creates a filter combining two filters
     */
    public OrFilter(ProfilingFilter filter1, ProfilingFilter filter2) 
    {
        super(filter1, filter2);
    }

    /**
     * Creates a filter from an XML representation of this class 
     */
    public OrFilter(Element element) 
    throws GarrefenException
    {
        super(element);
    }

    public boolean isProfiled(Profilable profilable)
    {
        // With null or no children the result is false, so an empty OrFilter profiles nothing.
        boolean rv = false;
        List children = getChildren();
        if (children != null) {
            for (Iterator it = children.iterator(); it.hasNext(); ) {
                ProfilingFilter filter = (ProfilingFilter) it.next();
                // Stops at the first child that matches; later children are not evaluated.
                if (filter.isProfiled(profilable)) {
                    rv = true;
                    break;
                }
            }
        }
        return rv;
    }

    public String getElementName()
    {
        return ELEMENT;
    }
    
}
