package com.garrefen.ui.util;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The usual view source: the view named by its id is checked out through
 * the request's context (or only read, when read-only) and kept in the
 * HTTP session under the session attribute until it is checked in or
 * cleared.
 */
public class GenericViewSource implements ViewSource
{
    protected RequestState _state;
    protected String _viewId;
    protected String _sessionAttribute;
    protected boolean _readOnly;
    protected Map _options = new HashMap();
    protected GenericObject _view;
    protected Form _form;

    public GenericViewSource(RequestState state)
    {
        _state = state;
    }

    public RequestState getRequestState()
    {
        return _state;
    }

    public void setViewId(String id)
    {
        _viewId = id;
    }

    public String getViewId()
    {
        return _viewId;
    }

    public void setSessionAttribute(String name)
    {
        _sessionAttribute = name;
    }

    public void setReadOnly(boolean b)
    {
        _readOnly = b;
    }

    public boolean isReadOnly()
    {
        return _readOnly;
    }

    public Map getOptions()
    {
        return _options;
    }

    public void setOption(String name, Object value)
    {
        if (value == null)
            _options.remove(name);
        else
            _options.put(name, value);
    }

    String getSessionKey()
    {
        return (_sessionAttribute != null) ? _sessionAttribute : "view:" + _viewId;
    }

    LighthouseContext getContext() throws GarrefenException
    {
        LighthouseContext ctx = (_state != null) ? _state.getLighthouseContext() : null;
        if (ctx == null)
            throw new GarrefenException("No session to get the view from");
        return ctx;
    }

    /**
     * The view kept in the HTTP session, or null.
     */
    public GenericObject getSessionView() throws GarrefenException
    {
        HttpSession hs = (_state != null) ? _state.getHttpSession() : null;
        Object o = (hs != null) ? hs.getAttribute(getSessionKey()) : null;
        return (o instanceof GenericObject) ? (GenericObject)o : null;
    }

    /**
     * Makes the view current and keeps it in the HTTP session.
     */
    public void setSessionView(GenericObject view) throws GarrefenException
    {
        _view = view;
        HttpSession hs = (_state != null) ? _state.getHttpSession() : null;
        if (hs != null) {
            if (view != null)
                hs.setAttribute(getSessionKey(), view);
            else
                hs.removeAttribute(getSessionKey());
        }
    }

    public boolean hasCachedView()
    {
        try {
            return _view != null || getSessionView() != null;
        }
        catch (GarrefenException e) {
            return false;
        }
    }

    /**
     * The kept view, else the view fetched through the context (read, or
     * checked out when editable), which is then kept.
     */
    public GenericObject getView() throws GarrefenException
    {
        if (_view == null)
            _view = getSessionView();
        if (_view == null && _viewId != null) {
            LighthouseContext ctx = getContext();
            GenericObject view = _readOnly ? ctx.getView(_viewId, getOptions())
                                           : ctx.checkoutView(_viewId, getOptions());
            setSessionView(view);
        }
        return _view;
    }

    public Form getForm() throws GarrefenException
    {
        if (_form == null) {
            GenericObject view = getView();
            if (view != null) {
                _form = view.getForm();
                if (_form == null)
                    _form = getContext().getForm(view, getOptions());
            }
        }
        return _form;
    }

    public void saveView() throws GarrefenException
    {
        if (_view != null)
            setSessionView(_view);
        // the view's new values may call for another form (a user named)
        _form = null;
    }

    public void refreshView() throws GarrefenException
    {
        GenericObject view = getView();
        if (view != null) {
            GenericObject refreshed = getContext().refreshView(view, getOptions());
            setSessionView(refreshed != null ? refreshed : view);
            // the refreshed view may show another form
            _form = null;
        }
    }

    public GarrefenResult checkinView() throws GarrefenException
    {
        GenericObject view = getView();
        if (view == null || _readOnly)
            return null;
        return getContext().checkinView(view, getOptions());
    }

    /**
     * Forgets the view; a checked out view is unlocked (a failure to
     * unlock leaves the lock to expire).
     */
    public void clearView()
    {
        try {
            GenericObject view = (_view != null) ? _view : getSessionView();
            if (view != null && !_readOnly && _state != null && _state.getLighthouseContext() != null)
                _state.getLighthouseContext().unlockView(view, getOptions());
        }
        catch (GarrefenException e) {
            // the lock expires on its own
        }
        finally {
            _view = null;
            _form = null;
            HttpSession hs = (_state != null) ? _state.getHttpSession() : null;
            if (hs != null)
                hs.removeAttribute(getSessionKey());
        }
    }
}
