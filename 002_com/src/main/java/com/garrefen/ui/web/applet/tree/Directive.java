/*
 * Represents one named directive with its own table of parameters, plus a ContextStack of
 * parameter tables that the caller pushes and pops. A ContextStack lookup can ask the directive's
 * own parameters first, then search each context from the innermost outward, so inner settings
 * hide outer ones. The string constants name directive types, parameter keys, formats and error
 * kinds.
 */
package com.garrefen.ui.web.applet.tree;

import java.util.Hashtable;
import java.util.Vector;

public class Directive {
   
    public static final String code_id = "$Id: Directive.java,v 1.2 2008/11/05 21:55:51 builder Exp $";

    public static final String XML_FORMAT = "XML";
    public static final String SCAND_FORMAT = "SCAND";

    public static final String ID = "id";
    public static final String ERROR_TYPE = "type";
    public static final String SCRIPT = "script";

    public static final String COLOR = "color";
    public static final String EXPANDS = "expands";
    public static final String ICON = "icon";
    public static final String ICON2 = "icon2";
    public static final String ALT_ICON = "altIcon";
    public static final String MENU = "menu";
    public static final String COLUMNS = "columns";
    public static final String SOURCE_URL = "sourceURL";
    public static final String ITEMS = "items";

    public static final String LABEL = "label";
    public static final String COMMAND = "command";
    public static final String DISABLED = "disabled";
    public static final String CONDITION = "condition";

    public static final String MESSAGE = "message";

    /**
     * DEFINE_ICON equals ICON and DEFINE_MENU equals MENU, so comparing by value cannot tell
     * either pair apart.
     */
    public static final String CREATE_NODE = "node";
    public static final String DEFINE_ICON = "icon";
    public static final String DEFINE_MENU = "menu";
    public static final String OPEN_CONTEXT = "open";
    public static final String CLOSE_CONTEXT = "close";
    public static final String ERROR = "error";

    public static final String ERROR_ALERT = "ALERT";
    public static final String ERROR_LOGOUT = "LOGOUT";

    /**
     * Keeps parameter tables in push order. The Vector is created on the first push, so an
     * untouched stack answers every lookup with null and every pop with false.
     */
    public static class ContextStack {
        private Vector _stack;

        public void pushContext(Hashtable context) {
            if (_stack == null) {
                _stack = new Vector();
            }

            _stack.addElement(context);
        }

        /**
         * Removes the innermost context. On an empty stack it changes nothing and returns false.
         */
        public boolean popContext() {
            boolean popped = false;
        
            if ((_stack != null) && (_stack.size() > 0)) {
                _stack.removeElementAt(_stack.size() - 1);
                popped = true;
            }

            return popped;
        }

        public Object getAttributeValue(String attrName) {
            Object value = null;
        
            if ((_stack != null) && (_stack.size() > 0)){
                int i = _stack.size() - 1;
               
                // Walks from the top of the stack down and stops at the first non-null value,
                // skipping null contexts. If {color=red} and then {color=blue} are pushed, color
                // resolves to blue.
                for (value = null; (value == null) && (i >= 0); i--) {
                    Hashtable context = (Hashtable)_stack.elementAt(i);

                    value = ((context != null) ?
                             context.get(attrName) : null);
                }
            }
             
            return value;
        }

        public Object getAttributeValue(String attrName, Directive directive) {
            Object value = directive.getParameter(attrName);
        
            // The directive's own parameter wins, and the stack is searched only when the
            // directive has none.
            if ((value == null) && (_stack != null) && (_stack.size() > 0)) {
                int i = _stack.size() - 1;
               
                for (value = null; (value == null) && (i >= 0); i--) {
                    Hashtable context = (Hashtable)_stack.elementAt(i);

                    value = ((context != null) ?
                             context.get(attrName) : null);
                }
            }
             
            return value;
        }
    }
    
    private String _directive;
    private Hashtable _parameters;
    
    /**
     * The name must not be null, because isType calls equals on it. The parameter table starts
     * empty.
     */
    public Directive(String directive) {
        _directive = directive;
        _parameters = new Hashtable();
    }

    public boolean isType(String directiveType) {
        return _directive.equals(directiveType);
    }

    /**
     * Returns the live table, so changes made through it are seen by getParameter.
     */
    public Hashtable getParameters() {
        return _parameters;
    }

    public void setParameter(String param, Object value) {
        // A null value removes the key, because a Hashtable cannot hold null values. Later stack
        // lookups then fall through to the contexts.
        if (value == null) {
            _parameters.remove(param);
        } else {
            _parameters.put(param, value);
        }
    }

    public Object getParameter(String param) {
        return _parameters.get(param);
    }

}
