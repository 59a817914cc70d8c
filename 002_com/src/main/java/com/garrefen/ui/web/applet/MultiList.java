/*
 * Extends the AWT List with pass-through overrides for event handling and selection. The
 * constructors that take fewer arguments default to zero rows and single selection.
 */
package com.garrefen.ui.web.applet;

import java.awt.AWTEvent;
import java.awt.List;

public class MultiList extends List {
    public static final String code_id = "$Id: MultiList.java,v 1.2 2008/11/05 21:55:46 builder Exp $";

    public MultiList() {
        this(0, false);
    }

    public MultiList(int rows) {
        this(rows, false);
    }

    public MultiList(int rows, boolean multipleMode) {
        super(rows, multipleMode);
    }
    public void processEvent(AWTEvent event) {
        super.processEvent(event);
    }

    /**
     * Returns the selected item strings typed as Object[]; when nothing is selected, the array is
     * empty.
     */
    public Object[] getSelectedObjects() {
        return (Object [])getSelectedItems();
    }
    public void select(int i) {
        super.select(i);
    }
    boolean _inhibitPaint = false;

    public boolean inhibitPainting(boolean inhibit) {
        return false;
    }
}
