package com.sun.idm.object.impl;

import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.ScalarAttribute;

/**
 * This class implements a <code>ScalarAttribute</code>.
 */

public final class ScalarAttributeImpl<T> extends AttributeImpl 
implements ScalarAttribute<T> {
  public static final String code_id = "$Id: ScalarAttributeImpl.java,v 1.8 2008/11/05 21:58:20 devuser Exp $";

  /** <code>serialVersionUID</code> */
  static final long serialVersionUID = 799813936916627584L;
  
  private T _value;
    
   /**
   * Constructs a new <code>ScalarAttributeImpl</code>
   * with the specified attribute definition.
   *
   * @param definition - attribute definition
   *
   * @throws IllegalArgumentException if the syntax of <code>definition</code> is <code>BAG</code>.
   */
  ScalarAttributeImpl(IDMObjectClassAttribute definition) {
    super(definition);
    _value = null;
    // BAG syntax is rejected. The check comes after super because the superclass call must come
    // first, so the parent state is built before the rejection.
    if (IDMAttribute.Syntax.BAG == definition.getSyntax()) {
      throw new IllegalArgumentException("Attribute definition mismatch");
    }
  }
  
  public void setValue(T value) {
    // Null is accepted and reads back as null.
    _value = value;
  }

  /**
   * Gets the value of this <code>ScalarAttributeImpl</code>.
   *
   * @return the value
   */  
  public T getValue() {
    return _value;
  }
}
