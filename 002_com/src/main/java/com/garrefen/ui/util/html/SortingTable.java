/*
 * Renders a table of Row objects whose headings link to a sort URL, and sorts those rows in place
 * by one column. The page sets the columns, rows and sort state, calls sort() to reorder _rows,
 * then calls toHTML to write the headings, optional check boxes and link cells. toHTML does not
 * call sort(), so the rows appear in whatever order _rows holds at that moment. Each heading link
 * carries its column index and the order a click should produce, and StatefulSortingTable reads
 * both arguments back from the request.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A table whose column headings sort it. Heading links go to the sort
 * URL with the "sortColumn" and "sortOrder" arguments. Rows may link
 * their cells to a URL carrying the row key, and may carry a check box
 * that posts the key under the table's name.
 */
public class SortingTable extends Component
{
    public static final String PARAM_SORT_COLUMN = "sortColumn";
    public static final String PARAM_SORT_ORDER = "sortOrder";
    public static final String ASCENDING = "ascending";
    public static final String DESCENDING = "descending";

    /**
     * A table row: its cells and the key identifying it.
     */
    public static class Row extends com.garrefen.ui.util.html.Row
    {
        public Row()
        {
        }
    }

    /**
     * Heading entries. They are localized and escaped when rendered.
     */
    List _columns = new ArrayList();
    /**
     * Holds Row objects. getRows returns this live list, not a copy.
     */
    List _rows = new ArrayList();
    String _emptyMessage;
    String _linkURL;
    String _linkParameter = "id";
    /**
     * Defaults to 0, the first cell.
     */
    int _linkColumn;
    boolean _linkEnable;
    boolean _selectEnable;
    boolean _sortEnable = true;
    String _sortURL;
    String _sortURLParams;
    /**
     * -1 means unsorted: sort() returns at once and no heading gets an arrow.
     */
    int _sortColumn = -1;
    boolean _descending;

    public SortingTable()
    {
    }

    public void addColumn(String s) { _columns.add(s); }

    /**
     * Copies the list, so later additions to or removals from the caller's list do not change the
     * columns.
     */
    public void setColumns(List l) { _columns = (l != null) ? new ArrayList(l) : new ArrayList(); }

    /**
     * Columns given as one comma separated string.
     */
    public void setColumns(String s)
    {
        _columns = new ArrayList();
        if (s != null) {
            // "Name, Size" gives the headings "Name" and "Size" after trimming. An empty string
            // still gives one blank heading, because split returns a single empty element.
            String[] cols = s.split(",");
            for (int i = 0; i < cols.length; i++)
                _columns.add(cols[i].trim());
        }
    }

    /**
     * Null rows are skipped, so the cast in toHTML never meets null.
     */
    public void addRow(com.garrefen.ui.util.html.Row r) { if (r != null) _rows.add(r); }
    public void add(com.garrefen.ui.util.html.Row r) { addRow(r); }
    public void setRows(List l) { _rows = (l != null) ? new ArrayList(l) : new ArrayList(); }
    public List getRows() { return _rows; }

    public void setEmptyMessage(String s) { _emptyMessage = s; }
    public void setLinkURL(String s) { _linkURL = s; }
    public void setLinkParameter(String s) { _linkParameter = s; }
    public void setLinkColumn(int i) { _linkColumn = i; }
    public void setLinkEnable(boolean b) { _linkEnable = b; }
    public void setSelectEnable(boolean b) { _selectEnable = b; }
    public void setSortEnable(boolean b) { _sortEnable = b; }
    public void setSortURL(String s) { _sortURL = s; }
    public String getSortURL() { return _sortURL; }

    /**
     * Extra arguments (name=value&amp;...) put on the heading links.
     */
    public void setSortURLParams(String s) { _sortURLParams = s; }
    public void setSortColumn(int i) { _sortColumn = i; }
    public int getSortColumn() { return _sortColumn; }

    public void setSortOrder(String s)
    {
        // Only "descending" or "desc", in any case, sets descending. Null and any other value mean
        // ascending.
        _descending = DESCENDING.equalsIgnoreCase(s) || "desc".equalsIgnoreCase(s);
    }

    /**
     * Sorts the rows by the sort column: by the cells' primary keys when
     * labels carry them, else by their text.
     */
    public void sort()
    {
        // With no column chosen, the rows keep the order they were added in.
        if (_sortColumn < 0)
            return;
        final int col = _sortColumn;
        Collections.sort(_rows, new Comparator() {
            public int compare(Object a, Object b) {
                Object ca = cellAt(a, col), cb = cellAt(b, col);
                int c;
                // Keys are compared as numbers when both cells are Labels and at least one key is
                // non-zero. Keys 9 and 10 then sort 9 first, whereas a text comparison would put
                // "10" before "9".
                if (ca instanceof Label && cb instanceof Label &&
                    (((Label)ca).getPrimaryKey() != 0 || ((Label)cb).getPrimaryKey() != 0)) {
                    long ka = ((Label)ca).getPrimaryKey(), kb = ((Label)cb).getPrimaryKey();
                    // A three-way comparison, unlike subtraction, cannot overflow for keys that
                    // are far apart.
                    c = (ka < kb) ? -1 : ((ka == kb) ? 0 : 1);
                }
                else
                    c = String.CASE_INSENSITIVE_ORDER.compare(text(ca), text(cb));
                // Negating the result flips the order for descending. Collections.sort is stable,
                // so rows that compare equal keep their added order in both directions.
                return _descending ? -c : c;
            }
        });
    }

    static Object cellAt(Object row, int col)
    {
        List cells = ((com.garrefen.ui.util.html.Row)row).getChildren();
        // A row with fewer cells yields null, which text() turns into "", so such rows sort first
        // when ascending.
        return (col < cells.size()) ? cells.get(col) : null;
    }

    static String text(Object cell)
    {
        // Components compare by getValue, and other objects by toString.
        Object v = (cell instanceof Component) ? ((Component)cell).getValue() : cell;
        return (v != null) ? v.toString() : "";
    }

    String sortLink(int col)
    {
        HtmlBuffer b = new HtmlBuffer();
        b.addUrl(_sortURL != null ? _sortURL : "");
        b.addUrlArgument(PARAM_SORT_COLUMN, Integer.toString(col));
        // A click on the current column while it is ascending asks for descending. Any other
        // column, or the current column already descending, asks for ascending. With column 2
        // ascending, heading 2 links with sortOrder=descending and heading 0 links with ascending.
        boolean desc = (col == _sortColumn) && !_descending;
        b.addUrlArgument(PARAM_SORT_ORDER, desc ? DESCENDING : ASCENDING);
        // Extra arguments go after the sort arguments.
        if (_sortURLParams != null)
            b.addUrlArguments(_sortURLParams);
        return b.toString();
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<table class='sortingtable' border='1' cellpadding='3'");
        attr(r, "id", _name);
        r.append(">\n");
        r.iappend("<tr>");
        // An empty heading keeps the columns lined up over the check box cells.
        if (_selectEnable)
            r.append("<th></th>");
        for (int i = 0; i < _columns.size(); i++) {
            r.append("<th>");
            String heading = escape(r.getLocalizedString(_columns.get(i)));
            if (_sortEnable) {
                r.append("<a");
                attr(r, "href", sortLink(i));
                r.append(">");
                r.append(heading);
                r.append("</a>");
                // A down triangle marks a descending sort and an up triangle an ascending one.
                if (i == _sortColumn)
                    r.append(_descending ? " &#9660;" : " &#9650;");
            }
            else
                r.append(heading);
            r.append("</th>");
        }
        r.append("</tr>\n");

        // The message appears only when there are no rows and a message is set. The colspan counts
        // the check box column, so three columns with selection give colspan='4'.
        if (_rows.size() == 0 && _emptyMessage != null) {
            r.iappend("<tr><td colspan='" + (_columns.size() + (_selectEnable ? 1 : 0)) + "'>");
            r.append(escape(r.getLocalizedString(_emptyMessage)));
            r.append("</td></tr>\n");
        }
        for (Iterator it = _rows.iterator(); it.hasNext(); ) {
            com.garrefen.ui.util.html.Row row = (com.garrefen.ui.util.html.Row)it.next();
            r.iappend("<tr>");
            if (_selectEnable) {
                r.append("<td><input type='checkbox'");
                // Every check box is named "select" plus the table name, so the post carries the
                // keys of the checked rows under that one name.
                attr(r, "name", "select" + (_name != null ? _name : ""));
                attr(r, "value", row.getKey());
                r.append("></td>");
            }
            List cells = row.getChildren();
            for (int i = 0; i < cells.size(); i++) {
                r.append("<td>");
                // A cell is linked only when links are enabled, a URL is set, it is the link
                // column and the row has a key. Rows without a key show plain cells.
                boolean link = _linkEnable && _linkURL != null && i == _linkColumn && row.getKey() != null;
                if (link) {
                    HtmlBuffer b = new HtmlBuffer();
                    b.addUrl(_linkURL);
                    b.addUrlArgument(_linkParameter, row.getKey());
                    r.append("<a");
                    attr(r, "href", b.toString());
                    r.append(">");
                }
                SimpleTable.cell(r, cells.get(i));
                if (link)
                    r.append("</a>");
                r.append("</td>");
            }
            r.append("</tr>\n");
        }
        r.iappend("</table>\n");
    }
}
