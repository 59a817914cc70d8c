package com.sun.idm.exporter;

import com.garrefen.object.AttributeCondition;

import java.util.List;
import java.util.Map;

/**
 * Provides the facilities to manage the warehouse (i.e. delete)
 */
public interface WarehouseAdminInterface {


   /**
    * Remove persisted models that match the conditions and options
    *
    * @param conditions List of AttributeCondition indicating the data to remove.
    * @param options Map of extra options
    * @return int The count of removed items
    */
    public int deleteAll(List<AttributeCondition> conditions, Map options) throws Exception;

}
