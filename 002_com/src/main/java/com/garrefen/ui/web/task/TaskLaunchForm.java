package com.garrefen.ui.web.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * Wizard form that launches the task named by the "id" parameter through a ProcessViewer view.
 * When that view has no form to show, every request counts as the Save command, so the task starts
 * without a form.
 */
public class TaskLaunchForm extends WizardForm {

    // Construction, Initialization
    
    //
    // Methods.
    //

    // Stores the work item URL directly instead of going through the base class.
    @Override
    public void setWorkItemURL(String workItemURL) {

        _workItemURL = workItemURL;
    }

    /*
     * Builds the view source for the ProcessViewer of the task
     * named by the "id" request parameter.
     */
    public ViewSource createViewSource() throws GarrefenException {
        
        RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);
        
        String id = req.getParameter("id");
        if (id == null) {
            Message msg = new Message("TASK_LAUNCH_ERROR_NO_NAME", null);
            throw new GarrefenException(msg.getMessage(req.getLocale()));
        }            
        // The id is XML-escaped before it becomes the "process" option, so characters such as < or
        // & reach the view as entities.
        id = XmlUtil.escape(id);
        
        vs.setViewId("ProcessViewer");
        vs.setOption("process", id);
        vs.setSessionAttribute("ProcessViewer");
        
        // Pass any op_ session attributes along as view options.
        captureSessionOptions(vs);
        
        return vs;
    }
    
    //
    // loads up all op_ attributes and moves them to the options
    // on the view source ...
    //
    private void captureSessionOptions(ViewSource vs) {
        final String METHOD = "captureOptions";
        if (TRACE.level2(METHOD)) {
            TRACE.entry(0L, METHOD);
        }
        
        final HttpSession session = getRequestState().getHttpSession();
        if (null != session) {
            // Matching names are collected first and removed only after the enumeration ends, so
            // the session is never changed while its attribute names are being enumerated.
            final ArrayList optionNames = new ArrayList();
            for (final Enumeration names = session.getAttributeNames(); names.hasMoreElements(); ) {
                final String name = (String) names.nextElement();
                if (name.startsWith("op_")) {
                    final String opname = name.substring("op_".length());
                    // The prefix is stripped, so "op_foo" becomes option "foo". Each op_ attribute
                    // is passed once and then dropped from the session.
                    vs.setOption(opname, session.getAttribute(name));
                    optionNames.add(name);
                }
            }
            for (final Iterator it = optionNames.iterator(); it.hasNext(); ) {
                session.removeAttribute((String) it.next());
            }
        }
        
        if (TRACE.level2(METHOD)) {
            TRACE.exit2(METHOD);
        }
    }
    
    /*
     * Form property that marks a launch form as invisible.
     */
    public static final String PROP_INVISIBLE_FORM = "invisible";

    // Set when there is no launch form to show, so the task is launched directly.
    boolean _noLaunchForm;

    
    @Override
    public String preProcess() throws GarrefenException {
        String cmd = getCommand();
        // The form is examined only when no command is posted. Otherwise _noLaunchForm keeps
        // whatever value it already had.
        if (cmd == null) {
            try {
                ViewSource vs = getViewSource();   
                
                // The view is built before its form is read. A failure in either ends in the catch
                // below.
                vs.getView();   
                
                // A missing, empty or invisible form means there is no launch form.
                Form form = vs.getForm();
                
                if( (form == null) || 
                    (form.getItems() == null) || 
                    (form.getItems().size() == 0) || 
                    (form.getProperty(PROP_INVISIBLE_FORM) != null) ) {
                    _noLaunchForm = true;
                } else {
                    _noLaunchForm = false;
                }
            } catch (GarrefenException e) {
                addError(e.getLocalizedMessage());
                // On failure the error is recorded and, if a cancel URL exists, the user is sent
                // there.
                if( getCancelURL() != null ) {
                    setNextURL(getCancelURL());
                }
            }
        }
        return null;
    }
    
    /**
     * Compares the given command with the current one.  Without a launch
     * form the current command is treated as Save.
     */
    @Override
    public boolean isCommand(String cmd) {
        // With _noLaunchForm set, isCommand("Save") is true whatever was posted and
        // isCommand(null) is false.
        String command = (_noLaunchForm ? "Save" : getCommand());
        
        // Null-safe equality: two nulls match, and null never matches a non-null command.
        return ((command != null && command.equals(cmd)) || (command == null && cmd == null));
    }

    //
    // Called after the generated task has completed.  This method returns
    // the continuation page.
    //
    @Override
    public String getResultURL(GarrefenResult result) throws GarrefenException {
        String nextURL = null ;
        ResultItem item = null ;
        String taskId = null ;
        Object extendedResults = null ;

        //
        // Without a task id there is no continuation page.
        //
        item = result.getResultByName("taskId");
        if(item != null) {
            taskId = item.getString();
        }
        
        item = result.getResultByName("extendedResults");
        if (item != null) {
            extendedResults = item.getValue();
        }
        
        // With both a taskId and extendedResults, the id is appended to the next URL. For example,
        // "results.jsp" becomes "results.jsp?id=abc" and "results.jsp?x=1" becomes
        // "results.jsp&id=abc". With only a taskId the plain next URL is returned, and without a
        // taskId the result is null.
        if( (taskId != null) && (extendedResults != null) ) {
            nextURL = getNextURL();
            if( nextURL != null ) {
                String id = URLUTF8Encoder.encode(taskId);
                if( nextURL.indexOf("?") < 0 ) {
                    nextURL += "?id=" + id;
                } else {
                    nextURL += "&id=" + id;
                }
            }
        } else if (taskId != null) {
            nextURL = getNextURL();
        }
        
        return nextURL;
    }

    public void addButtons(HtmlPage page) throws GarrefenException {
        ButtonRow buttons = new ButtonRow();
        // The "Save" button posts the command that isCommand treats as launching the task.
        buttons.add(new Button("Save", "UI_TASKS_JAVA_LAUNCH"));
        buttons.add(new Button("Cancel", "UI_TASKS_JAVA_CANCEL"));
        page.add(buttons);
    }
    //
    // Class members.
    //
    private static String CLASS = "com.garrefen.ui.web.task.TaskLaunchForm";
    private static final Trace TRACE =
        TraceManager.getTrace( TaskLaunchForm.CLASS );
    static final public String code_id =
        "$Id: TaskLaunchForm.java,v 1.7 2008/11/05 21:57:52 devuser1 Exp $";
}
