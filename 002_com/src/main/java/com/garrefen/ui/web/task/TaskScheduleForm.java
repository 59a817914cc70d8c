/*
 * Sets up the TaskSchedule view for editing from request parameters. With an id the view id names
 * that schedule; without one, the plain TaskSchedule view gets its task definition from the
 * taskDefName parameter. In both cases the command parameter is passed on as an option, and the
 * view is kept under the session attribute TaskSchedule.
 */
package com.garrefen.ui.web.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class TaskScheduleForm extends GenericEditForm {

    // Construction, Initialization

    //
    // Methods.
    //

    /*
     * Builds the view source for the TaskSchedule view, either for an
     * existing schedule ("id") or for a new one of the given task definition.
     */
    public ViewSource createViewSource() {

        final String   METHOD = "createViewSource";
        TRACE.entry1(METHOD);

        RequestState req = getRequestState();

        GenericViewSource vs = new GenericViewSource(req);
        
        String id = req.getParameter("id");
        String command = req.getParameter("command");
        // The command option is set even when the parameter is missing, in which case it is null.
        vs.setOption("command", command);

        TRACE.info3(METHOD, "id=" + id);
        
        if (id != null) {
            // For example, id abc gives the view id TaskSchedule:abc, and taskDefName is not read.
            String vid = "TaskSchedule:"+id;
            vs.setViewId(vid);
        } else {
            vs.setViewId("TaskSchedule");
            String taskdef = req.getParameter(PARM_TASKDEF);
            TRACE.info3(METHOD, "taskdef=" + taskdef);
            // The definition name is passed as it is and may be null.
            vs.setOption("TaskDefinition", taskdef);
        }
        vs.setSessionAttribute("TaskSchedule");
        
        TRACE.exit1 (METHOD, vs);
        
        return vs;
    }
    
    //
    // Class members.
    //
    static final public String code_id =
        "$Id: TaskScheduleForm.java,v 1.3.8.1 2009/11/01 23:10:47 devuser3 Exp $";
    
    private static final String CLASS =
        "com.garrefen.ui.web.task.TaskScheduleForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * Request parameter naming the task definition for a new schedule.
     */
    public static final String PARM_TASKDEF = "taskDefName";

} // class TaskScheduleForm
