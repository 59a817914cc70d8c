package com.sun.idm.model;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.object.AttributeCondition;

import java.util.List;
import java.util.Map;

/**
 * ModelQuery is used to retrieve model objects from a ModelStore.  The POJO
 * store tasks create ModelQuery instances, configure them, then use them
 * until the task completes.  The implementation, in particular the getIterator
 * call, should be omptimized for large result sets (to limit memory
 * consumption, use multiple threads, etc).
 * 
 * @see ModelStore
 */
public interface ModelQuery {
  
  /**
   * Set the object class for this query.
   */
  public void setObjectClass(IDMObjectClass objectClass);
  
  /**
   * Return the Model for the specified id.
   */
  public Model getModel(String id) throws Exception;

  /**
   * Return an iterator for instances of the object class that satisfy the
   * specified condition.
   */
  public ClosingIterator<Model> getIterator(List<AttributeCondition> conditions, 
                                            Map options) 
  throws Exception;

  /**
   * Return a list of the ids that satisfy the specified conditions.  The
   * options parameter can be used to specify server-side processing options
   * like encrypt or policy enforcement.
   */
  public List<String> listIds(List<AttributeCondition> conditions,
                              Map options) 
  throws Exception;
  
  /**
   * Return the number of models that satisfy the specified conditions.  The
   * options parameter can be used to specify server-side processing options
   * like encrypt or policy enforcement.
   */
  public int count(List<AttributeCondition> conditions,
                   Map options)
  throws Exception;
}
