/*
 * Negating composite predicate: it fires only when none of its sub-predicates fire, so with
 * several children it behaves as NOT(a OR b OR ...).
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class NotBreakpointPredicate extends CompositeBreakpointPredicate {

    public static final String code_id = "$Id: NotBreakpointPredicate.java,v 1.7 2008/11/05 21:57:59 devuser Exp $";

    public static final String ELEMENT = "NotBreakpointPredicate";

    public NotBreakpointPredicate() {
    }

    public NotBreakpointPredicate(Element element) throws GarrefenException {
        super(element);
    }

    public NotBreakpointPredicate(List predicates) {
        super(predicates);
    }

    public NotBreakpointPredicate(BreakpointPredicate pred) {
        super(pred);
    }

    /**
     * Starts at true and stops at the first sub-predicate that fires, so a null or empty list
     * yields true. Example: children returning false then true give false, and any later children
     * are not evaluated.
     */
    public boolean isBreakpoint(Context context) {
        boolean rv = true;
        List predicates = getSubPredicates();
        if (predicates != null) {
            for (Iterator it = predicates.iterator(); it.hasNext();) {
                BreakpointPredicate pred = (BreakpointPredicate) it.next();
                if (pred.isBreakpoint(context)) {
                    rv = false;
                    break;
                }
            }
        }
        return rv;
    }

    public String getElementName() {
        return ELEMENT;
    }
}
