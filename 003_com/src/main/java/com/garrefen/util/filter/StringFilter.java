/*
 * Compares the String stored under a map key with a fixed string, by natural or case-insensitive
 * order or by equality. Only String values are compared and no conversion is made, so numbers or
 * other types never match. A null fixed string turns the filter into a null test that passes for a
 * missing value under the six operations that include equality.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class StringFilter
    implements Filter
{

    public static final String code_id =
        "$Id: StringFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    public static abstract class Operation
    {

        public static final Operation LESS_THAN = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                // compareTo orders by UTF-16 code units, so uppercase sorts before lowercase:
                // "Zebra" < "apple" passes.
                return (stringA.compareTo(stringB) < 0);
            }
        };

        public static final Operation LESS_THAN_IGNORE_CASE = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                // compareToIgnoreCase folds case per character first, so "apple" < "Zebra" passes
                // here while plain LESS_THAN fails.
                return (stringA.compareToIgnoreCase(stringB) < 0);
            }
        };

        public static final Operation LESS_THAN_OR_EQUAL_TO = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.compareTo(stringB) <= 0);
            }
        };

        public static final Operation LESS_THAN_OR_EQUAL_TO_IGNORE_CASE = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.compareToIgnoreCase(stringB) <= 0);
            }
        };

        public static final Operation EQUALS = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                // stringA is never null here, because evaluate calls an operation only for String
                // values.
                return (stringA.equals(stringB));
            }
        };

        public static final Operation EQUALS_IGNORE_CASE = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.equalsIgnoreCase(stringB));
            }
        };

        public static final Operation GREATER_THAN_OR_EQUAL_TO = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.compareTo(stringB) >= 0);
            }
        };

        public static final Operation GREATER_THAN_OR_EQUAL_TO_IGNORE_CASE = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.compareToIgnoreCase(stringB) >= 0);
            }
        };

        public static final Operation GREATER_THAN = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.compareTo(stringB) > 0);
            }
        };

        public static final Operation GREATER_THAN_IGNORE_CASE = new Operation()
        {
            public boolean evaluate(String stringA, String stringB)
            {
                return (stringA.compareToIgnoreCase(stringB) > 0);
            }
        };

        /**
         * Arguments are the map's value then the fixed string, so GREATER_THAN with fixed "m"
         * passes for "n".
         */
        public abstract boolean evaluate(String stringA, String stringB);
    }

    Object _key;
    Operation _op;
    String _stringB;

    public StringFilter(Object key, Operation op, String stringB)
    {
        _key = key;
        _op = op;
        _stringB = stringB;
    }

    public boolean evaluate(Map object)
    {
        boolean result = false;
        Object value = object.get(_key);
        // Checking _stringB first means no operation ever receives a null argument.
        if (_stringB != null)
        {
            // A null or non-String value against a non-null fixed string fails, whatever the
            // operation.
            if (value instanceof String)
            {
                result = _op.evaluate((String) value, _stringB);
            }
        }
        else
        {
            // A null _stringB means this is a comparison on null values;
            // only the equality-inclusive operations match a null value.
            if ((value == null)
                && ((_op == Operation.EQUALS)
                    || (_op == Operation.EQUALS_IGNORE_CASE)
                    || (_op == Operation.LESS_THAN_OR_EQUAL_TO)
                    || (_op == Operation.LESS_THAN_OR_EQUAL_TO_IGNORE_CASE)
                    || (_op == Operation.GREATER_THAN_OR_EQUAL_TO)
                    || (_op == Operation.GREATER_THAN_OR_EQUAL_TO_IGNORE_CASE)))
            {
                result = true;
            }
        }
        return result;
    }
}
