package com.sun.idm.stat.graph;

import com.sun.idm.chart.Chart;
import com.sun.idm.chart.DataPoint;
import com.sun.idm.chart.DataSet;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.stat.MetricType;
import com.sun.idm.stat.MultiDimensionalTable;
import com.sun.idm.stat.TableCellValue;
import com.sun.idm.stat.TableGenerator;
import com.sun.idm.stat.TimeScale;
import com.sun.idm.stat.TrackedEventDescription;
import com.sun.idm.stat.TrackedEventsForDeployment;
import com.garrefen.msgcat.Catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is a base class used to provide basic building tools for a Chart from
 * a MultiDimensionalTable.
 */
public abstract class GraphGenerator {

    /**
     * Holds per-build state: locale, table generator and table. The accessors below are valid only
     * after buildChart has run on this instance.
     */
    public static final String code_id = "$Id: GraphGenerator.java,v 1.11 2008/11/05 21:58:30 builder Exp $";
    private static final Trace TRACE = TraceManager.getTrace(GraphGenerator.class.getName());
    private final Chart.Type _type;
    private Locale _locale;
    private MultiDimensionalTable _table;
    private TableGenerator _tableGenerator;

    GraphGenerator(Chart.Type type) {
        _type = type;
    }

    Chart.Type getType() {
        return _type;
    }

    TimeScale getTimeScale() {
        return _tableGenerator.getTimeScale();
    }

    MetricType getMetricType() {
        return _tableGenerator.getMetricType();
    }

    TrackedEventDescription getTrackedEventDescription() {
        return _tableGenerator.getTrackedEventDescription();
    }

    Locale getLocale() {
        return _locale;
    }

    MultiDimensionalTable getMultiDimensionalTable() {
        // Null until buildChart has generated the table.
        assert (_table != null);
        return _table;
    }

    /**
     * The table's dimensions minus the implicit ones the generator adds itself.
     */
    List<String> getSelectedDimensions() {
        List<String> dim = new ArrayList<String>(_tableGenerator.getDimensions());
        dim.removeAll(getImplicitDimensions());
        return dim;
    }

    public abstract Collection<String> getImplicitDimensions();

    /**
     * For a given MetricType which dimensions do you want.
     * @param type - The MetricType we are interested in.
     * @return The list of dimensions you might be interested in.
     */
    public abstract List<String> getExplicitDimensions(MetricType type);

    abstract void populateChart(Chart chart);

    public boolean supportsZoom() {
        return false;
    }

    /**
     * Stores locale, generator and table on this instance, then lets the subclass fill the chart.
     * A shared instance therefore carries the state of its latest build.
     */
    public Chart buildChart(Locale locale, TableGenerator tableGen, TrackedEventsForDeployment events) {
        final String method = "buildChart";
        TRACE.entry1(method);
        _locale = locale;
        _tableGenerator = tableGen;
        _table = tableGen.generate(events);
        Chart ret = new Chart();
        ret.setType(getType());
        populateChart(ret);
        TRACE.exit1(method, ret);
        return ret;
    }

    /** 
     * For given Map of Dimension/Values this retrieves the TableCellValue 
     * from the MultiDimensionalTable and returns the values.
     * @param index The Map of Dimension/Values needed to retrieve the value.
     * @return The value from the TableCellValue or 0.0.
     */
    double getTableValue(Map<String, Object> index) {
        MultiDimensionalTable table = getMultiDimensionalTable();
        TableCellValue cell = (TableCellValue) table.getValue(index);
        return (cell != null) ? cell.getValue() : 0.0;
    }

    /**
     * A missing cell yields an all-zero array of the expected length, so callers can index it
     * safely.
     */
    double[] getTableValues(Map<String, Object> index, int expected) {
        MultiDimensionalTable table = getMultiDimensionalTable();
        TableCellValue cell = (TableCellValue) table.getValue(index);
        return (cell != null) ? cell.getValues() : new double[expected];
    }

    DataSet buildDataSet(Map<String, Object> index, String dimension) {
        return isHistogram() ? getDataSetForHistogram(index, dimension) : getDataSet(index, dimension);
    }

    /** 
     * For given Map of Dimension/Values this retrieves the TableCellValue 
     * from the MultiDimensionalTable and returns the values. For a Histogram
     *
     * @param index The Map of Dimension/Values needed to retrieve the value.
     * @param dimension The dimension of interest from above map
     * @return The DataSet for this dimension
     */
    DataSet getDataSetForHistogram(Map<String, Object> index, String dimension) {

        // One point per numeric bucket, labelled with the formatted bucket name, in bucket order.
        DataSet ds = new DataSet(format(dimension));
        TrackedEventDescription event = getTrackedEventDescription();
        List<String> bucketNames = event.getNumericBucketNames();
        double[] values = getTableValues(index, bucketNames.size());
        assert(values.length == bucketNames.size());

        for (int i = 0; i < values.length; ++i) {
            double value = values[i];
            String bucketname = bucketNames.get(i);
            ds.addDataPoint(new DataPoint(format(bucketname), value));
        }

        return ds;
    }

    /** 
     * For given Map of Dimension/Values this retrieves the TableCellValue 
     * from the MultiDimensionalTable and returns the values. Assumes that the
     * dimension appears only one time in the map.
     * 
     * @param baseIndex The Map of Dimension/Values needed to retrieve the value.
     * @param dimension The dimension of interest from above map
     * @return The DataSet for this dimension
     */
    DataSet getDataSet(Map<String, Object> baseIndex, String dimension) {

        // One point per index value of the dimension. Each value is put into the key in its string
        // form. Cells missing from the table are plotted as 0.0.
        DataSet ds = new DataSet(format(dimension));
        MultiDimensionalTable table = getMultiDimensionalTable();
        final List<Object> dimensionValues = table.getDimensionIndexes(dimension);

        for (Object o : dimensionValues) {
            String dimensionValue = o.toString();

            Map<String, Object> index = new HashMap<String, Object>(baseIndex);
            index.put(dimension, dimensionValue);
            double value = getTableValue(index);
            ds.addDataPoint(new DataPoint(format(dimensionValue), value));
        }
        return ds;
    }

    /**
     * The value serves as both message key and fallback text.
     */
    String format(String value) {
        return Catalog.format(getLocale(), value, null, value);
    }

    boolean isHistogram() {
        return MetricType.HISTOGRAM.equals(getMetricType());
    }

    List<String> getDimensionNames() {
        return getMultiDimensionalTable().getDimensionNames();
    }

    List<?> getDimensionIndexes(String dimension) {
        return getMultiDimensionalTable().getDimensionIndexes(dimension);
    }
}
