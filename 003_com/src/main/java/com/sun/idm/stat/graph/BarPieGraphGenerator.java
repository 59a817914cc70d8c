/*
 * Builds one bar or pie data set, with the chart type fixed by the constructor. Non-histogram
 * metrics ask for one explicit dimension, and its values become the points. Histograms ask for
 * none, so the inherited builder takes the points from the event's numeric buckets. No implicit
 * dimensions are added to the table.
 */
package com.sun.idm.stat.graph;

import com.sun.idm.chart.Chart;
import com.sun.idm.stat.MetricType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BarPieGraphGenerator extends GraphGenerator {

    public static final String code_id = "$Id: BarPieGraphGenerator.java,v 1.4 2008/11/05 21:58:30 builder Exp $";

    BarPieGraphGenerator(Chart.Type type) {
        super(type);
    }

    @Override
    public Collection<String> getImplicitDimensions() {
        return new ArrayList<String>();
    }

    @Override
    public List<String> getExplicitDimensions(MetricType type) {
        List<String> dimensions = new ArrayList<String>();
        if (!MetricType.HISTOGRAM.equals(type)) {
            // add dimension.
            dimensions.add("TE_GRAPH_GENERATOR_BASE_DIMENSION");
        }
        return dimensions;
    }

    @Override
    void populateChart(Chart chart) {
        // An empty base index means each point is looked up by the single dimension value alone.
        Map<String, Object> index = Collections.emptyMap();
        String name = null;
        List<String> dimNames = getDimensionNames();
        if (dimNames.size() > 0) {
            name = dimNames.get(0);
        }
        chart.addDataSet(buildDataSet(index, name));
    }

}
