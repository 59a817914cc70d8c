/*
 * Joins two filters with AND or OR: evaluate passes the map and both child filters to the chosen
 * Operation, which decides how the children's results combine.
 */
package com.garrefen.util.filter;

import java.util.Map;

public class CompositeFilter
    implements Filter
{

    public static final String code_id =
        "$Id: CompositeFilter.java,v 1.3 2008/11/05 21:59:03 devuser Exp $";

    public static abstract class Operation
    {

        public static final Operation AND = new Operation()
        {
            public boolean evaluate(Map object, Filter first, Filter second)
            {
                // Short-circuits: the second filter is not evaluated when the first fails, and OR
                // below skips it when the first passes.
                return first.evaluate(object) && second.evaluate(object);
            }
        };

        public static final Operation OR = new Operation()
        {
            public boolean evaluate(Map object, Filter first, Filter second)
            {
                return first.evaluate(object) || second.evaluate(object);
            }
        };

        public abstract boolean evaluate(Map object, Filter first, Filter second);

        /**
         * The private constructor stops code outside CompositeFilter from subclassing Operation.
         */
        private Operation()
        {
        }
    }

    private Operation _op;
    private Filter _first;
    private Filter _second;

    public CompositeFilter(Filter first, Filter second, Operation op)
    {
        _first = first;
        _second = second;
        _op = op;
    }

    public boolean evaluate(Map object)
    {
        return _op.evaluate(object, _first, _second);
    }
}
