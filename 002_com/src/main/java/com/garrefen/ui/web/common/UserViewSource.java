package com.garrefen.ui.web.common;

import com.garrefen.object.LighthouseContext;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of the logged-in user's own account, as the end-user pages
 * edit it. It is kept in the HTTP session under "UserViewSource".
 */
public class UserViewSource extends GenericViewSource
{
    public static final String SESSION_ATTRIBUTE = "UserViewSource";

    public UserViewSource(RequestState state)
    {
        super(state);
        setSessionAttribute(SESSION_ATTRIBUTE);
        LighthouseContext ctx = (state != null) ? state.getLighthouseContext() : null;
        String user = (ctx != null) ? ctx.getUser() : null;
        if (user != null)
            setViewId("User:" + user);
    }

    public void setOptions(Map options)
    {
        _options = (options != null) ? options : new HashMap();
    }
}
