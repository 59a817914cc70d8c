package com.sun.idm.exporter;

import java.util.Iterator;
import java.util.List;

/**
 * Defines an object that supports subSelect operations - this ensures that
 * necessary properties/methods are declared.
 * 
 */
public interface SubSelect {

	/**
	 * Convenience method that looks up some references based on references contained within
	 * a list of 'root' models.
	 *
	 * @param refAttrName Name of ReferenceAttribute/ReferenceAttribList to resolve
	 * @param models Root set of models to iterate upon
	 *
	 * @return List of references resolved from the given models
	 * @throws UnsupportedOperationException Source model(s) does not possess a
	 * reference attribute(List) with the given attribute name
	 * @throws IllegalArgumentException Reference attribute(List) contents could
	 * not be associated with any other model
	 **/
	public List<String> resolveReferences(String refAttrName, Iterator<Model> models) 
	throws UnsupportedOperationException,IllegalArgumentException;
}
