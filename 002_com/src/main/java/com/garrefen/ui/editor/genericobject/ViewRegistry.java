/*
 * Lazily creates one shared instance that reads a list of view names from viewRegistry.xml through
 * Registry and exposes them as a sorted, read-only set.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.ui.editor.util.Registry;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ViewRegistry
{
	public static final String code_id =
		"$Id: ViewRegistry.java,v 1.6 2008/11/05 21:57:08 devuser Exp $";
	
	private static ViewRegistry _instance;
	
	private Set _viewNames;
	
	public static synchronized ViewRegistry getInstance() {
		if (_instance == null) {
			_instance = new ViewRegistry();
		}
		return _instance;
	}
	
	private ViewRegistry() {
		List list = (List)Registry.read(ViewRegistry.class, "viewRegistry.xml");
		
		// TreeSet sorts the names and drops duplicates, so the elements must be mutually
		// comparable.
		Set viewNames = new TreeSet(list);
		_viewNames = Collections.unmodifiableSet(viewNames);
	}
	
	public Set getViewNames() {
		return _viewNames;
	}
}
