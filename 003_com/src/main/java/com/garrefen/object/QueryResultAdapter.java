/*
 * Presents either a RepositoryResult or a List of PersistentObject through the QueryResult cursor.
 * When _result is set, hasNext, next, remove and resetIteration delegate to it. Only the List
 * constructor leaves _result null, so the indexed list branch applies only then. Every next()
 * refills the same _row adapter, so a returned row changes on the following call and must be read
 * before advancing.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A QueryResult over either a RepositoryResult or a List of
 * persistent objects.
 */

public class QueryResultAdapter implements QueryResult {
    
    public static final String code_id =
        "$Id: QueryResultAdapter.java,v 1.4 2009/03/06 20:03:17 kd229373 Exp $";
    
    RepositoryResult _result;
    List             _objects;
    /**
     * Size of the list, cached at construction and decremented by remove(). Elements added or
     * removed by other code are therefore not seen.
     */
    int              _max;
    /**
     * Position of the next list element to return.
     */
    int              _index;
    QueryResultRowAdapter _row;

    /**
     * Uses an empty RepositoryResult, so the repository branch handles every call.
     */
    public QueryResultAdapter()
    {
        _result = new RepositoryResult();
        _row = new QueryResultRowAdapter();
    }

    public QueryResultAdapter( RepositoryResult rr )
    {
        _result = rr;
        _row = new QueryResultRowAdapter();
    }

    public QueryResultAdapter( List objects )
    {
        _objects = objects;
        if ( objects != null )
            _max = objects.size();
        _row = new QueryResultRowAdapter();
    }

    public boolean hasNext() throws GarrefenException {

        boolean hasNext = false;
        if ( _result != null )
            hasNext = _result.hasNext();
        else if ( _objects != null )
            hasNext = ( _index < _max );

        return hasNext;
    }

    public QueryResultRow next()
        throws NoSuchElementException, GarrefenException
    {
        QueryResultRow row = null;
        if ( _result != null ) {
            _row.setRow( _result.next() );
            row = _row;
        }
        else if ( _objects != null ) {
            // Past the end of the list this throws. With neither source set, next() returns null.
            if ( _index >= _max )
                throw new NoSuchElementException();
            // Elements must be PersistentObject, or this cast throws ClassCastException.
            PersistentObject obj = (PersistentObject)_objects.get( _index );
            _row.setObject( obj );
            _index++;
            row = _row;
        }
    
        return row;
    }

    /**
     * The list branch removes the element most recently returned, at _index-1. After returning
     * element 2 of 5 (_index 3), it removes slot 2, _max drops to 4 and _index to 2, so the next
     * call returns the element that was at slot 3. Before any next(), nothing is removed.
     */
    public void remove() throws GarrefenException {

        if ( _result != null && _row != null )
            _result.remove( _row.getRow() );
        else if ( _objects != null && _index > 0 ) {
            _objects.remove( _index - 1 );
            _max--;
            // the following element has moved into the removed slot
            _index--;
        }
    }

    public void resetIteration( ) {
        if ( _result != null )
            _result.resetIteration();
        _index = 0;
    }

    public RepositoryResult getRepositoryResult()
    {
        return _result;
    }

    /**
     * Consumes the remaining rows from the current position. A row with no object contributes its
     * attribute map instead.
     */
    public List toList() throws GarrefenException {

        List list = new ArrayList();
        while ( hasNext() ) {
            QueryResultRow row = next();
            Object obj = row.getObject();
            if ( obj != null )
                list.add( obj );
            else
                list.add(row.getAttributes());
        }

        return list;
    }

    /**
     * Rows whose attribute is null are skipped, so the list can be shorter than the row count.
     */
    public List toList(String attname) throws GarrefenException {

        List list = new ArrayList();
        while ( hasNext() ) {
            QueryResultRow row = next();
            Object value = row.getAttribute( attname );
            if ( value != null )
                list.add( value );
        }

        return list;
    }

    // methods beyond the Query Interface

    public int getRowCount()
    {
        // For a list this is the current _max, which already counts removals.
        if ( _result != null )
            return _result.getRowCount();
        return _max;
    }

    /**
     * Passes a null RowMerger to RepositoryResult.merge.
     */
    public void merge( QueryResultAdapter s, int limit, Set dupsMap ) throws GarrefenException
    {
        _result.merge( s.getRepositoryResult(), limit, dupsMap, null );
    }
    
    public void merge( QueryResultAdapter s, int limit, Set dupsMap, RepositoryResult.RowMerger rowMerger  )
    throws GarrefenException
    {
        _result.merge( s.getRepositoryResult(), limit, dupsMap, rowMerger );
    }
}
