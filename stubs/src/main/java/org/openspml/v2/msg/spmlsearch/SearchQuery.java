/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.PSOIdentifier;

/** A search query, from an optional base object. */
public class SearchQuery extends Query {

    private PSOIdentifier basePsoID;

    protected SearchQuery() {
    }

    public PSOIdentifier getBasePsoID() {
        return basePsoID;
    }
}
