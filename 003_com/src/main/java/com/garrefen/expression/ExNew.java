package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.Reflection;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The "new" function creates a Java object. The "class" attribute names
 * the class and the children give the constructor arguments. An installed
 * InvokeInterceptor may take over the creation.
 */
public class ExNew extends ExNode {

    /** Name of the class to instantiate. */
    private String      _className;

    public ExNew() {
    }

    public String getFunctionName() {
        return "new";
    }

    public String getClassName() {
        return _className;
    }

    public void parseXml(Element el) throws GarrefenException {
        _className = XmlUtil.getAttribute(el, "class");
        super.parseXml(el);
    }

    public void toXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, "class", _className);
    }

    /**
     * A failure is thrown when the state allows exceptions; otherwise it is
     * recorded in the state's errors and the result is null.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException {
        ExValue value = null;

        if (_className != null) {
            List args = new ArrayList();
            if (_children != null) {
                for (int i = 0; i < _children.length; i++) {
                    args.add(_children[i].evalToObject(state));
                }
            }

            Object o = null;
            try {
                InvokeInterceptor interceptor = state.getInvokeInterceptor();
                if ((interceptor != null) && interceptor.isNewIntercepted(_className, args)) {
                    o = interceptor.instantiate(_className, args);
                }
                else {
                    o = Reflection.instantiate(_className, args);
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

        return value;
    }
}
