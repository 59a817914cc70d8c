/*
 * Stores one value per table cell, where a cell is addressed by a map from every dimension name to
 * an index value, and records for each dimension every index value ever stored. setValue, getValue
 * and removeValue pass the map through checkDimensionIndexes, then use it directly as the key in
 * _values. toCsv and visit walk the cells in the order built by getAllDimensionIndexes. Methods
 * that touch _values or the index sets synchronize on the table.
 */
package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
   Class for representing statistics gathered from an operation along
   multiple dimensions.

   Table cell values can be stored and retrieved using a Map containing a name/value
   pair for each dimension being tracked.

   The set of dimensions being tracked is set once at construction time.
*/
public class MultiDimensionalTable
{
    // -- Member data --
    public static final String code_id =
        "$Id: MultiDimensionalTable.java,v 1.7 2008/11/05 21:58:28 builder Exp $";

    public static final String CLASS = "com.sun.idm.stat.MultiDimensionalTable";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Keyed by the caller's index map itself and matched by map equality, so a map changed after
     * setValue can no longer find its cell.
     */
    private final Map _values;

    private final List<String> _dimensionNames;
    /**
     * Maps each dimension name to the set of index values passed to setValue for it.
     */
    private final Map _dimensionIndexes;

    private String _valueColumnLabel = "value";

    // Constructor

    public MultiDimensionalTable(List<String> dimensionNames)
    {
        _values = new HashMap();

        _dimensionNames = ListUtil.newUnmodifiableList(dimensionNames);
        // Names must be distinct, because each one is a key in every cell map and in
        // _dimensionIndexes.
        AssertUtil.assertTrue(ListUtil.getUniqueMembers(_dimensionNames).size() == _dimensionNames.size());

        _dimensionIndexes = createDimensionIndexesMap(_dimensionNames);
    }

    // -- Members --

    public List<String> getDimensionNames()
    {
        return _dimensionNames;
    }

    public synchronized List<Object> getDimensionIndexes(String dimensionName)
    {
        // Removing cells leaves their index values in these sets.
        return ListUtil.getSorted((Set)_dimensionIndexes.get(dimensionName));
    }

    public synchronized List getAllDimensionIndexes()
    {
        List allDimensionIndexes = new ArrayList(_values.keySet());
        Collections.sort(allDimensionIndexes, new MultiDimensionIndexComparator());
        return allDimensionIndexes;
    }
    public synchronized void removeValue(Map<String,Object> dimensionIndexes)
    {
        checkDimensionIndexes(dimensionIndexes, false);
        _values.remove(dimensionIndexes);
    }
    public synchronized void setValue(Map<String,Object> dimensionIndexes, Object value)
    {
        AssertUtil.assertNonNull(value);

        // Only setValue records index values, so getValue and removeValue never change the
        // known-index sets.
        checkDimensionIndexes(dimensionIndexes, true);
        _values.put(dimensionIndexes, value);
    }

    public synchronized Object getValue(Map<String,Object> dimensionIndexes)
    {
        checkDimensionIndexes(dimensionIndexes, false);
        return _values.get(dimensionIndexes);
    }

    public String getValueColumnLabel()
    {
        return _valueColumnLabel;
    }
    public void setValueColumnLabel(String valueColumnLabel)
    {
        _valueColumnLabel = valueColumnLabel;
    }

    /**
     * Writes a header of the dimension names plus the value label, then one row per cell in sorted
     * order, with fields left unquoted. For dimensions host and op with {host=a, op=x} set to 5,
     * the text is host,op,value and then a,x,5, each line ending in a newline.
     */
    public synchronized String toCsv()
    {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < _dimensionNames.size(); ++i)
        {
            String dimensionName = _dimensionNames.get(i);
            buffer.append(dimensionName).append(",");
        }
        buffer.append(getValueColumnLabel()).append("\n");


        List allDimensionIndexes = getAllDimensionIndexes();
        for (int i = 0; i < allDimensionIndexes.size(); ++i)
        {
            Map dimensionIndexes = (Map)allDimensionIndexes.get(i);
            
            for (int j = 0; j < _dimensionNames.size(); ++j)
            {
                String dimensionName = _dimensionNames.get(j);
                Object value = dimensionIndexes.get(dimensionName);
                buffer.append(indexValueToString(value)).append(",");
            }
            // getValue takes the lock this thread already holds, so the nested call does not
            // block.
            buffer.append(getValue(dimensionIndexes)).append("\n");
        }

        return buffer.toString();
    }
    
    /**
     * Holds the lock for the whole walk and visits cells in the same order as toCsv.
     */
    public synchronized void visit(TableCellVisitor visitor)
    {
        List indexes = getAllDimensionIndexes();
        for (int i = 0; i < indexes.size(); i++)
        {
            Map index = (Map)indexes.get(i);
            visitor.visit(index, getValue(index));
        }
    }

    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    /**
     * Only called from toCsv under the table lock. Dates use the pattern above in the default time
     * zone, and other values use toString.
     */
    private String indexValueToString(Object value)
    {
        if (value instanceof Date)
        {
            return formatter.format((Date)value);
        }
        
        return value.toString();
    }
    
    /**
     * Orders cell maps dimension by dimension in _dimensionNames order, and the first dimension
     * that differs decides. With dimensions host and op, {host=a, op=y} sorts before {host=b,
     * op=x}.
     */
    private class MultiDimensionIndexComparator
        implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Map indexMap1 = (Map)o1;
            Map indexMap2 = (Map)o2;

            for (int i = 0; i < _dimensionNames.size(); ++i)
            {
                String dimension = _dimensionNames.get(i);

                Object index1 = indexMap1.get(dimension);
                Object index2 = indexMap2.get(dimension);

                int compareValue = 0;
                // Equal indexes move on to the next dimension, Comparable indexes use their
                // natural order, and other types are ordered by hash code.
                if (index1.equals(index2))
                {
                    compareValue = 0;
                }
                else if (index1 instanceof Comparable)
                {
                    compareValue = ((Comparable)index1).compareTo(index2);
                }
                else
                {
                    compareValue = (index1.hashCode() - index2.hashCode());
                }

                if (compareValue != 0)
                {
                    return compareValue;
                }
            }

            return 0 ;
        }
    }

    /**
     * Receives each stored cell's index map and value from visit.
     */
    public interface TableCellVisitor
    {
        void visit(Map dimensionIndexes, Object value);    
    }
    
    private Map createDimensionIndexesMap(List dimensionsNames)
    {
        Map dimensionIndexes = new HashMap();
        for (int i = 0; i < dimensionsNames.size(); ++i)
        {
            String dimensionName = (String)dimensionsNames.get(i);
            dimensionIndexes.put(dimensionName, new HashSet());
        }
        return dimensionIndexes;
    }

    private void addDimensionIndex(String dimensionName, Object dimensionIndex)
    {
        ((Set)_dimensionIndexes.get(dimensionName)).add(dimensionIndex);
    }

    /**
     * Equal size plus a non-null entry for every dimension name means the map's keys are exactly
     * the dimension names. When updateKnownIndexes is true, each checked index is added to its
     * dimension's set.
     */
    private void checkDimensionIndexes(Map dimensionIndexes, boolean updateKnownIndexes)
    {
        AssertUtil.assertTrue(dimensionIndexes.size() == _dimensionNames.size());

        for (int i = 0; i < _dimensionNames.size(); ++i)
        {
            String dimensionName = _dimensionNames.get(i);
            Object dimensionIndex = dimensionIndexes.get(dimensionName);
            AssertUtil.assertNonNull(dimensionIndex);

            if (updateKnownIndexes)
            {
                addDimensionIndex(dimensionName, dimensionIndex);
            }
        }

    }

}
