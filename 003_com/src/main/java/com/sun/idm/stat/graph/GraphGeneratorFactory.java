/*
 * Creates graph generators from message keys. A lazily filled map, guarded by the class lock,
 * holds the seven built-in Generator constants, and each of them builds a new generator on every
 * lookup. It also holds any GraphGenerator instances added through register, which come back as
 * the same shared instance each time. Registering under a built-in key replaces that entry, and
 * unknown keys yield null.
 */
package com.sun.idm.stat.graph;

import com.sun.idm.chart.Chart;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.StringUtil;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GraphGeneratorFactory {

    public static final String code_id = "$Id: GraphGeneratorFactory.java,v 1.4 2008/11/05 21:58:30 builder Exp $";
    private static final Trace TRACE = TraceManager.getTrace(GraphGeneratorFactory.class.getName());
    // Filled lazily with the generators defined in the Enum; more may be registered.
    private static Map<String, Object> registered;

    /**
     * TimeLine and MultiTimeLine differ only in the flag handed to LineTimeGraphGenerator; the bar
     * variants pass GROUPS or STACKS as the chart subtype.
     */
    public enum Generator {

        TimeLine("TE_GRAPH_GENERATOR_TIME_BASED_LINE") {

            @Override
            GraphGenerator newInstance() {
                return new LineTimeGraphGenerator(false);
            }
        },
        MultiTimeLine("TE_GRAPH_GENERATOR_TIME_BASED_MULTI_LINE") {

            @Override
            GraphGenerator newInstance() {
                return new LineTimeGraphGenerator(true);
            }
        },
        BarChartRows("TE_GRAPH_GENERATOR_BAR_CHART_ROWS") {

            @Override
            GraphGenerator newInstance() {
                return new TwoDimensionalBarGraphGenerator(Chart.SubType.GROUPS);
            }
        },
        BarChartStacked("TE_GRAPH_GENERATOR_BAR_CHART_STACKED") {

            @Override
            GraphGenerator newInstance() {
                return new TwoDimensionalBarGraphGenerator(Chart.SubType.STACKS);
            }
        },
        BarChartGrouped("TE_GRAPH_GENERATOR_BAR_CHART_GROUPED") {

            @Override
            GraphGenerator newInstance() {
                return new TwoDimensionalBarGraphGenerator(Chart.SubType.GROUPS);
            }
        },
        BarChart("TE_GRAPH_GENERATOR_BAR_CHART") {

            @Override
            GraphGenerator newInstance() {
                return new BarPieGraphGenerator(Chart.Type.BAR);
            }
        },
        PieChart("TE_GRAPH_GENERATOR_PIE_CHART") {

            @Override
            GraphGenerator newInstance() {
                return new BarPieGraphGenerator(Chart.Type.PIE);
            }
        };
        private final String key;

        private Generator(String key) {
            this.key = key;
        }

        public String getMessageKey() {
            return key;
        }

        abstract GraphGenerator newInstance();
    }

    /**
     * Every method that reaches the map holds the class lock, so the map is created once and is
     * never read while register writes to it.
     */
    synchronized private static Map<String, Object> getRegister() {
        if (registered == null) {
            // Fill it with the generators defined in the Enum.
            registered = new HashMap<String, Object>();
            for (Generator g : EnumSet.allOf(Generator.class)) {
                registered.put(g.getMessageKey(), g);
            }
        }
        return registered;
    }

    synchronized public static GraphGenerator newInstance(String msgKey) {
        final String METHOD = "newInstance";
        TRACE.entry1(METHOD, "MessageKey: {0}", msgKey);
        GraphGenerator ret = null;
        Object obj = getRegister().get(msgKey);
        // Enum entries build a fresh generator per call; registered instances are handed out as
        // they are, so every caller shares their locale and table state.
        if (obj instanceof Generator) {
            ret = ((Generator) obj).newInstance();
        } else if (obj instanceof GraphGenerator) {
            ret = (GraphGenerator) obj;
        }
        TRACE.exit1(METHOD, ret);
        return ret;
    }

    /**
     * Builds straight from the constant without the register, so replacing this constant's key
     * through register has no effect here.
     */
    synchronized public static GraphGenerator newInstance(Generator graphGenerator) {
        return graphGenerator.newInstance();
    }

    /**
     * The returned set is a snapshot of the registry keys; later registrations do not appear in it.
     */
    synchronized public static Collection<String> allGraphGeneators() {
        final String METHOD = "allGraphGenerators";
        TRACE.entry1(METHOD);
        // Holds both built-in and registered keys.
        Collection<String> keys = new HashSet<String>(getRegister().keySet());
        TRACE.exit1(METHOD, keys);
        return keys;
    }

    synchronized public static void register(String key, GraphGenerator gen) {
        // With assertions disabled this check is skipped, and a null generator then throws at
        // getClass before anything is stored.
        assert (StringUtil.isNotBlank(key) && (gen != null));
        final String METHOD = "register";
        final String name = gen.getClass().getName();
        TRACE.entry1(METHOD, "Key: {0}, GraphGenerator: {1}", key, name);
        // Replaces any earlier entry, built-in or registered, under the same key.
        getRegister().put(key, gen);
        TRACE.exit1(METHOD);
    }
}
