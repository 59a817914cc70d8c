/*
 * Drives a form that lets a user with the IMPORT right on users pick a resource and an output
 * format, XML or CSV, and post them to servlet/filedownload. generate builds that form only when
 * the command is absent or Extract, and process runs the parent's processing first, then stores
 * the chosen resource and dispatches the command. The chosen resource name is shared between the
 * _lastResourceName field and the fromResource HTTP session attribute, so a later form instance
 * can preselect it. Static helpers join discovery and task definition names, resolve references,
 * and turn a buffered request into the Extract that the download servlet runs.
 */
package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Discovery;
import com.garrefen.object.Extract;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.FormUtil;
import com.garrefen.ui.util.BufferedRequest;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.TaskExtendedResults;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Subclass of DiscoveryForm that overrides generate and process; its package-level static helpers
 * are also called from FileDownloadServlet.
 */
public class ExtractForm extends DiscoveryForm
{
    public static final String code_id = "$Id: ExtractForm.java,v 1.10 2008/11/05 21:57:26 jdoe Exp $";

    private static final String CLASS    = "com.garrefen.ui.web.account.ExtractForm";
    private static final Trace  TRACE    = TraceManager.getTrace(CLASS);

    /**
     * process treats this command as a no-op instead of reporting it as unknown, and generate
     * returns no page for it.
     */
    static final String CANCEL_EXTRACT_COMMAND = "CancelExtract";
    static final String CANCEL_EXTRACT_LABEL   = "Stop Extracting";
    
    /*
     * Last selected resource name. Used for keeping state of the
     * resource that was selected from state.
     */
    private String _lastResourceName;
    
    ///////////////////////////////////////////////////////////////
    //
    //  State Utilities
    //
    ///////////////////////////////////////////////////////////////

    private String getLastResourceName()
    {
        final String METHOD = "getLastResourceName";
        TRACE.entry2(METHOD);
        
        if(TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, "_lastResourceName=" + _lastResourceName);

        // Loaded lazily: the session attribute is read only while the field is null, so once it is
        // set, later calls return the cached name without touching the session.
        if ( _lastResourceName == null ) {
            try {
                RequestState req = getRequestState();
                HttpSession hs = req.getHttpSession();
                _lastResourceName = (String)hs.getAttribute("fromResource");

                if(TRACE.level3(METHOD))
                    TRACE.info(0L, METHOD, "from http session, _lastResourceName=" + _lastResourceName);

                // This may be a cached id, get name
                if (PersistentObject.isId(_lastResourceName)) {
                    ObjectRef resoRef =
                        new ObjectRef(Type.RESOURCE, _lastResourceName);

                    Session s = req.getGarrefenSession();
        
                    if(TRACE.level3(METHOD))
                        TRACE.info(0L, METHOD, "resolving resoRef=" + resoRef);
                    PersistentObject po = s.getCache().resolve(resoRef);
                    if(TRACE.level3(METHOD))
                        TRACE.info(0L, METHOD, "po=" + po);
                    if (po != null){   
                        _lastResourceName = po.getName();
                    }
                }
            }
            catch (Throwable th) {
                TRACE.caught1(METHOD, th);
            }
        }

        
        TRACE.exit2(METHOD, _lastResourceName);
        
        return _lastResourceName;
    }

    private void setLastResourceName(String name)
    {
        final String METHOD = "setLastResourceName";
        TRACE.entry2(METHOD);

        if(TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, "name=" + name);

        // Field and session attribute are kept in step; a null name removes the attribute so no
        // later form instance preselects a stale resource.
        _lastResourceName = name;
        
        HttpSession hs = getRequestState().getHttpSession();
        if ( _lastResourceName != null ) {
            hs.setAttribute("fromResource", _lastResourceName);
        }
        else {
            hs.removeAttribute("fromResource");
        }
        TRACE.exit2(METHOD);
    }

    ///////////////////////////////////////////////////////////////
    //
    //  State Management
    //
    ///////////////////////////////////////////////////////////////
    public HtmlPage generate() throws GarrefenException
    {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);

        HtmlPage page = null;
        RequestState req = getRequestState();        
        Session session = req.getGarrefenSession();
        // The IMPORT check on the USER type runs before the command is inspected, for every
        // command.
        session.checkPermission(Type.USER, Right.IMPORT);
        String command = getCommand();
        TRACE.info3(METHOD, "command=" + command);
        // Any other command, CancelExtract included, leaves page null and returns it.
        if(command == null || command.equals("Extract")) {
            page = generateForm();
        }
        
        TRACE.exit1(METHOD, page);
        
        return page;
    }

    /**
     * Generate the extract data entry form.
     */
    public HtmlPage generateForm() throws GarrefenException
    {
        final String METHOD = "generateForm";
        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);
        RequestState req = getRequestState();
        Session s = req.getGarrefenSession();
        // Get the list of resources
        List resourceList = FormUtil.getResources(s);
        // With no resources the page carries only a localized message and no form, and the
        // subtitle is cleared.
        if ( (null == resourceList) || resourceList.isEmpty() ) {
            page.setSubTitle(null);
            page.addMessage(Util.getLocalizedString(req.getLocale(),
                                                    "UI_DISCOVERY_NO_RESOURCE"));
            return page;
        }
            
        EditForm form = new EditForm();
        page.add( form );
        
        Select select = null;

        // A value posted with the request wins over the remembered one: fromResource=R1 in the
        // request preselects R1 even if the session remembers R2.
        String fromResourceName = req.getParameter("fromResource");
        if(fromResourceName == null){
            fromResourceName = getLastResourceName();   
        } 

        // The select is named fromResource, the same key process reads and the session attribute
        // uses, which ties the form round trip to the remembered name.
        select = new Select("UI_IMPORTFORM_JAVA_FROM_RESOURCE", 
                            "fromResource", 
                            fromResourceName, 
                            resourceList);
        
        form.add( select );

        // The format list holds exactly XML and CSV, with null passed as the current value.
        select = new Select("UI_EXTRACTFORM_JAVA_OUTPUT_FORMAT", 
                            "outputFormat",
                            null,
                            Arrays.asList(new String[] {"XML", "CSV"}));
        form.add( select );

        Button downloadButton = new Button("Extract", "UI_DOWNLOAD_DOTS_LABEL");
        // The download button posts to servlet/filedownload instead of back to this form, so the
        // form's fields arrive there as request parameters.
        downloadButton.setPostURL("servlet/filedownload");
        form.add( downloadButton );

        TRACE.exit1(METHOD, page);

        return page;
        
    } // generateForm
    
    public String process(RequestState req) throws GarrefenException
    {
        final String METHOD = "process";
        TRACE.entry1(METHOD);
        
        // The parent's result is the default next URL; only the Extract branch replaces it.
        String nextUrl = super.process(req);
        String command = getCommand();
        String fromResourceName = req.getParameter("fromResource");
        // An empty or missing fromResource leaves the remembered resource unchanged rather than
        // clearing it.
        if ( (fromResourceName != null) && (fromResourceName.length() > 0) ) { 
            setLastResourceName(fromResourceName);
        }
        
        if(TRACE.level3(METHOD)) {
            TRACE.info(0L, METHOD, "command=" + command);
            TRACE.info(0L, METHOD, "fromResourceName=" + fromResourceName);
        }
        
        ArrayList errorText = new ArrayList();
        // A null command falls through every branch and adds no error; an unrecognized non-null
        // one adds an error naming it, while nextUrl stays the parent's.
        if ("Extract".equals(command)) {
            TaskExtendedResults.clearRepositoryResult(req.getHttpSession());
            nextUrl = processExtract(req, errorText);
        }
        else if (CANCEL_EXTRACT_COMMAND.equals(command)) {
            // Nothing to do on cancel
        }
        else if (null != command) {
            StringBuffer sb = new StringBuffer();
            sb.append("Unknown command (");
            sb.append(command);
            sb.append(") received in ExtractForm.process()");
            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextUrl);

        return nextUrl;
    }
    
    /**
     * Reads the request parameters for an extract; failures are added
     * as form errors.
     */
    private String processExtract(RequestState req, List errorText)
    {
        final String METHOD = "processExtract";
        if(TRACE.level2(METHOD)) {
            Object args[] = {req, errorText};
            TRACE.entry2(METHOD, args);
        }

        String nextUrl = null;
        
        try {
            Map parameterMap = req.getParameterMap();
        }
        catch(Throwable th) {
            // Any throwable becomes a form error holding the exception text after an HTML line
            // break.
            TRACE.caught1(METHOD, th);
            
            StringBuffer sb = new StringBuffer();
            sb.append("Error running extract ");
            sb.append("<br>\n");
            sb.append(th.toString());

            addError(sb.toString());
        }

        TRACE.exit2(METHOD, nextUrl);
        
        return nextUrl;
    }

    ///////////////////////////////////////////////////////////////
    //
    //  Static Utilities 
    //
    ///////////////////////////////////////////////////////////////

    public static String getExtractTaskName(String discoveryName)
    {
        // Example: getExtractTaskName("D1") returns "D1.ExtractTask"; getLoadTaskName does the
        // same with LoadTask.
        return getTaskName(discoveryName, "ExtractTask");
    }

    public static String getLoadTaskName(String discoveryName)
    {
        return getTaskName(discoveryName, "LoadTask");
    }

    public static String getTaskName(String discoveryName, TaskDefinition def)
    {
        // def must be non-null, since its name is read before delegation.
        return getTaskName(discoveryName, def.getName());
    }


    static String getTaskName(String discoveryName, String taskDefName)
    {
        final String METHOD = "getTaskName";

        if(TRACE.level2(METHOD)) {
            Object args[] = {discoveryName, taskDefName};
            TRACE.entry2(METHOD, args);
        }

        String taskName = null;
        StringBuffer sb = new StringBuffer();
        if ( discoveryName != null ) {
            sb.append(discoveryName);
        }
        // The dot appears only when both parts are present: ("D1", "LoadTask") gives
        // "D1.LoadTask", (null, "LoadTask") gives "LoadTask", and (null, null) gives an empty
        // string.
        if ( (discoveryName != null) && (taskDefName != null) ) {
            sb.append(".");
        }
        if ( taskDefName != null ) {
            sb.append(taskDefName);
        }
        taskName = sb.toString();
        
        TRACE.exit2(METHOD, taskName);

        return taskName;
    }

    private static String getRefName(PersistentObject po, ObjectRef or)
        throws GarrefenException
    {
        // Object groups report their displayable name, other objects their plain name, and an
        // unresolvable reference yields null.
        PersistentObject obj = resolve(po, or);
        if ( (obj != null) && (obj.getType().equals(Type.OBJECT_GROUP)) ) {
            return ( ((ObjectGroup)obj).getDisplayableName() );
        }
        return ( (obj != null) ? obj.getName() : null );
    }

    private static PersistentObject resolve(PersistentObject po, ObjectRef or)
    {
        final String METHOD = "resolve";
        if(TRACE.level2(METHOD)) {
            Object args[] = {po, or};
            TRACE.entry2(METHOD, args);
        }

        PersistentObject result = null;
        // Null arguments or a GarrefenException from the lookup give null; other exceptions are
        // not caught here and reach the caller.
        if ( (po != null) && (or != null) ) {
            try {
                result = po.resolve(or);
            }
            catch (GarrefenException ex){
                TRACE.caught1(METHOD, ex);    
            }
        }
        
        TRACE.exit2(METHOD, result);
        
        return result;
    }

    static Extract makeExtractArg(BufferedRequest request)
    {
        final String METHOD = "makeExtractArg";
        if(TRACE.level2(METHOD)) {
            Object args[] = {request};
            TRACE.entry2(METHOD, args);
        }

        Extract extract = null;
        // A null request or any failure while building the config returns null, which
        // FileDownloadServlet answers with its missing-arguments message.
        if ( request != null ) {
            try {
                Map parameterMap = request.getParameterMap();
                extract = Discovery.getExtractConfig(parameterMap);
            }
            catch(Throwable th) {
                TRACE.caught1(METHOD, th);
            }
        }
        
        TRACE.exit2(METHOD, extract);
        
        return extract;
    }

    /**
     *  This method gets an object reference from the request.
     *
     *  @param  req             The request
     *  @param  type            The object type
     *  @param  name            The parameter name to obtain the name from
     *  @return                 The reference of the specified type
     */
    static ObjectRef getObjectRef(HttpServletRequest req, Type type, String name)
    {
        final String METHOD = "getObjectRef";
        if(TRACE.level2(METHOD)) {
            Object args[] = {req, type, name};
            TRACE.entry2(METHOD, args);
        }

        String refName = null;
        ObjectRef or = null;

        if ( (req != null) && (name != null) ) {
            refName = req.getParameter(name);
        }
        // An empty parameter value gives null instead of a reference with an empty name; the type
        // itself is not checked.
        if ( (refName != null) && (refName.length() > 0) ) {
             or = new ObjectRef(type, refName);
        }
        
        TRACE.exit2(METHOD, or);
        
        return or;
    }

}
