/*
 * Defines four fixed, ordered scopes, Default(0) < Global(1) < ResType(2) < Resource(3), each with
 * a string id. Scopes are compared by their numeric value, and getPrevious steps one level toward
 * Default.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

public final class ScopeType {

    public static final String code_id = "$Id: ScopeType.java,v 1.5 2009/03/06 20:02:12 dev2 Exp $";

    private static final String CLASS = "com.garrefen.object.ScopeType";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private int _value;

    private String _id;

    private ScopeType(String name, int value) {
        _id = name;
        _value = value;
    }

    /**
     * @return Returns the id.
     */
    public String getId() {
        return _id;
    }

    /**
     * @return Returns the value.
     */
    public int getValue() {
        return _value;
    }

    /**
     * Takes a ScopeType, so it overloads equals rather than overriding it; equals(Object) and
     * collections still compare by identity.
     */
    public boolean equals(ScopeType rhs) {
        return _value == rhs.getValue();
    }

    public boolean greaterThan(ScopeType rhs) {
        return _value > rhs.getValue();
    }

    public ScopeType getPrevious() {
        ScopeType rv = null;
        // Steps down one level: RESOURCE (3) gives RESTYPE and GLOBAL (1) gives DEFAULT, while
        // DEFAULT, or any other value, gives null.
        switch (_value) {
            case 0:
                rv = null;
                break;
            case 1:
                rv = DEFAULT;
                break;
            case 2:
                rv = GLOBAL;
                break;
            case 3:
                rv = RESTYPE;
                break;
            default:
                rv = null;
        }
        return rv;
    }

    public static final ScopeType DEFAULT = new ScopeType("Default", 0);

    public static final ScopeType GLOBAL = new ScopeType("Global", 1);

    public static final ScopeType RESTYPE = new ScopeType("ResType", 2);

    public static final ScopeType RESOURCE = new ScopeType("Resource", 3);
}
