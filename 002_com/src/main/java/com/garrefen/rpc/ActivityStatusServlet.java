package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.MessageBuilder;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.util.BufferedRequest;
import com.garrefen.util.StringUtil;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 
 * Returns the progress for activities such as reconciliation or task execution
 * to the client.
 *
 */
public class ActivityStatusServlet extends HttpServlet
{

    /**
     * @ignore
     */
	public static final String code_id = "$Id: ActivityStatusServlet.java,v 1.8 2008/11/05 21:56:53 devuser Exp $";
	
	private static final String CLASS = "com.garrefen.rpc.ActivityStatusServlet";

	private static final Trace TRACE = TraceManager.getTrace(CLASS);
	 
    /**
     * Activities
     *
     */
    public enum Activity {
        /**
         * The "type" request parameter must equal one of these names exactly, case included. Any
         * other value is rejected in processRequest.
         */
        TASK("task"),
        RECON("recon"),
        FILE_UPLOAD("fileUpload");

        final String name;

        private Activity(String name) {
            this.name = name;
        }

        /**
         * Returns null for an unknown or null name, because no constant's name equals it.
         */
        public static Activity find(String name) {
            for (Activity act : Activity.values()) {
                if (act.name.equals(name)) {
                    return act;
                }
            }

            return null;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Servlet response object that may contain a progress message
     * or an error.  A percentage value of -1 indicates that the percentage
     * is not included in the response.
     *
     */
    static class Response {
        /**
         * JSON keys the client reads. Only the keys whose values are set are written.
         */
        static final String PROGRESS = "progress";
        static final String COMPLETE = "complete";
        static final String PERCENTAGE = "percentage";
        static final String ERROR = "error";
        static final String HIDEPROGRESS = "hideProgress";

        Message error;
        int percentage;
        Message progress;
        boolean complete;
        boolean hideProgress;
        String translatedProgress;

        /**
         * A percentage of -1 keeps the "percentage" key out of the JSON. The response starts out
         * as not complete, with progress shown.
         */
        public Response() {
            error = null;
            percentage = -1;
            progress = null;
            complete = false;
            hideProgress = false;
        }

        public void setError(Message value) {
            assert value != null;
            this.error = value;
        }

        public void setProgress(Message value) {
            assert value != null;
            this.progress = value;
        }

        /**
         * Holds text that is sent as is, without translation. If a Message progress is also set,
         * toJSON sends the Message instead.
         */
        public void setProgress(String value) {
            assert (StringUtil.isNotBlank(value));
            this.translatedProgress = value;
        }

        public void setComplete(boolean value) {
            complete = value;
        }

        /**
         * The 0..100 range is checked only when assertions are enabled. Any negative value that
         * gets through is treated like -1 and left out of the JSON.
         */
        public void setPercentage(int value) {
            assert value >= 0 && value <= 100;
            this.percentage = value;
        }

        public void setHideProgress(boolean value) {
            this.hideProgress = value;
        }

        /**
         * Uses the server's default locale, not the client's. doGet calls toJSON with the request
         * locale instead.
         */
        public String toString() {
            String ret;

            try {
                ret = toJSON(Locale.getDefault());
            }
            catch (JSONException ex) {
                // This is never suppose to happen
                throw new RuntimeException(ex);
            }

            return ret;
        }

        /**
         * An error replaces everything else, so the JSON then holds only the "error" key. Without
         * an error, a task at 40% gives
         * {"complete":false,"progress":"...","hideProgress":false,"percentage":40}.
         */
        public String toJSON(Locale locale) throws JSONException {
            JSONObject obj = new JSONObject();

            if (error != null) {
                obj.put(ERROR, error.toString(locale));
            }
            else {
                obj.put(COMPLETE, complete);
                if (progress != null) {
                    obj.put(PROGRESS, progress.toString(locale));
                } else if (translatedProgress != null) {
                    obj.put(PROGRESS, translatedProgress);
                }
                obj.put(HIDEPROGRESS, hideProgress);
                if (percentage >= 0) {
                    obj.put(PERCENTAGE, Integer.valueOf(percentage));
                }
            }

            return obj.toString();
        }
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        
        String method = "doGet";
        TRACE.entry1(method);
        
        BufferedRequest buffReq;

        try {
            buffReq = BufferedRequest.wrap(req);
        }
        catch (GarrefenException ex) {
            throw new ServletException(ex);
        }

        Session wsSess = null;
        // Created before the try so the catch block always has a response to put the error into,
        // even when processRequest throws.
        Response response = new Response();
              
        try {
            wsSess = getWSSession(buffReq);
            response = processRequest(wsSess, buffReq);
	    }
	    catch(Exception th) {
	        th.printStackTrace();
            boolean found = false;
            // The first message of a GarrefenException is already a proper message for the user.
            // Other exceptions are wrapped in a generic message that carries their toString().
            if (th instanceof GarrefenException) {
                List list = ((GarrefenException)th).getMessages();
                if (list.size() > 0) {
                    found = true;
                    response.setError((Message)list.get(0));
                }
            }
            if (!found) {
                Object[] args = new String[1];
                args[0] = th.toString();
                Message msg = new Message("UI_RPC_SERVLET_ERROR_OCCURRED", args);
                response.setError(msg);
            }
	    }
	    finally {
	        // Runs in finally, so the session goes back to the pool on failure too. It is skipped
	        // only when no session was obtained.
	        if (wsSess != null) {
	            SessionFactory.poolSession(wsSess, buffReq.getSession());
	        }
	    }
        
        // Clients poll this URL repeatedly, and a cached reply would show stale progress.
        res.addHeader("Pragma", "no-cache");
        res.setHeader("Cache-Control", "no-cache");
        res.setContentType("text/javascript; charset=UTF-8");
              
        try {
            Writer wrt = res.getWriter();            
            // Messages are rendered in the request's locale. Errors are also written as JSON here,
            // not as an HTTP error status.
            String json = response.toJSON(req.getLocale());
            TRACE.info1(method, "JSON: {0}", json);            
            wrt.write(json);
            wrt.flush();
            
        } catch (org.codehaus.jettison.json.JSONException ex) {
            throw new ServletException(ex);
        }
             
        // an HTTP status code of 200 means OK
        res.setStatus(200);
        
        TRACE.exit1(method);
    }

    /**
     * Create a GARREFEN session using the subject specified by the subject
     * in session attribute "_wsSubj".
     *
     * @param req the servlet request object
     */
    Session getWSSession(HttpServletRequest req) throws GarrefenException {        
        String method = "getWSSession";
        TRACE.entry2(method);

        HttpSession session = req.getSession();

        // The subject is stored in the HTTP session under "_wsSubj". A missing or blank value ends
        // the request with an error response.
        String wsSubjString = (String) session.getAttribute("_wsSubj");
        if (StringUtil.isBlank(wsSubjString)) {
           
            // a way of including a partially built 'parameterized' message
            // in the exception...
            MessageBuilder bld = new MessageBuilder();
            bld.setMessageId("UI_ACTIVITY_STATUS_SERVLET_SUBJECT_NOT_FOUND");
            GarrefenException we = new GarrefenException(bld.getErrorMessage());

            TRACE.throwing2(method, we);
            throw (we);
        }

        Subject wsSubj = new Subject(wsSubjString);
        Session ret = SessionFactory.getSession(wsSubj, "Admin",
                                                "Administrator Interface");

        // If no session can be created, the request fails with its own message rather than a
        // generic one.
        if (ret == null) {
            // a way of including a partially built 'parameterized' message
            // in the exception...
            MessageBuilder bld = new MessageBuilder();
            bld.setMessageId("UI_ACTIVITY_STATUS_SERVLET_SESSION_NOT_FOUND");
            GarrefenException we = new GarrefenException(bld.getErrorMessage());

            TRACE.throwing2(method, we);
            throw (we);
        }

        TRACE.exit2(method, ret);

        return ret;
    }

    /**
     * Process the client request and return a response object containing the
     * state of the activity referenced by the request.
     *
     * @param s       GARREFEN session
     * @param req     The servlet request object
     *
     * @return A response object representing state of an activity.
     *
     * @throws GarrefenException
     */
    Response processRequest(Session s, HttpServletRequest req) throws GarrefenException
    {
        String method = "processRequest";
        TRACE.entry2(method);

        // A missing or unknown type is reported as an error, not as a server failure.
        Activity activity = Activity.find(req.getParameter("type"));
        if (activity == null) {

            // slightly better than calling server error...
            MessageBuilder bld = new MessageBuilder();
            bld.setMessageId("UI_ACTIVITY_STATUS_SERVLET_ACTIVITY_TYPE");
            GarrefenException ex = new GarrefenException(bld.getErrorMessage());
            TRACE.throwing2(method, ex);
            throw (ex);
        }

        Response response = null;
        // What the id means depends on the activity: a status view id, a task instance id, or an
        // applet GUID.
        String id = req.getParameter("id");

        if (Activity.TASK.equals(activity)) {
            response = getTaskStatus(s, id);
        } else if (Activity.RECON.equals(activity)) {
            response = getReconStatus(s, id);
        } else if (Activity.FILE_UPLOAD.equals(activity)) {
            response = getFileUploadStatus(s, id);
        }

        TRACE.exit2(method, response);

        return response;
    }

    /**
     * Returns status for the specified reconciler.
     *
     * @param s The session containing recon view information.
     * @param id The id of the reconcile status view.
     *
     * @return Response containing the recon state.
     */
    Response getReconStatus(Session s, String id) throws GarrefenException {
        String method = "getReconStatus";
        TRACE.entry2(method, "Session: {0}, ID: {1}", s, id);

        Response response = new Response();
        // The view name is built from the id; for example, id "42" gives "ReconcileStatus:42".
        GenericObject results = s.getView("ReconcileStatus:" + id, null);

        Object[] args = new Object[1];
        args[0] = results.getString("phaseDescription");

        // Only the mode "INCREMENTAL" selects the delta message. Any other mode, including null,
        // uses the full reconcile message.
        String msgKey = "INCREMENTAL".equals(
            results.getString("reconcileMode"))
            ? "UI_RECONSTATUS_DELTA_RECON_IN_PROGRESS"
            : "UI_RECONSTATUS_RECON_IN_PROGRESS";

        response.setProgress(new Message(msgKey, args));

        String status = results.getString("status");        
        // A cancelled reconcile also counts as complete, so the client stops polling.
        response.setComplete("COMPLETE".equals(status) || 
                             "CANCELLED".equals(status));

        // The phase completion is expected to be 0..100, because setPercentage asserts that range.
        response.setPercentage(results.getInt("phaseCompletion"));

        TRACE.exit2(method);

        return response;
    }

    /**
     * Returns status for the specified task instance.
     *
     * @param s The session used to fetch the task instance.
     * @param id The task instance id.
     *
     * @return Response containing the task instance state.
     */
    Response getTaskStatus(Session s, String id) throws GarrefenException {
        String method = "getTaskStatus";
        TRACE.entry2(method, "Session: {0}, Task ID: {1}", s, id);

        TaskInstance task = (TaskInstance) s.getObject(Type.TASK_INSTANCE, id);
        Response ret = getTaskStatus(s, task);

        TRACE.exit2(method, ret);
        
        return ret;
    }

    /**
     * This is similar to getTaskStatus, but instead takes a
     * taskInstance object instead of the id.
     *
     * @param s The session.
     * @param task The task instance.
     * 
     * @return Response containing the task instance state.
     */
    Response getTaskStatus(Session s, TaskInstance task) throws GarrefenException {

        final String METHOD = "getTaskStatus";
        TRACE.entry2(METHOD, "s={0}, task={1}", s, task);
        
        Response response = new Response();
        // When there is no task, progress is hidden and complete stays false, so the client keeps
        // waiting instead of reporting an end.
        if (task == null) {
            response.setHideProgress(true);
            response.setProgress(new Message("UI_TASKS_SERVLET_NO_TASK"));
        }
        else if (!task.isFinished()) {
            String prog = task.getProgress();
            if (StringUtil.isBlank(prog)) {
                Message status = new Message("UI_TASKS_SERVLET_PLEASE_WAIT");
                response.setProgress(status);
            }
            else {
                // Progress is normally an XML-serialised Message. If parsing or the cast fails,
                // the raw string is shown as already-translated text.
                try {
                    Message status = (Message)XmlObjectFactory.create(prog);
                    response.setProgress(status);
                }
                catch (Exception ex) {
                    response.setProgress(prog);
                }
            }
        }
        else {
            // A finished task reports completion with no percentage.
            response.setComplete(true);
            response.setProgress(new Message("UI_TASKS_SERVLET_TASK_COMPLETE"));
        }

        TRACE.exit2(METHOD, response);
        
        return response;
    }
    
    /*
     * Determine if the file upload has been completed or return progress.
     * 
     * The upload task is looked up by its description, which holds the
     * applet GUID.  If the task is not present yet, a response with hidden
     * progress is returned whose complete flag is false.
     */
    Response getFileUploadStatus(Session s, String appletGUID)   
    throws GarrefenException {  
        
        final String METHOD = "getFileUploadStatus";
        TRACE.entry2(METHOD, "s={0}, appletGUID={1}", s, appletGUID);

        // The task is matched on an exact, equal description.
        AttributeCondition[] attrConds = new AttributeCondition[1];
        attrConds[0] = new AttributeCondition(Attribute.DESCRIPTION,
            AttributeCondition.Operator.EQ, appletGUID);
        
        ArrayList list = s.getObjects(Type.TASK_INSTANCE, attrConds);

        TRACE.variable3(METHOD, "list=", list);

        Response response;
        if (list != null && list.size() > 0) {
            // More than one task with the same description is treated as an internal error rather
            // than picking one of them.
            if (list.size() > 1) {
                // description is suppose to be unique, should not happen
               Message errMsg =
                  new Message("ERROR_TASK_DESC_NOT_UNIQUE", 
                  new Object[]{appletGUID});

               throw new com.garrefen.util.InternalError(errMsg);
            }
            
            TaskInstance ti = (TaskInstance)list.get(0);
            TRACE.variable3(METHOD, "ti=", ti);
            response = getTaskStatus(s, ti);
        }
        else {
            // The cast picks the TaskInstance overload. A bare null would be ambiguous with
            // getTaskStatus(Session, String).
            response = getTaskStatus(s, (TaskInstance)null);        
        }
        
        TRACE.exit2(METHOD, response);       
        return response;
    }     

    
    /**
     * Handles POST requests the same way as GET requests.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST gives exactly the same result as GET.
        doGet(request, response);
    }
}
