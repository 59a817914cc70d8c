package com.garrefen.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 
 * Size limited map that evicts the least recently used entry
 * when room is needed for a new one.
 * MRU - Most Recently Used (head)
 * LRU - Least Recently Used (tail)
 * </pre> 
 */
public class LRUCache implements java.util.Map
{
	public static final String code_id = "$Id: LRUCache.java,v 1.3 2009/03/06 20:01:16 devuser Exp $";
	
	 /** keys ordered from most recently used (head) to least recently used (tail) */ 
	LinkedList _mruList = new LinkedList();
	
	/** backing map holding the cached entries */
	Map _map = new HashMap();
	
	/** size limit for the cache */
	int _limit;

	/**
	 * LRU cache statistics:
	 * the number of elements added to the cache
	 * the number of elements removed to make room for new elements
	 * the number of times map was queried and contents of cache was returned as a result (hits)
	 * the number of times map was queried and contents of cache was NOT returned as a result (misses)
	 */
	int _numAdds;
	int _numReplacements;
	int _numHits;
	int _numMisses;
	
	/**
	 * Constructor with no data
	 */
	public LRUCache(int size)
	{
		// A limit of zero or less means put never stores anything, because the size check in put
		// can never pass.
		_limit = size;
	}
	
	/**
	 * Constructor with initial contents
	 */
	public LRUCache(int size, Map map)
	{
		_limit = size;
		// The given map becomes the backing store itself. Initial recency order is that map's
		// keySet iteration order, with the first key treated as most recently used.
		_map = map;
		if ( map.size() > 0 ){
			if ( map.size() > _limit )
				throw new IllegalArgumentException("map parameter more elements than size limit parameter");
			// tack data into the list to track MRU
			_mruList.addAll(map.keySet());
		}
	}
	
	/**
	 * Delegates to _map.
	 */
	public int size()
	{
		return _map.size();
	}

	/**
	 * Delegates to _map.
	 */
	public boolean isEmpty()
	{
		return _map.isEmpty();
	}

	/**
	 * Delegates to _map.
	 */
	public boolean containsKey(Object key)
	{
		return _map.containsKey(key);
	}

	/**
	 * Delegates to _map.
	 */
	public boolean containsValue(Object value)
	{
		return _map.containsValue(value);
	}
	
	/**
	 * Same as _map.get except list to track MRU is also updated. This makes 
	 * it a LRU cache.
	 */
	public Object get(Object key)
	{
		 // returns null on fail
		 Object value = _map.get(key);
		 // A key mapped to null is counted as a miss and is not promoted, the same as an absent
		 // key.
		 if ( value != null ){
			// remove the obj from mru postion and put back on top
			if ( _mruList.remove(key) )
				// note remove/addFirst of null ok 
				_mruList.addFirst(key);
			_numHits++;
		} else {
			_numMisses++;
		}
		return value;
	}	

	/**
	 * Unlike get method this method does not promote the element to the 
	 * head of the queue
	 */
	public Object peek(Object key)
	{
		// Neither the recency order nor the hit and miss counters are touched here.
		return _map.get(key);
	}
	
	/** 
	 * removes the least recently used element
	 */
	private void removeOldest()
	{
		if ( !_mruList.isEmpty() ) {
			// The tail is the least recently used key. Every eviction counts as a replacement.
			Object key = _mruList.removeLast();
			// _map.remove will return null if key not found
			if ( key != null )
				_map.remove(key);
			_numReplacements++;
		}
	}

	/**
	 * Delegates to _map but checks size and removes oldest element if necessary.
	 */
	public Object put(Object key, Object value)
	{
		Object oreturn = null;

		// At the limit, the tail is evicted first so the new entry fits without the size going
		// over _limit.
		if ( size() >= _limit && !_map.containsKey(key) )
			removeOldest();

		// This is false only when _limit is zero or less. Then nothing is stored, null is returned
		// and _numAdds is unchanged.
		if ( size() < _limit || _map.containsKey(key) ) {
			oreturn = _map.put(key, value);
			// Removing before addFirst keeps a re-put key from appearing twice in the list and
			// moves it to the head.
			_mruList.remove(key);
			// note remove/addFirst of null ok 
			_mruList.addFirst(key);
			_numAdds++;
		}
		return oreturn;
	}

	/**
	 * Same as _map.remove except list to track MRU is also updated.
	 */
	public Object remove(Object key)
	{
		Object retval = _map.remove(key);
		if ( retval != null )
			_mruList.remove(key);
		return retval;
	}	
	
	/**
	 * Puts each entry through put.
	 */
	public void putAll(Map map)
	{
		// A null or empty map does nothing. Each entry may evict another, so only the last _limit
		// entries are sure to survive.
		if ( map != null && map.size() > 0 ) {
			for( Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Clears both mruList and map
	 */
	public void clear()
	{
		_map.clear();
		_mruList.clear();
	}
	
	/**
	 * Delegates to _map.
	 */
	public Set keySet()
	{
		// The returned views are backed by _map. Removals through them bypass _mruList.
		return _map.keySet();
	}
	
	/**
	 * Delegates to _map.
	 */
	public Collection values()
	{
		return _map.values();
	}
	
	/**
	 * Delegates to _map.
	 */
	public Set entrySet()
	{
		return _map.entrySet();
	}
	
	/**
	 * Returns a reference to the most recently used orderd key list 
	 */
	public LinkedList getMRUOrderedKeyList()
	{
		// This is the live list, not a copy. Changing it changes which key is evicted next.
		return _mruList;
	}

	/**
	 * Returns a new ordered key list in reverse order, or null if empty. 
	 */
	public LinkedList getLRUOrderedKeyList()
	{
		// Null rather than an empty list when there are no keys.
		LinkedList retval = null;
		if ( _mruList != null && _mruList.size() != 0 ){
			retval = new LinkedList(_mruList);
			Collections.reverse(retval);
		}
		return retval;
	}
	
	/**
	 * Delegates to _map.
	 */
	public boolean equals(Object other)
	{
		return _map.equals(other);
	}

	/**
	 * Delegates to _map.
	 */
	public int hashCode()
	{
		return _map.hashCode();
	}

    /**
     * Returns the number of adds to cache
     * @return Count as an int
     */
    public int getNumAdds() {
        return _numAdds;
    }

    /**
     * Returns the number of cache replacements since the cache was initialite
     * @return Count as an int
     */
    public int getNumReplacements() {
        return _numReplacements;
    }

    /**
     * Returns the number of cache hits since the cache was initialite
     * @return Count as an int
     */
	public int getNumHits() {
		return _numHits;
	}

    /**
     * Returns the number of cache misses since the cache was initialite
     * @return Count as an int
     */
	public int getNumMisses() {
		return _numMisses;
	}

	/**
	 * Returns the maximum size of the cache 
	 * @return limit as an int
	 */
	public int getSizeLimit() {
		return _limit;
	}

    /**
     * Returns size, hit, misses and replacement statistics for the cache
     * at the time of the snap shot
     * @return CacheReport containing the current cache statistics
     */
	public CacheReport getCacheReport() {
		return new CacheReport(this);
	}
	
	/**
	 * Holds the counter values read when it was constructed. Later cache activity does not change
	 * it.
	 */
	public static class CacheReport {
			
		int _numAdds;
		int _numReplacements;
		int _numHits;
		int _numMisses;
		int _limit;
		
		public int getNumAdds()
		{
			return _numAdds;
		} 
		
		public int getNumReplacements()
		{
			return _numReplacements;
		}
		
		public int getNumHits()
		{
			return _numHits;
		}
		
		public int getNumMisses()
		{
			return _numMisses;
		}
		
		public int getLimit(){
			return _limit; 
		}
		
		public CacheReport(LRUCache cache) {
			_numAdds = cache.getNumAdds();
			_numReplacements = cache.getNumReplacements();
			_numHits = cache.getNumHits();
			_numMisses = cache.getNumMisses();
			_limit = cache.getSizeLimit();
		}
	}
	
    public static void main(String[] argv){
		
		String[] keys = { "1", "2", "3", "4", "5"};
		int[] values = {  1,   2,   3,   4,   5};
		LRUCache cache = new LRUCache(keys.length);
		
		// fill cache as much as possible
		for( int i = 0; i < keys.length; i++ )
			cache.put(keys[i], new Integer(values[i]));   
		
		// add an element over the limit
		cache.put("6", new Integer(6));
		
		// key "1", the oldest element should be dropped
		if ( cache.get("1") != null )
			System.out.println("Limit exceeded or replacement policy wrong case 1");
		
		if ( cache.size() != keys.length )
			System.out.println("Size wrong (1). Should be " + keys.length + " was " + cache.size());
		
		// Promotes "2", so "3" becomes the tail and is evicted by the next put.
		cache.get("2");
		
		cache.put("7", new Integer(7));
		
		// key "3", the oldest element should be dropped
		if ( cache.get("3") != null )
			System.out.println("Limit exceeded or replacement policy wrong case 2");
		
		if ( cache.size() != keys.length )
			System.out.println("Size wrong (2). Should be " + keys.length + " was " + cache.size());
		
		if ( ((Integer)cache.get("4")).equals(new Integer(4)) == false )
			System.out.println("Map broken case 1");
			
		if ( cache.size() != keys.length )
			System.out.println("Size wrong (3). Should be " + keys.length + " was " + cache.size());

		// Worked counts for limit 5. Puts 1..7 give 7 adds and 2 replacements ("1", then "3").
		// Gets of "2" and "4" are 2 hits, and gets of "1" and "3" are 2 misses.
		if ( cache.getNumAdds() != 7 )
			System.out.println("Cache add statistic wrong. Should be 7, was " + cache.getNumAdds() );

		if ( cache.getNumHits() != 2 )
			System.out.println("Cache hits statistic wrong. Should be 2, was " + cache.getNumHits() );
	
		if ( cache.getNumMisses() != 2 )
			System.out.println("Cache misses statistic wrong. Should be 2, was " + cache.getNumMisses() );
	
		if ( cache.getNumReplacements() != 2 )
			System.out.println("Cache replacements statistic wrong. Should be 2, was " + cache.getNumReplacements() );
		
		System.out.println(cache.keySet());
		System.out.println("LRU: " + cache.getLRUOrderedKeyList());
		System.out.println("MRU: " + cache.getMRUOrderedKeyList());
		
		
		System.out.println("LRU: " + cache.getLRUOrderedKeyList());
		System.out.println("MRU: " + cache.getMRUOrderedKeyList());
				
		// With a limit of 0, every put is dropped, so the cache stays empty.
		cache = new LRUCache(0);
		cache.put("1", new Integer(1));
		cache.put("2", new Integer(2));
		if ( cache.get("1") != null || cache.size() > 0 ){
			System.out.println("Cache size(0) has element");
		}
   }
}
