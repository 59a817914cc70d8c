/*
 * Defines the serializable base for attribute values, each tied to the IDMObjectClassAttribute
 * definition that gives its name and syntax.
 */
package com.sun.idm.object;

import java.io.Serializable;

public interface Attribute extends Serializable
{
  public static final String code_id = "$Id: Attribute.java,v 1.6 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -262148611096556200L;
    
  /**
   * Attribute.
   *
   * @return IDMObjectClassAttribute associated with this Attribute.
   */
  IDMObjectClassAttribute getDefinition();
    
}
