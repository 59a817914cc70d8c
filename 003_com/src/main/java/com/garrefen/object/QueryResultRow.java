package com.garrefen.object;

import java.util.Map;

/**
 * Implemented by objects returned by query methods. The attributes of an
 * object are made available through a single attribute name / value pair
 * mechanism.
 */
public interface QueryResultRow {
	
	/**
	 * Constants declared on an interface are inherited by every implementing class, so an
	 * implementor that does not declare its own code_id exposes this one.
	 */
	public static final String code_id = "$Id: QueryResultRow.java,v 1.5 2008/11/05 21:58:49 jdoe Exp $";
	
	/**
	 * The type of object.
	 */
	public Type getType();

	/**
	 * The repository id of the object
	 */
	public String getId();
	
	/**
	 * The name of the object.
	 */
	public String getName();
	
	/**
	 * The display name of object, may or may not be implemented.
	 */
	public String getDisplayName();
	
	/**
	 * The object if one is associated with this result.
	 */
	public PersistentObject getObject();
	
	/**
	 * Gets the named attribute.
	 *
	 * @param name name of attribute to get
	 * @return value of named attribute
	 */
	public Object getAttribute(Object name);
	
	/**
	 * Gets a map containing all of the attributes of the object.
	 */
	public Map getAttributes();

}
