package com.sun.idm.object;

import java.util.List;

/**
 * Holds several named value lists inside a single attribute, keyed by name rather than by schema
 * definition.
 */
public interface BagAttribute extends Attribute
{
  public static final String code_id = "$Id: BagAttribute.java,v 1.5 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -5349557573560107700L;
    
  /**
   * getAttributeNames
   *
   * @return List<String>
   */
  List<String> getAttributeNames();
   
  /**
   * getValues.
   *
   * @return List of values for the given name
   */
  List<? extends Object> getValues(String name);
    
  /**
   * Set the values for a named attribute.
   *
   * @param name - the name of the attribute
   * @param values - the values to set for the attribute
   */
  void setValues(String name, List<? extends Object> values);
    
}
