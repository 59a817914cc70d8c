/*
 * Fills a bar chart with one data set per index value of a grouping dimension, using the chart
 * subtype given at construction. The grouping dimension is the second dimension name, or the first
 * when isHistogram() is true. The superclass's buildDataSet builds each data set from an index
 * that fixes the grouping dimension to one value, over the first dimension. Each data set is named
 * after the formatted value.
 */
package com.sun.idm.stat.graph;

import com.sun.idm.chart.Chart;
import com.sun.idm.chart.DataSet;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.stat.MetricType;
import com.garrefen.util.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TwoDimensionalBarGraphGenerator
extends GraphGenerator 
{
	public static final String code_id = "$Id: TwoDimensionalBarGraphGenerator.java,v 1.6 2008/11/05 21:58:30 jdoe Exp $";
    private static final Trace TRACE = TraceManager.getTrace(TwoDimensionalBarGraphGenerator.class.getName());
	private final Chart.SubType _subtype;
	
	TwoDimensionalBarGraphGenerator(final Chart.SubType subtype) {
		super(Chart.Type.BAR);
		_subtype = subtype;
	}

    void populateChart(final Chart chart) {
    	final String METHOD = "populateChart";
        TRACE.entry1(METHOD);
        
    	chart.setSubType(_subtype);
    	
    	final List<String> dimNames = getDimensionNames();
    	
    	// For a histogram, the grouping dimension and the dimension passed to buildDataSet are
    	// both dimension 0.
    	final String groupedDimension = dimNames.get(isHistogram() ? 0 : 1);
    	
    	final List<?> groupedDimensionValues = getDimensionIndexes(groupedDimension);
    	for (final Object obj : groupedDimensionValues) {
    		final String groupedDimensionValue = obj.toString();
    		final Map<String, Object> index = ListUtil.map(groupedDimension, groupedDimensionValue);
    		final DataSet ds = buildDataSet(index, dimNames.get(0));
    		ds.setName(format(groupedDimensionValue));
    		chart.addDataSet(ds);
    	}
    	
        TRACE.exit1(METHOD);
    }


	
	public Collection<String> getImplicitDimensions() {
		return new ArrayList<String>();
	}


	/**
	 * A histogram asks only for the alternate dimension; any other metric type asks for the base
	 * dimension followed by the alternate one.
	 */
	public List<String> getExplicitDimensions(final MetricType type) {
		final List<String> dimensions = new ArrayList<String>();
		if (!MetricType.HISTOGRAM.equals(type)) {
			dimensions.add("TE_GRAPH_GENERATOR_BASE_DIMENSION");
		}
		dimensions.add("TE_GRAPH_GENERATOR_ALTERNATE_DIMENSION");
		return dimensions;
	}

}
