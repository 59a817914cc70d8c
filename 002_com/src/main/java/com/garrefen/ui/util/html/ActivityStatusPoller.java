/*
 * Renders an activity's progress as a div and an inline script. The script fetches the status
 * servlet's JSON, passing the activity's name and id. It shows an error or the progress text, and
 * polls again after the refresh interval. When the activity is complete, it submits the form named
 * mainform, or reloads the page when there is none. Nothing is rendered until both the activity
 * and its id are set.
 */
package com.garrefen.ui.util.html;

import com.garrefen.rpc.ActivityStatusServlet;
import com.garrefen.util.GarrefenException;

/**
 * Shows the progress of a running activity (a task, a reconcile, an
 * upload). A script asks the activity status servlet every few seconds
 * and, once the activity is complete, resubmits the page so it shows
 * the outcome.
 */
public class ActivityStatusPoller extends Component
{
    /**
     * Where the activity status servlet is mapped, relative to the
     * application.
     */
    public static final String STATUS_URL = "servlet/ActivityStatusServlet";

    ActivityStatusServlet.Activity _activity;
    String _activityId;
    String _errorMessage;
    String _initializingMessage;
    int _refreshRate = 3;

    public ActivityStatusPoller()
    {
    }

    public void setActivity(ActivityStatusServlet.Activity a) { _activity = a; }
    public void setActivityId(String s) { _activityId = s; }
    public void setErrorMessage(String s) { _errorMessage = s; }
    public void setInitializingMessage(String s) { _initializingMessage = s; }

    /**
     * Seconds between two requests.
     */
    public void setRefreshRate(int i) { _refreshRate = i; }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_activity == null || _activityId == null)
            return;
        HtmlBuffer url = new HtmlBuffer();
        url.addUrl(r.encodeAbsoluteURL(STATUS_URL));
        url.addUrlArgument("type", _activity.getName());
        url.addUrlArgument("id", _activityId);
        // The div id is derived from the activity id's hash, so pollers for different activities
        // get different ids unless their hashes collide.
        String div = "activityStatus_" + Math.abs(_activityId.hashCode());
        // This text is shown when the response is not valid JSON.
        String error = (_errorMessage != null) ? r.getLocalizedString(_errorMessage) : "";

        r.iappend("<div class='activitystatus' id='" + div + "'>");
        if (_initializingMessage != null)
            r.append(escape(r.getLocalizedString(_initializingMessage)));
        r.append("</div>\n");
        r.iappend("<script>\n");
        r.iappend("(function(){var d=document.getElementById('" + div + "');\n");
        r.iappend("function poll(){var x=new XMLHttpRequest();x.open('GET','" + url + "',true);\n");
        // The error text is HTML-escaped, and its backslashes are doubled so it survives inside
        // the single-quoted script string.
        r.iappend("x.onload=function(){var s;try{s=JSON.parse(x.responseText);}catch(e){d.textContent='"
                  + escape(error).replace("\\", "\\\\") + "';return;}\n");
        r.iappend("if(s.error){d.textContent=s.error;return;}\n");
        r.iappend("if(s.progress&&!s.hideProgress)d.textContent=s.progress+(s.percentage>=0?' ('+s.percentage+'%)':'');\n");
        // On completion, resubmitting the main form lets the page render the outcome.
        r.iappend("if(s.complete){var f=document.forms['mainform'];if(f)f.submit();else location.reload();}\n");
        // The interval is never under one second: a rate of 3 gives 3000 ms, while 0 or a negative
        // rate gives 1000 ms.
        r.iappend("else setTimeout(poll," + (Math.max(_refreshRate, 1) * 1000) + ");};\n");
        r.iappend("x.send();}\n");
        r.iappend("setTimeout(poll," + (Math.max(_refreshRate, 1) * 1000) + ");})();\n");
        r.iappend("</script>\n");
    }
}
