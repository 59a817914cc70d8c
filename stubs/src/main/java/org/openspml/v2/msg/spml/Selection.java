/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** Selects part of an object by path. */
public class Selection extends QueryClause {

    private String path;
    private String namespaceURI;
    private NamespacePrefixMapping[] namespacePrefixMap = new NamespacePrefixMapping[0];

    protected Selection() {
    }

    public String getPath() {
        return path;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public NamespacePrefixMapping[] getNamespacePrefixMaps() {
        return namespacePrefixMap;
    }
}
