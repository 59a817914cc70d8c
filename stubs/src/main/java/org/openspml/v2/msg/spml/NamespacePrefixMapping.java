/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** A prefix used in a selection path. */
public class NamespacePrefixMapping extends Extensible {

    private String prefix;
    private String namespace;

    protected NamespacePrefixMapping() {
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespace() {
        return namespace;
    }
}
