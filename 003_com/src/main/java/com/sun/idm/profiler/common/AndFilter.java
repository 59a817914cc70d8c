/*
 * Combines child ProfilingFilters so that a Profilable is profiled only when every child accepts
 * it, stopping at the first refusal. Storing the children and writing them out come from
 * CompositeFilter.
 */
package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import java.util.List;

import org.w3c.dom.Element;

/**
    The composite filter that ANDs multiple filters.
*/

public class AndFilter extends CompositeFilter {

    /** <code>code_id</code> */
    public static final String code_id = "$Id: AndFilter.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    /**
     * Element name returned by getElementName; Bootstrap reads this public static field by
     * reflection to register the class.
     */
    public static final String  ELEMENT = "AndProfilingFilter";


    public AndFilter(final List filters) {
        super(filters);
    }


    public AndFilter(final Element element) throws GarrefenException {
        super(element);
    }


    public AndFilter(final ProfilingFilter filter1, final ProfilingFilter filter2) {
        super(filter1, filter2);
    }


    // ************************************************** ProfilingFilter ***************************************************************


    /**
        Returns whether profiling is allowed by ALL child filters.
    */
    @Override
    public boolean isProfiled(final Profilable profilable) {
        
        // Starting at true means a null or empty child list profiles everything.
        boolean rv = true;

        final List<ProfilingFilter> children = getChildren();
        if (null != children) {
            for (ProfilingFilter filter : children) {
                // Example: with children [EverythingFilter, AnonymousFilter] and a named object,
                // the second child refuses, so the loop breaks and the result is false.
                if (!filter.isProfiled(profilable)) {
                    rv = false;
                    break;
                }
            }
        }

        return rv;
    }


    @Override
    public String getElementName() { return ELEMENT; }

}
