package com.garrefen.ui.util;

import com.garrefen.msgcat.Message;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the page classes. A request first goes through
 * process(RequestState), which reads the posted command and returns the
 * URL to redirect to, or null to show the page; then generate() builds
 * the page. The processor holds the page's post, next and cancel URLs,
 * its title, and the errors and messages to show on it.
 */
public abstract class PageProcessor
{
    /**
     * Request parameter carrying the command of the pressed button.
     */
    public static final String PARAM_COMMAND = "command";

    /**
     * The posted command; null on the first visit to the page.
     */
    protected String _command;

    /**
     * When set, pages show diagnostic detail (stack traces).
     */
    protected boolean _trace;

    RequestState _state;
    String _postURL;
    String _nextURL;
    String _cancelURL;
    String _title;
    String _subTitle;
    List _errors = new ArrayList();
    List _messages = new ArrayList();
    List _comments = new ArrayList();

    public PageProcessor()
    {
    }

    /**
     * Reads the command of the request. Subclasses do their work after
     * calling this.
     *
     * @return the URL to redirect to, or null to show the page
     */
    public String process(RequestState state) throws GarrefenException
    {
        setRequestState(state);
        String cmd = state.getParameter(PARAM_COMMAND);
        _command = (cmd != null && cmd.length() > 0) ? cmd : null;
        return null;
    }

    /**
     * Builds the page; the default one holds only the page state.
     */
    public HtmlPage generate() throws GarrefenException
    {
        HtmlPage page = new HtmlPage();
        transferPageState(page);
        return page;
    }

    /**
     * Renders a page for the current request.
     */
    public String generateHTML(HtmlPage page) throws GarrefenException
    {
        return page.toHTML(_state);
    }

    /**
     * Puts the post URL, title, subtitle, errors, messages and comments on
     * the page.
     */
    public void transferPageState(HtmlPage page)
    {
        if (page.getPostURL() == null)
            page.setPostURL(_postURL);
        if (page.getTitle() == null && _title != null)
            page.setTitle(_title);
        if (page.getSubTitle() == null && _subTitle != null)
            page.setSubTitle(_subTitle);
        for (Iterator it = _errors.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Message)
                page.addError((Message)o);
            else if (o instanceof Throwable)
                page.addError((Throwable)o);
            else if (o != null)
                page.addError(o.toString());
        }
        for (Iterator it = _messages.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Message)
                page.addMessage((Message)o);
            else if (o != null)
                page.addMessage(o.toString());
        }
        for (Iterator it = _comments.iterator(); it.hasNext(); )
            page.add(new Html((String)it.next()));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Request
    //
    //////////////////////////////////////////////////////////////////////

    public RequestState getRequestState()
    {
        return _state;
    }

    public void setRequestState(RequestState state)
    {
        _state = state;
    }

    public String getParameter(String name)
    {
        return (_state != null) ? _state.getParameter(name) : null;
    }

    public String getCommand()
    {
        return _command;
    }

    public void setCommand(String s)
    {
        _command = s;
    }

    /**
     * True when the posted command is the given one; isCommand(null) is
     * true when no command was posted.
     */
    public boolean isCommand(String cmd)
    {
        return (cmd == null) ? (_command == null) : cmd.equals(_command);
    }

    /**
     * The application's base URL (its context path and a slash), or null
     * outside a request.
     */
    public String getAppBaseURL()
    {
        HttpServletRequest req = (_state != null) ? _state.getRequest() : null;
        if (req == null)
            return null;
        String ctx = req.getContextPath();
        return ((ctx != null) ? ctx : "") + "/";
    }

    //////////////////////////////////////////////////////////////////////
    //
    // URLs and titles
    //
    //////////////////////////////////////////////////////////////////////

    public String getPostURL() { return _postURL; }
    public void setPostURL(String s) { _postURL = s; }
    public String getNextURL() { return _nextURL; }
    public void setNextURL(String s) { _nextURL = s; }
    public String getCancelURL() { return _cancelURL; }
    public void setCancelURL(String s) { _cancelURL = s; }
    public String getTitle() { return _title; }
    public void setTitle(String s) { _title = s; }
    public String getSubTitle() { return _subTitle; }
    public void setSubTitle(String s) { _subTitle = s; }

    //////////////////////////////////////////////////////////////////////
    //
    // Errors and messages
    //
    //////////////////////////////////////////////////////////////////////

    public void addError(String s) { if (s != null) _errors.add(s); }
    public void addError(Message m) { if (m != null) _errors.add(m); }
    public void addError(Throwable t) { if (t != null) _errors.add(t); }

    /**
     * Adds each error of the list (Strings or Messages).
     */
    public void addErrors(List l)
    {
        if (l != null)
            _errors.addAll(l);
    }

    public void addMessage(String s) { if (s != null) _messages.add(s); }
    public void addMessage(Message m) { if (m != null) _messages.add(m); }

    public void addMessages(List l)
    {
        if (l != null)
            _messages.addAll(l);
    }

    /**
     * Adds markup shown at the end of the page.
     */
    public void addComment(String html)
    {
        if (html != null)
            _comments.add(html);
    }

    public List getErrors() { return _errors; }
    public boolean isErrors() { return _errors.size() > 0; }
    public void clearErrors() { _errors.clear(); }
    public void clearMessages() { _messages.clear(); }
}
