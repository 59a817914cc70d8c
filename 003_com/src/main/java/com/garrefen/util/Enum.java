package com.garrefen.util;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A base class for typesafe enumerated types.  Each enumerated
 * type is defined by a class with a collection of public static
 * instances initialized to the various enumeration values.
 */
public abstract class Enum implements Comparable {

    public static final String code_id = 
        "$Id: Enum.java,v 1.10 2008/11/05 21:58:58 user2 Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Private
    //
    //////////////////////////////////////////////////////////////////////

    private static Map _classToMaxOrdinal = new HashMap();
    private static Map _classToEnums = new HashMap();
    

    private final String _name;
    private final String _displayName;
    private final int _ordinal;

    private static int allocateNextOrdinal(Class clazz, Integer requested) {
        synchronized(_classToMaxOrdinal) {
            Integer max = (Integer)_classToMaxOrdinal.get(clazz);
            Integer next;
            if ( max == null ) {
                if ( requested == null ) {
                    next = new Integer(0);
                } else {
                    next = requested;
                }
            } else {
                if ( requested == null ) {
                    next = new Integer(max.intValue() + 1);
                } else {
                    if( requested.intValue() <= max.intValue() ) {
                        throw new RuntimeException("Enums of an enumerated type must be declared in order.");
                    }
                    next = requested;
                }
            }
            _classToMaxOrdinal.put(clazz, next);
            return next.intValue();
        }
    }

    public static Enum getEnumByName(Class clazz, String name) { 
        List the_enums = getEnums(clazz);
        for ( int i = 0; i < the_enums.size(); i++ ) {
            Enum the_enum = (Enum)the_enums.get(i);
                 if ( the_enum.getName().equalsIgnoreCase(name) ) 
                    return the_enum;
        }
        return null;
    }
    
    public static List getEnums(Class clazz) {
        List enums;
        // Make sure the class has been initialized by the JVM
        // (waiting for any other thread that is initializing it)
        // so that all of its static enums have been declared.
        try {
            Class.forName(clazz.getName(), 
                          true, 
                          clazz.getClassLoader());
        } catch(ClassNotFoundException e) {
            throw new RuntimeExceptionWrapper(e);
        }
        synchronized(_classToEnums) {
            // NOTE: There is an implicit sort order going
            //       on here because the collection must be
            //       returned ordered by ordinal value and the
            //       collections are only updated when declaring
            //       the static enums, which necessarily
            //       happens in order.
            enums = (List)_classToEnums.get(clazz);
            if ( enums == null ) {
                validateEnumType(clazz);
                enums = new ArrayList();
                _classToEnums.put(clazz, enums);
            }
            return Collections.unmodifiableList(new ArrayList(enums));
        }
    }

    public static Map toMap(Class clazz) {
        Map ret = new HashMap();
        List enums = getEnums(clazz);
        Iterator iter = enums.iterator();
        while(iter.hasNext()) {
            Enum en = (Enum)iter.next();
            ret.put(en.getName(), en.getDisplayName());
        }
        return Collections.unmodifiableMap(ret);
    }
    
    private static void validateEnumType(Class clazz) {
        if( !Enum.class.isAssignableFrom(clazz) ) {
            throw new RuntimeException("Class " + clazz.getName() + " does not extend the Enum class");
        }
        int mods = clazz.getModifiers();
        if ( !Modifier.isFinal(mods)) {
            throw new RuntimeException("Enum class " + clazz.getName() + " must be final.");
        }
    }
    
    private static void addEnum(Class clazz, Enum eenum) {
        List enums;
        synchronized(_classToEnums) {
            enums = (List)_classToEnums.get(clazz);
            if ( enums == null ) {
                enums = new ArrayList();
                _classToEnums.put(clazz, enums);
            }
            // Append while holding the lock so readers
            // always see a consistent list
            enums.add(eenum);
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Protected
    //
    //////////////////////////////////////////////////////////////////////

    protected Enum(String name, String displayName, Integer ordinal) {
        _name = name;
        if ( displayName == null )
            displayName = name;
        _displayName = displayName;
        _ordinal = allocateNextOrdinal(getClass(), ordinal);
        validateEnumType(getClass());
        addEnum(getClass(), this);
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Public
    //
    //////////////////////////////////////////////////////////////////////

    public final String getName() {
        return _name;
    }

    public final String getDisplayName() {
        return _displayName;
    }

    public final int getOrdinal() {
        return _ordinal;
    }

    public String toString() {
        return getClass().getName() + ":" + _name;
    }
    
    /** Identity comparison. */
    public final boolean equals(Object o) {
        return super.equals(o);
    }
    
    /** Identity hash code. */
    public final int hashCode() {
        return super.hashCode();
    }
    
    public final int compareTo(Object o) {
        Enum enm = (Enum)o;
        if ( enm.getClass() != getClass() )
            throw new ClassCastException("Enums of different enum types are not comparable.");
        return _ordinal - enm.getOrdinal();
    }

}
