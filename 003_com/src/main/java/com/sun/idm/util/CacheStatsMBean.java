/*
 * Read-only cache counters plus reset, exposed for management; CacheStats implements it and
 * registers each instance by name.
 */
package com.sun.idm.util;

public interface CacheStatsMBean {
	public static final String code_id = "$Id: CacheStatsMBean.java,v 1.2.10.1 2009/10/26 21:11:37 asmith Exp $";

	public long getCacheObjectCount();
	public long getCacheCount();
	public long getStoreCount();
	public long getReadCount();
	public long getMissCount();
	public void reset();
}
