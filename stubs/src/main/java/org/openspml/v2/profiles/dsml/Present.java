/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/** Passes when the object has the attribute. */
public class Present extends FilterItem {

    private String name;

    protected Present() {
    }

    public String getName() {
        return name;
    }

    boolean matches(DSMLAttr[] attrs) {
        return values(attrs, name).length > 0;
    }
}
