/*
 * Handles the read-only role list page. createViewSource fixes the view id and session attribute
 * to RoleList. processCommand maps the submitted command to an action in the role configuration
 * and picks the next page from that action's type. It copies the selected role names and the
 * action's declared variables into the HTTP session as op_-prefixed attributes for that page to
 * read. postProcess may then swap the chosen page for a nexturl request parameter, but only when
 * that parameter is a relative URL.
 */
package com.garrefen.ui.web.roles;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.RoleConfiguration;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class RoleListForm extends GenericEditForm {

    //--------------------------------------------------------------------------
    //
    // VERSION
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: RoleListForm.java,v 1.9 2008/11/05 21:57:48 builder Exp $";
    
    
    //--------------------------------------------------------------------------
    //
    // FIELDS
    //
    //--------------------------------------------------------------------------

    @SuppressWarnings("unused")
    private static final String CLASS = "com.garrefen.ui.web.account.ResourceListFrom";

    /**
     * Used both as view id and session attribute name, so every list form shares one session slot.
     */
    private static final String VIEW_ID = "RoleList";
       
       
    //--------------------------------------------------------------------------
    //
    // OVERRIDES
    //
    //--------------------------------------------------------------------------

    public ViewSource createViewSource() throws GarrefenException { 
        
        RequestState rs = getRequestState();
        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setReadOnly(true);
        gvs.setViewId(VIEW_ID);
        
        gvs.setSessionAttribute(VIEW_ID);
    
        return gvs;
    }

    @Override
    public String preProcess() throws GarrefenException {
        return null;
    }    
        
    @Override
    public String processCommand() throws GarrefenException {
        
        String nextURL = null;
        final String METHOD = "processCommand";
        LighthouseContext context = getRequestState().getLighthouseContext();
        HttpSession session = getRequestState().getHttpSession();
        String action = getCommand();
        GenericObject actionCfg = null;
        String actionType = null;
        // Looks up the actions whose action field equals the command. Only the first match is
        // used; with no match, or a match without a type, processCommand returns null and writes
        // nothing to the session.
        List list = (List)RoleConfiguration.getProperty(context.getCache(), "actions[action=" + action + "]");  

        if ( (list != null) && (list.size() > 0) ) {
            actionCfg = (GenericObject)list.get(0);
            actionType = actionCfg.getString("type");
        }            

        if ( (actionCfg != null) && (actionType != null)) {
            List roleNames = new ArrayList();
            // selectRolesTable carries the checked rows of the list table; roleNames stays an
            // empty list when nothing is checked.
            String tmp[] = getRequestState().getParameterValues("selectRolesTable");
            if (null != tmp && tmp.length > 0)
                roleNames = new ArrayList(Arrays.asList(tmp));
            
            // Type names are compared ignoring case. Update and delete both go to the confirm page
            // with the action name. An unknown type leaves nextURL null, which also skips both
            // session blocks below.
            if ("create".equalsIgnoreCase(actionType)) {
                // Go to the Create Role page 
                nextURL = "roles/applicationmodify.jsp?newView=true";
            } else if ("update".equalsIgnoreCase(actionType)) {
                // Prompt user for confirmation and call operation if given
                nextURL = "roles/confirm.jsp?action=" + action;
            } else if ("delete".equalsIgnoreCase(actionType)) {
                // Prompt user for confirmation and call delete operation if given
                nextURL = "roles/confirm.jsp?action=" + action;
            } else if ("task".equalsIgnoreCase(actionType)) {
                // Go to the task launcher page
                StringBuffer url = new StringBuffer("task/taskLaunch.jsp?newView=true&id=");
                // The task name is URL-encoded because it becomes the id query parameter.
                url.append(URLUTF8Encoder.encode(actionCfg.getString("task")));
                
                //In the case that you don't want to go to a task form but just directly call the task
                //add in an implied command='Save' to trick the task template framework into running 
                if("true".equalsIgnoreCase(actionCfg.getString("skipTaskLaunchForm"))) {
                   url.append("&command=Save");
                }
                nextURL = url.toString();
            }

            //add a variable to the session context that has all the selected role names in it
            if (null != nextURL && !roleNames.isEmpty()) {
                // roleNamesVariable may be one name, a list of names or absent. For example,
                // "targets" stores the list as op_targets, a list of a and b stores the same list
                // under op_a and op_b, and no value stores it as op_roleNames.
                Object altVariable = actionCfg.get("roleNamesVariable");
                String varname = null;
                if (null != altVariable && altVariable instanceof String) {
                    varname = "op_" + (String)altVariable;
                    session.setAttribute(varname, roleNames);
                } else if (null != altVariable && altVariable instanceof List) {
                    List altvars = (List)altVariable;
                    Iterator itr = altvars.iterator();
                    while (itr.hasNext()) {
                        String altvar = (String)itr.next();
                        varname = "op_" + altvar;
                        session.setAttribute(varname, roleNames);
                    }
                } else {
                    varname = "op_" + "roleNames";
                    session.setAttribute(varname, roleNames);
                }
            }

            //in the event of the task flow, put in all the declared op_vars
            if (null != nextURL) {
                // Each entry of the action's variables map is stored as op_ plus the key's string
                // form. Because this runs after the role names, a variable with the same name
                // replaces them.
                Map variables = actionCfg.getObject("variables");
                if (null != variables) {
                    Iterator itr = variables.keySet().iterator();
                    while (itr.hasNext()) {
                        Object key = itr.next();
                        String varname = "op_" + String.valueOf(key);
                        session.setAttribute(varname, variables.get(key));
                    }
                }
            }            
        }
        
        return nextURL;
        
    }

    /**
     * A non-empty nexturl parameter replaces the URL from processCommand only when isRelativeUrl
     * accepts it; otherwise the incoming nextURL, which may be null, is returned unchanged.
     */
    public String postProcess(String nextURL) throws GarrefenException {
        String rv = nextURL;
        RequestState req = getRequestState();
        String nextUrl = req.getParameter("nexturl");
        if (nextUrl != null && nextUrl.length() > 0 && isRelativeUrl(nextUrl)) rv = nextUrl;
        return rv;
    }

    /**
     * Returns true if the given URL refers to a location within this
     * application, that is it has no scheme and no host part.
     */
    private static boolean isRelativeUrl(String url) {
        // Any control character below 0x20, or DEL, rejects the URL at once, before trimming, so
        // embedded tabs or line breaks cannot hide a scheme.
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c < 0x20 || c == 0x7f) return false;
        }
        String u = url.trim();
        // Leading // or backslash forms are read by browsers as a reference to another host, so
        // they are rejected even though they carry no scheme.
        if (u.startsWith("//") || u.startsWith("\\") || u.startsWith("/\\")) return false;
        int end = u.length();
        // Finds the end of the first segment, at the first slash, backslash, question mark or
        // hash.
        for (int i = 0; i < u.length(); i++) {
            char c = u.charAt(i);
            if (c == '/' || c == '\\' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        return u.substring(0, end).indexOf(':') < 0;
    }

}
