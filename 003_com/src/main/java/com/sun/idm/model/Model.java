package com.sun.idm.model;

import java.util.Map;

/**
 * A model represents the current state of each object in Identity Manager.
 * It contains only the attributes that Identity Manager is interested in,
 * typically the attributes in the schema maps.
 */
public interface Model {
    /**
     * Return the id of this model.
     * 
     * @return id of this model
     */
    public String getId();
    
    /** 
     * Return the change marker for this model.
     * 
     * @return change marker for this model
     */
    public String getChangeMarker();
    
    /**
     * Return a boolean indicating whether this model is newer than the
     * specified change marker.
     * 
     * @param changeMarker change marker to test against
     * @return true if this model is newer, false otherwise.
     */
    public boolean isNewer(String changeMarker);

    /**
     * Return a map of the attribute names/values.  Return an empty map if
     * there are no attributes.
     * 
     * Note that the map should be immutable so that it can be cached but 
     * handed out in a thread-safe manner.
     *
     * @return map of attribute names/values, or an empty map if there are none
     */
    public Map getAttributes();

    /**
     * Return the value for the specified attribute.  Return null if there is 
     * no attribute with the specified name.
     *
     * @return value for the specified attribute
     */
    public Object getAttributeValue(String attributeName);
}
