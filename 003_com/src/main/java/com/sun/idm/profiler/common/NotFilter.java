package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A composite filter which negates <b>all</b> 
 * components: a profilable is profiled only if none
 * of the child filters profiles it.
 */
public class NotFilter
    extends CompositeFilter
{
    
    public static final String code_id = "$Id: NotFilter.java,v 1.3 2008/11/05 21:58:21 builder Exp $";
    
    /**
     * The xml tag for this element
     */
    public static final String ELEMENT = "NotProfilingFilter";

    /**
     * Creates a filter negating the given list of filters
     */
    public NotFilter(List filters) 
    {
        super(filters);
    }

    /**
     * Creates a filter from an XML representation of this class 
     */
    public NotFilter(Element element) 
    throws GarrefenException
    {
        super(element);
    }

    /**
     * Creates a filter negating a single filter
     */
    public NotFilter(ProfilingFilter filter) 
    {
        super(filter);
    }

    public boolean isProfiled(Profilable profilable)
    {
        // With null or no children the result is true, so an empty NotFilter profiles everything.
        boolean rv = true;
        List children = getChildren();
        if (children != null) {
            for (Iterator it = children.iterator(); it.hasNext(); ) {
                ProfilingFilter filter = (ProfilingFilter) it.next();
                // Stops at the first child that profiles the item; later children are not
                // consulted.
                if (filter.isProfiled(profilable)) {
                    rv = false;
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
