package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The "defvar" function declares a variable in the scope of its parent
 * node, with an optional initializer as its child. The "defarg" form
 * declares an argument of the enclosing defun; its value is the argument
 * passed at the same position by the caller, and its child, if any, is
 * the default when no argument is passed.
 * <p>
 * Each variable gets an ordinal, its 1-based slot in the parent's scope,
 * when the tree is post-processed.
 */
public class ExDefvar extends ExNode {

    /** Name of the variable. */
    private String      _name;
    /** True for a "defarg". */
    private boolean     _arg;
    /** Slot in the parent scope, starting at 1; 0 while unresolved. */
    private int         _ordinal;

    public ExDefvar() {
    }

    public String getFunctionName() {
        return (_arg ? "defarg" : "defvar");
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public int getOrdinal() {
        return _ordinal;
    }

    public boolean isArgument() {
        return _arg;
    }

    public void parseXml(Element el) throws GarrefenException {
        _arg = el.getTagName().equals("defarg");
        _name = XmlUtil.getAttribute(el, "name");
        super.parseXml(el);
    }

    public void toXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, "name", _name);
    }

    /**
     * Takes the next slot of the parent's scope. A variable with no parent,
     * such as the hidden loop variable of dolist, keeps ordinal 0 and is
     * bound globally.
     */
    public void postProcess() {
        if (_parent != null) {
            _parent.setBindingCount(_parent.getBindingCount() + 1);
            _ordinal = _parent.getBindingCount();
        }
        super.postProcess();
    }

    /**
     * Evaluating the declaration (re)binds the variable to its initial
     * value. The declaration itself yields null.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException {
        state.setBinding(this, call(state));
        return null;
    }

    /**
     * Computes the initial value of the variable: for an argument the value
     * passed by the caller, otherwise (or when no argument was passed) the
     * value of the child. The result is owned by the caller, normally the
     * scope the value is bound in; it is never null.
     */
    public ExValue call(ExState state) throws GarrefenException {
        ExValue value = null;

        ExNode init = null;
        if (_arg) {
            init = state.getArgInitializer(this, getPosition());
        }
        if (init == null) {
            init = getChild();
        }
        if (init != null) {
            value = state.promoteValue(init.eval(state));
        }
        if (value == null) {
            value = state.newValue();
        }
        return value;
    }

    /**
     * Position of this argument among the defargs of its parent, starting
     * at 1.
     */
    private int getPosition() {
        int psn = 1;
        if (_parent != null) {
            ExNode[] sibs = _parent.getChildren();
            for (int i = 0; (sibs != null) && (i < sibs.length) && (sibs[i] != this); i++) {
                if ((sibs[i] instanceof ExDefvar) && ((ExDefvar)sibs[i]).isArgument()) {
                    psn++;
                }
            }
        }
        return psn;
    }
}
