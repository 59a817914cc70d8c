/*
 * Base for filters built from other filters. It holds the children as a raw List and hands that
 * same list to ProfilingFilter as its payload. Subclasses supply the rule for combining the
 * children in isProfiled.
 */
package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
    The abstract base class for filters that are composed from other filters.
*/

public abstract class CompositeFilter extends ProfilingFilter {
    
    /** <code>code_id</code> */
    public static final String code_id = "$Id: CompositeFilter.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    
    private List _children;


    public CompositeFilter() {
        _children = new ArrayList();
    }


    /**
     * Assigns nothing to _children itself, so it stays null unless setChildren or setPayload
     * stores a list; AndFilter checks for that null.
     */
    public CompositeFilter(final Element element) throws GarrefenException {
        super(element);
    }


    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list change this
     * filter.
     */
    public CompositeFilter(final List children) {
        super();
        _children = children;
    }


    /**
     * Wraps the filter in a new ArrayList so the list of children can still grow.
     */
    public CompositeFilter(final ProfilingFilter filter) {
        this(new ArrayList(Arrays.asList(new ProfilingFilter[] { filter })));
    }


    public CompositeFilter(final ProfilingFilter filter1, final ProfilingFilter filter2) {
        this(new ArrayList(Arrays.asList(new ProfilingFilter[] { filter1, filter2 })));
    }


    public List getChildren() { return _children; }


    public void setChildren(final List children) { _children = children; }


    // ************************************************ ProfilingFilter ********************************************


    @Override
    protected final Object getPayload() { return (Object)getChildren(); }


    @Override
    protected final void setPayload(Object payload) { setChildren((List)payload); }


}
