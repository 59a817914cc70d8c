package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Higher level reflection utilities.
 */
public class Reflection {

    /**
     * The Id string that contains RCS revision info.
     */
    public static final String code_id = "$Id: Reflection.java,v 1.17.8.1 2009/09/01 15:29:28 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.util.Reflection";

    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    private static Class _classInteger;
    private static Class _classBoolean;

    static {
        // These give the same objects as Integer.class and Boolean.class. The fields are compared
        // by identity below.
        try {
            _classInteger = Class.forName("java.lang.Integer");
        } catch (ClassNotFoundException e) {
            System.out.println(e.toString());
        }

        try {
            _classBoolean = Class.forName("java.lang.Boolean");
        } catch (ClassNotFoundException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Sentinel stored in _classCache for names that failed to load, so a failed lookup is not
     * retried; getClassIfExists turns it back into null.
     */
    private static final Object MISSING = new Object();
    /**
     * Both caches are plain HashMaps, so every access holds the map's own lock. Entries are never
     * removed.
     */
    private static Map _classCache = new HashMap();
    private static Map _propertyMethodCache = new HashMap();

     /**
     * Gets a class for a specified class name.
     *
     * @param name the class name.
     *
     * @return the class for the specified class name.
     * @throws GarrefenException
     * if no class is found with the given name.
     */
    public static Class getClass(String name)
        throws GarrefenException
    {
        Class c = getClassIfExists(name);
        if (c == null)
            throw new GarrefenException(new ClassNotFoundException(name));
        return c;
    }

     /**
     * Gets a class for a specified class name.
     *
     * @param cname the class name.
     *
     * @return the class for the specified class name.
     * Returns null if no class is found with the given name.
     */
    public static Class getClassIfExists(String cname) {
        Object clazz;
        synchronized( _classCache) {
            clazz = _classCache.get(cname);
        }
        // The lookup runs outside the lock, so two threads may both miss and load the same name.
        // The second put only overwrites with an equivalent entry.
        if (clazz == null) {
            try {
                clazz = Class.forName(cname);
            } catch (ClassNotFoundException ex) {
                clazz = MISSING;
            } catch (NoClassDefFoundError ec) {
                // A class whose dependencies fail to link is cached as missing too, so it stays
                // null for the life of this cache.
                clazz = MISSING;
            }

            synchronized( _classCache) {
                _classCache.put(cname, clazz);
            }
        }

        return clazz instanceof Class ? (Class)clazz : null;
    }

    private static void throwWrappedException(Exception e)
        throws GarrefenException
        {
        // A null exception means success and returns quietly. A GarrefenException is rethrown as is
        // rather than wrapped a second time.
        if (e != null) {
            GarrefenException we;
            if (e instanceof GarrefenException) {
                we = (GarrefenException)e;
            } else {
                we = new GarrefenException(e);
            }
            throw we;
        }
        return;
        }

    /**
     * Returns an array of argument classes for the objects given in a list.
     * Integer, Boolean and Long values are mapped to their primitive types;
     * null entries yield a null class.
     *
     * @param args
     * the list of argument objects.
     *
     * @return an array of argument classes.
     */
    public static Class[] getArgClasses( List args)
        throws GarrefenException
    {
        Class[] classes = null;

        // A null list gives a null array, which the exact lookups treat as no arguments. Null
        // entries leave a null class, which isCompatible matches against any parameter except
        // boolean and int.
        if (args != null)
        {
            int max = args.size();
            classes = new Class[max];
            for (int i = 0; i < max; ++i)
            {
                Object o = args.get(i);
                if (o != null)
                {
                    classes[i] = getArgClass(o);
                }
            }
        }

        return classes;
    } // getArgClasses(List)

    private static Class getArgClass(Object o)
    {
        Class c = null;

        if (o != null) {
            c = o.getClass();
            // Wrappers map to primitives so that the exact lookup finds methods declared with int,
            // boolean or long. For example, an Integer 5 yields int.class, so a setX(Integer) is
            // then found only by the compatible search.
            if (c == _classInteger)
                c = Integer.TYPE;
            else if (c == _classBoolean)
                c = Boolean.TYPE;
            else if (c == Long.class)
                c = Long.TYPE;
        }
        return c;
    }

    /**
     * Gets a constructor with the specified number of arguments
     * @param c the class
     * @param args the class arguments
     */
    public static Constructor getConstructor( Class c, Class[] args)
        throws GarrefenException
    {
        Constructor con = null;

        if (c != null) {
            Exception ex = null;
            try {
                    // The exact match is tried first. Only when it is missing are the public
                    // constructors scanned, and if that also fails the original
                    // NoSuchMethodException is wrapped.
                    con = c.getConstructor(args);
            } catch (NoSuchMethodException e) {
                con = getCompatibleConstructor( c, args);
                if (con == null)
                    ex = e;
            } catch (SecurityException e) {
                ex = e;
            }
            throwWrappedException(ex);
        }

        return con;
    } // getConstructor()


     /**
     * Gets a compatible constructor with the specified number of arguments
     * @param c the class
     * @param args the class arguments
     */
    private static Constructor getCompatibleConstructor( Class c, Class[] args)
    {
        Constructor ret = null;
        if (c != null) {
            // getConstructors yields public constructors in no fixed order, so when several are
            // compatible the first one seen wins.
            Constructor[] cons = c.getConstructors();
            if (cons != null) {
                for (int i = 0; i < cons.length; ++i) {
                    Constructor con = cons[i];
                    int mods = con.getModifiers();
                    if (Modifier.isPublic(mods) && !Modifier.isAbstract(mods)) {
                        Class[] params = con.getParameterTypes();
                        boolean varArgs = con.isVarArgs();
                        // Passing null values means no string or integer coercion is tried for
                        // constructors.
                        if (compareParameters(params, varArgs, args, null)) {
                            ret = con;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    private static void throwInstantiation(Class c, String msg,
    Throwable t)
    throws GarrefenException
    {
        StringBuffer b =
            new StringBuffer();
        b.append("Can't create instance of class ");
        b.append(c.getName());
        b.append(".\n");
        b.append(msg);
        throw new GarrefenException(b.toString(), t);
    }


    /**
     * Instantiates an object from a specified class name.
     *
     * @param name
     * the class name.
     *
     * @return the new object.
     */
    public static Object instantiate( String name)
        throws GarrefenException
    {
        return instantiate(getClass(name));
        } // instantiate()

    /**
     * Instantiates an object from a specified class.
     *
     * @param c
     * the class.
     *
     * @return the new object.
     */
    public static Object instantiate( Class c)
        throws GarrefenException
        {
        Object obj = null;

        // A null class yields null instead of an exception.
        if (c != null) {
            try {
                obj = c.newInstance();
            } catch (IllegalAccessException e) {
                    String msg = "Class or zero argument constructor was not public.";
                    throwInstantiation(c, msg, e);
            } catch (InstantiationException e) {
                    String msg = "Class may be abstract or interface.";
                    throwInstantiation(c, msg, e);
            } catch (ExceptionInInitializerError e) {
                    String msg = "Class initializer failed.";
                    throwInstantiation(c, msg, e);
            } catch (SecurityException e) {
                throwInstantiation(c, "No permission to create instance.", e);
            }
        }

        return obj;
    } // instantiate()

    /**
     * Instantiates an object from a specified constructor and arguments.
     *
     * @param con
     * the constructor.
     *
     * @param args
     * the contructor arguments.
     *
     * @return the new object.
     */
    public static Object instantiate(
                                     Constructor con,
                                     List args)
        throws GarrefenException
    {
        Object obj = null;

        if (con != null) {
            Class c = con.getDeclaringClass();
            Object[] argarray = null;
            if (args != null) {
                // With a null list the null array reaches newInstance, which accepts it for a
                // no-argument constructor.
                argarray = args.toArray(new Object[args.size()]);
            }
            try {
                obj = con.newInstance(argarray);
            } catch (IllegalAccessException e) {
                String msg = "Class or zero argument constructor was not public.";
                throwInstantiation(c, msg, e);
            } catch (IllegalArgumentException e) {
                String msg = "Invalid or missing constructor arguments.";
                throwInstantiation(c, msg, e);
            } catch (InstantiationException e) {
                String msg = "Class may be abstract or interface.";
                throwInstantiation(c, msg, e);
            } catch (InvocationTargetException e) {
                String msg = "Constructor threw an exception.";
                throwInstantiation(c, msg, e);
            } catch (ExceptionInInitializerError e) {
                throwInstantiation(c, "Unable to perform object initialization.", e);
            }
        }

        return obj;
    } // instantiate()

    /**
     * Instantiates an object from a class and list of arguments.
     * The constructor is retrieved based upon the arguments.
     *
     * @param c
     * the class.
     *
     * @param args
     * the constructor arguments.
     *
     * @return the new object.
     */
    public static Object instantiate( Class c, List args)
        throws GarrefenException
    {
        Class[] argClasses = null;
        // An empty list becomes null classes so that the exact lookup resolves the no-argument
        // constructor. A null argClasses never matches in the compatible scan.
        if ((args != null) && (args.size() > 0))
            argClasses = getArgClasses(args);

        return instantiate( getConstructor( c, argClasses), args);
    } // instantiate()

    /**
     * Instantiates an object from a class and array of arguments.
     * The constructor is retrieved based upon the arguments.
     *
     * @param c
     * the class.
     *
     * @param args
     * the constructor arguments.
     *
     * @return the new object.
     */
    public static Object instantiate( Class c, Object[] args)
        throws GarrefenException
    {
        // The fixed-size list from asList is enough here because constructor lookup never rewrites
        // argument values.
        return instantiate(c, Arrays.asList(args));
    } // instantiate()

    /**
     * Instantiates an object from a class name and list of arguments.
     * The constructor is retrieved based upon the arguments.
     *
     * @param name
     * the class name.
     *
     * @param args
     * the constructor arguments.
     *
     * @return the new object.
     */
    public static Object instantiate( String name, List args)
        throws GarrefenException
    {
        return instantiate( getClass(name), args);
    }

    /**
     * Looks up a method in a class with the specified signature.
     * @param c
     * The class.
     * @param name
     * The name of the method.
     * @param args
     * The argument classes of the method (used for look up).
     * @return
     * The method; an exception is thrown if not found.
     */
    public static Method getMethod( Class c, String name, Class[] args)
        throws GarrefenException
    {
        return getMethod(c, name, args, true);
    }

    /**
     * Looks up a method in a class with the specified signature.
     * @param c
     * The class.
     * @param name
     * The name of the method.
     * @param args
     * The argument classes of the method (used for look up).
     * @param raiseError
     * Whether to throw if the method is not found.
     * @return
     * The method; null if not found and raiseError is false.
     */
    public static Method getMethod( Class c, String name, Class[] args,
            boolean raiseError)
        throws GarrefenException
    {
        Method m = null;

        if (c != null) {
            Exception ex = null;
            try {
                try {
                    m = c.getMethod(name, args);
                    // A public method reached through a non-public declaring class would fail with
                    // IllegalAccessException when invoked. It is discarded, and the search
                    // continues in public superclasses and interfaces.
                    if (!isPublic(m.getDeclaringClass())) {
                        m = null;
                    }
                } catch (NoSuchMethodException e) {
                    ex = e;
                }
                if (m == null) {
                    m = getCompatibleMethod(c, c, name, args, null);
                }
            } catch (SecurityException e) {
                ex = e;
            }

            if (m == null) {
                if (raiseError) {
                    String sig = getMethodSignature( name, args);
                    // ex is null here when the exact match was found but then discarded because
                    // its class is not public.
                    throw new GarrefenException("Couldn't find method "+sig+" in class " + c.getName(),  ex);
                }
            }
        }

        return m;
    } // getMethod()

    private static String getMethodSignature( String name, Class[] args)
    {
        assert( name != null);
        StringBuffer b = new StringBuffer();
        b.append(name);
        b.append("(");
        int len = (args == null) ? 0 : args.length;
        for (int i = 0; i < len; ++i) {
            if (i > 0) {
                b.append(", ");
            }
            b.append((args[i] == null) ? "null" : args[i].getName());
        }
        b.append(")");
        return b.toString();
    } // getMethodSignature()

    /**
     * Looks up a method in a class with the specified signature.
     * @param c
     * The class.
     * @param name
     * The name of the method.
     * @param argValues
     * The args to the method (used for look up).
     * @return
     * The method; an exception is thrown if not found.
     */
    public static Method getMethod( Class c, String name, List argValues)
        throws GarrefenException
    {
        Method m = null;
        // Classes are computed before the null check on c, so a null class still returns null
        // without error.
        Class[] argClasses = getArgClasses(argValues);

        if (c != null) {
            Exception ex = null;
            try {
                try {
                    m = c.getMethod(name, argClasses);
                    if (!isPublic(m.getDeclaringClass())) {
                        m = null;
                    }
                } catch (NoSuchMethodException e) {
                    ex = e;
                }
                // The first pass allows no coercion, so a method matching the argument types wins
                // over one that needs converted values. The second pass may replace entries of
                // argValues in place, which changes the caller's list.
                if (m == null)
                    m = getCompatibleMethod(c, c, name, argClasses, null);

                if (m == null)
                    m = getCompatibleMethod(c, c, name, argClasses, argValues);
            } catch (SecurityException e) {
                ex = e;
            }

            if (m == null) {
                // The signature shows the mapped argument classes, so an Integer argument appears
                // as int.
                String sig = getMethodSignature( name, argClasses);
                throw new GarrefenException("Couldn't find method "+sig+" in class " + c.getName(),  ex);
            }
        }

        return m;
    } // getMethod()


    /**
     * Gets a compatible method with the specified number of arguments.
     *
     * @param implClass the class the method is looked up for.
     * @param c the class currently searched.
     * @param name the method name.
     * @param argClasses the class of parameters.
     * @param argValues the argument values, coerced if needed; may be null.
     *
     * @return a compatible method.
     */
    // TODO: argClasses may not need to be passed if argValues is.
    // TODO: isVarArgs should get passed deeply in search for match.
    private static Method getCompatibleMethod( Class implClass, Class c,
    String name, Class[] argClasses, List argValues)
    {
        // Search order is the declared methods of c, then its superclass chain, then each
        // interface, depth first, and the first match wins. Methods of non-public classes are
        // skipped, but the ancestors of those classes are still searched.
        Method method = null;

        if (c != null) {
            if (isPublic(c)) {
                Method[] methods = c.getDeclaredMethods();
                if (methods != null) {
                    for (int i = 0; i < methods.length; ++i) {
                        Method m = methods[i];
                        int mods = m.getModifiers();

                        if (Modifier.isPublic(mods) &&
                            m.getName().equals(name)) {

                            Class[] params = m.getParameterTypes();
                            boolean isVarArgs = m.isVarArgs();
                            boolean isAbstract = Modifier.isAbstract(mods);
                            // If we're in an abstract class, find out if the subclass implements the method.
                            if (isAbstract && (implClass != c)) {
                                // An abstract method counts only if implClass has a public,
                                // non-abstract, non-static method with the same parameters.
                                // Interface methods are accepted only this way.
                                try {
                                    Method m2 = implClass.getMethod( name, params);
                                    if (!Modifier.isAbstract(m2.getModifiers()) &&
                                            !Modifier.isStatic(m2.getModifiers())) {
                                        isAbstract = false;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // The method wasn't found, continue with isAbstract.
                                }
                            }
                            if (!isAbstract &&
                                compareParameters(params, isVarArgs, argClasses,
                                        argValues)) {
                                method = m;
                                break;
                            }
                        }
                    }
                }
            }

            if (method == null) {
                method =
                    getCompatibleMethod(implClass, c.getSuperclass(), name,
                                        argClasses, argValues);
            }

            if (method == null) {
                Class[] interfaces = c.getInterfaces();
                for (int i = 0; i < interfaces.length; ++i) {
                    method =
                        getCompatibleMethod(implClass, interfaces[i], name,
                                            argClasses, argValues);
                    if (method != null) {
                        break;
                    }
                }
            }
        }

        return method;
    } // getCompatibleMethod()


    /**
     * Determines if the supplied class is a public entity (class, etc.)
     * @param clazz The class to check.
     * @return True if the class is public.
     */
    private static boolean isPublic( Class clazz) {
        boolean rv = false;
        int mods = clazz.getModifiers();
        rv = Modifier.isPublic(mods);
        return rv;
    } // isPublic()

   /**
     * Returns true if the parameter classes are compatible.
     */
    private static boolean compareParameters( Class[] params, boolean isVarArgs, Class[] argClasses,
                                              List argValues)
    {
        boolean compatible = true;

        // A null params matches only a null argClasses, and a null argClasses matches nothing
        // else, not even an empty parameter list. Otherwise the counts must be equal, or for
        // varargs the arguments may be one fewer or any number more. For example, format(String,
        // Object...) accepts 1, 2 or 5 arguments but not 0.
        if (params == null) {
            if (argClasses != null) {
                compatible = false;
            }
        } else if (argClasses == null) {
            compatible = false;
        } else if ((params.length > argClasses.length) && !isVarArgs) {
            compatible = false;
        } else if ((params.length - argClasses.length) > 1) {
            // Only accept difference of 1 (e.g., for varargs, and this only for len = 0)
            compatible = false;
        } else if ((params.length < argClasses.length) && !isVarArgs) {
            compatible = false;
        } else {
            for (int i = 0; (i < params.length) && compatible; ++i) {
                // For the varargs slot, every remaining argument is checked against the component
                // type. With no remaining arguments the slot matches, and coercion is never tried
                // there.
                Class paramClass = params[i];
                // Varargs special handling: Need to signal "method found" and let caller
                // deal with re-processing.
                if ((i == (params.length - 1)) && isVarArgs) {
                    // Ready compoment type for comparisons.
                    paramClass = paramClass.getComponentType();
                    // Look at the remaining args; fail if there is an incompatibility.
                    for (int argIdx=i; compatible && (argIdx<argClasses.length); ++argIdx)
                        compatible = isCompatible(paramClass, argClasses[argIdx]);
                    // Success now oen way or the other.
                    break;
                }
                // TODO: This may not always be withing range, but I'm not
                //            positive if varArgs could get here.
                Class argClass = argClasses[i];

                compatible = isCompatible(paramClass, argClass);

                if (!compatible && (argValues != null)) {
                    // Coercion uses the declared parameter type. The converted value stays in
                    // argValues even if a later parameter then fails to match.
                    Object coerced = checkCoercion( params[i], argValues.get(i));
                    if (coerced != null) {
                        argValues.set(i, coerced);
                        compatible = true;
                    }
                }
            }
        }

        return compatible;
    } // compareParameters()

    private static Object checkCoercion( Class param, Object value) {
        // null means the value cannot be coerced. Strings become int through Util.atoi, long
        // through the Long constructor, which throws NumberFormatException on non-numeric text,
        // and boolean only from exactly "true" or "false". Integers become boolean, nonzero being
        // true, so 2 gives true and 0 gives false; or they are widened to long.
        Object coerced = null;
        if (value instanceof String) {
            String s = (String)value;
            if ((param ==Integer.TYPE) || (param == _classInteger)) {
                int i = Util.atoi(s);
                coerced = new Integer(i);
            } else if ((param ==Long.TYPE) || (param == Long.class)) {
                coerced = new Long(s);
            } else if ((param == Boolean.TYPE) || (param == _classBoolean)) {
                if (s.equals("true")) {
                    coerced = true;
                } else if (s.equals("false")) {
                    coerced = false;
                }
            }
        } else if (value instanceof Integer) {
            if ((param == Boolean.TYPE) || (param == _classBoolean)) {
                if (((Integer)value).intValue() != 0) {
                    coerced = true;
                } else {
                    coerced = false;
                }
            } else if ((param ==Long.TYPE) || (param == Long.class)) {
                coerced = new Long(((Integer)value).intValue());
            }
        }
        return coerced;
    }

   /**
     * Returns true if the parameter classes are compatible. This handles java.lang.Object,
     * java.lang.Long vs. long value not auto-boxed, etc.
     */
    private static boolean isCompatible( Class param, Class arg) {
        // A null argument cannot fill an int or boolean parameter but matches any other, including
        // long. A primitive argument class matches only its own type, its wrapper or Object; for
        // example, int.class does not match Number or long. Everything else follows ordinary
        // assignability.
        boolean compatible = false;

        if (arg == null) {
            compatible = ((param != Boolean.TYPE) && (param != Integer.TYPE));
        } else if (arg == Integer.TYPE) {
            compatible = ((param == arg) || (param == _classInteger) ||
                          (param == Object.class));
        } else if (arg == Long.TYPE) {
            compatible = ((param == arg) || (param == Long.class) ||
                          (param == Object.class));
        } else if (arg == Boolean.TYPE) {
            compatible = ((param == arg) || (param == _classBoolean) ||
                          (param == Object.class));
        } else {
            compatible = param.isAssignableFrom(arg);
        }

        return(compatible);
    }

    /**
     * Invokes a method on a target object with specified arguments. This
     * supports varargs i.e. String format ( String format, Object obj...)
     * String f = validator.format( "%s: %s", Arrays.asList("validator.Error","[User][office]"));
     *
     * @param m the method.
     * @param target the target object.
     * @param args the method arguments.
     *
     * @return the return value.
     */
    public static Object invoke( Method m, Object target, List args)
        throws GarrefenException
    {
        Object[] argarray = null;
        if (args != null) {
            // Process the parameters as list of vararg types
            if (m.isVarArgs()) {
                // Varargs arguments are repacked. The fixed parameters are copied by position, so
                // args needs at least params.length - 1 entries, and the rest go into a new array
                // of the component type. For example, format(String, Object...) with ["%s: %s",
                // "a", "b"] gives a last array of 3 - 2 + 1 = 2 elements.
                Class<?>[] params = m.getParameterTypes();
                Class varArgType = params[params.length-1].getComponentType();
                argarray = new Object[params.length];

                for (int i=0; i<params.length-1; i++) {
                    argarray[i] = args.get(i);
                }                
                // If there are excess args, put them into the last one
                if (args.size() >  params.length-1 ) {
                    // Special handling to process arguments that are already in an array
                    if (params.length == 1 && args.size() == 1 && 
                            args.get(0) != null && 
                            args.get(0).getClass().isArray() &&
                            varArgType.isAssignableFrom(args.get(0).getClass().getComponentType()))
                    {
                        // A single array passed to a single varargs parameter is copied element by
                        // element into an array of the component type, instead of being wrapped as
                        // one element.
                        int finalArgSize = Array.getLength(args.get(0));
                        Object lastArg = Array.newInstance(varArgType, finalArgSize); 
                        for (int i=0; i<finalArgSize; i++) {
                            // Convert varargs
                            Array.set(lastArg, i, Array.get(args.get(0), i));
                        }
                        argarray[0] = lastArg;
                    } else {
                        // Convert varargs
                        int finalArgSize = args.size()-params.length+1;
                        Object lastArg = Array.newInstance(varArgType, finalArgSize); 
                        for (int i=0; i<finalArgSize; i++) {
                            // Convert varargs
                            Array.set(lastArg, i, args.get(params.length-1+i));
                        }
                        argarray[params.length-1] = lastArg;                        
                    }
                } else {
                    // With no excess arguments the varargs slot gets an empty array.
                    argarray[params.length-1] = Array.newInstance(varArgType, 0);
                }
            } else {                
                argarray = args.toArray(new Object[args.size()]);
            }
        }

        return invoke( m, target, argarray);
    } // invoke()

    /**
     * Invokes a method on a target object with specified arguments.
     *
     * @param m the method.
     * @param target the target object.
     * @param args the method arguments.
     *
     * @return the return value.
     */
    public static Object invoke( Method m, Object target, Object[] args)
        throws GarrefenException
    {
        Object result = null;
        if (m != null) {
            Throwable ex = null;
            try {
                // iterator() is a strange case where some collections like
                // ArrayList implement their own method, but in the general
                // case we use the Collection.iterator() method, in case
                // there is an override for the subclass.
                if ( (m.getName().equals("iterator")) && (target instanceof Collection)) {
                    result = ((Collection)target).iterator();
                } else {
                    result = m.invoke(target, args);
                }
            } catch (IllegalAccessException e) {
                ex = e;
            } catch (IllegalArgumentException e) {
                ex = e;
            } catch (InvocationTargetException e) {
                // The exception thrown by the invoked method is unwrapped so that callers see it
                // as the cause.
                ex = e.getTargetException();
                if (ex == null) {
                    ex = e;
                }
            }

            if (ex != null) {
                // A static call with a null target is reported under the declaring class.
                Class c = null;
                if (target != null)
                    c = target.getClass();
                else
                    c = m.getDeclaringClass();

                throw new GarrefenException("Can't call method " + m.getName() +
                        " on class " + c.getName(), ex);
            }
        }

        return result;
    } // invoke()

    /**
     * Key for _propertyMethodCache. It depends on the object class, property name and value class,
     * not the value itself, so one lookup serves all values of one type. Strings are further split
     * on whether the value is exactly "true" or "false", because only those can be coerced to a
     * boolean setter and so may resolve to a different method.
     */
    private static class CacheKey {
        private Class _objClass;
        private String _propName;
        private Class _valueClass;
        private boolean _isBooleanString;
        private int _hashCode;

        /**
         * Class for null surrogate.
         */
        private static class NULL {
        }
        
        /**
         * Construct the cache key independent of the value instance.
         * @param obj The object to cache.
         * @param name The name of the property.
         * @param value The Java value for the property.
         */
        public CacheKey( Object obj, String name, Object value) {
            _objClass = obj.getClass();
            _propName = name;
            // Null values get the NULL class so that they share a key of their own. obj must not
            // be null.
            _valueClass = (value == null) ? NULL.class : value.getClass();
            if ((_valueClass == String.class) && 
                    ("true".equals(value) || "false".equals(value))) {
                _isBooleanString = true;
            }
            // _hashCode starts at zero. _isBooleanString stays out of the hash, which is
            // consistent because equal keys also agree on the three hashed fields.
            _hashCode ^= _objClass.hashCode();
            _hashCode ^= _propName.hashCode();
            _hashCode ^= _valueClass.hashCode();
        } // CacheKey()
        
        public int hashCode() {
            return _hashCode;
        }
        
        public boolean equals( Object o) {
            boolean eq = false;
            
            if (o instanceof CacheKey) {
                CacheKey other = (CacheKey)o;
                // The do/while(false) allows an early exit at the first differing field.
                do {
                    if (_objClass != other._objClass) {
                        break;
                    }
                    if (_valueClass != other._valueClass) {
                        break;
                    }
                    if (_isBooleanString != other._isBooleanString) {
                        break;
                    }
                    eq = _propName.equals(other._propName);
                } while (false);
            }
            
            return eq;
        } // equals()
    } // class CacheKey

    /**
     * Sets a setXxxx property.
     *
     * @param obj the object.
     * @param name the property name.
     * @param value the property value.
     */
    public static void setProperty( Object obj, String name,
                                    Object value)
        throws GarrefenException
    {
        Method method = null;

        // name must have at least one character to build the setter name.
        CacheKey key = new CacheKey( obj, name, value);
        // Check the chache before doing the setter name processing/method lookup.
        synchronized( _propertyMethodCache) {
            method = (Method) _propertyMethodCache.get( key);
        }
        // If not found, build the setter name and find the method.
        if (method == null) {
            StringBuffer b = new StringBuffer();
            b.append("set");
            b.append(Character.toUpperCase(name.charAt(0)));
            b.append(name.substring(1));
            String setter = b.toString();
            // Build the list argument.
            List args = new ArrayList();
            args.add(value);
            // Method lookup
            method = getMethod(obj.getClass(), setter, args);
            // Cache the looked up method.
            synchronized( _propertyMethodCache) {
                // Concurrent misses may look up and store the same method twice. The entries are
                // equal, so the race only costs time. getMethod throws rather than return null, so
                // null is never cached.
                _propertyMethodCache.put( key, method);
            }
        }
        
        // TODO: Previous code just retrieved the method and let the
        //            invoke do all the coercion and validation. Just leaving that next.
        // Some coercions bomb like Locale - String -> StringBuffer, etc.  For now just
        // skip the coercion if the class match is exact.
        Class paramType = method.getParameterTypes()[0];
        // The argument list coerced during lookup is discarded, and a cached method skips lookup
        // entirely, so coercion has to be repeated here on every call. Only the first parameter is
        // considered.
        Class argType = getArgClass( value);
        if (!isCompatible(paramType, argType)) {
            value = checkCoercion( paramType, value);
        }
        List args = new ArrayList();
        args.add(value);
        invoke( method, obj, args);
    } // setProperty()

    /**
     * Gets a getXxxx property.
     * Defaults to raiseError.
     */
    public static Object getProperty( Object obj, String name)
        throws GarrefenException
    {
        return getProperty( obj, name, true);
    }

    /**
     * Gets a getXxxx property.
     *
     * @param obj the object.
     * @param name the property name.
     */
    public static Object getProperty( Object obj, String name,
                                      boolean raiseError)
        throws GarrefenException
    {
        Object value = null;

        StringBuffer b = new StringBuffer();
        b.append("get");
        b.append(Character.toUpperCase(name.charAt(0)));
        b.append(name.substring(1));
        String getter = b.toString();
        // A null class array finds the zero-argument getter. A null result means either there is
        // no getter, when raiseError is false, or the getter returned null.
        Method m = getMethod(obj.getClass(), getter, (Class[]) null,
                raiseError);
        if (m != null) {
            value = invoke(m, obj, (Object[]) null);
        }

        return value;
    } // getProperty()

    /**
     * Gets an isXxxx boolean property.
     *
     * @param obj the object.
     * @param name the property name.
     */
    public static Object getBooleanProperty( Object obj, String name)
        throws GarrefenException
    {
        Object value = null;

        StringBuffer b = new StringBuffer();
        b.append("is");
        b.append(Character.toUpperCase(name.charAt(0)));
        b.append(name.substring(1));
        String getter = b.toString();
        // Unlike getProperty, a missing isXxxx method always throws.
        Method m = getMethod(obj.getClass(), getter, (Class[]) null);
        value = invoke(m, obj, (Object[]) null);

        return value;
    }


    /**
     * Determines if the supplied object has a getter for the specified
     * property. As in getProperty(), this does *not* check isXxxx() methods,
     * so this should be used with care.
     */
    public static boolean hasProperty( Object obj, String name) {

        StringBuffer b = new StringBuffer();
        b.append("get");
        b.append(Character.toUpperCase(name.charAt(0)));
        b.append(name.substring(1));
        String getter = b.toString();
        Method m = null;
        // Any lookup failure counts as no property.
        try {
            m = getMethod(obj.getClass(), getter, (Class[]) null, false);
        } catch (GarrefenException e) {}
        return (m != null);
    } // hasProperty()

    /**
     * Returns a String constant for the specified class and constant name.
     *
     * @param c The class.
     * @param constantName The constant name.
     * @param dflt The value returned if the constant can't be read.
     * @return the String value of the constant.
     */
    public static String getStringConstant( Class c, String constantName,
            String dflt)
    {
    String constantValue = dflt;
        final String METHOD = "getStringConstant";
        
        try {
            if (c != null) {
                // getDeclaredField sees only fields declared on c itself, not inherited ones. A
                // missing, non-static, inaccessible or non-String field is traced, and dflt is
                // returned.
                Field constantField = c.getDeclaredField( constantName);
                constantValue = (String) constantField.get( (Object) null);
            }
        } catch( Throwable th) {
            // Just log it here.
            TRACE.caught1(METHOD, th);
        }
        
        return( constantValue);
    } // getStringConstant()

    /**
     * Returns an int constant for the specified class and constant name.
     *
     * @param c The class.
     * @param constantName The constant name.
     * @param dflt The value returned if the constant can't be read.
     * @return the int value of the constant.
     */
    public static int getIntConstant( Class c, String constantName, int dflt)
    {
    int constantValue = dflt;
        final String METHOD = "getIntConstant";
        
        try {
            if (c != null) {
                Field constantField = c.getDeclaredField( constantName);
                // getInt widens byte, short and char fields. A long or non-numeric field throws,
                // and dflt is returned.
                constantValue = constantField.getInt( (Object) null);
            }
        } catch( Throwable th) {
            // Just log it here.
            TRACE.caught1(METHOD, th);
        }
        
        return( constantValue);
    } // getIntConstant()

    /**
     * Gets the list of com.garrefen packages that are currently loaded.
     */
    public static Package[] getGarrefenPackages() {
        Package[] idmPkgs = null;
        // getPackages covers only packages defined by the calling class loader and its ancestors.
        Package[] allPkgs = Package.getPackages();
        if (allPkgs != null) {
            List pkgList = new ArrayList();
            for (int i=0; i<allPkgs.length; i++) {
                Package pkg = allPkgs[i];
                String pkgName = Util.ignoreCase(pkg.getName());
                // The trailing dot excludes the bare com.garrefen package. Both sides go through
                // Util.ignoreCase, so the prefix test compares the same form.
                String comGarrefen = Util.ignoreCase("com.garrefen.");
                if (pkgName.startsWith(comGarrefen)) {
                    pkgList.add(pkg);
                }
            }
            // null, not an empty array, is returned when no package matches.
            if ((pkgList != null) && (pkgList.size() > 0)) {
                idmPkgs = new Package[pkgList.size()];
                pkgList.toArray(idmPkgs);
            }        
        }
        return idmPkgs;
    } // getGarrefenPackages()
} //class Reflection
