package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The "defun" function defines a named function. Its "defarg" children
 * declare the arguments and the other children form the body. Evaluating
 * the definition does nothing; the body runs when the function is called
 * through "call", a script or a library.
 */
public class ExDefun extends ExNode {

    /** Name of the function. */
    private String      _name;
    /** Declared number of arguments. */
    private int         _argCount;

    public ExDefun() {
    }

    public String getFunctionName() {
        return "defun";
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setArgCount(int count) {
        _argCount = count;
    }

    public void parseXml(Element el) throws GarrefenException {
        _name = XmlUtil.getAttribute(el, "name");
        super.parseXml(el);
    }

    public void toXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, "name", _name);
    }

    /**
     * A definition evaluates to null.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException {
        return null;
    }

    /**
     * Calls the function. The arguments are evaluated first, in the
     * caller's scope, then the body runs in a new scope where each defarg
     * takes the argument at its position. An argument given as a named
     * "argument" element goes to the defarg of that name instead. The
     * result is the value of the last body expression.
     *
     * @param state  The evaluation state.
     * @param args   Argument expressions, or null for none.
     */
    public ExValue call(ExState state, ExNode[] args) throws GarrefenException {
        ExNode[] arglist = evalArguments(state, args);

        ExValue value = null;
        state.enterScope(this, arglist);
        try {
            if (_children != null) {
                for (int i = 0; i < _children.length; i++) {
                    if (value != null) {
                        value.free();
                    }
                    value = _children[i].eval(state);
                    if (state.checkBreak(_name)) {
                        break;
                    }
                }
            }
        }
        finally {
            state.leaveScope(this);
        }
        return value;
    }

    /**
     * Evaluates the argument expressions into constant nodes, placed at
     * the position of the defarg they are meant for.
     */
    private ExNode[] evalArguments(ExState state, ExNode[] args)
        throws GarrefenException {

        if (args == null) {
            return null;
        }

        List names = new ArrayList();
        if (_children != null) {
            for (int i = 0; i < _children.length; i++) {
                if ((_children[i] instanceof ExDefvar) && ((ExDefvar)_children[i]).isArgument()) {
                    names.add(((ExDefvar)_children[i]).getName());
                }
            }
        }

        ExNode[] arglist = new ExNode[Math.max(args.length, names.size())];
        List positional = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            ExNode arg = args[i];
            ExValueNode node = new ExValueNode(arg.evalToObject(state));
            int psn = -1;
            if (arg instanceof ExRule.Argument) {
                psn = names.indexOf(((ExRule.Argument)arg).getName());
            }
            if ((psn >= 0) && (arglist[psn] == null)) {
                arglist[psn] = node;
            }
            else {
                positional.add(node);
            }
        }
        int next = 0;
        for (int i = 0; i < positional.size(); i++) {
            while (arglist[next] != null) {
                next++;
            }
            arglist[next] = (ExNode)positional.get(i);
        }
        return arglist;
    }
}
