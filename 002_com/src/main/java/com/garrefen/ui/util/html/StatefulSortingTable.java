package com.garrefen.ui.util.html;

import com.garrefen.ui.util.RequestState;

import javax.servlet.http.HttpSession;

/**
 * A sorting table that remembers its sort column and order in the HTTP
 * session, under its name, so a page shows it sorted the same way on the
 * next visit. A posted sort choice replaces the remembered one.
 */
public class StatefulSortingTable extends SortingTable
{
    boolean _alwaysSort;

    public StatefulSortingTable()
    {
    }

    /**
     * Sorts even when no column was chosen, by the default column.
     */
    public void setAlwaysSort(boolean b) { _alwaysSort = b; }

    String key(String what)
    {
        return "sortingTable." + (_name != null ? _name : "") + "." + what;
    }

    /**
     * Takes the posted sort column, else the remembered one, else the given default.
     */
    public void setDefaultSortCol(int col, RequestState state)
    {
        String posted = state.getParameter(PARAM_SORT_COLUMN);
        HttpSession s = state.getHttpSession();
        Object remembered = (s != null) ? s.getAttribute(key(PARAM_SORT_COLUMN)) : null;
        int chosen = col;
        try {
            if (posted != null)
                chosen = Integer.parseInt(posted);
            else if (remembered != null)
                chosen = Integer.parseInt(remembered.toString());
        }
        catch (NumberFormatException e) {
            chosen = col;
        }
        if (posted != null || remembered != null || _alwaysSort)
            setSortColumn(chosen);
        if (s != null && posted != null)
            s.setAttribute(key(PARAM_SORT_COLUMN), Integer.toString(chosen));
    }

    /**
     * The default order of a column when it becomes the sort column.
     */
    public void setDefaultSortOrder(int col, String order, RequestState state)
    {
        if (col == getSortColumn() && state.getParameter(PARAM_SORT_ORDER) == null) {
            HttpSession s = state.getHttpSession();
            Object remembered = (s != null) ? s.getAttribute(key(PARAM_SORT_ORDER)) : null;
            if (remembered == null)
                setSortOrder(order);
        }
    }

    /**
     * Takes the posted order, else the remembered one, else the given one.
     */
    public void setSortOrder(String order, RequestState state)
    {
        String posted = state.getParameter(PARAM_SORT_ORDER);
        HttpSession s = state.getHttpSession();
        Object remembered = (s != null) ? s.getAttribute(key(PARAM_SORT_ORDER)) : null;
        if (posted != null) {
            setSortOrder(posted);
            if (s != null)
                s.setAttribute(key(PARAM_SORT_ORDER), posted);
        }
        else if (remembered != null)
            setSortOrder(remembered.toString());
        else
            setSortOrder(order);
    }
}
