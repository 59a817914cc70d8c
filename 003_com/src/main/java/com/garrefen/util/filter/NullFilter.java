/*
 * Passes when the key has no value: true for a null map, for an absent key, or for a key mapped to
 * null, since Map.get returns null for both.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class NullFilter
    implements Filter
{

    public static final String code_id =
        "$Id: NullFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    Object _key;

    public NullFilter(Object key)
    {
        _key = key;
    }

    public boolean evaluate(Map object)
    {
        boolean result = false;
        if (object == null)
        {
            result = true;
        }
        else
        {
            Object value = object.get(_key);
            result = (value == null);
        }
        return result;
    }
}
