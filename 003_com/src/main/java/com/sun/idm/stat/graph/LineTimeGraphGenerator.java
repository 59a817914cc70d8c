/*
 * Fills a time-axis line chart from the superclass's multidimensional table. In single-line mode
 * it draws one series, named after the tracked event description. In multi-line mode it draws one
 * series per index value of the single selected alternate dimension, each named after that value.
 * Every series gets one point per index value of the time dimension, and getValue reads each point
 * from the table using the line's fixed index plus that date.
 */
package com.sun.idm.stat.graph;

import com.sun.idm.chart.Chart;
import com.sun.idm.chart.DataPoint;
import com.sun.idm.chart.DataSet;
import com.sun.idm.stat.MetricType;
import com.sun.idm.stat.MultiDimensionalTable;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineTimeGraphGenerator
extends GraphGenerator 
{
	public static final String code_id = "$Id: LineTimeGraphGenerator.java,v 1.8 2008/11/05 21:58:30 jdoe Exp $";
	private final boolean _isMultiLine;
	
	
	/**
	 * isMultiLine stays fixed for the object's life and decides how many dimensions populateChart
	 * expects and what getExplicitDimensions reports.
	 */
	LineTimeGraphGenerator(final boolean isMultiLine) {
		super(Chart.Type.LINE);
		_isMultiLine = isMultiLine;
	}
	

    void populateChart(final Chart chart) {
    	final List<String> dimNames = getDimensionNames();
    	final List<String> alternateDimensions = getSelectedDimensions();
    	
    	//sanity check
    	AssertUtil.assertTrue((!_isMultiLine && dimNames.size() == 1 && alternateDimensions.size() == 0) ||
    			(_isMultiLine && dimNames.size() == 2 && alternateDimensions.size() == 1) );
    	AssertUtil.assertTrue(dimNames.contains("TRACKED_EVENT_DIMENSION_TIME"));
    	
    	chart.setSubType(Chart.SubType.TIME);
    	
    	// Each map holds the fixed part of the table index for one series: an empty map for the
    	// single line, otherwise {alternate dimension: value} per line. With values A and B and
    	// three dates, the chart gets two series of three points each.
    	final List<Map<String, String>> lineIndices = new ArrayList<Map<String,String>>();
    	
    	if (!_isMultiLine) {
    		//single line
    		lineIndices.add(Collections.<String, String>emptyMap());
    	} else {
    		//multiple lines
    		final MultiDimensionalTable table = getMultiDimensionalTable();
    		final String altDimension = alternateDimensions.get(0);
    		for (final Object obj : table.getDimensionIndexes(altDimension)) {
    			final String dimValue = (String)obj;
    			lineIndices.add(ListUtil.map(altDimension, dimValue));
    		}
    	}
    	
    	final List<?> timeValues = getDimensionIndexes("TRACKED_EVENT_DIMENSION_TIME");
    	
    	for (final Map<String, String> baseIndex : lineIndices) {
    		String name = null;
    		// Only the first value of the base index names the series; in multi-line mode the map
    		// holds exactly one entry.
    		if (baseIndex.size() > 0) {
    			final List<String> list = new ArrayList<String>(baseIndex.values());
    			//todo handle multiple dimensions
    			name =  format(list.get(0));
    		} else {
    			name = format(getTrackedEventDescription().getDescription());
    		}
    		final DataSet ds = new DataSet(name);
    		
    		for (final Object obj : timeValues) {
    			final Date date = (Date)obj;
    			final double value = getValue(baseIndex, date);
    			
    			// The x value is the date's epoch milliseconds.
    			ds.addDataPoint(new DataPoint(date.getTime(), value));
    		}
    		
    		chart.addDataSet(ds);
    	}
    }
    
    private double getValue(final Map<String, String> baseIndex, final Date date) {
    	// Copies the base index so that adding this point's date does not alter the map shared by
    	// the whole series.
    	final Map<String, Object> index = new HashMap<String, Object>(baseIndex);
    	index.put("TRACKED_EVENT_DIMENSION_TIME", date);
    	return getTableValue(index);
    }
    
    
    public List<String> getExplicitDimensions(final MetricType type) {
		final List<String> ret = new ArrayList<String>();
		if (_isMultiLine) {
			ret.add("TE_GRAPH_GENERATOR_BASE_DIMENSION");
		}
		return ret;
    }

	public Collection<String> getImplicitDimensions() {
		return Arrays.asList(new String[] { "TRACKED_EVENT_DIMENSION_TIME" });
	}
	
	public boolean supportsZoom() {
		return true;
	}
		


}
