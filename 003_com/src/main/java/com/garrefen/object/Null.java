package com.garrefen.object;

/**
 * The Null class provides placeholder values that stand for an attribute
 * which is present but has no value.
 */

public class Null {
    public static final String code_id = "$Id: Null.java,v 1.3 2009/03/06 20:02:12 kd229373 Exp $";

    // Can't tell whether they are soft or hard nulls using an instanceof comparison
    public static final Null NULL = new Null();

    /**
     * The two constants are separate instances, so tell them apart with ==.
     */
    public static final Null SOFTNULL = new Null();

}
