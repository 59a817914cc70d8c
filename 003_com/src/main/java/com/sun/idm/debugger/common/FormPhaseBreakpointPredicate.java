/*
 * Breakpoint condition that is met only when the current location is a FormCycle in one chosen
 * phase. The phase is set in the constructor or by setPayload, and setPayload and getPayload
 * convert it to and from its name string.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.Enum;
import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
 * allows breakpointing at specific phase of execution.
 */
public final class FormPhaseBreakpointPredicate
    extends BreakpointPredicate
{
    public static final String code_id = "$Id: FormPhaseBreakpointPredicate.java,v 1.8 2008/11/05 21:57:59 devuser Exp $";

    public FormPhaseBreakpointPredicate( FormCycle.Phase phase )
    {
        _phase = phase;
    }

    public FormPhaseBreakpointPredicate( Element e )
        throws GarrefenException
    {
        super(e);
    }

    public boolean isBreakpoint( BreakpointPredicate.Context context )
    {
        Location location = context.getLocation();
        if (location instanceof FormCycle)
        {
            FormCycle cycle = (FormCycle)location;
            // Matching compares the chosen phase with the cycle's phase, which is looked up from
            // its stored name. A FormCycle in any other phase gives false.
            return _phase.equals(cycle.getPhase());
        }
        else
        {
            // Locations that are not form cycles never trigger this breakpoint.
            return false;
        }
    }

    public FormCycle.Phase getPhase()
    {
        return _phase;
    }

    protected void setPayload( Object payload )
    {
        // The payload must be a String holding a phase name; any other type throws
        // ClassCastException.
        String name = (String)payload;
        _phase = (FormCycle.Phase)Enum.getEnumByName(FormCycle.Phase.class, name);
    }

    protected Object getPayload()
    {
        return _phase.getName();
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public final static String ELEMENT = "FormPhaseBreakpointPredicate";

    private FormCycle.Phase _phase;
}
