/*
 * Tests statistics registries fetched by name from Registry.getRegistry, which returns the same
 * registry for the same name. The first test exports one registry's tracked-event configuration as
 * a GenericObject and assimilates it into another. The second records negative values, rebuilds
 * the data from its XML, and aggregates the maximum into a table cell. Each test uses registry
 * names of its own so the shared registries do not mix.
 */
package com.sun.idm.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.GenericObject;
import com.garrefen.util.XmlUtil;

import org.junit.Test;

public class RegistryTest {

    @Test
    public void trackedEventConfigurationMovesToAnotherRegistry() throws Exception {
        Registry source = Registry.getRegistry("UNIT-SOURCE");
        TrackedEventDescription searches =
            source.newCountTrackedEvent("UNIT_SEARCHES", "Searches run", "Searches");
        // registering a name again returns the first description
        assertSame(searches, source.newCountTrackedEvent("UNIT_SEARCHES", "other", "other"));
        source.newValueTrackedEvent("UNIT_MEMORY", "Used memory", "Bytes");

        GenericObject config = source.configToGenericObject();
        Registry copy = Registry.getRegistry("UNIT-COPY");
        // Problems come back as an array rather than being thrown; an empty array means every
        // event was taken.
        Exception[] problems = copy.assimilateConfig(config);

        assertEquals(0, problems.length);
        assertTrue(copy.isStatRegistered("UNIT_SEARCHES"));
        assertTrue(copy.isStatRegistered("UNIT_MEMORY"));
        assertNotNull(copy.getTrackedEventDescription("UNIT_SEARCHES"));
        assertTrue(copy.isEventCollectionEnabled());
        assertSame(copy, Registry.getRegistry("UNIT-COPY"));
    }

    @Test
    public void negativeValuesKeepTheirMeanAndMax() throws Exception {
        Registry registry = Registry.getRegistry("UNIT-NEGATIVE");
        TrackedEventData data = new TrackedEvent(
            registry.newValueTrackedEvent("UNIT_DRIFT", "Clock drift", "ms")).newData();
        data.recordValue(-5);
        data.recordValue(-2);

        // The registry becomes the thread's own before the XML is parsed back into
        // TrackedEventData.
        registry.setAsThreadLocal();
        TrackedEventData read = new TrackedEventData(
            XmlUtil.getDefault().parseString(data.toXml()).getDocumentElement());
        // The mean of -5 and -2 is -3.5, and the max is -2; a maximum that started from zero would
        // wrongly give 0.
        assertEquals(-3.5, read.getMean(), 0);
        assertEquals(-2, read.getMax(), 0);
        TableCellValue max = new TableCellValue(MetricType.MAX);
        // The MAX cell takes -2 from the read-back data rather than a zero start.
        max.aggregateFrom(read, 1, 1);
        assertEquals(-2, max.getValue(), 0);
    }
}
