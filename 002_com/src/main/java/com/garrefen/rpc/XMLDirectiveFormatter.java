/*
 * Writes tree directives as XML lines inside a ServletResponse element, serializing each with the
 * configured attribute list. Icon and menu directives are written only the first time this
 * formatter sees their id, and node directives get a constructed id when they have none. Open and
 * close directives push and pop the context stack, so the footer can close whatever is still open.
 */
package com.garrefen.rpc;

import com.garrefen.ui.web.applet.tree.Directive;
import com.garrefen.ui.web.applet.tree.XMLDirective;

import java.util.Hashtable;

public class XMLDirectiveFormatter extends DirectiveFormatter {
    public static final String code_id =
        "$Id: XMLDirectiveFormatter.java,v 1.2 2008/11/05 21:56:53 dev0001 Exp $";

    /**
     * Ids of icons and menus already written. These tables live as long as the formatter, so a
     * repeated id is suppressed for the whole response.
     */
    protected Hashtable  _iconsSent   = new Hashtable();
    protected Hashtable  _menusSent   = new Hashtable();
    protected XMLDirective _formatter
    			      = new XMLDirective();

    public XMLDirectiveFormatter(String[] attrs, String[] nameAttrs) {
        super(attrs, nameAttrs);
    }

    protected String getContentType() {
        return "text/xml; charset=UTF-8";
    }

    protected void sendHeader() {
        _out.println("<ServletResponse>");
    }

    protected void sendDirective(Directive directive) {
        String id = (String)directive.getParameter("id");
        boolean emitDirective = true;

        if (directive.isType("node")) {
            // Construct an ID if necessary
            if (id == null)
                id = AbstractTreeBrowserServlet.constructNodeId(directive, _nameAttrs);
        }
        else if (directive.isType("icon")) {
            if (_iconsSent.containsKey(id)) {
                emitDirective = false;
            } else {
                _iconsSent.put(id, id);
            }
        }
        else if (directive.isType("menu")) {
            if (_menusSent.containsKey(id)) {
                emitDirective = false;
            } else {
                _menusSent.put(id, id);
            }
        }
        else if (directive.isType("open")) {
            _contextStack.pushContext(directive.getParameters());
        }
        else if (directive.isType("close")) {
            _contextStack.popContext();
        }

        // Writes a constructed node id back so that the serialized directive carries it.
        if (id != null)
            directive.setParameter("id", id);
            
        // The tracking state above is updated even when there is no output stream.
        if (_out != null && emitDirective) {
            String output = _formatter.serialize(directive, _attrs);
            _out.println(output);
        }
    }

    protected void sendFooter() {
        // Emits one close directive per context still on the stack; for example, two unmatched
        // opens produce two closes before the closing tag.
        while (_contextStack.popContext()) {
            _out.println(_formatter.serialize(new Directive("close"), _attrs));
        }
        
        _out.println("</ServletResponse>");
    }
}
