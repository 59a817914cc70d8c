/*
 * Registers the debugger's XML object classes with XmlObjectFactory, each under the string in its
 * public static ELEMENT field. It then registers binary serializers for FormCycle, ViewCycle and
 * ObjectLocation with BinaryObjectFactory. init is synchronized and guarded by a flag, so the work
 * runs once per loaded class however many callers reach it.
 */
package com.sun.idm.debugger.common;

import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.XmlObjectFactory;

import java.lang.reflect.Field;

/**
 * Global initializations for the debugger's XML and binary object types.
 */

public class Bootstrap
{
    public static final String code_id =
        "$Id: Bootstrap.java,v 1.11 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Every class listed here must declare a public static String field named ELEMENT, which init
     * reads by reflection. An XML type that is not in this list is not registered here.
     */
    private static Class[] XML_OBJECT_CLASSES =
    {
        AndBreakpointPredicate.class,
        ConstantBreakpointPredicate.class,
        ExecutionStack.class,
        ExecutionStackFrame.class,
        ExecutionState.class,
        FormCycle.class,
        FormPhaseBreakpointPredicate.class,
        JavaThread.class,
        NamedSourceBreakpointPredicate.class,
        NotBreakpointPredicate.class,
        ObjectLocation.class,
        ObjectLocationBreakpointPredicate.class,
        ObjectField.class,
        ObjectSubValues.class,
        ObjectTypeAndName.class,
        OrBreakpointPredicate.class,
        VariableInfo.class,
        Variables.class,
        ValueReference.class,
        VirtualThread.class,
        ViewCycle.class,
        ViewPhaseBreakpointPredicate.class,
        WatchExpression.class,
        WatchExpressionResult.class,
    };

    private static boolean _initialized = false;

    public static synchronized void init()
    {
        if (!_initialized)
        {
            // The flag is set before any registration runs, so a later call returns at once even
            // if this one ended in an exception.
            _initialized = true;

            // Register each XML object class with the factory under the
            // value of its ELEMENT field.
            for (int i = 0; i < XML_OBJECT_CLASSES.length; i++)
            {
                Class clazz = XML_OBJECT_CLASSES[i];

                try
                {
                    Field field = clazz.getField("ELEMENT");
                    // The null receiver works because ELEMENT is read as a static field. A value
                    // that is not a String fails the cast with ClassCastException.
                    String value = (String)field.get(null);

                    XmlObjectFactory.register(value, clazz.getName());
                }
                catch ( NoSuchFieldException e )
                {
                    throw new RuntimeException(
                             clazz + " missing ELEMENT field");
                }
                catch ( Exception e )
                {
                    // Unchecked exceptions, such as that ClassCastException, pass through
                    // unchanged. Checked ones, such as IllegalAccessException, are wrapped so init
                    // needs no throws clause.
                    if ( e instanceof RuntimeException )
                    {
                        throw (RuntimeException)e;
                    }
                    else
                    {
                        throw new RuntimeExceptionWrapper(e);
                    }
                }
            }

            // Register the binary serializers.
            BinaryObjectFactory.registerSerializer(
                                       new FormCycle.BinarySerializer(), true);
            BinaryObjectFactory.registerSerializer(
                                       new ViewCycle.BinarySerializer(), true);
            BinaryObjectFactory.registerSerializer(
                                       new ObjectLocation.BinarySerializer(), true);
        }

    }

}
