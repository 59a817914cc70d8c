package com.sun.idm.object.impl;

import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.ReferenceAttribute;
import com.sun.idm.object.ReferenceBean;

/**
 * This class implements a <code>ReferenceAttribute</code>.
 */

public final class ReferenceAttributeImpl extends AttributeImpl 
implements ReferenceAttribute {
  public static final String code_id = "$Id: ReferenceAttributeImpl.java,v 1.6 2008/11/05 21:58:20 devuser Exp $";

  /** <code>serialVersionUID</code> */
  static final long serialVersionUID = 10719404099281412L;
  
  /**
   * Null when no reference is held. Both the constructor and setReference accept null.
   */
  private ReferenceBean _referenceBean;
    
   /**
   * Constructs a new <code>ReferenceAttributeImpl</code>
   * with the specified attribute definition and reference object.
   *
   * @param attrDef - attribute definition
   * @param ref - reference bean
   */  
  public ReferenceAttributeImpl(IDMObjectClassAttribute attrDef, ReferenceBean ref) {
    super(attrDef);
    _referenceBean = ref;
  }
  
  /**
   * Gets the reference.
   *
   * @return - the reference bean
   */
  public ReferenceBean getReference() {
    return _referenceBean;
  }

  /**
   * Sets the reference.
   *
   * @param reference - reference bean
   */  
  public void setReference(ReferenceBean reference) {
    _referenceBean = reference;
  }

  /**
   * Gets the reference id.
   *
   * @return - the id
   */
  public String getId() {
    // This yields null rather than failing when no reference bean is set, so callers must handle a
    // null id.
    String id = null;
    if ( _referenceBean != null ) {
      id = _referenceBean.getId();
    }
    return id;
  }
}
