package com.sun.idm.object;

import java.io.Serializable;

/**
 * An object class attribute definition.  Object class attributes have a name, 
 * description, syntax, and a isMultiValued and isSummary property. 
 * Object class attributes are immutable.
 */
public interface IDMObjectClassAttribute extends Serializable
{
  /**
   * In IDMObjectClassAttributeImpl, name, display name, description, syntax and multi-valued come
   * from the shared IDMAttribute registered in IDMSchema. The remaining flags belong to this
   * definition. A BAG definition can never be summary, queryable or extended.
   */
  public static final String code_id = "$Id: IDMObjectClassAttribute.java,v 1.4 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -4132301253621028889L;
    
  /**
   * getName
   *
   * @return String the name of the IDMObjectClassAttribute.
   */
  String getName();

  /**
   * getDisplayName
   *
   * @return String the display name for the IDMObjectClassAttribute.
   */
  String getDisplayName();
    
  /**
   * getDescription
   *
   * @return String the description of the IDMObjectClassAttribute.
   */
  String getDescription();

  /**
   * getIntroduced
   *
   * @return String the version the IDMObjectClassAttribute was introduced.
   */
  String getIntroduced();

  /**
   * getDeprecated
   *
   * @return String the version the IDMObjectClassAttribute was deprecated.
   */
  String getDeprecated();
    
  /**
   * getSyntax
   *
   * @return IDMAttribute.Syntax for a given IDMObjectClassAttribute - the Syntax is 
   * a property of the base IDMAttribute that defines the IDMObjectClassAttribute
   */
  IDMAttribute.Syntax getSyntax();
    
  /**
   * isMultiValued 
   *
   * @return boolean Return true if the IDMObjectClassAttribute can have 
   * multiple values.
   */
  boolean isMultiValued();

  /**
   * isSummary
   *
   * @return boolean Return true if IDMObjectClassAttribute is part of the List view.
   */
  boolean isSummary();

  /**
   * isQueryable
   * 
   * @return boolean Return true if IDMObjectClassAttribute can be queried.
   */
  boolean isQueryable();

  /**
   * isExtended
   * 
   * @return boolean Return true if the IDMObjectClassAttribute is an extended attribute
   */
  boolean isExtended();

  /**
   * isVisible
   * 
   * @return boolean Return true if the IDMObjectClassAttribute should be visible 
   */
  boolean isVisible();

  /**
   * getReferencedObjectClass
   * @return Return the referenced object class for reference attributes.
   */
  IDMObjectClass getReferencedObjectClass();

  /**
   * createAttribute
   * @return Return a new Attribute for this definition.
   */
  Attribute createAttribute();

}
