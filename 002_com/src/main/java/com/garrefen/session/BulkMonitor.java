package com.garrefen.session;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;

/**
 * BulkMonitor gets used to do one of the following:- 
 * - failure/success logging to the gui 
 * - retrieving information about the task/import session being executed
 * 
 */

public interface BulkMonitor {
	
	/**
	 * Interface fields are implicitly public static final, so implementing classes inherit this
	 * constant unless they declare their own.
	 */
	public static final String code_id = "$Id: BulkMonitor.java,v 1.4 2009/03/06 20:15:16 devuser Exp $";	

	/**
	 * Get called when we move on to a new type of object being processed.
	 * Time stamps etc. should be updated as needed.
	 * @param t - the type of object that will now be processed
	 */
	public void processType(Type t);

	/**
	 * Get called when we start working on a new object.
	 * Time stamps etc. should be updated as needed.
	 * @param obj - a new persistent object
	 * @param method - The method being called 
	 */
	public void processObject(PersistentObject obj, String method);

	/**
	 * This gets called when a warning occurs
	 * @param header - a message about what is happening
	 */
	public void warning(String header);

	/**
	 * This gets called when an error occurs
	 * @param header - a message about what is happening
	 */
	public void error(String header);
	
	/**
	 * Get the name of the import file being processed if in an import task
	 * @return the name of the import file
	 */
	public String getSource();
	
	/**
	 * Sets the name of the import file being processed if in an import task
	 */
	public void setSource(String source);

}
