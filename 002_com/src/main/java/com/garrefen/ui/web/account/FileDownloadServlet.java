/*
 * Serves an extract as a file download. doGet buffers the request, opens a session for the subject
 * stored under the _wsSubj session attribute, checks the IMPORT right on users, and builds the
 * Extract through ExtractForm.makeExtractArg; if any of that fails it writes an error line
 * instead. Otherwise an ExtractorThread writes the extract into a PipedOutputStream while the
 * request thread reads the connected PipedInputStream in 4096-byte chunks, copies them to the
 * response, then joins the extractor. The servlet passes itself to that thread as its Monitor,
 * whose callbacks mostly trace or do nothing.
 */
package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.extractor.ExtractorThread;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Extract;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.task.Monitor;
import com.garrefen.ui.util.BufferedRequest;
import com.garrefen.util.UserAgent;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Locale;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The FileDownloadServlet class implements a "wrapper" around an extractor
 * thread that uses a PipedInputStream to provide the requestor an InputStream
 * for incremental returns.
 * 
 * Its primary function is to provide a URI (and thus a 'Save As' filename) for 
 * such results in client browsers.
 * 
 */
public class FileDownloadServlet extends HttpServlet implements Monitor 
{
    public static final String code_id = "$Id: FileDownloadServlet.java,v 1.9 2008/11/05 21:57:26 jdoe Exp $";

    private static final String CLASS    = "com.garrefen.ui.web.account.FileDownloadServlet";
    private static final Trace  TRACE    = TraceManager.getTrace(CLASS);
    
    /**
     * Writes an error message to the response; the error code is not sent.
     */
    private void sendError(HttpServletResponse response,
                             int errorCode, 
                             String errorMsg) 
    throws IOException
    {
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("ERROR: " + errorMsg);
        out.flush();
    }

    
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws ServletException, IOException
    {
        BufferedRequest buffReq;
        try{
            // Wrapping happens before tracing starts; a wrap failure surfaces as a
            // ServletException rather than the error text.
            buffReq = BufferedRequest.wrap(request);
        }
        catch(GarrefenException e){
            throw new ServletException(e);
        }
        
        final String METHOD = "doGet";
        TRACE.entry1(METHOD);
        
        response.setDateHeader("Last-Modified", System.currentTimeMillis());
       
        BufferedInputStream in = null;
        ExtractorThread extractorThread = null;
        String downloadAs = null;
        Extract extract = null;
        ObjectCache oc = null;
        
        try {
            // The extract runs as the logged-in user, who needs the extract page's right
            String wsSubj = (String)request.getSession().getAttribute("_wsSubj");
            // Without a _wsSubj attribute nothing is built and extract stays null, leading to the
            // missing-arguments message below.
            if (wsSubj != null) {
                Session session = SessionFactory.getSession(new Subject(wsSubj), "Admin", "Administrator Interface");
                session.checkPermission(Type.USER, Right.IMPORT);
                oc = session.getCache();
                extract = ExtractForm.makeExtractArg(buffReq);
            }
            // The download name is the mangled resource name plus .dat; an Extract without a
            // resource throws here and is handled as missing arguments.
            if ( extract != null ) {
                extract.setCache(oc);
                String resourceName = extract.getResource().getName();
                String mangledName = Util.mangle(resourceName);
                downloadAs = mangledName + ".dat";
            }
        }
        catch(Throwable th) {
            TRACE.caught1(METHOD, th);
            extract = null;
        }
        
        if (extract == null) {
            Locale locale = request.getLocale();
            String message =
                Catalog.format("UI_REQUEST_MISSING_ARGS",
                               locale);
            TRACE.info1(METHOD, message);
            // The error text goes into the normal response body, and the method returns before any
            // thread or pipe is made.
            sendError(response, HttpServletResponse.SC_FORBIDDEN, message);
            return;
        }
        
        
        PipedOutputStream pos = new PipedOutputStream();
        // The Extract gets the write end before the thread is built, so the extractor writes
        // straight into the pipe read below.
        extract.setOutputStream(pos);
        extractorThread = new ExtractorThread(extract, oc, this);
        
        // Buffer the piped input stream; connected before the extractor
        // starts, so that it cannot close the pipe unconnected
        in = new BufferedInputStream(new PipedInputStream(pos));

        if(TRACE.level3(METHOD))
            TRACE.info3(METHOD, "Starting extractorThread=" + extractorThread);
                
        // From here two threads run: the extractor fills the pipe and this thread drains it, and
        // the pipe's small internal buffer makes each side wait for the other.
        extractorThread.start();

        /*
         * encode filename so it works on the client browser
         */
        UserAgent browser = new UserAgent(request);
        // Example: "a b.dat" is sent to IE as a+b.dat because URLEncoder turns spaces into plus
        // signs; every other browser gets the name as a UTF-8 Base64 encoded word with an
        // attachment disposition.
        if (browser.isIE()) {
            // IE gets a URL-encoded UTF-8 file name
            String fixedName = URLEncoder.encode(downloadAs, "UTF-8"); 
            response.setHeader("Content-Disposition", 
                               "file; filename=\"" + fixedName + "\";" );
        }
        else {
            String fixedName = MimeUtility.encodeWord(downloadAs, "UTF-8", "B");
            response.setHeader("Content-Disposition", "attachment; filename=" + fixedName);
        }
        // Headers and content type are set before the first bytes are written, while the response
        // is still uncommitted.
        response.setContentType("application/force-download; charset=UTF-8");
        
        ServletOutputStream out = response.getOutputStream();
        byte[] buf = new byte[4096];
        int length;
        
        try {
            // read blocks until the extractor writes or closes its end and returns -1 only after
            // the write end is closed; if the writer thread ends without closing, the pipe read
            // throws an IOException.
            while ((in != null) && ((length = in.read(buf)) != -1)) {
                if(TRACE.level4(METHOD))
                    TRACE.info4(METHOD, "Read " + length + " bytes from " + in);
                out.write(buf, 0, length);

            }
        } finally {
            // close the stream
            in.close();
            
            // Closing the read end first means an extractor still writing gets an IOException
            // instead of waiting on a full pipe, and join then keeps the request open until the
            // extractor finishes.
            if ( extractorThread != null ) {
                try {
                    if(TRACE.level3(METHOD))
                        TRACE.info3(METHOD, "Waiting for extractorThread...");
                    extractorThread.join();
                } catch (InterruptedException ex) {
                    TRACE.caught1(METHOD, ex);
                }
                if(TRACE.level3(METHOD))
                    TRACE.info3(METHOD, "ExtractorThread is done.");

            }
        }

        TRACE.exit1(METHOD);
    }
    
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
        throws ServletException, IOException
    {
        // POST, as sent by a form submission, takes the same path, with the form fields read from
        // the buffered request.
        doGet(request, response);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Monitor interface 
    //
    //////////////////////////////////////////////////////////////////////
    
    public boolean checkBreak()
    {
        return false;
    }
    
    /**
     * Gates only monitorProgress tracing; it starts true and setMonitorProgress can turn it off.
     */
    protected boolean _monitorProgress = true;

    public void setMonitorProgress(boolean b)
    {
        _monitorProgress = b;
    }

    public void setMonitorSeverity(Severity severity) 
    {
    }

    public void monitorOutputData(WSUser user)
    {
        final String METHOD = "monitorOutputData";
        // Output users and error text are traced at level 3 in their string form.
        TRACE.info3(METHOD, user.toString());
    }
    
    public void monitorErrorMsg(String msg)
    {
        final String METHOD = "monitorErrorMsg";
        TRACE.info3(METHOD, msg);
    }

    /**
     * Warnings, deaths and the remaining input, output and error callbacks are ignored; only
     * monitorOutputData(WSUser), monitorErrorMsg(String), monitorDone and monitorProgress write
     * trace entries.
     */
    public void monitorWarningMsg(Message msg) { }

    public void monitorWarningMsg(String msg) { }

    public void monitorWarningMsg(Throwable th) { }

    public void monitorDeath(Throwable th) { }
    
    public void monitorDone(GarrefenResult res)
    {
        final String METHOD = "monitorDone";
        // The finished result is traced in its XML form at level 3.
        TRACE.info3(METHOD, res.toXml());
    }
    
    public void monitorProgress(String msg)
    {
        final String METHOD = "monitorProgress";
        if ( _monitorProgress ) {
            TRACE.info3(METHOD, msg);
        }
    }

    public void monitorInputData(PersistentObject po) { }

    public void monitorInputData(PersistentObject po, String actionTaken) { }

    public void monitorInputData(String str) { }

    public void monitorOutputData(PersistentObject po) { }

    public void monitorOutputData(PersistentObject po, String actionTaken) { }

    public void monitorOutputData(String str) { }

    public void monitorOutputMsg(Message msg) { }

    public void monitorOutputMsg(String str) { }

    public void monitorErrorData(PersistentObject po) { }

    public void monitorErrorData(PersistentObject po, String str) { }

    public void monitorErrorData(String str) { }

    public void monitorErrorMsg(Message msg) { }

    public void monitorErrorMsg(Throwable th) { }

    /**
     * setProperty discards every value and getProperty returns null for any name, so no state is
     * kept through these calls.
     */
    public void setProperty(String name, Object val) { }

    public Object getProperty(String name) { return null; }
}
