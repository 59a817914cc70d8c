package com.garrefen.ui.web.common;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExState;
import com.garrefen.msgcat.Message;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.InlineAlert;
import com.garrefen.ui.util.html.Link;
import com.garrefen.ui.util.html.GarrefenResultFormatter;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of the ResultsPageBase class for displaying the results of
 * end-user requests.
 */

public class EndUserResultsPage extends ResultsPageBase {

    private static final String CLASS = "com.garrefen.ui.web.common.EndUserResultsPage";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public EndUserResultsPage() {
        super();


        // By default we suppress inline alerts because the alert generated 
        // below duplicates this behavior.
        setSuppressPageDecoration(true);
        setSuppressInlineAlerts(true);
        setSuppressReportPreamble(false);
        setSuppressResultTable(false);
        setSuppressReportTitles(false);
        
    }


    protected HtmlPage generate(RequestState req, GarrefenResult res) throws GarrefenException {
        
        final String METHOD = "generateResultPage";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD,"req="+req+", res="+res);
        }
        
        // Create new HtmlPage.
        HtmlPage page = new HtmlPage();
        
        // Get rid of the header.
        page.setTitle("");
        page.setSubTitle("");
        page.setVerticalPad(1);

        // Create an alert summary for messages.
        if (res != null) {
            InlineAlert ia = createTopLevelAlert(req, res);
            page.addAlert(ia);
        }
        
        // If we configured the system to display the contents of the GarreFen result
        // then attempt to create an appropriate display.
        GenericObject sysCfg = req.getLighthouseContext().getSystemConfiguration();
        if (sysCfg != null &&
            sysCfg.getBoolean("ui.web.user.resultPages.enableEndUserProcessDiagrams")) {
        
            // This display is suppressed by default.  When we display it we just use
            // the resuls from the given GarrefenResult object.
            GarrefenResultFormatter fmt = new GarrefenResultFormatter(res);
            fmt.setSuppressReports(_suppressReports);
            fmt.setSuppressPageDecoration(_suppressPageDecoration);
            fmt.setSuppressReportPreamble(_suppressReportPreamble);
            fmt.setSuppressReportTitles(_suppressReportTitles);
            fmt.setSuppressResultTable(_suppressResultTable);
            fmt.setSuppressInlineAlerts(_suppressInlineAlerts);
            fmt.setUseBullets(_useBullets);
            if (-1 != _indent)
                fmt.setIndent(_indent);
            
            page.add(fmt);
        }

        // Add a button row.
        ButtonRow buttons = new ButtonRow();
        buttons.setDivider(true);

        // Add the buttons.
        buttons.add(new Button("Ok","UI_OK_LABEL"));
        
        // Add the ButtonRow.
        page.add(buttons);

        TRACE.exit1(METHOD);
        
        return page;
    }

    /**
     * Creates the inline alert summary depending on the type of the
     * result and whether or not error messages were returned.
     * 
     * @return  Newly created inline alert.
     */
    private InlineAlert createTopLevelAlert(RequestState req, GarrefenResult res) {
        InlineAlert ia = null;
        
        if (res.hasError()) {
            List<Message> errors = res.getErrorMessages();
            List<Object> details = new ArrayList<Object>();
            if (errors != null) {
                for (Message error : errors) {
                    details.add(new Message("UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_DETAIL_END_USER",
                            error));
                }
            }
            
            ia = buildInlineAlert("error",
                    "UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_SUMMARY",
                    details);
        } else if (res.isAsynchronous()) {
            ia = buildInlineAlert("info",
                    "UI_JSP_RESULTSPAGE_RESULT_ALERT_PEND_SUMMARY",
                    res.getMessages());
        } else {
            List<Object> messages = getMessages(res);
            if (messages.size() == 0) {
                messages.add(new Message("UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_DETAIL_END_USER"));
            }
            
            ia = buildInlineAlert("success",
                    "UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_SUMMARY",
                    messages);
        }
        
        return ia;
    }
    
    private InlineAlert buildInlineAlert(String type, String headerKey, List<Object> details) {
        InlineAlert ia = new InlineAlert();
        ia.setAlertType(type);
        
        // If there's exactly one detail message, just display it.
        if (null != details) {
            if (details.size() == 1) {
                ia.setHeader(headerKey);
                ia.setValue(details.iterator().next());
            }
        
            // Otherwise, we build a list of them.
            else {
                Iterator<Object> it = details.iterator();
                while (it.hasNext()) {
                    InlineAlert.AlertItem item = new InlineAlert.AlertItem();
                    item.setHeader(headerKey);
                    item.setValue(it.next());
                    ia.add(item);
                }
            }
        }
        
        return ia;
    }
    
    private List<Object> getMessages(GarrefenResult res) {
        List<Object> messages = new ArrayList<Object>();
        if (null != res) {
            for (ResultItem item : res.getResults()) {
                if ("message".equals(item.getType())) {
                    messages.add(item.getValue());
                }
            }
        }
        return messages;
    }
    
    private Link getLink(GarrefenResult res) {
        Link link = null;
        
        if (null != res) {
            for (ResultItem item : res.getResults()) {
                Object v = item.getValue();
                if (v instanceof FieldDisplay) {
                    FieldDisplay fd = (FieldDisplay)v;
                    if ("Link".equals(fd.getClassName())) {
                        try {
                            return (Link)fd.createNew((ExState)null);
                        } catch (Exception e) {
                            TRACE.caught(1L, "getLink", e);
                        }
                    }
                }
            }
        }
        
        return link;
    }
    
}
