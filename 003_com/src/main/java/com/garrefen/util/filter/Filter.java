/*
 * Contract shared by the filters: evaluate decides whether a map matches.
 */
package com.garrefen.util.filter;

import java.util.Map;

public interface Filter
{

    public static final String code_id =
        "$Id: Filter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    boolean evaluate(Map object);

}
