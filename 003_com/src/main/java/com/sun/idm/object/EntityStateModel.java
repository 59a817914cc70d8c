package com.sun.idm.object;

import java.io.Serializable;
import java.util.List;

/**
 * A model represents the current (or "live") state of an object in 
 * Identity Manager.  It contains only the attributes that Identity 
 * Manager is interested in, typically the attributes in the object 
 * class definition.
 */
public interface EntityStateModel extends Serializable
{
  public static final String code_id = "$Id: EntityStateModel.java,v 1.7 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -5973098922074092790L;

  /**
   * Return the object class associated with this model. 
   */
  IDMObjectClass getObjectClass();

  /**
   * Return an unmodifiable list of the attributes associated with this model.
   * The object class determines which attributes require values in the 
   * returned list.
   */
  List<? extends Attribute> getAttributes();

  /**
   * Return an unmodifiable list of the attribute names associated with this 
   * model.
   */
  List<String> getAttributeNames();

  /**
   * Return the attribute with the specified name. 
   */
  Attribute getAttribute(String attributeName);
}
