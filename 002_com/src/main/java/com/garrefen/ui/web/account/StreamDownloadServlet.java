/*
 * Serves a task's extended result as a CSV download. doGet stores the request's "id" parameter, a
 * session built from the HTTP session's subject, and a pipe, then hands over to the inherited
 * doGet. createThread gives a TaskResultThread that writes into the pipe's output side, and
 * getInputStream returns the buffered input side. getFileName derives the download name from the
 * task with that id.
 */
package com.garrefen.ui.web.account;

import com.garrefen.object.Subject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class StreamDownloadServlet extends FileDownloadServletBase {

    public static final String code_id =
            "$Id: StreamDownloadServlet.java,v 1.5 2008/11/05 21:57:26 devuser Exp $";

    // Data members

    private static final long serialVersionUID = -861039094505040250L;

    private transient PipedOutputStream pos;

    private transient BufferedInputStream in;
    
    private String taskId;

    private transient Session session;
    
    /**
     * Creates the thread that writes the task result into the pipe read by
     * getInputStream().
     */
    @Override
    protected Thread createThread() throws GarrefenException {
        return new TaskResultThread(pos, taskId, session);
    }
    
    @Override
    protected String getFileName() throws GarrefenException {
        // This name is used when there is no id parameter, no session, or no task with that id exists.
        String downloadAs = "download.csv";
        
        // Without an id or a subject session the default name is kept, and a null task keeps it as
        // well.
        if (taskId != null && session != null) {
            TaskInstance task = 
                (TaskInstance)session.getObjectIfExists(Type.TASK_INSTANCE, taskId);
            if (task != null) {
                downloadAs = Util.mangle(task.getNameOrId()) +  ".csv";
                // These replacements turn "_sp_" and "_c_" into "_" and "_-_" into "-" in the
                // mangled name, so a mangled "a_sp_b" ends as "a_b.csv".
                downloadAs = downloadAs.replaceAll("_sp_", "_");
                downloadAs = downloadAs.replaceAll("_-_", "-");
                downloadAs = downloadAs.replaceAll("_c_", "_");
            }
        }
        return downloadAs;
    }

    @Override
    protected InputStream getInputStream() {
        return in;
    }

    /**
     * Synchronized because the pipe, task id and session are instance fields shared by every
     * request. Each call replaces them, and they must be set before super.doGet so createThread,
     * getFileName and getInputStream see this request's values.
     */
    @Override
    public synchronized void doGet(HttpServletRequest request,
                      HttpServletResponse response)
                                                      throws ServletException,
                                                      IOException {
        try {
            pos = new PipedOutputStream();
            taskId = request.getParameter("id");
            session = getSession(request);

            // Setup the InputStream.
            in = new BufferedInputStream(new PipedInputStream(pos));

            // The input side was connected to pos when it was built, so what the task thread
            // writes is what the download reads. The writer and the reader run on separate
            // threads, as piped streams require.
            super.doGet(request, response);
            return;
        } catch (GarrefenException e) {
            throw new ServletException(e);
        }
    }

    //
    // Internal methods
    //

    private Session getSession(HttpServletRequest req)
            throws GarrefenException {
        // Returns null when the HTTP session holds no "_wsSubj" string. getSession() creates an
        // HTTP session if none exists.
        Session rtn = null;
        HttpSession session = req.getSession();
        String wsSubjString = (String) session.getAttribute("_wsSubj");

        if (wsSubjString != null) {
            Subject wsSubj = new Subject(wsSubjString);
            if (wsSubj != null) {
                rtn = SessionFactory
                        .getSession(wsSubj, "Admin", "Administrator Interface");
            }
        }

        return rtn;
    }

}
