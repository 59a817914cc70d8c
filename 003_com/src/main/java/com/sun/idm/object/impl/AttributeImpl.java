/*
 * Holds the state every attribute implementation shares: the definition fixed at construction and
 * returned by getDefinition.
 */
package com.sun.idm.object.impl;

import com.sun.idm.object.Attribute;
import com.sun.idm.object.IDMObjectClassAttribute;

public abstract class AttributeImpl implements Attribute {

  public static final String code_id = "$Id: AttributeImpl.java,v 1.7 2008/11/05 21:58:20 builder Exp $";

  static final long serialVersionUID = -4224751944757450598L;
    
  private final IDMObjectClassAttribute _definition;
    
  /**
   * Subclasses throw with this message when a definition's syntax does not fit their kind, as
   * BagAttributeImpl does for non-BAG syntax.
   */
  protected static final String ATTRIBUTE_DEFINITION_MISMATCH = "Attribute definition mismatch";
    
  protected AttributeImpl(final IDMObjectClassAttribute definition) {
    this._definition = definition;
  }
    
  /**
   * definition.
   *
   * @return IDMObjectClassAttribute
   */
  public IDMObjectClassAttribute getDefinition() {
    return _definition;
  }
    
}
