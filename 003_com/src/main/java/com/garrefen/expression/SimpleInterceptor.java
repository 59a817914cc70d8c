/*
 * Answers method invocations with canned values looked up by method name only, ignoring the class
 * name and arguments. It never intercepts object creation. The no-argument constructor installs a
 * fixed table of five method names mapped to result strings.
 */
package com.garrefen.expression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple InvokeInterceptor that returns canned results looked up by
 * method name.
 */
public class SimpleInterceptor
    implements InvokeInterceptor {

    public static final String code_id = "$Id: SimpleInterceptor.java,v 1.3 2009/03/06 20:02:09 kd229373 Exp $";

    Map _methods;

    public SimpleInterceptor() {
        setup();
    }

    /**
     * The caller's map is kept by reference, so later changes to it change what is intercepted.
     */
    public SimpleInterceptor(Map methods) {
        _methods = methods;
    }

    public void setMethods(Map methods) {
        _methods = methods;
    }

    public boolean isNewIntercepted(String className, List args) {
        return false;
    }

    public Object instantiate(String className, List args) {
        return null;
    }

    /**
     * A name mapped to null counts as not intercepted.
     */
    public boolean isIntercepted(String className, String methodName, List args) {
        return _methods != null && _methods.get(methodName) != null;
    }

    public Object invoke(String className, String methodName, List args) {
        Object result = null;
        if (_methods != null)
            result = _methods.get(methodName);

        return result;
    }

    private void setup() {
        Map methods = new HashMap();
        methods.put("submitSQL", "submitSQL result");
        methods.put("getAll", "getAll result");
        methods.put("getData", "getAll result");
        methods.put("dirSearch", "dirSearch result");
        methods.put("getUid", "getUid result");
        _methods = methods;
    }

}
