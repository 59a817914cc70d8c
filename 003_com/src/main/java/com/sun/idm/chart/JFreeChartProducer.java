/*
 * Turns a Chart model (type, subtype, data sets, colors, labels, zoom percentages) into a
 * JFreeChart and either draws it into a Graphics2D or writes it as a PNG. Both entry points call
 * getJFreeChart, which asks getPlot to pick a plot builder from the chart type; the bar and line
 * builders then choose from the subtype. Each builder fills a JFreeChart dataset through a dataset
 * method that drops points outside the zoom window, then colors series from the chart's color
 * table. All members are static, and the trace logger is the only shared state.
 */
package com.sun.idm.chart;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.xml.XMLStreamFactory;
import com.garrefen.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValue;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.SortOrder;

/**
 * This class is responsible for drawing the chart.
 *
 */
public final class JFreeChartProducer {

    public static final String code_id = "$Id: JFreeChartProducer.java,v 1.12 2008/11/05 21:57:58 jdoe Exp $";

    /**
     * Shared logger for every method here; the public methods and getJFreeChart wrap their work in
     * paired entry and exit calls on it.
     */
    private static final Trace TRACE =
        TraceManager.getTrace(JFreeChartProducer.class.getName());

    /**
     * Message thrown by the bar and line plot builders when the chart's subtype matches none of
     * their branches.
     */
    private static final String ERR = "Chart subtype not supported!";


    /**
     * Draws the supplied chart in the specified Graphics2D context.
     *
     * @param  chart  the chart to be drawn.
     * @param  g2d  a Graphics2D context to draw the chart in.
     */
    public static void draw(Chart chart, Graphics2D g2d) {
        String method = "draw";
        TRACE.entry1(method);

        // A new JFreeChart is built on every call; nothing is cached between calls.
        JFreeChart jfchart = getJFreeChart(chart);
        int width = chart.getWidth();
        int height = chart.getHeight();
        // The chart fills a rectangle from the origin of the context's current coordinate space,
        // sized to the model's width and height.
        jfchart.draw(g2d, new Rectangle2D.Double(0, 0, width, height));

        TRACE.exit1(method);
    }

    /**
     * Writes the supplied chart as a PNG image to the output stream.
     *
     * @param chart the chart to be written
     * @param out the stream to write the image to
     * @throws java.io.IOException if writing fails
     */
    public static void writePngChart(Chart chart, OutputStream out)
                                                            throws IOException {

        String method = "writePngChart";
        TRACE.entry1(method);

        // An IOException from the stream passes straight to the caller, after the entry trace and
        // without the exit trace.
        ChartUtilities.writeChartAsPNG(out, getJFreeChart(chart), chart.getWidth(),
                                       chart.getHeight());

        TRACE.exit1(method);
    }

    private static JFreeChart getJFreeChart(Chart chart) {
        String method = "getJFreeChart";
        TRACE.entry3(method, "Chart: {0}:{1}", chart.getType(), 
            chart.getSubType());
        // Only when level-4 tracing is on, the whole chart model is written to XML text and
        // logged. An XMLStreamException there is traced and swallowed, so chart building goes on.
        if (TRACE.level4(method)) {
            try {
                StringWriter wrt = new StringWriter();
                XMLStreamWriter xwrt =
                                     XMLStreamFactory.getXMLStreamWriter(wrt);
                chart.toXMLStream(xwrt);
                TRACE.info4(method, wrt.toString());
            } catch (XMLStreamException e) {
                TRACE.caught4(method, e);
            }
        }

        // The legend flag comes from hasLegend, so a chart whose data sets all have blank names
        // gets no legend.
        JFreeChart jfchart =
            new JFreeChart(getTitle(chart), getFont(chart), getPlot(chart),
                hasLegend(chart));

        jfchart.setBackgroundPaint(chart.getBackground());
        // A non-blank footer is appended to the chart's subtitle list, after any legend the
        // constructor created. It uses the chart font when one is set and the TextTitle default
        // font otherwise.
        if (StringUtil.isNotBlank(chart.getFooter())) {
            TextTitle tt = new TextTitle();
            tt.setText(chart.getFooter());
            if (chart.getFont() != null)
                tt.setFont(chart.getFont());
            List subtitles = jfchart.getSubtitles();
            subtitles.add(tt);
            jfchart.setSubtitles(subtitles);
        }

        TRACE.exit3(method);

        return jfchart;
    }

    /**
     * Chooses the plot builder from the chart type. A null type or any type other than BAR, LINE
     * or PIE throws UnsupportedOperationException.
     */
    static Plot getPlot(Chart chart) {

        Plot ret = null;
        Chart.Type type = chart.getType();
        if (Chart.Type.BAR.equals(type)) {
            ret = createBarChartPlot(chart);

        } else if (Chart.Type.LINE.equals(type)) {
            ret = createLineChartPlot(chart);
        } else if (Chart.Type.PIE.equals(type)) {
            ret = createPieChartPlot(chart);
        } else {
            throw new UnsupportedOperationException("Chart type not supported!");
        }

        return ret;
    }

    /**
     * Builds a 3D pie. Every data point of every data set becomes one section keyed by its label,
     * so the data sets are flattened into a single pie.
     */
    static Plot createPieChartPlot(Chart chart) {

        List<String> sections = new ArrayList<String>();
        DefaultPieDataset dataset = new DefaultPieDataset();

        for (DataSet ds : chart.getDataSets()) {

            for (DataPoint dp : ds.getDataPoints()) {
                String label = getDataPointLabel(dp);
                Number value = dp.getValue();
                // DefaultPieDataset keeps one value per key, so a repeated label replaces the
                // earlier value rather than adding a section; a null label is stored under the
                // empty string.
                dataset.setValue(label, value);
                sections.add(label);
            }

        }

        PiePlot3D ret = new PiePlot3D(dataset);
        ret.setInsets(new RectangleInsets(0, 5, 5, 5));
        // Each section label shows the percentage ({2}) on one line and the raw value ({1}) below
        // it.
        ret.setLabelGenerator(new StandardPieSectionLabelGenerator("{2}\n{1}")); 

        Color[] colorTable = chart.getColorTable();
        if (colorTable != null) {
            int index = 0;            
            for (String label : sections) {
                // Colors cycle through the table in section order. With 3 colors and 5 sections,
                // the sections get colors 0, 1, 2, 0, 1. A repeated label is painted again and
                // keeps the last color given to it.
                int idx = index++ % colorTable.length;
                ret.setSectionPaint(label, colorTable[idx]);
            }
        }

        return ret;
    }

    /**
     * Bar plot builder. GROUPS, STACKS and a null subtype give a 3D category bar chart; XY and
     * TIME give a clustered XY bar chart. Any other subtype throws.
     */
    static Plot createBarChartPlot(Chart chart) {

        Plot ret = null;
        Chart.SubType subType = chart.getSubType();
        PlotOrientation orientation = getOrientation(chart);

        if (Chart.SubType.GROUPS.equals(subType) ||
            Chart.SubType.STACKS.equals(subType) ||
            subType == null) {

            String valueAxisLabel = getValueAxisLabel(chart);
            String categoryAxisLabel = getCategoryAxisLabel(chart);

            // Grouped and null subtypes use side-by-side 3D bars. Only STACKS swaps in the stacked
            // renderer.
            CategoryItemRenderer renderer = new BarRenderer3D();
            if (Chart.SubType.STACKS.equals(subType))
                renderer = new StackedBarRenderer3D();
            // Per-bar item labels are shown exactly when the chart has a legend, tying both to
            // whether any data set is named.
            renderer.setBaseItemLabelsVisible(hasLegend(chart));

            ValueAxis valueAxis = new NumberAxis3D(valueAxisLabel);
            CategoryAxis categoryAxis = new CategoryAxis3D(categoryAxisLabel);
            CategoryDataset dataset = createCategoryDataSet(chart);

            setSeriesPaint2(renderer, chart);

            CategoryPlot plot = new CategoryPlot(dataset, categoryAxis,
                valueAxis, renderer);
            plot.setOrientation(orientation);

            // Horizontal charts draw columns in descending order. Non-stacked horizontal charts
            // also draw rows in descending order; stacked ones keep the default row order.
            if (orientation == PlotOrientation.HORIZONTAL) {
                if (!Chart.SubType.STACKS.equals(subType))
                    plot.setRowRenderingOrder(SortOrder.DESCENDING);
                plot.setColumnRenderingOrder(SortOrder.DESCENDING);
            }

            // Makes the bars partly transparent.
            plot.setForegroundAlpha(0.75f);

            ret = plot;

        } else if (Chart.SubType.XY.equals(subType)
                || Chart.SubType.TIME.equals(subType)) {

            XYDataset dataset = null;
            ValueAxis domainAxis = null;
            String xAxisLabel = getXAxisLabel(chart);

            // TIME bars use a date axis and a period dataset, so only points that carry a time
            // period appear. XY bars use a number axis whose auto range need not include zero.
            if (Chart.SubType.TIME.equals(subType)) {
                DateAxis axis = new DateAxis(xAxisLabel);
                axis.setAutoRange(true);
                domainAxis = axis;
                dataset = createTimePeriodValuesColleciton(chart);
            } else {
                NumberAxis axis = new NumberAxis(xAxisLabel);
                axis.setAutoRangeIncludesZero(false);
                domainAxis = axis;
                dataset = createXYSeriesCollection(chart);
            }

            ClusteredXYBarRenderer renderer = new ClusteredXYBarRenderer();
            // Series colors are set by data-set index, which matches the one-series-per-data-set
            // order of both XY datasets.
            setSeriesPaint(renderer, chart);

            ValueAxis valueAxis = new NumberAxis(getYAxisLabel(chart));

            XYPlot plot =
                new XYPlot(dataset, domainAxis, valueAxis, renderer);
            plot.setOrientation(orientation);

            ret = plot;

        } else {
            throw new UnsupportedOperationException(ERR);
        }

        return ret;
    }

    /**
     * Line plot builder. TIME and XY give XY line plots, and a null subtype gives a category line
     * plot. Any other subtype, including GROUPS and STACKS, throws.
     */
    static Plot createLineChartPlot(Chart chart) {

        Plot ret = null;
        Chart.SubType subType = chart.getSubType();
        PlotOrientation orientation = getOrientation(chart);

        if (Chart.SubType.TIME.equals(subType)
            || Chart.SubType.XY.equals(subType)) {

            XYDataset dataset = null;
            ValueAxis xaxis = null;

            if (Chart.SubType.TIME.equals(subType)) {
                // The time axis gets 2% padding at each end. Its dataset takes both period points
                // and single-instant points.
                ValueAxis timeAxis = new DateAxis(getXAxisLabel(chart));
                timeAxis.setLowerMargin(0.02);
                timeAxis.setUpperMargin(0.02);
                xaxis = timeAxis;
                dataset = createTimeTableXYDataset(chart); 
            } else {
                xaxis = new NumberAxis(getXAxisLabel(chart));
                dataset = createXYSeriesCollection(chart);
            }

            NumberAxis yaxis = new NumberAxis(getYAxisLabel(chart));
            yaxis.setAutoRangeIncludesZero(false);

            // Lines are drawn without shape markers at each point, and the y axis need not include
            // zero.
            XYLineAndShapeRenderer renderer =
                new XYLineAndShapeRenderer(true, false);
            XYPlot plot = new XYPlot(dataset, xaxis, yaxis, renderer);
            setSeriesPaint(renderer, chart);

            plot.setOrientation(orientation);
            ret = plot;

        } else if (subType == null) {
            String valueAxisLabel = getValueAxisLabel(chart);
            String categoryAxisLabel = getCategoryAxisLabel(chart);
            CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
            ValueAxis valueAxis = new NumberAxis(valueAxisLabel);
            CategoryDataset dataset = createCategoryDataSet(chart);

            LineAndShapeRenderer renderer =
                new LineAndShapeRenderer(true, false);
            setSeriesPaint(renderer, chart);

            CategoryPlot plot = new CategoryPlot(dataset, categoryAxis,
                valueAxis, renderer);
            plot.setOrientation(orientation);

            ret = plot;

        } else {
            throw new UnsupportedOperationException(ERR);
        }

        return ret;
    }

    // Creates DataSet, keeping only values inside the zoomed percentage range
    static CategoryDataset createCategoryDataSet(Chart chart) {

        float low = chart.getLowPercentage();
        float high = chart.getHighPercentage();
        DefaultCategoryDataset df = new DefaultCategoryDataset();
        for (DataSet ds : chart.getDataSets()) {

            double max = ds.getMaxValue();
            double min = ds.getMinValue();
            String name = getDataSetName(ds);
            for (DataPoint dp : ds.getDataPoints()) {

                double value = dp.getValue();

                // The zoom window comes from this data set's own min and max values, so each set
                // is cut separately.
                if (zoom(min, max, low, high, value)) {
                    String label = getDataPointLabel(dp);
                    df.addValue(value, name, label);
                }
            }

        }

        return df;
    }

    // Keeps only points inside the zoomed percentage range
    static XYSeriesCollection createXYSeriesCollection(Chart chart) {

        float low = chart.getLowPercentage();
        float high = chart.getHighPercentage();
        XYSeriesCollection ret = new XYSeriesCollection();
        for (DataSet ds : chart.getDataSets()) {

            double max = ds.getMaxValue();
            double min = ds.getMinValue();
            String key = getDataSetName(ds);
            XYSeries series = new XYSeries(key);

            for (DataPoint dp : ds.getDataPoints()) {

                double x = dp.getX();
                if (zoom(min, max, low, high, x))
                    series.add(x, dp.getY());
            }

            ret.addSeries(series);
        }

        return ret;
    }

    static TimeSeriesCollection createTimeSeriesCollection(Chart chart) {

        float low = chart.getLowPercentage();
        float high = chart.getHighPercentage();
        TimeSeriesCollection col = new TimeSeriesCollection();
        for (DataSet ds : chart.getDataSets()) {

            Date max = ds.getMaxTime();
            Date min = ds.getMinTime();
            String name = getDataSetName(ds);
            TimeSeries ts = new TimeSeries(name, FixedMillisecond.class);

            for (DataPoint dp : ds.getDataPoints()) {

                Date time = new Date(dp.getTime());

                if (zoom(min, max, low, high, time))
                    ts.addOrUpdate(new FixedMillisecond(time), dp.getValue());
            }

            col.addSeries(ts);
        }

        return col;
    }

    // Keeps only periods inside the zoomed percentage range
    static TimePeriodValuesCollection createTimePeriodValuesColleciton(Chart chart) {

        float low = chart.getLowPercentage();
        float high = chart.getHighPercentage();

        TimePeriodValuesCollection ret = new TimePeriodValuesCollection();
        for (DataSet ds : chart.getDataSets()) {

            Date max = ds.getMaxTime();
            Date min = ds.getMinTime();

            String name = getDataSetName(ds);
            TimePeriodValues tvalues = new TimePeriodValues(name);

            for (DataPoint dp : ds.getDataPoints()) {

                if (dp.getTimePeriod() != null) {

                    Date start = new Date(dp.getTimePeriod()[0]);
                    Date end = new Date(dp.getTimePeriod()[1]);

                    if (zoom(min, max, low, high, start, end)) {
                        TimePeriod period = new SimpleTimePeriod(start, end);
                        TimePeriodValue tval =
                            new TimePeriodValue(period, dp.getValue());
                        tvalues.add(tval);
                    }
                }
            }

            ret.addSeries(tvalues);
        }

        return ret;
    }

    // Keeps only periods and times inside the zoomed percentage range
    static TimeTableXYDataset createTimeTableXYDataset(Chart chart) {

        float low = chart.getLowPercentage();
        float high = chart.getHighPercentage();

        TimeTableXYDataset ret = new TimeTableXYDataset();
        for (DataSet ds : chart.getDataSets()) {

            Date max = ds.getMaxTime();
            Date min = ds.getMinTime();

            String name = getDataSetName(ds);

            for (DataPoint dp : ds.getDataPoints()) {

                TimePeriod period = null;

                if (dp.getTimePeriod() != null) {

                    Date start = new Date(dp.getTimePeriod()[0]);
                    Date end = new Date(dp.getTimePeriod()[1]);

                    if (zoom(min, max, low, high, start, end)) {
                        period = new SimpleTimePeriod(start, end);
                    }

                } else {

                    Date time = new Date(dp.getTime());

                    if (zoom(min, max, low, high, time)) {
                        period = new Millisecond(time);
                    }
                }

                if (period != null) {
                    // A point with the same period and series name as an earlier one takes the
                    // earlier entry's place in the table.
                    ret.add(period, dp.getValue(), name);
                }
            }

        }

        return ret;
    }

    /**
     * Paints series 0 to n-1, one per data set, cycling through the color table. With 2 colors and
     * 3 data sets, the series get colors 0, 1, 0. Nothing is set when the chart has no table.
     */
    static void setSeriesPaint2(CategoryItemRenderer renderer, 
        Chart chart) {

        Color[] colorTable = chart.getColorTable();
        if (colorTable != null) {

            int size = chart.getDataSets().size();
            for(int i=0; i<size; i++) {
                  renderer.setSeriesPaint(i, colorTable[i % colorTable.length]);
            }

        }

    }

    /**
     * Same color cycling as setSeriesPaint2, for XY and category line renderers, which share
     * AbstractRenderer.
     */
    static void setSeriesPaint(AbstractRenderer renderer, 
                                        Chart chart) {
        Color[] colorTable = chart.getColorTable();
        if (colorTable != null) {

            int size = chart.getDataSets().size();
            for(int i=0; i<size; i++) {
                  renderer.setSeriesPaint(i, colorTable[i % colorTable.length]);
            }

        }

    }

    /**
     * Null names become empty strings so they can serve as non-null dataset keys.
     */
    static String getDataSetName(DataSet ds) {
        return (ds.getName() != null ? ds.getName() : "");
    }

    /**
     * Null labels become empty strings, which also makes all unlabeled points share one key.
     */
    static String getDataPointLabel(DataPoint dp) {
        return (dp.getLabel() != null ? dp.getLabel() : "");
    }

    /**
     * Keeps a value whose position in [min, max] falls between the two fractions, endpoints
     * included. For min 10, max 110, fractions 0.25 and 0.5, the window is 35 to 60, so 40 passes
     * and 70 fails. With fractions 0 and 1 every value passes, even one outside min and max. The
     * assert is checked only when assertions are enabled.
     */
    static boolean zoom(double min, double max, float minPercentage,
                         float maxPercentage, double value) {

        assert (Math.min(min,max) == min && Math.min(minPercentage,maxPercentage) == minPercentage &&
                 minPercentage >= 0.0f && maxPercentage <= 1.0f);

        boolean ret = true;

        if (minPercentage != 0.0  ||  maxPercentage != 1.0f) {
            double lowRange = ((max-min)* minPercentage) + min;
            double highRange = ((max-min)* maxPercentage) + min;
            ret = value >= lowRange && value <= highRange;
        }

        return ret;
    }

    /**
     * Date form of the window test. The bounds are cut to whole milliseconds, and after/before
     * exclude both ends. For min 0 ms, max 1000 ms, fractions 0.1 and 0.9, the window is 100 to
     * 900, and a value at exactly 100 fails. Fractions 0 and 1 keep everything.
     */
    static boolean zoom(Date min, Date max, float minPercentage,
                         float maxPercentage, Date value) {

        assert (min.before(max) && minPercentage<=maxPercentage && 
                 minPercentage>=0.0f && maxPercentage<=1.0f);

        boolean ret = true;

        if (minPercentage != 0.0  ||  maxPercentage != 1.0f) {
            long minTime = min.getTime();
            long range = max.getTime()-min.getTime();
            Date lowRange = new Date((long)(range*minPercentage+minTime));
            Date highRange = new Date((long)(range*maxPercentage+minTime));
            ret = value.after(lowRange) && value.before(highRange);
        }

        return ret;
    }

    /**
     * A period passes only when its start is after the low bound and its end is before the high
     * bound, so it must lie strictly inside the window. Unlike the other two forms, this one has
     * no assert.
     */
    static boolean zoom(Date min, Date max, float minPercentage,
                         float maxPercentage, Date start, Date end) {

        boolean ret = true;

        if (minPercentage != 0.0  ||  maxPercentage != 1.0f) {
            long minTime = min.getTime();
            long range = max.getTime()-min.getTime();
            Date lowRange = new Date((long)((range*minPercentage)+minTime));
            Date highRange = new Date((long)((range*maxPercentage)+minTime));
            ret = start.after(lowRange) && end.before(highRange);
        }

        return ret;
    }

    /**
     * Only an explicit HORIZONTAL orientation gives a horizontal plot; null or any other value
     * gives a vertical one.
     */
    static PlotOrientation getOrientation(Chart chart) {

        PlotOrientation ret = PlotOrientation.VERTICAL;
        Chart.Orientation or = chart.getOrientation();

        if(Chart.Orientation.HORIZONTAL.equals(or)) {
            ret = PlotOrientation.HORIZONTAL;
        }

        return ret;
    }

    /**
     * True as soon as one data set has a non-blank name; a chart with no data sets has no legend.
     */
    static boolean hasLegend(Chart chart) {

        boolean ret = false;
        for (DataSet ds : chart.getDataSets()) {
            if (StringUtil.isNotBlank(ds.getName())) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Falls back to JFreeChart's default title font when the chart sets none. The same font is
     * used for the title.
     */
    static Font getFont(Chart chart) {

        Font ret = chart.getFont();
        if (ret == null) {
            ret = JFreeChart.DEFAULT_TITLE_FONT;
        }

        return ret;
    }

    /**
     * A null header becomes an empty title string; a blank header is passed through unchanged.
     */
    static String getTitle(Chart chart) {
        String ret = chart.getHeader();
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Category bar and line plots take their value-axis label from the chart's Y-axis label,
     * returned unchanged.
     */
    static String getValueAxisLabel(Chart chart) {
        String ret = chart.getYAxisLabel();
        if (StringUtil.isBlank(ret)) {
        }

        return ret;
    }

    /**
     * Category plots take their category-axis label from the chart's X-axis label, returned
     * unchanged.
     */
    static String getCategoryAxisLabel(Chart chart) {
        String ret = chart.getXAxisLabel();
        if (StringUtil.isBlank(ret)) {
        }

        return ret;
    }

    /**
     * Domain-axis label for XY and time plots, taken from the chart's X-axis label.
     */
    static String getXAxisLabel(Chart chart) {
        String ret = chart.getXAxisLabel();
        if (StringUtil.isBlank(ret)) {
        }

        return ret;
    }

    /**
     * Range-axis label for XY and time plots, taken from the chart's Y-axis label.
     */
    static String getYAxisLabel(Chart chart) {
        String ret = chart.getYAxisLabel();
        if (StringUtil.isBlank(ret)) {
        }

        return ret;
    }

}
