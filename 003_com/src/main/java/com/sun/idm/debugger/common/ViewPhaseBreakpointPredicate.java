/*
 * Tests whether a breakpoint should fire: it matches when the context's current location is a
 * ViewCycle whose phase equals the configured one. The phase is either given to the constructor or
 * restored by setPayload from its name. getPayload returns that name, so the phase is carried as a
 * string.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.Enum;
import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
 * The ViewPhaseBreakpointPredicate class checks to see if the Location
 * of the context is a ViewCycle with the specified phase.
 */
public final class ViewPhaseBreakpointPredicate
    extends BreakpointPredicate
{

    public final static String code_id = "$Id: ViewPhaseBreakpointPredicate.java,v 1.8 2008/11/05 21:57:59 devuser Exp $";

    /**
     * The phase
     */
    private ViewCycle.Phase _phase;

    public ViewPhaseBreakpointPredicate(ViewCycle.Phase phase) {
        _phase = phase;
    }

    /**
     * _phase stays null here unless the superclass calls setPayload while reading the element.
     */
    public ViewPhaseBreakpointPredicate(Element elt)
        throws GarrefenException
    {
        super(elt);
    }

    /**
     * Any location that is not a ViewCycle, including a null one, never matches. For example, with
     * _phase COMMIT, a ViewCycle built with Phase.COMMIT matches, and one built with Phase.GET
     * does not.
     */
    public boolean isBreakpoint(Context ctx) {
        Location location = ctx.getLocation();
        if ( location instanceof ViewCycle ) {
            ViewCycle cycle = (ViewCycle)location;
            return (_phase.equals(cycle.getPhase()));
        }
        return false;
    }

    public ViewCycle.Phase getPhase() {
        return _phase;
    }

    // ----------------------------------
    //
    // XMLObject methods
    //
    // ----------------------------------
    public static final String ELEMENT = "ViewPhaseBreakpointPredicate";

    public String getElementName() {
        return ELEMENT;
    }

    // ----------------------------------
    //
    // BreakpointPredicate overrides
    //
    // ----------------------------------
    protected void setPayload(Object o) {
      // The payload must be a String holding a phase name; any other type throws
      // ClassCastException.
      String phaseName = (String) o;
      _phase = (ViewCycle.Phase) Enum.getEnumByName(ViewCycle.Phase.class,
                                                    phaseName);
    }

    protected Object getPayload() {
        // Returns the phase name, for example "COMMIT", which setPayload turns back into the same
        // constant.
        return _phase.getName(); 
    }
}
