/*
 * Counts tracked events in two batches a little over two seconds apart, persists each batch, reads
 * them back from the repository and charts them by time. The chart must hold one point per batch,
 * the points must add up to the five events counted, and the chart must render to PNG bytes.
 */
package com.sun.idm.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrefen.object.LighthouseContext;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.SessionFactory;
import com.sun.idm.chart.Chart;
import com.sun.idm.chart.DataPoint;
import com.sun.idm.chart.DataSet;
import com.sun.idm.chart.JFreeChartProducer;
import com.sun.idm.stat.graph.GraphGenerator;
import com.sun.idm.stat.graph.GraphGeneratorFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class TrackedEventCollectorTest extends ProvisioningFixture {

    @Test
    public void countedEventsArePersistedAndChartedPerInterval() throws Exception {
        // Chart rendering goes through AWT; headless mode lets it run without a display.
        System.setProperty("java.awt.headless", "true");
        LighthouseContext ctx = SessionFactory.getServerInternalContext();
        Registry registry = Registry.getRegistry("UNIT-LOGINS");
        registry.setContext(ctx);
        // One-second intervals in UTC counted from the epoch, so batches more than a second apart
        // land in different intervals.
        TimeScale seconds = new TimeScale("UNIT-SECONDS", new Date(0), TimeZone.getTimeZone("UTC"),
                                          "HH:mm:ss", Calendar.SECOND, 1, Calendar.HOUR_OF_DAY, 1);
        registry.registerTimeScale(seconds);
        TrackedEventDescription logins = registry.newCountTrackedEvent("UNIT_LOGINS", "Logins", "Logins");

        // two intervals: a time line needs two points (the chart asserts min < max under -ea)
        TrackedEventCollector collector = new TrackedEventCollector(registry);
        // The first batch of three increments is persisted before the second starts.
        for (int i = 0; i < 3; i++)
            registry.getEventTracker().incrementCount("UNIT_LOGINS");
        collector.collectAndPersist();
        // 2200 ms puts the second batch at least two whole one-second intervals after the first.
        Thread.sleep(2200);
        for (int i = 0; i < 2; i++)
            registry.getEventTracker().incrementCount("UNIT_LOGINS");
        collector.collectAndPersist();

        // read back from the repository, as the dashboards do
        TrackedEventsForDeployment events = TrackedEventsForDeployment.get(ctx, "UNIT-LOGINS");
        // The table is grouped only by the time dimension, so each interval becomes one data
        // point.
        TableGenerator table = new TableGenerator(logins, seconds, MetricType.COUNT,
            Arrays.asList(Registry.TRACKED_EVENT_DIMENSION_TIME), null, 0, null, null);
        GraphGenerator line = GraphGeneratorFactory.newInstance(GraphGeneratorFactory.Generator.TimeLine);
        Chart chart = line.buildChart(Locale.US, table, events);

        DataSet set = chart.getDataSets().get(0);
        assertEquals(2, set.getDataPoints().size());
        double total = 0;
        for (DataPoint p : set.getDataPoints())
            total += p.getValue();
        // 3 from the first batch plus 2 from the second gives 5.
        assertEquals(5, total, 0.001);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        JFreeChartProducer.writePngChart(chart, png);
        // 0x89 is the first byte of the PNG file signature.
        assertEquals((byte)0x89, png.toByteArray()[0]);
    }
}
