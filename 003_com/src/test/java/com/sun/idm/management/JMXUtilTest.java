/*
 * Checks statistics exposed over JMX through the MBeanServer returned by JMXUtil.
 * CacheStats.registerStats registers a bean for a cache name. JmsListenerSyncStats registers a
 * dynamic bean under its object base name, declaring its own attributes and operations. Each of
 * the first two tests unregisters what it registered, so no bean from it stays on the server. The
 * last test checks that the processing total survives a trip through getDataAsMap and
 * setDataFromMap.
 */
package com.sun.idm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.object.Resource;
import com.sun.idm.util.CacheStats;
import com.sun.idm.util.JmsListenerSyncStats;

import java.util.HashMap;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class JMXUtilTest {

    @Test
    public void cacheStatisticsAnswerOverJmx() throws Exception {
        // The name "JmxUnitTest" is registered as IDM:type=JmxUnitTestCache, as the lookup below
        // shows.
        CacheStats stats = CacheStats.registerStats("JmxUnitTest");
        stats.read();
        stats.read();
        stats.miss();

        MBeanServer server = JMXUtil.getMBeanServer();
        ObjectName name = new ObjectName("IDM:type=JmxUnitTestCache");
        assertTrue(server.isRegistered(name));
        // Two reads and one miss give counters of 2 and 1, returned as Long.
        assertEquals(Long.valueOf(2), server.getAttribute(name, "ReadCount"));
        assertEquals(Long.valueOf(1), server.getAttribute(name, "MissCount"));
        // reset is invoked as a bean operation with no parameters and zeros the counters.
        server.invoke(name, "reset", null, null);
        assertEquals(Long.valueOf(0), server.getAttribute(name, "ReadCount"));

        // unregister and isRegistered take the key properties without the IDM domain.
        JMXUtil.unregister("type=JmxUnitTestCache");
        assertFalse(JMXUtil.isRegistered("type=JmxUnitTestCache"));
    }

    @Test
    public void dynamicMBeanExposesDeclaredAttributesAndOperations() throws Exception {
        JmsListenerSyncStats stats = new JmsListenerSyncStats();
        stats.setResource(new Resource());
        stats.setObjectBaseName("type=JmxUnitTest");
        // Registered with false, the bean reports Authoritative as FALSE below.
        stats.registerActiveSyncMBean(false);
        try {
            assertTrue(stats.isRegistered());
            MBeanServer server = JMXUtil.getMBeanServer();
            // A wildcard pattern is queried because the registered name may carry key properties
            // beyond the base name. The first match is used.
            ObjectName name = server.queryNames(new ObjectName("IDM:type=JmxUnitTest,*"), null)
                                                 .iterator().next();
            assertEquals(Boolean.FALSE, server.getAttribute(name, "Authoritative"));
            assertEquals(Long.valueOf(0), server.getAttribute(name, "TotMsgCount"));
            // only an authoritative bean takes a new window length
            Object answer = server.invoke(name, "setWindowMillis", new Object[] {Long.valueOf(5000)},
                                          new String[] {long.class.getName()});
            // The operation answers with a message mentioning "authoritative" instead of throwing,
            // and the window stays at 60000.
            assertTrue(String.valueOf(answer).contains("authoritative"));
            assertEquals(Long.valueOf(60000), server.invoke(name, "getWindowMillis", null, null));
            try {
                // The dynamic bean rejects a name it does not declare with
                // AttributeNotFoundException.
                server.getAttribute(name, "NoSuchAttribute");
                fail("undeclared attribute read");
            } catch (AttributeNotFoundException expected) {
            }
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the bean on the
            // shared server.
            stats.unregisterMBean();
        }
        assertFalse(stats.isRegistered());
    }

    @Test
    public void savedStatisticsRestoreTheProcessTotal() {
        Map data = new HashMap();
        // 2500 stored under this key comes back from getTotProcessTime after the copy through
        // getDataAsMap.
        data.put("_jmxLastCalculatedProcessTime", Long.valueOf(2500));
        JmsListenerSyncStats saved = new JmsListenerSyncStats();
        saved.setDataFromMap(data);

        JmsListenerSyncStats restored = new JmsListenerSyncStats();
        restored.setDataFromMap(saved.getDataAsMap());
        assertEquals(Long.valueOf(2500), restored.getTotProcessTime());
    }
}
