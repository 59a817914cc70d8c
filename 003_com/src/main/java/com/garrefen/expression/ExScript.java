package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.tools.shell.Global;
import org.w3c.dom.Element;

/**
 * Embedded JavaScript, evaluated with Rhino. The script can reach the
 * XPRESS environment through the "env" object.
 */
public class ExScript extends ExNode {
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////    
    
    /** CVS ID */
    public static final String          code_id = "$Id: ExScript.java,v 1.6 2009/03/06 20:02:09 jsmith Exp $"; 
    /** The script to be evaluated */
    private String      _script;

    //////////////////////////////////////////////////////////////////////
    //
    // ExNode interface
    //
    //////////////////////////////////////////////////////////////////////    
    
    public String getFunctionName() {
        return "script";
    }
    
    /**
     * Get the script to be evaluated.
     * 
     * @return The script to be evaluated.
     * 
     * @see #setScript(String)
     */
    public String getScript() {
        return(_script);
    }
    
    /**
     * Set the script to be evaluated. This value will be stored without
     * change.
     * 
     * @param script The script to be evaluated.
     * 
     * @see #getScript()
     */
    public void setScript(String script) {
        _script = script;
    }
    
    @Override
    public void parseXml(Element el) throws GarrefenException {
        // The script is the element's text content. Only the common attributes are parsed, not
        // child elements.
        _script = XmlUtil.getContent(el);
        parseCommonAttributes(el);
    }
    
    @Override
    public void toXml(StringBuffer buffer, int indent) {

    	// Without a script, write an empty element
    	if (_script == null) {
            // A null script is written as an empty element, which parses back to an empty or null
            // script.
            XmlUtil.addOpenStartTag(buffer, indent, getFunctionName());
            addCommonAttributes(buffer);
            buffer.append("/>\n");
    	}
    	else {
    		XmlUtil.addOpenStartTag(buffer, indent, getFunctionName());
    		addCommonAttributes(buffer);
    		buffer.append(">");
    		XmlUtil.addContent(buffer, _script);
    		// Indent 0 because the end tag follows the content on the same line.
    		XmlUtil.addEndTag(buffer, 0, getFunctionName());
    	}
    }
    
    @Override
    protected ExValue evalInternal(ExState state) throws GarrefenException {
    	ExValue value = null;
    	
    	if (_script != null) {
        	try
        	{
        		// A new adapter and a new Rhino scope are built for each evaluation, so script
        		// globals do not persist between evaluations.
        		Adapter ad = new Adapter(state, this);
        		// Context.enter binds a Rhino context to the current thread and is paired with
        		// Context.exit below.
        		Context cx = Context.enter();
        		try {
        		// Initialize the standard objects (Object, Function, etc.)
        		Global scope = new Global(cx);
        		// The adapter is wrapped as a Java object, so the script reaches its public
        		// methods as env.get, env.put and so on.
        		Scriptable s = Context.toObject(ad, scope); 
        		scope.put("env", scope, s);
        		
        		// "<cmd>" and 1 are the source name and starting line that Rhino reports in script
        		// errors.
        		Object result = cx.evaluateString(scope, _script, "<cmd>", 1, null);
        		if (result instanceof NativeJavaObject)
        		{
        			// Java objects come back from Rhino wrapped; unwrapping yields the underlying
        			// object.
        			result = ((NativeJavaObject)result).unwrap();
        		}
        		// A null result yields null. An Integer keeps the int type, and anything else goes
        		// through setObject, which still maps a String to the string type.
        		if (result != null) {
            		value = state.newValue();
        			if (result instanceof Integer) {
        				value.setInt(((Integer)result).intValue());
        			}
        			else {
        				value.setObject(result);
        			}
        		}
        		}
        		finally {
        		// Exit from the context.
        		Context.exit();
        		}
        	}
        	catch (JavaScriptException e)
        	{
        		// Only JavaScriptException is converted into a GarrefenException.
        		throw new GarrefenException(e);
        	}
    	}
    	
    	return(value);
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Adapter
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * The adapter presents methods for access to ExState functionality.
     * <ul>
     * <li>env.get(name)</li>
     * <li>env.put(name, value)</li>
     * <li>env.call(name, List)</li>
     * <li>env.rule(name, Map)</li>
     * </ul>
     */
    public class Adapter {
        /**
         * The adapter is an inner class tied to this node, which it uses to resolve variable and
         * function names lexically.
         */
        ExNode      _node;
        ExState     _state;

        public Adapter(ExState state, ExNode node) {
            _state = state;
            _node = node;
        }

        /**
         * Treat this object as a map. Reference by name, look up variables
         * and external references.
         */
        public Object get(String name) {
            Object value = null;

            // Failures are recorded on the state rather than thrown into the script, so the script
            // sees null.
            try {
                // Lookup variable. If not found, lookup external.
                ExDefvar defvar = _node.resolveVariable(name);
                if (defvar != null) {
                    ExValue exv = _state.getBinding(defvar);
                    if (exv != null) {
                        value = exv.getObject();
                        // The binding is freed once its object has been read.
                        exv.free();
                    }
                }
                else {
                    ExReference ref = new ExReference();
                    ref.setName(name);
                    value = _state.externalReference(ref);
                    if (value instanceof ExValue) {
                        ExValue exv = (ExValue)value;
                        value = exv.getObject();
                        _state.freeValue(exv);
                    }
                }
            }
            catch (GarrefenException e) {
                _state.addError(e);
            }

            return value;
        }

        /**
         * Treat this object as a map. Reference by name, set variables
         * and external references.
         */
        public void put(String name, Object value) {
            try {
                // Lookup variable. If not found, lookup external.
                ExDefvar defvar = _node.resolveVariable(name);
                if (defvar != null) {
                    // Script values are wrapped in a new ExValue whose ownership passes to the
                    // binding. Names that do not resolve to a variable go to the external
                    // namespace.
                    _state.setBinding(defvar, _state.newValue(value));
                }
                else {
                    _state.setExternal(name, value);
                }
            }
            catch (Exception e) {
                _state.addError(e);
            }
        }

        public Object call(String name) {
            return call(name, null);
        }

        /**
         * Invoke a function using name and list of arguments.
         * @param name The name of the function to invoke
         * @param args The list of arguments to pass to the function
         */
        public Object call(String name, List args) {
            Object value = null;

            try {
                // Lookup order is lexical function, then library function, then external call.
                ExDefun defun = _node.resolveFunction(name);
                if (defun == null) {
                    defun = _state.getLibraryFunction(name);
                }

                if (defun != null) {
                    ExNode[] argnodes = null;
                    if (args != null) {
                        argnodes = new ExNode[args.size()];
                        for (int i = 0; i < argnodes.length; i++) {
                            argnodes[i] = new ExValueNode(args.get(i));
                        }
                    }
                    ExValue exv = defun.call(_state, argnodes);
                    if (exv != null) {
                        value = exv.getObject();
                        exv.free();
                    }
                }
                else {
                    value = _state.externalCall(name, args);
                }
            }
            catch (GarrefenException e) {
                _state.addError(e);
            }

            return value;
        }
        
        /**
         * Invoke an external rule using name and map of arguments.
         * @param name The name of the rule to fire.
         * @param args The map of arguments to pass to the rule.
         */
        public Object rule(String name, Map args) {
        	Object value = null;
        	
        	try {
        		// The rule result is returned as is, without unwrapping an ExValue.
        		value = _state.externalRule(name, args);
        	}
        	catch (GarrefenException e) {
        		_state.addError(e);
        	}
        	
        	return(value);
        }

        /**
         * Print a message to stdout.
         * @param msg The message to be displayed
         */        
        public void print(String msg) {
            // This goes to standard output, not to the status trace.
            System.out.println(msg);
        }

        /**
         * Print a message to the status trace.
         * @param msg The message to be displayed
         */        
        public void trace(String msg) {
            _state.trace(msg);
        }

    }

}
