/*
 * Abstract base for profiling filters: each subclass answers, through isProfiled, whether a given
 * Profilable item should be profiled, and the inherited XML wrapper lets a filter be built either
 * empty or from an XML element.
 */
package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectWrapper;

import org.w3c.dom.Element;

public abstract class ProfilingFilter extends XmlObjectWrapper
{
    public static final String code_id =
        "$Id: ProfilingFilter.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    //
    //cons
    //

    public ProfilingFilter()
    {
    }

    public ProfilingFilter(Element xmlElement)
        throws GarrefenException
    {
        super(xmlElement);
    }

    //
    //API
    //

    public abstract boolean isProfiled(Profilable profilable);
}
