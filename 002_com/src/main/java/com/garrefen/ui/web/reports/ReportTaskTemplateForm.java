/*
 * Edits a report task template and runs reports from it. createViewSource maps request parameters
 * into options on a ReportViewSource. With an id it views "ReportTaskTemplate:<id>" and goes
 * read-only when the subject lacks ReportTask MODIFY rights or the form came from a run. Without
 * an id it views "ReportTaskTemplate" and passes the taskdef name. The "runNow" command becomes a
 * Save plus a runNow option, which checkinView copies into the view as a boolean. _noModify is set
 * in createViewSource and read in addButtons, so createViewSource must run first for the Save
 * button to reflect the subject's rights.
 */
package com.garrefen.ui.web.reports;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Right;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * This form is used to edit report task templates and to execute reports.
 */
public class ReportTaskTemplateForm extends GenericEditForm {

    public static final String code_id = "$Id: ReportTaskTemplateForm.java,v 1.7.8.1 2009/11/10 22:54:43 devuser3 Exp $";

    public static final String OP_PARM_TASKTEMP = "templatName";

    public static final String OP_PARM_TASKDEF = "taskdef";

    public static final String CMD_RUN = "runNow";

    /**
     * True when the subject lacks MODIFY on any ReportTask type or the rights check failed. It is
     * set only when an id is given, and otherwise stays false.
     */
    private boolean _noModify = false;

    /**
     * Creates a ViewSource and returns it.
     */
    public ViewSource createViewSource() {
        RequestState req = getRequestState();
        GenericViewSource vs = new ReportViewSource(req);
        
        /*
         * The report template ID is passed in the request. A new report is
         * created when the taskdef is passed in the request.
         */
        String id = req.getParameter("id");
        String command = req.getParameter("command");
        
        boolean fromRun = false;
        
        // fromRun and reportType are read only when the request carries no command.
        if(command == null) {
            RequestState state = getRequestState();
            String fromRunStr = state.getRequest().getParameter("fromRun");
            vs.setOption("fromRun", fromRunStr);
            fromRun = Util.getBoolean(fromRunStr);
            String reportType = state.getRequest().getParameter("reportType");
            vs.setOption("reportType", reportType);
        }

        // runNow is handled as a Save so the normal check-in path runs, with the runNow option
        // recorded for checkinView. In this case the "command" option is not set.
        if (CMD_RUN.equals(command)) {
            setCommand("Save");
            vs.setOption(CMD_RUN, "true");
        } else {
            vs.setOption("command", command);
        }

        if (id != null && id.length() > 0) {
            String vid = "ReportTaskTemplate:" + id;
            vs.setViewId(vid);
            
            LighthouseContext ctx = getRequestState().getLighthouseContext();
            try {
                // Any failure of the rights check is treated as lacking the right, which makes the
                // view read-only.
                _noModify = !ctx.subjectHasRightToAnyAuthTypeSubType("ReportTask", Right.MODIFY);
            } catch (GarrefenException e) {
                _noModify = true;  
            }
            vs.setReadOnly(_noModify || fromRun);

        } else {
            vs.setViewId("ReportTaskTemplate");
            // Without an id, a taskdef name is passed on instead; it may be null if the parameter
            // is absent.
            String defName = req.getParameter(OP_PARM_TASKDEF);
                vs.setOption(OP_PARM_TASKDEF, defName);
        }

        vs.setSessionAttribute("ReportTaskTemplate");
        return vs;
    }

    /**
     * @see com.garrefen.ui.util.GenericEditForm#addButtons(HtmlPage)
     */
    public void addButtons(HtmlPage page) throws GarrefenException {

        ButtonRow buttons = new ButtonRow();
        
        GenericObject view = getView();
        String reportType = view.getString("reportType");
        
        /*
         * the Run button is not displayed for type html since the report is ran 
         * when the form is opened
         */
        if(!"html".equals(reportType)) {
            Html html = new Html();
            html.setHtml(
            "<script type='text/javascript'>\n" +
            "        function killFormSubmitted() {\n" +
            "           formSubmitted = null;\n" +
            "           return true;\n" +
            "        }\n" +
            "</script>"
            );
        
            page.add(html);
            
            Button downloadButton = new Button(CMD_RUN,
                "UI_REPTS_JAVA_DOWNLOAD");
            
            buttons.add(downloadButton);
            
            Button cancelButton =
                new Button("Cancel", "UI_REPTS_JAVA_RETURN");
            cancelButton.setSubmitPreCondition("killFormSubmitted()");
            
            buttons.add(cancelButton);
        } else {
            buttons.add(new Button(CMD_RUN, "UI_REPTS_JAVA_RUN"));
        }
        
        // Save is offered only when the subject may modify and the view's "fromRun" value is not
        // true. For html the button order is Run, Save, Cancel; otherwise it is Download, Return,
        // Save.
        if(!_noModify && !Util.getBoolean(view.get("fromRun"))) {
            buttons.add(new Button("Save", "_FM_BUTTON_SAVE"));
        }

        if("html".equals(reportType)) {
            buttons.add(new Button("Cancel", "_FM_BUTTON_CANCEL"));
        }

        page.add(buttons);
    }

    /**
     * Generic view source that processes the run report command.
     */
    private class ReportViewSource extends GenericViewSource {
        public ReportViewSource(RequestState state) {
            super(state);
        }

        /**
         * Returns null without checking anything in when there is no view.
         */
        public GarrefenResult checkinView() throws GarrefenException {
            GarrefenResult result = null;

            Map options = getOptions();

            if (_view != null) {
                if (options != null) {
                    // The runNow flag is put into the view before check-in so the checked-in view
                    // carries it. It is skipped when there are no options.
                    _view.put(CMD_RUN, Util.getBoolean(options.get(CMD_RUN)));
                }

                LighthouseContext l = getRequestState().getLighthouseContext();
                result = l.checkinView(_view, options);
                
                // A result named "Continue" clears _form.
                if (result.getResultByName("Continue") != null) {
                    _form = null;
                }
            }

            return result;
        }
    }
}
