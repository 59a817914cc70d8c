package com.sun.idm.stat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Provides uniqueness of object instances having equals methods
 * that are not based on object identity,
 * where that uniqueness is not assured by the values provided
 * by client code. For example, if the client code supplies
 * the same strings having different instances as values
 * for the same map key, this class will map both of those
 * strings to one or the other of those instances.
 */

class EquivalentCache
{
    //----------------------------------
    // DATA

    /**
     * Map of values keyed by values. The values are also the keys;
     * i.e., we just keep the first one of every value we submit.
     */

    private final WeakHashMap/*<Object,WeakReference<Object>>*/ _valueMap
      = new WeakHashMap();

    //----------------------------------
    // PUBLIC METHODS

    /**
     * Record an Object and return an equivalent one. If an equivalent
     * object was previously recorded and is still reachable, that
     * one is returned; otherwise the supplied value is recorded and
     * returned.
     *
     * @param value the object to cache
     * @return either the value passed in or some previously-
     *         supplied object that is equivalent
     */

    public synchronized Object get( Object value ) {
        // The lookup uses equals() and hashCode(), so any equal instance finds the entry.
        WeakReference/*<Object>*/ existingRef = (WeakReference)_valueMap.get( value );
        Object existingValue = null;
        if ( existingRef == null // no mapping
             || (( existingValue = existingRef.get()) == null )) { // mapping exists but was cleared
            existingValue = value;
            // The value is held weakly on both sides of the map. A strong value would keep its own
            // key reachable, and the entry would never expire.
            existingRef = new WeakReference( existingValue );
            _valueMap.put( existingValue, existingRef );
        }
        return existingValue;
    }
}
