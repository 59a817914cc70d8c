package com.sun.idm.util;

import com.sun.idm.management.JMXUtil;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic CacheStats to gather statistics 
 *
 */
public class CacheStats implements CacheStatsMBean {
	private String _name;
	
	/**
	 * Registry of beans keyed by name, shared by all callers.
	 */
	static HashMap _beans = new HashMap();
	
	CacheStats(String name) {
	  _name = name;
	}
	
	/**
	 * Initialize a CacheStats by instance name (used for key)
	 * @param name 
	 * @return
	 */
	public static synchronized CacheStats registerStats(String name) {
	    // Repeat calls with the same name return the same bean, and it is registered with JMX only
	    // once.
	    CacheStats bean = (CacheStats)_beans.get(name);
	    if (bean == null) {
	    	bean = new CacheStats(name);
	    	_beans.put(name, bean);
	    	try { 
	    	// The JMX name is "type=<name>Cache". A failed registration is printed, and the bean
	    	// is still kept and returned.
	    	JMXUtil.register(bean, "type=" + name + "Cache");
	    	} catch (GarrefenException we) {
	    		we.printStackTrace();
	    	}
	    }
	    return bean;
	}
	
	/**
	 * Increment cached count
	 */
	public void cache() {
		_cacheCount++;
	}

	/**
	 * Increment stored count
	 */
	public void store() {
		_storeCount++;
	}

	/**
	 * Increment read count
	 */
	public void read() {
		_readCount++;
	}
	
	/**
	 * Increment miss count
	 */
	public void miss() {
		_missCount++;
	}
	
	
	/**
	 * Set storage (used to get cache object counts)
	 * @param storage
	 */
	public void setStorage(Map storage) {
		_storage = storage;
	}
	
	
	long _lastUpdate = 0;
	long _cacheCount = 0;
	long _storeCount = 0;
	long _readCount = 0;
	long _missCount = 0;
	private Map _storage;
	int	jmxReadCounter = 0;
	


	public long getCacheObjectCount() {
		// Without storage, the object count reads 0.
		if (_storage != null) {
		return _storage.size();
		}
		return 0;
		
	}


	public long getCacheCount() {
		return _cacheCount;
	}
	
	public long getStoreCount() {
		return _storeCount;
	}
	
	public long getReadCount() {
		return _readCount;
	}
	
	public long getMissCount() {
		return _missCount;
	}


	/**
	 * Only the counters are cleared; the object count comes from storage and is not affected.
	 */
	public void reset() {
		_cacheCount = 0;
		_storeCount = 0;
		_readCount = 0;
		_missCount = 0;
	}
}
