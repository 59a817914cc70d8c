/*
 * Passes for every map, null included, without reading it, so it serves as an always-true filter.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class Tautology
    implements Filter
{

    public static final String code_id =
        "$Id: Tautology.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    public boolean evaluate(Map object)
    {
        return true;
    }
}
