/*
 * Accepts a Profilable when the object itself is anonymous, or when it is a FormCycle whose form
 * location is anonymous; every other object is refused. The filter holds no settings, so its
 * payload is always null.
 */
package com.sun.idm.profiler.common;

import com.sun.idm.debugger.common.FormCycle;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
    The filter that allows profiling only for anonymous objects and form cycles of anonymous forms.
*/

public final class AnonymousFilter extends ProfilingFilter {

    /**
     * Bootstrap registers the class under this name through reflection.
     */
    public static final String  ELEMENT = "AnonymousProfilingFilter";

    
    public AnonymousFilter() { super(); }


    public AnonymousFilter(Element element) throws GarrefenException { super(element); }


    // ***************************************** ProfilingFilter Methods ****************************************************


    @Override
    public boolean isProfiled(final Profilable profilable) {
        
        if (ObjectLocationDynamicLookup.isAnonymous(profilable)) {
            return true;
        }

        // A FormCycle that is not anonymous itself still passes when the form it runs has an
        // anonymous location.
        if (profilable instanceof FormCycle) {
            FormCycle fc = (FormCycle)profilable;
            ObjectLocation fl = fc.getFormLocation();
            if (ObjectLocation.isAnonymous(fl)) {
                return true;
            }
        }

        return false;
    }


    @Override
    public String getElementName() { return ELEMENT; }


    /**
     * There is no state to write out, so the payload is null and setPayload ignores what it
     * receives.
     */
    @Override
    protected final Object getPayload() { return null; }


    @Override
    protected final void setPayload(Object payload) {}

}
