/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.OpenContentElement;

/** A named DSML attribute with its values. */
public class DSMLAttr implements OpenContentElement {

    private String name;
    private DSMLValue[] value = new DSMLValue[0];

    protected DSMLAttr() {
    }

    public DSMLAttr(String name, String value) {
        this.name = name;
        this.value = new DSMLValue[] {new DSMLValue(value)};
    }

    public DSMLAttr(String name, DSMLValue[] values) {
        this.name = name;
        if (values != null) {
            this.value = values;
        }
    }

    public String getName() {
        return name;
    }

    public DSMLValue[] getValues() {
        return value;
    }

    public int numValues() {
        return value.length;
    }
}
