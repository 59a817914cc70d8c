/*
 * Models the two logical operators, AND and OR. Each one is a singleton built through the private
 * factory and holds a name and a one-character symbol; no other code shown creates instances.
 * findOperator maps a string to one of the two instances by matching its name or its symbol,
 * ignoring case. toString returns the symbol, so looking up an operator's string form gives back
 * the same instance, and main checks exactly that for both operators.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;

public class LogicalOperator
{
    public static final String code_id = "$Id: LogicalOperator.java,v 1.5 2009/03/06 20:03:17 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.LogicalOperator";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static LogicalOperator defineLogicalOperator(String name, String symbol)
    {
        return new LogicalOperator(name, symbol);
    }

    public static final LogicalOperator AND = defineLogicalOperator("AND", "&");
    public static final LogicalOperator OR = defineLogicalOperator("OR", "|");

    /**
     * Returns AND, OR or null. The name is checked before the symbol, and case is ignored, so
     * "and", "AND" and "&" all give AND, while "xor" gives null. A null argument makes every
     * equalsIgnoreCase call return false, so the result is null.
     */
    public static LogicalOperator findOperator(String psz)
    {
        LogicalOperator oper = null;
        if ( (AND.getName().equalsIgnoreCase(psz)) ||
             (AND.getSymbol().equalsIgnoreCase(psz)) )
        {
            oper = AND;
        }
        else if ( (OR.getName().equalsIgnoreCase(psz)) ||
                  (OR.getSymbol().equalsIgnoreCase(psz)) )
        {
            oper = OR;
        }
        return oper;
    }

    protected String _name;
    protected String _symbol;

    public String getName() { return _name; }
    public String getSymbol() { return _symbol; }

    private LogicalOperator(String name, String symbol)
    {
        _name = name;
        _symbol = symbol;
    }

    public String toString()
    {
        return this.getSymbol();
    }

    /**
     * Matches either the same instance or a String equal to the symbol, ignoring case. A String is
     * never compared with the name, so AND.equals("&") is true but AND.equals("and") is false.
     */
    public boolean equals(Object o)
    {
        boolean bEquals = (o == this);
        if (!bEquals && o instanceof String)
        {
            String psz = (String)o;
            bEquals = psz.equalsIgnoreCase(_symbol);
        }
        return (bEquals);
    }

    /**
     * The argument is cast to LogicalOperator, so any other type throws ClassCastException. Order
     * follows the symbols: '&' sorts before '|', so AND compares less than OR.
     */
    public int compareTo(Object o)
    {
        return(this.toString().compareToIgnoreCase(((LogicalOperator)o).toString()));
    }


    /*
     * Class methods
     */

    public static void println(Object o)
    {
        Util.println(o);
    }

    public static void main(String[] args) throws Exception
    {
        LogicalOperator lo = AND;
        String symbol = lo.toString();
        LogicalOperator lo2 = LogicalOperator.findOperator(symbol);
        if (lo != lo2)
            throw(new Exception("Lookup failed."));
        // The symbols have no letter case, so lower-casing leaves them unchanged and this repeats
        // the previous lookup.
        lo2 = LogicalOperator.findOperator(symbol.toLowerCase());
        if (lo != lo2)
            throw(new Exception("Case-insensitive lookup failed."));

        lo = LogicalOperator.OR;
        symbol = lo.toString();
        lo2 = LogicalOperator.findOperator(symbol);
        if (lo != lo2)
            throw(new Exception("Lookup failed."));
        lo2 = LogicalOperator.findOperator(symbol.toLowerCase());
        if (lo != lo2)
            throw(new Exception("Case-insensitive lookup failed."));
    }

}
