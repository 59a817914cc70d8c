/*
 * Profiling filter that decides purely by runtime type, with no configurable state: ExInvoke,
 * ExNew, Rule, Form, WFProcess, ExScript, ExDefun and Form.FieldRef items are always profiled, a
 * WFProcess.Action only when it has an application, and everything else, including null, is not.
 */
package com.sun.idm.profiler.common;

import com.garrefen.expression.ExDefun;
import com.garrefen.expression.ExInvoke;
import com.garrefen.expression.ExNew;
import com.garrefen.expression.ExScript;
import com.garrefen.object.Form;
import com.garrefen.object.Rule;
import com.garrefen.object.WFProcess;
import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

public final class SimplifiedXPressFilter extends ProfilingFilter
{
    public static final String ELEMENT = "SimplifiedXPressFilter";

    //
    //cons
    //

    public SimplifiedXPressFilter()
    {
    }

    public SimplifiedXPressFilter(Element xml)
        throws GarrefenException
    {
        super(xml);
    }

    //
    //overrides
    //

    public boolean isProfiled(Profilable profilable)
    {
        if ((profilable instanceof ExInvoke)              ||
            (profilable instanceof ExNew)                 ||
            (profilable instanceof Rule)                  ||
            (profilable instanceof Form)                  ||
            (profilable instanceof WFProcess)             || 
            (profilable instanceof ExScript)              ||
            (profilable instanceof ExDefun)               ||
            (profilable instanceof Form.FieldRef))
        {
            return true;
        }
        if (profilable instanceof WFProcess.Action)
        {
            WFProcess.Action action = (WFProcess.Action)profilable;
            // An action whose application is null falls through and is rejected like any unlisted
            // type.
            if (action.getApplication() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Payload access is final and empty: getPayload always returns null and setPayload ignores its
     * argument, so this filter keeps no payload state.
     */
    protected final Object getPayload()
    {
        return null;
    }

    protected final void setPayload(Object payload)
    {
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
