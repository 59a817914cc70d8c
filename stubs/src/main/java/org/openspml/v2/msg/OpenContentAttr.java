/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

/** An attribute of an SPML element that its schema does not name. */
public class OpenContentAttr {

    private final String name;
    private final String value;

    public OpenContentAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
