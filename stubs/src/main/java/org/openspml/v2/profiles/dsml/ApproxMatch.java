/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/** Passes when a value of the attribute equals the given one, case and blanks ignored. */
public class ApproxMatch extends FilterItem {

    private String name;
    private DSMLValue value;

    protected ApproxMatch() {
    }

    public String getName() {
        return name;
    }

    public DSMLValue getValue() {
        return value;
    }

    boolean matches(DSMLAttr[] attrs) throws DSMLProfileException {
        if (value == null) {
            throw new DSMLProfileException("ApproxMatch on " + name + ": no value");
        }
        String wanted = value.getValue();
        for (String v : values(attrs, name)) {
            if (v != null && v.replaceAll("\\s", "").equalsIgnoreCase(wanted.replaceAll("\\s", ""))) {
                return true;
            }
        }
        return false;
    }
}
