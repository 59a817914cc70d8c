package com.sun.idm.object.impl;

import com.sun.idm.object.BagAttribute;
import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMObjectClassAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BagAttributeImpl extends AttributeImpl implements BagAttribute {

  public static final String code_id = "$Id: BagAttributeImpl.java,v 1.8 2008/11/05 21:58:20 builder Exp $";

  static final long serialVersionUID = -2938552348928589812L;
    
  private Map<String, List<? extends Object>> _bag = new HashMap<String, List<? extends Object>>();
    
  /**
   * Package-private, so it is reached through createAttribute. Any definition whose syntax is not
   * BAG is rejected.
   */
  BagAttributeImpl(final IDMObjectClassAttribute definition) {
    super(definition);
    if (IDMAttribute.Syntax.BAG != definition.getSyntax()) {
      throw new IllegalArgumentException(ATTRIBUTE_DEFINITION_MISMATCH);
    }
  }
    
  /**
   * getAttributeNames
   *
   * @return List<String>
   */
  public List<String> getAttributeNames() {
    // Returns a copy, so changing the list does not touch the bag; order follows the HashMap and
    // is unspecified.
    return new ArrayList<String>(_bag.keySet());
  }
   
  /**
   * getValues.
   *
   * @return List of values for the given name
   */
  public List<? extends Object> getValues(String name) {
    // Null for a name that was never set.
    return _bag.get(name);
  }
    
  /**
   * Set the values for a named attribute.
   *
   * @param name - the name of the attribute
   * @param values - the values to set for the attribute
   */
  public void setValues(String name, List<? extends Object> values) {
    // Replaces any earlier list for the same name; the list is stored as given.
    _bag.put(name, values);
  }
}
