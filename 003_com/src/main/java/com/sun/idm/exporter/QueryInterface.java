package com.sun.idm.exporter;

import com.garrefen.object.AttributeCondition;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Interface defining base functionality for querying model objects.
 *
 * @see com.sun.idm.exporter.SubSelect
 *
 */
public interface QueryInterface {
    /**
     * Returns count of results for query
     */
    public int count(List<AttributeCondition> conditions,Map<String,Object> options)
            throws Exception;
    /**
     * Returns list of attributes with count
     */
    public Iterator<Object[]> summarize(
            List<String> nameAttributes,
            List<AttributeCondition> conditions,
            Map<String,Object> options)
            throws Exception;
    /**
     * List matching models
     */
    public Iterator<Model> list(
            List<AttributeCondition> conditions,
            Map<String,Object> options)
            throws Exception;
    /**
     * List matching models by their association
     */
    public Iterator<Model> listByAssociation(
            List<ModelInfo.SubCondition> conditions,
            Map<String,Object> options)
            throws Exception;
    /**
     * List ids of matching models
     */
    public Iterator<String> listIds(
            List<AttributeCondition> conditions,
            Map<String,Object> options)
            throws Exception;
    /**
     * Return the query attributes.
     */
    public Map<String,Object> getQueryAttributes();
    /**
     * Return the display attributes.
     */
    public Map<String,Object> getDisplayAttributes();
}
