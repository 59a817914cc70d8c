/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

/** Passes when its item does not. */
public class Not extends FilterItem {

    private FilterItem item;

    protected Not() {
    }

    public FilterItem getItem() {
        return item;
    }

    boolean matches(DSMLAttr[] attrs) throws DSMLProfileException {
        if (item == null) {
            throw new DSMLProfileException("not: no item");
        }
        return !item.matches(attrs);
    }
}
