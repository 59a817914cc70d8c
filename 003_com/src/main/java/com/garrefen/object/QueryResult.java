package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * A cursor-like iteration over query result rows, modeled on
 * java.util.Iterator.
 */

public interface QueryResult {

    public static final String code_id =
        "$Id: QueryResult.java,v 1.5 2008/11/05 21:58:49 kd229373 Exp $";

    /**
     * Like java.util.Iterator, except each call may throw GarrefenException from the underlying
     * source; callers check hasNext() before each next().
     */
    public boolean hasNext() throws GarrefenException;
    public QueryResultRow next() throws NoSuchElementException, GarrefenException;
    public void remove() throws GarrefenException;
    public void resetIteration();

    /**
     * @return the remaining results as a list
     */
    public List toList() throws GarrefenException;

    /**
     * @return the column value specified by attname
     */
    public List toList( String attname ) throws GarrefenException;
}
