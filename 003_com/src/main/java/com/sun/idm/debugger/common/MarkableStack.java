package com.sun.idm.debugger.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of Locatables being executed, with marks: unwind removes
 * everything pushed since the last mark, so an evaluation that ends with an
 * exception does not leave its entries on the stack.
 */
public class MarkableStack
{
    public static final String code_id = "$Id: MarkableStack.java,v 1.1 2026/12/17 devuser Exp $";

    /** bottom first */
    private final List _stack = new ArrayList();

    /** stack sizes at each mark, oldest first */
    private final List _marks = new ArrayList();

    public MarkableStack() {
    }

    public synchronized void push(Locatable locatable) {
        _stack.add(locatable);
    }

    /**
     * Pops the locatable and whatever was pushed above it and not popped.
     * Entries below the last mark are never popped; a locatable that is
     * not found above it leaves the stack as it is.
     */
    public synchronized void pop(Locatable locatable) {
        int floor = getFloor();
        int index = -1;
        for (int i = _stack.size() - 1; i >= floor && index < 0; i--) {
            if (_stack.get(i) == locatable) {
                index = i;
            }
        }
        for (int i = _stack.size() - 1; i >= floor && index < 0; i--) {
            Object o = _stack.get(i);
            if (o != null && o.equals(locatable)) {
                index = i;
            }
        }
        if (index >= 0) {
            truncate(index);
        }
    }

    /**
     * Remembers the current height.
     */
    public synchronized void mark() {
        _marks.add(new Integer(_stack.size()));
    }

    /**
     * Drops everything pushed since the last mark, and that mark.
     */
    public synchronized void unwind() {
        if (!_marks.isEmpty()) {
            Integer size = (Integer) _marks.remove(_marks.size() - 1);
            truncate(size.intValue());
        }
    }

    public synchronized int getNumMarks() {
        return _marks.size();
    }

    /**
     * A copy of the stack, bottom first.
     */
    public synchronized List getStack() {
        return new ArrayList(_stack);
    }

    private int getFloor() {
        return _marks.isEmpty() ? 0 : ((Integer) _marks.get(_marks.size() - 1)).intValue();
    }

    private void truncate(int size) {
        while (_stack.size() > size) {
            _stack.remove(_stack.size() - 1);
        }
    }
}
