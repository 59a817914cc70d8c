/*
 * Serves a stored or freshly run report as a CSV or PDF download. doGet finds an admin session
 * from the subject string kept in the HTTP session and loads either a task template or a task
 * instance by the request id. It then sets the content type and a browser-specific
 * Content-Disposition filename. For a template, runTask runs the task synchronously first;
 * generateReport then streams each report held in the instance's extended results. Failures become
 * a redirect to an error page carrying the message, and doPost does exactly what doGet does.
 */
package com.garrefen.rpc;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskResult;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.report.BaseReportTask;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.PdfReportRenderer;
import com.garrefen.util.Report;
import com.garrefen.util.ReportRenderer;
import com.garrefen.util.UserAgent;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReportServlet extends HttpServlet {
    
    public static final String code_id = "$Id: ReportServlet.java,v 1.23 2008/12/09 19:51:44 user1 Exp $";
    
    /**
     * Id of the configuration object whose extension may override the charset used for CSV output.
     */
    public static final String REPORTS_CONFIG_ID = "#ID#Configuration:ReportsConfig";
    
    public static final String CONTENT_CHARSET_DEFAULT = "UTF-8";
    
    private void sendError(HttpServletResponse response, int code, String message) throws IOException
    {
        // Errors are reported by redirect, not by an HTTP status. The message gets an "ERROR:"
        // prefix and is URL-encoded so that spaces and symbols survive in the query string.
        String redirectUrl = "../reports/runerror.jsp?error=" + URLEncoder.encode("ERROR:" + message, "UTF-8");
        response.sendRedirect(redirectUrl);
    }
    
    private Session getSession(HttpServletRequest req) throws GarrefenException
    {
        // With no argument, getSession creates an HTTP session if none exists, so for a new
        // visitor the attribute lookup below just returns null.
        HttpSession session = req.getSession();
        
        // The subject string stored under "_wsSubj" is the only source of identity here. Without
        // it this method returns null and doGet answers "No session".
        String wsSubjString = (String)session.getAttribute("_wsSubj");
        if (wsSubjString != null) {
            Subject wsSubj = new Subject(wsSubjString);
            if (wsSubj != null) {
                return SessionFactory.getSession(wsSubj, "Admin", "Administrator Interface");
            }
        }
        return null;
    }
    
    private String getContentCharset(ObjectCache cache) throws GarrefenException
    {
        // The charset falls back to UTF-8 unless the configuration's extension is a GenericObject
        // with a non-empty charsetSelection. For example, "ISO-8859-1" yields "text/csv;
        // charset=ISO-8859-1", while an empty string keeps UTF-8.
        Configuration config = (Configuration)cache.getObject(Type.CONFIGURATION, REPORTS_CONFIG_ID);
        Object extension = config.getExtension();
        String charSet = CONTENT_CHARSET_DEFAULT; 
        
        if (extension instanceof GenericObject) {    
            String other = ((GenericObject)extension).getString("charsetSelection");
            if ((other != null) && (other.length() > 0))
                charSet = other;
        }

        return charSet;
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {   
        // objType defaults to "TaskTemplate" and reportType to "csv" when missing or empty.
        String id = req.getParameter("id");
        String objType = req.getParameter("objType");
        if(objType == null)
            objType = "TaskTemplate";
        Session sess = null;
        TaskTemplate template = null;
        TaskInstance taskInstance = null;
        String fixedName = null;
        String taskName = null;
        
        String reportType = req.getParameter("reportType");
        if ( reportType == null || reportType.length() < 1 )
            reportType = "csv";
        
        try {      
            sess = getSession(req);

            // Nothing to do without an id
            if ( id == null ) {
                return;
            }

            // The session is checked only after the id, so a request with no id ends with an empty
            // response instead of an error redirect.
            if ( sess == null ) {
                sendError(res, 403, "No session");
                return;
            }

            //if a report template
            if ( "TaskTemplate".equals(objType) )
            {
                template = (TaskTemplate) sess.getObject(Type.TASK_TEMPLATE, id);   

                // When allowConcurrentReports is true, the loaded template is renamed to a unique
                // name built from its name, the subject and the current time. runTask later uses
                // that name for the run, so concurrent runs do not share a task name.
                if ( Util.getBoolean(template.getVariable("allowConcurrentReports")) ) {
                    Subject subject = sess.getSubject();                    
                    taskName = Util.generateUniqueTaskName(template.getName(), subject, new Date());
                    template.setName(taskName);
                } else {                    
                    taskName = template.getNameOrId();
                }
            }
            
            //if a report instance
            if ( "TaskInstance".equals(objType) )
            {
                // An instance id reports on an already-run task, and no new task is started for
                // it.
                taskInstance = (TaskInstance) sess.getObject(Type.TASK_INSTANCE, id);   
            }
        } catch (GarrefenException ex) {
            sendError(res, 403, ex.getLocalizedMessage());
            return;
        }
        
        // An objType other than "TaskTemplate" or "TaskInstance" leaves both objects null and ends
        // here.
        if ( template == null && taskInstance == null ) {
            sendError(res, 403, "Unknown object type: " + objType);
            return;
        }
        
        if ( reportType.equals("pdf") == false )
        {
            try {
                // The charset comes from the repository configuration. A lookup failure redirects
                // before any header or body is written.
                res.setContentType("text/csv; charset=" + getContentCharset(sess.getCache()));
            }
            catch (GarrefenException ex) {
                sendError(res, 403, ex.getLocalizedMessage());
                return;
            }
            
            // Spaces become underscores in the download name, so a task named "Weekly Audit" gives
            // "Weekly_Audit.csv".
            if ( template != null )
                fixedName = taskName.replace(' ','_') + ".csv";
            else
            if ( taskInstance != null )
                fixedName = taskInstance.getNameOrId().replace(' ','_') + ".csv";
        }
        else
        {
            res.setContentType("application/pdf");

            if ( template != null)
                fixedName = taskName.replace(' ','_') + ".pdf";
            else
            if ( taskInstance != null )
                fixedName = taskInstance.getNameOrId().replace(' ','_') + ".pdf";
        }
        
        // Headers are set here, before generateReport opens the writer or output stream, because
        // they cannot be changed once the body is written.
        UserAgent browser = new UserAgent(req);	    	    	

	    if (browser.isIE()) {
	        // IE gets a URL-encoded filename with a "file" disposition. Other browsers get a MIME
	        // encoded-word in UTF-8 with base64 ("B") encoding and an "attachment" disposition.
	        fixedName = URLEncoder.encode(fixedName, "UTF-8");
	        res.setHeader("Content-Disposition", "file; filename=\"" + fixedName + "\";");
	    } else {
	        fixedName = MimeUtility.encodeWord(fixedName, "UTF-8", "B"); 
	        res.setHeader("Content-Disposition", "attachment; filename=\"" + fixedName + "\"");	        
        }        

        try {
            //if no instance yet create a task, run it and generate report.
            if ( template != null && taskInstance == null)
                taskInstance = runTask(template, sess);            
            // CSV columns are always separated by a comma.
            generateReport(taskInstance, sess, ",", reportType, res);

        } catch (GarrefenException ex) {
            sendError(res, 403, ex.getLocalizedMessage());
            return;
        }        
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }
    
    private TaskInstance runTask(TaskTemplate template, Session s) throws GarrefenException
    {        
        TaskInstance task = null;
        if ( template != null )
        {
            // Unless useCustomColumns is true, extendedRows is set to "true" in the arguments
            // passed to the run.
            Map taskArgs = template.getVariables();
            
            if ( !Util.getBoolean(taskArgs.get("useCustomColumns")) )
                taskArgs.put("extendedRows", "true");
            
            TaskDefinition def = template.getDefinition();
            // The run is requested in SYNC mode and uses the template's name and description,
            // which may have been renamed in doGet. This method returns null only when the
            // template is null.
            task = s.runTask(def, taskArgs, template.getName(), template.getDescription(), TaskDefinition.ExecMode.SYNC);
        }
        return task;
    }
    
    private void generateReport(TaskInstance task, Session s, String sep, String reportType, HttpServletResponse response) throws GarrefenException
    {
        // A null task, a task without an extended result, or an empty result leaves the response
        // body empty with no error.
        if ( task == null )
            return;
        
        //load extended results from the repo
        RepositoryResult extResults = null;
        if ( task.hasExtendedResult() )
            extResults = s.getTaskExtendedResult(task.getId(), null);

        if ( extResults == null || extResults.hasNext() == false )
            return;

        //if report generate CSV one line at a time and send back to client
        if ( reportType.equals("csv") )
        {
            PrintWriter pw = null;            
            try {
                // The writer encodes text with the charset already set in the content type by
                // doGet.
                pw = response.getWriter();

                while ( extResults.hasNext() )
                {
                    RepositoryResult.Row row = extResults.next();
                    TaskResult tr = (TaskResult)row.getObject();    
                    GarrefenResult res = tr.getResult();
                    if ( res != null ) {
                        List reports = res.getResultItemList("report");
                        if ( reports != null && reports.size() > 0 ) {
                            for ( int i=0; i<reports.size(); i++ ) {
                                ResultItem item = (ResultItem)reports.get(i);
                                Report report = (Report)item.getValue();
                                // Every "report" item of every result row is rendered as separated
                                // text and printed in row order, with a new renderer for each
                                // report.
                                ReportRenderer rend = new ReportRenderer(s.getLocale());
                                StringBuffer sb = new StringBuffer();
                                rend.renderToSeparatedText(report, sb, sep);
                                pw.print(sb);
                            } 
                        }                
                    }
                }

                //flush on the last line with a return char
                pw.println("");
                pw.flush();
            } catch (IOException ex) {
                // Wrapping the IOException lets doGet's catch block turn it into an error
                // redirect.
                throw new GarrefenException(ex);
            }
        }

        //if report generate PDF and send back to client
        if ( reportType.equals("pdf") )
        {
            OutputStream os = null;            
            // Font, orientation, page size and font embedding are read from the task and override
            // the default PDF properties below.
            String font = BaseReportTask.getPdfFontName(task);
            String orientation = BaseReportTask.getPdfOrientation(task);
            String pageSize = BaseReportTask.getPdfPageSize(task);
            boolean embedFont = BaseReportTask.getPdfFontIsEmbedded(task);
            try {
                ReportRenderer rend = new ReportRenderer(s.getLocale());

                Properties pdfProps = PdfReportRenderer.getDefaultPdfProperties();
                boolean fragment = true;
                pdfProps.put("chartType", "table");
                pdfProps.put("font", font);
                pdfProps.put("embedFont", embedFont);
                pdfProps.put("orientation", orientation);
                pdfProps.put("pageSize", pageSize);
                
                os = response.getOutputStream();
                // pending keeps one report back, so each report is written only once the next one
                // is seen. For reports A, B and C, A is written when B arrives and B when C
                // arrives, and C is written after the loop as the closing, non-fragment part.
                Report pending = null;

                while ( extResults.hasNext() )
                {                    
                    RepositoryResult.Row row = extResults.next();
                    TaskResult tr = (TaskResult)row.getObject();    
                    GarrefenResult res = tr.getResult();

                    if ( res != null ) {
                        List reports = res.getResultItemList("report");
                        if ( reports != null && reports.size() > 0 ) {
                            int rsize = reports.size();
                            for ( int i=0; i<rsize; i++ ) {
                                // every report but the very last one is rendered as a fragment
                                fragment = true;
                                ResultItem item = (ResultItem)reports.get(i);
                                Report report = (Report)item.getValue();
                                if ( pending != null )
                                    rend.renderToPdf(pending, pdfProps, os, fragment);
                                pending = report;
                            } 
                        }                
                    }
                }
                if ( pending != null )
                    rend.renderToPdf(pending, pdfProps, os, false);
            } catch (IOException ex) {
                throw new GarrefenException(ex);
            }
        }

    }
};
