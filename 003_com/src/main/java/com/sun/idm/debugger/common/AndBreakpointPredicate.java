/*
 * Evaluates the Boolean AND of the sub-predicates held by CompositeBreakpointPredicate. Each one
 * is asked in list order with the same Context, and evaluation stops at the first one that returns
 * false.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A predicate combinator representing the Boolean AND operator.
 *
 */

public class AndBreakpointPredicate
    extends CompositeBreakpointPredicate
{
    public static final String code_id =
        "$Id: AndBreakpointPredicate.java,v 1.7 2008/11/05 21:57:59 devuser Exp $";
    public static final String ELEMENT = "AndBreakpointPredicate";

    public AndBreakpointPredicate()
    {
    }

    public AndBreakpointPredicate(Element element)
        throws GarrefenException
    {
        super(element);
    }

    public AndBreakpointPredicate(List predicates)
    {
        super(predicates);
    }

    public AndBreakpointPredicate(BreakpointPredicate pred1,
                                  BreakpointPredicate pred2)
    {
        super(pred1, pred2);
    }

    /**
     * Return true if all the sub predicates are true.
     */
    public boolean isBreakpoint(Context context)
    {
        // Starting at true means a null or empty sub-predicate list breaks on every context, as an
        // AND over nothing.
        boolean rv = true;

        List predicates = getSubPredicates();
        if ( predicates != null)
        {
            Iterator it = predicates.iterator();
            while (it.hasNext())
            {
                BreakpointPredicate pred = (BreakpointPredicate)it.next();
                if (!pred.isBreakpoint(context))
                {
                    // Stopping here means later predicates are never evaluated: with [ALL, NONE,
                    // p] the result is false and p is never called.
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
