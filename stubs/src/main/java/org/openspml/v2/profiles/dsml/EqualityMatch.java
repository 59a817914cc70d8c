/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/** Passes when a value of the attribute equals the given one (case ignored). */
public class EqualityMatch extends FilterItem {

    private String name;
    private DSMLValue value;

    protected EqualityMatch() {
    }

    public String getName() {
        return name;
    }

    public DSMLValue getValue() {
        return value;
    }

    boolean matches(DSMLAttr[] attrs) throws DSMLProfileException {
        if (value == null) {
            throw new DSMLProfileException("EqualityMatch on " + name + ": no value");
        }
        String wanted = value.getValue();
        for (String v : values(attrs, name)) {
            if (v != null && v.equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }
}
