/*
 * Registers the profiler's externalizable classes once: with XmlObjectFactory, each listed class
 * goes under the value of its public static ELEMENT field, followed by a custom XML handler and
 * then the binary serializers. The debugger's own bootstrap runs first. init is synchronized and
 * guarded by a flag, so repeat calls do nothing.
 */
package com.sun.idm.profiler.common;

import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.garrefen.util.XmlObjectFactory;

import java.lang.reflect.Field;

/**
    Utility bootstrapper class for performing any standard initialization for the IDMXPress Profiler.
    Currently, any classes that may be externalized must be registered with the XML object factory.
*/


public class Bootstrap {
    
    /** <code>code_id</code> */
    public static final String   code_id = "$Id: Bootstrap.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";


    /**
     * Every class here must declare a public static String field named ELEMENT, or init throws a
     * RuntimeException.
     */
    private static Class[] XML_OBJECT_CLASSES = new Class[] {
        AndFilter.class,
        AnonymousFilter.class,
        EverythingFilter.class,
        HttpServletRequestLocation.class,
        NotFilter.class,
        InstanceOfFilter.class,
        OrFilter.class,
        ProfilerExecutionState.class,
        ProfilerOptions.class,
        SimplifiedXPressFilter.class,
        Snapshot.class,
        TimingNode.class,
        JavaMethodLocationFilter.class
    };

    private static boolean _initialized = false;

    /**
        Initializes the profiler's externalizable classes.  
    */
    public static synchronized void init() {
        if (!_initialized) {
            // The flag is set before any registration, so a later call returns at once even if
            // this one threw part way through.
            _initialized = true;

            //
            // first do the debugger's bootstrap
            //
            com.sun.idm.debugger.common.Bootstrap.init();

            int n = XML_OBJECT_CLASSES.length;
            for (int i = 0; i < n; i++) {
                Class clazz = XML_OBJECT_CLASSES[i];
                try {
                    // getField finds only public fields, inherited ones included, and
                    // field.get(null) works because ELEMENT is static. Example: AndFilter maps
                    // "AndProfilingFilter" to its class name.
                    Field field = clazz.getField("ELEMENT");
                    String value = (String)field.get(null);
                    XmlObjectFactory.register(value, clazz.getName());
                }
                catch (NoSuchFieldException e) {
                    // this better never happen
                    throw new RuntimeException(clazz + " missing ELEMENT field");
                }
                catch (Exception e) {
                    // Unchecked exceptions pass through unchanged, while checked ones such as
                    // IllegalAccessException are wrapped, so init declares no checked exception.
                    if (e instanceof RuntimeException) {
                        throw (RuntimeException)e;
                    }
                    throw new RuntimeException(e);
                }
            }


            //
            // Register any custom XML serialization handler.
            //
            XmlObjectFactory.register(new JavaMethodLocation.XmlSerializationHandler());

            // Registers the binary serializers of the four classes that define their own binary
            // form.
            BinaryObjectFactory.registerSerializer(new JavaMethodLocation.BinarySerializer(), true);
            BinaryObjectFactory.registerSerializer(new TimingNode.BinarySerializer(), true);
            BinaryObjectFactory.registerSerializer(new Snapshot.BinarySerializer(), true);
            BinaryObjectFactory.registerSerializer(new HttpServletRequestLocation.BinarySerializer(), true);
        }   
    }
}
