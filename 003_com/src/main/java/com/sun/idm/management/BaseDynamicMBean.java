/*
 * Supplies a concrete subclass of AbstractDynamicMBean whose attribute, constructor, operation and
 * notification descriptors and description are all null, and whose class name is the runtime class
 * name.
 */
package com.sun.idm.management;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

public class BaseDynamicMBean extends AbstractDynamicMBean {

  public static final String code_id = "$Id: BaseDynamicMBean.java,v 1.5 2008/11/05 21:58:15 builder Exp $";

  protected MBeanAttributeInfo[] createMBeanAttributeInfo() {
    return null;
  }
  
  protected MBeanConstructorInfo[] createMBeanConstructorInfo() {
    return null;
  }
  
  protected MBeanOperationInfo[] createMBeanOperationInfo() {
    return null;
  }
  
  protected MBeanNotificationInfo[] createMBeanNotificationInfo() {
    return null;
  }
  
  protected String getMBeanClassName() {
    // getClass() gives the runtime subclass, so each subclass reports its own name without
    // overriding this.
    return this.getClass().getName();
  }
  
  protected String getMBeanDescription() {
    return null;
  }
}
