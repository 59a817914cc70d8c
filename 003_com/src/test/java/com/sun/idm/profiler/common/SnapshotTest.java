/*
 * Builds a small tree of timing nodes by hand and checks the flat list and binary serialization.
 * method interns JavaMethodLocation, so equal arguments always give the same location. That lets
 * getChild and getOrCreateChild find nodes by a freshly built key. snapshot builds the tree
 * described in its comment, and find picks a node from a collection by method name.
 */
package com.sun.idm.profiler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;

import org.junit.Test;

public class SnapshotTest {

    /**
     * Every location shares class, parameter types, file and line and differs only by method name.
     * Interning returns one instance per name, as the assertSame below checks.
     */
    private static JavaMethodLocation method(String name) {
        return JavaMethodLocation.intern("com.example.Service", name, new String[] {"java.lang.String"},
                                         true, "Service.java", 10);
    }

    /** handle(100ms) calls load(30ms) and save(50ms); save calls load(20ms) */
    private static Snapshot snapshot() {
        Snapshot snapshot = new Snapshot();
        TimingNode handle = snapshot.getOrCreateChild(method("handle"));
        handle.setTotalExecutionTimeMillis(100);
        handle.getOrCreateChild(method("load")).setTotalExecutionTimeMillis(30);
        TimingNode save = handle.getOrCreateChild(method("save"));
        save.setTotalExecutionTimeMillis(50);
        save.getOrCreateChild(method("load")).setTotalExecutionTimeMillis(20);
        return snapshot;
    }

    /**
     * Returns the first node whose method name matches, or null. Every node's location is cast to
     * JavaMethodLocation.
     */
    private static TimingNode find(Collection nodes, String name) {
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            TimingNode node = (TimingNode) it.next();
            if (((JavaMethodLocation) node.getLocation()).getMethodName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    @Test
    public void flatListMergesCallsOfTheSameMethod() {
        Collection flat = snapshot().buildFlatList();
        // Three distinct methods remain: handle, save, and load, whose two call sites are merged.
        assertEquals(3, flat.size());
        TimingNode load = find(flat, "load");
        // The two load nodes add up: 30 under handle plus 20 under save gives 50.
        assertEquals(50, load.getTotalExecutionTimeMillis());
        // Self time is total minus children: handle 100 - 30 - 50 = 20, and save 50 - 20 = 30.
        assertEquals(20, find(flat, "handle").getComputedSelfTime());
        assertEquals(30, find(flat, "save").getComputedSelfTime());
        // locations are interned: the same method is the same key everywhere
        assertSame(method("load"), load.getLocation());
    }

    @Test
    public void snapshotSurvivesBinarySerialization() throws Exception {
        Bootstrap.init();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryObjectFactory.toBinaryTopLevel(out, snapshot());
        Snapshot copy = (Snapshot) BinaryObjectFactory.createTopLevel(
            new ByteArrayInputStream(out.toByteArray()));

        // A location built after deserialization finds handle, so the read-back tree is keyed by
        // matching locations.
        TimingNode handle = copy.getChild(method("handle"));
        assertNotNull(handle);
        assertEquals(100, handle.getTotalExecutionTimeMillis());
        // The path handle, save, load keeps the 20 of the nested call, separate from the 30 of
        // load directly under handle.
        assertEquals(20, handle.getChild(method("save")).getChild(method("load"))
                                  .getTotalExecutionTimeMillis());
    }
}
