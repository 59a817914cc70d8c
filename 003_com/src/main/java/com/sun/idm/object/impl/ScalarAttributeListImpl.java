package com.sun.idm.object.impl;

import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.ScalarAttributeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class implements a <code>ScalarAttributeList</code>.
 */

public final class ScalarAttributeListImpl<T> extends AttributeImpl
implements ScalarAttributeList<T> {
  public static final String code_id = "$Id: ScalarAttributeListImpl.java,v 1.8 2008/11/05 21:58:20 devuser Exp $";

  /** <code>serialVersionUID</code> */
  static final long serialVersionUID = -7791271700205437775L;

  private List<T> _values;

  /**
   * Construct a new <code>ScalarAttributeListImpl</code> with specified attribute definition.
   *
   * @param definition - attribute definition
   *
   * @throws IllegalArgumentException if the syntax of the attribute definition is <code>BAG</code>.
   */
  ScalarAttributeListImpl(IDMObjectClassAttribute definition) {
    super(definition);
    // The list starts empty and read-only, so getValues never returns null, even before setValues
    // runs.
    _values = Collections.unmodifiableList(new ArrayList<T>());
    // This is the same BAG rejection as the scalar form. It follows super because the superclass
    // call has to come first.
    if (IDMAttribute.Syntax.BAG == definition.getSyntax()) {
      throw new IllegalArgumentException("Attribute definition mismatch");
    }
  }

  public void setValues(List<T> values) {
    if (values == null) {
      values = new ArrayList<T>();
    }
    // Copying before wrapping detaches the stored list from the caller's list. A null argument
    // becomes an empty list.
    _values = Collections.unmodifiableList(new ArrayList<T>(values));
  }

  /**
   * Gets an immutable copy of the values of this <code>ScalarAttributeListImpl</code>.
   *
   * @return a copy of the values
   */
  public List<T> getValues() {
    return _values;
  }
}
