/*
 * Drives the static CallTimer through entry, exit and exception calls between start and stop. It
 * then checks the method lists, caller links and per-method counts, and that they survive export
 * to XML, a clear and an import. The timer's state is shared by all tests, so each test clears
 * first. tearDown also stops the "test" requestor and clears again, even after a failure.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class CallTimerTest {

    @After
    public void tearDown() {
        CallTimer.stop("test");
        CallTimer.clear();
    }

    @Test
    public void timesNestedCallsWhileOnAndSurvivesExportAndImport() throws Exception {
        CallTimer.clear();
        // Timing has not been started yet, so this entry is not recorded; the null statistics
        // check below confirms this.
        CallTimer.entry("A#ignored");      // timing is off
        CallTimer.start("test");
        assertTrue(CallTimer.isCurrentlyTiming());
        assertEquals("test", CallTimer.getRequestor());

        CallTimer.entry("A#outer");
        // B#inner is entered twice while A#outer is open. It ends once with exit and once with
        // exception, which gives 2 calls and 1 error and records A#outer as its caller.
        CallTimer.entry("B#inner");
        CallTimer.exit("B#inner");
        CallTimer.entry("B#inner");
        CallTimer.exception("B#inner");
        CallTimer.exit("A#outer");
        CallTimer.stop("test");

        assertEquals(Arrays.asList("A#outer", "B#inner"), CallTimer.listMethodNames());
        assertEquals(Arrays.asList("B#inner"), CallTimer.listCalledBy("A#outer"));
        assertEquals(Arrays.asList("A#outer"), CallTimer.listCallersOf("B#inner"));
        CallStatistics inner = CallTimer.getStatistics("B#inner");
        assertEquals(2, inner.getTotalCalls());
        assertEquals(1, inner.getTotalErrors());
        assertEquals(1, CallTimer.getStatistics("A#outer").getTotalCalls());
        assertNull(CallTimer.getStatistics("A#ignored"));

        StringBuffer xml = new StringBuffer();
        CallTimer.getCallTimer().toXml(xml, 0);
        CallTimer.clear();
        // After clear the timer reports no method names at all: null, not an empty list.
        assertNull(CallTimer.listMethodNames());
        // fromXml loads into the same singleton that toXml wrote from, restoring the counts
        // dropped by clear.
        CallTimer.getCallTimer().fromXml(xml.toString());
        assertEquals(2, CallTimer.getStatistics("B#inner").getTotalCalls());
        assertEquals(1, CallTimer.getStatistics("B#inner").getTotalErrors());
    }

    @Test
    public void callersOfAMethodSurviveExportAndImport() throws Exception {
        CallTimer.clear();
        CallTimer.start("test");
        CallTimer.entry("A#outer");
        CallTimer.entry("B#inner");
        CallTimer.exit("B#inner");
        CallTimer.exit("A#outer");
        CallTimer.stop("test");

        StringBuffer xml = new StringBuffer();
        CallTimer.getCallTimer().toXml(xml, 0);
        CallTimer.clear();
        CallTimer.getCallTimer().fromXml(xml.toString());
        // Checks that caller links are restored by the import, which the first test does not check
        // after reloading.
        assertEquals(Arrays.asList("A#outer"), CallTimer.listCallersOf("B#inner"));
    }
}
