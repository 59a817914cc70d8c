package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The "call" function calls a function by name, passing its children as
 * arguments. The name is looked up first among the defuns visible from
 * this node, then among the library functions loaded into the state. A
 * name found in neither is passed on to the state's resolvers with the
 * evaluated arguments.
 */
public class ExCall extends ExNode {

    /** Name of the called function. */
    private String      _name;
    /** The defun the name resolved to, or null. */
    private ExDefun     _defun;

    public ExCall() {
    }

    public String getFunctionName() {
        return "call";
    }

    public String getName() {
        return _name;
    }

    /**
     * Setting the name drops the resolved defun.
     */
    public void setName(String name) {
        _name = name;
        _defun = null;
    }

    /**
     * Returns the defun this call resolved to, or null if it is
     * unresolved.
     */
    public ExDefun getDefun() {
        return _defun;
    }

    /**
     * Drops the resolved defun, so the next post-processing resolves the
     * name again.
     */
    void unresolve() {
        _defun = null;
    }

    public void parseXml(Element el) throws GarrefenException {
        _name = XmlUtil.getAttribute(el, "name");
        _defun = null;
        super.parseXml(el);
    }

    public void toXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, "name", _name);
    }

    public void postProcess() {
        if ((_name != null) && (_defun == null)) {
            _defun = resolveFunction(_name);
        }
        super.postProcess();
    }

    protected ExValue evalInternal(ExState state) throws GarrefenException {
        ExValue value = null;

        ExDefun defun = _defun;
        if (defun == null) {
            defun = state.getLibraryFunction(_name);
        }

        if (defun != null) {
            value = defun.call(state, _children);
        }
        else if (_name != null) {
            List args = new ArrayList();
            if (_children != null) {
                for (int i = 0; i < _children.length; i++) {
                    args.add(_children[i].evalToObject(state));
                }
            }
            Object o = state.externalCall(_name, args);
            if (o instanceof ExValue) {
                value = (ExValue)o;
                if (value.isNull()) {
                    state.freeValue(value);
                    value = null;
                }
            }
            else if (o != null) {
                value = state.newValue(o);
            }
        }

        return value;
    }
}
