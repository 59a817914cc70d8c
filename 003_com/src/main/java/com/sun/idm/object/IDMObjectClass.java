package com.sun.idm.object;

import java.io.Serializable;
import java.util.List;

/**
 * An object class definition corresponds to an AttributeDefinition from 
 * the IDMDD.  Object classes have a name, description, supported attributes, 
 * and a human-readable display name.  Object classes are immutable.
 */
public interface IDMObjectClass extends Serializable
{
  /**
   * In IDMObjectClassImpl, attribute lookup by name ignores case, and the attribute list leaves
   * out attributes that are not visible.
   */
  public static final String code_id = "$Id: IDMObjectClass.java,v 1.3 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = 3689761732110183403L;
    
  /**
   * getObjectClassAttributes
   *
   * @return List<IDMObjectClassAttribute> the supported attributes for an IDMObjectClass instance
   */
  List<IDMObjectClassAttribute> getObjectClassAttributes();

    
  /**
   * getObjectClassAttribute
   *
   * @return IDMObjectClassAttribute for the given name and null if not found.
   */
  IDMObjectClassAttribute getObjectClassAttribute(String name);
  
  /**
   * getName
   *
   * @return String the name of the IDMObjectClass.
   */
  String getName();
    
  /**
   * getDisplayName
   *
   * @return String the display name of an IDMObjectClass.
   */
  String getDisplayName();
    
  /**
   * getDescription
   *
   * @return String the description of an IDMObjectClass.
   */
  String getDescription();
    
  /**
   * getParent
   *
   * @return IDMObjectClass parent of an IDMObjectClass instance.
   */
  IDMObjectClass getParent();
    
}
