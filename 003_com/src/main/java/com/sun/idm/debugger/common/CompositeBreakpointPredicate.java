/*
 * Holds the list of sub-predicates that subclasses such as AndBreakpointPredicate combine. The
 * same list is exposed as the XmlObjectWrapper payload through getPayload and setPayload.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Abstract superclass for breakpoint predicate combinators.
 *
 */

abstract public class CompositeBreakpointPredicate
    extends BreakpointPredicate
{
    /**
     * Null after the no-argument constructor, which AndBreakpointPredicate treats as an empty
     * list.
     */
    private List _subPredicates;

    public CompositeBreakpointPredicate()
    {
    }

    public CompositeBreakpointPredicate(Element element)
        throws GarrefenException
    {
        super(element);
    }

    public CompositeBreakpointPredicate(List subPredicates)
    {
        // The caller's list is stored as given, not copied, so later changes to it change this
        // predicate.
        _subPredicates = subPredicates;
    }

    public CompositeBreakpointPredicate(BreakpointPredicate pred)
    {
        // Copying into an ArrayList makes the list resizable, which the list from Arrays.asList
        // alone is not; the two-predicate constructor does the same.
        this(new ArrayList(Arrays.asList(new BreakpointPredicate[] { pred })));
    }


    public CompositeBreakpointPredicate(BreakpointPredicate pred1, BreakpointPredicate pred2)
    {
        this(new ArrayList(Arrays.asList(new BreakpointPredicate[] { pred1, pred2 })));
    }

    /**
     * Return the list of predicates combined by this predicate.
     */
    public List getSubPredicates()
    {
        return _subPredicates;
    }

    /**
     * Set the list of predicates combined by this predicate.
     */
    public void setSubPredicates(List subPredicates)
    {
        this._subPredicates = subPredicates;
    }

    protected final Object getPayload()
    {
        return _subPredicates;
    }

    protected final void setPayload(Object payload)
    {
        _subPredicates = (List)payload;
    }

}
