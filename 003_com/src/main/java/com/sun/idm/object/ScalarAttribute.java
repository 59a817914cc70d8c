package com.sun.idm.object;

/**
 * Single value of type T; getValue is null until setValue is called.
 */
public interface ScalarAttribute<T> extends Attribute
{
  public static final String code_id = "$Id: ScalarAttribute.java,v 1.6 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -8522208678923761479L;

  /**
   * setValue.
   * @param value to set
   */
  void setValue(T value);
    
  /**
   * getValue.
   * @return value returns null when not initialized
   */
  T getValue();
}
