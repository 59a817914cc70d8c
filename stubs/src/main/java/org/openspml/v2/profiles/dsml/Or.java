/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/** Passes when any item passes. */
public class Or extends FilterItem {

    private FilterItem[] items = new FilterItem[0];

    protected Or() {
    }

    public FilterItem[] getItems() {
        return items;
    }

    boolean matches(DSMLAttr[] attrs) throws DSMLProfileException {
        for (FilterItem i : items) {
            if (i.matches(attrs)) {
                return true;
            }
        }
        return false;
    }
}
