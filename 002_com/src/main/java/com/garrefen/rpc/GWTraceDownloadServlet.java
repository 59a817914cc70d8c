/*
 * Serves a gateway trace file as a text download for the resource named by the resource request
 * parameter. doGet rebuilds a Garrefen session from the subject string kept in the HTTP session
 * and looks up the resource. It then sets download headers and has getTraceFile copy the trace
 * stream from the resource's agent adapter into the response writer. A missing parameter, a
 * missing session, a lookup failure or a non-gateway resource ends in an ERROR line written by
 * sendError. POST is handled the same as GET.
 */
package com.garrefen.rpc;

import com.garrefen.adapter.AgentResourceAdapter;
import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.adapter.ResourceAdapterProxy;
import com.garrefen.object.Resource;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.UserAgent;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GWTraceDownloadServlet extends HttpServlet {

    private boolean _trace;
    
    public static final String code_id = "$Id: GWTraceDownloadServlet.java,v 1.4 2009/03/06 20:15:17 devuser Exp $";


    /**
     * Writes a single text line of the form ERROR: message to the response.
     */
    private void sendError(HttpServletResponse response, int code, String message) throws IOException 
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("ERROR: " + message);
        out.flush();
    }
    
    private Session getSession(HttpServletRequest req) throws GarrefenException {
        HttpSession session = req.getSession();
        
        // The subject is kept in the HTTP session as a string; without it no Garrefen session is
        // built and null is returned.
        String wsSubjString = (String) session.getAttribute("_wsSubj");
        
        if(wsSubjString != null) {
            Session wsSess = null;
            Subject wsSubj = new Subject(wsSubjString);
            
            // Rebuild the Subject from the session, then get a Session
            if(wsSubj != null) {
                return SessionFactory.getSession(wsSubj, "Admin", "Administrator Interface");
            }
        }
        
        return null;
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
    {
        String resourceName = req.getParameter("resource");
         if (resourceName == null)
         {
             sendError(res, HttpServletResponse.SC_FORBIDDEN, "No resource specified");
         }
         else
         {
            String errString = null;
    		PrintWriter out = res.getWriter();
            Session sess = null;
    		Resource resource = null;
    		
            try {
        		sess = getSession(req);
        		if (sess == null) {
        		    sendError(res, HttpServletResponse.SC_FORBIDDEN, "No session");
        		    return;
        		}
        		// A failed lookup throws GarrefenException, which is written as an error line. If
        		// the lookup returns null, getTraceFile writes nothing.
        		resource = (Resource)sess.getObject(Type.RESOURCE, resourceName);
            }
            catch (GarrefenException ex) {
                sendError(res, HttpServletResponse.SC_FORBIDDEN, ex.getLocalizedMessage());
                return;
            }

            // Set content type
            res.setContentType("application/force-download");
           
            // compose filename
            String fixedName = "gwytrace.txt";
           
    	   	// Detect IE 6.0 to fix filename
            UserAgent browser = new UserAgent(req);
            
            // Give the file a name.
        	if (browser.isIE(6, 0))
        	    res.setHeader("Content-Disposition", "file; filename=\""+fixedName+"\";");
        	else 
                res.setHeader("Content-Disposition", "attachment; filename="+fixedName);
        	 
        	// A failure while reading the trace, such as a resource whose adapter is not an
        	// AgentResourceAdapter, is written as an error line after the download headers are
        	// set. The error therefore reaches the client inside the downloaded file.
        	try
        	{
        		getTraceFile(resource, sess, out);
        	}
        	catch (Exception ex)
        	{
                sendError(res, HttpServletResponse.SC_FORBIDDEN, ex.getLocalizedMessage());
                return;
        	}
		
    		// A trailing blank line and a flush end the download after the trace content.
    		out.println("");
    		out.flush();
     }
    }
        
    /**
     * POST requests are served the same way as GET.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

	
    /**
     * Resolves the resource's adapter through its proxy and reads the trace stream when the
     * adapter is an agent adapter. A null resource, a null delegate or a null stream writes
     * nothing, and any other adapter type throws.
     */
    private void getTraceFile(Resource resource, Session s, PrintWriter pw)
	throws GarrefenException, IOException, UnsupportedEncodingException
	{
		if (resource != null)
		{
			ResourceAdapter ra  = ((ResourceAdapterProxy)ResourceAdapterBase.getAdapterProxy(resource, s)).getDelegate();

            if (ra != null)
            {
	            if (!(ra instanceof AgentResourceAdapter))
	            {
	            	throw new GarrefenException("Resource does not use a gateway.");
	            }
	            
	            AgentResourceAdapter aa = (AgentResourceAdapter)ra;
	            
	            InputStream is = aa.getTraceFile(null);
	            if (is != null)
	            {
	            	try
	            	{
		            	// Data is copied in 16 KB chunks, and each chunk is decoded as US-ASCII on
		            	// its own before being printed. A read of zero bytes prints nothing, and
		            	// the loop ends only at end of stream (-1).
		            	byte data[] = new byte[16*1024];
	        			int readCount;
	        			String sData;
	        			PrintWriter httpWriter = pw;
            
	        			do
	        			{
	        				readCount = is.read(data);
	        				if (readCount > 0)
	        				{
	        					sData = new String(data, 0, readCount, "US-ASCII");
	        					httpWriter.print(sData);
	        				}
	        			} while (readCount != -1);
	            	}
	            	finally
	            	{
		            	// Closing in finally releases the trace stream even when a read or a print
		            	// fails.
		            	is.close();
	            	}
	            }
            }
		}
	}    
}
