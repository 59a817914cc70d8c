/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.Marshallable;

/** A part of a DSML filter. */
public abstract class FilterItem implements Marshallable {

    /** Whether an object with these attributes passes this part of the filter. */
    abstract boolean matches(DSMLAttr[] attrs) throws DSMLProfileException;

    /** The values of the named attribute, empty where the object lacks it. */
    static String[] values(DSMLAttr[] attrs, String name) {
        for (DSMLAttr a : attrs) {
            if (a.getName() != null && a.getName().equalsIgnoreCase(name)) {
                DSMLValue[] v = a.getValues();
                String[] s = new String[v.length];
                for (int i = 0; i < v.length; i++) {
                    s[i] = v[i].getValue();
                }
                return s;
            }
        }
        return new String[0];
    }
}
