package com.garrefen.rpc;

import com.garrefen.ui.web.applet.tree.Directive;
import com.garrefen.ui.web.applet.tree.ScandDirective;

import java.util.Hashtable;

/** A DirectiveFormatter subclass that encodes directives using
 *  the ScandDirective serializer.
 *
 *  @see ScandDirective
 */
public class ScandDirectiveFormatter extends DirectiveFormatter
{
    public static final String code_id = "$Id: ScandDirectiveFormatter.java,v 1.2 2008/11/05 21:56:53 user2 Exp $";
    
    /**
     * Generated menu ids run "_M0", "_M1" and so on, counting per formatter instance.
     */
    protected int _autoMenuId; // Auto-generate a unique menu name
    /**
     * This stays null until the first menu directive, so node directives sent before any menu are
     * serialized with null menu definitions.
     */
    protected Hashtable _menuDefinitions = null;
    protected ScandDirective _formatter;

    public ScandDirectiveFormatter(String[] attrs, String[] nameAttrs)
    {
        super(attrs,nameAttrs);
        _autoMenuId = 0;
        _formatter = new ScandDirective();
    }

    //--------------------------------------------------------------------------
    //
    // sendDirective
    //
    //--------------------------------------------------------------------------

    @Override
    protected void sendDirective(Directive directive)
    {
        // With no output writer, every directive is ignored, including open and close, so the
        // context stack does not change.
        if (_out != null) {
            // encode node
            if (directive.isType("node")) {
                String id = (String) directive.getParameter("id");
                if (id == null) {
                    // An id was not supplied, so we will generate one.
                    id = AbstractTreeBrowserServlet.constructNodeId(directive, _nameAttrs);
                    directive.setParameter("id", id);
                }
                // Call the serialize method of the formatter to encode the node
                // directive.
                String output = _formatter.serialize(directive, _attrs, _contextStack, _menuDefinitions);
                _out.println(output);
            }
            // encode open
            else if (directive.isType("open")) {
                // Nodes serialized between an open and its close see these parameters as their
                // context. Each open must be matched by a close.
                _contextStack.pushContext(directive.getParameters());
            }
            // encode close
            else if (directive.isType("close")) {
                _contextStack.popContext();
            }
            // encode menu
            else if (directive.isType("menu")) {
                String id = (String) directive.getParameter("id");
                if (id == null) {
                    // An id was not supplied, so we will generate one.
                    id = "_M" + _autoMenuId++;
                    directive.setParameter("id", id);
                }
                // Call the serialize method of the formatter to encode the menu
                // directive.
                String encodedMenu = _formatter.serialize(directive, null, null, _menuDefinitions);
                // Store the menu directive for reference with the node directives.
                if (_menuDefinitions == null) {
                    _menuDefinitions = new Hashtable();
                }
                // Menus are stored, not printed, and node output looks them up by id. A later menu
                // with the same id replaces the earlier one.
                _menuDefinitions.put(id, encodedMenu);
            }
            // ignore all other directives
        }
    }

}
