/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/** Passes when a value of the attribute sorts at or before the given one. */
public class LessOrEqual extends FilterItem {

    private String name;
    private DSMLValue value;

    protected LessOrEqual() {
    }

    public String getName() {
        return name;
    }

    public DSMLValue getValue() {
        return value;
    }

    boolean matches(DSMLAttr[] attrs) throws DSMLProfileException {
        if (value == null) {
            throw new DSMLProfileException("LessOrEqual on " + name + ": no value");
        }
        String wanted = value.getValue();
        for (String v : values(attrs, name)) {
            if (v != null && v.compareToIgnoreCase(wanted) <= 0) {
                return true;
            }
        }
        return false;
    }
}
