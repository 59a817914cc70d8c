package com.sun.idm.object;

import java.util.List;

/**
 * Multi-valued counterpart of ScalarAttribute; the list is null until setValues is called.
 */
public interface ScalarAttributeList<T> extends Attribute
{
  public static final String code_id = "$Id: ScalarAttributeList.java,v 1.6 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -2654780868007211919L;

  /**
   * setValues.
   * @param values to set
   */
  void setValues(List<T> values);
    
  /**
   * getValues.
   * @return value returns null when not initialized
   */
  List<T> getValues();
}
