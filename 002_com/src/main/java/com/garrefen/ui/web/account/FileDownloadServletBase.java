package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.UserAgent;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The FileDownloadServletBase class implements a "wrapper" around a result
 * thread whose output is read from an InputStream and sent to the requestor.
 * 
 * Its primary function is to provide a URI (and thus a 'Save As' filename) for 
 * such results in client browsers.
 * 
 */
public abstract class FileDownloadServletBase extends HttpServlet
{
    public static final String code_id = "$Id: FileDownloadServletBase.java,v 1.4 2009/03/06 20:15:19 jdoe Exp $";

    private static final String CLASS = "com.garrefen.ui.web.account.FileDownloadServletBase";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * Encode the specified file name based on the User Agent of the
     * request.
     * 
     * @param fileName The fileName to encode.
     * @param request The HttpServletRequest that has the User Agent.
     * @return The encoded file name.
     */
    public static String encodeFileName(String fileName,
                                        HttpServletRequest request)
    {
        String encodedFileName = null;

        if ( (fileName != null) && (request != null) )
        {
            UserAgent userAgent = new UserAgent(request);
            if (userAgent.isIE())
            {
                // IE gets a URL-encoded UTF-8 file name
                try
                {
                    encodedFileName = URLEncoder.encode(fileName, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    // Leave the encoded name null.
                }
            }
            else if ( userAgent.isMozilla() || userAgent.isOpera() )
            {
                try
                {
                    encodedFileName = MimeUtility.encodeWord(fileName,
                                                             "UTF-8",
                                                             "B");
                }
                catch (UnsupportedEncodingException e)
                {
                    // Leave the encoded name null.
                }
            }
            else
            {
                // Strip all non-ASCII characters, then one leading
                // underscore and one leading dash, if any.
                encodedFileName = fileName.replaceAll("\\P{ASCII}+", "");
                encodedFileName = encodedFileName.replaceAll("^_", "");
                encodedFileName = encodedFileName.replaceAll("^-", "");
            }
        }
        
        return encodedFileName;
    }
    
    /**
     * Creates the thread that will generate the download content.
     * 
     * @return The thread to use to generate the content.
     * @throws GarrefenException
     */
    protected abstract Thread createThread()
        throws GarrefenException;

    /**
     * Gets the name of the file to download.
     * 
     * @return File name.
     * @throws GarrefenException
     */
    protected abstract String getFileName()
        throws GarrefenException;
    
    /**
     * Gets the InputStream with the download content.
     * 
     * @return InputStream with the download content.
     * @throws GarrefenException
     */
    protected abstract InputStream getInputStream()
        throws GarrefenException;
    
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws ServletException, IOException
    {
        try
        {
            final String METHOD = "doGet";
            TRACE.entry1(METHOD);
            
            response.setDateHeader("Last-Modified", System.currentTimeMillis());
           
            
            Thread thread = createThread();
            if (TRACE.level3(METHOD))
            {
                TRACE.info3(METHOD, "Starting thread=" + thread);
            }
            thread.start();

            // Encode the file name and add a mime-type.
            response.addHeader("Content-Disposition", "inline; filename=\""
                    + encodeFileName(getFileName(), request) + "\"");
            response.setContentType("application/force-download; charset=iso-8859-1");

            InputStream in = getInputStream();
            ServletOutputStream out = response.getOutputStream();
            byte[] buf = new byte[4096];
            int length;
            
            try {
                while ((in != null) && ((length = in.read(buf)) != -1)) {
                    if(TRACE.level4(METHOD))
                        TRACE.info4(METHOD, "Read " + length + " bytes from " + in);
                    out.write(buf, 0, length);

                }
            } finally {
                // close the stream
                if (in != null)
                    in.close();
            }
            
            if ( thread != null ) {
                try {
                    if(TRACE.level3(METHOD))
                        TRACE.info3(METHOD, "Waiting for thread...");
                    thread.join();
                } catch (InterruptedException ex) {
                    TRACE.caught1(METHOD, ex);
                }
                if(TRACE.level3(METHOD))
                    TRACE.info3(METHOD, "resultThread is done.");

            }

            TRACE.exit1(METHOD);
        }
        catch(GarrefenException e)
        {
            throw new ServletException(e);
        }
    }
    
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
        throws ServletException, IOException
    {
        doGet(request, response);
    }
}
