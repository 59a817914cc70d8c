/*
 * Evaluates to a fixed boolean that ignores the context, so it breaks always or never. ALL and
 * NONE are shared instances for those two cases. The value also round-trips as a Boolean payload.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
 * A predicate that returns the same value for all evaluation contexts.
 *
 */
public final class ConstantBreakpointPredicate
    extends BreakpointPredicate
{
    public static final String code_id =
        "$Id: ConstantBreakpointPredicate.java,v 1.7 2008/11/05 21:57:59 devuser Exp $";

    private boolean _value;

    /**
     * Predicate evaluating to true in all contexts.
     */
    public static final ConstantBreakpointPredicate ALL =
        new ConstantBreakpointPredicate(true);

    /**
     * Constant predicate evaluating to false in all contexts.
     */
    public static final ConstantBreakpointPredicate NONE =
        new ConstantBreakpointPredicate(false);

    public static final String ELEMENT = "ConstantBreakpointPredicate";

    public ConstantBreakpointPredicate(boolean value)
    {
        _value = value;
    }

    public ConstantBreakpointPredicate(Element element)
        throws GarrefenException
    {
        super(element);
    }

    public boolean isBreakpoint(Context context)
    {
        // The context is never consulted, so a null context is accepted.
        return _value;
    }

    public boolean getValue()
    {
        return _value;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    protected void setPayload(Object payload)
    {
        // The payload must be a Boolean: anything else raises ClassCastException, and null raises
        // NullPointerException on unboxing.
        _value = ((Boolean)payload).booleanValue();
    }

    protected Object getPayload()
    {
        // Returns the shared Boolean constants rather than allocating new objects.
        return _value ? Boolean.TRUE : Boolean.FALSE;
    }
}
