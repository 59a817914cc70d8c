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

    public void addCell(Component c)
    {
        add(c);
    }

    public void addCell(String s)
    {
        add(new Label(s));
    }
}
