/*
 * Shows a form for uploading a call timer metrics file and loads the uploaded XML into the shared
 * CallTimer. process reads the multipart request in order and stores each field before the file
 * part in _postData, falling back to the servlet parameter map when there are none. It keeps the
 * file stream, checks size and presence, copies the bytes into memory, reads the fields after the
 * file, then decodes the text and calls fromXml. generate reads the command from the _postData
 * that process filled, so process must run first on the same instance. On success process returns
 * the call timer page URL and queues a success message; otherwise it returns null and queues an
 * error.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.RequestTokenizer;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.FileUpload;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.CallTimer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlUtil;

import java.io.InputStream;

public class CallTimerImport extends PageProcessor
{
    public static final String code_id = "$Id: CallTimerImport.java,v 1.9 2008/11/05 21:57:36 devuser Exp $";

    /**
     * Trace category name; it is passed once to TraceManager to build TRACE.
     */
    private static final String  CLASS = "com.garrefen.ui.web.debug.class.CallTimerImport";    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    private static final String SUCCESS_MESSAGE = "UI_IMPORTFORM_JAVA_SUCCESS_MESSAGE";
    private static final String NEXT_URL = "debug/callTimer.jsp";

    /**
     * Form fields of the current request, keyed by field name; process rebuilds it on each call
     * and generate reads the command and importFile values from it.
     */
    private java.util.Map _postData;
    
    //////////////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    //////////////////////////////////////////////////////////////////////

    private static final String IMPORT_FILE   = "importFile";  

    //////////////////////////////////////////////////////////////////////
    //
    //  Other Members
    //
    //////////////////////////////////////////////////////////////////////

    private static final String SHOW_MESSAGES = "showMessages";

    //////////////////////////////////////////////////////////////////////
    //
    //  HtmlPage Methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Generates modal page to upload a file.
     */
    public HtmlPage generate()
        throws GarrefenException
    {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);

        getRequestState();
        String command = RequestState.getParameter(_postData, 
                                                    "command");

        EditForm form = new EditForm();
        page.add(form);

        // After an Import post the page keeps only the empty form: the subtitle is cleared and no
        // upload field or buttons are added.
        if("Import".equals(command))
        {
            page.setSubTitle(null);
        }
        else
        { 
            // GUI Title
            page.setTitle("Import Call Timer metrics from File");
            // Instructions
            page.setSubTitle("Imports call timer metrices in to the GUI for presentation.");

            // Puts back any importFile value already in _postData as the field's starting value.
            String filePath = RequestState.getParameter(_postData, IMPORT_FILE);                                    
            // XML file to import
            FileUpload fup = 
                new FileUpload("UI_IMPORTFORM_JAVA_IMPORT_FILE",
                                        IMPORT_FILE, 
                                        filePath, 30, 256);
            form.add(fup);

            Button imprt = 
                new Button("Import", "Import");      
            Button cancel = 
                new Button("Cancel", "Cancel");              
            // Cancel posts straight back to the call timer page, so nothing is imported.
            cancel.setPostURL("debug/callTimer.jsp");              

            ButtonRow btnRow = new ButtonRow();
            btnRow.add(imprt);
            btnRow.add(cancel);
                    
            form.add(btnRow);
        }

        TRACE.exit1(METHOD);
        
        return page;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  PageProcessor Methods
    //
    //////////////////////////////////////////////////////////////////////    

    /**
     * Reads the uploaded call timer XML file and loads it into the call timer.
     */
    @Override
    public String process(RequestState req)
        throws GarrefenException
    {
        final String METHOD = "process";
        TRACE.entry1(METHOD);
        
        String nextUrl = null;
        setRequestState(req);

        // Cleared so fields from an earlier request never carry over; a map that is still null
        // after the loop means no fields came before the file part.
        _postData = null;

        //
        // Step 1: Read the name/value parameters up to the uploaded file
        //

        String      filePath      = null;                                   
        String      contentType   = null;
        InputStream contentStream = null;
            
        // Parts are read in request order, and the loop stops at the importFile part so that its
        // content stream can be copied before any later parts are read.
        RequestTokenizer rt = new RequestTokenizer(req.getRequest());
        int paramIndex = 0;

        while ( (contentType = rt.nextParameter()) != null )
        {        
            String parameterName = rt.getName();
            TRACE.variable3(METHOD, "parameterName [" + paramIndex + "]=", parameterName);

            // Only the file name and the stream are captured here; the bytes are copied in Step 3,
            // and break leaves any later parts for Step 2.5.
            if ( IMPORT_FILE.equals(parameterName) )
            {                 
                filePath      = rt.getFileName();
                contentStream = rt.getContentStream();
                break;
            }

            String parameterValue = rt.getContentString();
            TRACE.variable3(METHOD, "parameterValue[" + paramIndex + "]=", parameterValue);

            // The map is created lazily, so that null still signals that no fields were read.
            if ( _postData == null )
            {
                _postData = new java.util.HashMap();
            }
            _postData.put(parameterName, parameterValue);

            paramIndex++;
        }

        if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "_postData=" + _postData);

        // Reached when the request had no multipart fields, or when its first part was importFile;
        // the servlet parameter map is used instead.
        if ( _postData == null )
        {
            try
            {
                //
                // No multipart parameters were found, so fall back to the
                // request's parameter map.
                //
                
                _postData = new java.util.HashMap();

                java.util.Map requestParams = req.getParameterMap();
                if ( (null != requestParams) && !requestParams.isEmpty() )
                {
                    _postData.putAll(requestParams);               
                }
            }
            catch (java.io.IOException ex)
            {
                // An IOException is only traced, which leaves _postData as an empty map so the
                // command lookup below still has a map to read.
                TRACE.caught1(METHOD, ex);
            }
        }

        String command = RequestState.getParameter(_postData, 
                                                   "command");

        //
        // Step 2:
        //
        if ( "Import".equals(command) )
        {
            //
            // Step 3: Validate ...
            //
            // - We must have a filePath.
            // - The request must not exceed the maximum post file size.
            //
            Message tooLarge = GarrefenProperties.checkContentLength(req.getContentLength());
            // A non-null message means the whole request is over the size limit, and nothing is
            // copied or imported.
            if ( tooLarge != null )
            {
                addError(tooLarge);
            }
            else if ( filePath != null && (filePath.length() > 0) )
            {
                try
                {
                    int reqContentLength = req.getContentLength();
                    int maxPostFileSize  = GarrefenProperties.getMaxPostFileSize();

                    java.io.ByteArrayOutputStream baos = null;

                    // The buffer is pre-sized to the request length when it is known; a length of
                    // zero or -1 (unknown) falls back to a buffer that grows as needed.
                    if (reqContentLength > 0)
                    {
                        baos = new java.io.ByteArrayOutputStream(reqContentLength);
                    }
                    else
                    {
                        baos = new java.io.ByteArrayOutputStream();
                    }

                    // actualSize is the number of bytes copied, and it decides the empty-file case
                    // below.
                    int actualSize = Util.copyFile(contentStream, baos);

                    if (TRACE.level3(METHOD)) 
                    {
                        TRACE.variable3(METHOD, "reqContentLength=", reqContentLength);
                        TRACE.variable3(METHOD, "maxPostFileSize=", maxPostFileSize);                        
                        TRACE.variable3(METHOD, "actualSize=", actualSize);
                    }
            
                    //
                    // Step 2.5: Read the rest of the name/value parameters
                    //
                    int fileParamIndex = 0;

                    // Fields that follow the file part are added to _postData only now, after the
                    // stream is drained; the command check above saw only the fields before it.
                    while ( (contentType = rt.nextParameter()) != null )
                    {        
                        String parameterName  = rt.getName();
                        String parameterValue = rt.getContentString();
                        if (TRACE.level3(METHOD))
                        {
                            TRACE.variable(0L, METHOD, "parameterName [" + fileParamIndex + "]=", parameterName);
                            TRACE.variable(0L, METHOD, "parameterValue[" + fileParamIndex + "]=", parameterValue);
                        }

                        if ( _postData == null )
                        {
                            _postData = new java.util.HashMap();
                        }
                        _postData.put(parameterName, parameterValue);

                        fileParamIndex++;
                    }
                    if ( actualSize > 0)
                    {
                        // A first decode with the platform default encoding is done so that the
                        // XML declaration can be read.
                        String defaultEncoding = Util.getDefaultEncoding();       
                        String fileContent = baos.toString(defaultEncoding);
                        if (TRACE.level3(METHOD))
                        {
                            TRACE.variable(0L, METHOD, "defaultEncoding=", defaultEncoding);
                            TRACE.variable(0L, METHOD, "fileContent=", fileContent);
                        }

                        String specifiedEncoding = XmlUtil.getSpecifiedEncoding(fileContent);
                        TRACE.variable3(METHOD, "specifiedEncoding=", specifiedEncoding);
                                              
                        if ( specifiedEncoding != null )
                        {
                            // If the declaration names another encoding, the same bytes are
                            // decoded again with it; for example, with a default of UTF-8 and a
                            // declaration naming ISO-8859-1, the second decode is used.
                            if ( !specifiedEncoding.equals(defaultEncoding) )
                            {
                                fileContent = baos.toString(specifiedEncoding);
                            }
                        }

                        // Loads the metrics into the shared CallTimer; the next URL and the
                        // success message are set only after this returns.
                        CallTimer.getCallTimer().fromXml(fileContent);
                        nextUrl = NEXT_URL;
                        addMessage(new ErrorMessage(Severity.OK, SUCCESS_MESSAGE));

                    }
                    else
                    {
                        addError(new Message("UI_IMPORTFORM_JAVA_ERROR_EMPTY_FILE"));
                    }
                }
                catch (Throwable th)
                {
                    // Any failure while copying, decoding or loading, including runtime errors, is
                    // rethrown with a localized import-error message and the cause attached.
                    Message msg = new Message("UI_IMPORTFORM_JAVA_IMPORT_ERROR", req.getLocale());
                    throw new GarrefenException(msg, th);
                }
            }
            else
            {
                addError(new Message("UI_IMPORTFORM_JAVA_ERROR_NO_FILE"));
            }
        }
        
        TRACE.exit1(METHOD, nextUrl);        
        
        // Stays null when the command was not Import or any check failed, so the form is shown
        // again with its errors.
        return nextUrl;
    }
}
