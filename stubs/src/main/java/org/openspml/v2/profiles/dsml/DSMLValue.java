/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.Marshallable;

/** One value of a DSML attribute. */
public class DSMLValue implements Marshallable {

    private String content;

    protected DSMLValue() {
    }

    public DSMLValue(String value) {
        this.content = value;
    }

    public String getValue() {
        return content;
    }
}
