package com.garrefen.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that grows on demand. Reading past the end gives null instead
 * of an exception, and setting past the end pads the list with nulls.
 * Scopes keep their variable bindings in one, indexed by ordinal.
 */
public class DynamicList extends ArrayList {

    public DynamicList() {
    }

    /**
     * Returns the element at the index, or null past the end or for a
     * negative index.
     */
    public Object get(int index) {
        Object o = null;
        if ((index >= 0) && (index < size())) {
            o = super.get(index);
        }
        return o;
    }

    /**
     * Sets the element at the index, first padding the list with nulls
     * up to it. Returns the element that was there, or null.
     */
    public Object set(int index, Object value) {
        Object old = null;
        if (index < size()) {
            old = super.set(index, value);
        }
        else {
            while (size() < index) {
                add(null);
            }
            add(value);
        }
        return old;
    }

    /**
     * Sets an element of any list, padding it with nulls up to the index.
     */
    public static void setAndExtend(List list, int index, Object value) {
        if (list instanceof DynamicList) {
            list.set(index, value);
        }
        else if (list != null) {
            if (index < list.size()) {
                list.set(index, value);
            }
            else {
                while (list.size() < index) {
                    list.add(null);
                }
                list.add(value);
            }
        }
    }
}
