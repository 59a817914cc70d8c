package com.garrefen.ui.util.html;

import com.garrefen.msgcat.Message;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The page every form returns from generate(): a list of components in
 * one HTML form that posts back to the post URL, with a title, a
 * subtitle, error and information messages, inline alerts and hidden
 * state. The header and footer, when set, write the document around it.
 */
public class HtmlPage extends Container
{
    HtmlHeader _header;
    HtmlFooter _footer;
    Message _titleMessage;
    String _subTitle;
    String _postURL;
    String _hiddenId;
    Map _hiddenData;
    int _verticalPad;
    List _errors = new ArrayList();
    List _messages = new ArrayList();
    List _alerts = new ArrayList();

    public HtmlPage()
    {
    }

    public void setHeader(HtmlHeader h) { _header = h; }
    public void setFooter(HtmlFooter f) { _footer = f; }

    public void setTitle(String s)
    {
        _title = s;
        _titleMessage = null;
    }

    public void setTitle(Message m)
    {
        _titleMessage = m;
        _title = null;
    }

    public String getTitle()
    {
        if (_titleMessage != null)
            return _titleMessage.toString();
        return _title;
    }

    public void setSubTitle(String s) { _subTitle = s; }
    public String getSubTitle() { return _subTitle; }

    public void setPostURL(String s) { _postURL = s; }
    public String getPostURL() { return _postURL; }

    /**
     * Posts the given id back as the "id" parameter.
     */
    public void setHiddenId(String s) { _hiddenId = s; }
    public String getHiddenId() { return _hiddenId; }

    /**
     * Posts every entry back as a hidden parameter.
     */
    public void setHiddenData(Map m) { _hiddenData = m; }

    /**
     * Space, in lines, left between components.
     */
    public void setVerticalPad(int i) { _verticalPad = i; }

    /**
     * Replaces the error list (Strings, Messages or Throwables).
     */
    public void setErrors(List l)
    {
        _errors = (l != null) ? new ArrayList(l) : new ArrayList();
    }

    public List getErrors() { return _errors; }

    public void addError(String s) { if (s != null) _errors.add(s); }
    public void addError(Message m) { if (m != null) _errors.add(m); }
    public void addError(Throwable t) { if (t != null) _errors.add(t); }

    public void addMessage(String s) { if (s != null) _messages.add(s); }
    public void addMessage(Message m) { if (m != null) _messages.add(m); }

    public void setMessages(List l)
    {
        _messages = (l != null) ? new ArrayList(l) : new ArrayList();
    }

    public void addAlert(InlineAlert a)
    {
        if (a != null)
            _alerts.add(a);
    }

    /**
     * Renders the whole page for the request.
     */
    public String toHTML(RequestState state) throws GarrefenException
    {
        Renderer r = Renderer.getRenderer(state);
        render(r);
        return r.toString();
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_header != null) {
            if (_header.getTitle() == null && getTitle() != null)
                _header.setTitle(r.getLocalizedString(_titleMessage != null ? (Object)_titleMessage : _title));
            _header.render(r);
        }

        r.iappend("<form method='post' name='mainform'");
        attr(r, "action", _postURL != null ? _postURL : "");
        if (hasUpload())
            r.append(" enctype='multipart/form-data'");
        r.append(">\n");
        r.incIndent();
        // the page's state comes first, so a page reading its post in order
        // up to an uploaded file has it
        if (_hiddenId != null)
            Hidden.write(r, "id", _hiddenId);
        if (_hiddenData != null) {
            for (Iterator it = _hiddenData.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                // a parameter of several values posts each
                Object[] values = (e.getValue() instanceof Object[]) ? (Object[])e.getValue() : new Object[] { e.getValue() };
                for (int i = 0; i < values.length; i++) {
                    if (e.getKey() != null && values[i] != null)
                        Hidden.write(r, e.getKey().toString(), values[i].toString());
                }
            }
        }
        // Filled in by the buttons and components that resubmit the page
        // with a command.
        Hidden.write(r, PARAM_COMMAND, "");
        r.append("\n");

        if (_titleMessage != null || _title != null) {
            r.iappend("<h1 class='title'>");
            r.append(escape(r.getLocalizedString(_titleMessage != null ? (Object)_titleMessage : _title)));
            r.append("</h1>\n");
        }
        if (_subTitle != null) {
            r.iappend("<p class='subtitle'>");
            r.append(escape(r.getLocalizedString(_subTitle)));
            r.append("</p>\n");
        }

        renderList(r, _errors, "errors");
        renderList(r, _messages, "messages");
        for (Iterator it = _alerts.iterator(); it.hasNext(); )
            ((InlineAlert)it.next()).render(r);

        boolean first = true;
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (!(o instanceof Component))
                continue;
            if (!first && _verticalPad > 0) {
                r.iappend("<div style='height:" + (_verticalPad * 8) + "px'></div>\n");
            }
            first = false;
            ((Component)o).render(r);
            r.append("\n");
        }

        r.decIndent();
        r.iappend("</form>\n");

        if (_footer != null)
            _footer.render(r);
    }

    private static void renderList(Renderer r, List items, String cssClass)
    {
        if (items == null || items.size() == 0)
            return;
        r.iappend("<ul class='" + cssClass + "'>\n");
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            Object o = it.next();
            String text;
            if (o instanceof GarrefenException)
                text = ((GarrefenException)o).getLocalizedMessage(r.getLocale());
            else if (o instanceof Throwable)
                text = o.toString();
            else
                text = r.getLocalizedString(o);
            r.iappend("  <li>");
            r.append(escape(text));
            r.append("</li>\n");
        }
        r.iappend("</ul>\n");
    }
}
