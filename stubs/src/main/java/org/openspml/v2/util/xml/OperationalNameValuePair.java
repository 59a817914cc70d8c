/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import org.openspml.v2.msg.OpenContentElement;

/** A name and value carried as open content (session token, account id, ...). */
public class OperationalNameValuePair implements OpenContentElement {

    private String name;
    private String value;

    public OperationalNameValuePair() {
    }

    public OperationalNameValuePair(String name, String value) {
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
