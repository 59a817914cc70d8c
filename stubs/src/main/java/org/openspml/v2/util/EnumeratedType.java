/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the enumerated SPML values (status, error codes, modes...): one instance per token,
 * so values read back from XML compare with ==. The XML form is the token.
 */
public abstract class EnumeratedType {

    private static final Map<String, EnumeratedType> CONSTANTS = new HashMap<String, EnumeratedType>();

    private final String token;

    protected EnumeratedType(String token) {
        this.token = token;
        synchronized (CONSTANTS) {
            CONSTANTS.put(getClass().getName() + "#" + token, this);
        }
    }

    /** The constant of the class whose token is the given string, or null. */
    public static Object getConstant(Class c, String token) {
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        synchronized (CONSTANTS) {
            return CONSTANTS.get(c.getName() + "#" + token);
        }
    }

    public String toString() {
        return token;
    }
}
