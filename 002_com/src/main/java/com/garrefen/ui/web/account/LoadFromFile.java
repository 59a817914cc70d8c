package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Discovery;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.rpc.ActivityStatusServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.RequestTokenizer;
import com.garrefen.ui.util.html.ActivityStatusPoller;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.FileUpload;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GUID;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Semaphore;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Upload form that streams one chosen file into an asynchronous LoadTask. The request thread stays
 * open until the task has released the upload stream.
 */
public class LoadFromFile extends DiscoveryForm
{

    public static final String code_id = "$Id: LoadFromFile.java,v 1.12 2008/11/05 21:57:26 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.account.LoadFromFile";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** prompt to user: Select or type in the name of the file to load from. */
    public static final String LOAD_FILE = "loadFile";

    /***************************************************************************
     * DiscoveryForm implementation methods
     **************************************************************************/

    /**
     * @return String containing internationalization message for form sub title.
     */
    protected static String getFormSubTitleMsg()
    {
        return "UI_LOAD_FROM_FILE_SUBTITLE";
    }

    /**
     * @return String containing internationalization message for the button below the form.
     */
    protected static String getFormButtonMsg()
    {
        return "UI_LOAD_FROM_FILE_BUTTON";
    }

    /**
     * Return String representing the default session task name.
     */
    protected String getTaskNameMsg()
    {
        return "UI_ACCT_LOAD_FROM_FILE";
    }

    /**
     * Return String representing the URL of a page to update the UI during the task's execution.
     * @return String
     */
    protected String getExtendedResultsURL()
    {
        String appBaseUrl = getAppBaseURL();
        String extendedResultsURL = "account/loadFromFileResults.jsp";
        if (appBaseUrl != null)
            return appBaseUrl + extendedResultsURL;
        else 
            return extendedResultsURL;
    }

    /**
     * Generate HTML for the loadFromFile web form.
     * 
     * @see DiscoveryForm
     * 
     * @return HtmlPage containing the web form definition.
     */
    public HtmlPage generateForm()
    throws GarrefenException
    {
        String METHOD = "generateForm";
        TRACE.entry2(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);
        RequestState req = getRequestState();

        EditForm form = new EditForm();
        page.add(form);
        
        // The subtitle is rendered in the request's locale, not the server default.
        page.setSubTitle(getFormSubTitle().toString(req.getLocale()));

        String value = null;

        // On first display _postData may be null, so the load options come up without posted
        // values.
        addLoadConfigComponents(form, _postData, req);
        
        // add a random form field that can be used to identify Applet status.
        String guid = new GUID().toString();
        // This random value is the link between page and task. The status poller polls on it, it
        // is posted back as appletGUID, and loadUsers stores it as the task description.
        Hidden appletGUID = new Hidden("appletGUID", guid);
        page.add(appletGUID);

        // Load from File
        String loadFile = RequestState.getParameter(_postData, "loadFile");
        // The field name "loadFile" must match the parameter name process() looks for. Otherwise
        // no file is found and "Load" reports UI_LOADFORM_FILE_ERROR.
        FileUpload upload = new FileUpload("UI_LOADFORM_FILE_TO_UPLOAD", "loadFile", loadFile, 30, 256);
        form.add(upload);
        
        ActivityStatusPoller activityStatus = new ActivityStatusPoller();
        activityStatus.setActivity(ActivityStatusServlet.Activity.FILE_UPLOAD);
        activityStatus.setActivityId(Util.toString(appletGUID.getValue()));
        activityStatus.setInitializingMessage("UI_RETRIEVING_STATUS");
        activityStatus.setErrorMessage("UI_ERROR_RETRIEVING_STATUS");
        form.add(activityStatus);

        form.addButton(new Button("Load", "UI_LOADFORM_LOAD_ACCOUNTS"));

        TRACE.exit2(METHOD, page);
        return page;
    }

    /**
     * Handle an event from loadFromFile web form.
     */
    public String process(RequestState req) throws GarrefenException
    {
        String METHOD = "process";
        if (TRACE.level1(METHOD)) TRACE.entry1(METHOD, "req=" + req);

        Locale locale = req.getLocale();
        String nextUrl = null;
        setRequestState(req);

        // Clear values left from an earlier request, so only this request's fields are used.
        _postData = null;
        String filePath = null;
        InputStream contentStream = null;

        RequestTokenizer rt = new RequestTokenizer(req.getRequest());
        TRACE.variable3(METHOD, "rt=", rt);
        String contentType = null;
        int i = 0;
        // Walk the multipart body in order, collecting plain fields until the file part is
        // reached. Fields placed after loadFile in the body are not read into _postData.
        while ((contentType = rt.nextParameter()) != null)
        {
            String parameterName = rt.getName();
            if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "parameterName [" + i + "]=" + parameterName);

            if ("loadFile".equals(parameterName))
            {
                filePath = rt.getFileName();
                contentStream = rt.getContentStream();
                // Stop at the file part so its content stream is handed on unread.
                break;
            }
            else
            {
                String parameterValue = rt.getContentString();
                if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "parameterValue[" + i + "]=" + parameterValue);

                if (_postData == null)
                    _postData = new HashMap();
                _postData.put(parameterName, parameterValue);
                i++;
            }
        }

        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "_postData=" + _postData);

        // No plain fields came before the file part, or the request was not tokenized into any.
        // Fall back to the ordinary parameter map. If that throws, _postData stays null and
        // id/command are looked up in a null map.
        if (_postData == null)
        {
            try
            {
                _postData = req.getParameterMap();
            }
            catch (IOException ex)
            {
                TRACE.caught1(METHOD, ex);
            }
        }

        String id = RequestState.getParameter(_postData, "id");
        
        String command = RequestState.getParameter(_postData, "command");
        if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "id='" + id + "'");
        if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "command='" + command + "'");

        // No command or a Regenerate returns null before any load or cancel is attempted.
        if (command == null || command.length() == 0 || "Regenerate".equals(command))
        {
            TRACE.exit1(METHOD, nextUrl);
            return nextUrl;
        }
        // Otherwise, process the command
        else if ("Cancel".equals(command))
        {
            nextUrl = getCancelURL();
        }
        else if ("Load".equals(command))
        {
            // An empty file name means no file was chosen. Nothing is loaded and the user gets an
            // error.
            if (filePath != null && filePath.length() > 0)
            {
                LoadConfig lc = Discovery.getLoadConfig(_postData);
                lc.setName("LoadFromFile");
                // The LoadConfig carries the live request stream. The task reads from it, not from
                // a saved copy.
                lc.setInStream(contentStream);

                try
                {
                    loadUsers(lc, req, filePath);
                }
                catch (Throwable th)
                {
                    TRACE.caught1(METHOD, th);
                    TRACE.info3(METHOD, "stackTrace=" + Util.stackToString(th));
                    // Add any errors. These will be displayed after the page is generated.
                    addError(th);
                }
            }
            else
            {
                addError(Catalog.format("UI_LOADFORM_FILE_ERROR", locale));
            }
        }
        else
        {
            StringBuffer sb = new StringBuffer("Unknown command (");
            sb.append(command);
            sb.append(") received in LoadFromFile.process()");
            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextUrl);
        return nextUrl;
    }

    private InputStream uploadFile(InputStream file, int estimatedBytes)
    throws InvalidArgument, com.garrefen.util.IOException
    {
        String METHOD = "uploadFile";
        if (TRACE.level2(METHOD))
            TRACE.entry(0L, METHOD, "file=" + file
                + ", estimatedBytes=" + estimatedBytes);

        InputStream fullyCachedInputStream = null;

        confirmEstimatedSize(estimatedBytes);

        try
        {
            // copy the stream into a ByteArrayOutputStream, and create
            // a ByteArrayInputStream wrapped around the ByteArrayOutputStream
            // buffer.
            ByteArrayOutputStream baos = null;

            if (estimatedBytes > 0)
                baos = new ByteArrayOutputStream(estimatedBytes);
            else
                baos = new ByteArrayOutputStream();

            int actualBytes = Util.copyFile(file, baos);
            TRACE.variable3(METHOD, "actualBytes=", actualBytes);

            byte[] byteArray = baos.toByteArray();
            baos.close();
            baos = null;

            fullyCachedInputStream = new ByteArrayInputStream(byteArray);
        }
        catch (IOException ex)
        {
            TRACE.caught1(METHOD, ex);
            TRACE.variable3(METHOD, "stackTrace=", Util.stackToString(ex));
            throw new com.garrefen.util.IOException(ex);
        }
        catch (RuntimeException re)
        {
            TRACE.caught1(METHOD, re);
            TRACE.variable3(METHOD, "stackTrace=", Util.stackToString(re));
            throw re;
        }

        TRACE.exit2(METHOD, fullyCachedInputStream);

        return fullyCachedInputStream;
    }


    private void confirmEstimatedSize(int estimatedSize)
    throws InvalidArgument
    {
        Message errMsg = checkEstimatedSize(estimatedSize);
        if (errMsg != null)
            throw new InvalidArgument(errMsg);
    }


    private Message checkEstimatedSize(int estimatedBytes)
    {
        String METHOD = "checkEstimatedSize";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, "estimatedBytes=" + estimatedBytes);

        Message errMsg = null;

        Runtime rt = Runtime.getRuntime();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        
        if (TRACE.level3(METHOD))
        {
            TRACE.variable(0L, METHOD, "estimatedBytes=", estimatedBytes);
            TRACE.variable(0L, METHOD, "totalMemory=", totalMemory);
            TRACE.variable(0L, METHOD, "freeMemory=", freeMemory);
        }
        
        if (estimatedBytes > totalMemory)
        {
            // the file is larger than the total memory of the JVM
            errMsg = new Message("The estimated size of the file ("
                                 + estimatedBytes + " bytes)"
                                 + " exceeds JVM total memory "
                                 + "(" + totalMemory + ").");

        }
        else if (estimatedBytes > freeMemory)
        {
            // the file is larger than the free memory in the JVM,
            // so run a garbage collection and check again
            rt.gc();
            freeMemory = rt.freeMemory();
            
            TRACE.variable3(METHOD, "after gc, freeMemory=", freeMemory);
            
            if (estimatedBytes > freeMemory)
            {
                // the file is larger than the free memory in the JVM,
                // even after a garbage collection has been run
                errMsg = new Message("The estimated size of the file ("
                        + estimatedBytes + " bytes)"
                        + " exceeds JVM free memory "
                        + "(" + freeMemory + ").");
            }
        }

        TRACE.exit2(METHOD, errMsg);

        return errMsg;
    }

    /**
     * Load accounts from a file.
     * 
     * @param lc Load configuration holding the uploaded input stream.
     * @param req State of current web request.
     * @param filePath Path to file prompted for in the web form.
     */
    private void loadUsers(LoadConfig lc, RequestState req, String filePath)
    throws GarrefenException, IOException
    {
        String METHOD = "loadUsers";
        if (TRACE.level2(METHOD))
        {
            TRACE.entry(0L, METHOD, "lc=" + lc 
                    + ", req=" + req 
                    + ", filePath=" + filePath);
            TRACE.variable3(METHOD, "lc.getInstream=", lc.getInStream());
            TRACE.variable3(METHOD, "_postData=", _postData);
            
        }
            
        // The task runs under the user's own session.
        Session s = req.getGarrefenSession();

        String resultLevel = getParameter(req, _postData, "resultLevel");

        // Get the request content length to see how much data is being uploaded.
        int reqContentLength = req.getContentLength();
        TRACE.variable3(METHOD, "reqContentLength=", reqContentLength);

        String appletGUID = getParameter(req, _postData, "appletGUID");
        TRACE.variable3(METHOD, "appletGUID=", appletGUID);

        Map taskArgs = new HashMap();
        taskArgs.put("loadConfig", lc);
        taskArgs.put("resultLevel", resultLevel);

        // Pass the content Length as a hint as to how much memory should be used for the in-memory byte buffer.
        taskArgs.put("estimatedBytes", new Integer(reqContentLength));

        // Pass a semaphore that will be signaled once the task has released
        // the input stream.
        Semaphore semaphore = new Semaphore();
        // The task signals this once it no longer needs the input stream. The wait further down
        // depends on it.
        taskArgs.put("notifyWhenLaunchComplete", semaphore);
        
        taskArgs.put("appletGUID", appletGUID);

        TaskDefinition def = s.getTaskDefinition("LoadTask");
        // Run on this server. The upload stream exists only in this JVM's request.
        def.setHosts(LOCALHOST_LIST);

        //Create launch name using filePath
        String loadTaskName = setLoadTaskName(filePath);
        TRACE.variable3(METHOD, "loadTaskName=", loadTaskName);

        //Set the description as the appletGUID for view task instances
        String loadTaskDesc = appletGUID;

        // ASYNC_IMMEDIATE returns once the task is launched, not when it finishes. That is why the
        // semaphore wait follows.
        TaskInstance ti = s.runTask(def, taskArgs, loadTaskName, loadTaskDesc, TaskDefinition.ExecMode.ASYNC_IMMEDIATE);

        String id = null;
        // With no TaskInstance, no id is recorded for the results page. The wait below still
        // happens.
        if (ti != null)
        {
            id = ti.getName();
            setTaskId(id);
            // Exposes the task name as a request attribute so the results page can find it.
            req.getRequest().setAttribute("id", id);
        }
        if (TRACE.level3(METHOD))
        {
            TRACE.info(0L, METHOD, "ti=" + ti);
            TRACE.info(0L, METHOD, "id=" + id);
        }

        TRACE.info3(METHOD, "waiting for load task to release input stream...");
        // Block until the task is done with the stream. Returning earlier would end the request
        // whose body the task is still reading.
        semaphore.waitForever();
        TRACE.info3(METHOD, "...load task released input stream.");

        TRACE.exit2(METHOD);
    }


} // public class LoadFromFile
