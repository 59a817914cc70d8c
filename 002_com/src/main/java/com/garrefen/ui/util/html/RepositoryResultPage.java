/*
 * Lists a repository result a page of rows at a time. process runs the base processing, loads the
 * result and reads the requested page number; generate then builds an HtmlPage with the table
 * formatter, a page selector when there is more than one page, and a button row. The formatter is
 * an inner class that reads the enclosing page's result and page number when it renders, so
 * process must run before the page is rendered.
 */
package com.garrefen.ui.util.html;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

/**
 * A page listing a RepositoryResult a page of rows at a time. Subclasses
 * supply the result (getDefaultResult) and may change the formatter.
 * The listed columns are the name and the result's order-by attributes.
 */
public abstract class RepositoryResultPage extends PageProcessor
{
    /**
     * Request parameter holding the 1-based page number shown.
     */
    public static final String PARAM_PAGE = "resultPage";

    public static final int DEFAULT_ROWS_PER_PAGE = 10;

    RepositoryResult _result;
    int _rowsPerPage = DEFAULT_ROWS_PER_PAGE;
    int _page = 1;

    protected abstract RepositoryResult getDefaultResult(RequestState state)
        throws GarrefenException;

    public int getRowsPerPage()
    {
        return _rowsPerPage;
    }

    public AttributeCondition[] getAttrConds()
    {
        return (_result != null) ? _result.getAttributeConditions() : null;
    }

    public Attribute[] getOrderBy()
    {
        return (_result != null) ? _result.getOrderBy() : null;
    }

    /**
     * The message shown in place of rows when the result is empty.
     */
    protected String getEmptyResultMessage()
    {
        return null;
    }

    public String process(RequestState state) throws GarrefenException
    {
        String next = super.process(state);
        _result = getDefaultResult(state);
        String p = state.getParameter(PARAM_PAGE);
        try {
            // A missing or non-numeric parameter gives page 1, and values below 1 are raised to 1;
            // a page past the end is clamped later, once the page count is known.
            _page = (p != null) ? Math.max(1, Integer.parseInt(p)) : 1;
        }
        catch (NumberFormatException e) {
            _page = 1;
        }
        return next;
    }

    protected RepositoryResultFormatter getFormatter()
    {
        return new TableFormatter();
    }

    public HtmlPage generate() throws GarrefenException
    {
        HtmlPage page = new HtmlPage();
        transferPageState(page);
        // The formatter is added to the page as a component, so any override of getFormatter must
        // return a Component.
        Component table = (Component)getFormatter();
        page.add(table);
        int rows = (_result != null) ? _result.getRowCount() : 0;
        // Rounds up: 25 rows at 10 per page give (25 + 9) / 10 = 3 pages.
        int pages = (rows + _rowsPerPage - 1) / _rowsPerPage;
        if (pages > 1)
            page.add(new PageSelect(PARAM_PAGE, Math.min(_page, pages), pages));
        page.add(new ButtonRow());
        return page;
    }

    /**
     * The default formatter: a table of the rows of the current page.
     */
    class TableFormatter extends Component implements RepositoryResultFormatter
    {
        ColumnValuator _valuator;

        public void setColumnValuator(ColumnValuator v)
        {
            _valuator = v;
        }

        public boolean isTitled()
        {
            return false;
        }

        public void toHTML(Renderer r) throws GarrefenException
        {
            Attribute[] cols = getOrderBy();
            if (cols == null)
                cols = new Attribute[0];
            SimpleTable t = new SimpleTable();
            t.setBorder(1);
            t.addColumn(Attribute.NAME.getName());
            for (int i = 0; i < cols.length; i++)
                t.addColumn(cols[i].getName());
            int count = (_result != null) ? _result.getRowCount() : 0;
            // Clamps the page to the page count and to at least 1, then turns it into a zero-based
            // row index: page 5 of 3 pages gives (3 - 1) * 10 = 20, so rows 20 to 24 of 25 are
            // shown. With no rows the page count is 0 and the start is 0.
            int first = (Math.max(1, Math.min(_page, (count + _rowsPerPage - 1) / _rowsPerPage)) - 1) * _rowsPerPage;
            for (int i = first; i < count && i < first + _rowsPerPage; i++) {
                RepositoryResult.Row row = _result.get(i);
                java.util.List cells = new java.util.ArrayList();
                cells.add(new Label(row.getDisplayableName()));
                for (int c = 0; c < cols.length; c++) {
                    // A non-null answer from the valuator fills the cell; null falls back to the
                    // row's attribute value.
                    String v = (_valuator != null) ?
                        _valuator.getColumnValue(row, cols[c].getName(), getRequestState()) : null;
                    if (v == null)
                        v = row.getAttribute(cols[c]);
                    cells.add(new Label(v));
                }
                t.addRow(cells);
            }
            // The empty message replaces the table only when there are no rows and a message is
            // given; otherwise the table is written with only its headers.
            if (count == 0 && getEmptyResultMessage() != null) {
                r.iappend("<p>" + escape(getEmptyResultMessage()) + "</p>\n");
                return;
            }
            t.render(r);
        }
    }
}
