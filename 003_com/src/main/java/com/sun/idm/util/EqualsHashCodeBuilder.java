package com.sun.idm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the values that make up an object's identity, so equals and
 * hashCode can be written by comparing two builders. Arrays are compared
 * element by element.
 */
public class EqualsHashCodeBuilder {

    public static final String code_id = "$Id: EqualsHashCodeBuilder.java,v 1.1 2026/12/17 devuser Exp $";

    private final List _values = new ArrayList();

    public EqualsHashCodeBuilder() {
    }

    public void append(Object value) {
        _values.add(value);
    }

    public void append(boolean value) {
        _values.add(Boolean.valueOf(value));
    }

    public void append(int value) {
        _values.add(Integer.valueOf(value));
    }

    public void append(float value) {
        _values.add(Float.valueOf(value));
    }

    /**
     * True when the other builder collected equal values in the same order.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EqualsHashCodeBuilder)) {
            return false;
        }
        return Arrays.deepEquals(_values.toArray(), ((EqualsHashCodeBuilder) other)._values.toArray());
    }

    public int hashCode() {
        return Arrays.deepHashCode(_values.toArray());
    }
}
