package com.sun.idm.model;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.object.ObjectSource;

import java.util.List;
import java.util.Map;

/**
 * A model store holds the current (or "live") state of each object.  This
 * interface is used to discover the object classes and attributes at a 
 * resource, and to query object instances that satisfy a specified condition.
 * 
 * In order to support large (1M+) object instances, the iterator method should
 * be optimized to allow multiple fetches to be done concurrently, and should
 * allow records to be processed before the entire result set has been returned.
 * Some resources use cursors and will limit the number of fetches by closing
 * cursors after 10-100 operations, so this should be configurable.
 */
public interface ModelStore {

  /**
   * Initialize the model store.
   */
  public void initialize(ObjectSource source, Map options);

  /**
   * Return the name of this model store.
   */
  public String getName();
  
  /**
   * Return the display name of this model store.
   */
  public String getDisplayName();
  
  /**
   * Return the list of the object classes for this model store.
   */
  public List<IDMObjectClass> getObjectClasses();
  
  /**
   * Return the object class with the specified name
   */
  public IDMObjectClass getObjectClass(String name);
  
  /**
   * Create and return a ModelQuery for the specified object class.
   */
  public ModelQuery createModelQuery(IDMObjectClass objectClass);

}
