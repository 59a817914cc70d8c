package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The "set" function is used for a variety of purposes on the XPRESS
 * variable name space.
 * <ol>
 * <li>Set elements within lists and maps.</li>
 * <li>Set values globally (using env).</li>
 * </ol>
 * <p>
 * If the 'name' attribute is specified, it is used unconditionally as the
 * name of the target.
 * <p>
 * If the name is not specified, the first argument is used. If the first
 * argument is a Map or List, then the second argument is used to locate
 * the object and the third argument to supply the value. If The first
 * argument is a string, then it is used as the name of the object, and the
 * second argument is used to supply the value.
 * <table>
 * <tr><td style='width:200px'><code>set(name, value)</code></td><td>Resolve <i>name</i> and store <i>value</i></td></tr>
 * <tr><td><code>set(name)</code></td><td>Resolve <i>name</i> and set to null</td></tr>
 * <tr><td><code>set(map, key, value)</code></td><td>Resolve <i>key</i> and store <i>value</i> in map</td></tr>
 * <tr><td><code>set(list, index, value)</code></td><td>Set list index to <i>value</i></td></tr>
 * </table>
 * <p>
 * The target can be an inner, outer, or system variable. When the name
 * cannot be resolved to a variable, it is presumed to be global name space
 * and is set externally.
 */
public class ExSet extends ExNode {
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////    
    
    /** CVS ID */
    public static final String  code_id = "$Id: ExSet.java,v 1.7 2009/03/06 20:02:10 jsmith Exp $";
    
    //////////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////////////////////    
    
    /** Name of the binding. */
    private String      _name;
    /** The ExDefvar pointed to be '_name'. Can be null. */
    private ExDefvar    _defvar;
    /** Allow this class to masquerade as something else, such as ExSetVar */
    protected String    _elName = null;
    
    //////////////////////////////////////////////////////////////////////
    //
    // ExNode interface
    //
    //////////////////////////////////////////////////////////////////////    
    
    public ExSet() {
    }
    
    public ExSet(String elName) {
        _elName = elName;
    }
    
    /**
     * Set <i>name</i> attribute.
     * 
     * @see #getName()
     */
    public void setName(String name) {
        _name = name;
    }
    
    public void parseXml(Element el) throws GarrefenException {
        // Both fields are reset so that a reparsed node does not keep a variable resolved for an
        // earlier name.
        _name = null;
        _defvar = null;
        
        _name = XmlUtil.getAttribute(el, "name");  
        super.parseXml(el);
    }
    
    public void toXmlAttributes(StringBuffer buffer) {
        XmlUtil.addAttribute(buffer, "name", _name);
    }
    
    @Override
    public void postProcess() {
        // The name attribute is resolved to a variable once, after parsing. If it stays
        // unresolved, evaluation falls back to setting an external value.
        if (_name != null) {
            // Outer variable
            if (_defvar == null) {
                _defvar = resolveVariable(_name);
                if (_defvar == null) {
                    ;
                }
            }
        }
        super.postProcess();
    }
    
    public String getFunctionName() {
        if (_elName != null)
            return _elName;
        return "set";
    }
    
    /**
     * Return explicit name of target variable. This can be null if
     * the target is specified as an argument expression instead of an
     * attribute.
     * 
     * @see #setName(String)
     */
    public String getName() {
        return _name;
    }
    
    @Override
    protected ExValue evalInternal(ExState state) 
        throws GarrefenException {

        Object first = null;
        if ((_children != null) && (_children.length > 0)) {
            // Child 0 is always evaluated. With a name attribute it is the value; without one it
            // is the target.
            first = _children[0].evalToObject(state);
        }
        
        // The map and list forms apply only when no name attribute is given.
        if ((_name == null) && (first instanceof Map)) {
            // The first argument is an evaluated value
            Map map = (Map)first;
            
            if (_children.length > 1) {
                Object key = _children[1].evalToObject(state);
                // A null key stores nothing. A missing third child stores null under the key.
                if (key != null) {
                    Object value = null;
                    if (_children.length > 2) {
                        value = _children[2].evalToObject(state);
                    }
                    map.put(key, value);
                }
            }
        }
        else if ( (_name == null) && (first instanceof List)) {
            List list = (List)first;
            
            if (_children.length > 1) {
                // Index into the list
                int index = _children[1].evalToInt(state);
                // Negative indices are ignored. For example, set(list, 2) stores null at index 2.
                if (index >= 0) {
                    Object value = null;
                    if (_children.length > 2)
                        value = _children[2].evalToObject(state);

                    DynamicList.setAndExtend(list, index, value);
                }
            }
        }
        else {
            // Name determination. Can be a global or a local ref
            String name = null;
            ExDefvar defvar = null;
            ExValue value = null;
            if (_name != null) {
                // Name specified as attribute
                name = _name;
                defvar = _defvar;

                // Pull the value that was calculated into a holder
                value = state.newValue(first);
            }
            else {
                // A null first argument sets nothing.
                if (first != null) {
                    // Any non-map, non-list target is named by its string form, and child 1
                    // supplies the value.
                    name = first.toString();
                    defvar = resolveVariable(name);
                    value = evalChild(state, 1);
                }
            }

            if (defvar != null) { 
                state.setBinding(defvar, value);
                // setBinding now owns the holder, so it is cleared here to avoid freeing it a
                // second time below.
                value = null;
            }
            else if (name != null) {
                Object o = (value == null) ? null : value.getObject();
                // External storage receives the plain object, not the holder; the holder is freed
                // afterwards.
                state.setExternal(name, o);
            }

            if (value != null) {
                // free the holder
                value.free();
            }
        }

        // set always evaluates to null.
        return null;
    }

}
