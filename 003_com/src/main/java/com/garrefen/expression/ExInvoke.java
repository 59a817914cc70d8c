package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.Reflection;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The "invoke" function calls a Java method. The "name" attribute names
 * the method. With a "class" attribute the method is static and every
 * child is an argument; otherwise the first child gives the target object
 * and the others the arguments. An installed InvokeInterceptor may take
 * over the call.
 */
public class ExInvoke extends ExNode {

    /** Name of the method. */
    private String      _methodName;
    /** Class of a static method, or null for an instance method. */
    private String      _className;

    public ExInvoke() {
    }

    public String getFunctionName() {
        return "invoke";
    }

    public String getMethodName() {
        return _methodName;
    }

    public void parseXml(Element el) throws GarrefenException {
        _methodName = XmlUtil.getAttribute(el, "name");
        _className = XmlUtil.getAttribute(el, "class");
        super.parseXml(el);
    }

    public void toXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, "name", _methodName);
        XmlUtil.addAttribute(b, "class", _className);
    }

    /**
     * Invoking a method on a null target yields null. A failure is thrown
     * when the state allows exceptions; otherwise it is recorded in the
     * state's errors and the result is null.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException {
        ExValue value = null;

        if (_methodName != null) {
            Object target = null;
            int first = 0;
            if (_className == null) {
                target = evalChildToObject(state, 0);
                first = 1;
            }

            if ((_className != null) || (target != null)) {
                List args = new ArrayList();
                if (_children != null) {
                    for (int i = first; i < _children.length; i++) {
                        args.add(_children[i].evalToObject(state));
                    }
                }

                String cname = (_className != null) ? _className : target.getClass().getName();
                Object o = null;
                try {
                    InvokeInterceptor interceptor = state.getInvokeInterceptor();
                    if ((interceptor != null) && interceptor.isIntercepted(cname, _methodName, args)) {
                        o = interceptor.invoke(cname, _methodName, args);
                    }
                    else {
                        Class c = (_className != null) ? Reflection.getClass(_className) : target.getClass();
                        Method m = Reflection.getMethod(c, _methodName, args);
                        o = Reflection.invoke(m, target, args);
                    }
                }
                catch (Exception e) {
                    if (state.isAllowExceptions()) {
                        throw (e instanceof GarrefenException) ? (GarrefenException)e : new GarrefenException(e);
                    }
                    state.addError(e);
                }

                if (o != null) {
                    value = state.newValue(o);
                }
            }
        }

        return value;
    }
}
