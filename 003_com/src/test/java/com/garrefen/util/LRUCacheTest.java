/*
 * Checks that LRUCache, bounded at two entries, evicts by recency of use rather than by insertion
 * order, and that writing an existing key again at the limit evicts nothing.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LRUCacheTest {

    @Test
    public void evictsTheLeastRecentlyUsedEntry() {
        LRUCache cache = new LRUCache(2);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.get("a");            // a is now the most recently used
        cache.put("c", "3");       // so b goes
        assertNull(cache.peek("b"));
        assertEquals("1", cache.get("a"));
        assertEquals(2, cache.size());
    }

    @Test
    public void puttingAKeyAgainAtTheLimitKeepsTheOthers() {
        LRUCache cache = new LRUCache(2);
        cache.put("a", "1");
        cache.put("b", "2");
        // b is already present, so this replaces its value; the count stays at two and a must
        // survive.
        cache.put("b", "3");
        assertEquals("1", cache.peek("a"));
        assertEquals("3", cache.peek("b"));
        assertEquals(2, cache.size());
    }
}
