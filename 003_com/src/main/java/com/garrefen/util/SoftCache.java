package com.garrefen.util;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements a cache that stores a "soft" reference to cached objects after a
 * configurable amount of time has elapsed.
 */
public class SoftCache {

  public static final String code_id =
    "$Id: SoftCache.java,v 1.4 2008/11/05 21:58:58 devuser Exp $";
  
  /**
   * A thread that periodically checks the cache for evictable entries and
   * entries gone stale.  It holds the cache through a WeakReference, so the
   * thread exits when the cache is no longer reachable.
   */
  private static class ReaperThread extends Thread {
    private final WeakReference _cacheRef;
    private final long _frequencyMS;

    private ReaperThread(SoftCache cache, long frequencyMS) {
        _cacheRef = new WeakReference(cache);
        // At least one second between sweeps. For example, an eviction time of 3000 gives 600,
        // which is raised to 1000.
        _frequencyMS = Math.max(frequencyMS, 1000);
        // Daemon, so a live reaper never keeps the JVM from exiting.
        setDaemon(true);
        setName("SoftCache.Reaper");
    }

      /**
       * Return the obtained cache if it is alive.  Otherwise, return null to
       * indicate that the thread should be stopped.
       */
    private SoftCache getCache() {
        return (SoftCache) _cacheRef.get();
    }

    /* (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
    public void run() {
        // Sleep until we find that the cache is no longer referenced - then
        // exit.
        while (true) {
            SoftCache cache = getCache();

            if (cache == null) {
                return;
            }
            else {
                // Get rid of any evictable entries.
                cache.checkUnused();
                // Dropping the strong reference before sleeping lets the cache be collected.
                // Otherwise this thread would keep it alive forever.
                cache = null;

                // Sleep.
                try {
                    // An interrupt does not stop the thread; only the cache becoming unreachable
                    // does.
                    SafeSleep.sleep(this._frequencyMS);
                }
                catch (InterruptedException e) { /* Just keep going */ }
            }
        }
    }
  }

  /**
   * The amount of time that must pass since an entry was last read/written
   * before it is "evicted".
   */
  public long _msBeforeEviction;

  /**
   * The hard cache that holds entries that have not been evicted.
   */
  public final Map _hardCache = new HashMap();

  /**
   * The soft cache that holds entries that have been evicted. 
   */
  public final Map _softCache = new HashMap();

  /**
   * The estimated time each entry should be evicted.
   */
  public final Map _evictionDates = new HashMap();

  /**
   * Constructor.
   */
  public SoftCache(long msBeforeEviction) {
      this._msBeforeEviction = msBeforeEviction;

      // Spawn a thread to check for evictable entries periodically.
      Thread t = new ReaperThread(this, _msBeforeEviction / 5);
      t.start();
  }

  /**
   * Retrieve the value for a specified key.
   */
  public synchronized Object get(Object key) {
      Object value = _hardCache.get(key);

      if (value == null) {
          SoftReference ref = (SoftReference) _softCache.get(key);
          if (ref != null) {
              value = ref.get();
          }
      }

      // "Touch" the entry if it was found - allows us to avoid a race condition
      // with a conversion to a soft reference.
      if (value != null) {
          // Moves a softly held value back to hard and resets its eviction date. Without this, a
          // value read just before a sweep could turn soft right away. A stored null value looks
          // the same as a missing key.
          put(key, value);
      }

      return value;
  }

  /**
   * Put a key/value pair into the cache.
   */
  public synchronized void put(Object key, Object value) {
      // Keeps the rule that a key lives in at most one of the two maps.
      _softCache.remove(key);
      _hardCache.put(key, value);

      // Post pone eviction the configured number of milliseconds.
      _evictionDates.put(key,
          new Date(System.currentTimeMillis() + _msBeforeEviction));
  }

  /**
   * Update the caches based on entry eviction and going stale.
   */
  private synchronized void checkUnused() {
      // Runs under the same lock as get and put, so neither can change the maps during these
      // iterations.
      Date now = new Date();

      // Remove the evictable entries.
      Iterator iterator = _evictionDates.entrySet().iterator();
      while (iterator.hasNext()) {
          // Remove the entries to be evicted.
          Map.Entry entry = (Map.Entry) iterator.next();
          Object key = entry.getKey();
          Date evictionDate = (Date) entry.getValue();

          if (now.after(evictionDate)) {
              Object value = _hardCache.remove(key);
              if (value != null) {
                  _softCache.put(key, new SoftReference(value));
              }

              // The date is removed with the hard entry; a later get that recovers the soft value
              // adds a new one through put.
              iterator.remove();
          }
      }

      // Now remove unreachable values.
      iterator = _softCache.entrySet().iterator();
      while (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry) iterator.next();
          SoftReference ref = (SoftReference) entry.getValue();

          // Entries whose value the collector has cleared are dropped, so empty references do not
          // pile up.
          if (ref.get() == null) {
              iterator.remove();
          }
      }
  }
}
