/*
 * Compares the number stored under a map key with a fixed int, using one of five operations.
 * Strings are parsed with Integer.decode first, and any Number is narrowed to int before the
 * comparison. Values that are null, unparsable or of another type make the filter false.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class IntegerFilter
    implements Filter
{

    public static final String code_id =
        "$Id: IntegerFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    public static abstract class Operation
    {

        public static final Operation LESS_THAN = new Operation()
        {
            public boolean evaluate(int operandA, int operandB)
            {
                // operandA is the map's value and operandB the fixed int, so LESS_THAN with 10
                // passes for 9.
                return (operandA < operandB);
            }
        };

        public static final Operation LESS_THAN_OR_EQUAL_TO = new Operation()
        {
            public boolean evaluate(int operandA, int operandB)
            {
                return (operandA <= operandB);
            }
        };

        public static final Operation EQUALS = new Operation()
        {
            public boolean evaluate(int operandA, int operandB)
            {
                return (operandA == operandB);
            }
        };

        public static final Operation GREATER_THAN_OR_EQUAL_TO = new Operation()
        {
            public boolean evaluate(int operandA, int operandB)
            {
                return (operandA >= operandB);
            }
        };

        public static final Operation GREATER_THAN = new Operation()
        {
            public boolean evaluate(int operandA, int operandB)
            {
                return (operandA > operandB);
            }
        };

        public abstract boolean evaluate(int operandA, int operandB);
    }

    private Operation _op;
    private Object _key;
    private int _operandB;

    public IntegerFilter(Object key, Operation op, int operandB)
    {
        _key = key;
        _op = op;
        _operandB = operandB;
    }

    public boolean evaluate(Map object)
    {
        boolean result = false;

        Object value = object.get(_key);
        if (value instanceof String)
        {
            try
            {
                // decode accepts a sign and hex or octal prefixes: "0x1F" gives 31, "-010" gives
                // -8, "12" gives 12.
                value = Integer.decode((String) value);
            }
            catch (NumberFormatException e)
            {
                // If we get here, the value is not a valid instance
                // of an integer and cannot be converted.
                value = null;
            }
        }
        if (value instanceof Number)
        {
            Number operandA = (Number) value;
            // intValue truncates a fractional Number: a Double 2.9 becomes 2, so EQUALS against 2
            // passes.
            result = _op.evaluate(operandA.intValue(), _operandB);
        }
        return result;
    }
}
