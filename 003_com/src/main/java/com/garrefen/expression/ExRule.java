package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Xpress function -- call a rule by name, passing arguments.
 * 
 */
public class ExRule extends ExNode {
    /** CVS ID */
    public static final String      code_id = "$Id: ExRule.java,v 1.6 2009/03/06 20:02:10 jsmith Exp $";
    /**
     * Name of the referenced rule. Can also be specified as the first child.
     * This is a literal as opposed to an expression because rules should
     * be referenced by literal name. If this field is null, the rule name is
     * expected to be child 0. This is useful when the rule name is computed.
     */
    String _name;
    /**
     * Whether or not this rule should "pass through" the arguments passed
     * by the parent call.
     */
    boolean _passThrough;
    
    //////////////////////////////////////////////////////////////////////
    //
    // ExNode interface
    //
    //////////////////////////////////////////////////////////////////////

    public void setName(String name) {
        _name = name;
    }
    
    public void setPassThrough(boolean passThrough) {
        _passThrough = passThrough;
    }

    @Override
    public String getFunctionName() {
        return "rule";
    }
    
    @Override
    public void parseXml(Element el) throws GarrefenException {
        _name = XmlUtil.getAttribute(el, "name");
        _passThrough = XmlUtil.getBooleanAttribute(el, "passThrough");
        super.parseXml(el);
    }
    
    @Override
    public void toXmlAttributes(StringBuffer buffer) {
        XmlUtil.addAttribute(buffer, "name", _name);
        XmlUtil.addAttribute(buffer, "passThrough", _passThrough);
    }
    
    public String getName() {
        return _name;
    }
    
    public boolean isPassThrough() {
        return _passThrough;
    }
    
    @Override
    protected ExValue evalInternal(ExState state) throws GarrefenException {
        ExValue value = null;
        
        // Resolve the rule name
        String ruleName = _name;
        int childIndex = 0;
        // Without a name attribute, child 0 supplies the rule name unless it is an Argument. In
        // that case childIndex moves past it, so the argument loop starts at child 1.
        if (ruleName == null) {
        	if (_children != null && _children.length > 0) {
        		ExNode nameNode = _children[0];
        		// If child 0 is an Argument, no name is computed. ruleName stays null, and the
        		// whole evaluation returns null without calling any rule.
        		if (!(nameNode instanceof Argument)) {
            		ruleName = nameNode.evalToString(state);
            		childIndex++;
        		}
        	}
        }

        if (ruleName != null) {
            // Build the map of externalrule arguments.
        	Map args = null;

        	// Pass-through copies the parent call's external arguments into a fresh map, so adding
        	// this call's arguments leaves the parent's map unchanged.
        	if (_passThrough) {
        		Map extargs = state.externalRuleArguments();
        		if (extargs != null) {
        			args = new HashMap();
        			args.putAll(extargs);
        		}
        	}
        	
        	// Explicit arguments are added after any copied ones, so a same-named argument here
        	// overrides the passed-through value. args stays null only when there are no children
        	// and nothing was passed through.
        	if (_children != null) {
        		if (args == null) {
        			args = new HashMap();
        		}
        		
            	for (int i = childIndex; i < _children.length; i++) {
            		ExNode child = _children[i];
            		// Every child after the name must be an Argument element; any other node
            		// aborts the evaluation.
            		if (!(child instanceof Argument)) {
            			// TODO: Localize
            			throw new GarrefenException("Invalid rule arguments, must use 'argument' element");
            		}
            		
            		Argument arg = (Argument)_children[i];
            		// An argument without a name is skipped and its value expression is never
            		// evaluated.
            		if (arg.getName() != null) {
                		Object argval = arg.evalToObject(state);
                		args.put(arg.getName(), argval);
            		}
            	}
        	}
        	
        	Object o = state.externalRule(ruleName, args);
        	// A null result, or an ExValue holding null, yields null, and the empty holder is
        	// returned to the state's pool. An ExValue result is passed on as is; any other object
        	// is wrapped in a new value.
        	if (o != null) {
        		if (o instanceof ExValue) {
        			ExValue ev = (ExValue)o;
        			if (ev.isNull()) {
        				state.freeValue(ev);
        			}
        			else {
        				value = ev;
        			}
        		}
        		else {
        			value = state.newValue(o);
        		}
        	}
            
        }
        return value;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Argument
    //
    // As an optimization, this can either have a name/value where
    // the value is specified as an attribute, or a single child.
    // However, it cannot have both.
    //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * A named argument passed to a rule.
     */
    public static class Argument extends ExNode {
        String      _name;
        
        public String getFunctionName() {
            return "argument";
        }
        
        public String getName() {
        	return _name;
        }
        
        public void setName(String name) {
        	_name = name;
        }
        
        /**
         * Convenience method to access the single child representing the
         * value.
         */
        public ExNode getValueExpression() {
        	// Returns null when the argument has no children.
        	ExNode exp = null;
        	if (_children != null && _children.length > 0) {
        		exp = _children[0];
        	}
        	return exp;
        }
        
        public void setValueExpression(ExNode exp) {
        	// Existing children are dropped, so the argument holds exactly this one expression.
        	_children = null;
        	addChild(exp);
        }

        public void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, "name");
            String value = XmlUtil.getAttribute(el, "value");
            if (value != null) {
            	// A value of the form "$(name)" becomes a variable reference. For example,
            	// "$(user)" yields ExReference("user"), while "$()" (last = 2) or "x$(a)" stays a
            	// literal string.
            	int last = value.length() - 1;
            	
            	// If this looks like a pure variable reference, replace it with
            	// a single child.
            	if (last > 2 && value.startsWith("$(") && 
                    value.charAt(last) == ')') {
                	String refname = value.substring(2, last);
                	addChild(new ExReference(refname));
            	}
            	else {
                	addChild(new ExValueNode(value));
            	}
            }
            // The child built from the value attribute is added before the base class parse runs.
            super.parseXml(el);
        }        
        
        public void toXmlAttributes(StringBuffer buffer) {
            XmlUtil.addAttribute(buffer, "name", _name);
        }
        
        /**
         * A single reference or string child is folded back into a value attribute, and the
         * element is written self-closing. Any other first child keeps the nested form.
         */
        public void toXml(StringBuffer buffer, int indent) {

        	String func = getFunctionName();
        	XmlUtil.addIndent(buffer, indent);
            buffer.append("<");
            buffer.append(func);
            
            XmlUtil.addAttribute(buffer, "name", _name);
            ExNode[] children = _children;
            if (children != null) {
            	ExNode child = children[0];
            	if (child instanceof ExReference) {
            		String refname = ((ExReference)child).getName();
            		if (refname != null) {
                        buffer.append(" value='$(");
                        buffer.append(refname);
                        buffer.append(")'");
                        // Clearing children here suppresses the nested child output below.
                        children = null;
            		}
            	}
            	else if (child instanceof ExValueNode) {
            		ExValue ev = ((ExValueNode)child).getValue();
            		if (ev.isString()) {
                        XmlUtil.addAttribute(buffer, "value", ev.getString());
                        children = null;
            		}
            	}
            }
            addCommonAttributes(buffer);
            if (children == null) {
                buffer.append("/>\n");
            }
            else {
                buffer.append(">\n");
                toXmlChildren(buffer, indent);
                XmlUtil.addIndent(buffer, indent);
                buffer.append("</");
                buffer.append(func);
                buffer.append(">\n");
            }
        }        
        
        protected ExValue evalInternal(ExState state) 
            throws GarrefenException {
        	ExValue value = null;
        	if (_children != null) {
        		// The argument's value is its first child; it is null when there are no children.
        		value = _children[0].eval(state);
        	}
        	return value;
        }
        
    }
}
