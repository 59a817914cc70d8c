package com.garrefen.ui.web.common;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

/**
 * A page showing the result a previous page left in the "GarrefenResult"
 * attribute (as XML). Pressing Ok goes on to the next URL. Subclasses
 * build the page from the result; the flags say which parts of it to
 * leave out.
 */
public abstract class ResultsPageBase extends PageProcessor
{
    public static final String ATT_RESULT = "GarrefenResult";

    protected boolean _suppressInlineAlerts;
    protected boolean _suppressPageDecoration;
    protected boolean _suppressReportPreamble;
    protected boolean _suppressReportTitles;
    protected boolean _suppressReports;
    protected boolean _suppressResultTable;
    protected boolean _useBullets;

    /**
     * Indentation of the result; -1 leaves the formatter's own.
     */
    protected int _indent = -1;

    public ResultsPageBase()
    {
    }

    public void setSuppressInlineAlerts(boolean b) { _suppressInlineAlerts = b; }
    public void setSuppressPageDecoration(boolean b) { _suppressPageDecoration = b; }
    public void setSuppressReportPreamble(boolean b) { _suppressReportPreamble = b; }
    public void setSuppressReportTitles(boolean b) { _suppressReportTitles = b; }
    public void setSuppressResultTable(boolean b) { _suppressResultTable = b; }

    protected abstract HtmlPage generate(RequestState req, GarrefenResult res)
        throws GarrefenException;

    public String process(RequestState state) throws GarrefenException
    {
        super.process(state);
        if (_command != null) {
            state.removeAttribute(ATT_RESULT);
            return getNextURL();
        }
        return null;
    }

    public HtmlPage generate() throws GarrefenException
    {
        RequestState state = getRequestState();
        String xml = state.getAttribute(ATT_RESULT);
        GarrefenResult res = (xml != null && xml.length() > 0) ? new GarrefenResult(xml) : null;
        HtmlPage page = generate(state, res);
        transferPageState(page);
        return page;
    }
}
