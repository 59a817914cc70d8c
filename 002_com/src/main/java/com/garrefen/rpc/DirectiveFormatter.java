/*
 * Turns a stream of tree Directives into output on a servlet response, and subclasses decide how
 * each directive is written through sendDirective. putDirective tracks open and close directives
 * on a context stack. It holds back menu directives that contain conditional items as templates.
 * When a node names such a template, it builds and sends a concrete menu instance whose items are
 * shown, hidden or disabled by evaluating MenuConditional clauses against the node's attributes in
 * the current context. initializeStream must run first to open the writer, and closeStream ends
 * the output.
 */
package com.garrefen.rpc;

import com.garrefen.object.AttributeCondition;
import com.garrefen.ui.web.applet.tree.Directive;
import com.garrefen.util.URLUTF8Encoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

abstract public class DirectiveFormatter
{

    public static final String code_id = "$Id: DirectiveFormatter.java,v 1.5 2008/11/05 21:56:53 devuser Exp $";

    /**
     * Holds a list of clauses for each action index. A clause is an array of AttributeConditions
     * that must all hold, and a list matches when any one of its clauses does.
     */
    public static class MenuConditional
    {
        public static final int DISPLAY = 0;
        public static final int HIDE = 1;
        public static final int DISABLE = 2;
        private static final int ENABLE = 3;
        
        /**
         * Indexed by the action constants, so it needs four slots. A slot stays null until a
         * clause for that action is added, and evaluate treats a null DISPLAY or ENABLE slot as
         * satisfied.
         */
        private Vector[] _actionClauses;
        
        public MenuConditional()
        {
            _actionClauses = new Vector[4];
        }
        
        private void addClause(int action, AttributeCondition[] conditions)
        {
            if (_actionClauses[action] == null) {_actionClauses[action] = new Vector();}
            _actionClauses[action].addElement(conditions);
        }
        
        public void addHideClause(AttributeCondition condition)
        {
            addClause(HIDE, new AttributeCondition[] {condition});
        }
        
        public void addHideClause(AttributeCondition[] conditions)
        {
            addClause(HIDE, conditions);
        }
        
        public void addDisplayClause(AttributeCondition condition)
        {
            addClause(DISPLAY, new AttributeCondition[] {condition});
        }
        
        public void addDisplayClause(AttributeCondition[] conditions)
        {
            addClause(DISPLAY, conditions);
        }
        
        public void addDisableClause(AttributeCondition condition)
        {
            addClause(DISABLE, new AttributeCondition[] {condition});
        }
        
        public void addDisableClause(AttributeCondition[] conditions)
        {
            addClause(DISABLE, conditions);
        }
        
        public void addEnableClause(AttributeCondition condition)
        {
            addClause(ENABLE, new AttributeCondition[] {condition});
        }
        
        public void addEnableClause(AttributeCondition[] conditions)
        {
            addClause(ENABLE, conditions);
        }        
        /**
         * Returns false for a null or empty list. Clauses are tried in order until one matches;
         * within a clause, testing stops at the first condition whose attribute value, looked up
         * for the node through the context stack, fails isMetBy.
         */
        private boolean checkForMatch(Vector conditions, Directive node, Directive.ContextStack contexts)
        {
            boolean matches = false;
            
            if (conditions != null)
            {
                for (int i=0; ((!matches) && (i<conditions.size())); i++)
                {
                    AttributeCondition[] clause = (AttributeCondition[])conditions.elementAt(i);
                    matches = true;
                    for (int j=0; matches && j < clause.length; j++)
                    {
                        String attrName = clause[j].getAttrName();
                        Object attrVal = contexts.getAttributeValue(attrName, node);
                        matches = clause[j].isMetBy(attrVal);
                    }
                }
            }
            return matches;
        }
        
        /**
         * Decides the action in a fixed priority. Unmatched DISPLAY clauses hide the item, then
         * matching HIDE clauses hide it, then unmatched ENABLE clauses disable it, and finally
         * matching DISABLE clauses disable an otherwise displayed item. With no clauses at all the
         * result is DISPLAY (0); with only an ENABLE clause that fails it is DISABLE (2).
         */
        int evaluate(Directive node, Directive.ContextStack contexts)
        {
            // Starts at 1, the HIDE value, which is the result when DISPLAY clauses exist but none
            // of them match.
            int result = 1;
            
            if ((_actionClauses[DISPLAY] == null || checkForMatch(_actionClauses[DISPLAY],node, contexts)))
            {
                result = HIDE;
                if (!checkForMatch(_actionClauses[HIDE],node, contexts))
                {
                    result = DISABLE;
                    if ((_actionClauses[ENABLE] == null || checkForMatch(_actionClauses[ENABLE],node, contexts)))
                    {
                        result = DISPLAY;
                        if (checkForMatch(_actionClauses[DISABLE],node, contexts))
                        {
                            result = DISABLE;
                        }  
                    }
                }
            }
            return result;
        }
        
        
    }    
    
    /**
     * Set by initializeStream and cleared by closeStream, so null means no stream is open.
     */
    protected PrintWriter _out = null;

    /**
     *   An array of the attributes requested by the client.
     */
    protected String[] _attrs;
    
    protected String[] _nameAttrs;

    /**
     * Pushed on each open directive and popped on each close, so its contents depend on
     * putDirective seeing directives in arrival order; menu lookups and MenuConditional read
     * attribute values from it.
     */
    protected Directive.ContextStack _contextStack;
    
    /**
     * Menu template directives keyed by their id parameter; templates are stored here instead of
     * being sent.
     */
    private Hashtable _menuTemplates;
    /**
     * Ids of menu instances already sent, so an instance id produced again by another node is
     * written only once per formatter.
     */
    private Hashtable _menuInstances;
    
    DirectiveFormatter(String[] attrs, String[] nameAttrs)
    {
        _attrs = attrs;
        _nameAttrs = nameAttrs;
        _menuTemplates = new Hashtable();
        _menuInstances = new Hashtable();
        _contextStack = new Directive.ContextStack();
    }

    /**
     * The content type is set before getWriter because a writer obtained first would not pick up
     * the charset from getContentType; sendHeader then writes any subclass preamble.
     */
    void initializeStream(HttpServletResponse res)
         throws IOException
    {
        res.setContentType(getContentType());
        res.addHeader("Pragma", "no-cache");
        res.setHeader("Cache-Control", "no-cache");

        _out = res.getWriter();

        sendHeader();
    }

    protected String getContentType()
    {
        return "text/html; charset=UTF-8";
    }

    protected void sendHeader() { }

    abstract void sendDirective(Directive d);

    /**
     *   Must be called on new Directives in the order they arrive,
     *   as this method maintains an internal Context Stack.
     */
    
    public void putDirective(Directive directive)
    {
        // Only a template menu is held back. Every other directive, including a plain menu, goes
        // to sendDirective after any context change or menu rewrite.
        boolean sendDirective = true;
        
        if (directive.isType("menu"))
        {
            if (isMenuTemplate(directive))
            {
                // A later template with the same id replaces the earlier one.
                String menuId = (String)directive.getParameter("id");
                _menuTemplates.put(menuId, directive);
                sendDirective = false;
            }
        }
        else
        if (directive.isType("open"))
        {
            _contextStack.pushContext(directive.getParameters());
        }
        else
        if (directive.isType("close"))
        {
            _contextStack.popContext();
        }
        else
        if (directive.isType("node"))
        {
            // The menu attribute is looked up for the node through the context stack, so it may
            // come from an enclosing open directive. A menu name that is not a template is left
            // unchanged on the node.
            String menuId = (String)_contextStack.getAttributeValue("menu", directive);
            Directive template = (menuId != null) ? (Directive)_menuTemplates.get(menuId) : null;
            
            if (template != null)
            {
                String instanceId = instantiateTemplate(template, directive);
                // The node is rewritten to refer to the instance, which instantiateTemplate has
                // already sent if it was new, so the menu reaches the output before the node that
                // uses it.
                directive.setParameter("menu", instanceId);
            }
        }
        if (sendDirective)
        {
            sendDirective(directive);
        }
    }

    /**
     * Goes through putDirective like any other directive. The id is read back afterwards, so when
     * id is null the returned value depends on what sendDirective sets on the directive.
     */
    public String defineIcon(String id, String sourceURL)
    {
        Directive directive = new Directive("icon");
        
        if (id != null)
        {
            directive.setParameter("id", id);
        }
        directive.setParameter("sourceURL", sourceURL);
        putDirective(directive);
        
        return (String)directive.getParameter("id");
    }
    
    protected void sendFooter()
    {
        _out.println();
    }

    /**
     * Writes the footer and flushes only once; clearing _out makes later calls do nothing.
     */
    void closeStream()
    {
        if (_out != null)
        {
            sendFooter();
            _out.flush();

            _out = null;
        }
    }
    
    /**
     * Code 0 yields an ALERT with the message as given; any other code yields a LOGOUT with the
     * message encoded by URLUTF8Encoder. The error directive is written before the footer.
     */
    void closeStream(int code, String message)
    {
        Directive directive = new Directive("error");
        directive.setParameter("type", (code == 0) ? "ALERT" : "LOGOUT");
        directive.setParameter("message", (code == 0) ? message : URLUTF8Encoder.encode(message));
        putDirective(directive);
        closeStream();
    }
    
    /**
     * A menu is a template when any item carries a condition or names a sub-menu already stored as
     * a template. Because of the second test, a sub-menu template must arrive before the menus
     * that use it.
     */
    private boolean isMenuTemplate(Directive menu)
    {
        boolean isTemplate = false;
        
        Vector items = (Vector)menu.getParameter("items");
        if (items != null)
        {
            for (int i=0; (!isTemplate && i<items.size()); i++)
            {
                Hashtable item = (Hashtable)items.elementAt(i);
                
                if (item.get("condition") != null)
                {
                    isTemplate = true;
                }
                else
                {
                    String subMenu = (String)item.get("menu");
                    if ((subMenu != null) && _menuTemplates.containsKey(subMenu))
                    {
                        isTemplate = true;
                    }
                }
            }
        }
        return (isTemplate);
    }
    
    /**
     * Builds a concrete menu from a template for one node. The instance id is the template id plus
     * a suffix that records each conditional item's action digit and each sub-menu instance's own
     * suffix, so nodes that evaluate the same way share one instance. Example: in template m,
     * suppose the first item evaluates to DISPLAY and names sub-template s, and the single item of
     * s evaluates to HIDE. That gives s_1 and then m_0_1_.
     */
    private String instantiateTemplate(Directive menu, Directive node)
    {
        Directive instance = new Directive("menu"); 
        Vector items = (Vector)menu.getParameter("items");
        StringBuffer suffix = new StringBuffer("_");
        
    	if (items != null)
    	{
            Vector instanceItems = new Vector();
    		for (int i=0; i<items.size(); i++)
    		{
                Hashtable item = (Hashtable)items.elementAt(i);
                
                boolean copyItem = true;
                boolean disable = false;
                
    			MenuConditional conditional = (MenuConditional)item.get("condition");
                if (conditional != null)
                {
                    int action = conditional.evaluate(node, _contextStack);
                    // A hidden item is dropped and its sub-menu is not instantiated, but its
                    // action digit is still added to the suffix.
                    copyItem = (action != MenuConditional.HIDE);
                    disable = (action == MenuConditional.DISABLE);
                    suffix.append(action);
                }
                
                if (copyItem)
                {
                    Hashtable newItem = new Hashtable();
                    String value;
                    
                    value = (String)item.get("label");
                    if (value != null)
                    {
                        newItem.put("label", value);
                    }
                    
                    value = (String)item.get("menu");
                    if (value != null)
                    {
                        Directive subTemplate = (Directive)_menuTemplates.get(value);
                        
                    	if (subTemplate != null)
                    	{
                            String subInstanceId = instantiateTemplate(subTemplate, node);
                            newItem.put("menu", subInstanceId);
                            // The sub-instance id begins with the sub-template id, so cutting off
                            // that prefix leaves just its suffix. The underscore appended next
                            // separates it from later digits.
                            String subSuffix = subInstanceId.substring(value.length());
                            suffix.append(subSuffix); 
                            suffix.append("_"); 
                        }
                        else
                        {
                            // A sub-menu name that has no stored template is copied as given.
                            newItem.put("menu", value);
                        }
                    }
                    else
                    {
                        // An item keeps its command only when it has no menu.
                        value = (String)item.get("command");
                        if (value != null)
                        {
                            newItem.put("command", value);
                        }
                    }
                    
                    // An item ends up disabled either through its condition or through an explicit
                    // disabled flag on the template item.
                    if (disable || Boolean.TRUE.equals(item.get("disabled")))
                    {
                        newItem.put("disabled", Boolean.TRUE);
                    }
                    instanceItems.addElement(newItem);
                    
                        
    			}
    		}
    		
    		// When every item is hidden, the instance is sent with no items parameter.
    		if (instanceItems.size() > 0)
    		{
                instance.setParameter("items", instanceItems);
    	    }   
    	}
        
        String id = (String)menu.getParameter("id");
        String instanceId = id + suffix.toString();
        instance.setParameter("id", instanceId);
        
        // Any new sub-menu instances were sent during the recursion above, so they precede the
        // parent menu that refers to them.
        if (!_menuInstances.containsKey(instanceId))
        {
            sendDirective(instance);
            _menuInstances.put(instanceId, Boolean.TRUE);
        }
        
        return instanceId;
    }
    
    /**
     * Replaces the requested attributes for directives sent after this call.
     */
    public void setColumns(String[] attrs)
    {
        _attrs = attrs;
    }

}
