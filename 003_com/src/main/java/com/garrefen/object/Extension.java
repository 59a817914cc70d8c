package com.garrefen.object;

import java.util.List;

/**
 * A type of object that extends the data model.
 *  
 *
 */
public interface Extension 
{
	/**
	 * The list methods add names to the list the caller passes in rather than returning a new
	 * list.
	 */
	public static final String code_id = "$Id: Extension.java,v 1.8 2008/11/05 21:58:49 devuser1 Exp $";

    /**
     * Get the object that owns this extension.
     */
    public Object getOwner();
    
    /**
     * Set the object that owns this extension.
     */
    public void setOwner(Object owner);
 
    /**
     * List the attribute names that can be used in a query.
     */
     public void listQueryableAttributes(List attrs);

    /**
     * List the attribute names that are included in summaries.
     */
    public void listSummaryAttributes(List attrs);

    /**
     * Get the values of the named attribute.
     */
    public WSAttribute getAttributeValues(String attrName);

}
