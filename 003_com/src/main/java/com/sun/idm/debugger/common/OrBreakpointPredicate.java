/*
 * Breakpoint predicate that fires when any of its sub-predicates fires. Every constructor hands
 * its arguments to the composite base class, which owns the sub-predicate list. This class
 * supplies the OR evaluation and its own XML element name.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class OrBreakpointPredicate extends CompositeBreakpointPredicate
{
    public static final String code_id = "$Id: OrBreakpointPredicate.java,v 1.7 2008/11/05 21:57:59 devuser Exp $";

///////////////////////////////////////////////////////////////////////////
//
//  XML Serialization Defs
//
///////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "OrBreakpointPredicate";

///////////////////////////////////////////////////////////////////////////
//
//  Construction
//
///////////////////////////////////////////////////////////////////////////

    public OrBreakpointPredicate()
    {
        super();
    }

    public OrBreakpointPredicate(Element element) throws GarrefenException
    {
        super(element);
    }

    public OrBreakpointPredicate(List predicates)
    {
        super(predicates);
    }

    public OrBreakpointPredicate(BreakpointPredicate p1, BreakpointPredicate p2)
    {
        super(p1, p2);
    }

///////////////////////////////////////////////////////////////////////////
//
//  BreakpointPredicate implementation
//
///////////////////////////////////////////////////////////////////////////

    public boolean isBreakpoint(Context context)
    {
        // Stays false when there are no sub-predicates, either a null list or an empty one.
        boolean rv = false;

        List predicates = getSubPredicates();
        if (predicates != null) {
            for (Iterator it = predicates.iterator(); it.hasNext();) {
                // Each list entry must be a BreakpointPredicate, or the cast throws.
                BreakpointPredicate pred = (BreakpointPredicate)it.next();
                // Evaluation stops at the first true result. For [false, true, p], two predicates
                // are checked, the answer is true, and p is never evaluated.
                if (pred.isBreakpoint(context)) {
                    rv = true;
                    break;
                }
           }
        }

        return rv;
    }

///////////////////////////////////////////////////////////////////////////
//
//  XmlObject implementation
//
///////////////////////////////////////////////////////////////////////////

    public String getElementName()
    {
        return ELEMENT;
    }
}
