package com.garrefen.ui.util.html;

/**
 * Components side by side. As a table row it is a list of cells with a
 * key that identifies the row (the value a row selection posts).
 */
public class Row extends Panel
{
    String _key;

    public Row()
    {
        _horizontal = true;
    }

    public void setKey(String s) { _key = s; }
    public String getKey() { return _key; }

    /**
     * Adds a cell: a component, or a value shown as text.
     */
    public void addCell(Object o)
    {
        if (o instanceof Component)
            add((Component)o);
        else
            add(new Label(o != null ? o.toString() : ""));
    }

    /**
     * Replaces the cells.
     */
    public void setCells(java.util.List cells)
    {
        _children = new java.util.ArrayList();
        if (cells != null) {
            for (java.util.Iterator it = cells.iterator(); it.hasNext(); )
                addCell(it.next());
        }
    }
}
