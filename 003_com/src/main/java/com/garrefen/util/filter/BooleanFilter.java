/*
 * Tests a map entry against a fixed boolean: the value under the key is read, a String is first
 * converted to Boolean, and the filter passes only when it equals the desired value.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class BooleanFilter
    implements Filter
{

    public static final String code_id =
        "$Id: BooleanFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    private Object _key;
    private boolean _desiredValue;

    public BooleanFilter(Object key, boolean desiredValue)
    {
        _key = key;
        _desiredValue = desiredValue;
    }

    public boolean evaluate(Map object)
    {
        boolean result = false;
        Object value = object.get(_key);
        if (value instanceof String)
        {
            // Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" becomes
            // false.
            value = Boolean.valueOf((String) value);
        }
        if (value instanceof Boolean)
        {
            Boolean theValue = (Boolean) value;
            result = (theValue.booleanValue() == _desiredValue);
        }
        return result;
    }
}
