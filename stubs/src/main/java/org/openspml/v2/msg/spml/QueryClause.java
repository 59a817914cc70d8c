/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** A clause of a search query. */
public class QueryClause extends Extensible {

    protected QueryClause() {
    }
}
