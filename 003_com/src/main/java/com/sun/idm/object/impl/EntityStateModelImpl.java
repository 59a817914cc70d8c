package com.sun.idm.object.impl;

import com.sun.idm.object.Attribute;
import com.sun.idm.object.EntityStateModel;
import com.sun.idm.object.IDMObjectClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityStateModelImpl implements EntityStateModel {

  public static final String code_id = "$Id: EntityStateModelImpl.java,v 1.7 2008/11/05 21:58:20 builder Exp $";

  static final long serialVersionUID = -8259582312060414003L;
    
  private final IDMObjectClass _objectClass;
  private final Map<String, ? extends Attribute> _attributes;
    
  /**
   * Both arguments must be non-null, and the asserts check this only when assertions are enabled.
   */
  public EntityStateModelImpl(final IDMObjectClass objectClass, final List<? extends Attribute> attributes) {
    assert objectClass != null;
    assert attributes != null;
        
    Map<String, Attribute> attributeMap = new HashMap<String, Attribute>();
    // Keyed by definition name, so a later attribute with the same name replaces an earlier one. A
    // null element throws NullPointerException.
    for (Attribute attribute : attributes) {
      attributeMap.put(attribute.getDefinition().getName(), attribute);
    }
    //Lock down the attribute map.
    this._attributes = Collections.unmodifiableMap(attributeMap);
        
    this._objectClass = objectClass;
  }
    
  public IDMObjectClass getObjectClass() {
    return _objectClass;
  }
   
  /**
   * Return an unmodifiable list of the attributes associated with this model.
   * The object class determines which attributes require values in the 
   * returned list.
   */
  public List<? extends Attribute> getAttributes() {
    // Builds a new list on each call; order follows the HashMap and is unspecified.
    return Collections.unmodifiableList(new ArrayList<Attribute>(_attributes.values()));
  }

  /**
   * Return an unmodifiable list of the attribute names associated with this 
   * model.
   */
  public List<String> getAttributeNames() {
    return Collections.unmodifiableList(new ArrayList<String>(_attributes.keySet()));
  }

  /**
   * Return the attribute with the specified name. 
   */
  public Attribute getAttribute(String attributeName) {
    return _attributes.get(attributeName);
  }
}
