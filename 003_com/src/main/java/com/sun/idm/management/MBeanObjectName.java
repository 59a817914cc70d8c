package com.sun.idm.management;

/**
 * Implemented by MBeans that supply their own name string for building an ObjectName.
 */
public interface MBeanObjectName {

  public static final String code_id = "$Id: MBeanObjectName.java,v 1.5 2008/11/05 21:58:15 builder Exp $";

  /**
   * @return the name string (for ObjectName)
   */
  public String getObjectName();
  
}
