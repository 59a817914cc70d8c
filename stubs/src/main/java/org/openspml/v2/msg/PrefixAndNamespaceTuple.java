/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

/** A namespace prefix declared on an element. */
public class PrefixAndNamespaceTuple {

    public String prefix;
    public String namespaceURI;

    public PrefixAndNamespaceTuple(String prefix, String namespaceURI) {
        this.prefix = prefix;
        this.namespaceURI = namespaceURI;
    }
}
