/*
 * Compares the Date stored under a map key with a fixed Date, using one of five comparison
 * operations. A String value is first turned into a Date by the optional DateParser, and any value
 * that is not a Date after that leaves the filter false. When the fixed Date is null, the filter
 * instead tests for a missing value and passes only for the inclusive operations.
 */
package com.garrefen.util.filter;

import java.util.Date;
import java.util.Map;

public class DateFilter
    implements Filter
{

    public static final String code_id =
        "$Id: DateFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    public static abstract class Operation
    {

        public static final Operation LESS_THAN = new Operation()
        {
            public boolean evaluate(Date dateA, Date dateB)
            {
                // dateA is the map's value and dateB the fixed date, so LESS_THAN passes when the
                // map date is earlier.
                return dateA.compareTo(dateB) < 0;
            }
        };

        public static final Operation LESS_THAN_OR_EQUAL_TO = new Operation()
        {
            public boolean evaluate(Date dateA, Date dateB)
            {
                return dateA.compareTo(dateB) <= 0;
            }
        };

        public static final Operation EQUALS = new Operation()
        {
            public boolean evaluate(Date dateA, Date dateB)
            {
                return dateA.equals(dateB);
            }
        };

        public static final Operation GREATER_THAN_OR_EQUAL_TO = new Operation()
        {
            public boolean evaluate(Date dateA, Date dateB)
            {
                return dateA.compareTo(dateB) >= 0;
            }
        };

        public static final Operation GREATER_THAN = new Operation()
        {
            public boolean evaluate(Date dateA, Date dateB)
            {
                return dateA.compareTo(dateB) > 0;
            }
        };

        public abstract boolean evaluate(Date dateA, Date dateB);
    }

    /**
     * Converts string values found in the map to Dates; a null result counts as a missing value,
     * so it can match only the null comparison in evaluate.
     */
    public interface DateParser
    {
        Date parse(String dateString);
    }

    private Object _key;
    private Operation _op;
    private Date _dateB;
    private DateParser _dateParser;

    public DateFilter(Object key, Operation op, Date dateB, DateParser dateParser)
    {
        _key = key;
        _op = op;
        _dateB = dateB;
        _dateParser = dateParser;
    }

    public boolean evaluate(Map object)
    {
        boolean result = false;
        Object value = object.get(_key);
        // Without a parser, String values stay Strings and never match a non-null fixed date.
        if (value instanceof String && (_dateParser != null))
        {
            value = _dateParser.parse((String) value);
        }
        if (_dateB != null)
        {
            // Any other type, including a null value, leaves the result false whatever the
            // operation.
            if (value instanceof Date)
            {
                Date theDate = (Date) value;
                result = _op.evaluate(theDate, _dateB);
            }
        }
        else
        {
            // A null _dateB means this is a comparison on null values;
            // only the EQ, LE and GE operations match a null value.
            if ((value == null)
            && ((_op == Operation.EQUALS)
            || (_op == Operation.LESS_THAN_OR_EQUAL_TO)
            || (_op == Operation.GREATER_THAN_OR_EQUAL_TO)))
            {
                result = true;
            }
        }
        return result;
    }
}
