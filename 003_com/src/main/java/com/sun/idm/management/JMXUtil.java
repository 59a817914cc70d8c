package com.sun.idm.management;

import com.garrefen.util.GarrefenException;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the product's MBeans with the platform MBean server, in the
 * "IDM" domain.
 */
public class JMXUtil {

  public static final String code_id = "$Id: JMXUtil.java,v 1.1 2026/12/17 devuser Exp $";

  /** Domain of the product's MBeans */
  public static final String DOMAIN = "IDM";

  private JMXUtil() {
  }

  public static MBeanServer getMBeanServer() {
    return ManagementFactory.getPlatformMBeanServer();
  }

  /**
   * Registers the MBean under the name, e.g. "type=RuleCache"; the domain is
   * added when the name has none. A name that is already registered is
   * replaced.
   */
  public static void register(Object mbean, String objectName) throws GarrefenException {
    try {
      ObjectName name = toObjectName(objectName);
      MBeanServer server = getMBeanServer();
      if (server.isRegistered(name)) {
        server.unregisterMBean(name);
      }
      server.registerMBean(mbean, name);
    }
    catch (Exception e) {
      throw new GarrefenException(e);
    }
  }

  /**
   * Removes the MBean; a name that is not registered is ignored.
   */
  public static void unregister(String objectName) throws GarrefenException {
    try {
      ObjectName name = toObjectName(objectName);
      MBeanServer server = getMBeanServer();
      if (server.isRegistered(name)) {
        server.unregisterMBean(name);
      }
    }
    catch (Exception e) {
      throw new GarrefenException(e);
    }
  }

  public static boolean isRegistered(String objectName) throws GarrefenException {
    try {
      return getMBeanServer().isRegistered(toObjectName(objectName));
    }
    catch (Exception e) {
      throw new GarrefenException(e);
    }
  }

  /**
   * "IDM:" + the name when the name has no domain, and "type=" before a
   * plain name that has no key.
   */
  static ObjectName toObjectName(String objectName) throws Exception {
    String name = objectName;
    if (name.indexOf('=') < 0) {
      name = "type=" + name;
    }
    int colon = name.indexOf(':');
    int equals = name.indexOf('=');
    if (colon < 0 || colon > equals) {
      name = DOMAIN + ":" + name;
    }
    return new ObjectName(name);
  }
}
