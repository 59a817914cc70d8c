/*
 * Turns a dashboard graph definition held in a GenericObject into a Chart. buildChart validates
 * the view, then resolves these from string keys through the named Registry and the generator
 * factory: metric, time scale, tracked event, deployment events and graph generator. It builds a
 * TableGenerator over the time scale's retained range and lets the generator fill the chart; axis
 * label, title, font, colors and footer then come from the view and its graphOptions map. Some
 * lookups remove view keys that no longer resolve, so reading a view can change it. The nested
 * GraphConfigTimeScale enum maps count-scaling message keys to periods in milliseconds.
 */
package com.sun.idm.stat.graph;

import com.sun.idm.chart.Chart;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.stat.MetricType;
import com.sun.idm.stat.Registry;
import com.sun.idm.stat.TableGenerator;
import com.sun.idm.stat.TimeScale;
import com.sun.idm.stat.TrackedEventDescription;
import com.sun.idm.stat.TrackedEventsForDeployment;
import com.sun.idm.util.ColorUtil;
import com.sun.idm.util.FontUtil;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.MessageBuilder;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.util.ListUtil;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DashboardGraphConfigurationView {

    public static final String code_id = "$Id: DashboardGraphConfigurationView.java,v 1.10 2008/11/05 21:58:30 builder Exp $";
    public static final String CLASS = "com.sun.idm.stat.DashboardGraphConfigurationView";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private DashboardGraphConfigurationView() {
    }

    public static String getRegistryName(GenericObject view) {
        return view.getString("registryName");
    }

    public static Chart buildChart(Locale locale, GenericObject view, ObjectCache objectCache) throws GarrefenException {

        // Must run first. The getters below dereference the event, metric, generator, time scale
        // and deployment events without checking for null.
        validateView(view);

        MetricType metric = getMetricType(view);
        TimeScale timeScale = getTimeScale(view);
        TrackedEventDescription event = getTrackedEventDescription(view);
        TableGenerator tableGenerator = getTableGenerator(view);
        TrackedEventsForDeployment events = getTrackedEventsForDeployment(view);
        GraphGenerator graphGenerator = getGraphGenerator(view);

        // The chart type and data sets come from the generator; every setter after this only adds
        // labels and styling.
        Chart chart = graphGenerator.buildChart(locale, tableGenerator, events);

        // With scaling turned off this is the TOTAL key, even when scaleCountBy is set.
        String countScaleLabel = getCountScaleFactorLabel(view);
        chart.setYAxisLabel(getGraphValueLabel(locale, event, metric, countScaleLabel));

        // Kept after the chart build, which has already run generate on the table generator whose
        // dates the title reads.
        chart.setHeader(getTitle(locale, tableGenerator, event, timeScale));

        chart.setFont(getFont(view));

        chart.setColorTable(getColorTable(view));

        chart.setFooter(getSubTitle(locale, view));

        return chart;
    }

    /**
     * False when the view has no graphType or the factory has nothing under that key.
     */
    public static boolean supportsZoom(GenericObject view) {
        boolean ret = false;
        GraphGenerator gg = getGraphGenerator(view);
        if (gg != null) {
            ret = gg.supportsZoom();
        }
        return ret;
    }

    static Registry getRegistry(GenericObject view) {
        return Registry.getRegistry(getRegistryName(view));
    }

    /**
     * An id the view's Registry does not know is removed from the view and null is returned, so
     * validateView then rejects the view.
     */
    static TrackedEventDescription getTrackedEventDescription(GenericObject view) {
        TrackedEventDescription ret = null;
        String eventId = view.getString("trackedEvent");
        if (eventId != null) {
            ret = getRegistry(view).getTrackedEventDescription(eventId);
            if (ret == null) {
                view.remove("trackedEvent");
            }
        }
        return ret;
    }

    /**
     * Same pattern as the tracked event: an unknown time scale id is dropped from the view and
     * null is returned.
     */
    static TimeScale getTimeScale(GenericObject view) {
        TimeScale timeScale = null;
        String timeScaleId = view.getString("timeScale");
        if (timeScaleId != null) {
            timeScale = getRegistry(view).getTimeScale(timeScaleId);
            if (timeScale == null) {
                view.remove("timeScale");
            }
        }
        return timeScale;
    }

    static MetricType getMetricType(GenericObject view) {
        String metricId = view.getString("metricType");
        return (metricId == null) ? null : MetricType.fromString(metricId);
    }

    /**
     * Each call asks the factory again, so for built-in keys every caller gets its own generator;
     * the instance used in buildChart is not the one getTableGenerator consults.
     */
    static GraphGenerator getGraphGenerator(GenericObject view) {
        String graphId = view.getString("graphType");
        return (graphId == null) ? null : GraphGeneratorFactory.newInstance(graphId );
    }

    /**
     * Maps each explicit dimension slot of the generator to the dimension the user picked, read
     * from keys such as graphDimensions[TE_GRAPH_GENERATOR_BASE_DIMENSION].value. Blank or missing
     * picks are dropped, so the result can be shorter than the slot list, and a histogram on a bar
     * or pie generator gives an empty list.
     */
    static List<String> getSelectedGraphDimensions(GenericObject view, GraphGenerator graphGenerator, MetricType metric) {
        List<String> ret = new ArrayList<String>();
        List<String> graphDimensions = graphGenerator.getExplicitDimensions(metric);

        for (String graphDimension : graphDimensions) {
            String key = "graphDimensions[" + graphDimension + "].value";
            String value = view.getString(key);
            if (StringUtil.isNotBlank(value)) {
                ret.add(value);
            }
        }

        return ret;
    }

    /**
     * Never returns null: a missing graphOptions object gives an empty map, and a present one is
     * wrapped read-only so callers cannot change the view's options through it.
     */
    static Map getGraphOptions(GenericObject view) {
        Map options = view.getObject("graphOptions");
        return (options == null) ? ListUtil.EMPTY_MAP : Collections.unmodifiableMap(options);
    }

    /**
     * The names are the keys of the deployment's dimension map for the event.
     */
    static List<String> getDimensionNames(GenericObject view, TrackedEventDescription event) throws GarrefenException {
        return new ArrayList<String>(getDimensions(view, event).keySet());
    }

    static Map<String, Set<String>> getDimensions(GenericObject view, TrackedEventDescription event) throws GarrefenException {
        return getTrackedEventsForDeployment(view).getDimensions(event);
    }

   /**
    * Pairs each count-scaling message key with a period in milliseconds; PER_MONTH is exactly one
    * twelfth of PER_YEAR, and TOTAL carries 0.
    */
   enum GraphConfigTimeScale {

        TOTAL("UI_GRAPH_CONFIG_SCALE_TOTAL_LABEL", 0L),
        PER_SECOND("UI_GRAPH_CONFIG_SCALE_PER_SECOND_LABEL", 1000L),
        PER_MINUTE("UI_GRAPH_CONFIG_SCALE_PER_MINUTE_LABEL", 60000L),
        PER_HOUR("UI_GRAPH_CONFIG_SCALE_PER_HOUR_LABEL", 3600000L),
        PER_DAY("UI_GRAPH_CONFIG_SCALE_PER_DAY_LABEL", 86400000L),
        PER_WEEK("UI_GRAPH_CONFIG_SCALE_PER_WEEK_LABEL", 604800000L),
        PER_MONTH("UI_GRAPH_CONFIG_SCALE_PER_MONTH_LABEL", 2629746000L),
        PER_YEAR("UI_GRAPH_CONFIG_SCALE_PER_YEAR_LABEL", 31556952000L);

        private final long time;
        private final String key;

        GraphConfigTimeScale(String key, long time) {
            this.key = key;
            this.time = time;
        }

        public String getMessageKey() {
            return key;
        }

        public long getTime() {
            return time;
        }

        /**
         * Returns null for any key that is not one of the constants' message keys, including null.
         */
        public static GraphConfigTimeScale findFromMessageKey(String key) {
            return getMessageMap().get(key);
        }

        private static Map<String, GraphConfigTimeScale> mapMsg;

        /**
         * Built once on first use under the enum's class lock, so concurrent first calls do not
         * both fill the shared map.
         */
        synchronized private static Map<String, GraphConfigTimeScale> getMessageMap() {
            if (mapMsg == null) {
                mapMsg = new HashMap<String, GraphConfigTimeScale>();
                for (GraphConfigTimeScale gcts : values()) {
                    mapMsg.put(gcts.getMessageKey(), gcts);
                }
            }
            return mapMsg;
        }

        public static List<String> getMessageKeys() {
            return ListUtil.asList(getMessageMap().keySet());
        }
    }

    /**
     * A missing or blank font option gives null, and that null is passed on to the chart.
     */
    static private Font getFont(GenericObject view) {
        String method = "getFont";
        TRACE.entry4(method);
        Font ret = null;

        Map map = getGraphOptions(view);
        String font = (String) map.get("font");

        if (StringUtil.isNotBlank(font)) {
            ret = FontUtil.decode(font);
        }

        TRACE.exit4(method, ret);
        return ret;
    }

    /**
     * Gridlines default to on; only a gridLine option equal to NONE, ignoring case, turns them
     * off, e.g. none gives false and dotted gives true.
     */
    static private boolean hasGridlines(GenericObject view) {
        String method = "hasGridlines";
        TRACE.entry4(method);

        boolean ret = true;

        Map map = getGraphOptions(view);
        String gridLine = (String) map.get("gridLine");

        if (StringUtil.isNotBlank(gridLine)) {
            ret = (gridLine.compareToIgnoreCase("NONE") != 0);
        }

        TRACE.exit4(method, ret);
        return ret;
    }

    /**
     * The colorTable option goes to ColorUtil even when it is absent or blank.
     */
    static private Color[] getColorTable(GenericObject view) {
        String method = "getColorTable";
        TRACE.entry4(method);

        Map map = getGraphOptions(view);
        String value = (String) map.get("colorTable");
        Color[] ret = ColorUtil.stringToColorTable(value);

        TRACE.exit4(method, ret);
        return ret;
    }

    /**
     * A blank or missing subTitle leaves the footer null; otherwise the text is run through the
     * message catalog for the locale.
     */
    static private String getSubTitle(Locale locale, GenericObject view) {
        String method = "getSubTitle";
        TRACE.entry4(method);
        String ret = null;

        Map map = getGraphOptions(view);
        String value = (String) map.get("subTitle");

        if (StringUtil.isNotBlank(value)) {
            ret = Catalog.format(locale, value, null, value);
        }

        TRACE.exit4(method, ret);
        return ret;
    }

    /**
     * Falls back to the TOTAL key unless metricSupportsScaling is true and scaleCountBy names a
     * known constant. For example, UI_GRAPH_CONFIG_SCALE_PER_HOUR_LABEL is kept, while an unknown
     * or missing value gives TOTAL.
     */
    static private String getCountScaleFactorLabel(GenericObject view) throws GarrefenException {
        String ret = GraphConfigTimeScale.TOTAL.getMessageKey();
        if (view.getBoolean("metricSupportsScaling")) {
            String key = view.getString("scaleCountBy");
            GraphConfigTimeScale gcts = GraphConfigTimeScale.findFromMessageKey(key);
            if (gcts != null) {
                ret = gcts.getMessageKey();
            }
        }
        return ret;
    }

    static private long getCountScaleTimeFactor(GenericObject view) throws GarrefenException {
        String scaleLabel = getCountScaleFactorLabel(view);
        // The label always comes from an enum constant, so the lookup finds a match; PER_HOUR
        // yields 3600000 and TOTAL yields 0.
        return GraphConfigTimeScale.findFromMessageKey(scaleLabel).getTime();
    }

    static private String getGraphValueLabel(Locale locale, TrackedEventDescription event, MetricType metric, String countScaleLabel) {
        String[] params;
        String key;
        // Count and histogram graphs label the axis with the event's count units and the chosen
        // scale; every other metric uses the metric's name and the event's value units.
        if (metric == MetricType.COUNT || metric == MetricType.HISTOGRAM) {
            params = new String[] {
                    Catalog.format(locale, event.getEventCountUnits()),
                    Catalog.format(locale, countScaleLabel)
            };
            key = "UI_GRAPH_CONFIG_COUNT_GRAPH_TITLE";
        } else {
            params = new String[] {
                    Catalog.format(locale, metric.getUniqueName()),
                    Catalog.format(locale, event.getValueUnits())
            };
            key = "UI_GRAPH_CONFIG_VALUE_GRAPH_TITLE";
        }
        return Catalog.format(locale, key, params);
    }

    static private TrackedEventsForDeployment getTrackedEventsForDeployment(GenericObject view) throws GarrefenException {
        // Looked up by the registry's context and the registry name; validateView treats a null
        // result as an invalid view.
        return TrackedEventsForDeployment.get(getRegistry(view).getContext(), getRegistryName(view));
    }

    static private Map<String, List<String>> getDimensionValuesToInclude(GenericObject view, TrackedEventDescription event) throws GarrefenException {

        // Only dimensions with a dimensions[name] object whose useAllValues is false get an entry,
        // and a missing object leaves the dimension unrestricted. A false flag with no
        // includedValues list maps to an empty list.
        Map<String, List<String>> ret = new HashMap<String, List<String>>();

        List<String> dimensionNames = getDimensionNames(view, event);
        for (String dimensionName : dimensionNames) {
            String dimensionKey = "dimensions[" + dimensionName + "]";
            GenericObject dimensionInfo = view.getObject(dimensionKey);
            if (dimensionInfo != null) {
                boolean useAllValues = dimensionInfo.getBoolean("useAllValues");
                if (!useAllValues) {
                    List<String> includedValues = dimensionInfo.getList("includedValues");
                    includedValues = ListUtil.nullAsEmpty(includedValues);
                    ret.put(dimensionName, includedValues);
                }
            }
        }
        return ret;
    }

    /**
     * Throws the same generic error whichever of the five lookups fails; by then the two registry
     * lookups may already have removed their stale keys from the view.
     */
    static private void validateView(GenericObject view) throws GarrefenException {
        MetricType metric = getMetricType(view);
        TrackedEventDescription event = getTrackedEventDescription(view);
        GraphGenerator graphGenerator = getGraphGenerator(view);
        TrackedEventsForDeployment eventsForDeployment = getTrackedEventsForDeployment(view);
        TimeScale timeScale = getTimeScale(view);

        if (event == null || metric == null || graphGenerator == null ||
            eventsForDeployment == null || timeScale == null) {
            MessageBuilder bld = new MessageBuilder();
            bld.setMessageId("Graph Generation Situation 10");
            throw new GarrefenException(bld.getErrorMessage());
        }
    }

    static private String getTitle(Locale locale, TableGenerator tableGenerator,
            TrackedEventDescription event, TimeScale timeScale) {

        // The header shows the table's earliest and latest dates in the time scale's label format.
        // Each \n sequence in that format becomes a space so the title stays on one line.
        String dateFormatStr = timeScale.getLabelDateFormat();
        dateFormatStr = Util.replaceString(dateFormatStr, "\\n", " ");
        String latest = Util.dateToString(tableGenerator.getLatestDateInTable(),
                                            dateFormatStr);
        String earliest = Util.dateToString(tableGenerator.getEarliestDateInTable(),
                                            dateFormatStr);

        MessageBuilder bld = new MessageBuilder();
        bld.setMessageId("UI_GRAPH_CONFIG_GRAPH_FULL_TITLE");
        bld.addParameter(event.getUniqueName());
        bld.addParameter(earliest);
        bld.addParameter(latest);
        return bld.getMessage().toString(locale);
    }

    static private TableGenerator getTableGenerator(GenericObject view) throws GarrefenException {
        MetricType metric = getMetricType(view);
        TrackedEventDescription desc = getTrackedEventDescription(view);
        GraphGenerator graphGenerator = getGraphGenerator(view);
        List<String> selectedGraphDimensions = getSelectedGraphDimensions(view, graphGenerator, metric);

        // The table covers the picked explicit dimensions plus the generator's implicit ones;
        // GraphGenerator.getSelectedDimensions strips the implicit ones out again.
        List<String> tableDimensions = new ArrayList<String>(selectedGraphDimensions);
        tableDimensions.addAll(graphGenerator.getImplicitDimensions());

        TimeScale timeScale = getTimeScale(view);

        // Start from the earliest date the timescale retains and widen the
        // range by an hour on each side.
        Date now = new Date();
        long msInHour = 3600000L;
        // For example, if the time scale retains from 10:00 and now is 15:30, the table covers
        // 09:00 to 16:30.
        Date start = timeScale.getEarliestDateToRetainFrom(now);
        start = new Date(start.getTime() - msInHour);
        Date end = new Date(now.getTime() + msInHour);

        // The time factor from the count-scaling option is 0 when counts are shown as totals, and
        // for example 3600000 when they are scaled per hour.
        TableGenerator tableGenerator =  new TableGenerator(desc, timeScale, metric,
                tableDimensions, getDimensionValuesToInclude(view, desc),
                getCountScaleTimeFactor(view), start, end);
        return tableGenerator;
    }
}
