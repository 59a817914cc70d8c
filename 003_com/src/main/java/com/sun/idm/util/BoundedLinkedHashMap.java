/*
 * Insertion-ordered map that drops its oldest entry whenever a put pushes its size past a fixed
 * limit, 100 by default.
 */
package com.sun.idm.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoundedLinkedHashMap<T, K> extends LinkedHashMap<T, K> {
	public static final String code_id = "$Id: BoundedLinkedHashMap.java,v 1.7 2008/11/05 21:58:31 jdoe Exp $";
    private final int _limit;
    private static final int MAX_ENTRIES = 100;
    private static final long serialVersionUID = 564179946916647008L;

	
	public BoundedLinkedHashMap() {
		this(MAX_ENTRIES);
	}
	
	public BoundedLinkedHashMap(final int limit) {
	   super(limit);
       _limit = limit;
	}
	
	/**
	 * LinkedHashMap calls this after each insertion; with limit 2, putting a, b, c removes a.
	 */
	@Override
	protected boolean removeEldestEntry(final Map.Entry<T, K> eldest) {
		return size() > getLimit();
	}


	public int getLimit() {
		return _limit;
	}
	
	
}
