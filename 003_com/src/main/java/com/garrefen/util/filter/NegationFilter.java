/*
 * Inverts another filter: it passes exactly when the wrapped filter fails for the same map.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class NegationFilter
    implements Filter
{

    public static final String code_id =
        "$Id: NegationFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    private Filter _delegate;

    public NegationFilter(Filter delegate)
    {
        _delegate = delegate;
    }

    public boolean evaluate(Map object)
    {
        return !(_delegate.evaluate(object));
    }
}
