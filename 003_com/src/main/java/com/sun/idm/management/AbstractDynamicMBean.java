/*
 * Answers JMX requests by reflection over the subclass's own public methods, guided by an
 * MBeanInfo that is built once from the abstract hooks and then cached. Attribute access first
 * checks that the name is declared with the matching readable or writable flag. It then finds a
 * method by prefix plus the exact name and a parameter count. invoke accepts only a declared
 * operation with the same name and argument count. Every reflective call goes through call, which
 * reports a method's own exception as MBeanException and a failed call as ReflectionException.
 */
package com.sun.idm.management;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * A DynamicMBean whose management interface is described by the subclass
 * through the create* hooks. Attributes are read and written through the
 * subclass's getX/isX and setX methods, operations call its public method
 * of the same name.
 */
public abstract class AbstractDynamicMBean implements DynamicMBean {

  public static final String code_id = "$Id: AbstractDynamicMBean.java,v 1.1 2026/12/17 devuser Exp $";

  /**
   * Null until the first getMBeanInfo, then kept, so later changes in the hook results are not
   * seen.
   */
  private MBeanInfo _info;

  /**
   * Attribute names must match the accessor suffix exactly: a declared "Size" is read through
   * getSize (or isSize when flagged is) and written through setSize, while "size" would look for
   * getsize.
   */
  protected abstract MBeanAttributeInfo[] createMBeanAttributeInfo();

  protected abstract MBeanConstructorInfo[] createMBeanConstructorInfo();

  protected abstract MBeanOperationInfo[] createMBeanOperationInfo();

  protected abstract MBeanNotificationInfo[] createMBeanNotificationInfo();

  protected abstract String getMBeanClassName();

  protected abstract String getMBeanDescription();

  /**
   * Built from the hooks on the first call.
   */
  public synchronized MBeanInfo getMBeanInfo() {
    // Synchronized so that concurrent first calls build the info only once; findAttribute and
    // isOperation take this lock on every lookup.
    if (_info == null) {
      _info = new MBeanInfo(getMBeanClassName(),
                            getMBeanDescription(),
                            createMBeanAttributeInfo(),
                            createMBeanConstructorInfo(),
                            createMBeanOperationInfo(),
                            createMBeanNotificationInfo());
    }
    return _info;
  }

  public Object getAttribute(String attribute)
    throws AttributeNotFoundException, MBeanException, ReflectionException {
    MBeanAttributeInfo info = findAttribute(attribute);
    if (info == null || !info.isReadable()) {
      throw new AttributeNotFoundException(attribute);
    }
    Method getter = findMethod((info.isIs() ? "is" : "get") + attribute, 0);
    if (getter == null) {
      getter = findMethod("get" + attribute, 0);
    }
    if (getter == null) {
      throw new AttributeNotFoundException(attribute);
    }
    return call(getter, new Object[0]);
  }

  public void setAttribute(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException,
           ReflectionException {
    String name = attribute.getName();
    MBeanAttributeInfo info = findAttribute(name);
    if (info == null || !info.isWritable()) {
      throw new AttributeNotFoundException(name);
    }
    // Chosen by name and one parameter only, so among overloaded setX methods the first in
    // Class.getMethods order is used.
    Method setter = findMethod("set" + name, 1);
    if (setter == null) {
      throw new AttributeNotFoundException(name);
    }
    try {
      call(setter, new Object[] {attribute.getValue()});
    }
    catch (ReflectionException e) {
      // A value of the wrong type makes Method.invoke throw IllegalArgumentException, which call
      // wraps in ReflectionException, and that case becomes InvalidAttributeValueException. An
      // IllegalArgumentException thrown inside the setter arrives as MBeanException instead and
      // passes through.
      if (e.getTargetException() instanceof IllegalArgumentException) {
        throw new InvalidAttributeValueException(name + ": " + attribute.getValue());
      }
      throw e;
    }
  }

  /**
   * The attributes that can be read; the others are left out.
   */
  public AttributeList getAttributes(String[] attributes) {
    AttributeList list = new AttributeList();
    // A null array gives an empty list; names that are undeclared, unreadable or whose getter
    // fails are skipped silently.
    for (int i = 0; attributes != null && i < attributes.length; i++) {
      try {
        list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
      }
      catch (Exception e) {
        // not readable: left out
      }
    }
    return list;
  }

  /**
   * The attributes that could be set.
   */
  public AttributeList setAttributes(AttributeList attributes) {
    AttributeList list = new AttributeList();
    if (attributes != null) {
      for (Iterator it = attributes.iterator(); it.hasNext(); ) {
        Attribute attribute = (Attribute) it.next();
        try {
          setAttribute(attribute);
          // A readable attribute is read back after the write, so the stored value is returned; a
          // write-only one echoes the requested value. The lookup cannot be null here because
          // setAttribute already succeeded.
          if (findAttribute(attribute.getName()).isReadable()) {
            list.add(new Attribute(attribute.getName(), getAttribute(attribute.getName())));
          }
          else {
            list.add(attribute);
          }
        }
        catch (Exception e) {
          // not writable: left out
        }
      }
    }
    return list;
  }

  public Object invoke(String actionName, Object[] params, String[] signature)
    throws MBeanException, ReflectionException {
    if (params == null) {
      params = new Object[0];
    }
    // Null params count as zero arguments, so invoke("reset", null, null) needs a declared reset
    // operation with an empty signature.
    if (!isOperation(actionName, params.length)) {
      throw new ReflectionException(new NoSuchMethodException(actionName),
                                    "No such operation: " + actionName);
    }
    Method method = null;
    // Exact lookup by declared types is tried only when there is one class name per argument; an
    // unknown class or no matching public method falls back to the first method with that name and
    // count.
    if (signature != null && signature.length == params.length) {
      try {
        Class[] types = new Class[signature.length];
        for (int i = 0; i < signature.length; i++) {
          types[i] = toClass(signature[i]);
        }
        method = getClass().getMethod(actionName, types);
      }
      catch (Exception e) {
        method = null;
      }
    }
    if (method == null) {
      method = findMethod(actionName, params.length);
    }
    if (method == null) {
      throw new ReflectionException(new NoSuchMethodException(actionName),
                                    "No such operation: " + actionName);
    }
    return call(method, params);
  }

  private MBeanAttributeInfo findAttribute(String name) {
    MBeanAttributeInfo[] attributes = getMBeanInfo().getAttributes();
    for (int i = 0; attributes != null && i < attributes.length; i++) {
      if (attributes[i].getName().equals(name)) {
        return attributes[i];
      }
    }
    return null;
  }

  private boolean isOperation(String name, int paramCount) {
    MBeanOperationInfo[] operations = getMBeanInfo().getOperations();
    for (int i = 0; operations != null && i < operations.length; i++) {
      if (operations[i].getName().equals(name)
          && operations[i].getSignature().length == paramCount) {
        return true;
      }
    }
    return false;
  }

  private Method findMethod(String name, int paramCount) {
    Method[] methods = getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      if (methods[i].getName().equals(name)
          && methods[i].getParameterTypes().length == paramCount) {
        return methods[i];
      }
    }
    return null;
  }

  private Object call(Method method, Object[] params) throws MBeanException, ReflectionException {
    try {
      // Lets public methods of a non-public subclass be called without IllegalAccessException.
      method.setAccessible(true);
      return method.invoke(this, params);
    }
    catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      // MBeanException holds only an Exception, so an Error is wrapped in a new Exception first.
      if (t instanceof Exception) {
        throw new MBeanException((Exception) t, t.toString());
      }
      throw new MBeanException(new Exception(t), t.toString());
    }
    catch (IllegalAccessException e) {
      throw new ReflectionException(e, e.toString());
    }
    catch (IllegalArgumentException e) {
      throw new ReflectionException(e, e.toString());
    }
  }

  /**
   * Class.forName cannot load primitive type names, so the eight primitives are mapped here; any
   * other name goes to Class.forName with this class's loader.
   */
  private static Class toClass(String name) throws ClassNotFoundException {
    if ("int".equals(name)) return int.class;
    if ("long".equals(name)) return long.class;
    if ("boolean".equals(name)) return boolean.class;
    if ("double".equals(name)) return double.class;
    if ("float".equals(name)) return float.class;
    if ("short".equals(name)) return short.class;
    if ("byte".equals(name)) return byte.class;
    if ("char".equals(name)) return char.class;
    return Class.forName(name);
  }
}
