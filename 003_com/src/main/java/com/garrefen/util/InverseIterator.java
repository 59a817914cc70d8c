/*
 * Walks a list from last element to first by parking a ListIterator past the end and answering
 * next() with previous().
 */
package com.garrefen.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** Iterate backwards through a list. */
public class InverseIterator implements Iterator {
    
    public static final String code_id = "$Id: InverseIterator.java,v 1.4 2008/11/05 21:58:58 devuser Exp $"; 
    
    private final ListIterator _iter;

    public InverseIterator(final List list) {
        // Empty lists use index 0, since size()-1 would be -1; the loop then moves the cursor to
        // size(), e.g. 3 for three elements.
        _iter = list.listIterator((list.isEmpty()) ? 0 : list.size() - 1);
        while (_iter.hasNext())
            _iter.next();
    }

    public boolean hasNext() {
        return _iter.hasPrevious();
    }

    public Object next() {
        return _iter.previous();
    }
    
    public void remove(){
        _iter.remove();
    }
}
