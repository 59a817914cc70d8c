package com.garrefen.ui.util.html;

import com.garrefen.msgcat.Message;
import com.garrefen.ui.util.RequestState;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Output sink of the component tree. A renderer accumulates markup with
 * an indentation level and localizes message keys for the request's
 * locale; toString() gives the markup written so far.
 */
public abstract class Renderer
{
    protected RequestState _state;
    protected StringBuffer _buffer = new StringBuffer();
    protected int _indent;

    protected Renderer(RequestState state)
    {
        _state = state;
    }

    /**
     * The renderer for a request (HTML is the only output there is).
     */
    public static Renderer getRenderer(RequestState state)
    {
        return new HtmlRenderer(state);
    }

    public RequestState getRequestState()
    {
        return _state;
    }

    public Locale getLocale()
    {
        Locale l = (_state != null) ? _state.getLocale() : null;
        return (l != null) ? l : Locale.getDefault();
    }

    public void append(String s)
    {
        if (s != null)
            _buffer.append(s);
    }

    public void append(int i)
    {
        _buffer.append(i);
    }

    /**
     * Appends text in the given font class.
     */
    public void append(String s, String fontClass)
    {
        _buffer.append("<font class='");
        _buffer.append(fontClass);
        _buffer.append("'>");
        append(s);
        _buffer.append("</font>");
    }

    /**
     * Appends after the current indentation.
     */
    public void iappend(String s)
    {
        for (int i = 0; i < _indent; i++)
            _buffer.append("  ");
        append(s);
    }

    public void incIndent()
    {
        _indent++;
    }

    public void decIndent()
    {
        if (_indent > 0)
            _indent--;
    }

    /**
     * Writes the closing tag on a line of its own.
     */
    public void endTag(String tag)
    {
        iappend("</" + tag + ">\n");
    }

    /**
     * Writes a help marker whose tool tip is the localized help text.
     */
    public void addHelp(String helpKey, String anchor)
    {
        if (helpKey == null)
            return;
        append("<span class='help' title='");
        append(Component.escape(getLocalizedString(helpKey)));
        append("'>");
        if (anchor != null)
            append(Component.escape(anchor));
        else
            append("[?]");
        append("</span> ");
    }

    /**
     * Makes a relative URL absolute against the request's context path.
     */
    public String encodeAbsoluteURL(String url)
    {
        if (url == null || url.startsWith("/") || url.indexOf("://") > 0)
            return url;
        HttpServletRequest req = (_state != null) ? _state.getRequest() : null;
        String ctx = (req != null) ? req.getContextPath() : null;
        return ((ctx != null) ? ctx : "") + "/" + url;
    }

    public String getLocalizedString(String key)
    {
        return RequestState.getLocalizedString(getLocale(), key);
    }

    public String getLocalizedString(Message msg)
    {
        return RequestState.getLocalizedString(getLocale(), msg);
    }

    public String getLocalizedString(Object o)
    {
        return RequestState.getLocalizedString(getLocale(), o);
    }

    public String toString()
    {
        return _buffer.toString();
    }

    /**
     * The plain HTML renderer.
     */
    static class HtmlRenderer extends Renderer
    {
        HtmlRenderer(RequestState state)
        {
            super(state);
        }
    }
}
