/*
 * Shows a form for choosing a resource and loading its accounts, then handles what the user
 * submits. generateForm lists the session's resources in a Select whose change submits
 * "Regenerate", then adds load-option components for the chosen resource. process first runs the
 * inherited handling, remembers the chosen resource, and then acts on the command. "Load" starts
 * an asynchronous ImportTask, "CancelLoad" terminates the load task by name, and "Cancel" returns
 * the cancel URL. The last chosen resource is kept both in a field and in the HTTP session
 * attribute "fromResource", so it survives across requests.
 */
package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Discovery;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Resource;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.FormUtil;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.TaskExtendedResults;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class LoadFromResource extends DiscoveryForm
{

    public static final String code_id = "$Id: LoadFromResource.java,v 1.8 2008/11/05 21:57:26 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.account.LoadFromResource";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Command value that process compares against to stop a running load through cancelTask.
     */
    static final String CANCEL_LOAD_COMMAND = "CancelLoad";
    static final String CANCEL_LOAD_LABEL = "Stop Loading";

    /**
     * Cache of the remembered resource name, or possibly an unresolved id. It is filled lazily
     * from the HTTP session by getLastResourceName and written only through setLastResourceName.
     */
    private String _lastResourceName;

    /**
     * Key under which processLoad places the LoadConfig in the ImportTask argument map.
     */
    public static final String ARG_LOAD_CONFIG = "loadConfig";

    /***************************************************************************
     * DiscoveryForm implementation methods
     **************************************************************************/

    /**
     * @return String containing internationalization message for form sub title.
     */
    protected static String getFormSubTitleMsg()
    {
        return "UI_LOAD_FROM_RESOURCE_SUBTITLE";
    }

    /**
     * @return String containing internationalization message for the button below the form.
     */
    protected static String getFormButtonMsg()
    {
        return "UI_LOAD_FROM_RESOURCE_BUTTON";
    }

    /**
     * Return String representing the default session task name.
     */
    protected String getTaskNameMsg()
    {
        return "UI_ACCT_LOAD_FROM_RESOURCE";
    }

    /**
     * Return String representing the URL of a page to update the UI during the task's execution.
     * @return String
     */
    protected String getExtendedResultsURL()
    {
        // Returned as a relative path, with no application base URL prepended.
        return "account/loadFromResourceResults.jsp";
    }

    private String getLastResourceName()
    {
        final String METHOD = "getLastResourceName";
        TRACE.entry2(METHOD);

        if (TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, "_lastResourceName="+_lastResourceName);

        // A non-null field is returned as is, so the session is read at most once per form
        // instance until setLastResourceName changes it.
        if (_lastResourceName == null)
        {
            try
            {
                RequestState req = getRequestState();

                HttpSession hs = req.getHttpSession();

                _lastResourceName = (String)hs.getAttribute("fromResource");

                if (TRACE.level3(METHOD))
                    TRACE.info(0L, METHOD, "from http session, _lastResourceName="+_lastResourceName);
                
                    // The session may hold an object id instead of a name. In that case it is
                    // resolved through the session cache to the resource's display name. If
                    // resolve returns null, the raw id stays in the field and is returned.
                    if (PersistentObject.isId(_lastResourceName))
                    {
                        ObjectRef resoRef = new ObjectRef(Type.RESOURCE, _lastResourceName);
                        Session s = req.getGarrefenSession();
    
                        if (TRACE.level3(METHOD))
                            TRACE.info(0L, METHOD, "resolving resoRef="+resoRef);
    
                        PersistentObject po = s.getCache().resolve(resoRef);
                        if (TRACE.level3(METHOD))
                            TRACE.info(0L, METHOD, "po="+po);
                        if (po != null)
                            _lastResourceName = po.getName();
                    }
                
            }
            catch (Throwable th)
            {
                // Any failure, such as a missing HTTP session or a failed resolve, is only traced.
                // The method then returns whatever the field holds at that point, possibly null.
                TRACE.caught1(METHOD, th);
            }
        }

        TRACE.exit2(METHOD, _lastResourceName);
        return _lastResourceName;
    }

    /**
     * Keeps the field and the session attribute in step.
     */
    private void setLastResourceName(String name)
    {
        final String METHOD = "setLastResourceName";
        TRACE.entry2(METHOD);

        if (TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, "name="+name);

        _lastResourceName = name;

        HttpSession hs = getRequestState().getHttpSession();
        // A null name removes the attribute rather than storing null. A later getLastResourceName
        // on a fresh form then finds nothing instead of a stale name.
        if (_lastResourceName != null)
            hs.setAttribute("fromResource", _lastResourceName);
        else
            hs.removeAttribute("fromResource");

        TRACE.exit2(METHOD);
    }

    /**
     * Generate HTML for the loadFromResource form.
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
        Session session = req.getGarrefenSession();
        List resourceList = FormUtil.getResources(session);
        // With no resource list, the page carries only the localized message and no form or Load
        // button.
        if (null == resourceList)
        {
            page.addMessage(Util.getLocalizedString(session.getLocale(),
                                                    "UI_DISCOVERY_NO_RESOURCE"));
            return page;
        }

        EditForm form = new EditForm();
        page.add(form);

        String value = null;
        Select select = null;

        page.setSubTitle(getFormSubTitle().toString(req.getLocale()));

        // A submitted "fromResource" parameter wins over the remembered name. For example, on a
        // first visit without the parameter, the Select is preselected from the HTTP session
        // value.
        String fromResourceName = req.getParameter("fromResource");
        if (fromResourceName == null)
            fromResourceName = getLastResourceName();
        select =
            new Select("UI_IMPORTFORM_JAVA_FROM_RESOURCE", "fromResource",
                       fromResourceName, resourceList);
        // Reread from the Select, so the resource lookup below uses the value the control ended up
        // with rather than the raw input.
        fromResourceName = select.getValue();

        // Changing the selection submits "Regenerate". process takes no action for it, so the page
        // is rebuilt with the load options of the newly selected resource.
        select.setCommand("Regenerate");
        form.add(select);
        TRACE.variable3(METHOD, "fromResourceName=", fromResourceName);

        Resource fromResource = null;
        // A null or empty name leaves fromResource null, so the load-option components are built
        // without a resource.
        if (fromResourceName != null && fromResourceName.length() > 0)
        {
            fromResource =
                (Resource)session.getObject(Type.RESOURCE, fromResourceName);
        }
        addLoadConfigComponents(form, (Map)null, req, fromResource, true);

        form.addButton(new Button("Load", "UI_LOAD_FROM_RESOURCE_BUTTON"));

        TRACE.exit2(METHOD, page);
        return page;
    }

    /**
     * Handle an event from loadFromResource web form.
     */
    public String process(RequestState req) throws GarrefenException
    {
        String METHOD = "process";
        if (TRACE.level1(METHOD))
            TRACE.entry(0L, METHOD, "req=" + req);

        // The inherited processing runs first. Its returned URL stands unless one of the commands
        // below replaces it. The command is read only afterwards.
        String nextUrl = super.process(req);
        String command = getCommand();
        String id = req.getParameter("id");
        String fromResourceName = req.getParameter("fromResource");
        // Only non-empty names are remembered. An empty submission keeps the previously stored
        // resource.
        if (fromResourceName != null && fromResourceName.length() > 0)
        {
            setLastResourceName(fromResourceName);
        }
        if (TRACE.level3(METHOD))
        {
            TRACE.info(0L, METHOD, "command=" + command);
            TRACE.info(0L, METHOD, "id=" + id);
            TRACE.info(0L, METHOD, "fromResourceName=" + fromResourceName);
        }

        ArrayList errorText = new ArrayList();
        // With no command, the URL from super.process is returned unchanged.
        if (command != null)
        {
            if (command.equals("Regenerate"))
            {
                // nothing to do; the form is generated again
            }
            else if (command.equals("Load"))
            {
                // Any earlier repository result is cleared from the HTTP session before a new load
                // is started.
                TaskExtendedResults.clearRepositoryResult(req.getHttpSession());
                nextUrl = processLoad(req, errorText);
            }
            else if (command.equals(CANCEL_LOAD_COMMAND))
            {
                // Cancellation targets the task by the load task name, not by the "id" parameter.
                String taskName = getLoadTaskName();
                nextUrl = cancelTask(taskName, req, errorText);
            }
            else if ("Cancel".equals(command))
            {
                nextUrl = getCancelURL();
            }
            else
            {
                StringBuffer sb = new StringBuffer("Unknown command (");
                sb.append(command);
                sb.append(") received in LoadFromResource.process()");
                addError(sb.toString());
            }
        }

        TRACE.exit1(METHOD, nextUrl);
        return nextUrl;
    }

    /*
     * Start a task that imports user objects from a resource.
     * Errors are reported through addError().
     */
    private String processLoad(RequestState req, List errorText)
    {
        // Rebuilds _postData from the request, derives a LoadConfig from it, and launches
        // ImportTask on the local host list in ASYNC_IMMEDIATE mode. Every failure, including a
        // missing resource, is caught below and reported through addError. In that case the method
        // returns null, so the form is shown again.
        String METHOD = "processLoad";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, new Object[]{req, errorText});
        String nextUrl = null;
        String id = req.getParameter("id");
        if (TRACE.level3(METHOD))
        {
            TRACE.info3(METHOD, "id=" + id);
        }

        Session s = req.getGarrefenSession();
        LoadConfig lc = null;
        String fromResourceName = null;
        try
        {
            _postData = req.getParameterMap();
            lc = Discovery.getLoadConfig(_postData);
            lc.setName("LoadFromResource");

            ObjectRef resoRef = lc.getResourceRef();
            // The resource may be given by name or by id. Either one becomes the task's
            // "fromResource" argument and the basis of the task name.
            if (resoRef != null)
            {
                fromResourceName = resoRef.getNameOrId();
            }
            if (fromResourceName == null)
            {
                // InternalError is an Error, not an Exception, but the Throwable catch below still
                // handles it. The user then sees "Error loading accounts from resource 'null'"
                // along with this text.
                throw new InternalError("Resource name or id is required.");
            }

            String resultLevel =
                getParameter(req, _postData, "resultLevel");
            Map taskArgs = new HashMap();
            taskArgs.put(ARG_LOAD_CONFIG, lc);
            taskArgs.put("fromResource", fromResourceName);
            taskArgs.put("resultLevel", resultLevel);

            // The task name is derived from the resource name by setLoadTaskName. A later
            // CancelLoad uses getLoadTaskName to find the task to terminate.
            TaskDefinition def = s.getTaskDefinition("ImportTask");
            def.setHosts(LOCALHOST_LIST);

            //Create launch name using resource name
            String loadTaskName = setLoadTaskName(fromResourceName);
            if (TRACE.level3(METHOD))
                TRACE.info3(METHOD, "loadTaskName=" + loadTaskName);

            // No description is supplied for the import task.
            String loadTaskDesc = null;
            TaskInstance ti =
                s.runTask(def, taskArgs, loadTaskName, loadTaskDesc, TaskDefinition.ExecMode.ASYNC_IMMEDIATE);

            String taskId = null;
            // When a task instance is returned, its name becomes the task id. It is stored on the
            // form and set as the request attribute "id" for the next page.
            if (ti != null)
            {
                taskId = ti.getName();
                setTaskId(taskId);
                req.getRequest().setAttribute("id", taskId);
            }
            if (TRACE.level3(METHOD))
            {
                TRACE.info3(METHOD, "ti=" + ti);
                TRACE.info3(METHOD, "id=" + taskId);
            }
            // Reached only when the launch did not throw. The caller then moves on to the next URL
            // instead of redisplaying the form.
            nextUrl = getNextURL();
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
            StringBuffer sb = new StringBuffer();
            sb.append("Error loading accounts from resource '");
            sb.append(fromResourceName);
            sb.append("'.<br>\n");
            sb.append(th.toString());
            addError(sb.toString());
            // The HTML stack trace is added only when _trace is set; otherwise only the summary
            // message is shown.
            if (_trace)
                addError(Util.stackToHtml(th));
        }
        TRACE.exit2(METHOD, nextUrl);
        return nextUrl;
    }

    private String cancelTask(String taskName, RequestState req, List errorText)
    {
        // On success the user is sent to the cancel URL. If terminateTask throws, the error is
        // added to the form and null is returned, so the form is redisplayed.
        final String METHOD = "cancelTask";
        if (TRACE.level2(METHOD))
            TRACE.entry(0L, METHOD, "taskName=" + taskName
                + ", req=" + req
                + ", errorText=" + errorText);

        String nextUrl = null;

        Session s = req.getGarrefenSession();

        try
        {
            s.terminateTask(taskName);
            nextUrl = getCancelURL();
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
            StringBuffer sb = new StringBuffer();
            sb.append("Error terminating task '");
            sb.append(taskName);
            sb.append("'.<br>\n");
            sb.append(th.toString());
            addError(sb.toString());
            if (_trace)
                addError(Util.stackToHtml(th));
        }
        TRACE.exit2(METHOD, nextUrl);
        return nextUrl;
    }

} // public class LoadFromResource
