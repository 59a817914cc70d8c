package com.garrefen.ui.web.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.session.Session;
import com.garrefen.ui.PageInformation;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import javax.servlet.http.HttpServletResponse;

/**
 * This class can be used in any JSP to return a current Tasks HTML
 * fragment to be embedded in the calling document. The fragment is an
 * HTML table with a link for each of the current user's tasks.
 */
public class TaskBar {

    public static final String code_id = "$Id: TaskBar.java,v 1.10 2009/03/06 20:16:00 dev00001 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.task.TaskBar";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Seven task cells per table row.
     */
    private static final int ITEMS_PER_ROW = 7;

    // Appends one task cell (user icon, state icon and task name as a link),
    // opening and closing a table row every ITEMS_PER_ROW cells.

    protected static void addRow(HttpServletResponse response,
                                 PageInformation p,
                                 StringBuffer sb,
                                 String name,
                                 String nameAltText,
                                 String linkURL,
                                 String stateIcon,
                                 String stateAltText,
                                 int count) {
    
        final String METHOD = "addRow";
        
        TRACE.entryMsg2(METHOD, "response={0}, p={1}, sb={2}, name={3}", response, p, sb, name);
        TRACE.info2(METHOD, "nameAltText={0}, linkURL={1}, stateIcon={2}, stateAltText={3}", nameAltText, linkURL, stateIcon, stateAltText);
        
        // count is the zero-based position among the displayed cells. A row opens at 0, 7, 14… and
        // closes at 6, 13, 20…; for example, count 8 is the second cell of the second row.
        if (count % ITEMS_PER_ROW == 0) {
            sb.append("<tr>\n");
        }
        sb.append("<td nowrap=\"nowrap\">\n");
        
        sb.append("<a href=\"");
        sb.append(p.encodeURL(linkURL));
        sb.append("\">");

        sb.append("<img src=\"");
        sb.append(p.encodeURL("applet/images/user.gif"));
        sb.append("\" ");
        sb.append("alt=\"");
        // The task name and its alt text are XML-escaped before they go into the HTML.
        sb.append(XmlUtil.escape(nameAltText));
        sb.append("\" ");
        sb.append(" align=\"middle\" border=\"0\">");

        sb.append("<img src=\"");
        sb.append(p.encodeURL(stateIcon));
        sb.append("\" ");
        sb.append("alt=\"");
        sb.append(stateAltText);
        sb.append("\" ");
        sb.append("align=\"middle\" border=\"0\">");
        
        sb.append(XmlUtil.escape(name));
        sb.append("</a>\n");
        
        sb.append("</td>\n");
        if (count % ITEMS_PER_ROW == ITEMS_PER_ROW - 1) {
            sb.append("</tr>\n");
        }

        TRACE.exit2(METHOD);
    }

    /**
     * Return the system configuration object from the repository.
     * 
     * @param s
     *            The Session for accessing the repository.
     * @return The system configuration object.
     * @throws GarrefenException
     */
    public static GenericObject getSystemConfiguration(Session s) throws GarrefenException {

        GenericObject obj = null;
        // Returns null when no "System Configuration" object exists. The result is also null when
        // that object has no extension.
        Configuration config = (Configuration) s.getObjectIfExists(Type.CONFIGURATION, "System Configuration");

        if (config != null) {
            obj = (GenericObject) config.getExtension();
        }
        return obj;
    }

    /**
     * Return the task definition names of the create user and update user
     * processes.
     * 
     * @param s
     *            The Session for accessing the repository.
     * @return The two task definition names, or null if there is no
     *         system configuration.
     * @throws GarrefenException
     */
    public static String[] getTaskDefStrings(Session s) throws GarrefenException {

        GenericObject obj = getSystemConfiguration(s);
        if (obj != null) {
            // names[0] is for create user and names[1] for update user. Either entry is null when
            // its process attribute is missing or its template has no definition.
            String[] names = new String[2];
            String createUserProcessName = (String) obj.get("process.createUser");
            names[0] = getTaskDefString(s, createUserProcessName);
            String updateUserProcessName = (String) obj.get("process.updateUser");
            names[1] = getTaskDefString(s, updateUserProcessName);
            return names;
        }
        return null;
    }

    /**
     * Return the task definition name of the Task Template with the given
     * process name.
     * 
     * @param s
     *            The Session for accessing the repository.
     * @param processName
     *            The name of the process.
     * @return The task def name for the current process.
     * @throws GarrefenException
     */
    public static String getTaskDefString(Session s, 
                                          String processName) throws GarrefenException {
        final String METHOD = "getTaskDefString";
        TRACE.entryMsg2(METHOD, "processName={0}", processName);
        
        String taskDefName = null;

        // A null process name yields null.
        if (processName != null) {
            PersistentObject po = s.getObjectIfExists(Type.TASK_TEMPLATE, processName);
            if (po != null) {
                TaskDefinition td = ((TaskTemplate) po).getDefinition();
                // The template exists but has no definition, so null is returned and no task can
                // match this slot.
                if (td != null) {
                    taskDefName = td.getName();
                } else {
                    TRACE.info2(METHOD, "task def has no name");
                }
            } else {
                // No template with this name; use the process name itself.
                taskDefName = processName;
            }
        }
        TRACE.exit2(METHOD, taskDefName);
        return taskDefName;
    }

    /**
     * Return a HTML string for this page information. The return string
     * contains a link for each task owned by the current user whose
     * definition is the create user or update user process.
     * 
     * @param s
     *            Session for communicating with Lighthouse
     * @param response
     *            The response with encodeURL method.
     * @param p
     *            The page information.
     * @return A HTML string containing the user's tasks, or an empty string
     *         if there is nothing to display.
     */
    public static String getTaskBarHtml(Session s, HttpServletResponse response, PageInformation p) {
        // Any Throwable, including errors, yields an empty string, so a failure leaves out the
        // task bar instead of propagating.
        try {
            // Without a session or subject, no query is made.
            if ((s == null) || (s.getSubject() == null)) {
                return "";
            }

            // The key for the task bar check is "area/page", e.g. area "user" and page "main" give
            // "user/main". Without an area, it is just the page name.
            String pageSubPath = p.getAreaName();
            if (pageSubPath == null) {
                pageSubPath = p.getPageName();
            } else {
                pageSubPath += "/" + p.getPageName();
            }

            if (UserUIConfig.getUIConfig() == null) {
                // No UI configuration available yet.
                return "";
            }

            // If TaskBar is not enabled for this page, return zero length string.
            if (!UserUIConfig.getUIConfig().hasTaskBar(pageSubPath)) {
                return "";
            }

            // list all objects with owner equal to the current user.
            String owner = s.getSubject().getName();
            // Only task instances whose owner equals the current subject's name are listed.
            AttributeCondition[] ac = new AttributeCondition[1];
            ac[0] = 
                new AttributeCondition(Attribute.OWNER, 
                		               AttributeCondition.Operator.EQUALS,
                                       owner);
            RepositoryResult tasks = s.listObjects(Type.TASK_INSTANCE, ac);

            if (tasks == null) {
                return "";
            }
            if (!tasks.hasNext()) {
                return "";
            }

            StringBuffer sb = new StringBuffer(1024);
            sb.append("<table  border=\"1\" cellspacing=\"0\" cellpadding=\"2\">\n");

            // get a list of the two process defnames we are interested in
            int count = 0;
            // Without a system configuration, defNames is null and the loop never runs.
            // displayedTaskCount then stays 0 and the empty string is returned.
            String[] defNames = getTaskDefStrings(s);
            int displayedTaskCount = 0;
            while ((defNames != null) && tasks.hasNext()) {
                RepositoryResult.Row row = tasks.next();
                row.getName();
                String state = row.getAttribute(Attribute.STATE);

                // default icon if we don't know the associated state.
                String stateIcon = "images/Missing.gif";
                String stateAltText = "unknown";
                // A finished task shows the warning icon only when TERMINATED is present and not
                // "true", and the check icon otherwise. Executing and suspended tasks get their
                // own icons. Any other state keeps the missing icon, with the state itself as alt
                // text.
                if (state != null) {
                    stateAltText = state;
                    if (state.equals(TaskState.FINISHED.toString())) {
                        String error = row.getAttribute(Attribute.TERMINATED);
                        if (error != null && !error.equalsIgnoreCase("true")) {
                            stateIcon = "applet/images/warn.gif";
                            stateAltText = "Error saving. Click link for details.";
                        } else {
                            stateIcon = "images/check.gif";
                        }
                    } else if (state.equals(TaskState.EXECUTING.toString())) {
                        stateIcon = "images/running.gif";
                    } else if (state.equals(TaskState.SUSPENDED.toString())) {
                        stateIcon = "images/waiting.gif";
                    }
                }

                // search through the two processes we care about and
                // add the row only if it matches one of them.
                String defname = row.getAttribute(Attribute.DEFNAME);
                // The match ignores case. A task with a null definition name is never included,
                // and a null entry in defNames never matches.
                boolean includeIt = false;
                for (int i = 0; (defname != null) && (i < defNames.length); i++) {
                    if (defname.equalsIgnoreCase(defNames[i])) {
                        includeIt = true;
                        break;
                    }
                }

                // include the current task instance row if its definition matches one of the two processes.
                if (includeIt) {
                    // count and displayedTaskCount both advance only for included rows, so skipped
                    // tasks leave no gaps in the grid.
                    displayedTaskCount++;
                    String description = row.getAttribute(Attribute.DESCRIPTION);
                    if (description == null) {
                        description = "User";
                    }
                    addRow(
                                    response,
                                    p, 
                                    sb, 
                                    row.getName(), 
                                    description, 
                                    "task/taskResults.jsp?id="
                                        + URLUTF8Encoder.encode(row.getId()), 
                                    stateIcon, 
                                    stateAltText, 
                                    count++);
                }
            } // while

            // close out table
            if (count % ITEMS_PER_ROW != 0) {
                sb.append("  </tr>\n");
            }
            sb.append("</table>\n");

            // no task bar if there is nothing to display.
            if (displayedTaskCount == 0) {
                // The table is closed before this check, and the buffer is discarded here when no
                // task was displayed.
                return "";
            }

            return sb.toString();
        } catch (Throwable th) {
            // something went wrong; return without putting up the task bar.
            return "";
        }
    }
}
