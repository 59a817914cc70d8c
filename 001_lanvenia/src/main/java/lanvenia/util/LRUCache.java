package lanvenia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache that evicts the least recently used values when the cache gets full.
 * 
 */

public class LRUCache extends Cache {

	protected Heap heap;
	protected Map store;
	/**
	 * Stamps only grow until they reach Long.MAX_VALUE; a smaller stamp means an entry used less
	 * recently.
	 */
	protected long masterStamp;

	public LRUCache(int maxSize) {
		super(maxSize);
		// Create a min heap, and let the comparator handle
		// which objects take precedence
		heap = new MinHeap(maxSize);
		store = new HashMap();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lanvenia.util.Cache#cache(java.lang.Object, java.lang.Object)
	 */
	public synchronized void cache(Object key, Object value) {
		// First see if the key is already in the cache
		CacheEntry ce = (CacheEntry) store.get(key);
		// A hit on an existing key only refreshes its stamp.
		if (ce != null) {
			// Already in the cache
			heap.remove(ce);
			ce.timeStamp = nextStamp();// This makes it the newest entry
			heap.insert(ce);
			return;
		}

		if (store.size() < size) {
			// there is room in the cache, so just add it
			ce = new CacheEntry(key, value, nextStamp());
			store.put(key, ce);
			heap.insert(ce);
			return;
		}
		// The cache is out of room so take the oldest entry and replace it with
		// the key
		ce = (CacheEntry) heap.remove();
		if (ce == null) {
			// don't think this could happen, but clean up if it does.
			clear();
			if (size > 0)
				cache(key, value);
			return;
		}
		// The evicted entry's old key must leave the map before replace() overwrites ce.key.
		store.remove(ce.key);
		// The evicted entry object is reused for the new key and gets the newest stamp.
		ce.replace(key, value, nextStamp());
		store.put(key, ce);
		heap.insert(ce);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lanvenia.util.Cache#get(java.lang.Object)
	 */
	public synchronized Object get(Object key) {
		CacheEntry ce = (CacheEntry) store.get(key);
		if (ce == null)
			return null;
		// Replace this item on the heap to set its time stamp.
		Object heape = heap.remove(ce);
		if (heape == null)
			log.error(logTag, 1, "Cache inconsistency: " + key + " "
					+ size + " " + store.size() + " " + heap.size());

		// The stamp changes only after the entry has left the heap, so the heap is never ordered
		// on a stale stamp.
		ce.timeStamp = nextStamp();
		heap.insert(ce);

		return ce.value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lanvenia.util.Cache#clear()
	 */
	public synchronized void clear() {
		heap.clear();
		store.clear();

	}

	protected long nextStamp() {
		// Live entries are renumbered in the order the heap yields them, keeping their relative
		// age. Three entries become 0, 1 and 2, and the caller gets 3.
		if (masterStamp == Long.MAX_VALUE) {
			masterStamp = 0;//reset the master
			CacheEntry[] e = new CacheEntry[heap.size()];
			//remove the entries from the heap
			int i = 0;
			while (!heap.empty()){
				e[i] = (CacheEntry) heap.remove();
				e[i++].timeStamp = masterStamp++;
			}
			for (i = 0; i < e.length; i++) {
				heap.insert(e[i]);
			}
			return masterStamp;    
		}
		return ++masterStamp;
	}

	protected class CacheEntry implements Comparable {
		Object key;
		Object value;
		long timeStamp;

		protected CacheEntry(Object key, Object value, long timeStamp) {
			this.key = key;
			this.value = value;
			this.timeStamp = timeStamp;
		}

		protected void replace(Object key, Object value, long timeStamp) {
			this.key = key;
			this.value = value;
			this.timeStamp = timeStamp;
		}
		public int compareTo(Object o) {
			// Positive when this entry is newer.
			long other = ((CacheEntry)o).timeStamp;
			return this.timeStamp < other ? -1 : (this.timeStamp == other ? 0 : 1);
		}
	};
	

	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "LRU";

}
