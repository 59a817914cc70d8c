package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
    The filter that allows for profiling of all Profilables.  This is typically
    used when there is a need for a global filter to exploit composite filters
    such as NotFilters and OrFilters.
*/

public final class EverythingFilter extends ProfilingFilter {

    /** <code>code_id</code> */
    public static final String code_id = "$Id: EverythingFilter.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";


    /**
     * Bootstrap registers this value as the XML element name for this class.
     */
    public static final String  ELEMENT = "EverythingProfilingFilter";

    
    public EverythingFilter() {
        super();
    }


    public EverythingFilter(final Element element) throws GarrefenException {
        super(element);
    }

    
    // ************************************************* Profiling Filter Methods **************************************
    

    @Override
    public boolean isProfiled(final Profilable profilable) { return true; }


    @Override
    public String getElementName() { return ELEMENT; }


    /**
     * No settings exist, so there is no payload to write and nothing to restore.
     */
    @Override
    protected final Object getPayload() { return null; }


    @Override
    protected final void setPayload(Object payload) {}
}
